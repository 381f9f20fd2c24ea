/*
 * Holds one attachment's name, path and serial number; the serial number can be set but has no
 * getter here.
 */
package com.selritia.jxt_hbedu.client.datamodel.dispatch;

import java.io.Serializable;

/**
 * 公文附件
 */
public class Attachment implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String path;
	private int serialNum;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setSerialNum(int serialNum)
	{
		this.serialNum = serialNum;
	}
}
