/*
 * Filters a list of string maps in place, keeping each row where any non-null value contains the
 * keyword. The full, unfiltered rows are cached in Variable.list, with their count in
 * Variable.listNum, so a later search on the same screen filters the whole set again. The
 * constructor clears that cache.
 */
package com.selritia.jxt_hbedu.client.activity.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Search {
	
	public Search() {	
		Variable.fileNum = 0;
		// A new search (one per screen) starts with no saved list, so no earlier screen's rows come back.
		Variable.listNum = 0;
		Variable.list.clear();
	}
	
	public void searchAll(ArrayList<HashMap<String, String>> list, String keyword){		
		ArrayList<HashMap<String, String>> listSearch = new ArrayList<HashMap<String, String>>();
		if (list == null || keyword == null || keyword.equals("")) return;
		// A longer list is taken as fresh data and cached. A shorter or equal one is taken as an
		// earlier result and refilled from the cache. Example: 10 rows filtered to 3, then a new
		// keyword; since 3 ≤ 10, all 10 come back first.
		if (list.size() > Variable.listNum){
			Variable.listNum = list.size();
			Variable.list = new ArrayList<HashMap<String,String>>(list);
		} else {
			list.clear();
			for (HashMap<String, String> hashMap : Variable.list) {
				list.add(hashMap);
			}
		}
			
		for (HashMap<String, String> hashMap : list) {
			Iterator<String> iter = hashMap.values().iterator();
			while (iter.hasNext()){
				String s = iter.next();
				if (s != null)
					if (s.indexOf(keyword) >= 0){
						listSearch.add(hashMap);	
						// The break adds each row at most once, however many of its values match.
						break;
					}
			}
		}
		list.clear();
		for (HashMap<String, String> hashMap : listSearch) {
			list.add(hashMap);
		}
		listSearch.clear();
	}
}
