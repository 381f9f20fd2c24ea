/*
 * Shows one received feedback item. onCreate reads the item id from the launching Intent's extras,
 * shows a progress dialog and starts a worker thread that fetches the item through the service.
 * The worker stores the result in the shared infoBack field and sends message 0 or 1 to a handler,
 * which fills the four text views or shows an error toast. initViews must run before initData,
 * because the worker reads backinfo_id and the handler writes to the views that initViews looks
 * up.
 */
package com.selritia.jxt_hbedu.client.activity.infoBack;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.datamodel.infoBack.InfoBack;
import com.selritia.jxt_hbedu.client.service.infoBack.InfoBackService;
import com.selritia.jxt_hbedu.client.util.Utils;

public class InfoBackRecvActivity extends Activity {
	private Activity activity = this;
	long backinfo_id;
	InfoBack infoBack;
	private TextView tv_topic;
	private TextView tv_content;
	private TextView tv_sender;
	private TextView tv_sendDate;
	int type;

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may change the views.
	 */
	InfoBackHandler handler = new InfoBackHandler();

	class InfoBackHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 is sent only after the worker has stored a non-null infoBack, so the
			// getters here have an object to read.
			case 0:
				tv_topic.setText(infoBack.getTopic());
				tv_content.setText(infoBack.getContent());
				tv_sender.setText(infoBack.getSenderName());
				tv_sendDate.setText(infoBack.getSendTime());
				break;
			case 1:
				Utils.showToast(activity, "数据加载出错，请重试");
				break;
			}
		}
	}

	InfoBackService infoBackService = new InfoBackService(activity);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infoback_recv);
		/*
		 * 创建公共头
		 */
		TopBar topbar = new TopBar(this);
		topbar.bindData();

		/*
		 * 初始化页面元素
		 */
		initViews();

		/*
		 * 初始化页面数据
		 */
		initData();
	}

	/**
	 * 初始化页面元素 获取页面元素id
	 */
	public void initViews() {
		tv_topic = (TextView) findViewById(R.id.tv_infoback_topic);
		tv_content = (TextView) findViewById(R.id.tv_infoback_content);
		tv_sender = (TextView) findViewById(R.id.tv_infoback_sender);
		tv_sendDate = (TextView) findViewById(R.id.tv_infoback_sendDate);
		Bundle bundle = activity.getIntent().getExtras();
		// The Intent must carry extras; if either key is absent, Bundle's getLong and getInt
		// return 0.
		backinfo_id = bundle.getLong("infoback_id");
		type = bundle.getInt("infoback_type");

	}

	/**
	 * 初始化页面数据 异步调用服务获取页面显示数据
	 */
	public void initData() {
		Utils.showProgressDialog(activity, "请稍后", "数据加载中");
		(new InfoBackThread()).start();
	}

	class InfoBackThread extends Thread {
		@Override
		public void run() {
			// The worker prepares its own Looper and quits it once what was queued is handled,
			// so the thread ends after the load.
			Looper.prepare();
			// This call runs off the main thread, and a null result is treated as a failed load.
			infoBack = infoBackService.getInfoBack(backinfo_id);
			if (infoBack != null) {
				handler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			} else {
				handler.sendEmptyMessage(1);
				Utils.dismissProgressDialog();
			}
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
	}
}
