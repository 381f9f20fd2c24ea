/*
 * Serializable unit record of an int id, a name and an int sign whose values this class does not
 * interpret; all fields are stored as given.
 */
package com.selritia.jxt_hbedu.client.datamodel.user;

import java.io.Serializable;

/**
 * 单位
 */
public class Unit implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int unitId;
	private String unitName;
	private int sign;

	public int getUnitId()
	{
		return unitId;
	}

	public void setUnitId(int unitId)
	{
		this.unitId = unitId;
	}

	public String getUnitName()
	{
		return unitName;
	}

	public void setUnitName(String unitName)
	{
		this.unitName = unitName;
	}

	public int getSign()
	{
		return sign;
	}

	public void setSign(int sign)
	{
		this.sign = sign;
	}
}
