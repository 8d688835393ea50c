/*
 * Holds the role list read from a server reply and draws it as three fixed rows with a highlight
 * and two bottom buttons. load fills parallel arrays indexed by row. draw renders those arrays
 * using the Painter's avatar. handleKey moves the selection and reports what the chosen row means
 * to the caller.
 */
import javax.microedition.lcdui.Graphics;

public final class RoleListPanel
{
	private Game canvas;
	public int roleCount;
	public int[] roleIds;
	public String[] roleNames;
	private int[] roleLevels;
	private int[] roleFigures;
	public int[] roleKinds;
	public int selectedIndex;
	public RoleListPanel(Game canvas)
	{
		this.canvas = canvas;
		this.selectedIndex = 0;
		this.roleCount = 0;
		this.roleNames = null;
		this.roleIds = null;
	}
	public final void load(DataReader reader)
	{
		//重置选中项
		this.selectedIndex = 0;
		try
		{
			// Each role is read as id, kind, UTF name, level, figure. With a count of 0 or less
			// the old arrays are left as they were, and a read failure leaves them partly filled.
			this.roleCount = reader.readInt();
			if (this.roleCount > 0)
			{
				this.roleNames = new String[this.roleCount];
				this.roleIds = new int[this.roleCount];
				this.roleLevels = new int[this.roleCount];
				this.roleKinds = new int[this.roleCount];
				this.roleFigures = new int[this.roleCount];
				for (int i = 0; i < this.roleCount; i++)
				{
					this.roleIds[i] = reader.readInt();
					this.roleKinds[i] = reader.readInt();
					this.roleNames[i] = reader.readUTF();
					this.roleLevels[i] = reader.readInt();
					this.roleFigures[i] = reader.readInt();
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * roleKinds and selectedIndex are not reset here.
	 */
	public final void clear()
	{
		this.roleIds = null;
		this.roleNames = null;
		this.roleLevels = null;
		this.roleFigures = null;
		this.roleCount = 0;
	}

	public final void draw(Painter painter, Graphics g)
	{
		g.setColor(0xAAAAAA);
		g.fillRect(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);

		g.setColor(0x000099);
		// Rows sit 44 pixels apart at 2, 46 and 90, so the highlight at 5 + index*44 falls inside
		// the selected box.
		g.drawRect(3, 2, this.canvas.screenWidth - 6, 40);
		g.drawRect(3, 46, this.canvas.screenWidth - 6, 40);
		g.drawRect(3, 90, this.canvas.screenWidth - 6, 40);
		g.setColor(0x3333);
		g.fillRect(8, 5 + this.selectedIndex * 44, this.canvas.screenWidth - 15, 35);

		// Only three boxes are drawn, so these empty-slot labels cover rows roleCount through 2.
		for (int i = this.roleCount; i < 3; i++)
		{
			if (this.selectedIndex == i)
			{
				g.setColor(0xFFFF00);
			} else
			{
				g.setColor(0x000000);
			}
			g.drawString("未创建角色", 12, 24 + i * 44, Graphics.TOP | Graphics.LEFT);
		}

		for (int i = 0; i < this.roleCount; i++)
		{
			if (this.selectedIndex == i)
			{
				g.setColor(0xFFFF00);
			} else
			{
				g.setColor(0x000000);
			}
			painter.drawAvatar(22, 6 + i * 44, this.roleFigures[i], this.roleKinds[i], 0, 0, g);
			g.drawString(this.roleNames[i], 50, 6 + i * 44, Graphics.TOP | Graphics.LEFT);
			g.drawString("等级：" + this.roleLevels[i], 50, 25 + i * 44, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0x6699);
		g.fillRect(4, this.canvas.screenHeight - 4 - this.canvas.lineHeight, 38, this.canvas.lineHeight + 2);
		g.setColor(0x000000);
		g.drawRect(4, this.canvas.screenHeight - 4 - this.canvas.lineHeight, 37, this.canvas.lineHeight + 1);
		g.setColor(0x6699);
		g.fillRect(this.canvas.screenWidth - 42, this.canvas.screenHeight - 4 - this.canvas.lineHeight, 38, this.canvas.lineHeight + 2);
		g.setColor(0x000000);
		g.drawRect(this.canvas.screenWidth - 42, this.canvas.screenHeight - 4 - this.canvas.lineHeight, 37, this.canvas.lineHeight + 1);
		g.setColor(0xFFFF00);
		// The left button reads 创建 on an empty row and 进入 on a role, matching what handleKey
		// returns.
		if (this.selectedIndex >= this.roleCount)
		{
			// Centers a two-character label in the 38-pixel button. With charWidth 12 the text
			// starts at 4 + 7 = 11.
			g.drawString("创建", 4 + (38 - (this.canvas.charWidth * 2)) / 2, this.canvas.screenHeight - 3 - this.canvas.lineHeight, Graphics.TOP | Graphics.LEFT);
		} else
		{
			g.drawString("进入", 4 + (38 - (this.canvas.charWidth * 2)) / 2, this.canvas.screenHeight - 3 - this.canvas.lineHeight, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0xFFFFFF);
		g.drawString("取消", (this.canvas.screenWidth - 42) + (38 - (this.canvas.charWidth * 2)) / 2, this.canvas.screenHeight - 3 - this.canvas.lineHeight, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns -1 for moving or unknown keys, the row index for an existing role, 4 for an empty
	 * row, and -2 for key -7. The selection stays within 0 to 2 whatever roleCount is.
	 */
	public final int handleKey(int key)
	{
		if (key == -1)
		{
			if (this.selectedIndex > 0)
			{
				this.selectedIndex--;
			}
		}
		if (key == -2)
		{
			if (this.selectedIndex < 2)
			{
				this.selectedIndex++;
			}
		}
		if (key == -6)
		{
			if (this.selectedIndex >= this.roleCount)
			{
				return 4;
			}
			else
			{
				return this.selectedIndex;
			}
		}
		if (key == -7)
		{
			return -2;
		}
		return -1;
	}

}
