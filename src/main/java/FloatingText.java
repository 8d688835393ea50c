/*
 * Draws two independent bottom-area effects on each frame. One is a message bar whose text scrolls
 * right to left across a gray-and-white strip; the other is a three-line gain readout that rises
 * up the screen. show starts or replaces the scroll, showGain restarts the readout, and each draw
 * call advances both by one step.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FloatingText
{
	private int width, y;
	private boolean done;
	private int x;
	private String text;
	private int textWidth;
	private int textHeight;
	private int colorIndex;
	
	//经验、金钱获得的显示
	private int baseX = 0;
	/**
	 * Starts below -100, so nothing rises until showGain moves it to 100.
	 */
	private int floatY = -200;
	private String[] lines = new String[3];

	/**
	 * 确定位置，屏幕宽高及字体高度，保证跟每个画面的统一
	 *
	 * @param width     屏幕宽度
	 * @param height    未使用
	 * @param canvas    提供屏幕高度和字体高度
	 */
	public FloatingText(int width, int height, Game canvas)
	{
		this.width = width;
		this.y = canvas.screenHeight - 4 - canvas.lineHeight;//显示位置
		this.done = true;
		this.x = 0; //水平位置
		this.textWidth = 0;
		this.colorIndex = 0;
	}

	
	public final void show(int colorIndex, String text, boolean force, Font font)
	{
		//上一条还未滚动完，且不强制时不替换
		if (!force && !this.done)
		{
			return;
		}
		this.textWidth = font.stringWidth(this.text = text);//宽度和高度是基于同一种字体的
		this.textHeight = font.getHeight();
		// Text enters at the right edge and moves 8 pixels per draw. A 100-pixel text on a
		// 176-pixel screen needs 35 calls to pass the left edge.
		this.x = this.width;
		this.done = false;
		this.colorIndex = colorIndex;
	}
	
	//显示经验、金钱获得的上移动画
	public final void showGain( int exp, int gold, String text )
	{
		this.lines[0] = "经验："+exp;
		this.lines[1] = "金钱："+gold;
		this.lines[2] = text;
		
		this.baseX = 50;
		this.floatY = 100;
	}
	
	public final void draw(Graphics g)
	{
		// Checked before the 10-pixel step, so from 100 it draws at 90, 80 … -100, which is twenty
		// frames. The other two lines sit 17 and 34 pixels higher.
		if( this.floatY > -100 )
		{
			this.floatY -= 10;
			g.setColor(0x00FF00);
			g.drawString( lines[0], baseX, floatY - 17*2, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xFFFF00);
			g.drawString( lines[1], baseX, floatY - 17*1, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xFF0000);
			g.drawString( lines[2], baseX, floatY - 17*0, Graphics.TOP | Graphics.LEFT);
		}
		
		if (this.done)
		{
			return;
		}
		
		//灰色底条
		g.setColor(0x555555);
		g.fillRect(0, this.y, this.width, this.textHeight + 4);
		//白色底条
		g.setColor(0xFFFFFF);
		// Drawn two pixels shorter over the gray bar, leaving a two-pixel gray line along its
		// bottom.
		g.fillRect(0, this.y, this.width, this.textHeight + 2);//指定矩形的宽度和高度： 1.水平宽度，2.垂直高度
		//文字左上对齐
		//确定颜色
		if (this.colorIndex == 0)
		{
			g.setColor(0x000000);
		}
		else if (this.colorIndex == 1)
		{
			g.setColor(0x990000);
		}
		else if (this.colorIndex == 2)
		{
			g.setColor(0x006600);
		}
		else if (this.colorIndex == 3)
		{
			g.setColor(0x000099);
		}
		else if (this.colorIndex == 4)
		{
			g.setColor(0x990099);
		}
		//文字向左滚动，完全移出屏幕后不再显示
		g.drawString(this.text, this.x, this.y + 1, Graphics.TOP | Graphics.LEFT);
		this.x -= 8;
		//水平跨越记录
		if (this.x <= -this.textWidth)
		{
			this.done = true;
		}
	}
}
