/*
 * Builds the chat form with a 30-character content field, a 12-character receiver field and a
 * four-way channel choice. It turns the send command into a chat packet for the owning Game. Both
 * commands then return the Game to the same state.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MessageForm extends Form implements CommandListener
{
	private Game owner;
	private Command backCommand = new Command("返回", Command.EXIT, 99);
	private Command sendCommand = new Command("发送", Command.SCREEN, 1);
	private TextField contentField;
	public TextField receiverField;
	public ChoiceGroup channelGroup;
	private String lastContent = "";
	public MessageForm(Game owner)
	{
		super("发送信息");
		this.owner = owner;
		this.contentField = new TextField("内容", "", 30, TextField.ANY);
		this.receiverField = new TextField("接收者", "", 12, TextField.ANY);
		this.channelGroup = new ChoiceGroup("设置", ChoiceGroup.EXCLUSIVE);
		this.channelGroup.append("世界", null);
		this.channelGroup.append("私聊", null);
		this.channelGroup.append("门派", null);
		this.channelGroup.append("队伍", null);
		
		this.append(this.contentField);
		this.append(this.receiverField);
		this.append(this.channelGroup);

		this.addCommand(this.backCommand);
		this.addCommand(this.sendCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == this.sendCommand)
		{
			// Content must be non-empty and free of | and ^; otherwise the command is ignored with
			// no message.
			if (this.contentField.getString().indexOf("|") < 0 &&
				!this.contentField.getString().equals("") &&
				this.contentField.getString().indexOf("^") < 0)
			{
				// Index 1 is the second choice, 私聊, and only then is the receiver checked the same
				// way.
				if (this.channelGroup.getSelectedIndex() == 1)
				{
					if (this.receiverField.getString().indexOf("|") < 0 &&
						!this.receiverField.getString().equals("") &&
						this.receiverField.getString().indexOf("^") < 0)
					{
						//正常
					}
					else
					{
						return;
					}
				}
				//判断是否发重复的数据，不让发一样的
				if (this.lastContent.equals(this.contentField.getString()))
				{
					return;
				}
				this.lastContent = this.contentField.getString();
				try
				{
					PacketWriter writer = new PacketWriter();
					// Packet order is type 9, own name, channel index, receiver, content. Outside
					// the second channel, the own name fills the receiver slot.
					writer.writeInt(9);  //聊天数据包
					writer.writeString(this.owner.roleInfo.name);//自己名称
					writer.writeInt(this.channelGroup.getSelectedIndex());
					
					//接收者
					if (this.channelGroup.getSelectedIndex() == 1)
					{
						writer.writeString(this.receiverField.getString());
					}
					else
					{
						writer.writeString(this.owner.roleInfo.name);
					}
					writer.writeString(this.contentField.getString());//内容
					writer.flush();
					if (!this.owner.sendPacket(writer.toByteArray(), true))
					{
						this.owner.floatingText.show(4, "服务器忙，聊天信息没有发送成功", true, this.owner.font);
						// When the Game refuses the packet, the floating text reports it.
						// lastContent is then reset so the same text can be sent again.
						this.lastContent = "";
					}
					writer.close();
				}
				catch (Exception ex)
				{
				}
				this.owner.nextState = 8;
				this.owner.show(this.owner.display);

				return;
			}
			else
			{
				return;
			}
		}

		if (command == this.backCommand)
		{
			//取消
			this.owner.nextState = 8;
			this.owner.show(this.owner.display);
		}
	}
}
