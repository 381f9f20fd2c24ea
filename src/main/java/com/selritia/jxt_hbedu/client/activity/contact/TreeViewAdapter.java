/*
 * Feeds a ListView with tree rows kept in a flat list: each row is indented by its node's level,
 * gets an icon from its child and fold flags, and the single row at selectedPosition gets a
 * highlight background. The list is held by reference, so changes made to it elsewhere appear
 * after notifyDataSetChanged.
 */
package com.selritia.jxt_hbedu.client.activity.contact;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;

/**
 * 类功能描述：单位树的适配器，按层级缩进，展开和收起显示不同图标，点中的行高亮。
 */
public class TreeViewAdapter extends BaseAdapter
{
	private Context context;
	// 与 TreeView 共用同一个列表
	private List<TreeElement> elements;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelectedPosition is called; the
	 * list must be refreshed for a change to show.
	 */
	private int selectedPosition = -1;

	public TreeViewAdapter(Context context, List<TreeElement> elements)
	{
		this.context = context;
		this.elements = elements;
	}

	public void setSelectedPosition(int pos)
	{
		selectedPosition = pos;
	}

	public int getCount()
	{
		return elements.size();
	}

	public Object getItem(int position)
	{
		return elements.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows come back with their old icon, padding and background, so each of these is
		// set again on every call, including clearing the background.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.tree_view_item_layout, null);
		TreeElement element = elements.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.tree_view_item_icon);
		TextView title = (TextView) convertView.findViewById(R.id.tree_view_item_title);
		// A leaf always gets open; a node with children gets close only while fold is false.
		icon.setImageResource(element.isHasChild() && !element.isFold() ? R.drawable.close : R.drawable.open);
		// Example: level 3 gives 40 pixels of left padding, level 1 gives none.
		icon.setPadding((element.getLevel() - 1) * 20, 0, 0, 0);
		title.setText(element.getData().getName());
		if (position == selectedPosition)
			convertView.setBackgroundResource(R.drawable.list_view_selected_bg_final);
		else
			convertView.setBackgroundDrawable(null);
		return convertView;
	}
}
