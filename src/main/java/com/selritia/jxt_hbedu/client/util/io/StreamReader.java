/*
 * Reads values back from a byte array in the layout StreamWriter produces: integers low byte
 * first, strings and byte blocks after a 4-byte length. Each call consumes bytes from the same
 * position, so fields must be read in the order they were written.
 */
package com.selritia.jxt_hbedu.client.util.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * @ClassName: StreamReader
 * @Description: 读取数据流，其吸收字节数组作为参数
 */
public class StreamReader {
	ByteArrayInputStream inputStream;

	public StreamReader(byte[] buff) {
		inputStream = new ByteArrayInputStream(buff);
	}

	public void skip(int skip) {
		inputStream.skip(skip);
	}

	public int readInt() {
		byte[] buff = new byte[4];// 将前4个字节的信息读进缓冲区
		// If fewer than 4 bytes remain, the missing high bytes stay zero.
		inputStream.read(buff, 0, 4);
		return TypeUtils.byte2int(buff);
	}

	public long readLong() {
		byte[] buff = new byte[8];// 将前8个字节的信息读进缓冲区
		inputStream.read(buff, 0, 8);
		return TypeUtils.byte2long(buff);
	}

	public boolean readBoolean() {
		byte[] buff = new byte[1];// 将前1个字节的信息读进缓冲区
		inputStream.read(buff, 0, 1);
		return TypeUtils.byte2Boolean(buff[0]);
	}

	public String readString() {
		byte[] buff = new byte[4];
		inputStream.read(buff, 0, 4);
		int length = boundedLength(TypeUtils.byte2int(buff));
		buff = new byte[length];
		inputStream.read(buff, 0, length);
		return TypeUtils.byte2String(buff);
	}

	public byte[] readBytes(int count) {
		byte[] buff = new byte[count];
		inputStream.read(buff, 0, count);
		return buff;
	}

	public byte[] readBytes() {
		int count = boundedLength(readInt());
		byte[] buff = new byte[count];
		inputStream.read(buff, 0, count);
		return buff;
	}

	/**
	 * Caps a length prefix to what is left: -5 gives 0, and 100 with 10 bytes remaining gives 10.
	 */
	private int boundedLength(int length) {
		if (length < 0) {
			return 0;
		}
		return Math.min(length, inputStream.available());
	}

	public double readDouble() {
		try {
			byte[] buff = new byte[8];// 将前8个字节的信息读进缓冲区
			inputStream.read(buff, 0, 8);
			byte[] buff2 = new byte[8];
			// Reversing turns the stored low-byte-first order into the high-byte-first order
			// DataInputStream expects; any exception gives 0.
			for (int i = 0; i < buff.length; i++)
				buff2[7 - i] = buff[i];
			DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(buff2));
			return dataInputStream.readDouble();
		} catch (Exception e) {
		}
		return 0;
	}
}
