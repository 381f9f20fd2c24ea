/*
 * Lists dispatch search results page by page and opens the tapped one in DispatchTransactTab. It
 * builds on BaseActivity and uses that class's pageData, pageNum, handler, adapter and activity
 * fields. initView sets this file's ListAdapter before calling the base initView, and getThread
 * supplies an UpdateThread that fetches a page from DispatchService.getSearchList. RecallThread
 * asks the service to recall a dispatch and reports the outcome as a toast through WarnHandler.
 */
package com.selritia.jxt_hbedu.client.activity.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Dispatch;
import com.selritia.jxt_hbedu.client.service.dispatch.DispatchService;
import com.selritia.jxt_hbedu.client.util.Utils;

// 公文查询
public class DispatchSearchActivity extends BaseActivity {
	DispatchService service = new DispatchService(this); // 公文Service
	/**
	 * Built on the main thread together with the activity, so its toasts are shown there.
	 */
	WarnHandler wHandler = new WarnHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dispatch_search);
		activity = this;

		TopBar bar = new TopBar(this);
		bar.bindData();
		initView();
		initData();
	}

	protected void initView() {
		adapter = new ListAdapter();
		setListAdapter(adapter);
		super.initView();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		Dispatch dispatch = (Dispatch) pageData.getList().get(position);
		// The "search" extra marks a dispatch opened from these results. The pending list sends
		// transactType instead.
		intent.putExtra("search", "search");
		intent.putExtra("dispatch", dispatch);
		intent.setClass(activity, DispatchTransactTab.class);
		startActivity(intent);
	}

	/* 此处重写数据加载方法 */
	protected Thread getThread() {
		// A new thread is returned on each call, since a Thread can only be started once.
		return new UpdateThread();
	}

	/* 获取查询信息线程 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Appends the next page to pageData, on the main thread as the adapter reads it;
			// message 0 tells the base handler to refresh the list.
			final PageData page = service.getSearchList(Global.pageSize, pageNum);
			runOnUiThread(new Runnable() { public void run() { pageData.addPageData(page); } });
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}

	/* 重写主线程ListAdapter */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count, items and text all come from pageData, so the rows match what each fetch
			// added.
			return pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Dispatch; onListItemClick reads pageData
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dispatch_search_item, null);
			TextView title = (TextView) view.findViewById(R.id.dispatch_search_item_title);
			TextView userName = (TextView) view.findViewById(R.id.dispatch_search_item_user);
			TextView date = (TextView) view.findViewById(R.id.dispatch_search_item_time);
			TextView state = (TextView) view.findViewById(R.id.dispatch_search_item_state);
			TextView priority = (TextView) view.findViewById(R.id.dispatch_search_item_type_text);
			ImageView icon = (ImageView) view.findViewById(R.id.dispatch_search_item_type_icon);


			Dispatch dispatch = (Dispatch) pageData.getList().get(index);
			userName.setText(dispatch.getTransactor());
			priority.setText(dispatch.getPriorityStr());
			state.setText(dispatch.getState());
			// Keeps the first 11 characters of applyTime. A shorter string makes substring throw
			// StringIndexOutOfBoundsException.
			date.setText(dispatch.getApplyTime().substring(0, 11));
			title.setText(dispatch.getDispatchName());
			// Any non-zero priority gets the fire icon. The label comes separately from
			// getPriorityStr.
			if (dispatch.getPriority() != 0) {
				icon.setImageResource(R.drawable.dispatch_fire);
			}
			return view;
		}
	}

	/* 主线程消息处理 */
	class WarnHandler extends Handler {
		public void handleMessage(Message message) {
			// Code 0 reports a successful recall and 1 a failed one; other codes are ignored.
			if (message.what == 0) {
				Toast.makeText(activity, "撤销成功", Toast.LENGTH_SHORT).show();
			} else if (message.what == 1) {
				Toast.makeText(activity, "撤销失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/* 撤销线程 */
	class RecallThread extends Thread {
		Long id;
		int position;

		public RecallThread(Long id, int position) {
			this.id = id;
			this.position = position;
		}

		@Override
		public void run() {
			Boolean result = service.recall(id);
			// On success the item at position gets isRecall set to false. Message 0 to the base
			// handler then refreshes the list, and message 0 to wHandler shows the success toast.
			// On failure only message 1 is sent.
			if (result) {
				Dispatch dispatch = (Dispatch) pageData.getList().get(position);
				dispatch.setIsRecall(false);
				handler.sendEmptyMessage(0);
				wHandler.sendEmptyMessage(0);
			} else {
				wHandler.sendEmptyMessage(1);
			}
			// The dialog is dismissed on both paths.
			Utils.dismissProgressDialog();
		}
	}

}
