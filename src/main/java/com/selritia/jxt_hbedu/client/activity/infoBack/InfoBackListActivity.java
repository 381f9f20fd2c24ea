/*
 * Lists messages a page at a time, using the pageData, list, adapter, handler and pageNum
 * inherited from BaseActivity, which gets its loader from getThread. onResume empties the loaded
 * data and resets the page to Global.pageNum before calling initData, so the list is rebuilt each
 * time the screen returns. UpdateThread fetches a page on a worker thread, appends it to pageData,
 * and rebuilds the row maps on the UI thread. Tapping a row marks it read, lowers the stored
 * new-message count, and opens the detail tabs.
 */
package com.selritia.jxt_hbedu.client.activity.infoBack;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.infoBack.InfoBack;
import com.selritia.jxt_hbedu.client.service.infoBack.InfoBackService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.HashMap;

/**
 * 信箱
 */
public class InfoBackListActivity extends BaseActivity {

	private SharedPreferences.Editor editor;// 新消息提醒要用的
	private SharedPreferences prefs;
	InfoBackService service = new InfoBackService(this);
	/**
	 * Loaded once from the "newNum" preference in onCreate; later taps update this in-memory value
	 * and write it back.
	 */
	private int msgNum = 0;// 记录当前界面新留言的条数，读留言时把这里的数量减去1再保存进Shared
	private PageData pageData2 = new PageData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infobacks);
		activity = this;
		TopBar topBar = new TopBar(activity);
		topBar.bindData();
		prefs = getSharedPreferences("com.selritia.oa.widget.ringsetting",
				Activity.MODE_PRIVATE);
		editor = prefs.edit();
		msgNum = prefs.getInt("newNum", 0);
		initView();
	}

	@Override
	protected void onResume() {
		// 清除作用,防止进入RecvActivity时数据仍保存着,重新保存
		pageData.getList().clear();
		pageNum = Global.pageNum;
		initData();
		super.onResume();
	}

	@Override
	protected void initView() {

		// The key array maps onto the view ids in order. The "id" key the thread also puts in each
		// row has no view.
		adapter = new SimpleAdapter(this, list, R.layout.infoback_item,
				new String[] { "topic", "senderName", "type", "sendTime", "replyNum" }, new int[] {
						R.id.tv_infoback_topic, R.id.tv_infoback_senderName, R.id.tv_infoback_type,
						R.id.tv_infoback_senderTime, R.id.reply_num });
		setListAdapter(adapter);
		super.initView();
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes pageData's list directly, because rows are built from that list in the
		// same order.
		InfoBack infoback = (InfoBack) pageData.getList().get(position);
		infoback.setRead(true);
		// 有新信息时，当前界面新信息提示数量要相应地减少1条，并保存进Shared，若数量已为0，则不再减
		if (msgNum > 0) {
			msgNum--;
		}
		editor.putInt("newNum", msgNum);
		editor.commit();
		Intent intent = new Intent(this, InfoBackDetailTab.class);
		intent.putExtra("infoback_id", infoback.getInfoBackId());
		intent.putExtra("infoback_type", infoback.getType());
		startActivity(intent);
	}

	protected class UpdateThread extends Thread {
		@Override
		public void run() {
			// Appends rather than replaces, so pages accumulate until onResume clears them.
			pageData.addPageData(service.getInfoBackList(Global.pageSize,
					pageNum));
			runOnUiThread(new Runnable() { public void run() {
			// Rows are rebuilt from all of pageData. Type 0 shows the personal label and any other
			// type shows the department label; replyNum is always blank.
			list.clear();
			for (int i = 0; i < pageData.getList().size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				InfoBack infoback = (InfoBack) pageData.getList().get(i);
				map.put("id", String.valueOf(infoback.getInfoBackId()));
				map.put("topic", infoback.getTopic());
				map.put("senderName", infoback.getSenderName());
				map.put("replyNum", "");
				if (infoback.getType() == 0) {
					map.put("type", "个人");
				} else {
					map.put("type", "部门");
				}
				map.put("sendTime", infoback.getSendTime());
				list.add(map);
			}
			} });
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}
}
