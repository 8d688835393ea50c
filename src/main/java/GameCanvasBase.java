/*
 * Provides a full-screen GameCanvas base that runs a fixed-rate loop on its own thread. Each pass
 * delivers a pending key press to onKey, calls onKeyHeld while a key stays down, and requests a
 * repaint. paint has the subclass draw into the canvas's off-screen buffer, optionally overlays
 * frame-rate and memory figures, then flushes the buffer. init must run first because it sets the
 * screen size, the buffer's Graphics and the font. Static helpers keep one UTF-8 string per record
 * store and switch the current displayable.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * GameCanvas基类，封装类本身不含有任何数据和业务<br>
 * 功能
 * ①：统一按键<br>
 * ②：线程的启动和停止，函数 start()和stop() <br>
 * ③：场景切换函数switchDisplay()和show()<br>
 * ④：记录的保存和读取<br>
 */
public abstract class GameCanvasBase extends GameCanvas implements Runnable
{
	//屏幕宽度
	public int screenWidth;
	//屏幕高度
	public int screenHeight;
	//是否启动线程
	public boolean running = true;
	//当前是否可以绘制
	public boolean paintReady = true;
	//一个字符宽度
	public int charWidth = 0;
	//一个字符高度
	public int lineHeight = 0;
	//字体
	public Font font = null;
	
	private Graphics bufferGraphics = null; // 场景画笔
	private long frameDelay = 0;       // 屏幕刷新时间

	private static int deviceModel = 0; // 机型编号
	/**
	 * Static and shared: set on press, cleared to 0 on release, and read by the loop thread.
	 */
	public static int keyCode = 0;  // 接收按键功能键

	private boolean keyPending = false;	// 是否有新的按键
	private boolean showFps = false;	// 是否显示FPS

	private long fpsTime = 0; // FPS统计起始时间
	private int frameCount = 0; // 本轮已绘制帧数
	private int fps = 0; // 当前fps值

	/**
	 * Models 0 to 7 use fixed sizes; any other value takes the canvas's real size. If getting the
	 * font throws, font stays null and charWidth and lineHeight stay 0.
	 */
	public void init(int model, boolean showFps, long frameDelay, int fontSize)
	{
		this.frameDelay = frameDelay;
		this.showFps = showFps;  // 是否显示FPS
		deviceModel = model; // 机型编号

		this.frameCount = 0;
		// Shown as the FPS value until the first one-second window completes.
		this.fps = 30;

		switch (deviceModel)
		{
			case 0:
				this.screenWidth = 128;
				this.screenHeight = 128;
				break;
			case 1:
				this.screenWidth = 128; // 手机屏幕宽
				this.screenHeight = 160; // 手机屏幕高
				break;
			case 2:
				this.screenWidth = 176;
				this.screenHeight = 208;
				break;
			case 3:
				this.screenWidth = 128;
				this.screenHeight = 160;
				break;
			case 4:
				this.screenWidth = 176;
				this.screenHeight = 220;
				break;
			case 5:
				this.screenWidth = 128;
				this.screenHeight = 116;
				break;
			case 6:
				this.screenWidth = 176;
				this.screenHeight = 204;
				break;
			case 7:
				this.screenWidth = 176;
				this.screenHeight = 204;
				break;
			default:
				this.screenWidth = super.getWidth();
				this.screenHeight = super.getHeight();
				break;
		}
		
		this.bufferGraphics = super.getGraphics();	// 获得空白场景
		this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight + 1);// 设置画布大小

		try
		{
			//字体及字符的宽度和高度
			this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
			this.charWidth = this.font.stringWidth("测");// 中文字符宽度
			this.lineHeight = this.font.getHeight(); // 字符的高度

			this.bufferGraphics.setFont(this.font); // 设置字符
		}
		catch (Exception ex)
		{
		}
	}

	public final void show(Display display)
	{
		display.setCurrent(this);
	}

	public GameCanvasBase()
	{
		super(false);  // 不抑制按键事件
		super.setFullScreenMode(true); // 全屏
	}
	//启动线程
	public void start()
	{
		this.running = true; // 启动线程 相关的在处理
		
		new Thread(this).start();//启动主线程
	}

	//停止线程

	public void stop()
	{
		this.running = false; // 停止线程 相关的在处理
		System.gc();
	}

	public void run()
	{
		long startTime;
		while (this.running)
		{
			startTime = System.currentTimeMillis();
			//有新的按键时调用按键处理函数 onKey()
			if (this.keyPending) //是否有按键
			{
				this.keyPending = false;
				onKey(keyCode);   //按键时会设置 keyCode 
			}
			//按键保持按下时调用 onKeyHeld()
			if (0 != keyCode)
			{
				this.onKeyHeld();
			}
			this.repaint();
			
			long endTime = System.currentTimeMillis();
			try
			{
				// Sleeps only the rest of frameDelay. With a 50 ms delay and 12 ms of work it
				// sleeps 38 ms; slower passes run back to back.
				if (endTime - startTime < this.frameDelay)// 间隔帧数
				{
					Thread.sleep(this.frameDelay - (endTime - startTime));
				}
			}
			catch (InterruptedException ex)
			{
			}
		}
	}





	public void paint(Graphics g)
	{
		synchronized (this)
		{
			// The lock plus paintReady keep a second paint from drawing into the shared buffer
			// while one is in progress.
			if (!this.paintReady) return;
			this.paintReady = false;

			this.draw(this.bufferGraphics);

			if (this.showFps)
			{
				this.frameCount++;
				long now = System.currentTimeMillis();

					// fps holds the frames counted in the last window of at least one second, e.g.
					// 20 paints between resets show FPS:20.
					if (this.fpsTime == 0L)
					{
						this.fpsTime = now;
					}
					else if (now - this.fpsTime >= 1000L)
					{
						this.fpsTime = now;
						this.fps = this.frameCount;
						this.frameCount = 0;
					}
					this.bufferGraphics.setColor(0xff0000);
					this.bufferGraphics.drawString("FPS:" + this.fps, 3, 3, Graphics.TOP | Graphics.LEFT);
					this.bufferGraphics.drawString("FMemory:" + Runtime.getRuntime().freeMemory(), 3, 19, Graphics.TOP | Graphics.LEFT);
					this.bufferGraphics.drawString("TMemory:" + Runtime.getRuntime().totalMemory(), 3, 35, Graphics.TOP | Graphics.LEFT);
			}
			// GameCanvas.paint copies the off-screen buffer, which now holds the scene and
			// overlay, to the screen.
			super.paint(g);
			this.paintReady = true;
		}
	}

	//场景切换
	public static void switchDisplay(Display display, Displayable displayable)
	{
		display.setCurrent(displayable);
	}

	
	public static boolean saveRecord(String name, String value)
	{
		RecordStore store = null;
		//记录的条数
		int count;
		try
		{
			byte data[];
			store = RecordStore.openRecordStore(name, true);
			count = store.getNumRecords();
			
			// Only one record is kept: the first save adds it, and later saves overwrite record 1.
			if (count < 1)
			{
				//添加
				data = value.getBytes("UTF-8");
				store.addRecord(data, 0, data.length);
			}
			else
			{
				//更新
				data = value.getBytes("UTF-8");
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
			return true;
		}
		catch (Exception ex)
		{
		}
		return false;
	}

	public static String loadRecord(String name)
	{

		RecordStore store = null;
		try
		{
			byte data[] = null;
			// Opening with create true turns a missing store into an empty one, so getRecord
			// throws and the catch leads to null.
			store = RecordStore.openRecordStore(name, true);
			data = store.getRecord(1);
			String str = new String(data, "UTF-8");
			store.closeRecordStore();
			return str;
		}
		catch (Exception ex)
		{
			//没有记录时也关闭
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	public void keyPressed(int key)
	{
		keyCode = key;
		
		//部分机型的键值映射为统一键值
		switch (deviceModel)
		{
			case 5:
			case 6:
				// The else-if chain applies at most one mapping per press, so -6 becomes -2 and is
				// not mapped again to -3.
				if (keyCode == -22)
				{
					keyCode = -7;
				}
				else if (keyCode == -21)
				{
					keyCode = -6;
				}
				else if (keyCode == -6)
				{
					keyCode = -2;
				}
				else if (keyCode == -2)
				{
					keyCode = -3;
				}
				else if (keyCode == -5)
				{
					keyCode = -4;
				}
				else if (keyCode == -20)
				{
					keyCode = -5;
				}

				break;
			case 7:
				if (keyCode == 22)
				{
					keyCode = -7;
				}
				else if (keyCode == 21)
				{
					keyCode = -6;
				}
				else if (keyCode == 6)
				{
					keyCode = -2;
				}
				else if (keyCode == 2)
				{
					keyCode = -3;
				}
				else if (keyCode == 5)
				{
					keyCode = -4;
				}
				else if (keyCode == 20)
				{
					keyCode = -5;
				}
				else if (keyCode == 1)
				{
					keyCode = -1;
				}
				break;
		}
		this.keyPending = true;
	}

	public void keyReleased(int key)
	{
		// Clearing keyCode stops the loop's onKeyHeld calls from the next pass on.
		keyCode = 0;
		onKeyReleased();
	}

	public abstract void onKeyHeld();
	public abstract void onKeyReleased();
	
	public abstract void draw(Graphics g);
	public abstract void onKey(int key);

}
