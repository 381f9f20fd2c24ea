/*
 * Draws each row of UnitDepTreeView from the element and state lists it is given, keeping them by
 * reference so the view's in-place edits show after notifyDataSetChanged. getView sets the
 * checkbox from the row's isChecked flag, picks the icon from hasChild and fold, indents by level,
 * and forwards taps on the checkbox image to the onItemClickListener, which must be set before any
 * tap.
 */
package com.selritia.jxt_hbedu.client.activity.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.contact.TreeElement;

import java.util.List;
import java.util.Map;

public class UnitDepTreeViewAdapter extends BaseAdapter {
	
	Context context;
	List<TreeElement> elements;
	List<Map<String, Boolean>> elementsState;
	LayoutInflater inflater;
	ViewHolder holder;
	onItemClickListener onItemClick;
	
	public UnitDepTreeViewAdapter(Context context, List<TreeElement> elements,List<Map<String, Boolean>> elementsState)
	{
		this.context = context;
		this.elements = elements;
		this.elementsState = elementsState;
	}
	
	public void setOnItemClickCallBack(onItemClickListener onItemClick)
	{
		this.onItemClick = onItemClick;
	}
	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so a row's id changes when rows are inserted or removed above it.
		return position;
	}

	class ViewHolder
	{
		ImageView icon;
		TextView title;
		LinearLayout itemLayout;
		CheckBox cb;
		LinearLayout cbLayout;
		ImageView cbImg;
		boolean  isChecked;
	}
	
	private int selectedPosition = -1;
	public void setSelectedPosition(int pos){
		selectedPosition = pos;
	}
	LinearLayout itemLayout = null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated once and reused; the ViewHolder saved as the tag spares repeated
		// findViewById calls.
		if(convertView == null)
		{
			if(inflater == null)
				inflater=LayoutInflater.from(context);
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.unit_dep_tree_view_item_layout, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.unit_dep_tree_view_item_icon);
			holder.title = (TextView)convertView.findViewById(R.id.unit_dep_tree_view_item_title);
			holder.cb = (CheckBox)convertView.findViewById(R.id.unit_dep_tree_view_item__checkbox);
			holder.cbLayout = (LinearLayout)convertView.findViewById(R.id.unit_dep_tree_view_item_lay_cb);
			holder.cbImg = (ImageView)convertView.findViewById(R.id.unit_dep_tree_view_item_cb_img);
			holder.cb.setTag(position);  
			holder.isChecked = false;  
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		itemLayout = holder.itemLayout;
		
		//判断是否选中，来显示
		Map<String,Boolean> map = elementsState.get(position);
		// Unboxes the flag, so every state map needs an isChecked entry, as the tree view always
		// adds.
		holder.cb.setChecked(map.get("isChecked"));
		
		if(elements.get(position).isHasChild())
		{
			if(elements.get(position).isFold())
			{
				// An open parent and a leaf both show the open icon; only a closed parent shows
				// the close icon.
				holder.icon.setImageResource(R.drawable.open);
			}
			else if(!elements.get(position).isFold())
			{
				holder.icon.setImageResource(R.drawable.close);
			}
		}
		else
		{
			holder.icon.setImageResource(R.drawable.open);
		}
		// Indents 20 pixels per level below 1: level 3 gets a left padding of 40.
		holder.icon.setPadding((elements.get(position).getLevel() - 1) * 20, 0, 0, 0);
		holder.title.setText(elements.get(position).getData().getName());
		
		
		final View rowView = convertView;
		
		// Rebound on every call so a reused row reports its current position and element, not the
		// ones it was first made for.
		holder.cbImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick.onMyItemClickListener(position, elements.get(position),rowView);
			}
		});
		
		return convertView;
	}
	
	public interface onItemClickListener{
		void onMyItemClickListener(int pos,TreeElement element,View v);
	}
}
