/*
 * Keeps one process-wide TCP connection to Global.address and Global.port and wraps its streams in
 * DataInputStream and DataOutputStream. getConnector creates and connects the single static
 * instance on first use and reconnects it when it reports not connected. Writes flush immediately,
 * reads pass straight to the stream, and I/O failures are printed and rethrown so Transport can
 * react. close and init clear the static slot, so the next getConnector call builds a fresh
 * instance.
 */
package com.selritia.jxt_hbedu.client.transport;

import android.util.Log;

import com.selritia.jxt_hbedu.client.config.Global;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class Connector {
	String address;
	int port;
	Socket socket = null;

	DataInputStream inputStream = null;
	DataOutputStream outputStream = null;

	/**
	 * setTimeout applies its value to the socket only, so getTimeout keeps returning this initial
	 * 10000.
	 */
	int timeout = 10000;

	/**
	 * The constructor is private, so instances come only from getConnector.
	 */
	private Connector(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * If no socket exists yet, the resulting exception is caught and printed, and the call does
	 * nothing.
	 */
	public void setTimeout(int timeout) {
		try {
			socket.setSoTimeout(timeout);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static Connector connector;

	/**
	 * If the first connect throws, the new instance is already stored with a null socket and is
	 * returned anyway; the next call retries because isConnected reports false.
	 */
	public static Connector getConnector() {
		try {
			if (connector == null) {
				connector = new Connector(Global.address, Global.port);
				connector.connect();
				connector.setTimeout(10000);
			}
			if (!connector.isConnected()) {
				connector.connect();
			}
		} catch (Exception ex) {
			Log.v("l", ex.getMessage(), ex);
		}

		return connector;
	}

	/**
	 * Any failure is printed and rethrown, so callers such as Transport see that the reconnect
	 * failed.
	 */
	public void connect() throws Exception {
		try {
			socket = new Socket(address, port);

			inputStream = new DataInputStream(socket.getInputStream());
			outputStream = new DataOutputStream(socket.getOutputStream());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public boolean isClosed() {
		// A connector without a socket yet counts as closed.
		return socket == null ? true : socket.isClosed();
	}

	public boolean isConnected() {
		return socket == null ? false : socket.isConnected();
	}

	/**
	 * Both directions are shut down before close; clearing the static slot makes getConnector
	 * create a new instance, while a caller still holding this one can call connect to reopen it.
	 */
	public void close() {
		try {
			if (socket != null) {
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
				connector = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Flushing after every write sends the whole request at once instead of leaving it in the
	 * stream buffer.
	 */
	public void write(byte[] data) throws Exception {
		try {
			outputStream.write(data);
			outputStream.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public void write(byte[] buffer, int off, int len) throws Exception {
		try {
			outputStream.write(buffer, off, len);
			outputStream.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * The stream may return fewer than len bytes, or -1 at end of stream.
	 */
	public int read(byte[] buffer, int off, int len) throws Exception {
		try {
			return inputStream.read(buffer, off, len);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Returns one byte as 0–255, or -1 at end of stream.
	 */
	public int read() throws Exception {
		try {
			return inputStream.read();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	public static void init() {
		try {
			if (connector != null) {
				connector.close();
				connector = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
