/*
 * Serializable pair of a sending department's number and name, read and written through plain
 * getters and setters.
 */
package com.selritia.jxt_hbedu.client.datamodel.dispatch;

import java.io.Serializable;

public class SendDepartment implements Serializable
{
	/**
	 * A fixed serial version keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long snedDepartmentNum;
	private String sendDepartmentName;
	public long getSnedDepartmentNum()
	{
		return snedDepartmentNum;
	}
	public void setSnedDepartmentNum(long snedDepartmentNum)
	{
		this.snedDepartmentNum = snedDepartmentNum;
	}
	public String getSendDepartmentName()
	{
		return sendDepartmentName;
	}
	public void setSendDepartmentName(String sendDepartmentName)
	{
		this.sendDepartmentName = sendDepartmentName;
	}
	
}
