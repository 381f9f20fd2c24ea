/*
 * Adapter for a menu grid in which each position's map supplies an icon resource id under
 * "ItemImage", an unread count under "ItemNum" and a label under "ItemText". getView inflates a
 * new panel_item1 view on every call, ignoring convertView, and fills the icon, the label and,
 * when the count is positive, an unread badge.
 */
package com.selritia.jxt_hbedu.client.activity.system;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

// 功        能：首页面功能模块菜单Gridview适配器

public class GridAdapter extends BaseAdapter {
		/**
		 * The caller's list is kept as given and read on every call; its size is the number of
		 * grid cells.
		 */
		private ArrayList<HashMap<String, Object>> lstImageItem;
		private Context context;
		
		public GridAdapter(Context context, ArrayList<HashMap<String, Object>> lstImageItem) {
			this.lstImageItem = lstImageItem;
			this.context = context;
		}

		public int getCount() {
			return lstImageItem.size();
		}
    	/**
    	 * Returns the position itself, not the item's map.
    	 */
    	public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {	
			LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = factory.inflate(R.layout.panel_item1, null);
		
	        ImageView imageView = (ImageView) view.findViewById(R.id.menu_icon_img);           
	    	LinearLayout ll = (LinearLayout) view.findViewById(R.id.unread_num_layout);
	        TextView textView = (TextView) view.findViewById(R.id.unread_num_text);
	        TextView textView2 = (TextView) view.findViewById(R.id.menu_icon_text);

	        // Values go through toString before parseInt, so an Integer or a numeric String both
	        // work; "3" gives 3, and non-numeric text throws NumberFormatException.
	        int i = Integer.parseInt(lstImageItem.get(position).get("ItemImage").toString());
	        int num = Integer.parseInt(lstImageItem.get(position).get("ItemNum").toString());
	        // The badge is made visible only for a count above 0; otherwise it keeps the
	        // visibility set in the layout, and because every view is freshly inflated no badge
	        // carries over from another cell.
	        if(num>0){
	        	ll.setVisibility(View.VISIBLE);
	        	textView.setText(num + "");
	        }
	        imageView.setImageResource(i);
	        textView2.setText(lstImageItem.get(position).get("ItemText").toString());
	        return view;
		}
	}
