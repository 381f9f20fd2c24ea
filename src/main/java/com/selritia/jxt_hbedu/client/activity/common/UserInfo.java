/*
 * Static profile of the current user; ids start at -1 and strings start empty until assigned.
 */
package com.selritia.jxt_hbedu.client.activity.common;

public class UserInfo {

	public static int userId = -1;
	public static String userName = "";
	public static int departmentId = -1;
	public static String departmentName = "";
	public static int companyId = -1;
	public static String companyName = "";
	public static String phoneNum = "";
}
