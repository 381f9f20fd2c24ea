/*
 * Holds a search result's name and content together with a PageData of rows. Each field can only
 * be set; there are no getters here.
 */
package com.selritia.jxt_hbedu.client.datamodel.dispatch;

import com.selritia.jxt_hbedu.client.datamodel.PageData;

import java.io.Serializable;

/**
 * 公文查询内容，含签收记录（Sign）的分页数据
 */
public class SearchContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String content;
	private PageData pageData;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setPageData(PageData pageData)
	{
		this.pageData = pageData;
	}
}
