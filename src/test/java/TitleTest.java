/*
 * Drives the title screen by key presses and checks that each menu item opens its form and
 * returns, the help and about texts show, the network choice is kept in the record "tlznet" and
 * read back by a new form, and the exit item ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class TitleTest
{
	@Test
	public void menuOpensEachScreenAndBack() throws Exception
	{
		Game game = Phone.title();
		String[] titles = { "登录", "设置", "注册", "帮助", "关于" };
		for (int i = 0; i < titles.length; i++)
		{
			Phone.key(-5);
			Form form = Phone.shown(Form.class);
			assertEquals(titles[i], form.getTitle());
			Phone.command("返回");
			Phone.waitUntil(() -> Phone.current() == game);
			assertEquals(1, game.state);
			Phone.key(-4);
		}
		// After the loop the cursor is on item 5; two steps reach the exit item at index 7, and -3
		// then -4 step back and forth there without choosing it.
		Phone.key(-4, -4);
		Phone.key(-3);
		Phone.key(-4);
	}

	@Test
	public void helpAndAboutTexts() throws Exception
	{
		Phone.title();
		// Key 54 moves one item on and 53 chooses, so this opens item 3, the help form.
		Phone.key(54, 54, 54, 53);
		Form help = Phone.shown(Form.class);
		assertTrue(((StringItem) help.get(0)).getText().contains("游戏操作"));
		Phone.command("返回");
		// The cursor is still on help after returning, so one step reaches the about item.
		Phone.key(54, 53);
		Form about = Phone.shown(Form.class);
		assertTrue(((StringItem) about.get(0)).getText().contains("游戏版本：1.0.0"));
		Phone.command("返回");
		Phone.waitUntil(() -> Phone.current() == Phone.game && Phone.game.state == 1);
	}

	@Test
	public void networkSettingsSavedAndReadBack() throws Exception
	{
		Game game = Phone.title();
		Phone.key(54, 53);
		NetworkSettingsForm form = Phone.shown(NetworkSettingsForm.class);
		// Choice 2 gives netType 1; choice 0 below gives netType 0 and mode 0.
		choose(form, 2);
		Phone.command("确定");
		assertEquals(1, game.netType);
		Phone.waitUntil(() -> Phone.current() == game);
		Phone.key(53);
		choose(Phone.shown(NetworkSettingsForm.class), 0);
		Phone.command("确定");
		assertEquals(0, game.netType);
		assertEquals(0, game.netConfig.mode);

		// the next start reads the second choice back
		game.netType = 1;
		game.netConfig.mode = 1;
		// A new form reads the stored choice, so the 1s set just before go back to 0.
		new NetworkSettingsForm(game);
		assertEquals(0, game.netType);
		assertEquals(0, game.netConfig.mode);
		assertEquals("0", GameCanvasBase.loadRecord("tlznet"));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		Phone.title();
		Phone.key(-4, -4, -4, -4, -4, -4, -4, -5);
		Phone.waitUntil(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof hjmain));
		assertFalse(Phone.game.running);
		// The ended MIDlet can no longer be driven, so clearing this makes the next Phone.start
		// launch the emulator and MIDlet again.
		Phone.game = null; // the next test starts the MIDlet anew
	}

	static void choose(Form form, int index)
	{
		((javax.microedition.lcdui.ChoiceGroup) form.get(0)).setSelectedIndex(index, true);
	}
}
