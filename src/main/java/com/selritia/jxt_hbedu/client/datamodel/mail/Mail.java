/*
 * Holds one mail: id, sender, title, state and send time. It also keeps receiver names and ids,
 * the content and its type as an int, an attachment path, and copy lists. Every list-like value is
 * a single string that this class never parses. receiverListId can be set but has no getter here.
 */
package com.selritia.jxt_hbedu.client.datamodel.mail;

import java.io.Serializable;

/**
 * 邮件
 */
public class Mail implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long mailId;
	private int senderId;
	private String senderName;
	private String title;
	private String state;
	private String sendTime;
	private String receiverList;
	/**
	 * Set-only here, so the receiver ids are kept alongside receiverList but are never read back
	 * through this class.
	 */
	private String receiverListId;
	private String content;
	private int contentType;
	private String attachmentPath;
	private String copyTo;
	private String secretCopyTo;

	public long getMailId()
	{
		return mailId;
	}

	public void setMailId(long mailId)
	{
		this.mailId = mailId;
	}

	public int getSenderId()
	{
		return senderId;
	}

	public void setSenderId(int senderId)
	{
		this.senderId = senderId;
	}

	public String getSenderName()
	{
		return senderName;
	}

	public void setSenderName(String senderName)
	{
		this.senderName = senderName;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getSendTime()
	{
		return sendTime;
	}

	public void setSendTime(String sendTime)
	{
		this.sendTime = sendTime;
	}

	public String getReceiverList()
	{
		return receiverList;
	}

	public void setReceiverList(String receiverList)
	{
		this.receiverList = receiverList;
	}

	public void setReceiverListId(String receiverListId)
	{
		this.receiverListId = receiverListId;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public int getContentType()
	{
		return contentType;
	}

	public void setContentType(int contentType)
	{
		this.contentType = contentType;
	}

	public String getAttachmentPath()
	{
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath)
	{
		this.attachmentPath = attachmentPath;
	}

	public String getCopyTo()
	{
		return copyTo;
	}

	public void setCopyTo(String copyTo)
	{
		this.copyTo = copyTo;
	}

	public String getSecretCopyTo()
	{
		return secretCopyTo;
	}

	public void setSecretCopyTo(String secretCopyTo)
	{
		this.secretCopyTo = secretCopyTo;
	}
}
