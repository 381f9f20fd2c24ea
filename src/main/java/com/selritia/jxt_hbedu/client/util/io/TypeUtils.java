/*
 * Converts between Java values and the byte layouts used by StreamReader and StreamWriter.
 * Integers and longs are stored low byte first, booleans as one byte, and strings in
 * Global.encoding minus two leading bytes that byte2String restores as 0xFF 0xFE. short2byte
 * instead puts the high byte first. The string conversions print the stack trace and return null
 * instead of throwing.
 */
package com.selritia.jxt_hbedu.client.util.io;

import com.selritia.jxt_hbedu.client.config.Global;

/**
 * @ClassName: TypeUtils
 * @Description: 类型转换相关函数
 */
public class TypeUtils {

	/**
	 * 基本类型转化
	 */

	public static String byte2String(byte[] b, int offset, int count) {
		String s = null;
		try {
			// An encoding problem or an offset and count outside the array leave s as null.
			s = new String(b, offset, count, Global.encoding);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String byte2String(byte[] b, int offset, int count, String encoding) {
		String s = null;
		try {
			s = new String(b, offset, count, encoding);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String byte2String(byte[] b) {
		try {
			// b is copied in after a 0xFF 0xFE prefix, undoing the two bytes that string2byte and
			// StreamWriter.writeString strip before storing.
			byte[] buff = new byte[b.length + 2];
			// 字节序标记(BOM)
			buff[0] = (byte) 0xFF;
			buff[1] = (byte) 0xFE;
			for (int i = 0; i < b.length; i++) {
				buff[i + 2] = b[i];
			}
			return new String(buff, Global.encoding);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Boolean byte2Boolean(byte b) {
		Boolean result;
		// Any nonzero byte counts as true, not only 1.
		if (b == 0)
			result = false;
		else
			result = true;
		return result;
	}

	public static byte boolean2Byte(Boolean value) {
		byte result;
		if (value.booleanValue())
			result = (byte) 1;
		else
			result = (byte) 0;
		return result;
	}

	// -------------------- byte to int ---------------------
	/**
	 * 从byte数组中取int数值，本方法适用于(低位在前，高位在后)的顺序。和int2byte()的转换过程是可逆的
	 * 
	 * @param buf
	 * @param offset
	 *            起始位置
	 * @return int数值
	 */
	public static int byte2int(byte[] buf, int offset) {
		// Masking with 0xFF stops sign extension: byte 0x80 is -128, which would set all the upper
		// bits of the int, but masked it is 128.
		int b0 = buf[offset + 0] & 0x00FF;
		int b1 = buf[offset + 1] & 0x00FF;
		int b2 = buf[offset + 2] & 0x00FF;
		int b3 = buf[offset + 3] & 0x00FF;
		return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
	}

	public static int byte2int(byte[] buf) {
		int b0 = buf[0] & 0x00FF;
		int b1 = buf[1] & 0x00FF;
		int b2 = buf[2] & 0x00FF;
		int b3 = buf[3] & 0x00FF;
		return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
	}

	public static long byte2long(byte[] b) {
		// The cast to long sign-extends a negative byte, so the mask keeps only its low 8 bits
		// before shifting.
		long firstByte = (0x00000000000000FFL & (long) b[0]);
		long secondByte = (0x00000000000000FFL & (long) b[1]);
		long thirdByte = (0x00000000000000FFL & (long) b[2]);
		long fourthByte = (0x00000000000000FFL & (long) b[3]);
		long fifthByte = (0x00000000000000FFL & (long) b[4]);
		long sixthByte = (0x00000000000000FFL & (long) b[5]);
		long seventhByte = (0x00000000000000FFL & (long) b[6]);
		long eigthByte = (0x00000000000000FFL & (long) b[7]);
		return (eigthByte << 56) | (seventhByte << 48) | (sixthByte << 40) | (fifthByte << 32) | (fourthByte << 24) | (thirdByte << 16) | (secondByte << 8) | firstByte;
	}

	public static long byte2long(byte[] b, int offset) {
		long firstByte = (0x00000000000000FFL & (long) b[offset + 0]);
		long secondByte = (0x00000000000000FFL & (long) b[offset + 1]);
		long thirdByte = (0x00000000000000FFL & (long) b[offset + 2]);
		long fourthByte = (0x00000000000000FFL & (long) b[offset + 3]);
		long fifthByte = (0x00000000000000FFL & (long) b[offset + 4]);
		long sixthByte = (0x00000000000000FFL & (long) b[offset + 5]);
		long seventhByte = (0x00000000000000FFL & (long) b[offset + 6]);
		long eigthByte = (0x00000000000000FFL & (long) b[offset + 7]);
		return (eigthByte << 56) | (seventhByte << 48) | (sixthByte << 40) | (fifthByte << 32) | (fourthByte << 24) | (thirdByte << 16) | (secondByte << 8) | firstByte;
	}

	// -------------------- int to byte ---------------------
	/**
	 * 将int数值转换为占四个字节的byte数组，本方法适用于(低位在前，高位在后)的顺序。和byte2int()的转换过程是可逆的
	 * 
	 * @param n
	 *            要转换的int值
	 * @return byte数组
	 */
	public static byte[] int2byte(int n) {
		// For 0x12345678 the bytes come out as 0x78, 0x56, 0x34, 0x12, and byte2int reverses this
		// exactly.
		byte[] b = new byte[4];
		b[3] = (byte) (n >> 24 & 0xff);
		b[2] = (byte) (n >> 16 & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		b[0] = (byte) (n & 0xff);
		return b;
	}

	public static void int2byte(int n, byte[] buf, int offset) {
		// The cast to byte already keeps the low 8 bits, so no mask is needed here.
		buf[offset + 3] = (byte) (n >> 24);
		buf[offset + 2] = (byte) (n >> 16);
		buf[offset + 1] = (byte) (n >> 8);
		buf[offset + 0] = (byte) (n);
	}

	public static byte[] short2byte(int n) {
		byte[] b = new byte[2];
		// High byte first, unlike int2byte: 0x1234 gives 0x12, 0x34, and bits above the lowest 16
		// are dropped.
		b[0] = (byte) (n >> 8);
		b[1] = (byte) n;
		return b;
	}

	public static void short2byte(int n, byte[] buf, int offset) {
		buf[offset] = (byte) (n >> 8);
		buf[offset + 1] = (byte) n;
	}

	public static byte[] long2byte(long n) {
		byte[] b = new byte[8];
		// Same order as int2byte over 8 bytes and the reverse of byte2long; b[0] holds the lowest
		// 8 bits.
		b[7] = (byte) (n >> 56);
		b[6] = (byte) (n >> 48);
		b[5] = (byte) (n >> 40);
		b[4] = (byte) (n >> 32);
		b[3] = (byte) (n >> 24);
		b[2] = (byte) (n >> 16);
		b[1] = (byte) (n >> 8);
		b[0] = (byte) n;
		return b;
	}

	public static void long2byte(long n, byte[] buf, int offset) {
		buf[offset + 7] = (byte) (n >> 56);
		buf[offset + 6] = (byte) (n >> 48);
		buf[offset + 5] = (byte) (n >> 40);
		buf[offset + 4] = (byte) (n >> 32);

		buf[offset + 3] = (byte) (n >> 24);
		buf[offset + 2] = (byte) (n >> 16);
		buf[offset + 1] = (byte) (n >> 8);
		buf[offset + 0] = (byte) n;
	}

	/**
	 * 字符串转换成byte数组
	 * 
	 * @param data
	 */
	public static byte[] string2byte(String data) {
		try {
			byte[] tmpbuff = data.getBytes(Global.encoding);
			// The first two encoded bytes are dropped, the same two that byte2String puts back as
			// 0xFF 0xFE.
			byte[] buff = new byte[tmpbuff.length - 2];
			for (int i = 0; i < buff.length; i++) {
				buff[i] = tmpbuff[i + 2];
			}
			return buff;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
