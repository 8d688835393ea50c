/*
 * Drives the game from the world screen against the test server. Each menu entry is checked for
 * the screen and mode it opens. Also checked are a purchase with a quantity, binding and using a
 * quick key, kicking from the team list, walking into a shop entry, and attacking and using
 * potions. Results are read from state, panel fields and floating-text notices.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class MenuTest
{
	@Test
	public void menuLeadsToEachScreen() throws Exception
	{
		Game game = Phone.enter();
		// Menu entries 0 to 8 each open the item panel (state 11), and entry 8 gives mode 9.
		int[] panels = { 0, 1, 2, 3, 4, 5, 6, 7, 9 };
		for (int i = 0; i < panels.length; i++)
		{
			Phone.menu(i);
			assertEquals(11, game.state);
			assertEquals(panels[i], game.itemPanel.mode);
			// -7 is pressed to return to the world before the next entry is opened.
			Phone.key(-7);
		}
		Phone.menu(9);
		assertEquals(12, game.state);
		assertEquals(1, game.listDialog.mode);
		Phone.key(-7);
		Phone.menu(10);
		assertEquals(12, game.state);
		assertTrue(game.listDialog.itemCount > 1); // wrapped by width
		for (int i = 0; i < game.listDialog.itemCount; i++)
		{
			// Each wrapped line must fit the screen less 20 pixels, with one character of slack.
			// With charWidth 8 and screenWidth 176, that allows at most 20 characters.
			assertTrue(game.listDialog.items[i].length() * game.charWidth < game.screenWidth - 20 + game.charWidth);
		}
		Phone.key(-7);
		Phone.menu(11);
		assertEquals(12, game.state);
		assertTrue(game.listDialog.items[0].startsWith("1."));
		assertTrue(game.listDialog.items[0].endsWith("经验0") || game.listDialog.items[0].contains(" 经验"));
		Phone.key(-7);
		Phone.menu(12);
		assertEquals(13, game.state);
		assertEquals("当前任务", game.messageBox.m_title);
		// Any key the message box does not answer with -1 returns to the world.
		Phone.key(-6);
		Phone.waitUntil(() -> game.state == 8);
		// Help changes the Display and not the state, so the wait checks both the state and the
		// current displayable.
		Phone.menu(13);
		Form help = Phone.shown(InfoForm.class);
		assertEquals("帮助", help.getTitle());
		Phone.command("返回");
		Phone.waitUntil(() -> game.state == 8 && Phone.current() == game);
	}

	@Test
	public void buyWithQuantityAndSeeTheGoldFall() throws Exception
	{
		Game game = Phone.enter();
		Phone.menu(0);
		// The shop record carries the player's gold as the panel's capacity.
		assertEquals(500, Phone.field(game.itemPanel, "capacity"));
		Phone.key(-6, 50, -6); // 金创药: quantity 2 at 10
		for (int i = 0; i < 5; i++)
		{
			Phone.key(56);
		}
		game.floatingText = new FloatingText(game.screenWidth, game.screenHeight, game);
		Phone.key(-6);
		Phone.waitUntil(() -> "购买了 金创药x2 花费20金钱".equals(Phone.notice()));
		Phone.waitUntil(() -> game.state == 11);
		// 500 less 2 at 10 gives 480.
		assertEquals(480, Phone.field(game.itemPanel, "capacity"));
	}

	@Test
	public void bindAQuickKeyAndUseIt() throws Exception
	{
		Game game = Phone.enter();
		game.floatingText = new FloatingText(game.screenWidth, game.screenHeight, game);
		// 57 is the 9 key, whose quick key slot starts empty.
		Phone.key(57);
		Phone.waitUntil(() -> "9键没有设置技能".equals(Phone.notice()));
		Phone.menu(3);
		Phone.key(56, -6, 56, -6); // 冰箭 on the 9 key
		// Slot 1 now holds 2, which Game sends with 57 in a type 12 record.
		assertEquals(2, game.roleInfo.quickKeys[1][0]);
		Phone.key(-7);
		Phone.waitUntil(() -> game.state == 8);
		Phone.key(57);
		Phone.waitUntil(() -> "施放了冰箭，没有击中目标".equals(Phone.notice()));
	}

	@Test
	public void kickFromTheTeamList() throws Exception
	{
		Game game = Phone.enter();
		Phone.menu(9);
		// After 56 then -6 kick the second member, the server sends the list again with 2 names.
		assertEquals(3, game.listDialog.itemCount);
		Phone.key(56, -6);
		Phone.waitUntil(() -> "小红被踢出队伍".equals(Phone.notice()));
		Phone.waitUntil(() -> game.state == 12 && game.listDialog.itemCount == 2);
		assertEquals("老王", game.listDialog.items[1]);
	}

	@Test
	public void shopEntryOffersChoicesAndTalk() throws Exception
	{
		Game game = Phone.enter();
		// Holding -4 (right) for 400 ms walks the player into the shop entry. tryMove's nonzero
		// result becomes a type 5 request, and the reply opens the item list.
		Phone.place(216, 64);
		Phone.hold(-4, 400);
		Phone.waitUntil(() -> game.state == 10);
		assertEquals(1, game.itemList.m_modetype);
		Phone.key(56, 56, -6);
		Phone.waitUntil(() -> game.state == 13);
		assertEquals("商人", game.messageBox.m_title);
		Phone.key(-7);
		Phone.waitUntil(() -> game.state == 8);
	}

	@Test
	public void attackPotionsAndEquip() throws Exception
	{
		Game game = Phone.enter();
		game.floatingText = new FloatingText(game.screenWidth, game.screenHeight, game);
		// 53 is the 5 key, sent as an attack. The monster is then placed near the player so the
		// next attack has a target.
		Phone.key(53);
		Phone.waitUntil(() -> "附近没有可以攻击的目标".equals(Phone.notice()));
		Phone.server.monster.x = 110;
		Phone.server.monster.y = 100;
		Phone.key(53);
		Phone.waitUntil(() -> "攻击野狼".equals(((String[]) Phone.field(game.floatingText, "lines"))[2]));
		assertEquals("经验：10", ((String[]) Phone.field(game.floatingText, "lines"))[0]);
		// 42 and 35 are * and #, the two potion keys.
		Phone.key(42);
		Phone.waitUntil(() -> "使用了金创药，剩余2".equals(Phone.notice()));
		Phone.key(35);
		Phone.waitUntil(() -> "使用了魔法药，剩余1".equals(Phone.notice()));

		// inventory: use the potion through its options
		Phone.menu(2);
		Phone.key(-6, -6);
		Phone.waitUntil(() -> "使用了金创药，剩余1".equals(Phone.notice()));
		Phone.waitUntil(() -> game.state == 11 && game.itemPanel.mode == 2);
	}
}
