/*
 * Carries the counts of outstanding notices, mail, messages, dispatches and info-back updates,
 * plus a PageData for paging, as one serializable object. Every field is plain state that is set
 * and read through its accessor, and no logic ties the counts together.
 */
package com.selritia.jxt_hbedu.client.datamodel.system;

import com.selritia.jxt_hbedu.client.datamodel.PageData;

import java.io.Serializable;

/**
 * 待办数据实体类
 * 
 */
public class Pending implements Serializable {
	/**
	 * Fixed at 1 so serialized instances stay readable as long as later field changes are
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 通知待办数量
	 */
	private int noticeNum;
	/**
	 * 信件待办数量
	 */
	private int mailNum;
	/**
	 * 消息待办数量
	 */
	private int messageNum;
	/**
	 * 分发待办数量
	 */
	private int dispatchNum;
	/**
	 * 报存更新信息数量
	 */
	private int infoBackNum;

	public int getNoticeNum() {
		return noticeNum;
	}

	public void setNoticeNum(int noticeNum) {
		this.noticeNum = noticeNum;
	}

	public int getMailNum() {
		return mailNum;
	}

	public void setMailNum(int mailNum) {
		this.mailNum = mailNum;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}

	public int getDispatchNum() {
		return dispatchNum;
	}

	public void setDispatchNum(int dispatchNum) {
		this.dispatchNum = dispatchNum;
	}

	/**
	 * Starts as a fresh PageData, so getPageData returns non-null unless setPageData is passed
	 * null.
	 */
	private PageData pageData = new PageData();

	public PageData getPageData() {
		return pageData;
	}

	public void setPageData(PageData pageData) {
		this.pageData = pageData;
	}

	public int getInfoBackNum() {
		return infoBackNum;
	}

	public void setInfoBackNum(int infoBackNum) {
		this.infoBackNum = infoBackNum;
	}
}
