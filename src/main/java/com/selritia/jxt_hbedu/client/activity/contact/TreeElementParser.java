/*
 * Turns unit-tree text lines into TreeElement objects. Each line holds seven fields split on "▕→":
 * id, level, data, fold flag, has-child flag, has-parent flag and parent id. The data field is
 * itself split on commas into a number and two strings.
 */
package com.selritia.jxt_hbedu.client.activity.contact;

import java.util.ArrayList;
import java.util.List;

import com.selritia.jxt_hbedu.client.activity.contact.TreeElement.Data;

/**
 * 类功能描述：解析单位树的数据
 */
public class TreeElementParser {
	
	private static final String TAG = "TreeElementParser";
	
	private static final int TREE_ELEMENT_ATTRIBUTE_NUM = 7;
	
	/**
	 * Returns null for a null list and an empty list for an empty one. A line with fewer than
	 * seven fields throws ArrayIndexOutOfBoundsException, and a non-numeric level throws
	 * NumberFormatException.
	 */
	public static List<TreeElement> getTreeElements(List<String> listStr){
		List<TreeElement> list = null;
		
		if (listStr == null) {
			return list;
		}
		
		//获取元素的个数
		int elementNum = listStr.size();
		
		list = new ArrayList<TreeElement>();
		
		for (int i = 0; i < elementNum; i++) {
			if(list == null){
				list = new ArrayList<TreeElement>();
			}
			
			//使用"▕→"来分割字符串
			String[] element = listStr.get(i).split("▕→");
			TreeElement treeElement = new TreeElement();
			treeElement.setId(element[0]);
			treeElement.setLevel(Integer.valueOf(element[1]));
			treeElement.setData(getData(element[2]));
			// Boolean.valueOf gives true only for "true" in any letter case; any other text, such
			// as "1", gives false.
			treeElement.setFold(Boolean.valueOf(element[3]));
			treeElement.setHasChild(Boolean.valueOf(element[4]));
			treeElement.setHasParent(Boolean.valueOf(element[5]));
			treeElement.setParentId(element[6]);
			list.add(treeElement);
		}
		
		return list; 
	}

	/**
	 * 方法功能描述：解析treeElement中的data部分
	 * 返回参数：Data
	 * 
	 * @param str
	 * @return
	 */
	private static Data getData(String str) {
		// For example "12,a,b" gives new Data(12, "a", "b"); fewer than three parts or a
		// non-numeric first part throws.
		String[] s = str.split(",");
		return new Data(Integer.parseInt(s[0]),s[1],s[2]);
	}
}
