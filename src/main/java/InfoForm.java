/*
 * Shows a single text item as either a help page or an about page, filled by showInfo from fixed
 * strings plus the game version. Its back command clears the text and sets the game's next state
 * to 8 if help type 1 was ever shown, or to 1 otherwise. It then hands control back through
 * game.show.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class InfoForm extends Form implements CommandListener
{
	private Game game;

	private Command backCommand = null;
	
	private StringItem stringItem;

	private boolean isHelp = false;

	public InfoForm(Game game)
	{
		super("");

		this.game = game;

		// This EXIT command with priority 99 is the only command added, so commandAction acts only
		// on it.
		backCommand = new Command("返回", Command.EXIT, 99);

		stringItem = new StringItem("", "");
		stringItem.setText("");
		this.append(stringItem);

		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	public final void showInfo(byte type)
	{
		String text = "";

		// Types 0 and 1 both give the help text and any higher type gives the about text; only
		// type 1 marks the form as help.
		if(type < 2)
		{
			this.setTitle("帮助");
			// Once type 1 has been shown, isHelp stays true for this form, and back then always
			// leads to state 8.
			if(type == 1)
			{
				isHelp = true;
			}

			text += "游戏背景：\n";
			text += "一个不知道是梦还是现实的可怕世界，也不知道将来会怎样。到处充满了杀戮，只有拿起武器，不断的战斗，才能生存下去...\n\n";

			text += "游戏操作：\n";
			text += "1键：名字开关\n方向键（2468键）：控制玩家移动及菜单选择方向\n左软键：菜单\n5键：攻击\n右软键：所有功能取消\n";
			text += "0键：聊天\n*键：使用金创药\n#键：使用魔法药\n7(9)键：技能\n\n\n";

			text += "如果有什么问题可以通过以下方式联系客服,我们热诚为您服务,谢谢!\n\n";

			text += "客服电话：\n";
			text += "000-00000000\n\n";

			text += "客服信箱：\n";
			text += "service@support.example\n\n";

			text += "手机网站地址：\n";
			text += "wap.game.example\n\n";

			text += "官网地址：\n";
			text += "www.game.example\n\n";
		}
		else
		{
			this.setTitle("关于");

			text += "游戏版本：" + game.version + "\n\n";

			text += "游戏开发商：\n";
			text += "DevStudio☆示例工作室\n\n";

			text += "游戏运营商：\n";
			text += "Publisher☆示例运营\n\n";

			text += "客服电话：\n";
			text += "000-00000000\n\n";

			text += "客服信箱：\n";
			text += "service@support.example\n\n";

			text += "手机网站地址：\n";
			text += "wap.game.example\n\n";

			text += "官网地址：\n";
			text += "www.game.example\n\n";
		}

		// The whole text is built first and then set in one call, replacing whatever the item
		// held.
		stringItem.setText(text);
	}

	public final void commandAction(Command c, Displayable d)
	{
		if(c == backCommand)
		{
			// Clears the text so the next showInfo starts from an empty item. nextState is set
			// before show runs.
			stringItem.setText("");

			if(isHelp)
			{
				game.nextState = 8;
			}
			else
			{
				game.nextState = 1;
			}
			game.show(game.display);
		}
	}
}
