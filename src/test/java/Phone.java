import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the stand-in server and the MIDlet in MicroEmulator once, and works the phone as a user. */
final class Phone
{
	static GameServer server;
	static Game game;
	static MIDlet midlet;

	static synchronized Game start() throws Exception
	{
		if (game == null)
		{
			server = GameServer.start(0, 0);
			String jad = new String(Files.readAllBytes(new File("hj.jad").toPath()), StandardCharsets.UTF_8)
					.replace("127.0.0.1:8080", "127.0.0.1:" + server.httpPort())
					.replace("127.0.0.1:8081", "127.0.0.1:" + server.socketPort());
			File file = new File("target/test-hj.jad");
			Files.write(file.toPath(), jad.getBytes(StandardCharsets.UTF_8));
			Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", file.getPath(), "hjmain" });
			waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof hjmain && current() instanceof Game);
			midlet = MIDletBridge.getCurrentMIDlet();
			game = (Game) current();
			waitUntil(() -> game.state == 1);
		}
		return game;
	}

	static Displayable current()
	{
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Back to the title screen, as after a fresh start. */
	static Game title() throws Exception
	{
		start();
		game.netType = 0;
		game.netConfig.mode = 1;
		synchronized (game)
		{
			game.state = 0; // the title loads anew, on its first item
			game.nextState = 1;
		}
		game.show(game.display);
		waitUntil(() -> game.state == 1 && current() == game);
		return game;
	}

	static void key(int... keys) throws Exception
	{
		for (int k : keys)
		{
			game.keyPressed(k);
			Thread.sleep(250);
			game.keyReleased(k);
			Thread.sleep(50);
		}
	}

	/** Holds a key down for the given time, as for walking. */
	static void hold(int k, long millis) throws Exception
	{
		game.keyPressed(k);
		Thread.sleep(millis);
		game.keyReleased(k);
		Thread.sleep(150);
	}

	static void waitUntil(BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for a screen of the given class to be shown, and returns it. */
	static <T> T shown(Class<T> type) throws Exception
	{
		waitUntil(() -> type.isInstance(current()));
		return type.cast(current());
	}

	/** Types the values into the form's text fields, in order. */
	static void fill(Form form, String... values)
	{
		for (int i = 0; i < values.length; i++)
		{
			try
			{
				((TextField) form.get(i)).setString(values[i]);
			}
			catch (NullPointerException e)
			{
				i--; // the emulator's repaint raced with its own event thread; type again
			}
		}
	}

	/** Registers (title item 注册) or logs in (登录) from the title and waits for the answer. */
	static Game account(boolean register, String id, String password, boolean save) throws Exception
	{
		title();
		game.floatingText = new FloatingText(game.screenWidth, game.screenHeight, game);
		key(register ? new int[] { -4, -4, -5 } : new int[] { -5 });
		AccountForm form = shown(AccountForm.class);
		fill(form, register ? new String[] { id, password, "13800000000" } : new String[] { id, password });
		((ChoiceGroup) form.get(register ? 3 : 2)).setSelectedIndex(0, save);
		command(register ? "注册" : "登录");
		waitUntil(() -> current() == game);
		waitUntil(() -> game.state != 10001 && game.nextState == game.state && (game.state == 3 || notice() != null));
		return game;
	}

	/** The text of the last notice shown at the bottom of the screen. */
	static String notice()
	{
		return (String) field(game.floatingText, "text");
	}

	static Object field(Object owner, String name)
	{
		try
		{
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Creates a role from the role list's first empty slot and waits for the answer. */
	static void createRole(String name) throws Exception
	{
		game.floatingText = new FloatingText(game.screenWidth, game.screenHeight, game);
		for (int i = game.roleList.selectedIndex; i < 2; i++)
		{
			key(-2);
		}
		key(-6);
		fill(shown(CreateRoleForm.class), name);
		command("创建");
		waitUntil(() -> current() == game);
		waitUntil(() -> game.state == 3 && game.nextState == 3 && notice() != null);
	}

	private static int accounts;

	/** A new account and role, entered into the world on the first map. */
	static Game enter() throws Exception
	{
		String id = "u" + (++accounts) + System.nanoTime() % 100000;
		account(true, id, "pw", false);
		createRole("r" + id);
		key(-6);
		waitUntil(() -> game.state == 8 && game.nextState == 8);
		return game;
	}

	/** Another phone's request, straight to the stand-in: ints and strings in order. */
	static byte[] other(int type, Object... fields) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(type);
		for (Object f : fields)
		{
			if (f instanceof Integer)
			{
				out.writeInt((Integer) f);
			}
			else
			{
				out.writeUTF((String) f);
			}
		}
		return server.handle(bytes.toByteArray());
	}

	/** Another player, registered and entered on the first map by another phone; returns its name. */
	static String otherPlayer() throws Exception
	{
		String id = "o" + (++accounts) + System.nanoTime() % 100000;
		other(800, id, "pw", "1");
		other(1, id, "p" + id, "pw", 0, 1);
		other(3, id, "pw", server.roles.get("p" + id).id);
		return "p" + id;
	}

	/** Opens the world menu and chooses its entry at this index. */
	static void menu(int index) throws Exception
	{
		waitUntil(() -> game.state == 8 && game.nextState == 8);
		key(-6);
		waitUntil(() -> game.state == 10 && game.nextState == 10);
		for (int i = 0; i < index; i++)
		{
			key(56);
		}
		key(-6);
		waitUntil(() -> game.state != 10 && game.state != 10001 && game.nextState == game.state || current() != game);
	}

	/** Puts the player at x, y, as walking there would. */
	static void place(int x, int y)
	{
		synchronized (game)
		{
			game.painter.move(x - game.painter.actor.x, y - game.painter.actor.y);
		}
	}

	/** Chooses the command with this label on the screen shown, as the phone's soft key does. */
	static void command(String label) throws Exception
	{
		Displayable screen = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(screen))
		{
			if (((Command) c).getLabel().equals(label))
			{
				((CommandListener) screen).commandAction((Command) c, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}
}
