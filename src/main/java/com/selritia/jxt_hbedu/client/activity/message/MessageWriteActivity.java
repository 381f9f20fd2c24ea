/*
 * Collects receivers, content and an optional send time and posts one message through
 * MessageService. Picked users live in the shared Variable.userList: the picker fills it, onResume
 * shows it, getRecvPhone reads their phones, and both the clear button and onDestroy clear it
 * through UserSelectActivity.initUser, so a later screen starts empty. initData runs after
 * initView because it writes into the fields initView looks up. Sending blocks on a worker thread
 * and reports back through handler on the UI thread.
 */
package com.selritia.jxt_hbedu.client.activity.message;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.common.listener.UserListener;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.message.Message;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.service.message.MessageService;
import com.selritia.jxt_hbedu.client.util.Utils;
import com.selritia.jxt_hbedu.client.util.ui.Line;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 写短信: receivers picked with their phones (Variable.userList) plus typed numbers, content and an
 * optional send time. The "flag" extra (Global.SEND/RECV/SEND_TRANSPOND/RECV_TRANSPOND) with the
 * "message" extra prefills a resend, reply or forward; no flag is a blank message.
 */
public class MessageWriteActivity extends Activity {
	private Activity activity = this;
	private EditText receiverText; // 选择的人员
	private EditText phoneText; // 其他号码
	private CheckBox timeCheck; // 定时发送
	private EditText dateText;
	private EditText timeText;
	private EditText contentText;
	private MessageService messageService = new MessageService(this);
	/**
	 * Created while the activity is built on the UI thread, so runnables posted to it run there
	 * and may touch views.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_write);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		// The picker hands its choice back through Variable.userList.
		receiverText.setText(Utils.listToNameString(Variable.userList));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 清空保存的人员列表信息
		UserSelectActivity.initUser();
		super.onDestroy();
	}

	private void initView() {
		receiverText = (EditText) findViewById(R.id.message_write_edit1);
		phoneText = (EditText) findViewById(R.id.message_write_edit2);
		timeCheck = (CheckBox) findViewById(R.id.message_write_checkbox);
		dateText = (EditText) findViewById(R.id.message_write_edit3);
		timeText = (EditText) findViewById(R.id.message_write_edit_time);
		contentText = (EditText) findViewById(R.id.message_write_edit4);
		// Tapping the receiver field opens the multi-select picker asking for phones; the choice
		// comes back through Variable.userList, not through this field.
		receiverText.setOnClickListener(new UserListener(activity, UserSelectActivity.FLAG_MULTI, true,
				UserSelectActivity.OPTION_PHONE));
		((Button) findViewById(R.id.message_write_button1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both the shown names and the shared list; clearing only the text would
				// let onResume bring the names back.
				receiverText.setText("");
				UserSelectActivity.initUser();
			}
		});
		timeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dateText.setEnabled(isChecked);
				timeText.setEnabled(isChecked);
				// Date and time are filled with now only when the date is still empty, so values
				// chosen earlier survive unticking and ticking again; disabling keeps their text.
				if (isChecked && dateText.getText().length() == 0) {
					Date now = new Date();
					dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(now));
					timeText.setText(new SimpleDateFormat("HH:mm").format(now));
				}
			}
		});
		dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker months count from 0, hence month + 1: month 2, day 5 is
						// written as yyyy-03-05.
						dateText.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		timeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// 24-hour clock, matching the HH:mm filled in when the box is ticked, so
						// 9:05 is written 09:05.
						timeText.setText(String.format("%02d:%02d", hour, minute));
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		});
		((Button) findViewById(R.id.message_write_button2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		((Button) findViewById(R.id.message_write_button3)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Resend keeps the receivers and the text, reply answers the sender, a forward keeps only the
	 * text.
	 */
	private void initData() {
		Message message = (Message) getIntent().getSerializableExtra("message");
		if (message == null) {
			return;
		}
		// A missing flag reads as -1 and matches no case, so a message without a known flag leaves
		// every field empty.
		switch (getIntent().getIntExtra("flag", -1)) {
		case Global.SEND:
			phoneText.setText(message.getRecvPhone());
			// Line.fromServer converts the stored text for the edit field; send applies
			// Line.toServer on the way back.
			contentText.setText(Line.fromServer(message.getMessageContent()));
			break;
		case Global.RECV:
			// A reply fills only the sender's number; the content stays empty.
			phoneText.setText(message.getSenderPhone());
			break;
		case Global.SEND_TRANSPOND:
		case Global.RECV_TRANSPOND:
			contentText.setText(Line.fromServer(message.getMessageContent()));
			break;
		}
	}

	/**
	 * 接收号码: the picked users' phones, then the typed numbers, joined by ",".
	 */
	private String getRecvPhone() {
		StringBuilder sb = new StringBuilder();
		// Picked phones come first, skipping users whose phone is null or empty.
		for (User user : Variable.userList) {
			if (user.getTelephone() != null && user.getTelephone().length() > 0) {
				sb.append(sb.length() > 0 ? "," : "").append(user.getTelephone());
			}
		}
		// Typed numbers may be split by ASCII or full-width commas and semicolons, or spaces;
		// empty pieces from doubled separators are dropped and duplicates are kept. Example:
		// picked 111 and typed "222， 333" give 111,222,333.
		for (String phone : phoneText.getText().toString().split("[,，;； ]")) {
			if (phone.trim().length() > 0) {
				sb.append(sb.length() > 0 ? "," : "").append(phone.trim());
			}
		}
		return sb.toString();
	}

	private void send() {
		final String recvPhone = getRecvPhone();
		final String content = contentText.getText().toString();
		// The result is empty only when no picked user has a phone and nothing usable was typed.
		if ("".equals(recvPhone)) {
			Utils.showToast(activity, "请选择收信人");
			return;
		}
		// Whitespace-only content is refused, but the untrimmed text is what gets sent.
		if ("".equals(content.trim())) {
			Utils.showToast(activity, "短信内容不能为空");
			return;
		}
		// "" sends now; a timed message carries "yyyy-MM-dd HH:mm".
		final String time = timeCheck.isChecked() ? dateText.getText() + " " + timeText.getText() : "";
		Utils.showProgressDialog(activity, "请稍候", "发送中...");
		new Thread() {
			@Override
			public void run() {
				// Blocking call on the worker thread; the result is held in a final local so the
				// posted runnable can read it.
				final boolean ok = messageService.sendMessage(Line.toServer(content), time, recvPhone);
				Utils.dismissProgressDialog();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							Utils.showToast(activity, "发送成功");
							// The screen closes only on success, so a failed send keeps everything
							// typed for another try.
							finish();
						} else {
							Utils.showToast(activity, "发送失败");
						}
					}
				});
			}
		}.start();
	}
}
