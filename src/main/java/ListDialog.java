/*
 * Draws a scrolling list dialog with two soft-key buttons on a Graphics supplied by the caller.
 * All sizes come from the owner Game's screenWidth, screenHeight, lineHeight and charWidth. The
 * list is filled by load, which reads a count and then UTF strings, or by wrapText, which splits
 * one string. paint draws the rows from topIndex to topIndex+visibleRows-1. handleKey moves the
 * selection and returns the chosen index, -2 for cancel, or -1 for any other key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//--------------------------------------------------------------------------
//--------- 列表对话框 --------
//--------------------------------------------------------------------------

public final class ListDialog {

	public String[] items = null; //列表项
	/**
	 * items can be longer than this count because wrapText sizes the array to the text length;
	 * only the first itemCount entries are valid.
	 */
	public int itemCount;//实际使用的数组项数
	public int selectedIndex = 0; //选中的项
	public int mode; //模式===0为确定，1为踢出
	public int visibleRows; //可见的行
	/**
	 * handleKey keeps topIndex <= selectedIndex < topIndex + visibleRows, so the selected row is
	 * always on screen.
	 */
	private int topIndex = 0;//第一个可见的项
	private Sprite arrowSprite = null; //精灵
	private Game owner;

	public ListDialog(Game owner) {
		this.owner = owner;
	}

	//调入数据或者初始化数据内容
	public final void load(DataReader reader, int mode) {
		try {
			this.mode = mode;
			int count = reader.readInt();
			// 每项至少占用2个字节（UTF长度）
			if (count < 0 || count > reader.stream.available() / 2) {
				itemCount = 0;
				return;
			}
			itemCount = count;
			if (itemCount == 0) {
				return;
			}
			items = new String[itemCount];
			// The arrow sprite is created only when there are items; paint draws nothing while
			// arrowSprite is null.
			Image spriteImg = Image.createImage("/image/jian.png");
			arrowSprite = new Sprite(spriteImg, 16, 16);
			for (int i = 0; i < itemCount; i++) {
				items[i] = reader.readUTF();
			}
			selectedIndex = 0;
			topIndex = 0;
			// For example, a screen height of 208 with a lineHeight of 16 gives 158 / 18 = 8
			// visible rows.
			visibleRows = (owner.screenHeight - 50) / (owner.lineHeight + 2);
		} catch (Exception err) {
		}
	}

	/**
	 * 分解接收的字符串，然后分别构建数组items里面的内容
	 * @param text 要分解的字符串
	 * @param textC 采用的模式:<br>textC==0,按行宽逐字分割存放数组<br>textC==1以";"为截至符分割存放数组
	 * @param mode 0为确定功能，1为踢出
	 */
	public final void wrapText(String text, int textC, int mode) {
		this.mode = mode;
		itemCount = 0; 
		// One slot per character is enough: each wrapped line holds at least one character, and
		// each ';'-split item consumes at least its ';'.
		items = new String[text.length()];
		String line = ""; //当前正在构建的一行
		try {
			Image spriteImg = Image.createImage("/image/jian.png");
			arrowSprite = new Sprite(spriteImg, 16, 16);
			if (textC == 0) { //不分行进行传送的东西
				while (true) {
					// The width check runs before the next character is appended; with charWidth
					// 12 and screenWidth 176, a line is flushed once it reaches 13 chars (13 * 12
					// = 156).
					if (line.length() * owner.charWidth >= (owner.screenWidth - 20)) {
						items[itemCount] = line;
						line="";//初始空
						itemCount++;
					}
					// An empty text makes substring throw, and the catch then sets items and
					// arrowSprite to null.
					line = line + text.substring(0, 1);
					if (text.length() <= 1) {
						items[itemCount] = line;
						itemCount++;
						break;
					}
					text = text.substring(1); //修剪字符
				}
			} else {
				// Any text after the last ';' is dropped; for example, "a;b;c" yields only "a" and
				// "b".
				while (text.indexOf(";") >= 0) {//分行进行传送的东西 以";"为间隔位
					line = line + text.substring(0, text.indexOf(";"));
					items[itemCount] = line;
					line="";//初始空
					itemCount++;
					text = text.substring(text.indexOf(";") + 1); //修剪字符
				}
			}

			selectedIndex = 0;
			topIndex = 0;
			visibleRows = (owner.screenHeight - 50) / (owner.lineHeight + 2);
		} catch (Exception err) {
			items = null;
			arrowSprite = null;
		}
	}

	//清空
	public final void clear() {
		items = null;
		arrowSprite = null;
	}

	//屏幕重绘
	public final void paint(Graphics g) {
		try {
			if (arrowSprite == null) {
				return;
			}
			//顔色
			g.setColor(0x00ffffff); //背景
			g.fillRect(4, 6, owner.screenWidth - 8, (owner.lineHeight + 2) * visibleRows + 6);
			g.setColor(0x00000000); //颜色文字
			g.drawRect(4, 6, owner.screenWidth - 9, (owner.lineHeight + 2) * visibleRows + 5);
			for (int i = 1; i < visibleRows; i++) {
				// Separator lines sit one pixel above the top of each row after the first, spaced
				// lineHeight+2 apart.
				g.drawLine(6, i * (owner.lineHeight + 2) + 8 - 1, owner.screenWidth - 6, i * (owner.lineHeight + 2) + 8 - 1);
			}
			//行
			for (int i = topIndex; (i < (topIndex + visibleRows)) && (i < itemCount); i++) {
				if (i == selectedIndex) { //选里了
					g.setColor(0x00006699); //背景
					// Row k of the visible window (k = i - topIndex) starts at y =
					// k*(lineHeight+2)+9, just inside the box drawn at y = 6.
					g.fillRoundRect(6, (i - topIndex) * (owner.lineHeight + 2) + 8 + 1, owner.screenWidth - 12, owner.lineHeight - 1, 3, 3);
					g.setColor(0x00FFFF00); //颜色文字
				} else {
					g.setColor(0x00000000); //颜色文字
				}
				g.drawString(items[i], 10, (i - topIndex) * (owner.lineHeight + 2) + 8 + 1, Graphics.LEFT | Graphics.TOP);
			}
			//精灵
			if (topIndex > 0) { // 显示箭头
				arrowSprite.setFrame(1);
				arrowSprite.setPosition((owner.screenWidth) / 2 + 2, owner.screenHeight - 18);
				arrowSprite.paint(g);
			}
			if ((topIndex + visibleRows) < itemCount) {
				arrowSprite.setFrame(0);
				arrowSprite.setPosition((owner.screenWidth) / 2 - 18, owner.screenHeight - 18);
				arrowSprite.paint(g);
			}

			g.setColor(0x00006699); //背景
			// Draws two 38-pixel-wide buttons in the bottom corners; each label is centred
			// assuming it is two characters of charWidth.
			g.fillRoundRect(0, owner.screenHeight - owner.lineHeight - 2, 38, owner.lineHeight + 2, 3, 3);
			g.setColor(0x00ffffff); //颜色文字
			g.drawRoundRect(0, owner.screenHeight - owner.lineHeight - 2, 38 - 1, owner.lineHeight + 2 - 1, 3, 3);

			g.setColor(0x00006699); //背景
			g.fillRoundRect(owner.screenWidth - 38, owner.screenHeight - 2 - owner.lineHeight, 38, owner.lineHeight + 2, 3, 3);
			g.setColor(0x00ffffff); //颜色文字
			g.drawRoundRect(owner.screenWidth - 38, owner.screenHeight - 2 - owner.lineHeight, 38 - 1, owner.lineHeight + 2 - 1, 3, 3);

			g.setColor(0x00FFFF00); //颜色文字

			if (mode == 0) {
				g.drawString("确定", (38 - owner.charWidth * 2) / 2, owner.screenHeight - 2 - owner.lineHeight, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawString("踢出", (38 - owner.charWidth * 2) / 2, owner.screenHeight - 2 - owner.lineHeight, Graphics.LEFT | Graphics.TOP);

			}
			g.setColor(0x00ffffff); //颜色文字
			g.drawString("取消", owner.screenWidth - 38 + (38 - owner.charWidth * 2) / 2, owner.screenHeight - 2 - owner.lineHeight, Graphics.LEFT | Graphics.TOP);

		} catch (Exception err) {
			
		}
	}

	//处理按键
	public final int handleKey(int key) {
		//确定
		if (key == -6) {
			// The current index is returned even when the list is empty, in which case it is 0.
			return selectedIndex;
		}
		//取消
		if (key == -7) {
			return -2;
		}
		//上
		if (key == Canvas.KEY_NUM2 || key == -1) {
			if (selectedIndex > 0) {
				selectedIndex--;
			}
			if (topIndex > selectedIndex) {
				topIndex = selectedIndex;
			}
		}
		//下
		if (key == Canvas.KEY_NUM8 || key == -2) {
			if (selectedIndex < itemCount - 1) {
				selectedIndex++;
			}
			// The selection moves by at most one per key, so advancing topIndex by one is enough
			// to keep the selected row visible.
			if (topIndex + visibleRows <= selectedIndex) {
				topIndex++;
			}
		}
		return -1;
	}

}
