/*
 * Holds one sign-off record: sender, receiver, send and receive times, content and department. All
 * six fields are set-only here, so reading them back needs code outside this class.
 */
package com.selritia.jxt_hbedu.client.datamodel.dispatch;

import java.io.Serializable;

/**
 * 公文签收记录
 */
public class Sign implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String sender;
	private String receiver;
	private String sendTime;
	private String recvTime;
	private String content;
	private String department;

	public void setSender(String sender)
	{
		this.sender = sender;
	}

	public void setReceiver(String receiver)
	{
		this.receiver = receiver;
	}

	public void setSendTime(String sendTime)
	{
		this.sendTime = sendTime;
	}

	public void setRecvTime(String recvTime)
	{
		this.recvTime = recvTime;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setDepartment(String department)
	{
		this.department = department;
	}
}
