/*
 * Shows one schedule entry, lets the user edit or delete it, and labels the header with today's
 * solar date and a lunar date built from it. onCreate binds the views, then initDate reads the id
 * from the launching Intent and starts GetContentThread. That thread loads the entry into the
 * shared schedule field and signals ContentHandler on the main thread to fill the views. Editing
 * opens ScheduleUpdateActivity with request code 2, and its return reloads the entry; confirming
 * delete first cancels the matching system alarm, then DeleteThread removes the entry, sets a
 * result and finishes. Pressing edit or confirming delete does nothing until schedule has been
 * loaded.
 */
package com.selritia.jxt_hbedu.client.activity.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.datamodel.schedule.Schedule;
import com.selritia.jxt_hbedu.client.db.alarm.AlarmControler;
import com.selritia.jxt_hbedu.client.service.schedule.ScheduleService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

/**
 * 查看日程详细
 */
public class ScheduleContentActivity extends Activity {
	// 定义变量
	private Activity activity = this;
	// 获取控件
	// 日期
	private TextView tv_solar, tv_lunar;
	// 主题
	private TextView tv_topic;
	// 地点
	private TextView tv_place;
	// 开始、结束时间
	private TextView tv_startTime, tv_endTime;
	// 类型、内容
	private TextView tv_type, tv_content;
	/**
	 * tv_remind shows 是 or 否; tv_remindTime shows the remind time split into days, hours and
	 * minutes.
	 */
	private TextView tv_remind, tv_remindTime;
	// 数据
	private Schedule schedule;
	// 修改和删除的按钮
	private Button btn_update, btn_delete;
	// 其他
	private Bundle bundle;
	/**
	 * Id of the shown entry, read from the "sc_id" extra (Bundle.getLong gives 0 when that key is
	 * absent); it is copied into the schedule before editing and passed to DeleteThread.
	 */
	private long id;
	// 服务
	private ScheduleService service = new ScheduleService(activity);
	// handler
	private ContentHandler handler = new ContentHandler();
	// 提醒
	private AlarmControler alarmCtrl = null;
	
	/**
	 * initViews must run before initDate because the loading thread's message writes into the
	 * views that initViews binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schedule_content);
		TopBar topbar = new TopBar(this);
		topbar.bindData2();
		alarmCtrl = new AlarmControler(this);
		// 初始化界面
		initViews();
		// 初始化数据展示
		initDate();
		// 初始化当前日期
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so January reads 0 and becomes "1月" after the +1.
		int month = c.get(Calendar.MONTH) + 1;
		tv_solar.setText(new StringBuilder().append(c.get(Calendar.YEAR))
				.append("年").append(month).append("月").append(
						c.get(Calendar.DAY_OF_MONTH)).append("日").toString());

		try {
			// Reparses the text just written with LunarDate's format; on ParseException c keeps
			// the current time, so the lunar date is still built from today.
			c.setTime(LunarDate.chineseDateFormat.parse(tv_solar.getText().toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		final LunarDate lunar = new LunarDate(c);

		tv_lunar.setText(lunar.toString());
	}

	/**
	 * Also called from onActivityResult to reload after an edit; the progress dialog it shows is
	 * dismissed by the loading thread on both success and failure.
	 */
	public void initDate() {
		bundle = getIntent().getExtras();
		id = bundle.getLong("sc_id");
		Utils.showProgressDialog(activity, "请稍等", "数据加载中...");
		new GetContentThread(id).start();
	}

	public void initViews() {
		tv_solar = ((TextView) this.findViewById(R.id.tv_item_solar));
		tv_lunar = ((TextView) this.findViewById(R.id.tv_item_lunar));
		tv_topic = ((TextView) this.findViewById(R.id.tv_item_title));
		tv_place = ((TextView) this.findViewById(R.id.tv_item_addr));
		tv_startTime = ((TextView) this.findViewById(R.id.tv_item_start));
		tv_endTime = ((TextView) this.findViewById(R.id.tv_item_end));
		tv_type = ((TextView) this.findViewById(R.id.tv_item_type));
		tv_content = ((TextView) this.findViewById(R.id.tv_item_sign));
		tv_remind = ((TextView) this.findViewById(R.id.tv_item_remind));
		tv_remindTime = ((TextView) this.findViewById(R.id.tv_item_remindTime));

		btn_update = ((Button) this.findViewById(R.id.btn_item_update));
		btn_delete = ((Button) this.findViewById(R.id.btn_item_delete));

		btn_update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// schedule is null until loading succeeds; there is nothing to edit before that.
				if (schedule == null) {
					return;
				}
				Intent in = new Intent(activity, ScheduleUpdateActivity.class);
				// Copies the loaded id into the schedule before it is passed on.
				schedule.setId(id);
				in.putExtra("schedule", schedule);
				// Request code 2 is the value onActivityResult checks before reloading.
				startActivityForResult(in, 2);
			}
		});

		btn_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity).setTitle("提示").setMessage(
						"删除日程?").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Nothing is deleted while the schedule, and so its alarm, is
								// not loaded.
								if (schedule == null) {
									return;
								}
								// Only entries with a reminder have an alarm; the alarm record is
								// found by theme, place, start and end, and only the first
								// matching id is used.
								if (schedule.getIsRemind()) {
									List<Integer> list = alarmCtrl.getRecordId(
											schedule.getTheme(),
											schedule.getPlace(),
											schedule.getStartTime(),
											schedule.getEndTime());
									if (list.size() != 0) {
										// This local id hides the field only inside this block;
										// DeleteThread below still receives the field id of the
										// schedule.
										int id = list.get(0);
										Intent in = new Intent(
												ScheduleContentActivity.this,
												MyAlarmActivity.class);
										// AlarmManager.cancel matches only a PendingIntent with
										// the same request code and an equal Intent, so both the
										// record id and the MyAlarmActivity target must mirror how
										// the alarm was set.
										PendingIntent pi = PendingIntent
												.getActivity(
														ScheduleContentActivity.this,
														id, in, 0);
										AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
										am.cancel(pi);
									}
								}
								new DeleteThread(id).start();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	/**
	 * Created during field initialisation on the main thread, so it runs on the main looper and is
	 * where the views are touched. Code 0 fills the views from schedule, 1 reports a load or
	 * delete failure, and 2 reports a deletion.
	 */
	class ContentHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tv_topic.setText(schedule.getTheme());
				tv_place.setText(schedule.getPlace());
				tv_startTime.setText(schedule.getStartTime());
				tv_endTime.setText(schedule.getEndTime());
				tv_type.setText(schedule.getTypeName());
				tv_content.setText(schedule.getNote());
				if (schedule.getIsRemind()) {
					tv_remind.setText("是");
					int times = schedule.getRemindTime();
					String str = "";
					// Seconds are split by 86400, 3600 and 60; for example 90061 gives 1天,
					// remainder 3661 gives 1时, remainder 61 gives 1分, and the last second is
					// dropped.
					str = new StringBuilder().append(str).append(times / 86400)
							.append("天").toString();
					times %= 86400;
					str = new StringBuilder().append(str).append(times / 3600)
							.append("时").toString();
					times %= 3600;
					str = new StringBuilder().append(str).append(times / 60)
							.append("分").toString();
					tv_remindTime.setText(str);
				} else {
					tv_remind.setText("否");
					tv_remindTime.setText("");
				}
				break;
			case 1:
				Utils.showToast(activity, "数据加载出错，请重试");
				break;
			case 2:
				Utils.showToast(activity, "删除成功");
				break;
			}
		}
	}

	/**
	 * Runs the service call off the main thread. On a null result it sends code 1 and schedule
	 * stays null, so the buttons stay inert.
	 */
	class GetContentThread extends Thread {
		private long id;

		public GetContentThread() {
		}

		public GetContentThread(long id) {
			this.id = id;
		}

		public void run() {
			// The Looper is quit once what was queued is handled, so each of these threads ends
			// after its work is done.
			Looper.prepare();
			// schedule must be assigned before message 0 is sent, because the handler reads the
			// field rather than the message.
			schedule = service.getScheduleItem(id);
			if (schedule != null) {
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

	class DeleteThread extends Thread {
		private long id;

		public DeleteThread(long id) {
			this.id = id;
		}

		/**
		 * On success the result code is the "position" extra from the launching Intent (0 if
		 * absent) and the data carries "delete" = true, then the activity finishes; on failure
		 * code 1 is sent and the activity stays open.
		 */
		public void run() {
			Looper.prepare();
			Boolean result = service.deleteSchedule(id);
			if (result) {
				Intent in = new Intent();
				in.putExtra("delete", true);
				setResult(bundle.getInt("position"), in);
				handler.sendEmptyMessage(2);
				activity.finish();
			} else {
				handler.sendEmptyMessage(1);
			}
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for any result code, so a cancelled edit also reloads the entry.
		if (requestCode == 2) {
			initDate();
		}
	}
}
