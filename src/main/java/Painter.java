/*
 * Holds the shared sprites: player sheets for role kind 0 and 1, an NPC sheet for kind 2 and
 * above, and the entry sheet framed by RoleInfo.position. Also holds the player's Actor, which
 * move shifts while keeping its walk target at its position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 精灵绘制类：两种玩家精灵、NPC精灵、入口精灵和玩家自己的角色
 */
public final class Painter
{
	public Sprite[] sprites = new Sprite[2];	// 玩家精灵，按角色类型0、1选取
	public Sprite npcSprite = null;	// 类型2以上的角色
	public Sprite probe = null;	// 入口精灵，每个RoleInfo.position一帧
	public Actor actor = null;	// 玩家自己

	// 加载精灵图片，每帧16x24，脚点在8,24
	public Painter()
	{
		try
		{
			sprites[0] = new Sprite(Image.createImage("/image/role0.png"), 16, 24);
			sprites[1] = new Sprite(Image.createImage("/image/role1.png"), 16, 24);
			npcSprite = new Sprite(Image.createImage("/image/npc.png"), 16, 24);
			probe = new Sprite(Image.createImage("/image/entry.png"), 16, 16);
		}
		catch (Exception ex)
		{
		}
	}

	// 移动玩家的位置和目标，并把精灵放到那里
	public final void move(int dx, int dy)
	{
		actor.x += dx;
		actor.y += dy;
		actor.mx = actor.x;
		actor.my = actor.y;
		actor.sprite.setPosition(actor.x, actor.y);
	}

	// 在角色列表中画一个角色
	public final void drawAvatar(int x, int y, int figure, int kind, int direction, int frame, Graphics g)
	{
		Sprite sprite = kind < 2 ? sprites[kind] : npcSprite;
		// Three frames per direction, so direction 2 with frame 1 shows sheet frame 7.
		sprite.setFrame(direction * 3 + frame);
		sprite.setPosition(x, y);
		sprite.paint(g);
	}
}
