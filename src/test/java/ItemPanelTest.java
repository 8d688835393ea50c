/*
 * Builds ItemPanel records in memory, feeds keys to handleKey, and compares the result codes,
 * panel fields and the ints that save writes. No server is involved. Each test panel ends with the
 * CONFIRM row.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** ItemPanel's rules for each mode's rows, its input row, its options and save's layout. */
public class ItemPanelTest
{
	/** A panel record: rows of id, state, slot, count, price. */
	static ItemPanel panel(int mode, int capacity, int[]... rows) throws Exception
	{
		// The record is written in the order load reads it: title, mode, capacity, row count, then
		// per row five ints, a name "i" plus id, and a text.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("物品");
		out.writeInt(mode);
		out.writeInt(capacity);
		out.writeInt(rows.length);
		for (int[] row : rows)
		{
			for (int v : row)
			{
				out.writeInt(v);
			}
			out.writeUTF("i" + row[0]);
			out.writeUTF("text");
		}
		// Phone.start() supplies the Game that the panel is built with.
		ItemPanel panel = new ItemPanel(Phone.start());
		panel.load(new DataReader(bytes.toByteArray()));
		return panel;
	}

	static int[] saved(ItemPanel panel) throws Exception
	{
		PacketWriter writer = new PacketWriter();
		panel.save(writer);
		// save writes into writer.buffer, and every value is an int, so the values are read back
		// four bytes at a time.
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(writer.buffer.toByteArray()));
		int[] values = new int[in.available() / 4];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = in.readInt();
		}
		return values;
	}

	/**
	 * The confirm row, id 0 with state 100. Pressing -6 on it returns 0, which Game answers with a
	 * type 8 packet.
	 */
	static final int[] CONFIRM = { 0, 100, 0, 0, 0 };

	@Test
	public void buyByQuantityAndOneAtATimeWithinTheGold() throws Exception
	{
		ItemPanel panel = panel(0, 100, new int[] { 1, 0, 1, 0, 10 }, new int[] { 3, 1, 3, 0, 60 }, CONFIRM);
		// -1 means the key was handled inside the panel; digit keys type a quantity into the input
		// row.
		assertEquals(-1, panel.handleKey(-6));
		assertEquals(-1, panel.handleKey('3'));
		assertEquals(-1, panel.handleKey(-6));
		panel.handleKey(-2);
		panel.handleKey(-6);
		panel.handleKey(-6); // 60 more does not fit in the 10 left
		panel.handleKey(-2);
		assertEquals(0, panel.handleKey(-6));
		assertArrayEquals(new int[] { 2, 90, 0, 1, 1, 3, 3, 1, 3, 3, 0, 1 }, saved(panel));
	}

	@Test
	public void inputIsClampedAndCancelledByTheRightKey() throws Exception
	{
		ItemPanel panel = panel(0, 100, new int[] { 1, 0, 1, 0, 30 }, CONFIRM);
		panel.handleKey(-6);
		panel.handleKey('9'); // at most 100 / 30
		panel.handleKey(-7); // clears
		panel.handleKey('2');
		panel.handleKey(-6);
		assertArrayEquals(new int[] { 1, 60, 0, 1, 1, 2, 2 }, saved(panel));
	}

	@Test
	public void sellCountsDownAndStopsAtNone() throws Exception
	{
		ItemPanel panel = panel(1, 0, new int[] { 5, 3, 5, 2, 6 }, CONFIRM);
		panel.handleKey(-6);
		panel.handleKey(-6);
		panel.handleKey(-6);
		// capacity is private and is read by reflection.
		assertEquals(6, Phone.field(panel, "capacity"));
		assertArrayEquals(new int[] { 1, 0, 3, 5, 5, 0, 2 }, saved(panel));
	}

	@Test
	public void inventoryOptionsEquipUseAndDiscard() throws Exception
	{
		ItemPanel panel = panel(2, 0, new int[] { 3, 1, 3, 1, 100 }, new int[] { 1, 4, 1, 2, 10 }, CONFIRM);
		panel.handleKey(-6);
		assertEquals(100, panel.handleKey(-6)); // 装备
		// selected holds the chosen item's id, which Game sends with 100 or 200 in a type 10
		// request.
		assertEquals(3, panel.selected);

		panel = panel(2, 0, new int[] { 3, 1, 3, 1, 100 }, new int[] { 1, 4, 1, 2, 10 }, CONFIRM);
		panel.handleKey(-2);
		panel.handleKey(-6);
		assertEquals(200, panel.handleKey(-6)); // 使用
		assertEquals(1, panel.selected);

		panel = panel(2, 0, new int[] { 3, 1, 3, 1, 100 }, CONFIRM);
		panel.handleKey(-6);
		panel.handleKey(-2);
		assertEquals(-1, panel.handleKey(-6)); // 丢弃 closes the options
		assertArrayEquals(new int[] { 1, 0, 1, 3, 3, 0, 1 }, saved(panel));
	}

	@Test
	public void tradeMoneyRowAndSaveLeavesBothExtraRowsOut() throws Exception
	{
		// Mode 7 adds a row with id 0 and state 101, and typing 5 then 0 into it enters 50.
		ItemPanel panel = panel(7, 500, new int[] { 1, 1, 1, 2, 10 }, new int[] { 0, 101, 0, 0, 0 }, CONFIRM);
		panel.handleKey(-6);
		panel.handleKey(-2);
		panel.handleKey(-6);
		panel.handleKey('5');
		panel.handleKey('0');
		panel.handleKey(-6);
		assertArrayEquals(new int[] { 1, 50, 1, 1, 1, 1, 1 }, saved(panel));
	}

	@Test
	public void teamLeaderIsExclusive() throws Exception
	{
		// Mode 6, team rows, where choosing a second leader takes the mark from the first.
		ItemPanel panel = panel(6, 0, new int[] { 0, 1, 0, 1, 0 }, new int[] { 1, 1, 1, 1, 0 }, CONFIRM);
		panel.handleKey(-6);
		panel.handleKey(-2);
		panel.handleKey(-6);
		assertArrayEquals(new int[] { 2, 0, 1, 0, 0, 1, 0, 1, 1, 1, 0, 1 }, saved(panel));
	}
}
