/*
 * Runs the game screen, one frame at a time: draw first applies any pending change of screen, then
 * takes at most one received packet and dispatches its records, then paints the current screen
 * with the floating text on top. Key callbacks turn panel results into packets through sendPacket,
 * which uses HTTP or the socket by netType. They only set nextState, and the change takes effect
 * in the next switchState. A request moves to the waiting state 10001, and a reply record picks
 * the next screen; if the reply picks none, receive returns to the screen that was shown before
 * the wait. Map, entry and actor records fill tileMap, entries and actors, which drawWorld paints
 * under the overlay screens.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏主画布：连接各个部件，状态切换、网络收发和按键处理
 */
public final class Game extends GameCanvasBase
{
	/**
	 * Gives the app properties in the constructor and is told to end on the title's quit choice.
	 */
	private hjmain midlet = null;
	public Display display = null;
	/**
	 * Screen codes used below: 1 title, 3 role list, 8 world, 9 chat, 10 item list, 11 item panel,
	 * 12 list dialog, 13 message box, 10001 waiting.
	 */
	public int state = 0; // 当前状态
	public int nextState = 1; // 要切换到的状态
	/**
	 * Set only when the waiting state is entered, so switchState can release the right screen's
	 * resources and receive can go back to it.
	 */
	private int returnState = 1; // 等待前的状态
	public RoleInfo roleInfo = new RoleInfo();
	public HttpSender netConfig = null; // http网络，mode为网络模式
	public SocketClient socketClient = null;
	/**
	 * Both sendPacket and receive read this, so a packet is always read back from the transport it
	 * was sent on.
	 */
	public int netType = 0; // 0:http 1:socket
	public int deviceTag = 4; // 机型编号
	public String version = "";
	public FloatingText floatingText = null;
	/**
	 * Map entries keyed by Integer id; reset and refilled on each map load.
	 */
	public SlotMap entries = new SlotMap(50); // 地图入口
	/**
	 * Record 4 updates or adds an actor, record 5 removes one, and a map load clears them all.
	 */
	public Hashtable actors = new Hashtable(); // 其他角色，按名字保存
	public Painter painter = null;
	public boolean showNames = true;
	/**
	 * Counts frames spent in the world screen only; used for the position sync.
	 */
	private int frame = 0;

	public MainMenu mainMenu = null;
	public NetworkSettingsForm settingsForm = null;
	public InfoForm infoForm = null;
	public RoleListPanel roleList = null;
	public TileMap tileMap = null;
	public ChatPanel chatPanel = null;
	public MessageForm messageForm = null;
	public ItemList itemList = null;
	public ItemPanel itemPanel = null;
	public ListDialog listDialog = null;
	public MessageBox messageBox = null;

	/**
	 * The host, proxy and socket addresses come from app properties. The proxy replaces the
	 * gateway only when the property is present.
	 */
	public Game(hjmain midlet)
	{
		this.midlet = midlet;
		this.display = Display.getDisplay(midlet);
		init(this.deviceTag, false, 100, Font.SIZE_SMALL);
		this.version = midlet.getAppProperty("MIDlet-Version");

		this.netConfig = new HttpSender(midlet.getAppProperty("HJ-Host"), 200);
		String proxy = midlet.getAppProperty("HJ-Proxy");
		if (proxy != null)
		{
			this.netConfig.gateway = proxy;
		}
		this.socketClient = new SocketClient("socket", midlet.getAppProperty("HJ-Socket"));

		this.floatingText = new FloatingText(this.screenWidth, this.screenHeight, this);
		this.painter = new Painter();
		this.mainMenu = new MainMenu(this.screenWidth, this.screenHeight);
		this.settingsForm = new NetworkSettingsForm(this); // 读取保存的网络模式
		this.infoForm = new InfoForm(this);
		this.roleList = new RoleListPanel(this);
		this.tileMap = new TileMap(this);
		this.chatPanel = new ChatPanel(this);
		this.messageForm = new MessageForm(this);
		this.itemList = new ItemList(this);
		this.itemPanel = new ItemPanel(this);
		this.listDialog = new ListDialog(this);
		this.messageBox = new MessageBox(this);
	}

	//启动画布、网络线程和标题画面
	public void startAll()
	{
		// nextState 1 with state still 0 makes the first switchState enter the title: old is 0,
		// which releases nothing, and case 1 loads the menu images.
		this.netConfig.start();
		this.socketClient.start();
		this.nextState = 1;
		this.start();
	}

	//按网络类型把包放入发送队列
	public boolean sendPacket(byte[] data, boolean force)
	{
		// Returns whether the chosen queue accepted the packet; force is passed through unchanged.
		if (this.netType == 0)
		{
			return this.netConfig.enqueue(data, force);
		}
		return this.socketClient.enqueue(data, force);
	}

	//发送只带类型、名字和若干整数的包
	private boolean send(int type, int[] values, boolean force)
	{
		// Packet layout: type int, role name string, then each value as an int. Any exception is
		// swallowed and reported as false.
		try
		{
			PacketWriter writer = new PacketWriter();
			writer.writeInt(type);
			writer.writeString(this.roleInfo.name);
			for (int i = 0; i < values.length; i++)
			{
				writer.writeInt(values[i]);
			}
			writer.flush();
			boolean sent = this.sendPacket(writer.toByteArray(), force);
			writer.close();
			return sent;
		}
		catch (Exception ex)
		{
		}
		return false;
	}

	//发送并等待回应
	private void request(int type, int[] values)
	{
		// Forced send, then the waiting screen. Only a reply record that sets nextState leaves the
		// wait for a new screen.
		this.send(type, values, true);
		this.nextState = 10001;
	}

	//状态切换，离开的状态释放资源，进入的状态加载资源
	private void switchState()
	{
		// Example: in the world (8) a request sets 10001, so returnState becomes 8 and nothing is
		// released, because the world stays underneath. An item list reply sets 10, so old is 8,
		// which needs no release, and state becomes 10.
		if (this.nextState == this.state)
		{
			return;
		}
		if (this.nextState == 10001)
		{
			this.returnState = this.state;
			this.state = 10001;
			return;
		}
		// Leaving the wait counts as leaving the screen shown before it.
		int old = this.state == 10001 ? this.returnState : this.state;
		this.state = this.nextState;
		// Coming back from a wait to the same screen skips both the release and the load.
		if (old == this.state)
		{
			return;
		}
		switch (old)
		{
			case 1:
				this.mainMenu.releaseImages();
				break;
			case 9:
				this.chatPanel.releaseSprite();
				break;
			case 10:
				this.itemList.clear();
				break;
			case 11:
				this.itemPanel.unload();
				break;
			case 12:
				this.listDialog.clear();
				break;
			case 13:
				this.messageBox.clear();
				break;
		}
		switch (this.state)
		{
			case 1:
				this.mainMenu.loadImages();
				break;
			case 9:
				this.chatPanel.loadSprite();
				break;
		}
	}

	//取出收到的包并处理
	private void receive()
	{
		// One packet per frame, which may hold several records.
		byte[] data = this.netType == 0 ? this.netConfig.takeReceived() : this.socketClient.receive();
		if (data == null)
		{
			return;
		}
		try
		{
			DataReader reader = new DataReader(data);
			// Each record starts with its kind int. An unknown kind throws, which drops the rest
			// of the packet through the catch below.
			while (reader.stream.available() > 0)
			{
				this.dispatch(reader.readInt(), reader, data);
			}
			reader.close();
		}
		catch (Exception ex)
		{
		}
		//没有打开新画面的回应回到等待前的状态
		if (this.state == 10001 && this.nextState == 10001)
		{
			this.nextState = this.returnState;
		}
	}

	//处理一条记录
	private void dispatch(int kind, DataReader reader, byte[] data) throws Exception
	{
		// Records 2, 3 and 7 to 11 choose a screen through nextState; the others change data or
		// the Display without leaving the current state.
		switch (kind)
		{
			case 1: // 提示
				int color = reader.readInt();
				this.floatingText.show(color, reader.readUTF(), true, this.font);
				break;
			case 2: // 角色列表
				this.roleList.load(reader);
				this.nextState = 3;
				break;
			case 3: // 地图
				this.loadMap(reader, data);
				this.nextState = 8;
				break;
			case 4: // 角色更新
				String name = reader.readUTF();
				Actor actor = (Actor) this.actors.get(name);
				// A known name is updated in place; an unknown one is built from the same record.
				if (actor != null)
				{
					actor.applyUpdate(reader);
				}
				else
				{
					actor = new Actor();
					actor.load(reader, name, this.painter);
					this.actors.put(name, actor);
				}
				break;
			case 5: // 角色离开
				this.actors.remove(reader.readUTF());
				break;
			case 6: // 聊天
				int channel = reader.readInt();
				this.chatPanel.addMessage(channel, reader.readUTF());
				break;
			case 7: // 列表
				this.itemList.load(reader);
				this.nextState = 10;
				break;
			case 8: // 物品
				this.itemPanel.load(reader);
				this.nextState = 11;
				break;
			case 9: // 对话框
				// Java evaluates arguments left to right and passing reader consumes nothing, so
				// the mode int is read before load reads the rest.
				this.listDialog.load(reader, reader.readInt());
				this.nextState = 12;
				break;
			case 10: // 文字
				int textC = reader.readInt();
				int mode = reader.readInt();
				this.listDialog.wrapText(reader.readUTF(), textC, mode);
				this.nextState = 12;
				break;
			case 11: // 消息框
				String text = reader.readUTF();
				String title = reader.readUTF();
				// Reads text, then title, then an int; the order must match the server's record.
				this.messageBox.open(text, title, reader.readInt());
				this.nextState = 13;
				break;
			case 12: // 经验金钱
				int exp = reader.readInt();
				int gold = reader.readInt();
				this.floatingText.showGain(exp, gold, reader.readUTF());
				break;
			case 13: // 帮助
				// Help switches the Display to the info form; the canvas state is left as it was.
				this.infoForm.showInfo((byte) 1);
				this.display.setCurrent(this.infoForm);
				break;
			default:
				throw new Exception("kind " + kind);
		}
	}

	//读入地图、玩家、入口和其他角色
	private void loadMap(DataReader reader, byte[] data) throws Exception
	{
		// Record layout: caption, tile set name, a map block that tileMap reads straight from the
		// raw bytes, the player, the entries, then the other actors.
		this.tileMap.text = reader.readUTF();
		this.tileMap.clear();
		this.tileMap.loadTiles(reader.readUTF());
		// The offset is the number of bytes consumed so far, for example 40 for a 100-byte packet
		// with 60 still available.
		this.tileMap.loadMap(data, data.length - reader.stream.available());
		reader.stream.skip(4096);

		// move(0, 0) sets the new player's target to its own position and places its sprite.
		this.painter.actor = new Actor();
		this.painter.actor.load(reader, this.roleInfo.name, this.painter);
		this.painter.move(0, 0);

		// Each entry is read as id, position (the probe frame), x, y and name.
		this.entries.reset(0);
		int n = reader.readInt();
		for (int i = 0; i < n; i++)
		{
			RoleInfo info = new RoleInfo();
			info.id = reader.readInt();
			info.position = reader.readInt();
			info.x = reader.readInt();
			info.y = reader.readInt();
			info.name = reader.readUTF();
			this.entries.put(new Integer(info.id), info);
		}

		// Clearing first removes actors left over from the previous map.
		this.actors.clear();
		n = reader.readInt();
		for (int i = 0; i < n; i++)
		{
			String name = reader.readUTF();
			Actor actor = new Actor();
			actor.load(reader, name, this.painter);
			this.actors.put(name, actor);
		}
	}

	/**
	 * switchState runs before receive, so a screen chosen by this frame's records is only entered
	 * on the next frame.
	 */
	public void draw(Graphics g)
	{
		this.switchState();
		this.receive();
		switch (this.state)
		{
			case 1:
				this.mainMenu.paint(this, g);
				break;
			case 3:
				this.roleList.draw(this.painter, g);
				break;
			case 8:
				//每10帧同步一次位置，也取回服务器的消息
				if (++this.frame % 10 == 0)
				{
					// Not forced, so the queue may refuse it; the next multiple of 10 tries again.
					this.send(4, new int[] { this.painter.actor.x, this.painter.actor.y }, false);
				}
				this.drawWorld(g);
				break;
			case 9:
				this.chatPanel.paint(g);
				break;
			case 10:
				// The overlay screens paint the world underneath, so the world keeps animating
				// behind them.
				this.drawWorld(g);
				this.itemList.paint(g);
				break;
			case 11:
				this.drawWorld(g);
				this.itemPanel.paint(g);
				break;
			case 12:
				this.drawWorld(g);
				this.listDialog.paint(g);
				break;
			case 13:
				this.drawWorld(g);
				this.messageBox.paint(g);
				break;
			case 10001:
				g.setColor(0);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
				g.setColor(0xffffff);
				g.drawString("连接中...", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
				break;
		}
		this.floatingText.draw(g);
	}

	//画地图、入口、角色和玩家
	private void drawWorld(Graphics g)
	{
		// Resyncs the player's target and sprite with its position every frame, so the player
		// never walks toward an older target.
		this.painter.move(0, 0);
		this.tileMap.drawBelow(this.painter, g);

		// moveNext is called before the null check, and the first empty slot ends the loop.
		this.entries.moveFirst();
		while (this.entries.hasCurrent())
		{
			RoleInfo info = (RoleInfo) this.entries.current();
			this.entries.moveNext();
			if (info == null)
			{
				break;
			}
			// The single probe sprite is reused for each entry: its frame and position are set,
			// then it is drawn.
			this.painter.probe.setFrame(info.position);
			this.painter.probe.setPosition(info.x, info.y);
			this.tileMap.lowerView.drawSpriteIfVisible(this.painter.probe, g);
		}

		Enumeration e = this.actors.elements();
		while (e.hasMoreElements())
		{
			Actor actor = (Actor) e.nextElement();
			// Other actors take one step toward their target per frame; the player is drawn after
			// them so it appears on top.
			actor.moveTowardTarget();
			this.drawActor(actor, g);
		}
		this.drawActor(this.painter.actor, g);

		this.tileMap.drawHud(this.painter, g);
	}

	private void drawActor(Actor actor, Graphics g)
	{
		actor.sprite.setPosition(actor.x, actor.y);
		actor.animate();
		this.tileMap.lowerView.drawSpriteIfVisible(actor.sprite, g);
		if (this.showNames)
		{
			g.setColor(0xffffff);
			// The name is centred on x + 8, the middle of a 16-pixel frame, one line above the
			// sprite. For example, a 24-pixel name at x 100 starts at 100 + 8 - 12 = 96.
			this.tileMap.lowerView.drawTextIfVisible(actor.x + 8 - this.font.stringWidth(actor.name) / 2, actor.y - this.lineHeight, actor.name, g, this.font);
		}
	}

	public void onKey(int key)
	{
		int result;
		switch (this.state)
		{
			case 1:
				result = this.mainMenu.handleKey(key);
				// Results 1 and 3 open the same account form, titled for login or for
				// registration.
				if (result == 1 || result == 3)
				{
					this.display.setCurrent(new AccountForm(this, result == 1 ? "登录" : "注册", result == 3));
				}
				else if (result == 2)
				{
					this.display.setCurrent(this.settingsForm);
				}
				else if (result == 4 || result == 5)
				{
					this.infoForm.showInfo((byte) (result == 4 ? 0 : 2));
					this.display.setCurrent(this.infoForm);
				}
				else if (result == 6)
				{
					this.stop();
					this.midlet.notifyDestroyed();
				}
				break;
			case 3:
				result = this.roleList.handleKey(key);
				// Results 0 to 2 pick a role. The login packet carries type 3, user id, password
				// and that role's id.
				if (result >= 0 && result < 3)
				{
					this.roleInfo.name = this.roleList.roleNames[result];
					try
					{
						PacketWriter writer = new PacketWriter();
						writer.writeInt(3);
						writer.writeString(this.roleInfo.userId);
						writer.writeString(this.roleInfo.password);
						writer.writeInt(this.roleList.roleIds[result]);
						writer.flush();
						this.sendPacket(writer.toByteArray(), true);
						writer.close();
					}
					catch (Exception ex)
					{
					}
					this.nextState = 10001;
				}
				else if (result == 4)
				{
					this.display.setCurrent(new CreateRoleForm(this));
				}
				else if (result == -2)
				{
					this.nextState = 1;
				}
				break;
			case 8:
				// World keys: 1 toggles names, 0 opens chat, -6 requests type 6, and 5, * or #
				// send type 12 with the key and 0.
				if (key == KEY_NUM1)
				{
					this.showNames = !this.showNames;
				}
				else if (key == KEY_NUM0)
				{
					this.nextState = 9;
				}
				else if (key == -6)
				{
					this.request(6, new int[0]);
				}
				else if (key == KEY_NUM5 || key == KEY_STAR || key == KEY_POUND)
				{
					this.send(12, new int[] { key, 0 }, true);
				}
				else if (key == KEY_NUM7 || key == KEY_NUM9)
				{
					// 7 uses quick key slot 0 and 9 uses slot 1; the first number in that slot is
					// sent.
					this.send(12, new int[] { key, this.roleInfo.quickKeys[key == KEY_NUM7 ? 0 : 1][0] }, true);
				}
				break;
			case 9:
				result = this.chatPanel.handleKey(key);
				if (result == 1)
				{
					this.display.setCurrent(this.messageForm);
				}
				else if (result == -2)
				{
					this.nextState = 8;
				}
				break;
			case 10:
				result = this.itemList.handleKey(key);
				// Any non-negative row index becomes a type 7 request.
				if (result >= 0)
				{
					this.request(7, new int[] { result });
				}
				else if (result == -2)
				{
					this.nextState = 8;
				}
				break;
			case 11:
				result = this.itemPanel.handleKey(key);
				// Result 0 sends type 8: name, the panel's mode, then what the panel's save
				// writes.
				if (result == 0)
				{
					try
					{
						PacketWriter writer = new PacketWriter();
						writer.writeInt(8);
						writer.writeString(this.roleInfo.name);
						writer.writeInt(this.itemPanel.mode);
						this.itemPanel.save(writer);
						writer.flush();
						this.sendPacket(writer.toByteArray(), true);
						writer.close();
					}
					catch (Exception ex)
					{
					}
					this.nextState = 10001;
				}
				else if (result == 100 || result == 200)
				{
					// 100 and 200 are sent with the panel's selected value as a type 10 request.
					this.request(10, new int[] { result, this.itemPanel.selected });
				}
				else if (result == -2)
				{
					this.nextState = 8;
				}
				break;
			case 12:
				result = this.listDialog.handleKey(key);
				if (result >= 0)
				{
					this.request(11, new int[] { this.listDialog.mode, result });
				}
				else if (result == -2)
				{
					this.nextState = 8;
				}
				break;
			case 13:
				// Any result other than -1 closes the box.
				if (this.messageBox.handleKey(key) != -1)
				{
					this.nextState = 8;
				}
				break;
		}
	}

	//按住方向键行走
	public synchronized void onKeyHeld()
	{
		if (this.state != 8 || this.nextState != 8)
		{
			return;
		}
		Actor actor = this.painter.actor;
		int dx = 0;
		int dy = 0;
		switch (keyCode)
		{
			case KEY_NUM2:
			case -1:
				dy = -actor.moveSpeed;
				break;
			case KEY_NUM8:
			case -2:
				dy = actor.moveSpeed;
				break;
			case KEY_NUM4:
			case -3:
				dx = -actor.moveSpeed;
				break;
			case KEY_NUM6:
			case -4:
				dx = actor.moveSpeed;
				break;
			default:
				return;
		}
		//按角色的规则转向和换帧，位置由tryMove决定
		actor.mx = actor.x + dx;
		// With speed 4 and x at 40, the target is 44 and moveTowardTarget takes x to 44, so
		// subtracting dx puts x back at 40 with only the facing and frame changed.
		actor.my = actor.y + dy;
		actor.moveTowardTarget();
		actor.x -= dx;
		actor.y -= dy;
		// A nonzero result from tryMove is sent as a type 5 request.
		int result = this.tileMap.tryMove(this.painter, dx, dy, this);
		if (result != 0)
		{
			this.request(5, new int[] { result });
		}
	}

	public void onKeyReleased()
	{
		// No actor exists before the first map is loaded.
		if (this.painter.actor != null)
		{
			this.painter.actor.animFrame = 0;
		}
	}
}
