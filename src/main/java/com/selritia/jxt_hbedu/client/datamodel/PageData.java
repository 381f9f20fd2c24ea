/*
 * Accumulates paged list results: addPageData appends the items of each later page, while the
 * record count follows the latest page merged. Two parent ids are carried alongside.
 */
package com.selritia.jxt_hbedu.client.datamodel;

import java.util.ArrayList;

public class PageData {
	private ArrayList list=new ArrayList();
	private int recordCount;
	private int superId;
	private long superAreaId;

	public ArrayList getList() {
		return list;
	}

	/**
	 * Stores the caller's list reference, so later addPageData calls append into that same list.
	 */
	public void setList(ArrayList list) {
		this.list = list;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	/**
	 * 将增加的的页添加进来
	 * @param pageDataAdd
	 */
	public void addPageData(PageData pageDataAdd) {
		// A null page is ignored. Otherwise the record count is replaced, not summed: 20 items
		// merged with a page of 20 items and count 57 gives 40 items and count 57.
		if (pageDataAdd != null) {
			this.list.addAll(pageDataAdd.getList());
			this.recordCount = pageDataAdd.getRecordCount();
		}
	}

	public int getSuperId() {
		return superId;
	}

	public void setSuperId(int superId) {
		this.superId = superId;
	}

	public long getSuperAreaId() {
		return superAreaId;
	}

	public void setSuperAreaId(long superAreaId) {
		this.superAreaId = superAreaId;
	}
	
}
