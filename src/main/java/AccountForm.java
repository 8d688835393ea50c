/*
 * Shows a login or registration form and sends its contents to the server through the shared Game
 * object. In login mode, the constructor fills the user ID, password and save-password box from
 * the stored records "tlzuid", "tlzpass" and "tlzrec". The login or register command first checks
 * the input. It then saves or clears the stored credentials according to the checkbox. Next it
 * writes a packet: an int code, the ID, the password, and then either the phone number or
 * game.deviceTag. Last, it sets game.nextState to 10001 and calls game.show. Back sets
 * game.nextState to 1 instead.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class AccountForm extends Form implements CommandListener {
	private Command backCommand = new Command("返回", Command.BACK, 99);
	private Command loginCommand = new Command("登录", Command.SCREEN,1); //登录
	private Command registerCommand = new Command("注册", Command.SCREEN,1); //注册
	private TextField userIdField; //用户ID
	private TextField passwordField; //密码
	private TextField phoneField; //手机号码
	private ChoiceGroup saveCredentialsGroup;
	private Game game;
	private boolean registerMode; //等于true为注册模式 ,等于false为登录模式
	public AccountForm(Game game, String title, boolean mode ) {
		super(title);
		registerMode=mode;
		this.game = game;
		userIdField = new TextField("用户ID", "", 10, TextField.ANY);
		passwordField = new TextField("密码", "", 8, TextField.PASSWORD);

		// 如果是注册模式，初始化手机号码输入框便于输入
		if (registerMode) {
			phoneField = new TextField("手机号码", "", 12, TextField.PHONENUMBER);
		}

		saveCredentialsGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE); //保存密码
		saveCredentialsGroup.append("保存密码",null);

		// 非注册模式,则从本地读取用户信息
		if (!registerMode) {
			// If loading a record throws, an empty value is written under the same key and the
			// field is left blank; the other two records follow the same pattern.
			try {
				userIdField.setString(GameCanvasBase.loadRecord("tlzuid"));
			} catch (Exception err) {
				GameCanvasBase.saveRecord("tlzuid", "");
				userIdField.setString("");
			}
			try {
				passwordField.setString(GameCanvasBase.loadRecord("tlzpass"));
			} catch ( Exception err ) {
				GameCanvasBase.saveRecord( "tlzpass", "" );
				passwordField.setString( "" );
			}

			try {
				String savepass;
				savepass=GameCanvasBase.loadRecord("tlzrec");
				// Only the exact stored string "1" ticks the box; any other stored value leaves it
				// unticked.
				if(savepass.equals("1")){
					saveCredentialsGroup.setSelectedIndex(0,true);
				}else{
					saveCredentialsGroup.setSelectedIndex(0,false);
				}
			} catch (Exception err) {
				saveCredentialsGroup.setSelectedIndex(0,false);
				GameCanvasBase.saveRecord("tlzrec", "0");
			}
		}

		// 在表单中添加界面元素
		append(userIdField);
		append(passwordField);
		if (registerMode) {append(phoneField);}
		append(saveCredentialsGroup);

		// 添加命令，并给这些命令注册监听器
		addCommand(backCommand);
		// mode holds the same value as registerMode, so exactly one of the login and register
		// commands is added.
		if (mode) {
			addCommand(registerCommand);
		} else {
			addCommand(loginCommand);
		}
		setCommandListener(this);
	}

	// 命令管理
	public final void commandAction(Command c, Displayable d) {
		// An ID or password that is empty or contains '^' makes the command return silently, with
		// no message and no packet sent.
		if ((c == loginCommand)||(c== registerCommand)) {

			// 过滤"^"符号
			if (userIdField.getString().indexOf("^") >= 0) {
				return;
			}
			if (userIdField.getString().equals("")) {
				return;
			}

			// 过滤"^"符号
			if (passwordField.getString().indexOf("^") >= 0) {
				return;
			}
			if (passwordField.getString().equals("")) {
				return;
			}

			// These values are copied into game.roleInfo before the character check, so a rejected
			// ID still stays in roleInfo.
			game.roleInfo.userId = userIdField.getString(); // 登录名称
			game.roleInfo.password = passwordField.getString(); //登录密码

			// 判断用户ID是否含有中文字符
			{
				boolean illegal=false; //是否存在非法字符
				char ch[] = game.roleInfo.userId.toCharArray();
				for (int i = 0; i < ch.length; i++) {
					// Any char above 255 counts as illegal; for example '中' is U+4E2D (20013), so
					// an ID containing it triggers the alert.
					if (ch[i] > 255) {  //判断是否含有中文字符等每个字节不在0-255范围的超过2个字节的 字符
						illegal=true;
						break; //跳出循环
					}
				}
				if (illegal){
					//搞个警告信息Alert
					Alert alert = new Alert("友情提示","对不起,<用户ID>只能使用字母或数字,请重新填写", null, AlertType.WARNING);
					alert.setTimeout(Alert.FOREVER);
					// The alert has no timeout, so it stays until the user dismisses it; the
					// second argument makes the display return to this form afterwards.
					game.display.setCurrent(alert,this);
					return; //返回
				}
			}

			// 登录或注册服务器
			// 用户ID保存到手机
			boolean[] saveRecord = new boolean[2];
			// getSelectedFlags needs an array at least as long as the group; the group has one
			// item, and only index 0 is read.
			saveCredentialsGroup.getSelectedFlags(saveRecord);

			if (saveRecord[0]) {
				GameCanvasBase.saveRecord("tlzuid",
						game.roleInfo.userId);
				GameCanvasBase.saveRecord("tlzpass",
						game.roleInfo.password);
				GameCanvasBase.saveRecord("tlzrec", "1");
			} else {
				// 不保存密码，清除已保存的密码
				GameCanvasBase.saveRecord("tlzpass", "");
				GameCanvasBase.saveRecord("tlzrec", "0");
			}
			try { // 发送数据包
				PacketWriter writer = new PacketWriter();
				if (registerMode) {
					writer.writeInt(800); //注册
				} else {
					writer.writeInt(2); //登陆
				}
				// The fields are read again here; they hold the same strings that were copied into
				// roleInfo above.
				writer.writeString(userIdField.getString());
				writer.writeString(passwordField.getString());
				if (registerMode) {
					writer.writeString(phoneField.getString());
				} else {
					writer.writeInt(game.deviceTag);
				}
				writer.flush();
				game.sendPacket(writer.toByteArray(), true );
				writer.close();
			} catch (Exception e) {
			}
			//显示等待
			game.nextState = 10001;
			game.show(game.display);
		}else if (c == backCommand) {
			game.nextState = 1;
			game.show(game.display);
		}
	}
}
