/*
 * Keeps app-wide values in static fields: constants for a storage folder, a file name, timeouts
 * and numeric mode codes, plus mutable fields for versions, paging, server path, address, port and
 * text encoding. The mutable fields start at zero, null or empty and are shared by every reader in
 * the process.
 */
package com.selritia.jxt_hbedu.client.config;

public class Global {
	
	public static final String path = "selritia/";
	public static final String appName = "OA.apk";
	
	public static int localVersion = 0;
	public static int serverVersion = 0;
	
	//每页列表数量
	public static int pageSize = 20;
	/**
	 * Page numbering starts at 1, not 0.
	 */
	public static int pageNum = 1;

	public final static int SEND = 0;       
	public final static int RECV = 1;      
	public final static int SEND_TRANSPOND = 2;      //转发
	public final static int RECV_TRANSPOND = 3;      //接收转发
	public final static int RESEND_MAIL = 4;  
	 
	public final static int MAIL_TRANSPOND = 10;
	public final static int MAIL_REPLY = 11;
	
	public static final int CONNECT_TIMEOUT=10000;
	public static final int SOCKET_TIMEOUT=20000;
	
	//WebServer地址
	public static String WebServerPath=null;
	public static String fileRoot=null;
	//Address地址(ip)
	public static String address = "";
	public static int port = 0;
	public static String encoding="Unicode";
	public static int attachmentNum = 10;
	
	public static String VersionUrl = "http://mobile.example/version.txt";
}
