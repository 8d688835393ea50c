/*
 * Keeps the last ten chat lines in fixed arrays and draws them as a scrolling list with the newest
 * line first, up and down arrows and two soft-key labels. addMessage fills the slots in arrival
 * order and drops the oldest once all ten are used. paint and handleKey work on display positions,
 * where position i maps to slot count - i - 1. Each new message resets top and selected to the
 * newest line. loadSprite must run before paint draws anything, since paint returns at once while
 * the arrow sprite is null.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ChatPanel
{
	private Game game;
	private Sprite arrowSprite = null;
	private int count = 0;
	private int top = 0;
	/**
	 * Display position of the highlighted row, where 0 is the newest message; handleKey keeps it
	 * within 0..count-1.
	 */
	private int selected = 0;
	private String[] messages = null;
	private int[] colors = null;
	private int[] widths = null;
	/**
	 * Per-message x position in pixels, which paint moves to scroll lines wider than the screen.
	 */
	private int[] offsets = null;
	private int visibleLines;

	public ChatPanel(Game game)
	{
		this.game = game;
		count = 0;
		// Rows that fit between the top and the button bar; with screenHeight 208 and lineHeight
		// 16 this is (208 - 32 + 8) / 18 - 1 = 9.
		visibleLines = (game.screenHeight - game.lineHeight*2 + 8) / (game.lineHeight + 2) - 1;

		messages = new String[10];
		colors = new int[10];
		offsets = new int[10];
		widths = new int[10];
	}

	public final void addMessage(int type, String message)
	{
		top = 0;
		selected = 0;
		if(count < 10)
		{
			switch(type)
			{
				case 0:
					messages[count] = "[全]" + message;
					colors[count] = 0xffffff;
					break;
				case 1:
					messages[count] = "[私]" + message;
					colors[count] = 0x00ff00;
					break;
				case 2:
					messages[count] = "[派]" + message;
					colors[count] = 0xff0000;
					break;
				case 3:
					messages[count] = "[队]" + message;
					colors[count] = 0x0000ff;
					break;
				case 4:
					messages[count] = "[系统]" + message;
					colors[count] = 0xff00ff;
					break;
			}

			// The width is measured once with the tag included, so paint can tell whether the line
			// needs scrolling.
			widths[count] = game.font.stringWidth(messages[count]);
			offsets[count] = 0;

			count++;
		}
		else
		{
			// All ten slots are full, so every slot shifts down by one, slot 0 (the oldest) is
			// lost, and slot 9 takes the new message.
			for(int i = 1; i < 10; i++)
			{
				messages[i - 1] = messages[i];
				colors[i - 1] = colors[i];
				offsets[i - 1] = offsets[i];
				widths[i - 1] = widths[i];
			}

			switch(type)
			{
				case 0:
					messages[9] = "[全]" + message;
					colors[9] = 0xffffff;
					break;
				case 1:
					messages[9] = "[私]" + message;
					colors[9] = 0x00ff00;
					break;
				case 2:
					messages[9] = "[派]" + message;
					colors[9] = 0xff0000;
					break;
				case 3:
					messages[9] = "[队]" + message;
					colors[9] = 0x0000ff;
					break;
				case 4:
					messages[9] = "[系统]" + message;
					colors[9] = 0xff00ff;
					break;
			}
			offsets[9] = 0;
			widths[9] = game.font.stringWidth(messages[9]);
		}
	}

	public final void loadSprite()
	{
		try
		{
			top = 0;
			selected = 0;

			Image image = Image.createImage("/image/jian.png");
			arrowSprite = new Sprite(image, 16, 16);
		}
		catch(Exception e)
		{
			arrowSprite = null;
		}
	}

	public final void releaseSprite()
	{
		arrowSprite = null;
	}

	public final void paint(Graphics g)
	{
		if(arrowSprite == null) return;

		g.setColor(0);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);

		g.setColor(0xffffff);
		for(int i = 0; i <= visibleLines; i++)
		{
			g.drawLine(0, i * (game.lineHeight + 2), game.screenWidth, i * (game.lineHeight + 2));
		}

		// newest messages are shown first
		for(int i = top; i < top + visibleLines && i < count; i++)
		{
			if(i == selected)
			{
				g.setColor(0x777700);
				g.fillRoundRect(0, 2 + (i - top) * (game.lineHeight + 2), game.screenWidth, game.lineHeight - 1, 3, 3);
			}

			g.setColor(colors[count - i - 1]);
			g.drawString(messages[count - i - 1], offsets[count - i - 1], 2 + (i - top) * (game.lineHeight + 2), Graphics.TOP | Graphics.LEFT);

			// scroll lines wider than the screen
			if(widths[count - i - 1] > game.screenWidth)
			{
				if(offsets[count - i - 1] + widths[count - i - 1] < 0)
				{
					offsets[count - i - 1] = game.screenWidth;
				}
				else
				{
					offsets[count - i - 1] -= 6;
				}
			}
		}

		// top above 0 means newer lines are hidden above, so frame 1 is drawn right of centre.
		if(top > 0)
		{
			arrowSprite.setFrame(1);
			arrowSprite.setPosition(game.screenWidth / 2 + 2, game.screenHeight - 22);
			arrowSprite.paint(g);
		}

		// Older lines remain below the visible rows, so frame 0 is drawn left of centre.
		if(top + visibleLines < count)
		{
			arrowSprite.setFrame(0);
			arrowSprite.setPosition(game.screenWidth / 2 - 18, game.screenHeight - 22);
			arrowSprite.paint(g);
		}

		g.setColor(0x006699);
		g.fillRoundRect(0, game.screenHeight - game.lineHeight - 2, 38, game.lineHeight + 2, 3, 3);
		g.setColor(0xffffff);
		g.drawRoundRect(0, game.screenHeight - game.lineHeight - 2, 37, game.lineHeight + 2 - 1, 3, 3);
		g.setColor(0x006699);
		g.fillRoundRect(game.screenWidth - 38, game.screenHeight - 2 - game.lineHeight, 38, game.lineHeight + 2, 3, 3);
		g.setColor(0xffffff);
		g.drawRoundRect(game.screenWidth - 38, game.screenHeight - 2 - game.lineHeight, 37, game.lineHeight + 2 - 1, 3, 3);

		g.setColor(0xffff00);
		g.drawString("发送", (38 - game.charWidth * 2) / 2, game.screenHeight - 2 - game.lineHeight, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.drawString("取消", game.screenWidth - 38 + (38 - game.charWidth * 2) / 2, game.screenHeight - 2 - game.lineHeight, Graphics.TOP | Graphics.LEFT);
	}

	public final int handleKey(int key)
	{
		// left soft key
		if(key == -6)
		{
			return 1;
		}

		// right soft key
		if(key == -7)
		{
			return -2;
		}

		// key 2 or up
		if(key == Canvas.KEY_NUM2 || key == -1)
		{
			if(selected > 0)
			{
				selected--;
			}

			if(top > selected)
			{
				top = selected;
			}
		}

		// key 8 or down
		if(key == Canvas.KEY_NUM8 || key == -2)
		{
			if(selected < count - 1)
			{
				selected++;
			}

			// Scrolls one row when the selection moves past the last visible row, which keeps
			// selected within top..top+visibleLines-1.
			if(top + visibleLines <= selected)
			{
				top++;
			}
		}

		// -1 is returned for every key other than the two soft keys, including the navigation keys
		// that moved the selection.
		return -1;
	}
}
