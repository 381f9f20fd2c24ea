/*
 * Holds one feedback message: its id and type, the sender, topic and content, send time and state.
 * It also keeps the receiver and department lists as single strings, plus open and read flags.
 * Plain getters and setters throughout, but senderId and read can only be set here.
 */
package com.selritia.jxt_hbedu.client.datamodel.infoBack;

import java.io.Serializable;

/**
 * 留言
 */
public class InfoBack implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long infoBackId;
	private int type;
	private int senderId;
	private String senderName;
	private String topic;
	private String content;
	private String sendTime;
	private String state;
	/**
	 * Receivers and departments are each kept as one string; nothing here splits or checks them.
	 */
	private String receiverList;
	private String departmentList;
	/**
	 * open has a getter, isOpen, but read has only a setter.
	 */
	private boolean open;
	private boolean read;

	public long getInfoBackId()
	{
		return infoBackId;
	}

	public void setInfoBackId(long infoBackId)
	{
		this.infoBackId = infoBackId;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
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

	public String getTopic()
	{
		return topic;
	}

	public void setTopic(String topic)
	{
		this.topic = topic;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getSendTime()
	{
		return sendTime;
	}

	public void setSendTime(String sendTime)
	{
		this.sendTime = sendTime;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getReceiverList()
	{
		return receiverList;
	}

	public void setReceiverList(String receiverList)
	{
		this.receiverList = receiverList;
	}

	public String getDepartmentList()
	{
		return departmentList;
	}

	public void setDepartmentList(String departmentList)
	{
		this.departmentList = departmentList;
	}

	public boolean isOpen()
	{
		return open;
	}

	public void setOpen(boolean open)
	{
		this.open = open;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}
}
