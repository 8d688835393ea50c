/*
 * Holds one character's state, read from a DataReader stream, and moves and animates its sprite.
 * load fills every field and puts the actor straight onto its target. applyUpdate later reads
 * nearly the same field sequence but only retargets mx/my, so the actor walks there over the
 * following moveTowardTarget calls. Facing and state changes are held back until the actor is
 * standing still or the state counter is full. animate turns direction and animFrame into a sprite
 * frame. All six methods are synchronized on the instance, so a stream update and a movement step
 * cannot interleave.
 */
import javax.microedition.lcdui.game.Sprite;

// 角色类（精灵类）
public final class Actor {
  
  public String  name      = "";                        // 角色名称

  public String  label     = "";                        // 标签文字
  /**
   * load and applyUpdate both turn a title of exactly one space into an empty string.
   */
  public String  title     = "";                        // 称号（单个空格视为空）
  public int     hp        = 10000;
  public int     type      = 0;                         // 角色类型，决定使用的精灵和朝向方式
  public int     level     = 0;

  public int     power     = 0;
  public int     direction = 0;                         // 朝向方向：0-下，1-左，2-右，3-上
  /**
   * moveTowardTarget moves x toward mx and y toward my one step per call; the actor is idle once x
   * == mx and y == my.
   */
  public int     mx        = 0;                         // 目标位置X坐标（移动目标）
  public int     my        = 0;                         // 目标位置Y坐标（移动目标）
  public int     x         = 0;                         // 当前位置X坐标
  public int     y         = 0;                         // 当前位置Y坐标
  public int     range     = 0;
  public int     count     = 0;
  public int     speedLevel = 0;
  public int     reserved  = 0;
  public int     na        = 0;
  /**
   * Advanced by advanceFrame while walking and reset to 0 by setFacing on a turn or on arrival;
   * animate maps it to a sprite frame.
   */
  public int     animFrame = 0;                         // 动画帧（0-3）
  /**
   * applyUpdate resets this to 0 when it accepts a new state and refuses further state changes
   * while it is below 10.
   */
  public int     stateCounter = 10;                     // 状态计数器，达到10后才接受新状态
  public int     fighttype = 0;                         // 角色状态ID
  public int     fightx    = 0;                         // 状态参数1
  public int     fighty    = 0;                         // 状态参数2
  public String  stateText = "";                        // 状态附带文字
  public int     extra     = 0;                         // 扩展字段
  public String  note      = "";
  /**
   * Pixels moved along one axis per moveTowardTarget call; the last step is clamped so the actor
   * never passes its target.
   */
  public int     moveSpeed = 4;                         // 移动速度（像素/帧）
  /**
   * Set only when every field before it in load or applyUpdate was read without an exception.
   */
  public long    lastUpdate = System.currentTimeMillis();          // 上次更新时间
  /**
   * Taken from the Painter rather than created here, so actors of the same type share one Sprite;
   * the frame set by animate lasts only until another actor sharing it calls animate.
   */
  public Sprite  sprite    = null;                      // 角色精灵图形
  public int     dengli    = 1;
  public String  tag       = "";
  // 加载角色基本信息（初始化时的完整数据加载）
  public final synchronized void load(DataReader l, String name, Painter s) {

    // Fields are read in a fixed order that must match the sender exactly. Any exception is
    // swallowed: fields already read keep their new values and the rest keep their old ones.
    try {

      this.name  = name;                        // 设置角色名称
      
      label      = l.readUTF();                 // 读取标签文字
      title      = l.readUTF();                 // 读取称号
      if (title.equals(" "))
        title    = "";                               // 清空称号
      hp         = l.readInt();
      type       = l.readInt();                 // 读取角色类型
      level      = l.readInt();

      // Types below 2 index the Painter's sprite array directly; every type from 2 up shares the
      // single NPC sprite.
      if (type < 2)                                  // 类型小于2时按类型取精灵
        sprite   = s.sprites[type];
      else                                              // 否则使用另一种精灵
        sprite   = s.npcSprite;

      power      = l.readInt();
      direction  = l.readInt();                 // 读取朝向方向
      mx         = l.readInt();                 // 读取目标X坐标
      my         = l.readInt();                 // 读取目标Y坐标
      // Putting the current position on the target means a freshly loaded actor appears in place
      // instead of walking in from 0,0.
      x          = mx;                                   // 初始位置设为目标位置
      y          = my;
      range      = l.readInt();
      count      = l.readInt();

      animFrame    = 0;
      // Starting the counter at 10 lets the first applyUpdate accept a state change straight away.
      stateCounter = 10;
      fighttype = l.readInt();                 // 读取角色状态ID
      fightx    = l.readInt();                 // 读取状态参数1
      fighty    = l.readInt();                 // 读取状态参数2
      stateText = l.readUTF();                 // 读取状态附带文字

      moveSpeed = l.readInt();                 // 读取移动速度
      na        = l.readInt();
      extra     = l.readInt();                 // 读取扩展字段

      lastUpdate   = System.currentTimeMillis();                       // 记录更新时间

    } catch (Exception e) {}
  }

  // 更新角色数据（增量更新）
  public final synchronized void applyUpdate(DataReader l) {

    // Reads the same sequence as load, minus the name, which is passed to load and never re-read.
    // Direction is read but not stored directly, and the current position is left alone so the
    // actor walks to the new target.
    try {

      label      = l.readUTF();                 // 读取标签文字
      title      = l.readUTF();                 // 读取称号
      if (title.equals(" "))
        title    = "";                               // 清空称号
      hp         = l.readInt();
      type       = l.readInt();                 // 读取角色类型

      level      = l.readInt();

      power      = l.readInt();

      // Applied only if the actor is already standing on the new target; otherwise
      // moveTowardTarget sets the facing from the direction it walks.
      int facing = l.readInt();                 // 读取新的朝向方向

      // The check below compares the old x,y with the new target. So an actor given a new target
      // keeps its old facing until it starts moving, while one whose target did not move turns at
      // once.
      mx         = l.readInt();                 // 读取新的目标X坐标
      my         = l.readInt();                 // 读取新的目标Y坐标

      // 如果角色已到达目标位置，立即更新朝向
      if (x == mx && y == my)
        setFacing(facing);                         // 设置新的朝向

      range      = l.readInt();
      count      = l.readInt();

      // 读取角色状态ID，如果状态变化且计数器已满，则更新状态
      int fightType = l.readInt();
      // A new state is taken only if it differs from the current one and at least 10 counter steps
      // have passed since the last change. For example, a second different state sent right after
      // a change is dropped while stateCounter is still 0.
      if (fighttype != fightType && stateCounter >= 10) {

        fighttype = fightType;                        // 更新状态ID
        stateCounter = 0;           // 重置状态计数器
        fightx = l.readInt();                      // 更新状态参数1
        fighty = l.readInt();                      // 更新状态参数2
        stateText = l.readUTF();                   // 更新状态附带文字

      } else {

        // The three state values are still read and discarded so the reader stays aligned with
        // moveSpeed and the fields after it.
        l.readInt();
        l.readInt();
        l.readUTF();              // 跳过不需要更新的字段
      }

      moveSpeed = l.readInt();                 // 读取移动速度
      na        = l.readInt();
      extra     = l.readInt();                 // 读取扩展字段

      lastUpdate   = System.currentTimeMillis();                       // 记录更新时间

    } catch (Exception e) {}
  }

  // 设置角色朝向
  private synchronized void setFacing(int facing) {

    // Turning to the same direction keeps animFrame, so the walk cycle keeps running while moving
    // in a straight line.
    if (facing == direction)               // 如果方向未变化，直接返回
      return;

    animFrame        = 0;                                // 重置动画帧为第一帧

    direction        = facing;                            // 更新朝向方向
  }

  // 更新角色动画帧
  public final synchronized void animate() {

    // Each direction owns three sprite frames starting at direction*3, and the four-step cycle of
    // animFrame maps to offsets 0,1,0,2. For example, direction 2 shows frames 6,7,6,8 in turn.
    if (animFrame == 2)                       // 如果动画帧为2（第三帧）
      sprite.setFrame(direction * 3);               // 设置精灵为对应方向的第一帧
    else if (animFrame == 3)                  // 如果动画帧为3（第四帧）
      sprite.setFrame(direction * 3 + 2);
    else                                                 // 其他情况
      sprite.setFrame(direction * 3 + animFrame);   // 设置精灵为当前动画帧
  }

  // 推进角色动画帧
  private synchronized void advanceFrame() {

    // Cycles 0,1,2,3,0 to match the four cases in animate.
    animFrame = animFrame + 1 < 4 ? animFrame + 1 : 0;          // 更新动画帧
  }

  // 更新角色移动（实现平滑移动）
  public final synchronized void moveTowardTarget() {

    if (mx == x && my == y) {

      // On arrival the frame goes back to 0, which animate shows as the standing frame of the
      // current direction.
      animFrame = 0;

      return;
    }

    // One axis per call: x is closed first and y only after x matches, so diagonal targets are
    // walked as an L shape.
    if (type < 2) {            // 类型小于2：四个方向都有朝向

      if (x < mx) {      // 如果当前X坐标小于目标X坐标

        // Clamped step: with x=10, mx=12 and moveSpeed 4, x+4 is 14, which is not below 12, so x
        // becomes exactly 12.
        x = x + moveSpeed < mx ? x + moveSpeed : mx;          // 向右移动

        advanceFrame();                    // 推进动画帧

        // setFacing runs after advanceFrame, so on a turn the frame just advanced is reset to 0
        // and the new direction starts its cycle from the first frame.
        setFacing(2);

        return;
      }

      if (x > mx) {      // 如果当前X坐标大于目标X坐标

        x = x - moveSpeed > mx ? x - moveSpeed : mx;          // 向左移动

        advanceFrame();                    // 推进动画帧

        setFacing(1);

        return;
      }

      if (y > my) {      // 如果当前Y坐标大于目标Y坐标

        y = y - moveSpeed > my ? y - moveSpeed : my;          // 向上移动

        advanceFrame();                    // 推进动画帧

        setFacing(3);

        return;
      }

      if (y < my) {      // 如果当前Y坐标小于目标Y坐标

        y = y + moveSpeed < my ? y + moveSpeed : my;          // 向下移动

        advanceFrame();                    // 推进动画帧

        setFacing(0);

        return;
      }

    } else {                              // 其他类型：只有左右两个朝向

      // Sprites of these types have only two facings, with 0 meaning right and 1 meaning left, so
      // here direction 0 is not "down".
      if (x < mx) {      // 如果当前X坐标小于目标X坐标

        x = x + moveSpeed < mx ? x + moveSpeed : mx;          // 向右移动

        advanceFrame();                    // 推进动画帧

        setFacing(0);

        return;
      }

      if (x > mx) {      // 如果当前X坐标大于目标X坐标

        x = x - moveSpeed > mx ? x - moveSpeed : mx;          // 向左移动

        advanceFrame();                    // 推进动画帧

        setFacing(1);

        return;
      }

      // Vertical steps still animate but keep the current left or right facing.
      if (y > my) {      // 如果当前Y坐标大于目标Y坐标

        y = y - moveSpeed > my ? y - moveSpeed : my;          // 向上移动

        advanceFrame();                    // 推进动画帧

        return;
      }

      if (y < my) {      // 如果当前Y坐标小于目标Y坐标

        y = y + moveSpeed < my ? y + moveSpeed : my;          // 向下移动

        advanceFrame();                    // 推进动画帧
      }
    }
  }
}
