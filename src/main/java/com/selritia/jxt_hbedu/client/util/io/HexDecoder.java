/*
 * Turns bytes into uppercase hexadecimal characters, two per byte with the high 4 bits first, so
 * {0x1F} becomes "1F".
 */
package com.selritia.jxt_hbedu.client.util.io;

public class HexDecoder {
	public HexDecoder() {

	}

	public int getCharCount(byte[] bytes, int index, int count) {
		return Math.min(bytes.length - index, count) * 2;
	}

	/**
	 * Gets a hex char for a 4-bit value
	 * 
	 * @param b
	 */
	public static char GetChar(byte b) {
		if (b <= 9) {
			return (char) (b + 0x30);
		} else {
			return (char) ((b - 0x0A) + 0x41);
		}
	}

	public int getChars(byte[] bytes, int byteIndex, int byteCount, char[] chars, int charIndex) {
		int charCount = getCharCount(bytes, byteIndex, byteCount);
		for (int i = byteIndex; i < byteCount; i++) {
			// The mask is needed because >> keeps the sign: 0xAF as a byte is -81, -81 >> 4 is -6,
			// and -6 & 0x0F is 10, giving 'A'.
			byte upperValue = (byte) ((bytes[i] >> 4) & 0x0F);
			byte lowerValue = (byte) (bytes[i] & 0x0F);

			chars[charIndex] = GetChar(upperValue);
			chars[charIndex + 1] = GetChar(lowerValue);
			charIndex += 2;
		}

		return charCount;
	}

	public char[] getChars(byte[] bytes) {

		int charCount = getCharCount(bytes, 0, bytes.length);

		char[] chars = new char[charCount];
		getChars(bytes, 0, bytes.length, chars, 0);

		return chars;
	}
}
