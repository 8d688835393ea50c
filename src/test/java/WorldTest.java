/*
 * Enters a fresh account's role on the first map through Phone.enter and checks what the world
 * shows and how it changes: the map with its entries and monster, walking into a wall, leaving by
 * the right edge and by the portal, the monster moving between syncs, another phone's player
 * arriving and leaving, and key 49 switching names.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WorldTest
{
	@Test
	public void enterShowsMapPlayerEntriesAndMonster() throws Exception
	{
		Game game = Phone.enter();
		assertEquals("光之都", game.tileMap.text);
		assertEquals(100, game.painter.actor.x);
		assertEquals(100, game.painter.actor.y);
		// GameServer's entry table puts two entries, the first portal and the shop, on map 0.
		assertEquals(2, game.entries.count);
		assertNotNull(game.actors.get("野狼"));
		assertNotNull(game.tileMap.collisionLayer.getCell(0, 0));
	}

	@Test
	public void walkingStopsAtAWall() throws Exception
	{
		Game game = Phone.enter();
		Phone.hold(54, 600);
		// Key 54 walks right and sets direction 2.
		assertTrue(game.painter.actor.x > 108);
		assertEquals(100, game.painter.actor.y);
		assertEquals(2, game.painter.actor.direction);
		Phone.place(100, 100);
		Phone.hold(-2, 800);
		assertEquals(104, game.painter.actor.y); // the wall's top is at 128, the foot point at y + 24
		assertEquals(0, game.painter.actor.direction);
		assertEquals(8, game.state);
	}

	@Test
	public void leaveByTheEdgeAndByThePortal() throws Exception
	{
		Game game = Phone.enter();
		// At x 496 and y 240 the player stands in map 0's exit rows 13 to 18, so walking right
		// leaves by the edge, and the server puts the role on map 1 at x 8.
		Phone.place(496, 240);
		Phone.hold(-4, 400);
		Phone.waitUntil(() -> game.state == 8 && "圣灵岛".equals(game.tileMap.text));
		assertEquals(8, game.painter.actor.x);

		Phone.place(320, 180);
		// Walking up from 320, 180 reaches portal 3 at 320, 160, which leads to map 0 at 128, 64.
		Phone.hold(-1, 400);
		Phone.waitUntil(() -> game.state == 8 && "光之都".equals(game.tileMap.text));
		assertEquals(128, game.painter.actor.x);
		assertEquals(64, game.painter.actor.y);
	}

	@Test
	public void monsterMovesAfterASync() throws Exception
	{
		Game game = Phone.enter();
		Actor monster = (Actor) game.actors.get("野狼");
		int x = monster.mx, y = monster.my;
		Phone.waitUntil(() -> monster.mx != x || monster.my != y);
		Phone.waitUntil(() -> monster.x == monster.mx && monster.y == monster.my);
	}

	@Test
	public void anotherPlayerAppearsAndLeaves() throws Exception
	{
		Game game = Phone.enter();
		String other = Phone.otherPlayer();
		// A sync request from the other phone puts it at 140, 100 on the same map.
		Phone.other(4, other, 140, 100);
		Phone.waitUntil(() -> game.actors.get(other) != null);
		assertEquals(140, ((Actor) game.actors.get(other)).mx);
		// Leave result 3 from map 0 moves the other role to map 1, so the next sync reports it
		// gone.
		Phone.other(5, other, 3);
		Phone.waitUntil(() -> game.actors.get(other) == null);
	}

	@Test
	public void namesOnAndOff() throws Exception
	{
		Game game = Phone.enter();
		assertTrue(game.showNames);
		// Key 49 switches the names off and the second press switches them back on.
		Phone.key(49);
		assertFalse(game.showNames);
		Phone.key(49);
		assertTrue(game.showNames);
	}
}
