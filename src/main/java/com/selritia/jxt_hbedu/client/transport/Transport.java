/*
 * Sends a command and reads back one length-prefixed reply over the shared Connector. submit
 * serializes exchanges across all Transport instances with a class-level lock, writes the
 * serialized command, and reads a reply only if the write succeeded. On a write or read error the
 * connection is closed and reopened before the failure is reported, so the next call starts on a
 * new socket.
 */
package com.selritia.jxt_hbedu.client.transport;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;
import com.selritia.jxt_hbedu.client.util.io.TypeUtils;

import java.io.IOException;

public class Transport {

	/**
	 * Fetched on the first submit and kept afterwards; after a close, this reference still points
	 * to the reconnected instance.
	 */
	private Connector connector;

	/**
	 * 发送并接收 command
	 * 
	 * @param command
	 *            传送的 command
	 * @return 接收到的 command
	 */
	public synchronized BaseCommand submit(BaseCommand command) {
		BaseCommand ret = null;
		
		// The lock is on the class because each service owns a separate Transport but all share
		// one socket; without it, two requests and their replies could interleave.
		synchronized (Transport.class) {
			try {
				if (connector == null) {
					connector = Connector.getConnector();
				}
				// send returns false after it has reconnected on a write failure, and in that case
				// ret stays null.
				Boolean rs = send(command);
				Log.i("log", "Tran boolean:" + rs);
				if (rs) {
					ret = this.receive();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return ret;
	}

	private Boolean send(BaseCommand command) {
		Boolean rs = true;
		try {
			byte[] data = command.toByteArray();
			connector.write(data);
		} catch (Exception ex) {
			ex.printStackTrace();
			connector.close();
			try {
				connector.connect();
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
			rs = false;
		}
		return rs;
	}

	private BaseCommand receive() throws Exception {
		byte[] bytes = new byte[4];
		byte index = 0;
		int len;
		BaseCommand command;
		try {
			index = 0;
			// The first four bytes of every reply are its length header.
			len = this.connector.read(bytes, index, 4);
			if (len < 0) {
				throw new IOException("read data error");
			}

			// The length counts the header itself, because the header is copied into the buffer
			// first and the loop stops once the buffer reaches that length; for a header of 20, 16
			// more single-byte reads follow.
			int packageLength = TypeUtils.byte2int(bytes);
			StreamWriter stream = new StreamWriter();
			stream.write(bytes);

			while (stream.length() < packageLength) {
				int b = this.connector.read();
				if (b < 0) {
					throw new IOException("read data error");
				}
				stream.write((byte) b);
			}
			// The whole frame, header included, is passed to BaseCommand.
			command = new BaseCommand(stream.toByteArray());

		} catch (IOException ex) {
			ex.printStackTrace();
			connector.close();
			connector.connect();
			throw new Exception("网络出现异常.");
		} catch (Exception ex) {
			Log.e("Transport", ex.getMessage(), ex);
			connector.close();
			connector.connect();
			throw ex;
		}

		return command;
	}
}
