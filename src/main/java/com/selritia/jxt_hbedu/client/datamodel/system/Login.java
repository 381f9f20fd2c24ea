/*
 * Serializable record of one area and subsystem choice plus paging settings. Area and system ids
 * are longs, while sign, pageSize and pageNum are ints. None of them is validated, so a zero page
 * size or a negative page number passes through unchanged.
 */
package com.selritia.jxt_hbedu.client.datamodel.system;

import java.io.Serializable;

/**
 * 区域与子系统信息（登录时选择系统）
 */
public class Login implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long areaId;
	private String areaName;
	private long sysId;
	private String sysName;
	private String sysSite;
	private String functionModule;
	private int sign;
	/**
	 * Paging values stay 0 until set, so callers that need a positive page size must set one.
	 */
	private int pageSize;
	private int pageNum;

	public long getAreaId()
	{
		return areaId;
	}

	public void setAreaId(long areaId)
	{
		this.areaId = areaId;
	}

	public String getAreaName()
	{
		return areaName;
	}

	public void setAreaName(String areaName)
	{
		this.areaName = areaName;
	}

	public long getSysId()
	{
		return sysId;
	}

	public void setSysId(long sysId)
	{
		this.sysId = sysId;
	}

	public String getSysName()
	{
		return sysName;
	}

	public void setSysName(String sysName)
	{
		this.sysName = sysName;
	}

	public String getSysSite()
	{
		return sysSite;
	}

	public void setSysSite(String sysSite)
	{
		this.sysSite = sysSite;
	}

	public void setFunctionModule(String functionModule)
	{
		this.functionModule = functionModule;
	}

	public int getSign()
	{
		return sign;
	}

	public void setSign(int sign)
	{
		this.sign = sign;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getPageNum()
	{
		return pageNum;
	}

	public void setPageNum(int pageNum)
	{
		this.pageNum = pageNum;
	}
}
