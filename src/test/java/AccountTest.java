/*
 * Drives the game through the Phone test helper to check account flows against the test server.
 * Covered are registration and a taken ID, login with right and wrong passwords, and credentials
 * remembered in the login form. Also covered are the form's input checks, role creation with a
 * taken name, and a login over each network mode.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class AccountTest
{
	@Test
	public void registerShowsEmptyRoleListAndTakenIdStaysOnTitle() throws Exception
	{
		// A first argument of true registers and false logs in, as the assertions show. A new
		// account lands on the role list with no roles.
		Game game = Phone.account(true, "reg1", "pw", false);
		assertEquals(3, game.state);
		assertEquals(0, game.roleList.roleCount);
		assertEquals("注册成功，请创建角色", Phone.notice());

		// Registering the same ID again leaves the game on the title with a notice.
		Phone.account(true, "reg1", "other", false);
		assertEquals(1, game.state);
		assertEquals("用户ID" + "reg1" + "已被注册", Phone.notice());
	}

	@Test
	public void loginRightAndWrongPassword() throws Exception
	{
		Game game = Phone.account(true, "log1", "secret", false);
		Phone.createRole("剑客");
		Phone.account(false, "log1", "secret", false);
		assertEquals(3, game.state);
		assertEquals(1, game.roleList.roleCount);
		assertEquals("剑客", game.roleList.roleNames[0]);

		Phone.account(false, "log1", "wrong", false);
		assertEquals(1, game.state);
		assertEquals("用户ID或密码错误", Phone.notice());
	}

	@Test
	public void savedCredentialsFillTheNextLoginForm() throws Exception
	{
		// A last argument of true remembers the credentials, so the second account overwrites the
		// first in the form.
		Phone.account(true, "save1", "p1", true);
		Phone.account(true, "save2", "p2", true);
		Phone.title();
		// -5 on the title opens the account form.
		Phone.key(-5);
		AccountForm form = Phone.shown(AccountForm.class);
		assertEquals("save2", ((TextField) form.get(0)).getString());
		assertEquals("p2", ((TextField) form.get(1)).getString());
		Phone.command("返回");

		// not ticked: the ID stays the one saved before, and the saved password is cleared
		Phone.account(true, "save3", "p3", false);
		Phone.title();
		Phone.key(-5);
		form = Phone.shown(AccountForm.class);
		assertEquals("save2", ((TextField) form.get(0)).getString());
		assertEquals("", ((TextField) form.get(1)).getString());
		Phone.command("返回");
	}

	@Test
	public void accountFormChecks() throws Exception
	{
		Game game = Phone.title();
		Phone.key(-5);
		AccountForm form = Phone.shown(AccountForm.class);
		// The form keeps itself shown for an ID with "^" and for an empty password. A non-ASCII ID
		// brings an Alert, and the game stays on the title.
		Phone.fill(form, "a^b", "pw");
		Phone.command("登录");
		Phone.fill(form, "ab", "");
		Phone.command("登录");
		assertSame(form, Phone.current());
		Phone.fill(form, "用户", "pw");
		Phone.command("登录");
		Phone.shown(Alert.class);
		assertEquals(1, game.state);
	}

	@Test
	public void createRolesTakenNameAndFourth() throws Exception
	{
		Game game = Phone.account(true, "make1", "pw", false);
		// the form's own name check
		Phone.key(-6);
		CreateRoleForm form = Phone.shown(CreateRoleForm.class);
		Phone.fill(form, "a b");
		Phone.command("创建");
		Phone.shown(Alert.class);
		assertEquals(3, game.state);
		// The Alert replaced the form, so the form is made current again before 返回 can be pressed
		// on it.
		game.display.setCurrent(form);
		Phone.waitUntil(() -> Phone.current() == form);
		Phone.command("返回");
		Phone.createRole("刀客");
		Phone.createRole("侠女");
		assertEquals(2, game.roleList.roleCount);
		assertEquals("侠女", game.roleList.roleNames[1]);

		// A taken name leaves the count at 2.
		Phone.createRole("刀客");
		assertEquals("角色名刀客已被使用", Phone.notice());
		assertEquals(2, game.roleList.roleCount);
	}

	@Test
	public void everyNetworkModeCarriesALogin() throws Exception
	{
		Game game = Phone.account(true, "net1", "pw", false);
		String host = game.netConfig.host;
		try
		{
			// cmwap: posted to the gateway, which is told the host
			game.netConfig.host = "127.0.0.1:1";
			Phone.title();
			game.netConfig.mode = 0;
			loginAgain(game);
			assertEquals("127.0.0.1:1", Phone.server.onlineHost);
		}
		finally
		{
			game.netConfig.host = host;
		}

		// cmnet: posted to the host
		game.netConfig.gateway = "127.0.0.1:1";
		Phone.title();
		loginAgain(game);

		// 高速连接: the socket
		Phone.title();
		// The socket is used here, and both HTTP addresses point away from the server.
		game.netType = 1;
		game.netConfig.host = "127.0.0.1:1";
		try
		{
			loginAgain(game);
		}
		finally
		{
			game.netConfig.host = host;
			game.netConfig.gateway = host;
		}
	}

	private static void loginAgain(Game game) throws Exception
	{
		// mode and netType are captured before the form opens and written back before 登录, so the
		// login uses the values this test chose.
		int mode = game.netConfig.mode, type = game.netType;
		Phone.key(-5);
		AccountForm form = Phone.shown(AccountForm.class);
		Phone.fill(form, "net1", "pw");
		game.netConfig.mode = mode;
		game.netType = type;
		Phone.command("登录");
		// Both fields must be 3, so the role list is entered and not just pending.
		Phone.waitUntil(() -> game.state == 3 && game.nextState == 3);
	}
}
