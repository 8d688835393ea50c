/*
 * Shows a scrolling list of items read from a DataReader and lets the player shift each item's
 * count and owned values by key presses, with the rules for each action picked by the integer mode
 * read at load. load builds Item records into a SlotMap and sizes the list to the screen. paint
 * draws the list, a scrolling text line for the selected item, a status line and two buttons, plus
 * an options popup or a number entry box when one is open. handleKey sends keys first to an open
 * popup, then to an open entry box, and otherwise to the per-mode action and to up/down
 * navigation. save writes the used total and every row below state 100 to a PacketWriter. load
 * must run before paint or handleKey: paint draws nothing until the sprite exists, and handleKey
 * reads the item map.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ItemPanel
{
  private Game game;

  /**
   * One list row: state picks its behaviour (0 shows a plain count, 1 to 99 are actionable, 100
   * confirms, 101 opens number entry), count and owned are the two quantities that actions move
   * units between, and textWidth caches the pixel width of text for the scrolling line.
   */
  private static class Item
  {
    public int state = 0, slot = 0, id = 0;
    public int count = 0, price = 0, owned = 0;
    public int textWidth = 0;
    public String prefix = null, text = null;
  }

  public ItemPanel(Game g)
  {
    game = g;
    // Centres a text line in the 19-pixel status bars; for example a lineHeight of 14 gives
    // (19-14)/2 = 2 pixels of top padding.
    topOffset = (19 - game.lineHeight) / 2;
  }
  /**
   * Reads, in this order, the title, mode, capacity and item count, then for each item its id,
   * state, slot, count, price, prefix and text, so the stream must match that order exactly. Any
   * exception is swallowed and leaves the fields set so far.
   */
  public synchronized final void load(DataReader dr)
  {
    try
    {
      // Resetting selection, list scroll and text position first means a reloaded panel starts at
      // the top.
      selected = 0;
      scroll = 0;
      scrollX = 0;
      Image img = Image.createImage("/image/jian.png");
      sprite = new Sprite(img, 16, 16);

      title = dr.readUTF();

      mode = dr.readInt();
      capacity = dr.readInt();
      // used restarts at 0 on every load; most modes display and spend against capacity - used.
      used = 0;

      itemCount = dr.readInt();
      items = new SlotMap(itemCount);

      optionsVisible = false;
      for (int i = 0; i < itemCount; i++)
      {
        Item item = new Item();
        item.id = dr.readInt();
        item.state = dr.readInt();
        item.slot = dr.readInt();
        item.count = dr.readInt();
        item.price = dr.readInt();
        // owned starts at zero, so it reflects only the changes made through handleKey after
        // loading.
        item.owned = 0;
        item.prefix = dr.readUTF();
        item.text = dr.readUTF();
        item.textWidth = game.font.stringWidth(item.text);

        // Keys join prefix and index, so repeated prefixes still give distinct keys; paint,
        // handleKey and save read rows back by index through items.slots[i][1].
        items.put(""+item.prefix+i, item);
      }
      // Rows fit the height left after 64 pixels of bars and buttons; for example screenHeight 208
      // and lineHeight 14 give (208-64)/16 = 9 rows.
      visibleRows = (game.screenHeight - 35 - 25 - 4) / (game.lineHeight + 2);
    }
    catch (Exception e) { }
  }
  public synchronized final void unload()
  {
    // The sprite is cleared first, so a later paint returns at once instead of reading the
    // destroyed map.
    sprite = null;
    items.destroy();
    items = null;
  }

  // -----------------------------

  private String suffixFor(Item item)
  {
    // Builds the tag appended to a row's prefix. Mode 0 shows owned in brackets; most other modes
    // show count for state 0 rows and a short tag once owned is positive; mode 3 picks its tag
    // from owned being 1 or 2. Modes without a case, such as 8, get an empty suffix.
    String s = "";
    switch (mode)
    {
      case 0: // 商人资料
        if (item.state < 100)
          s = s + "(" + item.owned + ")";
        break;
      case 1: // 出售道具
        if (item.state == 0)
          s = s + "(" + item.count + ")";
        else if (item.state < 100)
        {
          if (item.owned > 0)
            s = s + "(卖)";
        }
        break;
      case 2: // 玩家资料
        if (item.state == 0)
          s = s + "(" + item.count + ")";
        else if (item.state < 100)
        {
          if (item.owned > 0)
            s = s + "(丢)";
        }
        break;
      case 5: // 取出物品
        if (item.state == 0)
          s = s + item.count;
        else if (item.state < 100)
        {
          if (item.owned > 0)
            s = s + "(取)";
        }
        break;
      case 4: // 存放物品
        if (item.state == 0)
          s = s + item.count;
        else if (item.state < 100)
        {
          if (item.owned > 0)
            s = s + "(存)";
        }
        break;
      case 3: // 选击键
        if (item.state == 0)
          s = s + item.count;
        else if (item.state < 100)
        {
          if (item.owned == 1)
            s = s + "(7键)";
          else if (item.owned == 2)
            s = s + "(9键)";
        }
        break;
      case 6: // 队员资料
        if (item.state == 0)
          s = s + item.count;
        else if (item.state < 100)
        {
          if (item.owned > 0)
            s = s + "(选)";
        }
        break;
      case 7: // 交易道具
        if (item.state == 0)
          s = s + item.count;
        else if (item.state < 100)
        {
          if (item.owned > 0)
            s = s + "(选)";
        }
        break;
      case 9: // 卸下道具
        if (item.state < 100)
          if (item.owned > 0)
            s = s + "(卸)";
        break;
    }
    return s;
  }
  private String statusText()
  {
    // The default and modes 4 and 5 show capacity - used under different labels, but mode 7 shows
    // used itself, because handleKey stores the typed amount directly in used in that mode.
    String s = "";
    switch (mode)
    {
      default:
        s = s + "金钱:" + (capacity - used); break;
      case 4: // 存放物品
      case 5: // 取出物品
        s = s + "剩余空位:" + (capacity - used); break;
      case 7: // 交易道具
        s = s + "交易金钱:" + used; break;
    }
    return s;
  }
  private String actionLabel(Item item)
  {
    // Picks the left button label for the selected row. Rows at state 100 or above keep the
    // default label, except 101 in mode 7. In mode 2, states 1, 2 and 4 get the label that leads
    // to the popup, matching openOptions.
    String s = "确定";
    switch (mode)
    {
      case 0: // 商人资料
        if (item.state < 100)
          s = "买进";
        break;
      case 1: // 出售道具
        if (item.state < 100)
          s = "卖出";
        break;
      case 2: // 玩家资料
        if (item.state == 0)
          s = "丢弃";
        else if (item.state < 100)
        {
          if (item.state == 1 ||
              item.state == 2 ||
              item.state == 4)
            s = "操作";
          else
            s = "丢弃";
        }
        break;
      case 5: // 取出物品
        if (item.state < 100)
          s = "取出";
        break;
      case 4: // 存放物品
        if (item.state < 100)
          s = "存入";
        break;
      case 3: // 选击键
        if (item.state < 100)
          s = "操作";
        break;
      case 6: // 队员资料
        if (item.state < 100)
          s = "选择";
        break;
      case 7: // 交易道具
        if (item.state < 100)
          s = "选择";
        if (item.state == 101)
          s = "输入";
        break;
      case 9: // 卸下道具
        if (item.state < 100)
          s = "卸下";
        break;
    }
    return s;
  }

  public final void paint(Graphics g)
  {
    // Nothing is drawn until load has created the sprite, and unload clears it again.
    if (sprite == null)
      return;

    // 背景
    g.setColor(0xffffcc);
    // The list box height follows visibleRows; separators go only between rows, so the loop starts
    // at 1.
    g.fillRect(0, 0, game.screenWidth, visibleRows * (game.lineHeight + 2) + 4);
    g.setColor(0x000000);
    g.drawRect(0, 0, game.screenWidth - 1, visibleRows * (game.lineHeight + 2) + 4 - 1);
    for (int i = 1; i < visibleRows; i++)
      g.drawLine(5, 2+i*(game.lineHeight + 2), game.screenWidth-9, 2+i*(game.lineHeight + 2));
    // 资料
    g.setColor(0x555555);
    // Two 19-pixel bars, 60 and 38 pixels above the bottom, hold the item text and the status
    // line; the grey fill two pixels taller under the first gives it a shadow edge.
    g.fillRect(0, game.screenHeight-60, game.screenWidth, 21);
    g.setColor(0xffffff);
    g.fillRect(0, game.screenHeight-60, game.screenWidth, 19);
    g.setColor(0xffffff);
    g.fillRect(0, game.screenHeight-38, game.screenWidth, 19);
    g.setColor(0x000000);
    g.drawRect(0, game.screenHeight-38, game.screenWidth-1, 18);
    // 项目
    for (int i = scroll; i < scroll + visibleRows; i++)
    {
      // Both checks stop at the end of the list, so a short list leaves the lower rows empty.
      if (i >= itemCount)
        break;
      Item item = (Item)items.slots[i][1];
      if (item == null)
        break;
      // Rows are placed relative to scroll, so row index scroll lands at the top; the selected row
      // gets a filled highlight and yellow text.
      if (i == selected)
      {
        g.setColor(0x6699);
        g.fillRoundRect(5, 1 + topOffset + (i-scroll)*(game.lineHeight + 2), game.screenWidth - 10, game.lineHeight-1, 3, 3);
        g.setColor(0xffff00);
      }
      else
        g.setColor(0x000000);
      g.drawString(""+item.prefix+suffixFor(item), 7, 1 + topOffset + (i-scroll)*(game.lineHeight + 2), Graphics.TOP | Graphics.LEFT);
    }
    // 能力
    Item item = null;
    if (itemCount > 0)
    {
      // If the selected entry is missing, the rest of the frame, including buttons and popups, is
      // skipped.
      if ((item = (Item)items.slots[selected][1]) == null)
        return;
      g.setColor(0x000000);
      g.drawString(item.text, scrollX, game.screenHeight-60+topOffset, Graphics.TOP | Graphics.LEFT);
      // The text moves 6 pixels left per paint and restarts at the right edge once its whole width
      // has passed x=0; for example a textWidth of 100 restarts when scrollX drops below -100.
      if (scrollX + item.textWidth < 0)
        scrollX = game.screenWidth;
      else
        scrollX -= 6;
    }
    // 上下箭头
    if (scroll > 0)
    {
      // Frame 1 is shown only when rows are scrolled off above.
      sprite.setFrame(1);
      sprite.setPosition(game.screenWidth / 2 + 2, game.screenHeight - 18);
      sprite.paint(g);
    }
    if (scroll + visibleRows < itemCount)
    {
      // Frame 0 is shown only while rows remain below the visible window.
      sprite.setFrame(0);
      sprite.setPosition(game.screenWidth / 2 - 18, game.screenHeight - 18);
      sprite.paint(g);
    }
    // 金钱
    g.setColor(0xFF0000);
    g.drawString(statusText(), 7, game.screenHeight-38+topOffset, Graphics.TOP | Graphics.LEFT);
    // 确定按键
    g.setColor(0x6699);
    g.fillRoundRect(0, game.screenHeight - game.lineHeight - 2, 38, game.lineHeight + 2, 3, 3);
    g.setColor(0xffffff);
    g.drawRoundRect(0, game.screenHeight - game.lineHeight - 2, 37, game.lineHeight + 2-1, 3, 3);
    // 取消按键
    g.setColor(0x6699);
    g.fillRoundRect(game.screenWidth - 38, game.screenHeight - 2 - game.lineHeight, 38, game.lineHeight + 2, 3, 3);
    g.setColor(0xffffff);
    g.drawRoundRect(game.screenWidth - 38, game.screenHeight - 2 - game.lineHeight, 37, game.lineHeight + 2-1, 3, 3);
    // 字
    g.setColor(0xffff00);
    // The x value centres a two-character label in the 38-pixel button.
    g.drawString(actionLabel(item), (38 - game.charWidth * 2) / 2, game.screenHeight - 2 - game.lineHeight, Graphics.TOP | Graphics.LEFT);
    g.setColor(0xffffff);
    g.drawString("取消", game.screenWidth - 38 + (38 - game.charWidth * 2) / 2, game.screenHeight - 2 - game.lineHeight, Graphics.TOP | Graphics.LEFT);
    // Popups are drawn last so they cover the list.
    if (optionsVisible)
      paintOptions(g);
    if (inputActive)
      paintInput(g);
  }
  /**
   * Returns -1 when the key was consumed, -2 for key -7 outside a popup, 0 when a state 100 row is
   * confirmed, and 100 to 400 when a popup choice needs the caller to act. An open popup takes
   * priority over number entry, which takes priority over normal handling.
   */
  public synchronized final int handleKey(int k)
  {
    Item item = (Item)items.slots[selected][1];
    int i;
    if (optionsVisible)
    {
      // handleOptionKey results below 100, including 0 for the discard choice and -2 for key -7,
      // close the popup without reporting; larger codes are returned after selected is set to the
      // item's id.
      if ((i = handleOptionKey(k)) == -1)
        return i;
      else if (i < 100)
      {
        closeOptions();
        return -1;
      }
      selected = item.id;
      closeOptions();
      return i;
    }
    if (inputActive)
    {
      // Entry stays open until handleInputKey returns 0 on key -6. The typed value is then applied
      // once, in modes 0 and 7 only.
      if ((i = handleInputKey(k)) == -1)
        return i;
      inputActive = false;
      switch (mode)
      {
        case 0: // 商人资料
          // Example: typing 3 with price 75 raises count and owned by 3 and used by 225.
          item.count += inputValue;
          item.owned += inputValue;
          used += inputValue * item.price;
          break;
        case 7: // 交易道具
          used = inputValue;
          break;
      }
      return -1;
    }
    // Key -6 or '5' acts on the selected row; state 100 and 101 rows behave the same in every
    // mode.
    if (k == -6 || k == '5')
    {
      if (item.state == 100)
        return 0;
      if (item.state == 101)
      {
        startInput(item);
        return -1;
      }
      switch (mode)
      {
        case 0: // 商人资料
          if (item.state == 0)
          {
            startInput(item);
            return -1;
          }
          else if (item.state < 100)
          {
            // One unit is bought only when the price fits in capacity - used; otherwise the key
            // does nothing.
            if (item.price <= capacity - used)
            {
              used += item.price;
              item.owned++;
            }
          }
          break;
        case 1: // 出售道具
          if (item.state < 100)
          {
            if (item.count > 0)
            {
              item.count--;
              item.owned++;
              // Selling adds half the price, rounded down by integer division, to capacity; for
              // example price 75 adds 37.
              capacity += item.price / 2;
            }
          }
          break;
        case 2: // 玩家资料
          if (item.state == 1 ||
              item.state == 2 ||
              item.state == 4)
          {
            openOptions(item);
            return -1;
          }
          else if (item.state < 100)
          {
            if (item.count > 0)
            {
              item.count--;
              item.owned++;
            }
          }
          break;
        case 5: // 取出物品
        case 4: // 存放物品
          // Rows with state 1 to 99 move one unit between count and owned, and used tracks the net
          // moved. Moving out needs used below capacity, so with capacity 3 and used 3 nothing
          // happens. A row with count 0 gives one unit back instead.
          if (item.state > 0 &&
              item.state < 100)
          {
            if (item.count > 0)
            {
              if (used < capacity)
              {
                item.count--;
                item.owned++;
                used++;
              }
            }
            else
            {
              item.count++;
              item.owned--;
              used--;
            }
          }
          break;
        case 3: // 选击键
          if (item.state < 100)
          {
            openOptions(item);
            return -1;
          }
          break;
        case 6: // 队员资料
          // State 1 and 2 rows act as one exclusive group: every other member with owned above 0
          // gives one unit back, then this row flips between count 1/owned 0 and count 0/owned 1.
          if (item.state == 1 ||
              item.state == 2)
          {
            for (int j = 0; j < itemCount; j++)
            {
              Item another = (Item)items.slots[j][1];
              if (another.state == 1 ||
                  another.state == 2)
                if (j != selected)
                {
                  if (another.owned > 0)
                  {
                    another.owned--;
                    another.count++;
                  }
                }
            }
            if (item.count == 0)
            {
              item.count = 1;
              item.owned = 0;
            }
            else
            {
              item.count = 0;
              item.owned = 1;
            }
          }
          // State 3 rows form a second group with the same release step, but this row moves one
          // unit either way instead of being reset.
          if (item.state == 3)
          {
            for (int j = 0; j < itemCount; j++)
            {
              Item another = (Item)items.slots[j][1];
              if (another.state == 3)
                if (j != selected)
                {
                  if (another.owned > 0)
                  {
                    another.owned--;
                    another.count++;
                  }
                }
            }
            if (item.count > 0)
            {
              item.count--;
              item.owned++;
            }
            else
            {
              item.count++;
              item.owned--;
            }
          }
          break;
        case 7: // 交易道具
          // Same one-unit toggle as modes 4 and 5, but without the capacity check or any change to
          // used; mode 9 limits it to states 1 and 2.
          if (item.state > 0 &&
              item.state < 100)
          {
            if (item.count > 0)
            {
              item.count--;
              item.owned++;
            }
            else
            {
              item.count++;
              item.owned--;
            }
          }
          break;
        case 9: // 卸下道具
          if (item.state == 1 ||
              item.state == 2)
          {
            if (item.count > 0)
            {
              item.count--;
              item.owned++;
            }
            else
            {
              item.count++;
              item.owned--;
            }
          }
          break;
      }
    }
    // Moving up pulls scroll back once the selection passes the top row, and restarts the text
    // line at x=0.
    if (k == -1 || k == '2')
    {
      if (selected > 0)
        selected--;
      if (scroll > selected)
        scroll = selected;
      scrollX = 0;
    }
    if (k == -2 || k == '8')
    {
      if (selected < itemCount - 1)
        selected++;
      // Scroll advances one row once selected reaches scroll + visibleRows; for example with 4
      // rows and scroll 0, moving selected to 4 makes scroll 1. The text line restarts from the
      // right edge.
      if (scroll + visibleRows <= selected)
        scroll++;
      scrollX = game.screenWidth;
    }
    if (k == -7)
      return -2;
    return -1;
  }

  /**
   * Only these cases open the two-choice popup. Otherwise the flag stays false and handleKey still
   * returns -1, so the key has no effect, for example in mode 3 with count 0.
   */
  private void openOptions(Item item)
  {
    switch (mode)
    {
      case 2: // 玩家资料
        if (item.state == 1 ||
            item.state == 2)
        {
          options = new String[2];
          options[0] = "装备";
          options[1] = "丢弃";
          optionIndex = 0;
          optionsVisible = true;
        }
        else if (item.state == 4)
        {
          options = new String[2];
          options[0] = "使用";
          options[1] = "丢弃";
          optionIndex = 0;
          optionsVisible = true;
        }
        break;
      case 3: // 选击键
        if (item.state < 100)
        {
          if (item.count > 0)
          {
            options = new String[2];
            options[0] = "7键";
            options[1] = "9键";
            optionIndex = 0;
            optionsVisible = true;
          }
        }
        break;
    }
  }
  private void closeOptions()
  {
    optionsVisible = false;
    options = null;
  }
  /**
   * The popup is sized for exactly two entries of two characters each, matching the arrays built
   * in openOptions, with its corner at (10,10) and a 2-pixel shadow.
   */
  private void paintOptions(Graphics g)
  {
    if (options == null)
      return;
    // 背景
    g.setColor(0x333333);
    g.fillRect(12, 12, 2*game.charWidth + 10, 2*(game.lineHeight + 3) + 3);
    g.setColor(0xffffff);
    g.fillRect(10, 10, 2*game.charWidth + 10, 2*(game.lineHeight + 3) + 3);
    g.setColor(0xffffcc);
    g.fillRect(12, 12, 2*game.charWidth + 6, 2*(game.lineHeight + 3) + 0);
    g.setColor(0x000000);
    g.drawRect(10, 10, 2*game.charWidth + 9, 2*(game.lineHeight + 3) + 3-1);
    g.drawLine(12, 12+game.lineHeight+2, 12+2*game.charWidth + 7, 12+game.lineHeight+2);
    // 选项
    for (int i = 0; i < 2; i++)
    {
      if (optionIndex == i)
      {
        g.setColor(0x6699);
        g.fillRoundRect(14, 13+i*(game.lineHeight + 3), 2*game.charWidth + 2, game.lineHeight-1, 3, 3);
        g.setColor(0xffff00);
      }
      else
        g.setColor(0x000000);
      g.drawString(options[i], 15, 13+i*(game.lineHeight + 3), Graphics.TOP | Graphics.LEFT);
    }
  }
  /**
   * On confirm, returns a code for the chosen text: 0 for discard after moving one unit from count
   * to owned, 100 and 200 for the equip and use choices, and 300 or 400 after storing the row's
   * slot and price in row 0 or 1 of game.roleInfo.quickKeys. Key -7 returns -2, and up/down keep
   * optionIndex within 0 and 1.
   */
  private int handleOptionKey(int k)
  {
    if (k == -6 || k == '5')
    {
      Item item = (Item)items.slots[selected][1];
      if (options[optionIndex].equals("丢弃"))
      {
        if (item.count > 0)
        {
          item.count--;
          item.owned++;
        }
        return 0;
      }
      else if (options[optionIndex].equals("装备"))
        return 100;
      else if (options[optionIndex].equals("使用"))
        return 200;
      else if (options[optionIndex].equals("7键"))
      {
        game.roleInfo.quickKeys[0][0] = item.slot;
        game.roleInfo.quickKeys[0][1] = item.price;
        return 300;
      }
      else if (options[optionIndex].equals("9键"))
      {
        game.roleInfo.quickKeys[1][0] = item.slot;
        game.roleInfo.quickKeys[1][1] = item.price;
        return 400;
      }
    }
    if (k == -7)
      return -2;
    if (k == -1 || k == '2')
      if (optionIndex > 0)
        optionIndex--;
    if (k == -2 || k == '8')
      if (optionIndex < 1)
        optionIndex++;
    return -1;
  }

  /**
   * Sets the entry bound. In mode 0 it is how many units capacity - used can buy, for example
   * (500-120)/75 = 5; in mode 7 it is the whole capacity. Other modes leave inputActive false, so
   * the key is simply consumed.
   */
  private void startInput(Item item)
  {
    switch (mode)
    {
      case 0: // 商人资料
        inputMax = (capacity - used) / item.price;
        inputValue = 0;
        inputActive = true;
        break;
      case 7: // 交易道具
        inputMax = capacity;
        inputValue = 0;
        inputActive = true;
        break;
    }
  }
  private void paintInput(Graphics g)
  {
    // The box is four rows tall and ends 40 pixels above the bottom: a label, the maximum, a
    // label, then the typed value on a dark bar.
    int h = 4*(game.lineHeight + 2) + 4;
    int y = game.screenHeight-40-h;
    g.setColor(0x000000);
    g.fillRect(6, game.screenHeight-40-h+2, game.screenWidth-8, h);
    g.setColor(0xffffff);
    g.fillRect(4, game.screenHeight-40-h, game.screenWidth-8, h);
    g.setColor(0x000000);
    g.drawRect(4, game.screenHeight-40-h, game.screenWidth-9, h-1);
    for (int i = 0; i < 3; i++)
      g.drawLine(8, y+2+(i+1)*(game.lineHeight + 2)+1, game.screenWidth-8, y+2+(i+1)*(game.lineHeight + 2)+1);

    g.drawString("最大数值", 10, y+3, Graphics.TOP | Graphics.LEFT);
    g.drawString("输入数值", 10, y+3+2*(game.lineHeight + 2)+1, Graphics.TOP | Graphics.LEFT);
    g.setColor(0x000066);
    g.fillRect(8, y+3+3*(game.lineHeight + 2)+1, game.screenWidth-16, game.lineHeight);
    g.setColor(0x000000);
    g.drawString(""+inputMax, 10, y+3+(game.lineHeight + 2)+1, Graphics.TOP | Graphics.LEFT);
    g.setColor(0xffff00);
    g.drawString(""+inputValue, 10, y+3+3*(game.lineHeight + 2)+1, Graphics.TOP | Graphics.LEFT);
  }
  /**
   * Digits append to the value and clamp to inputMax, so with a maximum of 5, pressing 3 then 7
   * gives 3, then 37 clamped to 5. Key -7 clears the value but keeps entry open; only key -6
   * returns 0 to finish.
   */
  private int handleInputKey(int k)
  {
    if (k == -7)
    {
      inputValue = 0;
      return -1;
    }
    if (k >= Canvas.KEY_NUM0 && k <= Canvas.KEY_NUM9)
    {
      inputValue = inputValue * 10 + (k - Canvas.KEY_NUM0);
      if (inputValue > inputMax)
        inputValue = inputMax;
    }
    if (k == -6)
      return 0;
    return -1;
  }

  /**
   * Writes a count (itemCount minus one, or minus two in mode 7), then used, then state, id, slot,
   * count and owned for each row below state 100. Errors are swallowed.
   */
  public final void save(PacketWriter pw)
  {
    try
    {
      if (mode != 7) // 交易道具
        pw.writeInt(itemCount-1);
      else
        pw.writeInt(itemCount-2);
      pw.writeInt(used);
      for (int i = 0; i < itemCount; i++)
      {
        Item item = (Item)items.slots[i][1];
        if (item.state < 100)
        {
          pw.writeInt(item.state);
          pw.writeInt(item.id);
          pw.writeInt(item.slot);
          pw.writeInt(item.count);
          pw.writeInt(item.owned);
        }
      }
    }
    catch (Exception e) { }
  }

  private int topOffset = 0;
  /**
   * x position of the selected item's text; paint moves it and up/down keys reset it.
   */
  private int scrollX = 0;
  public int optionIndex = 0;
  /**
   * Replaced by load with the row count that fits the screen.
   */
  private int visibleRows = 4;
  private boolean optionsVisible = false;
  private String[] options = null;

  private boolean inputActive = false;
  private int inputMax = 0, inputValue = 0;

  /**
   * selected indexes the rows and scroll is the index of the top visible row; the up/down handling
   * keeps selected inside the visible window.
   */
  public int scroll, selected, mode;
  private Sprite sprite = null;
  private String title;
  /**
   * Spending raises used and selling raises capacity, and capacity - used is the remainder shown
   * in most modes.
   */
  private int itemCount, capacity, used;
  private SlotMap items;
}
