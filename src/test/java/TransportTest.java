/*
 * Runs both transports against HeldServer, a local server that reads HTTP posts and length-framed
 * socket requests alike, records each packet's type and can hold or spoil an answer. The first
 * test fills the send queue while one packet is held, first over HTTP with netType 0 and then over
 * the socket client with netType 1, and checks that a forced packet still lets all three arrive in
 * order. The second answers one packet with a negative length and checks that the client closes
 * the connection and sends the packet again. The third checks that PacketWriter copies a byte
 * array whole.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** Both transports' send queues and connections, against a server that answers when the test lets it. */
public class TransportTest
{
	@Test
	public void forcedPacketWhileOneIsSentLosesNoOther() throws Exception
	{
		Game game = Phone.title();
		// The shared Game keeps these for later tests, so finally puts them back.
		String host = game.netConfig.host, address = game.socketClient.address;
		try (HeldServer server = new HeldServer())
		{
			game.netConfig.host = "127.0.0.1:" + server.port;
			sendWhileHeld(game, server, 100);

			game.netType = 1;
			game.socketClient.reset();
			game.socketClient.address = "127.0.0.1:" + server.port;
			sendWhileHeld(game, server, 200);
		}
		finally
		{
			game.netType = 0;
			game.netConfig.host = host;
			game.socketClient.address = address;
			game.socketClient.reset();
		}
	}

	private static void sendWhileHeld(Game game, HeldServer server, int type) throws Exception
	{
		// Each call needs its own latch, since the previous call counted its latch down.
		server.held = new CountDownLatch(1);
		server.hold = type;
		game.sendPacket(packet(type), false);
		game.sendPacket(packet(type + 1), false);
		// Once the server holds packet type, type + 1 waits in the client's queue.
		Phone.waitUntil(() -> server.types.contains(type));
		// the queue is full: the packet being sent gives way to the new one
		assertTrue(game.sendPacket(packet(type + 2), true));
		server.held.countDown();
		Phone.waitUntil(() -> server.types.contains(type + 2));
		// The pause lets any late or repeated packet arrive before the order is checked.
		Thread.sleep(300);
		// indexOf skips packets from earlier calls; the rest must be exactly these three, so none
		// is lost, reordered or sent twice.
		assertEquals(Arrays.asList(type, type + 1, type + 2), server.types.subList(server.types.indexOf(type), server.types.size()));
	}

	@Test
	public void badLengthClosesTheConnection() throws Exception
	{
		Game game = Phone.title();
		String host = game.netConfig.host;
		try (HeldServer server = new HeldServer())
		{
			game.netConfig.host = "127.0.0.1:" + server.port;
			server.bad = 300;
			game.sendPacket(packet(300), false);
			// closed stays null until serve has seen what the client did after the negative
			// length.
			Phone.waitUntil(() -> server.closed != null);
			assertTrue(server.closed);
			// the packet is sent again, and answered
			Phone.waitUntil(() -> server.types.size() == 2);
		}
		finally
		{
			game.netConfig.host = host;
		}
	}

	@Test
	public void packetBytesAreCopiedWhole() throws Exception
	{
		PacketWriter writer = new PacketWriter();
		writer.writeBytes(new byte[] { 7, 1 });
		writer.flush();
		assertArrayEquals(new byte[] { 7, 1 }, writer.toByteArray());
	}

	private static byte[] packet(int type)
	{
		// Bytes 2 and 3 hold the type big-endian: 300 gives 0, 0, 1, 44, and serve decodes it back
		// the same way.
		return new byte[] { 0, 0, (byte) (type >> 8), (byte) type };
	}

	/**
	 * Reads HTTP posts and socket frames alike and answers each with an empty payload; holds the answer to the
	 * packet of type `hold` until `held` is counted down, and answers `bad` once with a negative length.
	 */
	static final class HeldServer implements AutoCloseable
	{
		/**
		 * Port 0 lets the system pick a free port, read back on the next line.
		 */
		final ServerSocket socket = new ServerSocket(0);
		final int port = socket.getLocalPort();
		final List<Integer> types = new CopyOnWriteArrayList<>();
		volatile int hold, bad;
		volatile CountDownLatch held;
		volatile Boolean closed;

		HeldServer() throws Exception
		{
			Thread thread = new Thread(() ->
			{
				while (!socket.isClosed())
				{
					try (Socket s = socket.accept())
					{
						serve(s);
					}
					catch (Exception e)
					{
					}
				}
			});
			thread.setDaemon(true);
			thread.start();
		}

		/**
		 * DataInputStream.readLine is deprecated but enough for the ASCII header lines.
		 */
		@SuppressWarnings("deprecation")
		private void serve(Socket s) throws Exception
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true)
			{
				String line = in.readLine();
				if (line == null)
				{
					return;
				}
				boolean http = line.startsWith("POST");
				int length = 0;
				while (!(line = in.readLine()).isEmpty())
				{
					int colon = line.indexOf(':');
					// The suffix test matches both HTTP's Content-Length and the socket frame's
					// Length header.
					if (colon > 0 && line.substring(0, colon).toLowerCase().endsWith("length"))
					{
						length = Integer.parseInt(line.substring(colon + 1).trim());
					}
				}
				byte[] body = new byte[length];
				in.readFully(body);
				int type = (body[2] & 0xff) << 8 | body[3] & 0xff;
				types.add(type);
				if (type == hold)
				{
					// Clearing hold first means only the first packet of that type is held.
					hold = 0;
					held.await();
				}
				// The negative length goes out only once, while closed is still null, so the
				// resent packet gets a normal answer.
				int answer = type == bad && closed == null ? -1 : 0;
				if (http)
				{
					// a body longer than the client reads
					out.writeBytes("HTTP/1.1 200 OK\r\nContent-Length: 8\r\nConnection: close\r\n\r\n");
					out.writeInt(answer);
					out.writeInt(0);
				}
				else
				{
					out.writeInt(answer);
				}
				out.flush();
				if (answer < 0)
				{
					// A read giving end of stream or a reset shows the client closed; if nothing
					// comes in 3 seconds, closed is false.
					s.setSoTimeout(3000);
					try
					{
						closed = in.read() < 0;
					}
					catch (SocketTimeoutException e)
					{
						closed = false;
					}
					catch (IOException e)
					{
						closed = true; // reset: closed with the rest unread
					}
					return;
				}
				if (http)
				{
					// An HTTP exchange ends after one request, matching the Connection: close
					// header sent.
					return;
				}
			}
		}

		public void close() throws Exception
		{
			socket.close();
		}
	}
}
