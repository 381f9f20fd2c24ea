package oastub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in OA server: the binary encoding of the client's protocol. Integers and longs are
 * little-endian; a string is an int32 byte count and UTF-16 bytes. Requests from the client (on the
 * JVM) carry big-endian UTF-16, replies are written little-endian, as the client reads them.
 */
public final class Wire
{
	private Wire()
	{
	}

	/** Reads a request body. */
	public static final class In
	{
		private final ByteBuffer buf;

		public In(byte[] body)
		{
			buf = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		}

		public int readInt()
		{
			return buf.remaining() >= 4 ? buf.getInt() : 0;
		}

		public long readLong()
		{
			return buf.remaining() >= 8 ? buf.getLong() : 0;
		}

		public boolean readBoolean()
		{
			return buf.hasRemaining() && buf.get() != 0;
		}

		public String readString()
		{
			int n = Math.min(Math.max(readInt(), 0), buf.remaining());
			byte[] b = new byte[n];
			buf.get(b);
			return new String(b, StandardCharsets.UTF_16BE);
		}

		/** The 80-byte session block: int32 length, the code, zero padding. */
		public String readSession()
		{
			int start = buf.position();
			String code = readString();
			buf.position(Math.min(buf.limit(), Math.max(buf.position(), start + 80)));
			return code;
		}

		public byte[] readBytes(int n)
		{
			byte[] b = new byte[Math.min(Math.max(n, 0), buf.remaining())];
			buf.get(b);
			return b;
		}

		public int remaining()
		{
			return buf.remaining();
		}
	}

	/** Writes a reply body. */
	public static final class Out
	{
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		public Out writeInt(int v)
		{
			out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array());
			return this;
		}

		public Out writeLong(long v)
		{
			out.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v).array());
			return this;
		}

		public Out writeBoolean(boolean v)
		{
			out.write(v ? 1 : 0);
			return this;
		}

		public Out writeString(String s)
		{
			byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_16LE);
			writeInt(b.length);
			out.writeBytes(b);
			return this;
		}

		public Out writeBytes(byte[] b)
		{
			out.writeBytes(b);
			return this;
		}

		public byte[] toByteArray()
		{
			return out.toByteArray();
		}
	}

	/** A whole packet: 16-byte header (length, serial, command, type) and body. */
	public static byte[] packet(int command, int type, byte[] body)
	{
		return new Out().writeInt(16 + body.length).writeInt(0).writeInt(command).writeInt(type)
				.writeBytes(body).toByteArray();
	}
}
