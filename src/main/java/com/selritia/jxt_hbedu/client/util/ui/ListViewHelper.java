/*
 * Fills a ListView page by page and appends the next page when the user scrolls down to a loading
 * footer. bindData runs initBaseData: a worker requests page pageNum from the listener, stores it
 * in pageData, advances pageNum and posts to updateHandler. The first update creates a
 * ListViewAdapter over pageData and, if more records remain, adds the footer and a scroll
 * listener. onScroll tracks lastItem, and onScrollStateChanged calls loadMoreData once the footer
 * is reached and scrolling stops; loadMoreData appends into the same list, and the next update
 * rebinds it and drops the footer once everything is loaded. setListView, setLayoutItemId and
 * setListener must be called before bindData, and the helper must be built on the UI thread, where
 * its handlers bind.
 */
package com.selritia.jxt_hbedu.client.util.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.util.Utils;

/**
 * ListView数据操作辅助类
 */
public class ListViewHelper implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	
	/** 当前Activity里的Context */
	protected Activity activity;
	/** 滚动列表视图 */
	protected ListView listView;
	/** 一页数据 */
	protected PageData pageData;
	/** 列表视图数据适配器 */
	protected ListViewAdapter adapter;
	/** 列表项布局的Id */
	protected int layoutItemId;
	/** 列表底部的"加载中"视图 */
	protected LinearLayout loadingLayout;
	/**
	 * Spinner inside the loading footer, created by initSearchControl.
	 */
	protected ProgressBar progressBar;
	protected View viewPageBar;
	/** 每页显示的数据量 */
	protected int pageSize = 17;
	/** 当前显示的页数 */
	protected int pageNum = 1;
	/** 最后一个显示的视图项索引 */
	protected int lastItem = 0;
	/** ListView数据API回调对象 */
	protected ListViewListener listener;

	public ListViewHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 设置当前操作的ListView对象
	 * @param listView
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
		// One-pixel divider and a transparent cache color hint so the background shows while
		// scrolling.
		this.listView.setDivider(activity.getResources().getDrawable(R.drawable.divider));
		this.listView.setDividerHeight(1);
		this.listView.setCacheColorHint(0);
	}
	
	/**
	 * 设置列表项布局的Id
	 * @param layoutItemId
	 */
	public void setLayoutItemId(int layoutItemId) {
		this.layoutItemId = layoutItemId;
	}
	
	/**
	 * 取得当前显示的数据集
	 * @return
	 */
	public PageData getPageData() {
		return pageData;
	}

	/**
	 * 设置ListView数据API回调对象
	 * @param listener
	 */
	public void setListener(ListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * "上拉加载更多"数据处理
	 */
	protected void loadMoreData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				if (listener != null) {
					// This local shadows the field; its items are appended to the field's list.
					final PageData pageData = listener.getPageData(pageSize,
							pageNum);
					if (pageData == null) {
						errorHandler.sendEmptyMessage(0);
						Utils.dismissProgressDialog();
						return;
					}
					// The append is posted to the UI thread before updateHandler's message, and
					// both go to the main queue, so the adapter's list has grown before the update
					// rebinds it.
					activity.runOnUiThread(new Runnable() { public void run() { ListViewHelper.this.pageData.getList().addAll(pageData.getList()); } });
					ListViewHelper.this.pageData.setRecordCount(pageData.getRecordCount());
					// pageNum is always the next page to request: after the first load it is 2,
					// after one append 3.
					pageNum++;
				}
				updateHandler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			}
		});
		thread.start();
	}

	/**
	 * 初始化"上拉加载更多"功能
	 */
	public void initSearchControl() {
		LinearLayout searchLayout = new LinearLayout(activity);
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);

		progressBar = new ProgressBar(activity);
		progressBar.setPadding(0, 0, 15, 0);
		searchLayout.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(activity);
		textView.setText("加载中...");

		textView.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		searchLayout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(activity);
		loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);

		// The footer is added before setAdapter in updateHandler, which older ListView versions
		// require.
		listView.addFooterView(loadingLayout);
		activity.registerForContextMenu(listView);
		listView.setOnScrollListener(this);
	}

	/**
	 * 绑定数据
	 */
	public void bindData() {
		initBaseData();
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {
		// Empties the list in place so the adapter shows no rows; it requires an earlier
		// successful load, since pageData is used unchecked.
		pageData.getList().removeAll(pageData.getList());
		if (adapter != null)
			adapter.notifyDataSetChanged();
		pageNum = 1;
		initBaseData();
	}

	/**
	 * 初始化数据方法
	 */
	protected void initBaseData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		Thread thread = new Thread(new Runnable() {			
			public void run() {
				if (listener != null) {
					PageData pageData = listener.getPageData(pageSize,
							pageNum);
					if (pageData == null) {
						errorHandler.sendEmptyMessage(0);
						Utils.dismissProgressDialog();
						return;
					}
					// Replaces the field with a fresh page; the update's else branch rebinds the
					// adapter to it.
					ListViewHelper.this.pageData = pageData;
					pageNum++;
				}
				updateHandler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			}
		});
		thread.start();
	}
	
	/**
	 * ListView项响应处理
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listener != null) {
			listener.onItemClick(parent, view, position, id);
		}
	}
	
	/**
	 * 数据适配器
	 */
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
			return pageData == null? 0 :pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return pageData.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 生成一个项目View，调用回调方法来完成具体内容
		 * @param position
		 * @return
		 */
		private View makeItemView(int position) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(layoutItemId, null);
			if (listener != null) {
				listener.setItemView(itemView, position);
			}
			
			return itemView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			if (itemView == null) {
				itemView = makeItemView(position);
			} else {
				if (listener != null) {
					listener.setItemView(itemView, position);
				}
			}
			
			return itemView;
		}
	}

	/**
	 * 数据处理异常信息提示
	 */
	protected Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.error(activity);
		}
	};

	/**
	 * 响应事件处理
	 */
	protected Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pageData != null) {
				if (adapter == null) {
					adapter = new ListViewAdapter(pageData);
					// A footer appears only if the first page is short of the total: pageSize 17
					// and recordCount 40 add it, recordCount 10 does not, and then no scroll
					// listener is set and loadMoreData never runs.
					if (adapter.getCount() < pageData.getRecordCount()) {
						initSearchControl();
					}
					listView.setOnItemClickListener(ListViewHelper.this);
					listView.setAdapter(adapter);
				} else {
					adapter.bindData(pageData);
					listView.setAdapter(adapter);
					// After the second page, count 34 selects row 34-1-17 = 16, the last row of
					// the earlier page, so the view stays near where the user scrolled.
					listView.setSelection(adapter.getCount() - 1 - pageSize);
					if (adapter.getCount() >= pageData.getRecordCount()) {
						listView.removeFooterView(loadingLayout);
					}
				}
			}
		}
	};

	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer sits at position list size, so with 17 rows lastItem reaches 17 only when the
		// footer is visible.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		System.out.println("lastItem:" + lastItem);
	}

	public void onScrollStateChanged(AbsListView v, int state) {
		// Loads more only when the footer is visible, records remain and scrolling has stopped.
		if (lastItem == pageData.getList().size()
				&& pageData.getList().size() < pageData.getRecordCount()
				&& state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadMoreData();
		}
	}

	
}
