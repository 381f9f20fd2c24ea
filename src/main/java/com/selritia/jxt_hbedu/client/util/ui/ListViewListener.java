package com.selritia.jxt_hbedu.client.util.ui;

import android.view.View;
import android.widget.AdapterView;

import com.selritia.jxt_hbedu.client.datamodel.PageData;

/**
 * ListView数据API回调接口
 */
public interface ListViewListener {
	/**
	 * 设置ListView项视图初始化数据
	 * 
	 * @param itemView 项视图
	 * @param index 项索引，0为首项
	 */
	void setItemView(View itemView, int index);

	/**
	 * 获得ListView当前页数据
	 * 
	 * @param pageSize 当前页大小
	 * @param pageNum 当前页号码，从1开始编码
	 * @return
	 */
	PageData getPageData(int pageSize, int pageNum);

	/**
	 * ListView项点击处理
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	void onItemClick(AdapterView<?> parent, View view, int position, long id);
	
}
