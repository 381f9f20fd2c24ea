/*
 * Shows the user's sent feedback items as a paged list. Each time the screen resumes, the
 * accumulated pageData is cleared, pageNum is reset to Global.pageNum, and the inherited initData
 * is called. getThread supplies UpdateThread, which fetches one page of Global.pageSize sent
 * items, appends it to pageData, and rebuilds list as string maps that the SimpleAdapter binds
 * into three text views. Tapping a row opens InfoBackDetailTab with that item's id.
 */
package com.selritia.jxt_hbedu.client.activity.infoBack;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.infoBack.InfoBack;
import com.selritia.jxt_hbedu.client.service.infoBack.InfoBackService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.HashMap;

/**
 * 问题箱发件箱
 */
public class InfoBackSendListActivity extends BaseActivity {
	InfoBackService service = new InfoBackService(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infobacks);
		activity = this;

		/*
		 * 创建公共头
		 */
		TopBar topBar = new TopBar(activity);
		topBar.bindData();
		initView();
	}

	/**
	 * Reloads every time the screen returns, for example after viewing a detail page. The clear
	 * prevents pages from piling up, and the reload starts again from the first page.
	 */
	@Override
	protected void onResume() {
		pageData.getList().clear();
		pageNum = Global.pageNum;
		initData();
		super.onResume();
	}

	protected void initView() {
		// The from keys and to ids pair up by position: topic, state and sendTime go to their
		// TextViews. The "id" key that UpdateThread adds is not bound to any view.
		adapter = new SimpleAdapter(this, list,
				R.layout.infoback_send_item,
				new String[] { "topic", "state", "sendTime" }, new int[] {
						R.id.tv_infoback_send_topic,
						R.id.tv_infoback_send_state,
						R.id.tv_infoback_send_senderTime });
		setListAdapter(adapter);
		super.initView();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position can index pageData directly because list is rebuilt from pageData in the
		// same order, one map per item.
		InfoBack infoback = (InfoBack) pageData.getList().get(position);
		Intent intent = new Intent(this, InfoBackDetailTab.class);
		intent.putExtra("infoback_id", infoback.getInfoBackId());
		startActivity(intent);
	}

	protected Thread getThread() {
		return new UpdateThread();
	}

	/**
	 * 更新线程，更新数据
	 */
	protected class UpdateThread extends Thread {
		public void run() {
			// addPageData appends, so pageData holds every page loaded since the last resume, and
			// list is rebuilt from all of them. For example, two pages of 10 items give 20 rows.
			pageData.addPageData(service.getSendList(Global.pageSize, pageNum));
			// list is shared with the SimpleAdapter. It is cleared and refilled on the main
			// thread, before message 0 is handled.
			runOnUiThread(new Runnable() { public void run() {
			list.clear();
			for (int i = 0; i < pageData.getList().size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				InfoBack infoback = (InfoBack) pageData.getList().get(i);
				// The numeric id is stored as a string because the map's values are strings.
				map.put("id", String.valueOf(infoback.getInfoBackId()));
				map.put("topic", infoback.getTopic());
				map.put("state", infoback.getState());
				map.put("sendTime", infoback.getSendTime());
				list.add(map);
			}
			} });
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}
}
