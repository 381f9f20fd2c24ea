/*
 * Holds one handling step of a document: who handled it, when, and the text recorded. The id can
 * be set but has no getter here, so none of the shown code reads it back.
 */
package com.selritia.jxt_hbedu.client.datamodel.dispatch;

import java.io.Serializable;

/**
 * 公文办理过程中的一个节点
 */
public class Node implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long id;
	private String transactor;
	private String time;
	private String content;

	public void setId(long id)
	{
		this.id = id;
	}

	public String getTransactor()
	{
		return transactor;
	}

	public void setTransactor(String transactor)
	{
		this.transactor = transactor;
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
}
