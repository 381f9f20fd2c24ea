/*
 * Shows the handling steps of one dispatch as a list. A background thread asks DispatchService for
 * the process records of the dispatch passed in the intent, copies each Node into a name/time/view
 * map and then has the handler refresh the adapter. onCreate builds the adapter over the shared
 * list before the thread starts, so the thread only has to fill list and signal; the progress
 * dialog shown in initData is dismissed at the end of the thread's run.
 */
package com.selritia.jxt_hbedu.client.activity.dispatch;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.SimpleAdapter;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Dispatch;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Node;
import com.selritia.jxt_hbedu.client.service.dispatch.DispatchService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公文流转-办理流程类
 */
public class DispatchTransactProcessActivity extends ListActivity {

	/**
	 * Rows backing the adapter; each map holds the keys name, time and view that initView binds to
	 * the three item text views. Rows are only ever appended, never cleared.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	// 适配器
	SimpleAdapter adapter;
	// 与当前界面关联的Activity
	private Activity activity = this;
	// 进度条
	ProgressDialog progressDialog;
	// dispatch服务类
	DispatchService service = new DispatchService(activity);
	// 服务器返回的返回数据
	PageData pageData = new PageData();
	// 更新界面的Handler
	UpdateHandler handler = new UpdateHandler();
	// 每页加载的记录数
	int pageNum = Global.pageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features have to be requested before any
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dispatch_transact_process);

		// initView runs first so that adapter exists before UpdateThread can reach
		// notifyDataSetChanged through the handler.
		initView();
		initData();
	}

	/**
	 * 初始化视觉元素
	 */
	private void initView() {
		adapter = new SimpleAdapter(this,
				list,
				R.layout.dispatch_transact_process_item, 
				new String[] { "name", "time", "view" }, new int[] {
				R.id.dispatch_transact_process_item_name,
				R.id.dispatch_transact_process_item_time,
				R.id.dispatch_transact_process_item_view });
		setListAdapter(adapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		progressDialog = ProgressDialog.show(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}

	// 更新的Handler
	class UpdateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, since the handler is created there as a field of the
			// activity; it makes the list re-read list after rows were added.
			adapter.notifyDataSetChanged();
		}

	}

	// 更新的Thread
	class UpdateThread extends Thread {
		@Override
		public void run() {
			// 获取上个activity传递过来的dispatch
			Dispatch dispatchIntent = (Dispatch) getIntent()
					.getSerializableExtra("dispatch");
			// 调用服务,获取公文流转记录
			pageData.addPageData(service.getProcessList(dispatchIntent
					.getDispatchId()));

			// 填充数据 (on the main thread, as the adapter reads list)
			runOnUiThread(new Runnable() { public void run() {
				// Every record in pageData is copied; each element is cast to Node, and its
				// transactor, time and content go under name, time and view.
				for (int i = 0; i < pageData.getList().size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Node node = (Node) pageData.getList().get(i);
					map.put("name", node.getTransactor());
					map.put("time", node.getTime());
					map.put("view", node.getContent());
					list.add(map);
				}
			} });

			// The what value 0 is not inspected; any message just makes handleMessage refresh the
			// adapter.
			handler.sendEmptyMessage(0);
			progressDialog.dismiss();
		}
	}
}
