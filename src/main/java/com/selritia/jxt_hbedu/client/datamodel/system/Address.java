/*
 * Serializable server entry of a display name, a host address string and an int port, stored as
 * given; the port is not range-checked, and an unset one reads 0.
 */
package com.selritia.jxt_hbedu.client.datamodel.system;

import java.io.Serializable;

/**
 * 服务器地址（address.xml 中的一项）
 */
public class Address implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String address;
	private int port;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}
}
