/*
 * Wraps a LayerManager that draws map layers through a fixed-size window, and converts world
 * coordinates to screen coordinates. setup must run before addLayer, and addLayer sets the map
 * size that followSprite clamps against. render or followSprite stores the window origin.
 * drawSpriteIfVisible, drawTextIfVisible, toViewX and toViewY all subtract that stored origin, so
 * they belong after one of those calls in the same frame.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

// 视口类，管理游戏的可视区域，实现地图和精灵的显示与滚动
public final class Viewport {

  private LayerManager m_map = null;          // 图层管理器，管理多个地图图层
  private int m_leftx = 0;                                // 可视区域左上角X坐标
  private int m_uppery = 0;                               // 可视区域左上角Y坐标
  private int m_w = 0;                                    // 可视区域宽度
  private int m_h = 0;                                    // 可视区域高度
  /**
   * Added to the centred window origin in followSprite, so the followed sprite can sit off the
   * exact screen centre.
   */
  private int m_sw = 0;                                   // 跟随精灵时的X偏移
  private int m_sh = 0;                                   // 跟随精灵时的Y偏移
  private int m_mw = 0;                                   // 地图总宽度
  private int m_mh = 0;                                   // 地图总高度
  
  // 设置视口参数
  public final void setup(int w, int h, int cx, int cy) {
    
    // Resets the origin so the conversion methods subtract 0 until the first render or
    // followSprite.
    m_leftx = m_uppery = 0;
    
    m_sw = cx;
    m_sh = cy;

    m_w = w;                                  // 设置可视区域宽度
    m_h = h;                                  // 设置可视区域高度

    try {                                              // 尝试创建图层管理器

      m_map = new LayerManager();        // 初始化图层管理器
    } catch (Exception e) {}
  }

  // 添加地图图层到管理器
  public final void addLayer(TiledLayer l, int w, int h) {

    // Every call overwrites the map size, so the most recently added layer's size is used for
    // clamping.
    m_mw = w;
    m_mh = h;
    m_map.append(l);
  }

  // 释放并清除所有图层
  public final void releaseLayers(int flag) {

    // The count is taken once beforehand, and index 0 is removed each time because removal shifts
    // the remaining layers forward.
    int n = m_map.getSize();

    for (int i = 0;i < n;i ++) {

      m_map.remove(m_map.getLayerAt(0));              // 动态移除所有图层
    }

    // With any other flag the emptied manager is kept for reuse with addLayer.
    if (flag == 1)
      m_map = null;                                  // 如果flag==1，同时释放管理器
  }

  // 根据指定的视口位置绘制内容
  public final void render(Graphics g, int wx, int wy) {

    m_leftx = wx;                                 // 设置可视区域左上角X坐标
    m_uppery = wy;                                // 设置可视区域左上角Y坐标

    // Paints at screen position 0,0, so the window's top-left corner appears at the top-left of
    // the Graphics.
    m_map.setViewWindow(wx, wy, m_w, m_h);  // 设置图层管理器的可视窗口
    m_map.paint(g, 0, 0);                           // 绘制所有图层
  }

  // 以指定精灵为中心绘制视口，自动计算视口位置
  public final void followSprite(Sprite c, Graphics g) {

    // For a sprite at x 300, a window width of 240 and m_sw 0, the origin becomes 300-120 = 180.
    m_leftx = c.getX() - m_w / 2 + m_sw;        // 计算视口左上角X坐标（精灵居中）
    m_uppery = c.getY() - m_h / 2 + m_sh;       // 计算视口左上角Y坐标（精灵居中）

    // 边界检查，确保视口不超出地图左边界
    if (m_leftx < 0)
      m_leftx = 0;

    // 边界检查，确保视口不超出地图上边界
    if (m_uppery < 0)
      m_uppery = 0;

    // 边界检查，确保视口不超出地图右边界
    if (m_leftx + m_w > m_mw)
      m_leftx = m_mw - m_w;

    // 边界检查，确保视口不超出地图下边界
    if (m_uppery + m_h > m_mh)
      m_uppery = m_mh - m_h;

    // The window is placed only after clamping, so the stored origin matches what was painted.
    m_map.setViewWindow(m_leftx, m_uppery, m_w, m_h);   // 设置图层管理器的可视窗口
    m_map.paint(g, 0, 0);                                 // 绘制所有图层
  }

  // 如果精灵在屏幕内则绘制，否则不绘制
  public final boolean drawSpriteIfVisible(Sprite c, Graphics g) {

    int cx1 = c.getX();       // 获取精灵的绝对X坐标
    int cy1 = c.getY();       // 获取精灵的绝对Y坐标

    // 检查精灵的X坐标是否在可视区域内
    if (cx1 - m_leftx >= -c.getWidth() && cx1 - m_leftx < m_w) {

      // 检查精灵的Y坐标是否在可视区域内
      if (cy1 - m_uppery >= -c.getHeight() && cy1 - m_uppery < m_h) {

        // Sprite.paint draws at the sprite's own position, so the sprite is moved to screen
        // coordinates for the paint and then restored to its world position.
        c.setPosition(cx1 - m_leftx, cy1 - m_uppery);         // 设置精灵相对于视口的位置
        c.paint(g);                                           // 绘制精灵
        c.setPosition(cx1, cy1);                              // 恢复精灵的绝对位置

        return true;                                          // 返回绘制成功
      }
    }

    return false;                                             // 精灵不可见，未绘制
  }

  // 如果文字在屏幕内则绘制，否则不绘制
  public final void drawTextIfVisible(int cx, int cy, String name, Graphics g, Font f) {

    int textWidth = f.stringWidth(name);                      // 计算文字宽度

    // 检查文字的X坐标是否在可视区域内
    if (cx - m_leftx >= -textWidth && cx - m_leftx < m_w) {

      // 检查文字的Y坐标是否在可视区域内
      if (cy - m_uppery >= -f.getHeight() && cy - m_uppery < m_h) {
      
        // Tested against the text's full width and the font height, so text partly off the left or
        // top edge is still drawn.
        g.drawString(name, cx - m_leftx, cy - m_uppery, Graphics.LEFT | Graphics.TOP);
      }
    }
  }

  // 将世界X坐标转换为屏幕X坐标
  public final int toViewX(int x) {
    
    return x - m_leftx;
  }
  
  // 将世界Y坐标转换为屏幕Y坐标
  public final int toViewY(int y) {
    
    return y - m_uppery;
  }

}
