/*
 * Holds paging values, several id slots and a flag, which command subclasses read while building
 * their request bodies. Fields left unset stay at 0, false or null, and whatever is read then goes
 * into the body as that default.
 */
package com.selritia.jxt_hbedu.client.command;

/**
 * 带分页和编号参数的命令基类，各模块命令在 toByteArray 中自行组织包体。
 */
public class DataCommand extends BaseCommand
{
	private int pageSize;
	private int pageNum;
	private long id;
	private long id2;
	private int idInt;
	private int idInt2;
	private String idString;
	private boolean allow;

	public DataCommand()
	{
		super();
	}

	/**
	 * Passes an existing BaseCommand to the base constructor; the paging, id and flag fields here
	 * stay at their defaults.
	 */
	public DataCommand(BaseCommand cmd)
	{
		super(cmd);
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

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public long getId2()
	{
		return id2;
	}

	public void setId2(long id2)
	{
		this.id2 = id2;
	}

	public int getIdInt()
	{
		return idInt;
	}

	public void setIdInt(int idInt)
	{
		this.idInt = idInt;
	}

	public int getIdInt2()
	{
		return idInt2;
	}

	public void setIdInt2(int idInt2)
	{
		this.idInt2 = idInt2;
	}

	public String getIdString()
	{
		return idString;
	}

	public void setIdString(String idString)
	{
		this.idString = idString;
	}

	public boolean isAllow()
	{
		return allow;
	}

	public void setAllow(boolean allow)
	{
		this.allow = allow;
	}
}
