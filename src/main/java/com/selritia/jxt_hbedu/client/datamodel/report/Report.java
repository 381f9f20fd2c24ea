/*
 * Serializable holder for one work report, with plain fields that are read and written through
 * accessors. There is no logic or validation, so each value is whatever the caller last stored.
 * Ids are numeric except the receiver id, which is kept as text. The time is an unparsed string,
 * and the four flags are independent booleans that default to false.
 */
package com.selritia.jxt_hbedu.client.datamodel.report;

import java.io.Serializable;

/**
 * 工作报告
 */
public class Report implements Serializable
{
	/**
	 * Fixed so serialized copies stay readable after compatible field changes; changing it makes
	 * earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private long reportId;
	private long replyId;
	private int senderId;
	private String senderName;
	private String receiverName;
	/**
	 * Held as a String, unlike the numeric senderId; nothing here parses or checks it.
	 */
	private String receiverID;
	private String title;
	private String secondTitle;
	private String time;
	private String content;
	/**
	 * A plain int code that this class gives no meaning to; an unset report reads 0.
	 */
	private int type;
	private String state;
	private String attachmentName;
	private String attachmentPath;
	/**
	 * Set separately from attachmentName and attachmentPath; nothing here keeps the three
	 * consistent, so callers must update them together.
	 */
	private boolean haveAtt;
	private boolean reply;
	private boolean islate;
	private boolean isPublic;

	public long getReportId()
	{
		return reportId;
	}

	public void setReportId(long reportId)
	{
		this.reportId = reportId;
	}

	public void setReplyId(long replyId)
	{
		this.replyId = replyId;
	}

	public void setSenderId(int senderId)
	{
		this.senderId = senderId;
	}

	public void setSenderName(String senderName)
	{
		this.senderName = senderName;
	}

	public String getReceiverName()
	{
		return receiverName;
	}

	public void setReceiverName(String receiverName)
	{
		this.receiverName = receiverName;
	}

	public String getReceiverID()
	{
		return receiverID;
	}

	public void setReceiverID(String receiverID)
	{
		this.receiverID = receiverID;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSecondTitle()
	{
		return secondTitle;
	}

	public void setSecondTitle(String secondTitle)
	{
		this.secondTitle = secondTitle;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getAttachmentName()
	{
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName)
	{
		this.attachmentName = attachmentName;
	}

	public String getAttachmentPath()
	{
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath)
	{
		this.attachmentPath = attachmentPath;
	}

	public boolean isHaveAtt()
	{
		return haveAtt;
	}

	public void setHaveAtt(boolean haveAtt)
	{
		this.haveAtt = haveAtt;
	}

	public boolean isReply()
	{
		return reply;
	}

	public void setReply(boolean reply)
	{
		this.reply = reply;
	}

	public boolean isIslate()
	{
		return islate;
	}

	public void setIslate(boolean islate)
	{
		this.islate = islate;
	}

	public boolean isPublic()
	{
		return isPublic;
	}

	/**
	 * The setter name follows the bean pattern for a boolean property called public, which drops
	 * the is prefix of the field.
	 */
	public void setPublic(boolean isPublic)
	{
		this.isPublic = isPublic;
	}
}
