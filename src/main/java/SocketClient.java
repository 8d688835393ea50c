/*
 * Runs a background thread that sends queued byte packets over a socket one at a time and collects
 * each reply for the caller. Each send writes a header line, a Length line and the body, then
 * reads a 4-byte big-endian length and that many bytes into receiveQueue. Callers add packets with
 * enqueue and poll replies with receive; run sends only when a packet is queued and fewer than two
 * replies wait. On an error the loop drops the connection and reconnects on its next pass, and the
 * packet stays queued until a reply length arrives.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class SocketClient
  implements Runnable
{
  public String address = "";

  private boolean running = true;
  private FixedQueue sendQueue = null, receiveQueue = null;
  private int failCount = 0;
  private StreamConnection connection = null;
  private DataInputStream input = null;
  private DataOutputStream output = null;
  private boolean connected = false;
  private String header = "socket";
  private int retryDelay = 200;

  public SocketClient(String header, String address)
  {
    this.address = address;
    this.header = header;
    sendQueue = new FixedQueue(2);
    receiveQueue = new FixedQueue(2);
  }
  public synchronized final void start()
  {
    new Thread(this).start();
  }
  /**
   * Without force, a full queue rejects the data; with force, the oldest pending packet is dropped
   * once two are waiting so the new one fits.
   */
  public synchronized final boolean enqueue(byte[] data, boolean force)
  {
    if (!force)
    {
      if (!sendQueue.add(data))
        return false;
    }
    else
    {
      if (sendQueue.size >= 2)
        sendQueue.removeFirst();
      if (!sendQueue.add(data))
        return false;
    }
    return true;
  }
  private synchronized boolean connect()
  {
    try
    {
      if (connected)
        return true;
      // The third argument asks Connector for timeout exceptions; on failure all stream fields are
      // left null.
      connection = (StreamConnection)Connector.open("socket://" + address, Connector.READ_WRITE, true);
      input = connection.openDataInputStream();
      output = connection.openDataOutputStream();
      connected = true;
    }
    catch (Exception e)
    {
      connected = false;
      connection = null;
      input = null;
      output = null;
      failCount++;
      return false;
    }
    return true;
  }
  /**
   * Close errors are ignored, and the fields are cleared regardless, so the next connect opens
   * fresh streams.
   */
  private synchronized void disconnect()
  {
    if (!connected)
      return;
    try
    {
      input.close();
      output.close();
      connection.close();
    }
    catch (Exception e) { }
    connected = false;
    connection = null;
    input = null;
    output = null;
  }

  private byte[] readPayload(int len) throws IOException
  {
    // Reads chunks of at most 1024 bytes until len bytes arrive, for example up to 1024, 1024 and
    // 452 for 2500 bytes; len 0 returns an empty array. End of stream before len bytes throws
    // EOFException.
    byte[] chunk = new byte[Math.min(len, 1024)];
    ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
    int remaining = len;
    while (remaining > 0)
    {
      int n = input.read(chunk, 0, Math.min(remaining, chunk.length));
      if (n < 0)
        throw new EOFException();
      buf.write(chunk, 0, n);
      remaining -= n;
    }
    return buf.toByteArray();
  }

  /**
   * Takes the oldest reply, removing the head even when the queue is empty, and returns the bytes
   * a PacketWriter produces from it; null means no reply was waiting or an error occurred.
   */
  public synchronized final byte[] receive()
  {
    try
    {
      byte[] data = (byte[])receiveQueue.peek();
      receiveQueue.removeFirst();
      if (data == null)
        return null;
      PacketWriter pw = new PacketWriter();
      pw.writeBytes(data);
      pw.flush();
      data = pw.toByteArray();
      pw.close();
      return data;
    }
    catch (Exception e) { }
    return null;
  }
  public synchronized final void reset()
  {
    disconnect();
    sendQueue.clear();
    receiveQueue.clear();
  }
  public final void run()
  {
    while (running)
    {
      try
      {
        // The loop idles while nothing is queued or two replies already wait, so it never produces
        // replies faster than receive drains them.
        if (sendQueue.size <= 0)
        {
          Thread.sleep(retryDelay);
          continue;
        }
        if (receiveQueue.size >= 2)
        {
          Thread.sleep(retryDelay);
          continue;
        }
      }
      catch (Exception e)
      {
      }
      if (!connected)
      {
        // Failed connects retry after 50 ms rather than the usual delay.
        if (!connect())
        {
          try
          {
            Thread.sleep(50);
          }
          catch (Exception e) { };
          continue;
        }
      }
      try
      {
        byte[] data = (byte[])sendQueue.peek();
        // Request framing: the header text and CRLF, a Length line with the body size, a blank
        // line, then the raw body.
        String packet = header + "\r\n";
        output.write(packet.getBytes());
        packet = "Length: "+data.length+"\r\n\r\n";
        output.write(packet.getBytes());
        output.write(data);
        output.flush();
        int len = input.readInt();
        if (len >= 0)
        {
          synchronized (this)
          {
            // The sent packet is removed only if it is still at the head, because enqueue with
            // force or reset may have changed the queue while this thread waited for the reply.
            if (sendQueue.peek() == data)
              sendQueue.removeFirst();
          }
          data = readPayload(len);
          receiveQueue.add(data);
          try
          {
            Thread.sleep(retryDelay);
          }
          catch (Exception e) { }
          failCount = 0;
        }
        else
        {
          // A negative length goes to the catch, which disconnects, so the packet is resent on a
          // fresh connection.
          failCount++;
          throw new Exception("error get length");
        }
      }
      catch (Exception e)
      {
        failCount++;
        disconnect();
      }
    }
  }
}
