/*
 * Checks chat through the phone keys: messages sent from MessageForm come back into the ChatPanel
 * log, tagged by channel. Also covers private messages in both directions, a receiver that is not
 * online, and the form's refusals. The panel's messages and count fields are read through
 * Phone.field.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChatTest
{
	static String[] log(Game game)
	{
		return (String[]) Phone.field(game.chatPanel, "messages");
	}

	static int count(Game game)
	{
		return (Integer) Phone.field(game.chatPanel, "count");
	}

	/** Opens the log with 0, 发送 opens the form, which sends on the channel to the receiver. */
	static void send(Game game, int channel, String receiver, String content) throws Exception
	{
		// 48 is the 0 key, which opens chat; -6 in chat opens the message form.
		Phone.key(48);
		Phone.waitUntil(() -> game.state == 9);
		Phone.key(-6);
		MessageForm form = Phone.shown(MessageForm.class);
		Phone.fill(form, content, receiver);
		// As the tags asserted below show, channel 0 is world, 1 private and 3 team.
		form.channelGroup.setSelectedIndex(channel, true);
		Phone.command("发送");
		Phone.waitUntil(() -> game.state == 8 && Phone.current() == game);
	}

	static boolean logged(Game game, String line)
	{
		// Only the first count entries hold messages.
		for (int i = 0; i < count(game); i++)
		{
			if (log(game)[i].equals(line))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void worldMessageComesBackIntoTheLogWithItsTag() throws Exception
	{
		Game game = Phone.enter();
		send(game, 0, "", "大家好");
		Phone.waitUntil(() -> logged(game, "[全]" + game.roleInfo.name + "：大家好"));
		send(game, 3, "", "集合");
		Phone.waitUntil(() -> logged(game, "[队]" + game.roleInfo.name + "：集合"));
		Phone.key(48);
		Phone.waitUntil(() -> game.state == 9);
		Phone.key(-7);
		Phone.waitUntil(() -> game.state == 8);
	}

	@Test
	public void privateToOnlineAndAbsentRoles() throws Exception
	{
		Game game = Phone.enter();
		String other = Phone.otherPlayer();
		send(game, 1, other, "你好");
		Phone.waitUntil(() -> logged(game, "[私]你对" + other + "说：你好"));
		// The other role sends a chat record addressed to this player's name.
		Phone.other(9, other, 1, game.roleInfo.name, "收到");
		Phone.waitUntil(() -> logged(game, "[私]" + other + "对你说：收到"));

		game.floatingText = new FloatingText(game.screenWidth, game.screenHeight, game);
		send(game, 1, "nobody", "在吗");
		Phone.waitUntil(() -> "nobody不在线".equals(Phone.notice()));
	}

	@Test
	public void formRulesEmptyMissingReceiverAndRepeat() throws Exception
	{
		Game game = Phone.enter();
		send(game, 0, "", "一次");
		Phone.waitUntil(() -> logged(game, "[全]" + game.roleInfo.name + "：一次"));
		int before = count(game);
		Phone.key(48);
		Phone.key(-6);
		MessageForm form = Phone.shown(MessageForm.class);
		Phone.fill(form, "一次", "");
		form.channelGroup.setSelectedIndex(0, true);
		Phone.command("发送"); // the same content again: not sent, the form stays
		Phone.fill(form, "", "");
		Phone.command("发送"); // empty: the form stays
		Phone.fill(form, "悄悄话", "");
		form.channelGroup.setSelectedIndex(1, true);
		Phone.command("发送"); // private without a receiver: the form stays
		assertSame(form, Phone.current());
		Phone.command("返回");
		Phone.waitUntil(() -> game.state == 8);
		// Gives a message that was wrongly sent time to come back before the count is compared.
		Thread.sleep(1500);
		assertEquals(before, count(game));
	}
}
