/*
 * Holds one notice: id, title, time, author, attachment path, content, format, type, priority and
 * read flag. Being Serializable lets PanelActivity put a Notice into an Intent extra.
 * PanelActivity treats a notice whose id is 0 as an empty slot and does not show it. Author, type
 * and priority can only be set here.
 */
package com.selritia.jxt_hbedu.client.datamodel.notice;

import java.io.Serializable;

/**
 * 通告
 */
public class Notice implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * 0 marks an empty entry; PanelActivity.latestNotices drops any notice with this id.
	 */
	private long noticeId;
	private String noticeTitle;
	private String noticeTime;
	private String noticeAuthor;
	private String noticeAttachmentPath;
	private String noticeContent;
	/**
	 * An int, while type and priority are kept as strings.
	 */
	private int noticeFormat;
	private String noticeType;
	private String noticePriority;
	private boolean isRead;

	public long getNoticeId()
	{
		return noticeId;
	}

	public void setNoticeId(long noticeId)
	{
		this.noticeId = noticeId;
	}

	public String getNoticeTitle()
	{
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle)
	{
		this.noticeTitle = noticeTitle;
	}

	public String getNoticeTime()
	{
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime)
	{
		this.noticeTime = noticeTime;
	}

	public void setNoticeAuthor(String noticeAuthor)
	{
		this.noticeAuthor = noticeAuthor;
	}

	public String getNoticeAttachmentPath()
	{
		return noticeAttachmentPath;
	}

	public void setNoticeAttachmentPath(String noticeAttachmentPath)
	{
		this.noticeAttachmentPath = noticeAttachmentPath;
	}

	public String getNoticeContent()
	{
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent)
	{
		this.noticeContent = noticeContent;
	}

	public int getNoticeFormat()
	{
		return noticeFormat;
	}

	public void setNoticeFormat(int noticeFormat)
	{
		this.noticeFormat = noticeFormat;
	}

	public void setNoticeType(String noticeType)
	{
		this.noticeType = noticeType;
	}

	public void setNoticePriority(String noticePriority)
	{
		this.noticePriority = noticePriority;
	}

	public boolean getIsRead()
	{
		return isRead;
	}

	public void setIsRead(boolean isRead)
	{
		this.isRead = isRead;
	}
}
