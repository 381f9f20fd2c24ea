/*
 * Forwards a dispatch to chosen recipients together with an opinion text and a flag for an SMS
 * reminder. Recipients are picked in UserSelectActivity and kept in the shared Variable.userList.
 * onResume renders that list into the receiver field, and reset, cancel and onDestroy clear it
 * through UserSelectActivity.initUser. Send shows a progress dialog and starts sendThread, which
 * checks the list, calls DispatchService.dispatchTranspond and posts the returned code to the
 * handler, which turns it into a toast.
 */
package com.selritia.jxt_hbedu.client.activity.dispatch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.service.dispatch.DispatchService;
import com.selritia.jxt_hbedu.client.util.Utils;

/**
 * 公文转发类
 */
public class DispatchTranspondActivity extends Activity {
	// 发送按钮,重置按钮,取消按钮
	private Button btReset, btSummit, btCancle;
	private CheckBox cb;
	private TextView tv_user_select;
	// 回复内容
	private EditText opinionEdit;

	private Activity activity = this;
	private DispatchService service = new DispatchService(this);
	/**
	 * Stays -1 when the caller sends no dispatchId extra; the value is passed unchanged to the
	 * service.
	 */
	private long dispatchId = -1;

	/**
	 * Created on the main thread as a field, so the codes posted by sendThread are handled there:
	 * 1 reports success and closes the screen, 100 means no recipient and 103 a failure. Any other
	 * code shows nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Utils.showToast(activity, "发送成功");
				// The screen closes only on success; after a failure it stays open with the inputs
				// kept, so the user can send again.
				finish();
				break;
			}
			case 100: {
				Utils.showToast(activity, "请选择接收人");
				break;
			}
			case 103: {
				Utils.showToast(activity, "发送失败");
				break;
			}
			}
		}
	};

	/**
	 * 监听器
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dispatch_transpond_receiver: {
				// 选择接受人,进入选择人页面
				Utils.startActivity(DispatchTranspondActivity.this,
						UserSelectActivity.class);
				break;
			}
			case R.id.dispatch_transpond_reset: {
				// 重置用户信息
				tv_user_select.setText("");
				// Also clears the shared selection; otherwise onResume would write the old names
				// back into the field.
				UserSelectActivity.initUser();
				break;
			}
			case R.id.dispatch_transpond_send: {
				// 点击发送
				// 进度条显示,发送转发消息
				Utils.showProgressDialog(activity, "请稍后", "正在发送中...");
				// The progress dialog is shown before the thread starts, and the thread dismisses
				// it on both of its paths.
				new sendThread().start();
				break;
			}
			case R.id.dispatch_transpond_cancel: {
				// 点击取消,返回例表界面
				tv_user_select.setText("");
				UserSelectActivity.initUser();
				finish();
				break;
			}
			}
		}

	};
	/**
	 * Starts true and changes only through the checkbox listener below; it is passed to the
	 * service as the reminder flag.
	 */
	private boolean isSendMessage = true;
	private String transactorIds = "";
	private String opinion = "";

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dispatch_transpond);
		// 获取公文id
		dispatchId = getIntent().getLongExtra("dispatchId", -1);
		// 初始化页面
		initView();
	}

	/**
	 * 重新显示
	 */
	@Override
	protected void onResume() {
		// Runs every time the screen comes back, including on return from UserSelectActivity, so
		// the field shows the names currently in Variable.userList.
		tv_user_select.setText(Utils.listToNameString(Variable.userList));
		super.onResume();
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		// Clears the shared selection so that the next forward starts with no recipients.
		UserSelectActivity.initUser();
		super.onDestroy();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		btReset = (Button) findViewById(R.id.dispatch_transpond_reset);
		btSummit = (Button) findViewById(R.id.dispatch_transpond_send);
		btCancle = (Button) findViewById(R.id.dispatch_transpond_cancel);
		cb = (CheckBox) findViewById(R.id.dispatch_transpond_cb);
		tv_user_select = (TextView) findViewById(R.id.dispatch_transpond_receiver);
		opinionEdit = (EditText) findViewById(R.id.dispatch_transpand_opinion_edit);
		btReset.setOnClickListener(clickListener);
		btSummit.setOnClickListener(clickListener);
		btCancle.setOnClickListener(clickListener);
		tv_user_select.setOnClickListener(clickListener);
		// 是否短信提醒监听
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isSendMessage = true;
				} else {
					isSendMessage = false;
				}
			}
		});
	}

	/**
	 * 发送转发消息线程
	 */
	class sendThread extends Thread {
		@Override
		public void run() {
			// An empty recipient list posts code 100 and skips the service call.
			if (Variable.userList.size() == 0) {
				// 接受人为空,返回提示
				handler.sendEmptyMessage(100);
				Utils.dismissProgressDialog();
			} else {
				// 接受人不为空
				// 将接受人id转换为string
				transactorIds = Utils.listToIdString(Variable.userList);
				// 获取转发内容
				opinion = opinionEdit.getText().toString();
				// Logs the id string built from the selected users and the dispatch id that are
				// sent in the request.
				Log.i("traa", "transactorIds:" + transactorIds);
				Log.i("traa", "dispatchId:" + dispatchId);
				// 转发公文,进行请求
				int result = service.dispatchTranspond(dispatchId,
						transactorIds, opinion, isSendMessage);
				// The result goes unchanged to the handler as the message code, so the service's
				// return values must match the cases handled there.
				Log.i("traa", "result:" + result);
				// 隐藏进度条
				Utils.dismissProgressDialog();
				// 向UI线程处理数据
				handler.sendEmptyMessage(result);
			}

		}
	}
}
