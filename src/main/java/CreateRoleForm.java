/*
 * Builds the role-creation form with a name field of up to 12 characters and single-choice gender
 * and birthplace lists, and handles its two commands. Creating checks the name, packs the entries
 * into a packet sent through the owning Game, and then switches the Game to another state. Going
 * back switches to a different state without sending anything.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

//创建角色界面
public final class CreateRoleForm extends Form implements CommandListener
{
	private Game owner;
	private Command backCommand = new Command("返回", Command.EXIT, 99);
	private Command createCommand = new Command("创建", Command.SCREEN, 1);
	//----------角色信息输入界面一个
	private TextField nameField;
	private ChoiceGroup genderGroup;
	private ChoiceGroup birthplaceGroup;

	public CreateRoleForm(Game owner)
	{
		super("创建角色");
		this.owner = owner;
		this.nameField = new TextField("角色名", "", 12, TextField.ANY);
		this.genderGroup = new ChoiceGroup("选择性别:", ChoiceGroup.EXCLUSIVE);
		this.genderGroup.append("男", null);
		this.genderGroup.append("女", null);
		this.birthplaceGroup = new ChoiceGroup("出生地:", ChoiceGroup.EXCLUSIVE);
		this.birthplaceGroup.append("光之都", null);
		this.birthplaceGroup.append("圣灵岛", null);
		this.birthplaceGroup.append("魔灵岛", null);

		this.append(this.nameField);
		this.append(this.genderGroup);
		this.append(this.birthplaceGroup);
		
		this.addCommand(this.backCommand);
		this.addCommand(this.createCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == this.createCommand) //点击创建
		{
			// An empty name is ignored with no message. A name containing a space, comma or ^ gets
			// a warning alert instead, and nothing is sent.
			char chars[] = this.nameField.getString().toCharArray();//字符串转换为字符
			if (chars.length <= 0)
				return;
			
			//空字符
			if( this.nameField.getString().equals( "" ) )return;
			
			for( int i = 0; i < chars.length ;i++ )
			{
				if( chars[i] == ' ' ||
					chars[i] == ',' ||
					chars[i] == '^' ||
					chars[i] == -128 )
				{
					Alert alert = new Alert("友情提示","对不起,<角色名>不能使用逗号^和空格,请重新填写,请尽量不要使用特殊字符,以免出错",null,AlertType.WARNING);
					alert.setTimeout(Alert.FOREVER);
					// The alert stays until dismissed, and setCurrent(alert, this) returns to this
					// form afterwards so the name can be edited.
					owner.display.setCurrent(alert, this);
					return;
				}
			}
			
			try
			{
				PacketWriter writer = new PacketWriter();
				// Packet order is type 1, user id, name, password, birthplace index, gender index.
				// The indices follow the append order above, e.g. the third birthplace gives 2.
				writer.writeInt(1);// 创建角色数据包
				writer.writeString(this.owner.roleInfo.userId);
				writer.writeString(this.nameField.getString());//角色名称
				writer.writeString(this.owner.roleInfo.password);
				writer.writeInt(this.birthplaceGroup.getSelectedIndex());
				writer.writeInt(this.genderGroup.getSelectedIndex());
				writer.flush();
				
				this.owner.sendPacket(writer.toByteArray(), true);
				writer.close();
			}
			catch (Exception ex)
			{
			}
			// Reached even when building or sending threw, since the catch is empty, so any
			// accepted name leaves this form.
			this.owner.nextState = 10001;
			this.owner.show(this.owner.display);
			return;
		}
		//返回
		if (command == this.backCommand)
		{
			this.owner.nextState = 3;
			this.owner.show(this.owner.display);
			return;
		}
	}
}
