/*
 * Shows a list that a subclass's loadListData fills page by page, with each fetch running on a
 * worker thread behind a progress dialog. initBaseData fetches the first page into pageData, and
 * loadMoreData, run from a footer button, appends the next page to the same list. After each fetch
 * the worker advances pageNum and signals updateHandler. On the main thread, updateHandler builds
 * or rebinds the ListViewAdapter and adds or removes the footer by comparing loaded rows with
 * getRecordCount.
 */
package com.selritia.jxt_hbedu.client.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.util.Utils;

public abstract class BaseListActivity extends Activity {

	protected PageData pageData;
	protected ListView listView;
	protected int listview_id;
	protected int listiew_item_id;
	protected int layout_id;
	protected View viewPageBar;
	protected ListViewAdapter adapter;
	/**
	 * pageNum counts pages already fetched: it starts at 0 and becomes 1 after the first load, so
	 * the first press of the footer requests page 1.
	 */
	protected int pageSize = 11;
	protected int pageNum = 0;
	
	protected Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pageData != null) {
				if (adapter == null) {
					adapter = new ListViewAdapter(pageData);
					// 如果返回的数据不足一页显示，则不添加“更多”
					// 注意：一定要先设置FooterView，然后再setAdapter
					if(adapter.getCount() < pageData.getRecordCount())
					{
						Button btnFooter = new Button(BaseListActivity.this);
						btnFooter.setText(getString(R.string.lblGetMore));
						viewPageBar = btnFooter;
						listView.addFooterView(viewPageBar);
						btnFooter.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadMoreData();
							}
							
						});
					}
					listView.setAdapter(adapter);					
				} else {
					// The new rows are already in pageData's list, which the adapter shares, so
					// rebinding and resetting the adapter shows them. With 11 rows per fetch and
					// 25 records, the counts go 11, 22, 25 and the footer is removed at 25.
					adapter.bindData(pageData);
					listView.setAdapter(adapter);
					// Scrolls to the last row, which is the final record of the page just
					// appended.
					listView.setSelection(adapter.getCount() - 1);				
					// 如果增量包含的记录条数到达总量，则去掉“更多”
					if(adapter.getCount() >= pageData.getRecordCount())
						listView.removeFooterView(viewPageBar);
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout_id);
		listView = (ListView) findViewById(listview_id);
		listView.setOnItemClickListener(new ListViewClick());
		initBaseData();
	}

	/**
	 * 下一页点击时，要做的线程
	 */
	protected void loadMoreData() {
		Utils.showProgressDialog(BaseListActivity.this, "请稍候", "数据加载中...");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The next page is fetched off the main thread with the current pageNum, before
				// pageNum is advanced.
				final PageData newpageData = loadListData(pageSize, pageNum);
				// The append is posted to the main thread before the update message is queued
				// there, so updateHandler sees the added rows when it refreshes.
				runOnUiThread(new Runnable() { public void run() { pageData.getList().addAll(newpageData.getList()); } });
				pageData.setRecordCount(newpageData.getRecordCount());
				pageNum ++;
				updateHandler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			}
		});
		thread.start();
	}

	
	/**
	 * 初始化数据的线程
	 */
	protected void initBaseData() {
		Utils.showProgressDialog(BaseListActivity.this, "请稍候", "数据加载中...");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The first page replaces pageData outright; later pages only append to it.
				pageData = loadListData(pageSize, pageNum);
				pageNum ++;
				updateHandler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			}
		});
		thread.start();
	}

	protected abstract PageData loadListData(int pageSize, int pageNum);

	protected abstract void setListItemView(View view, int index);

	protected abstract void onListClick(int position);

	public class ListViewAdapter extends BaseAdapter {

		PageData pageData;

		public ListViewAdapter(PageData pageData) {
			this.pageData = pageData;
		}

		public void bindData(PageData pageData) {
			this.pageData = pageData;
		}

		@Override
		public int getCount() {
			return pageData == null ? 0 : pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return pageData.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private View makeItemView(int view_index) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			View thisView = inflater.inflate(listiew_item_id, null); 
			setListItemView(thisView, view_index);
			return thisView;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// Recycled rows are refilled through setListItemView instead of being inflated again.
			if (view == null) {
				view = makeItemView(index);
			} else {
				setListItemView(view, index);
			}
			return view;
		}
	}

	public class ListViewClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onListClick(position);
		}
	}
}
