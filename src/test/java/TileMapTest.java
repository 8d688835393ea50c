/*
 * Builds a 32-by-32 map by hand and checks the codes TileMap.tryMove returns for each edge, a wall
 * cell and an entry, on the shared Game that Phone starts.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** TileMap.tryMove's codes on an open map with one wall cell and one entry. */
public class TileMapTest
{
	@Test
	public void tryMoveCodes() throws Exception
	{
		Game game = Phone.start();
		synchronized (game)
		{
			TileMap map = new TileMap(game);
			map.loadTiles("/image/tile.png");
			byte[] bytes = new byte[4096];
			bytes[1024 + 5 * 32 + 5] = 2; // a wall at 80..95, 80..95
			// The byte at 3072 plus the same cell marks it in the collision plane, as
			// GameServer.makeMap does for its walls.
			bytes[3072 + 5 * 32 + 5] = 1;
			map.loadMap(bytes, 0);
			Painter painter = new Painter();
			painter.actor = new Actor();
			painter.actor.sprite = painter.sprites[0];
			SlotMap saved = game.entries;
			game.entries = new SlotMap(4);
			try
			{
				RoleInfo entry = new RoleInfo();
				entry.id = 7;
				entry.x = 200;
				entry.y = 200;
				// tryMove reports this entry as 17, ten above its id 7, the same offset
				// GameServer's leave request subtracts to find the entry.
				game.entries.put(new Integer(7), entry);

				// With the foot point at x + 8, starting at -8 and moving -1 puts it at -1, off
				// the left edge, while starting at -7 puts it at 0, still inside.
				assertEquals(1, move(map, painter, -8, 100, -1, 0, game));
				assertEquals(0, move(map, painter, -7, 100, -1, 0, game));
				assertEquals(2, move(map, painter, 100, -24, 0, -1, game));
				assertEquals(3, move(map, painter, 503, 100, 1, 0, game)); // foot point 512
				assertEquals(0, move(map, painter, 502, 100, 1, 0, game));
				assertEquals(4, move(map, painter, 100, 487, 0, 1, game));

				// a wall undoes the move
				assertEquals(0, move(map, painter, 60, 60, 8, 0, game));
				assertEquals(60, painter.actor.x);
				assertEquals(0, move(map, painter, 56, 60, 4, 0, game));
				assertEquals(60, painter.actor.x);

				// an entry undoes the move and names itself
				assertEquals(17, move(map, painter, 180, 180, 8, 0, game));
				assertEquals(180, painter.actor.x);
			}
			finally
			{
				// Phone keeps one Game for all tests, so the real entries must go back.
				game.entries = saved;
			}
		}
	}

	private static int move(TileMap map, Painter painter, int x, int y, int dx, int dy, Game game)
	{
		painter.actor.x = x;
		painter.actor.y = y;
		painter.move(0, 0);
		return map.tryMove(painter, dx, dy, game);
	}
}
