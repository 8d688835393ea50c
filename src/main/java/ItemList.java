/*
 * A scrolling pick list whose items are read from a DataReader and drawn as rows 20 pixels high.
 * load reads a mode and the item strings and derives the box size and text offsets from the Game's
 * screen and font metrics. paint draws the box at the top left for mode 0 and centred for any
 * other mode, and draws nothing until a successful load has created the arrow sprite. handleKey
 * moves the selection and the first visible row together, and returns the chosen index on key -6,
 * -2 on key -7 and -1 otherwise.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import java.util.Vector;

// 列表类，用于显示和选择列表项，每行高20像素
public final class ItemList {

  private String[] m_item = null;                       // 列表项文本数组
  private int m_itemx = 0;                              // 当前选中项的索引
  private int m_itemn = 0;                              // 列表项总数

  private Sprite s_jian = null;                         // 箭头精灵，用于指示可滚动
  /**
   * Index of the item drawn in the first visible row; handleKey keeps m_itemx between m_startitem
   * and m_startitem + m_itemo - 1.
   */
  private int m_startitem = 0;                          // 当前显示的起始项索引

  /**
   * Mode 0 uses the top-left box; 1 and every other value fall to the centred box through the
   * default branch in paint.
   */
  public int m_modetype = 0;                            // 显示模式类型：0-左上角列表，其他-居中列表
  
  private Game m_game;
  
  public ItemList(Game game) {
  
    m_game = game;
  }
  

  // 加载列表数据，从输入流中读取列表项信息并初始化
  public final synchronized boolean load(DataReader l) {

    try {

      // Selection and scroll are reset on every load, so a reloaded list always starts on its
      // first item.
      m_itemx = 0;
      m_startitem = 0;

      m_modetype   = l.readInt();                     // 读取显示模式类型
      m_itemn      = l.readInt();                     // 读取列表项总数
      // A negative count is rejected here; the exception lands in the catch below and load returns
      // false.
      if (m_itemn < 0)
        throw new IllegalArgumentException();

      // 读取所有列表项文本
      Vector items = new Vector();
      for (int i = 0;i < m_itemn;i ++) {

        items.addElement(l.readUTF());
      }

      m_item       = new String[items.size()];        // 初始化字符串数组
      items.copyInto(m_item);

      // The width depends on lineHeight, not on the item text. For example, lineHeight 16 gives
      // 16*4+20 = 84 pixels.
      m_itemw = m_game.lineHeight * 4 + 20;           // 列表框宽度
      
      if (m_modetype == 0) {
        
        // Mode 0 fits as many 20-pixel rows as the screen allows, minus two. A 320-pixel screen
        // gives 16-2 = 14 rows, and 5 items then give a height of 5*20+10 = 110 pixels.
        m_itemo = m_game.screenHeight / 20 - 2;   // 计算可显示的列表项数量
        if (m_itemn < m_itemo) {
          
          m_itemh = m_itemn * 20 + 10;
        } else {
          
          m_itemh = m_itemo * 20 + 10;
        }
      } else {
        
        // Other modes show a fixed four rows, and the height stays 4*20+10 = 90 even when there
        // are fewer items.
        m_itemo = 4;
        m_itemh = m_itemo * 20 + 10;
      }

      // 创建箭头精灵
      Image i_jian = Image.createImage("/image/jian.png");
      // Frames are 16x16: the draw code uses frame 0 as the down arrow and frame 1 as the up
      // arrow. If the image cannot be loaded, load returns false.
      s_jian = new Sprite(i_jian, 16, 16);

      // Centres a four-character-wide text block in the box; with width 84 and charWidth 12,
      // (84-48)/2 = 18 pixels.
      m_itemcx = (m_itemw - m_game.charWidth*4) / 2;                      // 文本水平居中
      m_itemcy = (20 - m_game.lineHeight) / 2;                   // 文本垂直居中

    } catch (Exception e) {

      e.printStackTrace();
      return false;
    }
    return true;
  }

  // 清理列表资源
  public final synchronized void clear() {
    
    // Once s_jian is null, paint returns at once, so a cleared list draws nothing until load
    // succeeds again.
    s_jian = null;
    m_item = null;
  }

  // 绘制固定在左上角的列表框
  private synchronized void drawTopBox(Graphics g) {

    try {
      
      if (s_jian == null)
        return;

      // 绘制白色背景
      int x = 10;
      // The mode-0 box is pinned 10 pixels from the top-left corner regardless of screen size.
      int y = 10;
      g.setColor(0xffffff);                             // 白色
      g.fillRect(x, y, m_itemw, m_itemh - 1);

      // 内部填充浅黄色
      g.setColor(0xffffcc);                             // 浅黄色
      g.fillRect(x + 3, y + 3, m_itemw - 6, m_itemh - 6);

      // 绘制外边框
      g.setColor(0x000000);                             // 黑色
      g.drawRect(x, y, m_itemw - 1, m_itemh - 2);

      // 绘制列表项之间的分隔线
      for (int i = 0;(i < m_itemo) && (i < m_itemn);i ++) {

        // Separators sit on the boundary above each row after the first, and here stop at the last
        // item as well as at the row limit.
        if (i == 0)
          continue;

        g.drawLine(x + 2, y + 5 + i * 20 - 1, x + 2 + m_itemw - 6, y + 5 + i * 20 - 1);
      }

      // 绘制列表项文本
      int i = 0;

      // j walks items from the first visible one while i counts rows drawn, so at most m_itemo
      // items are painted.
      for (int j = m_startitem;(j < m_itemn) && (i < m_itemo);j ++) {

        i ++;

        // 高亮显示选中项
        if (j == m_itemx) {

          g.setColor(0x006699);                        // 蓝色背景
          // The highlight is placed by the item's offset from m_startitem, so it scrolls with the
          // visible rows.
          g.fillRoundRect(x + 5, y + 6 + (j - m_startitem) * 20, m_itemw - 10, 17, 3, 3);
          
          g.setColor(0xffff00);                        // 黄色文字
        } else {
          
          g.setColor(0x000000);                             // 黑色
        }
        g.drawString(m_item[j], x + m_itemcx, y + 5 + m_itemcy + (j - m_startitem) * 20, Graphics.LEFT | Graphics.TOP);
      }

      // 绘制向上箭头（表示可向上滚动）
      if (m_startitem > 0) {

        // The arrows are placed relative to the screen bottom, not to the box: the up arrow sits
        // just right of centre and the down arrow just left of it.
        s_jian.setFrame(1);

        s_jian.setPosition(m_game.screenWidth/2 + 2, m_game.screenHeight - 18);

        s_jian.paint(g);
      }

      // 绘制向下箭头（表示可向下滚动）
      if (m_startitem + m_itemo < m_itemn) {

        s_jian.setFrame(0);

        s_jian.setPosition(m_game.screenWidth/2 - 18, m_game.screenHeight - 18);

        s_jian.paint(g);
      }

      // 绘制底部确定、取消按钮
      int buttonWidth = 38;
      // The left label "确定" and the right label "取消" match keys -6 and -7, which handleKey treats
      // as confirm and cancel.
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
      
    }catch (Exception e) {
      
    }
  }

  // 绘制居中的列表框
  private synchronized void drawCenteredBox(Graphics g) {

    try {
      
      if (s_jian == null)
        return;

      // 计算列表框位置（居中显示）
      int x = (m_game.screenWidth - m_itemw) / 2;
      // Integer division centres the box; odd leftovers shift it one pixel up or left.
      int y = (m_game.screenHeight - m_itemh) / 2;

      // 绘制白色背景
      g.setColor(0xffffff);                             // 白色
      g.fillRect(x, y, m_itemw, m_itemh - 1);

      // 内部填充浅黄色
      g.setColor(0xffffcc);                             // 浅黄色
      g.fillRect(x + 3, y + 3, m_itemw - 6, m_itemh - 6);

      // 绘制外边框
      g.setColor(0x000000);                             // 黑色
      g.drawRect(x, y, m_itemw - 1, m_itemh - 2);

      // 绘制列表项之间的分隔线
      for (int i = 0;i < m_itemo;i ++) {

        // Unlike the mode-0 box, separators are drawn for all m_itemo rows even if fewer items
        // exist.
        if (i == 0)
          continue;

        g.drawLine(x + 2, y + 5 + i * 20 - 1, x + 2 + m_itemw - 6, y + 5 + i * 20 - 1);
      }

      // 绘制列表项文本
      int i = 0;

      for (int j = m_startitem;(j < m_itemn) && (i < m_itemo);j ++) {

        i ++;

        // 高亮显示选中项
        if (j == m_itemx) {

          g.setColor(0x006699);                        // 蓝色背景
          g.fillRoundRect(x + 5, y + 5 + (j - m_startitem) * 20, m_itemw - 10, 17, 3, 3);
          
          g.setColor(0xffff00);                        // 黄色文字
        } else {
          
          g.setColor(0x000000);                             // 黑色
        }
        g.drawString(m_item[j], x + m_itemcx, y + 5 + m_itemcy + (j - m_startitem) * 20, Graphics.LEFT | Graphics.TOP);
      }

      // 绘制向上箭头（表示可向上滚动）
      if (m_startitem > 0) {

        s_jian.setFrame(1);

        s_jian.setPosition(m_game.screenWidth/2 + 2, m_game.screenHeight - 18);

        s_jian.paint(g);
      }

      // 绘制向下箭头（表示可向下滚动）
      if (m_startitem + m_itemo < m_itemn) {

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

  // 绘制列表界面
  public final void paint(Graphics g){
    
    if (s_jian == null)
      return;

    switch (m_modetype){                                     // 根据模式类型选择绘制方法

      case 0: drawTopBox(g); break;             // 左上角列表
      case 1: default: drawCenteredBox(g); break;    // 居中列表
    }
  }

  // 处理列表键盘输入
  public final int handleKey(int key) {

    switch (key){

      // Returns the selected index without further checks, so the caller gets 0 even from an empty
      // list.
      case -6: return m_itemx;                       // 确定按钮：返回当前选中项索引
      case -7: return -2;                                 // 取消按钮：返回-2表示取消
      case Canvas.KEY_NUM2: case -1:              // 上方向键或2键：选择上一项

        if (m_itemx > 0)
          m_itemx --;

        // Scrolls up just far enough that the selected item becomes the top visible row.
        if (m_startitem > m_itemx)                         // 如果选中项在可视区域上方，向上滚动
          m_startitem = m_itemx;
        break;

      case Canvas.KEY_NUM8: case -2:      // 下方向键或8键：选择下一项

        if (m_itemx < m_itemn - 1)
          m_itemx ++;

        // Scrolls by one row once the selection passes the last visible row. With m_itemo 4 and
        // m_startitem 0, moving to item 4 gives 0+4 <= 4, so m_startitem becomes 1.
        if (m_startitem + m_itemo <= m_itemx)       // 如果选中项在可视区域下方，向下滚动
          m_startitem ++;
        break;
    }

    return -1;                                                // 未确认选择
  }

  private int m_itemh;                              // 列表框总高度
  private int m_itemw;                              // 列表框总宽度
  /**
   * Set by load: the number of rows that fit the screen for mode 0, or 4 for other modes.
   */
  private int m_itemo;             // 每页可显示的列表项数量
  private int m_itemcx;                             // 文本X轴偏移
  private int m_itemcy;                             // 文本Y轴偏移

}
