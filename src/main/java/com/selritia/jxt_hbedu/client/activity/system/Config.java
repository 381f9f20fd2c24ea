/*
 * Holds only public string constants whose values are key names, each a fixed word followed by an
 * underscore, so callers share one spelling of each key. The class has no methods and no state.
 */
package com.selritia.jxt_hbedu.client.activity.system;

/**
 * 说   明： 将一系列变量定义为静态常量
 */
public class Config{
	public static final String USER_NAME = "userName_";
	public static final String PASSWORD = "password_";
	public static final String SYSTEM_ADDRESS = "systemAddress_";
	public static final String SYSTEM_PORT =  "systemPort_";
	public static final String SYSTEM =  "system_";
	public static final String WEB_SERVER_PATH = "WebServerPath_";
	public static final String SYSTEM_NAME = "systemName_";
	public static final String SYSTEM_ID = "systemId_";
	public static final String LAST_SELECTED_DIS = "lastSelectedDis_";
	public static final String LAST_SELECTED_SYSTEM_NAME = "lastSelectedSystemName_";
	public static final String LAST_SELECTED_SYSTEM_ID = "lastSelectedSystemId_";
	public static final String LAST_LOGIN_SYSTEM="lastLoginSystem_";
	}
