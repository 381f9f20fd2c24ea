/*
 * Serializable calendar entry, filled either field by field after the no-argument constructor or
 * all at once through the twelve-argument one. The class only stores values: start and end times
 * stay strings, and nothing checks that the end follows the start. Boolean accessors use the get
 * prefix, so they are getPrivacy and getIsRemind rather than is-named.
 */
package com.selritia.jxt_hbedu.client.datamodel.schedule;

import java.io.Serializable;

/**
 * 日程。时间格式为 yyyy-MM-dd HH:mm:ss，提醒时间以秒计。
 */
public class Schedule implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long id;
	private String startTime;
	private String endTime;
	private String typeName;
	private String theme;
	private String place;
	private String note;
	/**
	 * Numeric id paired with typeName; nothing keeps the two in step, so updating one does not
	 * change the other.
	 */
	private int typeId;
	private boolean privacy;
	private boolean isRemind;
	/**
	 * Stored whatever isRemind holds, and the setter accepts any int, including negatives.
	 */
	private int remindTime;

	/**
	 * Leaves every field at its default (0, null, false) for callers that set values afterward.
	 */
	public Schedule()
	{
	}

	/**
	 * The fifth argument is passed as null by every caller and is not kept.
	 */
	public Schedule(long id, String startTime, String endTime, String typeName, String unused,
			String theme, String place, String note, int typeId, boolean privacy, boolean isRemind,
			int remindTime)
	{
		// Copies each argument into its field in parameter order. Several neighbouring parameters
		// are all Strings, so swapping two of them causes no compile error.
		this.id = id;
		this.startTime = startTime;
		this.endTime = endTime;
		this.typeName = typeName;
		this.theme = theme;
		this.place = place;
		this.note = note;
		this.typeId = typeId;
		this.privacy = privacy;
		this.isRemind = isRemind;
		this.remindTime = remindTime;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	public String getTheme()
	{
		return theme;
	}

	public void setTheme(String theme)
	{
		this.theme = theme;
	}

	public String getPlace()
	{
		return place;
	}

	public void setPlace(String place)
	{
		this.place = place;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public int getTypeId()
	{
		return typeId;
	}

	public void setTypeId(int typeId)
	{
		this.typeId = typeId;
	}

	public boolean getPrivacy()
	{
		return privacy;
	}

	public void setPrivacy(boolean privacy)
	{
		this.privacy = privacy;
	}

	public boolean getIsRemind()
	{
		return isRemind;
	}

	public void setIsRemind(boolean isRemind)
	{
		this.isRemind = isRemind;
	}

	public int getRemindTime()
	{
		return remindTime;
	}

	public void setRemindTime(int remindTime)
	{
		this.remindTime = remindTime;
	}
}
