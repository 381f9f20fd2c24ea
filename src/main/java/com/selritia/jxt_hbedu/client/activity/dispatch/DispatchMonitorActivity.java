/*
 * Shows the monitor list of dispatches page by page and opens a tapped one in
 * DispatchTransactSearchTab. Each page is fetched by UpdateThread off the main thread and appended
 * to pageData, then list, the rows the SimpleAdapter shows, is rebuilt from all of pageData on the
 * main thread and the adapter is refreshed through UpdateHandler. Stopping a scroll on the last
 * row loads the next page until pageData holds as many entries as its record count, and pageData
 * and list keep the same order and indexes throughout.
 */
package com.selritia.jxt_hbedu.client.activity.dispatch;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Dispatch;
import com.selritia.jxt_hbedu.client.service.dispatch.DispatchService;

import java.util.ArrayList;
import java.util.HashMap;

public class DispatchMonitorActivity extends ListActivity {
	SimpleAdapter adapter;
	ProgressDialog progressDialog;
	/**
	 * Row maps for the adapter, one per Dispatch in pageData, in the same order.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private Activity activity = this;
	// 公文服务
	DispatchService service = new DispatchService(activity);
	UpdateHandler handler = new UpdateHandler();
	/**
	 * Page to fetch next; starts at Global.pageNum and only grows, by one per scroll-triggered
	 * load.
	 */
	int pageNum = Global.pageNum;
	/**
	 * Grows by one page per UpdateThread; its list size is compared with getRecordCount to decide
	 * whether more pages exist.
	 */
	PageData pageData = new PageData();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dispatch_monitor);
		TopBar topBar = new TopBar(this);
		topBar.bindData();
		initView();
		initData();
	}

	// 填充listview的适配器
	private void initView() {

		// Each key in a row map fills the text view at the same index in the id array, e.g.
		// "applicant" goes to text1 and "state" to text6.
		adapter = new SimpleAdapter(this, list,

				R.layout.dispatch_monitor_item,
				new String[] { "applicant", "dispatch_people", "apply_time",
						"end_time", "name", "state" },

				new int[] { R.id.dispatch_monitor_item_text1,
						R.id.dispatch_monitor_item_text2,
						R.id.dispatch_monitor_item_text3,
						R.id.dispatch_monitor_item_text4,
						R.id.dispatch_monitor_item_text5,
						R.id.dispatch_monitor_item_text6 });
		setListAdapter(adapter);
		ListView lv = getListView();
		lv.setOnScrollListener(new ScrollListener());

	}

	private void initData() {
		progressDialog = ProgressDialog.show(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();

	}

	// 单击items
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// position indexes pageData directly, which matches the row because list is rebuilt from
		// pageData in the same order.
		Dispatch dispatch = (Dispatch) pageData.getList().get(position);
		intent.putExtra("dispatch", dispatch);
		intent.setClass(activity, DispatchTransactSearchTab.class);
		startActivity(intent);
	}

	// 更新handler
	class UpdateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; this message is queued after the list rebuild posted by
			// UpdateThread, so the rebuilt rows are what gets shown.
			adapter.notifyDataSetChanged();

		}

	}

	class ScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// With 20 of 45 records loaded and the last row visible when scrolling stops,
				// pageNum goes up by one and the next page is fetched; once 45 are loaded no more
				// requests are made.
				if (pageData.getList().size() < pageData.getRecordCount()) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						progressDialog = ProgressDialog.show(activity, "请稍候",
								"数据加载中...");
						pageNum++;
						new UpdateThread().start();
					}
				}
				break;
			}
		}
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Each call appends the new page to pageData. list is then rebuilt from all loaded
			// records, so it is cleared first to avoid duplicates; the adapter reads list, so that
			// is done on the main thread.
			pageData.addPageData(service.getMonitorList(Global.pageSize,
					pageNum));

			runOnUiThread(new Runnable() { public void run() {
				list.clear();
				for (int i = 0; i < pageData.getList().size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Dispatch item = (Dispatch) pageData.getList().get(i);
					map.put("applicant", item.getApplicantName());
					map.put("dispatch_people", item.getSender());
					map.put("apply_time", item.getApplyTime());
					map.put("end_time", item.getEndTime());
					map.put("name", item.getDispatchName());
					map.put("state", item.getState());
					list.add(map);
				}
			} });
			// 用Handler通知列表刷新,注意 不能在异步线程里刷新ListView
			handler.sendEmptyMessage(0);

			// Closes the dialog opened either by initData or by the scroll listener for this load.
			progressDialog.dismiss();
		}
	}
}
