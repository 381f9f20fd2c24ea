package com.selritia.jxt_hbedu.client.util.ui;

import android.view.View;
import android.widget.AdapterView;

import com.selritia.jxt_hbedu.client.datamodel.PageData;

/**
 * GridView数据API回调接口
 */
public interface GridViewListener {
	/** 
	 * 设置GridView项视图初始化数据
	 * @param itemView 项视图
	 * @param index 项索引，0为首项
	 */
	public void setItemView(View itemView, int index);
	/** 
	 * 获得GridView当前页数据
	 * @param pageSize 当前页大小
	 * @param pageNum 当前页号码，从0开始编码
	 * @return
	 */
	public PageData getPageData(int pageSize, int pageNum);
	/**
	 * GridView项点击处理
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
