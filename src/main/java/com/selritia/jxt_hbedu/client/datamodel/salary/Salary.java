/*
 * Serializable record of one pay slip: a user id, its content text and a put-out time string, all
 * held as given with no parsing or checks.
 */
package com.selritia.jxt_hbedu.client.datamodel.salary;

import java.io.Serializable;

/**
 * 工资条
 */
public class Salary implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long userId;
	private String content;
	private String putOutTime;

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getPutOutTime()
	{
		return putOutTime;
	}

	public void setPutOutTime(String putOutTime)
	{
		this.putOutTime = putOutTime;
	}
}
