package com.selritia.jxt_hbedu.client.activity.im;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.activity.system.ImTimerTask;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.im.Im;
import com.selritia.jxt_hbedu.client.db.im.ImDbControler;
import com.selritia.jxt_hbedu.client.service.im.ImService;
import com.selritia.jxt_hbedu.client.service.system.ImTimerService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.List;
import java.util.Timer;

public class ImListActivity extends BaseActivity {

	ProgressDialog progressDialog;
	TextView tv_user;
	TextView tv_onlines;
	ImListReceiver receiver;
	List<Im> unReadLst = null;
	ImService service = new ImService(this);
	ImTimerTask timerTask = new ImTimerTask(new ImTimerService());
	ImDbControler dbctrl = null;
	Timer timer = null;
	private int onLines = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_user_list);
		activity = this;
		dbctrl = new ImDbControler(activity);
		TopBar topBar = new TopBar(this);
		topBar.bindData();
		myReceiver();
		// 开启定时器，定时检查新消息
		timer = timerTask.startTask(activity, 3000, new ImDbControler(activity));
	}

	@Override
	public void onResume() {
		progressDialog = ProgressDialog.show(activity, "请稍候", "数据加载中...");
		// The list is fetched off the main thread, so the dialog shows meanwhile; the rows and the
		// views change on the main thread once it is in.
		new Thread() {
			public void run() {
				final PageData page = service.getImList(Global.pageSize, pageNum);
				runOnUiThread(new Runnable() { public void run() {
				pageData = page;
				unReadData(dbctrl.getUnRead(UserInfo.userId));
				progressDialog.dismiss();
				initView();
				} });
			}
		}.start();
		super.onResume();
	}

	@Override
	public void initView() {
		tv_user = (TextView) findViewById(R.id.tv_im_user);
		tv_onlines = (TextView) findViewById(R.id.tv_im_online);
		tv_user.setText(UserInfo.userName);
		tv_onlines.setText("" + pageData.getRecordCount());
		adapter = new ListAdapter();
		setListAdapter(adapter);
		super.initView();
	}

	@Override
	public void initData() {
		super.initData();
		if (unReadLst != null) {
			unReadLst.clear();
		}
		unReadLst = dbctrl.getUnRead(UserInfo.userId);
		unReadData(unReadLst);
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pageData.getList().size();
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View itemView = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.im_user_list_item, null);
			TextView tv_name = (TextView) itemView.findViewById(R.id.tv_im_name);
			TextView tv_dept = (TextView) itemView.findViewById(R.id.tv_im_dept);
			TextView tv_notice = (TextView) itemView.findViewById(R.id.tv_im_notice);
			Im item = (Im) pageData.getList().get(index);
			if (item.getStatus()) {
				onLines++;
				tv_name.setText(item.getReceiverName());
			} else {
				tv_name.setText(item.getReceiverName());
			}
			String str = "<";
			if (item.getDept() != null) {
				str += item.getDept();
			}
			if (item.getPosition() != null) {
				str += "." + item.getPosition() + ">";
			} else {
				str += ">";
			}
			tv_dept.setText(str);
			if (item.getIsRead() != 0) {
				tv_notice.setText(String.valueOf(item.getIsRead()) + "条消息");
			}
			return itemView;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Im item = (Im) pageData.getList().get(position);
		Intent intent = new Intent();
		intent.putExtra("im", item);
		intent.setClass(activity, ImTalkActivity.class);
		startActivityForResult(intent, 1);
	}

	public void unReadData(List<Im> Lst) {
		if (Lst != null) {
			for (int j = 0; j < Lst.size(); j++) {
				Im im = Lst.get(j);
				int i = 0;
				for (; i < pageData.getList().size(); i++) {
					Im item = (Im) pageData.getList().get(i);
					if (im.getReceiverId() == item.getReceiverId()) {
						int count = item.getIsRead();
						item.setIsRead(++count);
						item.setContent(im.getContent().get(0));
						item.setTime(im.getTime().get(0));
						pageData.getList().set(i, item);
						Lst.remove(j);
						j--;
						break;
					}
				}
				if (i >= pageData.getList().size()) {
					pageData.getList().add(im);
					Lst.remove(j);
					j--;
				}
			}
			handler.sendEmptyMessage(0);
		}

	}

	public void myReceiver() {
		receiver = new ImListReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selritia.oa.client.activity.im.message");
		registerReceiver(receiver, filter);

	}

	public class ImListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			List<String> msgList = intent.getStringArrayListExtra("msgList");
			for (int i = 0; i < msgList.size(); i = i + 4) {
				int userId = Integer.valueOf(msgList.get(i));
				int j = 0;
				for (; j < pageData.getList().size(); j++) {
					Im item = (Im) pageData.getList().get(j);
					if (userId == item.getReceiverId()) {
						int count = item.getIsRead();
						item.setIsRead(++count);
						item.setContent(msgList.get(i + 2));
						item.setTime(msgList.get(i + 3));
						pageData.getList().set(j, item);
						for (int n = 0; n < 4; n++) {
							msgList.remove(i);
						}
						i = i - 4;
						break;
					}
				}
				if (j >= pageData.getList().size() && pageData.getList().size() != 0) {
					Im im = new Im();
					im.setReceiverId(Integer.valueOf(msgList.get(i)));
					im.setReceiverName(msgList.get(i + 1));
					im.setContent(msgList.get(i + 2));
					im.setTime(msgList.get(i + 3));
					im.setStatus(false);
					im.setIsRead(1);
					pageData.getList().add(im);
					for (int n = 0; n < 4; n++) {
						msgList.remove(i);
					}
					i = i - 4;
				}
			}
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class UpdateThread extends Thread {

		@Override
		public void run() {
			// The adapter reads pageData, so the page is added on the main thread.
			final PageData page = service.getImList(Global.pageSize, pageNum);
			runOnUiThread(new Runnable() { public void run() { pageData.addPageData(page); } });
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timer != null) {
				timer.cancel();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
