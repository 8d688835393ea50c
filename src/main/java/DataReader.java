/*
 * Wraps a byte array in a DataInputStream and reads big-endian ints, bytes and modified-UTF
 * strings from it in order. The stream field is public so callers can check available(). close()
 * nulls both streams, so later reads throw.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class DataReader {
	public ByteArrayInputStream stream = null;
	public DataInputStream input = null;

	public DataReader(byte data[]) throws Exception {
		stream = new ByteArrayInputStream(data);
		input = new DataInputStream(stream);
	}

	public final int readInt() throws Exception {
		return input.readInt();
	}

	public final String readUTF() throws Exception {
		return input.readUTF();
	}

    public final byte readByte() throws Exception {
		return input.readByte();
	}

	public final void close() throws Exception {
		input.close();
		input = null;
		stream.close();
		stream = null;
	}
}
