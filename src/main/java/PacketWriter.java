/*
 * Builds a packet in memory: writes go through a DataOutputStream into a byte buffer, and
 * toByteArray returns everything written so far.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class PacketWriter
{
	public DataOutputStream stream = null;
	public ByteArrayOutputStream buffer = null;

	public PacketWriter() throws Exception
	{
		buffer = new ByteArrayOutputStream();
		stream = new DataOutputStream(buffer);
	}

	public final void writeInt(int value) throws Exception
	{
		stream.writeInt(value);
	}

	public final void writeString(String value) throws Exception
	{
		// writeUTF puts a two-byte length before the modified UTF-8 bytes.
		stream.writeUTF(value);
	}

	public final void writeBytes(byte[] value) throws Exception
	{
		stream.write(value);
	}

	public final void flush() throws Exception
	{
		stream.flush();
	}

	public final void close() throws Exception
	{
		stream.close();
		stream = null;
		buffer.close();
		buffer = null;
	}

	public final byte[] toByteArray()
	{
		try
		{
			return buffer.toByteArray();
		}
		catch(Exception e)
		{
			// This is also reached after close, when buffer is null.
			return null;
		}
	}
}
