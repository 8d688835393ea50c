import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Actor's update and movement rules, on records laid out as the server sends them. */
public class ActorTest
{
	static DataReader record(int type, int direction, int x, int y, int state, int speed) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("label");
		out.writeUTF(" ");
		for (int v : new int[] { 100, type, 3, 0, direction, x, y, 0, 0, state, 1, 2 })
		{
			out.writeInt(v);
		}
		out.writeUTF("state" + state);
		for (int v : new int[] { speed, 0, 0 })
		{
			out.writeInt(v);
		}
		return new DataReader(bytes.toByteArray());
	}

	@Test
	public void loadAppearsAtTargetAndPicksSprite() throws Exception
	{
		Phone.start();
		Painter painter = new Painter();
		Actor actor = new Actor();
		actor.load(record(1, 3, 40, 50, 0, 4), "a", painter);
		assertEquals(40, actor.x);
		assertEquals(50, actor.y);
		assertEquals("", actor.title);
		assertSame(painter.sprites[1], actor.sprite);
		actor.load(record(2, 0, 0, 0, 0, 4), "m", painter);
		assertSame(painter.npcSprite, actor.sprite);
	}

	@Test
	public void updateMovesLShapedAndKeepsStateUntilCounted() throws Exception
	{
		Phone.start();
		Actor actor = new Actor();
		actor.load(record(0, 0, 0, 0, 1, 4), "a", new Painter());
		actor.applyUpdate(record(0, 3, 10, -6, 2, 4));
		assertEquals(2, actor.fighttype);
		assertEquals(0, actor.direction); // not at the target: the facing waits

		actor.moveTowardTarget();
		assertEquals(4, actor.x);
		assertEquals(0, actor.y);
		assertEquals(2, actor.direction);
		actor.moveTowardTarget();
		actor.moveTowardTarget();
		assertEquals(10, actor.x); // clamped, no overshoot
		actor.moveTowardTarget();
		assertEquals(-4, actor.y);
		assertEquals(3, actor.direction);
		actor.moveTowardTarget();
		actor.moveTowardTarget();
		assertEquals(-6, actor.y);
		assertEquals(0, actor.animFrame);

		// a new state is taken only after the counter reached 10 again
		actor.applyUpdate(record(0, 1, 10, -6, 3, 4));
		assertEquals(2, actor.fighttype);
		assertEquals(1, actor.direction); // at the target: the facing is taken
	}
}
