//支持线程前提下的
//队列，先进先出，固定大小，不能超过指定的大小和成员
public final class FixedQueue
{
	private int capacity = 0;
	/**
	 * Public so callers can read the fill level; it is also the slot where add writes next.
	 */
	public int size = 0;
	
	public Object[] items;//队列

	public FixedQueue(int capacity)
	{
		this.capacity = capacity;
		this.items = new Object[this.capacity];
	}

	//添加到队尾，队列已满时返回false
	public synchronized boolean add(Object item)
	{
		if (this.size >= this.capacity) return false;
		//最后面添加
		this.items[this.size] = item;
		this.size++;
		return true;
	}

	//获取最上面的一个（最早加进去的一个）
	public synchronized Object peek()
	{
		//没有元素
		if (this.size <= 0)
		{
			return null;
		}
		return this.items[0];
	}

	//删除最早的一个，等同于抛出
	public synchronized void removeFirst()
	{
		if (this.size <= 0)
		{
			return;
		}
		// Shifts each remaining element one slot left, so the oldest is always at index 0.
		for (int i = 1; i < this.size; i++)
		{
			this.items[i - 1] = this.items[i];
		}
		this.size--;
	}

	//清空
	public synchronized void clear()
	{
		// Clears the whole array, not only the first size entries, so no references stay behind.
		for (int i = 0; i < this.capacity; i++)
		{
			this.items[i] = null;
		}
		this.size = 0;
	}
}
