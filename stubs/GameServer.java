/*
 * Stand-in for the game's server. It is not part of the client: the real server is not available,
 * so this small Java SE program answers the client's requests with the records the client reads,
 * computed from what was sent and kept in memory (accounts, roles, two maps, a shop, a monster).
 *
 * Start: java stubs/GameServer.java [httpPort socketPort]   (default 8080 and 8081, on 127.0.0.1)
 * The HTTP port answers direct posts and posts through the cmwap gateway alike; the socket port
 * reads SocketClient's framing (a header line, "Length: N", a blank line, N bytes).
 * Every answer is an int length then the payload: records, each an int kind then its fields.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer
{
	static final String[] ITEM_NAMES = { "", "金创药", "魔法药", "铁剑", "布衣", "兽皮" };
	static final String[] ITEM_TEXTS = { "", "恢复生命100", "恢复魔法100", "攻击+10", "防御+5", "打猎得到的材料" };
	static final int[] ITEM_PRICES = { 0, 10, 12, 100, 80, 6 };
	static final int[] ITEM_STATES = { 0, 4, 4, 1, 2, 3 }; // 1,2 装备 4 使用 3 杂物
	static final String[] SKILLS = { "", "火球术", "冰箭" };
	static final String[] MENU = { "商店购买", "出售道具", "我的物品", "设快捷键", "存放物品", "取出物品", "队员资料",
			"交易道具", "卸下装备", "队伍列表", "游戏公告", "排行榜单", "当前任务", "游戏帮助" };
	static final int[] MENU_PANELS = { 0, 1, 2, 3, 4, 5, 6, 7, 9 };
	static final String[] SHOP = { "购买物品", "出售物品", "交谈" };
	static final String[] MAP_NAMES = { "光之都", "圣灵岛" };

	static class Account
	{
		String id, password;
		List<Role> roles = new ArrayList<>();
	}

	static class Role
	{
		int id, kind, birthplace, map, x = 100, y = 100, gold = 500, exp, level = 1;
		String name;
		int[] bag = { 0, 3, 2, 0, 0, 2 };
		int[] bank = new int[6];
		boolean[] equipped = new boolean[6];
		boolean online;
		String openList = "";
		List<String> team = new ArrayList<>();
		Set<String> known = new HashSet<>();
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
	}

	static class Monster
	{
		String name = "野狼";
		int map, x = 288, y = 288, step;
	}

	final Map<String, Account> accounts = new HashMap<>();
	final Map<String, Role> roles = new LinkedHashMap<>();
	final Monster monster = new Monster();
	final byte[][] maps = { makeMap(0), makeMap(1) };
	// entries: id, map, position (frame), x, y, name, target map, target x, target y (-1: shop)
	final int[][] entries = { { 1, 0, 0, 160, 64, 1, 64, 64 }, { 2, 0, 1, 240, 64, -1, 0, 0 }, { 3, 1, 0, 320, 160, 0, 128, 64 } };
	final String[] entryNames = { "", "传送门", "商人", "传送门" };
	int nextRoleId = 1;
	volatile String onlineHost; // the host named by the last gateway post
	ServerSocket http, socket;

	public static void main(String[] args) throws Exception
	{
		GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081);
		System.out.println("GameServer: http 127.0.0.1:" + server.http.getLocalPort() + ", socket 127.0.0.1:" + server.socket.getLocalPort());
		Thread.currentThread().join(); // serve until stopped
	}

	public static GameServer start(int httpPort, int socketPort) throws IOException
	{
		GameServer server = new GameServer();
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		server.http = new ServerSocket(httpPort, 50, loopback);
		server.socket = new ServerSocket(socketPort, 50, loopback);
		server.accept(server.http);
		server.accept(server.socket);
		return server;
	}

	public int httpPort()
	{
		return http.getLocalPort();
	}

	public int socketPort()
	{
		return socket.getLocalPort();
	}

	void accept(ServerSocket listener)
	{
		Thread thread = new Thread(() -> {
			while (!listener.isClosed())
			{
				try
				{
					Socket client = listener.accept();
					Thread worker = new Thread(() -> serve(client));
					worker.setDaemon(true);
					worker.start();
				}
				catch (IOException e)
				{
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	// Reads requests until the peer closes: an HTTP post is answered and closed, a socket frame
	// is answered and the connection kept.
	void serve(Socket client)
	{
		try (Socket s = client)
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true)
			{
				String first = readLine(in);
				if (first == null)
				{
					return;
				}
				int length = 0;
				for (String line = first; line != null && !line.isEmpty(); line = readLine(in))
				{
					String lower = line.toLowerCase();
					if (lower.startsWith("content-length:") || lower.startsWith("length:"))
					{
						length = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
					}
					if (lower.startsWith("x-online-host:"))
					{
						onlineHost = line.substring(line.indexOf(':') + 1).trim();
					}
				}
				byte[] body = new byte[length];
				in.readFully(body);
				byte[] answer = handle(body);
				ByteArrayOutputStream framed = new ByteArrayOutputStream();
				new DataOutputStream(framed).writeInt(answer.length);
				framed.write(answer);
				if (first.startsWith("POST") || first.startsWith("GET"))
				{
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + framed.size()
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.write(framed.toByteArray());
					out.flush();
					return;
				}
				out.write(framed.toByteArray());
				out.flush();
			}
		}
		catch (IOException e)
		{
		}
	}

	static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
			{
				return line.length() == 0 ? null : line.toString();
			}
			if (c != '\r')
			{
				line.append((char) c);
			}
		}
		return line.toString();
	}

	// The records of one answer.
	static class Reply
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);

		Reply i(int... values) throws IOException
		{
			for (int v : values)
			{
				out.writeInt(v);
			}
			return this;
		}

		Reply s(String... values) throws IOException
		{
			for (String v : values)
			{
				out.writeUTF(v);
			}
			return this;
		}

		Reply notice(int color, String text) throws IOException
		{
			return i(1, color).s(text);
		}
	}

	synchronized byte[] handle(byte[] body) throws IOException
	{
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
		Reply r = new Reply();
		int type = in.readInt();
		Role role = null;
		switch (type)
		{
			case 800: // register
			{
				String id = in.readUTF(), password = in.readUTF();
				if (accounts.containsKey(id))
				{
					r.notice(1, "用户ID" + id + "已被注册");
					break;
				}
				Account account = new Account();
				account.id = id;
				account.password = password;
				accounts.put(id, account);
				r.notice(2, "注册成功，请创建角色");
				roleList(r, account);
				break;
			}
			case 2: // login
			{
				Account account = account(in.readUTF(), in.readUTF());
				if (account == null)
				{
					r.notice(1, "用户ID或密码错误");
					break;
				}
				roleList(r, account);
				break;
			}
			case 1: // create role
			{
				String id = in.readUTF(), name = in.readUTF();
				Account account = account(id, in.readUTF());
				if (account == null)
				{
					r.notice(1, "用户ID或密码错误");
				}
				else if (roles.containsKey(name))
				{
					r.notice(1, "角色名" + name + "已被使用");
				}
				else if (account.roles.size() >= 3)
				{
					r.notice(1, "最多只能创建3个角色");
				}
				else
				{
					Role created = new Role();
					created.id = nextRoleId++;
					created.name = name;
					created.birthplace = in.readInt();
					created.kind = in.readInt();
					created.team.add("阿福");
					created.team.add("小红");
					created.team.add("老王");
					account.roles.add(created);
					roles.put(name, created);
					r.notice(2, "角色" + name + "创建成功");
					roleList(r, account);
				}
				break;
			}
			case 3: // enter
			{
				Account account = account(in.readUTF(), in.readUTF());
				if (account == null)
				{
					r.notice(1, "用户ID或密码错误");
					break;
				}
				int id = in.readInt();
				for (Role each : account.roles)
				{
					if (each.id == id)
					{
						each.online = true;
						mapRecord(r, each);
						broadcast(4, "欢迎" + each.name + "进入游戏");
					}
				}
				break;
			}
			default:
				role = roles.get(in.readUTF());
				if (role == null)
				{
					r.notice(1, "角色不在线");
					break;
				}
				world(type, in, role, r);
		}
		if (role != null)
		{
			r.out.write(role.pending.toByteArray());
			role.pending.reset();
		}
		return r.bytes.toByteArray();
	}

	Account account(String id, String password)
	{
		Account account = accounts.get(id);
		return account != null && account.password.equals(password) ? account : null;
	}

	void roleList(Reply r, Account account) throws IOException
	{
		r.i(2, account.roles.size());
		for (Role each : account.roles)
		{
			r.i(each.id, each.kind).s(each.name).i(each.level, each.birthplace);
		}
	}

	// The requests of a role in the world.
	void world(int type, DataInputStream in, Role role, Reply r) throws IOException
	{
		switch (type)
		{
			case 4: // sync
				role.x = in.readInt();
				role.y = in.readInt();
				if (monster.map == role.map)
				{
					int[][] steps = { { 16, 0 }, { 0, 16 }, { -16, 0 }, { 0, -16 } };
					int[] step = steps[monster.step++ / 2 % 4];
					monster.x += step[0];
					monster.y += step[1];
				}
				actors(r, role);
				break;
			case 5: // leave by an edge or an entry
			{
				int result = in.readInt();
				if (result >= 10)
				{
					for (int[] e : entries)
					{
						if (e[0] == result - 10 && e[1] == role.map)
						{
							if (e[5] < 0)
							{
								role.openList = "shop";
								list(r, 1, SHOP);
							}
							else
							{
								moveTo(r, role, e[5], e[6], e[7]);
							}
							return;
						}
					}
					r.notice(1, "这里没有入口");
				}
				else if (result == 3 && role.map == 0)
				{
					moveTo(r, role, 1, 8, Math.max(208, Math.min(280, role.y)));
				}
				else if (result == 1 && role.map == 1)
				{
					moveTo(r, role, 0, 480, Math.max(208, Math.min(280, role.y)));
				}
				else
				{
					r.notice(1, "前方无路");
					mapRecord(r, role);
				}
				break;
			}
			case 6: // menu
				role.openList = "menu";
				list(r, 0, MENU);
				break;
			case 7: // choose in a list
				choose(role, in.readInt(), r);
				break;
			case 8: // save a panel
				save(role, in, r);
				break;
			case 9: // chat
			{
				int channel = in.readInt();
				String receiver = in.readUTF(), content = in.readUTF();
				if (channel == 1)
				{
					Role to = roles.get(receiver);
					if (to == null || !to.online)
					{
						r.notice(1, receiver + "不在线");
						break;
					}
					chat(to, 1, role.name + "对你说：" + content);
					if (to != role)
					{
						chat(role, 1, "你对" + receiver + "说：" + content);
					}
				}
				else
				{
					for (Role each : roles.values())
					{
						if (each.online)
						{
							chat(each, channel, role.name + "：" + content);
						}
					}
				}
				break;
			}
			case 10: // equip or use
			{
				int how = in.readInt(), id = in.readInt();
				if (id <= 0 || id >= ITEM_NAMES.length || role.bag[id] <= 0)
				{
					r.notice(1, "没有这件物品");
				}
				else if (how == 100)
				{
					role.equipped[id] = true;
					role.bag[id]--;
					r.notice(2, "装备了" + ITEM_NAMES[id]);
				}
				else
				{
					role.bag[id]--;
					r.notice(2, "使用了" + ITEM_NAMES[id] + "，剩余" + role.bag[id]);
				}
				panel(r, role, 2);
				break;
			}
			case 11: // list dialog choice
			{
				int mode = in.readInt(), index = in.readInt();
				if (mode == 1 && index < role.team.size())
				{
					r.notice(3, role.team.remove(index) + "被踢出队伍");
					r.i(9, 1, role.team.size()).s(role.team.toArray(new String[0]));
				}
				else
				{
					r.notice(0, "已确认");
				}
				break;
			}
			case 12: // action
				action(role, in.readInt(), in.readInt(), r);
				break;
			default:
				r.notice(1, "未知请求" + type);
		}
	}

	void chat(Role to, int channel, String text) throws IOException
	{
		DataOutputStream out = new DataOutputStream(to.pending);
		out.writeInt(6);
		out.writeInt(channel);
		out.writeUTF(text);
	}

	void broadcast(int color, String text) throws IOException
	{
		for (Role each : roles.values())
		{
			if (each.online)
			{
				chat(each, color, text);
			}
		}
	}

	void moveTo(Reply r, Role role, int map, int x, int y) throws IOException
	{
		role.map = map;
		role.x = x;
		role.y = y;
		mapRecord(r, role);
	}

	void list(Reply r, int mode, String[] items) throws IOException
	{
		r.i(7, mode, items.length).s(items);
	}

	void choose(Role role, int index, Reply r) throws IOException
	{
		if (role.openList.equals("shop"))
		{
			if (index == 2)
			{
				r.i(11).s("欢迎光临！金创药和魔法药都有，铁剑布衣也有，要买点什么吗？", "商人").i(0);
			}
			else
			{
				panel(r, role, index);
			}
		}
		else if (index < MENU_PANELS.length)
		{
			panel(r, role, MENU_PANELS[index]);
		}
		else if (index == 9)
		{
			r.i(9, 1, role.team.size()).s(role.team.toArray(new String[0]));
		}
		else if (index == 10)
		{
			r.i(10, 0, 0).s("欢迎来到这个世界。本周末所有怪物经验加倍，商店的金创药和魔法药八折出售，请各位勇士互相转告，祝大家游戏愉快！");
		}
		else if (index == 11)
		{
			StringBuilder text = new StringBuilder();
			int rank = 1;
			for (Role each : roles.values())
			{
				text.append(rank++).append(".").append(each.name).append(" 经验").append(each.exp).append(";");
			}
			r.i(10, 1, 0).s(text.toString());
		}
		else if (index == 12)
		{
			r.i(11).s("到城外打败野狼，带回兽皮交给商人。已有兽皮" + role.bag[5] + "张。", "当前任务").i(1);
		}
		else
		{
			r.i(13);
		}
	}

	// An item panel: title, mode, capacity, count, then id, state, slot, count, price, prefix, text.
	void panel(Reply r, Role role, int mode) throws IOException
	{
		List<int[]> rows = new ArrayList<>();
		int capacity = role.gold;
		for (int id = 1; id < ITEM_NAMES.length; id++)
		{
			int state = ITEM_STATES[id];
			int count = role.bag[id];
			if (mode == 0)
			{
				state = state == 4 ? 0 : state; // 药按数量买
				count = 0;
			}
			else if (mode == 3)
			{
				if (id < SKILLS.length)
				{
					rows.add(new int[] { id, 1, id, 1, 0 });
				}
				continue;
			}
			else if (mode == 5)
			{
				count = role.bank[id];
			}
			else if (mode == 9)
			{
				count = role.equipped[id] ? 1 : 0;
				if (!role.equipped[id])
				{
					continue;
				}
			}
			else if (mode == 6)
			{
				break;
			}
			if (mode != 0 && count == 0)
			{
				continue;
			}
			rows.add(new int[] { id, state, id, count, ITEM_PRICES[id] });
		}
		if (mode == 6)
		{
			for (int i = 0; i < role.team.size(); i++)
			{
				rows.add(new int[] { i, i == 0 ? 1 : 3, i, 1, 0 });
			}
		}
		if (mode == 4 || mode == 5)
		{
			int used = 0;
			for (int id = 1; id < ITEM_NAMES.length; id++)
			{
				used += role.bank[id];
			}
			capacity = 10 - used;
		}
		r.i(8).s("物品").i(mode, capacity, rows.size() + (mode == 7 ? 2 : 1));
		for (int[] row : rows)
		{
			String prefix = mode == 3 ? SKILLS[row[0]] : mode == 6 ? role.team.get(row[0]) : ITEM_NAMES[row[0]];
			String text = mode == 3 ? "技能" + SKILLS[row[0]] : mode == 6 ? "队员" : ITEM_TEXTS[row[0]] + " 价格" + row[4];
			r.i(row).s(prefix, text);
		}
		if (mode == 7)
		{
			r.i(0, 101, 0, 0, 0).s("交易金钱", "输入交易的金钱");
		}
		r.i(0, 100, 0, 0, 0).s("确定", "确定以上操作");
	}

	// ItemPanel.save: count, used, then state, id, slot, count, owned for each row.
	void save(Role role, DataInputStream in, Reply r) throws IOException
	{
		int mode = in.readInt(), n = in.readInt(), used = in.readInt();
		StringBuilder done = new StringBuilder();
		int total = 0;
		for (int i = 0; i < n; i++)
		{
			int state = in.readInt(), id = in.readInt(), slot = in.readInt(), count = in.readInt(), owned = in.readInt();
			if (owned <= 0 || id < 0 || id >= ITEM_NAMES.length)
			{
				continue;
			}
			String name = mode == 6 ? role.team.get(id) : mode == 3 ? SKILLS[id] : ITEM_NAMES[id];
			switch (mode)
			{
				case 0:
					role.bag[id] += owned;
					break;
				case 1:
					owned = Math.min(owned, role.bag[id]);
					role.bag[id] -= owned;
					total += owned * ITEM_PRICES[id] / 2;
					break;
				case 2:
				case 7:
					role.bag[id] = Math.max(0, role.bag[id] - owned);
					break;
				case 4:
					owned = Math.min(owned, role.bag[id]);
					role.bag[id] -= owned;
					role.bank[id] += owned;
					break;
				case 5:
					owned = Math.min(owned, role.bank[id]);
					role.bank[id] -= owned;
					role.bag[id] += owned;
					break;
				case 9:
					role.equipped[id] = false;
					role.bag[id]++;
					break;
			}
			done.append(name).append("x").append(owned).append(" ");
		}
		String[] verbs = { "购买了", "出售了", "丢弃了", "设置了快捷键", "存入了", "取出了", "选择了队员", "交易了", "", "卸下了" };
		if (mode == 0)
		{
			role.gold -= Math.min(used, role.gold);
			done.append("花费").append(used).append("金钱");
		}
		else if (mode == 1)
		{
			role.gold += total;
			done.append("得到").append(total).append("金钱");
		}
		else if (mode == 7)
		{
			role.gold -= Math.min(used, role.gold);
			done.append("交出").append(used).append("金钱");
		}
		r.notice(2, verbs[mode] + " " + done.toString().trim());
		panel(r, role, mode);
	}

	void action(Role role, int key, int slot, Reply r) throws IOException
	{
		boolean near = monster.map == role.map && Math.abs(monster.x - role.x) < 48 && Math.abs(monster.y - role.y) < 48;
		if (key == '*' || key == '#')
		{
			int id = key == '*' ? 1 : 2;
			if (role.bag[id] > 0)
			{
				role.bag[id]--;
				r.notice(2, "使用了" + ITEM_NAMES[id] + "，剩余" + role.bag[id]);
			}
			else
			{
				r.notice(1, "没有" + ITEM_NAMES[id] + "了");
			}
		}
		else if ((key == '7' || key == '9') && (slot <= 0 || slot >= SKILLS.length))
		{
			r.notice(1, (char) key + "键没有设置技能");
		}
		else if (near)
		{
			int exp = key == '5' ? 10 : 20;
			role.exp += exp;
			role.gold += 5;
			role.bag[5]++;
			r.i(12, exp, 5).s(key == '5' ? "攻击" + monster.name : SKILLS[slot] + "击中" + monster.name);
		}
		else
		{
			r.notice(3, key == '5' ? "附近没有可以攻击的目标" : "施放了" + SKILLS[slot] + "，没有击中目标");
		}
	}

	// The map record: name, tile image, 4096 bytes, the player, entries, other actors.
	void mapRecord(Reply r, Role role) throws IOException
	{
		r.i(3).s(MAP_NAMES[role.map], "/image/tile.png");
		r.out.write(maps[role.map]);
		actor(r, role.kind, role.level, role.x, role.y, 4);
		int n = 0;
		for (int[] e : entries)
		{
			n += e[1] == role.map ? 1 : 0;
		}
		r.i(n);
		for (int[] e : entries)
		{
			if (e[1] == role.map)
			{
				r.i(e[0], e[2], e[3], e[4]).s(entryNames[e[0]]);
			}
		}
		role.known.clear();
		Reply o = new Reply();
		int m = 0;
		for (Role each : roles.values())
		{
			if (each != role && each.online && each.map == role.map)
			{
				o.s(each.name);
				actor(o, each.kind, each.level, each.x, each.y, 4);
				role.known.add(each.name);
				m++;
			}
		}
		if (monster.map == role.map)
		{
			o.s(monster.name);
			actor(o, 2, 5, monster.x, monster.y, 2);
			role.known.add(monster.name);
			m++;
		}
		r.i(m);
		r.out.write(o.bytes.toByteArray());
	}

	// Actor records for the others on the role's map, gone records for those who left it.
	void actors(Reply r, Role role) throws IOException
	{
		Set<String> present = new HashSet<>();
		for (Role each : roles.values())
		{
			if (each != role && each.online && each.map == role.map)
			{
				r.i(4).s(each.name);
				actor(r, each.kind, each.level, each.x, each.y, 4);
				present.add(each.name);
			}
		}
		if (monster.map == role.map)
		{
			r.i(4).s(monster.name);
			actor(r, 2, 5, monster.x, monster.y, 2);
			present.add(monster.name);
		}
		for (String name : role.known)
		{
			if (!present.contains(name))
			{
				r.i(5).s(name);
			}
		}
		role.known = present;
	}

	// Actor.load's layout.
	void actor(Reply r, int type, int level, int x, int y, int speed) throws IOException
	{
		r.s("", " ").i(100, type, level, 0, 0, x, y, 0, 0, 0, 0, 0).s("").i(speed, 0, 0);
	}

	// Four 1024-byte planes: lower, above, upper, collision. Walls (tile 2) ring the map, with an
	// exit on the right edge of map 0 and the left edge of map 1, and a block of walls inside.
	static byte[] makeMap(int index)
	{
		byte[] map = new byte[4096];
		for (int row = 0; row < 32; row++)
		{
			for (int col = 0; col < 32; col++)
			{
				int cell = row * 32 + col;
				map[cell] = (byte) ((row == 16 || col == 16) ? 4 : 1);
				boolean exit = row >= 13 && row <= 18 && (index == 0 ? col == 31 : col == 0);
				boolean wall = (row == 0 || row == 31 || col == 0 || col == 31) && !exit;
				wall |= row >= 8 && row <= 9 && col >= 3 && col <= 7;
				if (index == 1 && row >= 20 && row <= 24 && col >= 20 && col <= 22)
				{
					map[cell] = 3;
					map[3072 + cell] = 1;
				}
				if (wall)
				{
					map[1024 + cell] = 2;
					map[3072 + cell] = 1;
				}
			}
		}
		return map;
	}
}
