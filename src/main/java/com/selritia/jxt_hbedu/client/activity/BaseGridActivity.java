/*
 * Runs a paged grid screen whose data comes from a subclass. onCreate inflates layout_id, finds
 * the grid by gridview_id and calls initData, which runs loadGridData on a worker thread behind a
 * progress dialog. The worker stores the result in pageData and signals updateHandler. On the main
 * thread, updateHandler wraps the data in a GridViewAdapter the first time it arrives. The adapter
 * inflates gridview_item_id rows and passes each one to setItemView to be filled, and taps go to
 * onGridClick.
 */
package com.selritia.jxt_hbedu.client.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.util.Utils;

public abstract class BaseGridActivity extends Activity {

	protected PageData pageData;
	protected GridView gridview;
	protected int gridview_id;
	protected int gridview_item_id;
	protected int layout_id;
	protected View viewPageBar;
	protected GridViewAdapter adapter;
	protected int pageSize = 11;
	protected int pageNum = 0;
	
	/**
	 * Built with the activity on the main thread, so handleMessage runs there and may touch the
	 * grid even though the data was loaded on another thread.
	 */
	protected Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pageData != null) {
				if (adapter == null) {
					adapter = new GridViewAdapter(pageData);
					gridview.setAdapter(adapter);
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout_id and gridview_id must already hold the subclass's resource ids here, so
		// subclasses assign them before calling super.onCreate.
		setContentView(layout_id);
		gridview = (GridView) findViewById(gridview_id);
		gridview.setOnItemClickListener(new ItemClickListener());
		initData();
	}

	public void initData() {
		Utils.showProgressDialog(BaseGridActivity.this, "请稍候", "数据加载中...");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// pageNum is passed as it stands; nothing in this class advances it.
				pageData = loadGridData(pageSize, pageNum);
				updateHandler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			}
		});
		thread.start();
	}

	protected abstract PageData loadGridData(int pageSize, int pageNum);

	protected abstract void setItemView(View view, int index);

	protected abstract void onGridClick(int position);

	public class GridViewAdapter extends BaseAdapter {

		PageData pageData;

		public GridViewAdapter(PageData pageData) {
			this.pageData = pageData;
		}

		public void bindData(PageData pageData) {
			this.pageData = pageData;
		}

		@Override
		public int getCount() {
			return pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return pageData.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private View makeItemView(int index) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			View thisView = inflater.inflate(gridview_item_id, null); 
			setItemView(thisView, index);
			return thisView;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// Refilling a recycled row through setItemView avoids inflating a new layout for each
			// scroll position.
			if (view == null) {
				view = makeItemView(index);
			} else {
				setItemView(view, index);
			}
			return view;
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Any exception thrown by the subclass handler is logged and swallowed, so a failing
			// tap leaves the activity running.
			try {
				onGridClick(position);
			} catch (Exception e) {
				Log.e("BaseGridActivity", e.getMessage(), e);
				e.printStackTrace();
			}
		}
	}
}
