/*
 * Holds one 32 by 32 map of 16-pixel tiles as four TiledLayers cut from a single tileset image,
 * draws them through two Viewports, and checks the player's moves against them. loadTiles must run
 * before loadMap, which copies four 1024-byte planes from a byte array into the layers. clear
 * drops the layers so that new tiles can be loaded. tryMove moves the player's sprite and reverses
 * the move on a wall or an entry.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class TileMap
{
	public Game game = null;
	
	public TiledLayer aboveLayer = null;
	public TiledLayer lowerLayer = null;
	public TiledLayer upperLayer = null;
	public TiledLayer collisionLayer = null; // for collision checks

	public Viewport lowerView = null;
	public Viewport upperView = null;

	public String text = "";

	public TileMap(Game game)
	{
		this.game = game;

		lowerView = new Viewport();
		lowerView.setup(this.game.screenWidth, this.game.screenHeight, 8, 26);
		upperView = new Viewport();
		upperView.setup(this.game.screenWidth, this.game.screenHeight, 8, 26);
	}

	public final void loadTiles(String filename)
	{
		try
		{
			Image image = Image.createImage(filename);

			lowerLayer = new TiledLayer(32, 32, image, 16, 16);
			aboveLayer = new TiledLayer(32, 32, image, 16, 16);
			upperLayer = new TiledLayer(32, 32, image, 16, 16);
			collisionLayer = new TiledLayer(32, 32, image, 16, 16);

			// lowerView holds the above and lower layers, while upperView holds only the upper
			// layer, which drawHud renders separately.
			lowerView.addLayer(aboveLayer, 512, 512);
			lowerView.addLayer(lowerLayer, 512, 512);
			upperView.addLayer(upperLayer, 512, 512);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void clear()
	{
		lowerView.releaseLayers(0);
		upperView.releaseLayers(0);

		lowerLayer = null;
		aboveLayer = null;
		upperLayer = null;
		collisionLayer = null;
	}

	public final void loadMap(byte[] map, int offset)
	{
		try
		{
			for(int i = 0; i < 32; i++)
			{
				for(int k = 0; k < 32; k++)
				{
					// Cell (k, i) sits at byte i*32 + k of its plane; for k 3, i 2 and offset 0,
					// the lower cell is map[67] and the others follow at 1091, 2115 and 3139.
					lowerLayer.setCell(k, i, map[i * 32 + k + offset]);
				}
			}

			for(int i = 0; i < 32; i++)
			{
				for(int k = 0; k < 32; k++)
				{
					aboveLayer.setCell(k, i, map[i * 32 + k + 1024 + offset]);
				}
			}

			for(int i = 0; i < 32; i++)
			{
				for(int k = 0; k < 32; k++)
				{
					upperLayer.setCell(k, i, map[i * 32 + k + 2048 + offset]);
				}
			}

			for(int i = 0; i < 32; i++)
			{
				for(int k = 0; k < 32; k++)
				{
					// The fourth plane is a mask. A zero leaves the cell free; otherwise the cell
					// copies the first non-zero tile of above, upper and lower, so pixel collision
					// uses that tile's shape.
					if(map[i * 32 + k + 3072 + offset] == 0)
					{
						collisionLayer.setCell(k, i, 0);
					}
					else if(map[i * 32 + k + 1024 + offset] != 0)
					{
						collisionLayer.setCell(k, i, map[i * 32 + k + 1024 + offset]);
					}
					else if(map[i * 32 + k + 2048 + offset] != 0)
					{
						collisionLayer.setCell(k, i, map[i * 32 + k + 2048 + offset]);
					}
					else
					{
						collisionLayer.setCell(k, i, map[i * 32 + k + offset]);
					}
				}
			}
		}
		catch(Exception e) { }
	}

	public final void drawBelow(Painter painter, Graphics g)
	{
		lowerView.followSprite(painter.actor.sprite, g);
	}

	/**
	 * Returns 0 when the move is kept or undone by a wall, 10 + id when an entry is hit, and 1 to
	 * 4 when the foot point leaves the left, top, right or bottom edge.
	 */
	public final int tryMove(Painter painter, int dx, int dy, Game game)
	{
		painter.move(dx, dy);
		// Pixel-level test against the collision layer; a hit undoes the move before anything else
		// is checked.
		if(painter.actor.sprite.collidesWith(collisionLayer, true))
		{
			painter.move(-dx, -dy);
			return 0;
		}

		game.entries.moveFirst();
		while (game.entries.hasCurrent())
		{
			RoleInfo info = (RoleInfo)game.entries.current();
			game.entries.moveNext();
			if(info == null)
			{
				break;
			}

			// The shared probe sprite takes each entry's frame and position in turn, so one sprite
			// tests overlap with every entry.
			painter.probe.setFrame(info.position);
			painter.probe.setPosition(info.x, info.y);
			
			if(painter.actor.sprite.collidesWith(painter.probe, true))
			{
				painter.move(-dx, -dy);
				return 10 + info.id;
			}
		}
		
		// The foot point (x + 8, y + 24) is tested against the 512-pixel map, which is 32 tiles of
		// 16 pixels.
		if(painter.actor.sprite.getX() + 8 < 0) return 1;//到达外部地图
		if(painter.actor.sprite.getY() + 24 < 0) return 2;
		if(painter.actor.sprite.getX() + 8 >= 32 * 16) return 3;
		if(painter.actor.sprite.getY() + 24 >= 32 * 16) return 4;

		return 0;
	}

	public final void drawHud(Painter painter, Graphics g)
	{
		upperView.render(g, -lowerView.toViewX(0), -lowerView.toViewY(0));
		g.setColor(0xffff00);
		g.drawString(this.text, 4, 4, Graphics.TOP | Graphics.LEFT);

		g.setColor(0xffff00);
		// Shows the same foot point that the edge tests in tryMove use.
		g.drawString("(" + (painter.actor.x + 8) + "," + (painter.actor.y + 24) + ")", 4, 24, Graphics.TOP | Graphics.LEFT);
	}
}
