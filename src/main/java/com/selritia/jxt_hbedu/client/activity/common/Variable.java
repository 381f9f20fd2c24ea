/*
 * Static state that screens share for the whole process: attachment slots, recipient selections,
 * user lists, Search's cached rows and the current unit and department. Values persist across
 * screens until code resets them. For example, Search's constructor clears list and listNum, and
 * TopBar's back button on UnitDepActivity clears both department lists.
 */
package com.selritia.jxt_hbedu.client.activity.common;

import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.user.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Variable {
	
	public static int fileNum = 0;	
	/**
	 * The array length is fixed at Global.attachmentNum and its slots start as null. Search's
	 * constructor resets fileNum but not the array.
	 */
	public static File[] fileArray = new File[Global.attachmentNum];
	public static File file = null;
	public static int pathNum = 0;
	public static String contentName = "";
	public static String contentPath = "";
	public static String[] oldAttName;
	public static String[] oldPath;
	
	public static int docFileNum = 0;	
	/**
	 * A separate set of attachment slots of the same size, kept apart from fileArray.
	 */
	public static File[] docFileArray = new File[Global.attachmentNum];
	public static File docFile = null;	
			
	public static String userPhone = "";
	public static String userName = "";
	public static String userIdStr = "";
	public static HashMap<String,Integer> map = null;
	/**
	 * Three parallel lists for chosen recipients, by phone, name and id string.
	 */
	public static List<String> userPhoneList = new ArrayList<String>();
	public static List<String> userNameList = new ArrayList<String>();
	public static List<String> userIdStrList = new ArrayList<String>();
	
	public static List<User> userList = new ArrayList<User>();
	public static List<User> selectUserList = new ArrayList<User>();
	
	/**
	 * Row count of the cached list. Search compares each incoming list's size against it to decide
	 * whether to cache the list or restore from the cache.
	 */
	public static int listNum = 0;
	public static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	
	//部门站点变量
	public static int preDepartment = -1;
	public static String preDepartmentName = "";
	public static int unitId = -1;
	public static int departmentId = -1;
	public static String unitName = "";
	public static String departmentName = "";
	
	/**
	 * The working department list, with copyDepartmentList as a second list of the same shape.
	 * TopBar clears both together.
	 */
	public static List<Map<String, String>> departmentList = new ArrayList<Map<String, String>>();
	public static List<Map<String, String>> copyDepartmentList = new ArrayList<Map<String, String>>();
}
