/*
 * Holds one text message: id, sender id, name and phone, content, send time, state, and receiver
 * phone and name. The id is a String, unlike the numeric ids of the other models, and senderId can
 * only be set.
 */
package com.selritia.jxt_hbedu.client.datamodel.message;

import java.io.Serializable;

/**
 * 短信
 */
public class Message implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * A String, so ids are compared as text rather than as numbers.
	 */
	private String messageId;
	private int senderId;
	private String senderName;
	private String senderPhone;
	private String messageContent;
	private String sendTime;
	private String state;
	private String recvPhone;
	private String receiverName;

	public String getMessageId()
	{
		return messageId;
	}

	public void setMessageId(String messageId)
	{
		this.messageId = messageId;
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

	public String getSenderPhone()
	{
		return senderPhone;
	}

	public void setSenderPhone(String senderPhone)
	{
		this.senderPhone = senderPhone;
	}

	public String getMessageContent()
	{
		return messageContent;
	}

	public void setMessageContent(String messageContent)
	{
		this.messageContent = messageContent;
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

	public String getRecvPhone()
	{
		return recvPhone;
	}

	public void setRecvPhone(String recvPhone)
	{
		this.recvPhone = recvPhone;
	}

	public String getReceiverName()
	{
		return receiverName;
	}

	public void setReceiverName(String receiverName)
	{
		this.receiverName = receiverName;
	}
}
