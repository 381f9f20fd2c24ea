/*
 * Adapter that shows each string of the list as a row with a title and an optional priority tag,
 * inflating a new panel_item2 view for every position.
 */
package com.selritia.jxt_hbedu.client.activity.system;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
	private Context ctx;
	private List<String> lst;
	public ListViewAdapter(Context ctx, List<String> lst) {
		this.ctx = ctx;
		this.lst = lst;
	}

	public int getCount() {
		return lst.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater factory = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = factory.inflate(R.layout.panel_item2, null);
		
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView priority = (TextView) view.findViewById(R.id.to_do_list_priority);
		// Each entry is read as "priority:title": "紧急:开会" shows "[紧急]" and "开会", while priority
		// "一般" leaves the tag as set in the layout. Anything after a second colon is dropped, and
		// an entry with no colon has no index 1, which throws ArrayIndexOutOfBoundsException.
		String[] pendings = lst.get(position).split(":");
		
		if (!pendings[0].equals("一般")) {
			String priorityStr = "[" + pendings[0] + "]";
			priority.setText(priorityStr);
		}
		
		title.setText(pendings[1]);
		return view;
	}
}
