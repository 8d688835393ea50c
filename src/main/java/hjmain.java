/*
 * MIDlet entry point: the constructor creates the Game, makes it the current screen and starts it,
 * ignoring any exception. The lifecycle methods do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class hjmain extends MIDlet {
	public hjmain()	{
		try {
			game = new Game(this);
			Display display = Display.getDisplay(this);
			display.setCurrent(game);
			game.startAll();
		} catch (Exception ex) {
		}
	}

	public void startApp() throws MIDletStateChangeException {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean flag) throws MIDletStateChangeException {
	}

	private Game game;
}
