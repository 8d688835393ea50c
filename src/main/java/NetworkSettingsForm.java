/*
 * Settings form with three exclusive network choices. Both the constructor and the OK command
 * apply the chosen index: 0 or 1 go to game.netConfig.mode with game.netType set to 0, and 2 sets
 * game.netType to 1. The constructor restores the index stored in the record "tlznet". OK saves
 * the index back as a string, and both OK and Back switch the game to state 1.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// 设置界面
public final class NetworkSettingsForm extends Form implements CommandListener {

	private Command backCommand = new Command("返回", Command.BACK, 99);
	private Command okCommand = new Command("确定", Command.SCREEN, 1);
	private ChoiceGroup networkChoice;
	private Game game;

	public NetworkSettingsForm(Game game) {
		super("设置");
		this.game = game;
		networkChoice = new ChoiceGroup("[网络模式]", ChoiceGroup.EXCLUSIVE);
		networkChoice.append("cmwap代理", null);
		networkChoice.append("cmnet直接", null);
		networkChoice.append("高速连接［暂不支持cmwap］", null);

		// 网络
		try {
			int id;
			// If the record fails to parse or its index is out of range, the catch selects index 0
			// and leaves the game fields unchanged.
			id = Integer.parseInt(GameCanvasBase.loadRecord("tlznet"));
			networkChoice.setSelectedIndex(id, true);
			id = networkChoice.getSelectedIndex();
			if (id < 2) {
				// 网路模式
				game.netConfig.mode = id;
				game.netType = 0;
			} else {
				// 高速连接
				game.netType = 1;
			}
		} catch (Exception err) {
			networkChoice.setSelectedIndex(0, true);
		}

		// 在表单中添加界面元素
		append(networkChoice);

		// 给form添加按钮
		addCommand(okCommand);
		addCommand(backCommand);

		// 给这些按钮注册监听器
		setCommandListener(this);
	}

	// 命令管理
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			int id;
			id = networkChoice.getSelectedIndex();
			// Choosing index 2 sets only netType, so netConfig.mode keeps its previous value.
			if (id < 2) {
				// 网路模式
				game.netConfig.mode = id;
				game.netType = 0;
			} else {
				// 高速连接
				game.netType = 1;
			}
			GameCanvasBase.saveRecord("tlznet", id + "");
			game.nextState = 1;
			game.show(game.display);
		} else if (c == backCommand) {
			game.nextState = 1;
			game.show(game.display);
		}
	}
}
