/*
 * Builds a byte array in memory from values appended in call order, the layout StreamReader reads
 * back. Integers and longs go low byte first, booleans as one byte, and strings and byte blocks
 * after a 4-byte length. Exceptions are logged rather than thrown. toByteArray and length report
 * everything written so far.
 */
package com.selritia.jxt_hbedu.client.util.io;

import android.util.Log;

import com.selritia.jxt_hbedu.client.config.Global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * @ClassName: StreamWriter
 * @Description: 写入timm格式的基本数据类型
 */
public class StreamWriter {
	ByteArrayInputStream inputStream;
	ByteArrayOutputStream outputStream;

	public StreamWriter() {
		outputStream = new ByteArrayOutputStream();
	}

	public void write(byte b) {
		outputStream.write(b);
	}

	/**
	 * 写入buffer内容 并不写入长度
	 * 
	 * @param buffer
	 */
	public void write(byte[] buffer) {
		try {
			outputStream.write(buffer);
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);
		}
	}

	public void writeInt(int value) {
		try {
			outputStream.write(TypeUtils.int2byte(value));
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);
		}
	}

	public void writeBoolean(boolean value) {
		try {
			outputStream.write(TypeUtils.boolean2Byte(value));
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);
		}
	}

	public void writeLong(long value) {
		try {
			outputStream.write(TypeUtils.long2byte(value));
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);
		}
	}

	public void writeString(String value) {
		try {
			// null and the empty string are written alike, as a length of 0 with no bytes after
			// it.
			if (value == null || value.equals("")) {
				writeInt(0);
			} else {
				byte[] buffer = value.getBytes(Global.encoding);
				// The first two bytes of the encoded string are dropped and the length counts only
				// what follows; TypeUtils.byte2String puts 0xFF 0xFE back in front when reading.
				outputStream.write(TypeUtils.int2byte(buffer.length - 2));
				outputStream.write(buffer, 2, buffer.length - 2);
			}
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);
		}
	}

	public void writeDouble(double value) {

	}

	/**
	 * 写入包括长度
	 * 
	 * @param buffer
	 */
	public void writeBytes(byte[] buffer) {
		try {
			int length = buffer.length;
			// The 4-byte length comes first, so StreamReader.readBytes() can find where the block
			// ends.
			writeInt(length);
			outputStream.write(buffer);
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);
		}
	}

	public byte[] toByteArray() {
		return outputStream.toByteArray();
	}

	public int length() {
		return outputStream.size();
	}

	/**
	 * 写入二进制文件,是以byte[]形式
	 * 
	 * @param path
	 */
	public Boolean writeFile(String path) {
		// True once the file's contents are appended; false for a missing or unreadable file.
		Boolean state = false;
		File file = new File(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (file.exists()) {
			try {
				byte[] buffer = new byte[4096];
				FileInputStream fis = new FileInputStream(path);
				int length = -1;
				while ((length = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, length);
				}
				byte[] bs = baos.toByteArray();
				// The whole file is held in memory and appended as one length-prefixed block.
				writeBytes(bs);
				state = true;
			} catch (IOException e) {
				state = false;
				e.printStackTrace();
			}

		}
		return state;
	}
}
