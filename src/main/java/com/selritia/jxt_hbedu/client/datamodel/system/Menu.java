/*
 * Serializable menu entry of three strings: a label, an icon name and an activity class name, kept
 * as given; nothing here checks that the icon or class exists.
 */
package com.selritia.jxt_hbedu.client.datamodel.system;

import java.io.Serializable;

/**
 * 菜单项：名称、图标（drawable 名）和 activity 包下的类名
 */
public class Menu implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String icon;
	private String activity;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getActivity()
	{
		return activity;
	}

	public void setActivity(String activity)
	{
		this.activity = activity;
	}
}
