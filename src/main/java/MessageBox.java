/*
 * Wraps a text into lines that fit the screen width and shows them two at a time in a box above
 * the soft-key bar. open must be called before paint: it does the wrapping, loads the arrow sprite
 * and computes both box positions. A title of exactly "当前任务" selects the taller-placed box with
 * the title shown as is; any other title is drawn with a colon in the lower box. handleKey scrolls
 * the lines and returns the current line on -6, -2 on -7 and -1 otherwise.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 消息框类，用于显示对话和系统消息
public final class MessageBox {

  private Game m_game;
  
  public MessageBox(Game game) {
    
    m_game = game;
  }
  
  private String[] m_item = null;       // 消息内容文本数组
  private int m_itemn;                  // 消息总行数

  public String m_title = "";           // 消息标题

  private int m_itemx = 0;              // 当前选中的行索引
  private int m_startitem = 0;          // 当前显示的起始行索引

  private int m_ys;                     // 普通消息框的Y坐标
  /**
   * Placed four text rows higher than m_ys, so this box sits above where the other one would be.
   */
  private int m_ys2;                    // 任务消息框的Y坐标
  private Sprite s_jian = null;         // 箭头精灵，用于指示可滚动

  public int m_modetype;                 // 消息框显示模式

  public int m_itemo; // 每页可显示的行数

  // 打开消息框并初始化，解析消息内容并换行
  public final void open(String text, String title, int mode) {

    m_modetype = mode;
    m_title = title;

    m_itemn = 0;

    // The array has room for 15 wrapped lines.
    m_item = new String[15];                   // 支持最多15行显示

    String line = "";

    try {

      m_ys = (21 - m_game.lineHeight) / 2;

      Image i_jian = Image.createImage("/image/jian.png");
      s_jian = new Sprite(i_jian, 16, 16);

      int inx = 0;              // 当前行字符索引

      // 逐字符读取消息内容，自动换行
      while(true) {

        // A line is closed once its estimated width reaches the screen width minus 20, before the
        // next character is added. With charWidth 12 and screenWidth 240 the limit is 220: 18
        // characters give 216, 19 give 228, so each full line holds 19 characters.
        if(m_game.charWidth * line.length() >= m_game.screenWidth - 20) {

          m_item[m_itemn] = line;
          line = "";
          
          m_itemn++;
        }

        // For an empty text this substring call throws; the catch then nulls m_item and s_jian, so
        // paint draws nothing.
        line += text.substring(inx, inx + 1);       // 一个个字取
        inx++;

        // The last, possibly short, line is stored after the final character has been taken.
        if(inx >= text.length()) {

          m_item[m_itemn] = line;
          m_itemn++;

          break;
        }
      }

      m_itemx = 0;
      m_startitem = 0;

      m_itemo = 2;                          // 每页显示2行

      // The box bottom sits just above the button bar. With screenHeight 320 and lineHeight 16:
      // 320-16-6 = 298, minus 3*18 gives 244, and minus 4 gives m_ys 240.
      m_ys = m_game.screenHeight - m_game.lineHeight - 6;
      m_ys2 = m_ys;

      m_ys = m_ys - 3 * (m_game.lineHeight + 2);                      // 计算普通消息框Y坐标
      // Using the same example, 298 - 7*18 - 4 = 168, so this box is four rows higher than the
      // other.
      m_ys2 = m_ys2 - 7 * (m_game.lineHeight + 2);                    // 计算任务消息框Y坐标
      m_ys = m_ys - 4;
      m_ys2 = m_ys2 - 4;

    } catch(Exception e) {

      m_item = null;
      s_jian = null;

    }

  }

  // 清理消息框资源
  public final void clear() {

    m_item = null;
    s_jian = null;

  }

  // 绘制普通消息框（标题后带冒号）
  private void drawTopBox(Graphics g) {
    
    try {

      if(s_jian == null) {

        return;

      }

      // 绘制白色背景和黑色边框
      g.setColor(0xffffff);
      // Three rows of lineHeight+2 plus 4 pixels: a title band followed by the two text rows.
      g.fillRect(4, m_ys, m_game.screenWidth - 8, 3 * (m_game.lineHeight + 2) + 4);

      g.setColor(0x000000);
      g.drawRect(4, m_ys, m_game.screenWidth - 9, 3 * (m_game.lineHeight + 2) + 3);

      g.setColor(0x555555);
      g.fillRoundRect(6, m_ys + 1, m_game.screenWidth - 12, m_game.lineHeight - 1, 3, 3);

      g.setColor(0xff00ff);
      // Title band of the ordinary box; the title gets a trailing colon here but not in the task
      // box.
      g.drawString(m_title + ":", 6, m_ys + 1, Graphics.LEFT | Graphics.TOP);

      // 绘制消息内容行
      for(int i = m_startitem;i < m_startitem + m_itemo &&i < m_itemn;i++) {

        if(i == m_itemx) {

        }

        g.setColor(0x000000);
        // Text rows start one row below the title band, offset by each line's distance from
        // m_startitem.
        g.drawString(m_item[i], 10, m_ys + (m_game.lineHeight + 2) +(i - m_startitem) * (m_game.lineHeight + 2) + 1, Graphics.LEFT | Graphics.TOP);
      }

      // 绘制向上箭头（表示可向上滚动）
      if(m_startitem > 0) {

        // Arrows are shown when lines lie above or below the two visible ones, and are drawn near
        // the screen bottom rather than inside the box.
        s_jian.setFrame(1);

        s_jian.setPosition(m_game.screenWidth/2 + 2, m_game.screenHeight - 18);

        s_jian.paint(g);
      }

      // 绘制向下箭头（表示可向下滚动）
      if(m_startitem + m_itemo < m_itemn) {

        s_jian.setFrame(0);

        s_jian.setPosition(m_game.screenWidth/2 - 18, m_game.screenHeight - 18);

        s_jian.paint(g);
      }
      
      // 绘制底部确定、取消按钮
      int buttonWidth = 38;
      int buttonHeight = m_game.lineHeight + 2;
      
      g.setColor(0x006699);
      g.fillRoundRect(0, m_game.screenHeight - buttonHeight, buttonWidth, buttonHeight, 3, 3);
      
      g.setColor(0xffffff);
      g.drawRoundRect(0, m_game.screenHeight - buttonHeight, buttonWidth - 1, buttonHeight - 1, 3, 3);
      
      g.setColor(0x006699);
      g.fillRoundRect(m_game.screenWidth - buttonWidth, m_game.screenHeight - buttonHeight, buttonWidth, buttonHeight, 3, 3);
      
      g.setColor(0xffffff);
      g.drawRoundRect(m_game.screenWidth - buttonWidth, m_game.screenHeight - buttonHeight, buttonWidth - 1, buttonHeight - 1, 3, 3);      
      
      // 绘制确定
      g.setColor(0xffff00);
      g.drawString("确定", (buttonWidth - m_game.charWidth*2) / 2, m_game.screenHeight - buttonHeight, Graphics.LEFT | Graphics.TOP);
      
      // 绘制取消
      g.setColor(0xffffff);
      g.drawString("取消", m_game.screenWidth - buttonWidth + (buttonWidth - m_game.charWidth*2) / 2, m_game.screenHeight - buttonHeight, Graphics.LEFT | Graphics.TOP);
      
    } catch(Exception e) {}

  }

  // 绘制任务消息框（位置较普通消息框更高）
  private void drawBottomBox(Graphics g) {

    try {

      if(s_jian == null) {

        return;

      }

      // 绘制白色背景和黑色边框
      g.setColor(0xffffff);
      g.fillRect(4, m_ys2, m_game.screenWidth - 8, 3 * (m_game.lineHeight + 2) + 4);

      g.setColor(0x000000);
      g.drawRect(4, m_ys2, m_game.screenWidth - 9, 3 * (m_game.lineHeight + 2) + 3);

      g.setColor(0x555555);
      g.fillRoundRect(6, m_ys2 + 1, m_game.screenWidth - 12, m_game.lineHeight - 1, 3, 3);

      g.setColor(0xff00ff);
      // The task box shows the title without a colon.
      g.drawString(m_title, 6, m_ys2 + 1, Graphics.LEFT | Graphics.TOP);

      // 绘制消息内容行
      for(int i = m_startitem;i < m_startitem + m_itemo &&i < m_itemn;i++) {

        if(i == m_itemx) {

        }

        g.setColor(0x000000);
        g.drawString(m_item[i], 10, m_ys2 + (m_game.lineHeight + 2) +(i - m_startitem) * (m_game.lineHeight + 2) + 1, Graphics.LEFT | Graphics.TOP);
      }

      // 绘制向上箭头（表示可向上滚动）
      if(m_startitem > 0) {

        s_jian.setFrame(1);

        s_jian.setPosition(m_game.screenWidth/2 + 2, m_game.screenHeight - 18);

        s_jian.paint(g);
      }

      // 绘制向下箭头（表示可向下滚动）
      if(m_startitem + m_itemo < m_itemn) {

        s_jian.setFrame(0);

        s_jian.setPosition(m_game.screenWidth/2 - 18, m_game.screenHeight - 18);

        s_jian.paint(g);
      }
      
      // 绘制底部确定、取消按钮
      int buttonWidth = 38;
      int buttonHeight = m_game.lineHeight + 2;
      
      g.setColor(0x006699);
      g.fillRoundRect(0, m_game.screenHeight - buttonHeight, buttonWidth, buttonHeight, 3, 3);
      
      g.setColor(0xffffff);
      g.drawRoundRect(0, m_game.screenHeight - buttonHeight, buttonWidth - 1, buttonHeight - 1, 3, 3);
      
      g.setColor(0x006699);
      g.fillRoundRect(m_game.screenWidth - buttonWidth, m_game.screenHeight - buttonHeight, buttonWidth, buttonHeight, 3, 3);
      
      g.setColor(0xffffff);
      g.drawRoundRect(m_game.screenWidth - buttonWidth, m_game.screenHeight - buttonHeight, buttonWidth - 1, buttonHeight - 1, 3, 3);      
      
      // 绘制确定
      g.setColor(0xffff00);
      g.drawString("确定", (buttonWidth - m_game.charWidth*2) / 2, m_game.screenHeight - buttonHeight, Graphics.LEFT | Graphics.TOP);
      
      // 绘制取消
      g.setColor(0xffffff);
      g.drawString("取消", m_game.screenWidth - buttonWidth + (buttonWidth - m_game.charWidth*2) / 2, m_game.screenHeight - buttonHeight, Graphics.LEFT | Graphics.TOP);
      
    } catch(Exception e) {}

  }

  // 绘制消息框
  public final void paint(Graphics g) {

    // Only this exact title string selects the higher box.
    if(m_title.equals("当前任务")) {

      drawBottomBox(g);

    } else {

      drawTopBox(g);

    }
  }

  // 处理消息框键盘输入
  public final int handleKey(int key) {

    switch(key) {

    case -6:
      // m_itemx is the line the up and down keys moved to, so this returns that line's index.
      return m_itemx;                // 确定按钮：返回当前选中行索引
    case -7:
      return -2;                          // 取消按钮：返回-2表示取消
    case Canvas.KEY_NUM2:
    case -1:

      if(m_itemx > 0) {

        m_itemx--;

      }

      if(m_startitem > m_itemx) {

        m_startitem = m_itemx;

      }
      break;

    case Canvas.KEY_NUM8:
    case -2:

      if(m_itemx < m_itemn - 1) {

        m_itemx++;

      }

      // Scrolls by one line once the current line passes the two visible ones.
      if(m_startitem + m_itemo <= m_itemx) {

        m_startitem++;

      }
      break;

    }

    return -1;                                        // 未确认选择
  }

}
