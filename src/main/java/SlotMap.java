/**
 * 固定容量的插槽表，支持插入、删除、查找和遍历<br>
 * 插入后位置不会改变
 */
public final class SlotMap
{
	private int capacity = 2000; //固定的插槽大小
	public int count = 0; //当前已使用的插槽数量
	public Object slots[][] = null; //插槽，[0]为插槽号，[1]为内容
	public boolean free[] = null; //用于标示 slots 中的插槽是否空闲
	private int cursor = 0;

	/**
	 * 初始化，设置插槽的容量
	 *
	 * @param capacity 固定插槽的容量
	 */
	public SlotMap(int capacity)
	{
		//变量替换
		this.capacity = capacity;
		this.slots = new Object[this.capacity][2];
		this.free = new boolean[this.capacity];
		//清理索引
		this.cursor = 0;
		//初始化标准值
		for (int i = 0; i < this.capacity; i++)
		{
			this.free[i] = true;
		}
	}

	//清理内存
	public synchronized void destroy()
	{
		for (int i = 0; i < this.capacity; i++)
		{
			this.slots[i][0] = null;
			this.slots[i][1] = null;
		}
		this.slots = null;
		this.free = null;
	}

	/**
	 * 重置插槽
	 *
	 * @param mode 0 插槽中保存的插槽对应的内容清空，重置所有插槽状态位
	 *             其他 是保留插槽内容，重置所有插槽状态位
	 */
	public synchronized void reset(int mode)
	{
		for (int i = 0; i < this.capacity; i++)
		{
			if (mode == 0)
			{
				this.slots[i][0] = null;
				this.slots[i][1] = null;
			}
			this.free[i] = true;
		}
		//有效索引清0
		this.count = 0;
	}

	/**
	 * 查找插槽
	 *
	 * @param key 要查找的插槽号
	 * @return 返回插槽的索引，没有返回-1
	 */
	private synchronized int indexOf(Object key)
	{

		for (int i = 0; i < this.capacity; i++)
		{
			//返回查找插槽的号，方便进行内容操作的使用
			if (!this.free[i] &&
					this.slots[i][0].equals(key))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * 寻找一个空闲的可用插槽
	 *
	 * @return 返回可用插槽的索引
	 */
	private synchronized int findFree()
	{
		for (int i = 0; i < this.capacity; i++)
		{
			//true: 表示没有插槽号没有被使用
			if (this.free[i])
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * 在插槽中插入数据
	 *
	 * @param key 插槽号
	 * @param value 插槽内容
	 * @return 成功返回true，插槽号已存在或没有空闲插槽返回false
	 */
	public synchronized boolean put(Object key, Object value)
	{
		int index;
		//插槽号不能已存在
		if ((index = this.indexOf(key)) == -1)
		{
			//寻找本slot中可用的插槽
			if ((index = this.findFree()) == -1)
			{
				return false;
			}
			else
			{
				this.slots[index][0] = key;//插槽号
				this.slots[index][1] = value;//插槽中保存的内容
				this.free[index] = false;
				this.count++;
				return true;
			}
		}
		return false;
	}

	/**
	 * 得到插槽
	 *
	 * @param key 要得到的插槽号
	 * @return 返回插槽
	 */
	public synchronized Object get(Object key)
	{
		int index;
		if ((index = this.indexOf(key)) == -1)
		{
			return null;
		}
		this.cursor = index;
		return this.slots[index][1];
	}

	/**
	 *
	 * @param key 要释放的插槽的插槽号
	 * @param mode 释放方式，0:释放后物理上清空，不保留原值。其他：释放后只是逻辑上无效
	 */
	public synchronized void remove(Object key, int mode)
	{
		int index;
		if ((index = this.indexOf(key)) == -1)
		{
			return;
		}
		if (mode == 0)
		{
			this.slots[index][0] = null;
			this.slots[index][1] = null;
		}
		this.count--;
		this.free[index] = true;
	}

	/**
	 * 推荐使用
	 * 插槽中对象集合开始读取,游标移到第一个对象
	 * @return 成功
	 */
	public synchronized boolean moveFirst()
	{
		if (this.count <= 0)
		{
			return false;
		}
		for (int i = 0; i < this.capacity; i++)
		{
			//查找对象
			if (!this.free[i])
			{
				this.cursor = i;
				return true;
			}
		}
		return false;
	}

	/**
	 * 推荐使用
	 * 得到当前插槽对应对象
	 * @return 为空表示当前游标没有元素
	 */
	public synchronized Object current()
	{
		try
		{
			if (this.free[this.cursor])
				return null;
			else
				return this.slots[this.cursor][1];
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	/**
	 * 推荐使用
	 * 是否有对象
	 * @return true 有，false 没有了
	 */
	public synchronized boolean hasCurrent()
	{
		return this.cursor < this.capacity;
	}

	/**
	 * 推荐使用
	 * 移动到插槽中对象集合下一个元素
	 * @return 没有移动表明为最后一个元素
	 */
	public synchronized boolean moveNext()
	{
		for (int i = this.cursor + 1; i < this.capacity; i++)
		{
			if (!this.free[i])
			{
				this.cursor = i;
				return true;
			}
		}

		this.cursor = this.capacity;
		return false;
	}
}
