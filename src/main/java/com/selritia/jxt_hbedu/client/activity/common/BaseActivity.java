/*
 * Shared base for list screens that load paged data. initData shows a progress dialog and starts
 * the Thread returned by the subclass's getThread. A ScrollListener, attached by initView, asks
 * for the next page when scrolling stops at the last row while fewer rows than getRecordCount are
 * loaded. UpdateHandler then resets the per-row selection and background maps to the size of list
 * and tells adapter to redraw.
 */
package com.selritia.jxt_hbedu.client.activity.common;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends ListActivity {

	/**
	 * Used as the context for the progress dialog, so subclasses must set it before initData runs.
	 */
	protected Activity activity;

	protected BaseAdapter adapter;
	// 定义是否选中
	protected Map<Integer, Boolean> map;
	// 定义背景颜色
	protected Map<Integer, Integer> bgMap;

	protected ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	protected PageData pageData = new PageData();

	// 实现一个消息传递过程
	protected UpdateHandler handler = new UpdateHandler();

	protected int pageNum = Global.pageNum;

	// 对list表进行滚动监听
	protected class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 停止滚动
				if (pageData.getList().size() < pageData.getRecordCount()) {
					// Example: with 10 of 30 records loaded, stopping with row index 9 of a 10-row
					// list as the last visible row bumps pageNum and loads again.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						pageNum++;
						initData();
					}
				}
				break;

			default:
				break;
			}
		}

	}

	// 用于消息传递过程
	protected class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every refresh rebuilds both maps, so earlier selections and backgrounds are cleared.
			initMap();
			initBgMap();
			adapter.notifyDataSetChanged();
		}
	}

	protected void initView() {
		ListView lv = getListView();
		lv.setOnScrollListener(new ScrollListener());
	}

	protected void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		// getThread must return a new Thread on each call, since one Thread object cannot be
		// started twice.
		getThread().start();
	}

	// 选中前为false,默认为false
	protected void initMap() {
		map = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			map.put(i, false);
		}
	}

	// 初始化背景图的数组,默认为0
	protected void initBgMap() {
		bgMap = new HashMap<Integer, Integer>();
		for (int i = 0; i < list.size(); i++) {
			bgMap.put(i, 0);
		}
	}

	protected abstract Thread getThread();

}
