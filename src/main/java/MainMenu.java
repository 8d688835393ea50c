/*
 * Shows a six-entry main menu one label at a time inside a selection box drawn over a background
 * image. loadImages must run before paint, because paint reads both images' sizes directly.
 * handleKey steps the selection left and right without wrapping and, on a confirm key, returns the
 * entry number from 1 to 6.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏主菜单类，显示登录、设置、注册等选项
public final class MainMenu {

  private Image i_back = null;                            // 背景图片
  private Image i_sbox;                                      // 选择框图片

  /**
   * Ranges from 0 to 5; handleKey clamps it, and paint maps each value to one label.
   */
  private int m_selected;                                  // 当前选中的菜单项编号
  
  /**
   * The size arguments are not stored; paint takes the screen size from the Game on every call.
   */
  public MainMenu(int width, int height) {

  }


  // 加载菜单所需的图片资源
  public final void loadImages() {

    // Every loadImages call puts the menu back on the first entry.
    m_selected = 0;

    try {

      i_back = Image.createImage("/image/back.png");

      i_sbox = Image.createImage("/image/sbox.png");

    } catch (Exception e) {
    }
  }

  // 释放菜单图片资源
  public final void releaseImages() {

    i_back = null;
    i_sbox = null;
  }


  // 绘制主菜单界面
  public final void paint(Game game, Graphics g) {

    g.setColor(0);                                       // 黑色背景
    g.fillRect(0, 0, game.screenWidth, game.screenHeight);

    // 绘制背景图片
    g.drawImage(i_back, (game.screenWidth - i_back.getWidth()) / 2, (game.screenHeight - 60 - i_back.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

    // 绘制菜单选择框
    int x = (game.screenWidth - i_sbox.getWidth()) / 2;
    // The selection box is anchored 45 pixels above the screen bottom, below the background image,
    // which is centred in the space above the lowest 60 pixels.
    int y = game.screenHeight - 45;

    g.drawImage(i_sbox, x, y, Graphics.LEFT | Graphics.TOP);

    // 根据选中项显示不同的菜单文本
    String str = "登录";

    switch (m_selected){

      case 0: str = "登录"; break;                          // 登录
      case 1: str = "设置"; break;                          // 设置
      case 2: str = "注册"; break;                          // 注册
      case 3: str = "帮助"; break;                          // 帮助
      case 4: str = "关于"; break;                          // 关于
      case 5: str = "退出"; break;                          // 退出
    }

    // 绘制选中的菜单项文本（居中显示）
    g.setColor(0xaa0000);                                // 深红色文字
    // Centres a two-character label in a 35-pixel slot that starts 20 pixels into the box, and
    // centres it vertically in a 15-pixel band 5 pixels below the box top.
    g.drawString(str, x + 20 + (35 - game.charWidth*2)/2, y + 5 + (15 - game.lineHeight) / 2, Graphics.LEFT | Graphics.TOP);
  }
  // 处理主菜单键盘输入
  public final int handleKey(int key){

    switch (key){

      case -3: case Canvas.KEY_NUM4:                                 // 左键或4键：选择上一项
        // Stops at the first entry instead of wrapping.
        if (m_selected > 0)
          m_selected--;
        break;

      case -4: case Canvas.KEY_NUM6:                                 // 右键或6键：选择下一项
        if (m_selected < 5)
          m_selected++;
        break;

      case -5: case Canvas.KEY_NUM5: case -6:                        // 确定键或5键：进入选中的功能
        // Maps entries 0 to 5 to return values 1 to 6, so 0 stays free and -1 means no choice yet.
        return m_selected + 1;                            // 返回菜单项编号
    }

    return -1;                                            // 未确认选择
  }
}
