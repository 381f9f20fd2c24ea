/*
 * Holds one chat contact's details together with the messages exchanged with them. Each call to
 * setContent or setTime appends one entry instead of replacing the field.
 */
package com.selritia.jxt_hbedu.client.datamodel.im;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 即时通讯：一个联系人及其消息。setContent/setTime 追加到列表末尾，getContent/getTime 返回整个列表。
 */
public class Im implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;
	private int receiverId;
	private String receiverName;
	private String position;
	private String dept;
	private boolean status;
	/**
	 * Both lists start empty and are only appended to; nothing keeps content and time the same
	 * length.
	 */
	private List<String> content = new ArrayList<String>();
	private List<String> time = new ArrayList<String>();
	/**
	 * An int, unlike the boolean status field; the meaning of its values is not defined here.
	 */
	private int isRead;

	public void setId(int id)
	{
		this.id = id;
	}

	public int getReceiverId()
	{
		return receiverId;
	}

	public void setReceiverId(int receiverId)
	{
		this.receiverId = receiverId;
	}

	public String getReceiverName()
	{
		return receiverName;
	}

	public void setReceiverName(String receiverName)
	{
		this.receiverName = receiverName;
	}

	public String getPosition()
	{
		return position;
	}

	public void setPosition(String position)
	{
		this.position = position;
	}

	public String getDept()
	{
		return dept;
	}

	public void setDept(String dept)
	{
		this.dept = dept;
	}

	public boolean getStatus()
	{
		return status;
	}

	public void setStatus(boolean status)
	{
		this.status = status;
	}

	/**
	 * Returns the live list, so changes made by callers change this object as well.
	 */
	public List<String> getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content.add(content);
	}

	public List<String> getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time.add(time);
	}

	public int getIsRead()
	{
		return isRead;
	}

	public void setIsRead(int isRead)
	{
		this.isRead = isRead;
	}
}
