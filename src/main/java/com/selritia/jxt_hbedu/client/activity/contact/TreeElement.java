/*
 * Plain holder for one node of a tree shown as a flat list: its id, depth, parent id, payload, and
 * the child and fold flags that TreeViewAdapter reads to indent rows and pick icons; the setters
 * store values without checking or linking nodes.
 */
package com.selritia.jxt_hbedu.client.activity.contact;

/**
 * 类功能描述：树形结构中的一个节点（单位或部门）。
 */
public class TreeElement
{
	private String id;
	/**
	 * Depth used for indentation by the adapter: level 1 gets no left padding and each further
	 * level adds 20 pixels.
	 */
	private int level;
	/**
	 * The payload's name is what the adapter shows as the row title.
	 */
	private Data data;
	// true 表示已展开
	public boolean fold;
	/**
	 * Read together with fold to choose the row icon: only a node with children that is not marked
	 * fold gets the close drawable.
	 */
	private boolean hasChild;
	private boolean hasParent;
	private String parentId;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public Data getData()
	{
		return data;
	}

	public void setData(Data data)
	{
		this.data = data;
	}

	public boolean isFold()
	{
		return fold;
	}

	public void setFold(boolean fold)
	{
		this.fold = fold;
	}

	public boolean isHasChild()
	{
		return hasChild;
	}

	public void setHasChild(boolean hasChild)
	{
		this.hasChild = hasChild;
	}

	public void setHasParent(boolean hasParent)
	{
		this.hasParent = hasParent;
	}

	public String getParentId()
	{
		return parentId;
	}

	public void setParentId(String parentId)
	{
		this.parentId = parentId;
	}

	/**
	 * 节点数据：编号、名称和选中状态（0 未选，1 半选，2 全选）。
	 */
	public static class Data
	{
		private int id;
		private String name;
		private String checkState;

		public Data(int id, String name, String checkState)
		{
			this.id = id;
			this.name = name;
			this.checkState = checkState;
		}

		public int getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}
	}
}
