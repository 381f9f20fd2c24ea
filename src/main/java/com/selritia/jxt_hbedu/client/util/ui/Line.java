/*
 * Converts line breaks between the client form "\n" and the server form "\r\n"; every method turns
 * null into an empty string.
 */
package com.selritia.jxt_hbedu.client.util.ui;

/**
 * 处理内容换行辅助类
 */
public class Line {
	
	/**
	 * 客户端处理换行
	 * @param string
	 * @return
	 */
	public static String toServer(String string) {
		if (string != null) {
			// Each "\n" gains a "\r", so "a\nb" becomes "a\r\nb"; input that already holds "\r\n"
			// becomes "a\r\r\nb".
			string = string.replace("\n", "\r\n");
		} else {
			string = "";
		}
		return string;
	}
	
	/**
	 * 服务器端处理换行
	 * @param string
	 * @return
	 */
	public static String fromServer(String string) {
		if (string != null) {
			string = string.replace("\r\n", "\n");
		} else {
			string = "";
		}
		return string;
	}
	
	public static String fromServer2(String string) {
		if (string != null) {
			// Also strips exact lowercase paragraph tags: "<p>a</p>\r\nb" becomes "a\nb".
			string = string.replace("<p>", "");
			string = string.replace("</p>", "");
			string = string.replace("\r\n", "\n");
		} else {
			string = "";
		}
		return string;
	}

}
