/*
 * Moves byte packets between the game and an HTTP server on a background thread, through a
 * two-slot send queue and a two-slot receive queue. Callers add packets with enqueue and take
 * replies with takeReceived. run posts the oldest queued packet, reads the length-prefixed reply
 * into the receive queue, and only then drops the sent packet, so a failed exchange is retried on
 * the next pass. Sending pauses while the receive queue is full.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

//网络请求队列，内部循环发包
public final class HttpSender implements Runnable
{
	public String host = "";
	//cmwap代理网关地址
	public String gateway = "10.0.0.172:80";
    //发送队列
	private FixedQueue sendQueue = null;
	//接收队列
	private FixedQueue receiveQueue = null;
	/**
	 * With 1 it connects straight to host; with any other value it posts to gateway and names host
	 * in an X-Online-Host header.
	 */
	public int mode = 0;
	private boolean running = true;

	//连续失败次数
	private int errorCount = 0;
    //接受延时
	private int interval = 200;
	public HttpSender(String host, int interval)
	{
		this.host = host;
		this.interval = interval;
		
		this.sendQueue = new FixedQueue(2);
		this.receiveQueue = new FixedQueue(2);
	}

	//启动接受线程
	public synchronized void start()
	{
		new Thread(this).start();
	}

	/**
	 * 
	 * @param data 字节数据
	 * @param force false :只要发送队列还有可以放数据的空间，就添加进去
	 *             true  :队列已满时丢弃最早的一个包，再添加
	 * @return 是否添加成功
	 */
	public synchronized boolean enqueue(byte[] data, boolean force)
	{
		// Without force a full queue rejects the packet. With force the oldest waiting packet is
		// dropped first, so the add then succeeds.
		if (!force)
		{//可以等待发送的包中大于2，则不添加
			if (!this.sendQueue.add(data))
			{
				return false;
			}
		}
		else
		{//队列已满时移除最早的一个
			if (this.sendQueue.size >= 2)
			{
				this.sendQueue.removeFirst();
			}
			if (!this.sendQueue.add(data))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * 取出一个接收到的包，没有时返回null
	 * @return 包数据
	 */
	public synchronized byte[] takeReceived()
	{
		try
		{
			byte[] data;
			// Takes the oldest reply and returns the bytes a PacketWriter produces from it.
			// Returns null when none is waiting or the writer throws.
			if ((data = (byte[]) this.receiveQueue.peek()) != null)
			{
				this.receiveQueue.removeFirst();
			}
			else
			{
				return null;
			}
			PacketWriter writer = new PacketWriter();
			writer.writeBytes(data);
			writer.flush();
			data = writer.toByteArray();
			writer.close();

			return data;
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	//清除内存
	public synchronized void clear()
	{
		this.errorCount = 0;
		this.sendQueue.clear();
		this.receiveQueue.clear();
	}

	//按块读取指定长度的数据，内存随实际收到的数据增长
	private static byte[] readBody(DataInputStream in, int length) throws IOException
	{
		// The initial capacity is capped at 1024, so a large declared length is not allocated up
		// front. For example, 2500 bytes are read as 1024, 1024 and 452.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 1024));
		byte[] chunk = new byte[1024];
		int remaining = length;
		while (remaining > 0)
		{
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0)
			{
				throw new EOFException();
			}
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}

	/**
	 * 发送包的规则,
	 * 1.发送队列中没有包时休息
	 * 2.接收队列已满时休息
	 */
	public final void run()
	{
		while (this.running)
		{
			// 1.先检察等待队列是否有包要发送,
			// 1.1没有:则休息
			// 1.2有 :判断接收队列是否满
			// 1.2.1 满,休息
			// 1.2.2 不满,跳出循环
			try
			{
				if (this.sendQueue.size <= 0)
				{
					Thread.sleep(this.interval);
					continue;
				}
				else
				{
					//有包要发送
					if (this.receiveQueue.size >= 2) //接收队列已满
					{
						Thread.sleep(this.interval);//时间暂停
						continue;
					}
				}
			}
			catch (Exception ex)
			{
			}

			HttpConnection connection = null;
			OutputStream out = null;
			DataInputStream in = null;
			try
			{
				//1.发送数据
				if (this.mode == 1)
				{
					connection = (HttpConnection) Connector.open("http://" + this.host, Connector.READ_WRITE, true);
				}
				else
				{
					connection = (HttpConnection) Connector.open("http://" + this.gateway, Connector.READ_WRITE, true);
					connection.setRequestProperty("X-Online-Host", host);
				}
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				connection.setRequestProperty("Pragma", "no-cache");

				//取出等待发送的包
				byte[] body = (byte[]) this.sendQueue.peek();
				//保存内容的长度
				connection.setRequestProperty("Content-Length", body.length + "");
				connection.setRequestProperty("Connection", "close");
				out = connection.openOutputStream();
				out.write(body);//发送，如果发送此处有问题，后面就不往下走了
				try
				{
					out.close();
				}
				catch (Exception ex)
				{
				}

				int code;
				int length;
				//获取服务器返回码
				if ((code = connection.getResponseCode()) != HttpConnection.HTTP_OK)
				{
					connection.close();
					this.errorCount++;
					throw new Exception("error Code:" + code);
				}
				else
				{
					//先读长度，再读数据
					if ((length = (in = connection.openDataInputStream()).readInt()) < 0)
					{
						this.errorCount++;
						throw new Exception("error get length");
					}
					else
					{
						//移除已发送的包（发送时已被强制入队挤掉的不再移除）
						synchronized (this)
						{
							// Identity check under the same lock as enqueue. If a forced enqueue
							// already pushed this packet out, the new head must stay.
							if (this.sendQueue.peek() == body)
							{
								this.sendQueue.removeFirst();
							}
						}
						byte[] received = readBody(in, length);
						// Cannot fail for space: the loop only gets here while the receive queue
						// held fewer than 2, and only this thread adds to it.
						this.receiveQueue.add(received);
						try
						{
							in.close();
							connection.close();
						}
						catch (Exception ex)
						{
						}
						this.errorCount = 0;
						//暂停线程
						try
						{
							Thread.sleep(this.interval);
						}
						catch (Exception ex)
						{
						}
					}
				}
			}
			catch (Exception ex)
			{
				// Each close is tried on its own, so one failing close does not skip the others.
				errorCount++;
				//出错时关闭流和连接
				try
				{
					out.close();
				}
				catch (Exception e)
				{
				}
				try
				{
					in.close();
				}
				catch (Exception e)
				{
				}
				try
				{
					connection.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
}
