/*
 * Edits an existing schedule that arrives in the launching Intent under "schedule". It fills the
 * form from that object, loads the schedule types on a background thread, lets the user pick dates
 * and times through dialogs, checks the input, and then sends the update on a second background
 * thread. Both threads report back through SCHandler with message codes: 0 means loading failed, 1
 * means types loaded, 2 means the update succeeded and 3 means it failed. After a successful
 * update, the local alarm row is found by the schedule's original theme, place, start and end,
 * which are kept in oldStr. If the reminder is on, that row is updated (or a new one is inserted)
 * and a repeating alarm is set; if the reminder is off, the row's alarm is cancelled.
 */
package com.selritia.jxt_hbedu.client.activity.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.datamodel.schedule.Schedule;
import com.selritia.jxt_hbedu.client.datamodel.schedule.ScheduleType;
import com.selritia.jxt_hbedu.client.db.alarm.AlarmControler;
import com.selritia.jxt_hbedu.client.service.schedule.ScheduleService;
import com.selritia.jxt_hbedu.client.service.schedule.ScheduleTypeService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 修改日程
 */
public class ScheduleUpdateActivity extends Activity {
	ScheduleTypeService typeService = new ScheduleTypeService(this);
	ScheduleService service = new ScheduleService(this);
	Activity activity = this;// 上下文
	/**
	 * The Handler is created while the activity is constructed on the main thread, so it binds to
	 * the main Looper and handleMessage runs on the UI thread even when the worker threads send
	 * the messages.
	 */
	SCHandler handler = new SCHandler();

	private TextView tv_startDate;
	private TextView tv_endDate;
	private TextView tv_startTime;
	private TextView tv_endTime;
	private EditText et_topic;
	private EditText et_place;
	private EditText et_content;
	private Spinner sp_type;
	private Spinner sp_d;
	private Spinner sp_h;
	private Spinner sp_m;
	private CheckBox cb_prompt;
	private CheckBox cb_ys;
	private LinearLayout layout_primpt;
	private Button bt_reset;
	private Button bt_summit;
	private ScrollView svView;

	String[] types; // 日程类型选项
	List<ScheduleType> typeList; // 日程类型集合
	ArrayAdapter<String> adapter;
	ArrayAdapter<String> d_adapter;
	ArrayAdapter<String> h_adapter;
	ArrayAdapter<String> m_adapter;
	String[] days;
	String[] hours;
	String[] minutes;
	/**
	 * The str_ values are non-empty only after the user picks a value in a dialog. While they are
	 * empty or null, the picker methods open at the original values parsed by initData.
	 */
	String str_startDate = "";
	String str_endDate;
	/**
	 * These split results are written only by the picker methods and are set back to null by
	 * reset.
	 */
	String[] starts;
	String[] ends;
	String str_startTime;
	String str_endTime;
	String[] startTimes;
	String[] endTimes;

	/**
	 * The schedule id and the original start and end components, parsed in initData. Months are
	 * kept 1-based, as they appear in the text.
	 */
	private long id;
	private int startd;
	private int endd;
	private int starty;
	private int endy;
	private int startm;
	private int endm;
	private int starth;
	private int endh;
	private int startmn;
	private int endmn;
	private int type = 0;

	// 本地提醒
	private AlarmControler alarmCtrl = null;
	/**
	 * The original theme, place, start time and end time, captured before any edit. SendThread
	 * uses them as the key to find the alarm row stored for this schedule.
	 */
	private String[] oldStr = new String[4];
	// 重发时间间隔5分钟
	private final int recycleTime = 300000;

	/**
	 * initView must run before initData, which writes into the views. The type list loads in
	 * parallel, but message 1 can only be handled after onCreate returns, so by then initData has
	 * already set type.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schedule_add);

		TopBar topbar = new TopBar(activity);
		alarmCtrl = new AlarmControler(this);
		topbar.bindData2();
		initView();
		// TypeThread dismisses this dialog once the types have loaded or the load has failed.
		Utils.showProgressDialog(activity, "请稍等", "数据加载中...");
		new TypeThread().start();
		initData();
	}

	/**
	 * Looks up the views and gives every picker field and both buttons the same click listener. It
	 * also makes the reminder checkbox show or hide the reminder panel. The day, hour and minute
	 * spinners are filled from resource arrays, and send later parses their selected entries with
	 * Integer.valueOf.
	 */
	public void initView() {
		svView = (ScrollView) findViewById(R.id.sv_schedule);
		svView.setVerticalFadingEdgeEnabled(false);
		et_topic = (EditText) findViewById(R.id.schedule_add_edit_title);
		et_place = (EditText) findViewById(R.id.schedule_add_edit_addr);
		et_content = (EditText) findViewById(R.id.schedule_add_edit_content);
		sp_type = (Spinner) findViewById(R.id.schedule_add_spinner_style);
		cb_prompt = (CheckBox) findViewById(R.id.schedule_add_checkbox);
		cb_ys = (CheckBox) findViewById(R.id.cb_schedule_ys);
		bt_summit = (Button) findViewById(R.id.schedule_add_btn_submit);
		bt_reset = (Button) findViewById(R.id.schedule_add_btn_reset);
		tv_startDate = (TextView) findViewById(R.id.schedule_add_edit_start);
		tv_startTime = (TextView) findViewById(R.id.schedule_add_edit_startT);
		tv_endDate = (TextView) findViewById(R.id.schedule_add_edit_end);
		tv_endTime = (TextView) findViewById(R.id.schedule_add_edit_endT);
		layout_primpt = (LinearLayout) findViewById(R.id.layout_tip);

		tv_startDate.setOnClickListener(listener);
		tv_startTime.setOnClickListener(listener);
		tv_endDate.setOnClickListener(listener);
		tv_endTime.setOnClickListener(listener);

		cb_prompt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					layout_primpt.setVisibility(View.VISIBLE);

				} else {
					layout_primpt.setVisibility(View.GONE);
				}
			}
		});
		bt_summit.setOnClickListener(listener);
		bt_reset.setOnClickListener(listener);

		// 设置下拉列表
		sp_d = (Spinner) findViewById(R.id.schedule_add_sp_day);
		sp_h = (Spinner) findViewById(R.id.schedule_add_sp_hour);
		sp_m = (Spinner) findViewById(R.id.schedule_add_sp_minute);

		days = activity.getResources().getStringArray(R.array.tip_day);
		hours = activity.getResources().getStringArray(R.array.tip_hour);
		minutes = activity.getResources().getStringArray(R.array.tip_min);

		d_adapter = new ArrayAdapter<String>(activity, R.layout.spinner, days);
		d_adapter.setDropDownViewResource(R.layout.dropdownlist);
		sp_d.setAdapter(d_adapter);
		h_adapter = new ArrayAdapter<String>(activity, R.layout.spinner, hours);
		h_adapter.setDropDownViewResource(R.layout.dropdownlist);
		sp_h.setAdapter(h_adapter);
		m_adapter = new ArrayAdapter<String>(activity, R.layout.spinner, minutes);
		m_adapter.setDropDownViewResource(R.layout.dropdownlist);
		sp_m.setAdapter(m_adapter);

	}

	/**
	 * 查找数值在数组中的下标，找不到时返回数组长度
	 */
	public int findId(String[] arr, int value) {
		int i = 0;
		while (i < arr.length) {
			if (arr[i].equals(String.valueOf(value))) {
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * Start and end times are split on the space into a date part like yyyy-MM-dd and a time part.
	 * The date part is then split on "-" and the time on ":" to fill the numeric fields that the
	 * picker dialogs open at.
	 */
	public void initData() {
		Schedule schedule = (Schedule) this.getIntent().getSerializableExtra("schedule");
		this.id = schedule.getId();
		oldStr[0] = schedule.getTheme();
		oldStr[1] = schedule.getPlace();
		oldStr[2] = schedule.getStartTime();
		oldStr[3] = schedule.getEndTime();
		et_topic.setText(schedule.getTheme());
		et_place.setText(schedule.getPlace());
		StringTokenizer start = new StringTokenizer(schedule.getStartTime(), " ");
		StringTokenizer end = new StringTokenizer(schedule.getEndTime(), " ");

		String date = start.nextToken();
		// Only the first five characters (HH:mm) are kept, so a token "08:30:00" shows as "08:30"
		// and gives starth 8 and startmn 30.
		String time = start.nextToken().substring(0, 5);
		tv_startDate.setText(date);
		tv_startTime.setText(time);

		StringTokenizer startdate = new StringTokenizer(date, "-");
		starty = Integer.parseInt(startdate.nextToken());
		startm = Integer.parseInt(startdate.nextToken());
		startd = Integer.parseInt(startdate.nextToken());

		StringTokenizer starttime = new StringTokenizer(time, ":");
		starth = Integer.parseInt(starttime.nextToken());
		startmn = Integer.parseInt(starttime.nextToken());

		date = end.nextToken();
		time = end.nextToken().substring(0, 5);
		tv_endDate.setText(date);
		tv_endTime.setText(time);

		StringTokenizer enddate = new StringTokenizer(date, "-");
		endy = Integer.parseInt(enddate.nextToken());
		endm = Integer.parseInt(enddate.nextToken());
		endd = Integer.parseInt(enddate.nextToken());

		StringTokenizer endtime = new StringTokenizer(time, ":");
		endh = Integer.parseInt(endtime.nextToken());
		endmn = Integer.parseInt(endtime.nextToken());

		et_content.setText(schedule.getNote());
		// The schedule's type id; message 1 selects the row of the loaded type list that has this
		// id, after the spinner adapter exists.
		type = schedule.getTypeId();
		cb_prompt.setChecked(schedule.getIsRemind());
		if (schedule.getIsRemind()) {
			// The stored remind time is in seconds and is split into days, hours and minutes. For
			// example, 90000 gives 1 day, then 3600 left gives 1 hour, then 0 minutes. Any
			// leftover seconds are dropped.
			int times = schedule.getRemindTime();
			sp_d.setSelection(findId(days, times / (24 * 60 * 60)));
			times = times % (24 * 60 * 60);
			sp_h.setSelection(findId(hours, times / (60 * 60)));
			times = times % (60 * 60);
			sp_m.setSelection(findId(minutes, times / 60));
		}

		cb_ys.setChecked(schedule.getPrivacy());
	}

	/**
	 * 重置
	 */
	public void reset() {
		new AlertDialog.Builder(activity).setTitle("确定要重置?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						et_topic.setText("");
						et_place.setText("");
						et_content.setText("");
						cb_prompt.setChecked(false);
						cb_ys.setChecked(true);
						tv_startDate.setText("");
						tv_startTime.setText("");
						tv_endDate.setText("");
						tv_endTime.setText("");
						layout_primpt.setVisibility(View.GONE);
						str_startDate = "";
						str_endDate = "";
						starts = null;
						ends = null;
						str_startTime = "";
						str_endTime = "";
						startTimes = null;
						endTimes = null;

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	/**
	 * The dialog opens at the last picked start date, or at the original one if none was picked.
	 * DatePicker months are 0-based, hence the -1 here and the +1 in the callback.
	 */
	public void startDate() {
		int y, m, d;
		if (str_startDate == null || "".equals(str_startDate)) {
			y = starty;
			m = startm - 1;
			d = startd;
		} else {
			this.starts = str_startDate.split("-");
			y = Integer.valueOf(starts[0]);
			m = Integer.valueOf(starts[1]) - 1;
			d = Integer.valueOf(starts[2]);

		}

		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, int month, int day) {
				month = month + 1;
				// Month and day are zero-padded to the yyyy-MM-dd form that isLater and setAlarm
				// parse. For example, month index 2 with day 7 becomes "-03-07".
				str_startDate = year + "-";
				if (month < 10) {
					str_startDate += "0" + month;
				} else {
					str_startDate += month;
				}
				if (day < 10) {
					str_startDate += "-0" + day;
				} else {
					str_startDate += "-" + day;
				}

				tv_startDate.setText(str_startDate);
			}
		}, y, m, d).show();
	}

	/**
	 * This mirrors startDate for the end date and uses the str_endDate cache with the endy, endm
	 * and endd fallbacks.
	 */
	public void endDate() {
		int y, m, d;
		if (str_endDate == null || "".equals(str_endDate)) {
			y = endy;
			m = endm - 1;
			d = endd;
		} else {
			this.ends = str_endDate.split("-");
			y = Integer.valueOf(ends[0]);
			m = Integer.valueOf(ends[1]) - 1;
			d = Integer.valueOf(ends[2]);
		}

			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {


				public void onDateSet(DatePicker view, int year, int month, int day) {
				month = month + 1;
				str_endDate = year + "-";
				if (month < 10) {
					str_endDate += "0" + month;
				} else {
					str_endDate += month;
				}

				if (day < 10) {
					str_endDate += "-0" + day;
				} else {
					str_endDate += "-" + day;
				}
				tv_endDate.setText(str_endDate);
			}
		}, y, m, d).show();
	}

	/**
	 * A 24-hour time dialog whose result is zero-padded to HH:mm, so 9 and 5 give "09:05". send
	 * appends ":00" to it.
	 */
	public void startTime() {
		int h, m;
		if (str_startTime == null || "".equals(str_startTime)) {
			h = starth;
			m = startmn;
		} else {
			this.startTimes = str_startTime.split(":");
			h = Integer.valueOf(startTimes[0]);
			m = Integer.valueOf(startTimes[1]);
		}

			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {


				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (hourOfDay < 10) {
					str_startTime = "0" + hourOfDay;
				} else {
					str_startTime = "" + hourOfDay;
				}
				str_startTime += ":";
				if (minute < 10) {
					str_startTime += "0" + minute;
				} else {
					str_startTime += minute;
				}

				tv_startTime.setText(str_startTime);
			}
		}, h, m, true).show();
	}

	/**
	 * This mirrors startTime for the end time and uses the str_endTime cache with the endh and
	 * endmn fallbacks.
	 */
	public void endTime() {
		int h, m;
		if (str_endTime == null || "".equals(str_endTime)) {
			h = endh;
			m = endmn;
		} else {
			this.endTimes = str_endTime.split(":");
			h = Integer.valueOf(endTimes[0]);
			m = Integer.valueOf(endTimes[1]);
		}
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {


			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (hourOfDay < 10) {
					str_endTime = "0" + hourOfDay;
				} else {
					str_endTime = "" + hourOfDay;
				}
				str_endTime += ":";
				if (minute < 10) {
					str_endTime += "0" + minute;
				} else {
					str_endTime += minute;
				}

				tv_endTime.setText(str_endTime);
			}
		}, h, m, true).show();
	}

	/**
	 * 发送请求
	 * @throws Exception
	 */
	public void send() throws Exception {
		String topic = et_topic.getText().toString();
		String content = et_content.getText().toString();
		String place = et_place.getText().toString();

		String startD = tv_startDate.getText().toString();
		// Appending ":00" turns HH:mm into HH:mm:ss, the form that isLater parses with HH:mm:ss
		// and setAlarm with yyyy-MM-dd HH:mm:ss.
		String startT = tv_startTime.getText().toString() + ":00";

		String endD = tv_endDate.getText().toString();
		String endT = tv_endTime.getText().toString() + ":00";

		int tipTime = 0;
		// The reminder lead time is in seconds. For example, 1 day, 2 hours and 30 minutes gives
		// 86400 + 7200 + 1800 = 95400.
		int days_s, hours_s, minnutes_s;
		days_s = Integer.valueOf((String) sp_d.getSelectedItem()) * 24 * 60 * 60;
		hours_s = Integer.valueOf((String) sp_h.getSelectedItem()) * 60 * 60;
		minnutes_s = Integer.valueOf((String) sp_m.getSelectedItem()) * 60;
		tipTime = days_s + hours_s + minnutes_s;

		// The spinner position indexes typeList directly, because TypeThread builds the types
		// array in the same order as typeList.
		int t_Id = typeList.get(sp_type.getSelectedItemPosition()).getId();

		// The checks run in order and show only the first failing message. The update thread
		// starts only when every check passes.
		if (topic == null || "".equals(topic)) {
			Utils.showToast(activity, "请填写标题");
		} else if (place == null || "".equals(place)) {
			Utils.showToast(activity, "请填写地点");
		} else if (content == null || "".equals(content)) {
			Utils.showToast(activity, "请填写便签");
		} else if ("".equals(tv_startDate.getText().toString()) || "".equals(tv_endDate.getText().toString()) || "".equals(tv_startTime.getText().toString()) || "".equals(tv_endTime.getText().toString())) {
			Utils.showToast(activity, "请填写开始和结束时间");
		} else if (isLater(startD, endD, startT, endT) == false) {
			Utils.showToast(activity, "结束时间不能比开始时间早");
		} else {
			Schedule schedule = new Schedule(this.id, startD + " " + startT, endD + " " + endT, null, null, topic, place, content, t_Id, cb_ys.isChecked(), cb_prompt.isChecked(), tipTime);
			Utils.showProgressDialog(activity, "请稍等", "发送请求中...");
			new SendThread(schedule).start();
		}
	}

	/**
	 * The dates are compared first, and the times are compared only when the dates are equal.
	 * Equal start and end count as valid. For example, on the same date 10:00:00 to 09:00:00 gives
	 * false. Any ParseException leaves the result false.
	 */
	public boolean isLater(String startD, String endD, String startT, String endT) {
		boolean selected = false;

		try {

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat df1 = new SimpleDateFormat("HH:mm:ss");
			if (df.parse(startD).getTime() <= df.parse(endD).getTime()) {
				if (df.parse(startD).getTime() == df.parse(endD).getTime()) {
					if (df1.parse(startT).getTime() <= df1.parse(endT).getTime()) {
						selected = true;
					} else {
						selected = false;
					}
				} else if (df.parse(startD).getTime() < df.parse(endD).getTime()) {
					selected = true;
				}
			} else {
				selected = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return selected;
	}

	/**
	 * 发送线程
	 */
	class SendThread extends Thread {
		private Schedule schedule;

		public SendThread() {
			super();
		}

		public SendThread(Schedule schedule) {
			super();
			this.schedule = schedule;
		}

		@Override
		public void run() {
			// A Looper is prepared so that new Handler() at the end of run has a queue to bind to.
			Looper.prepare();
			// The outer id field is passed, so the update targets the schedule that was opened.
			boolean flg = service.updateSchedule(id, schedule.getTheme(), schedule.getPlace(), schedule.getNote(), schedule.getStartTime(), schedule.getEndTime(), schedule.getTypeId(), schedule.getPrivacy(), schedule.getIsRemind(), schedule.getRemindTime()

			);
			if (flg) {
				if (schedule.getIsRemind()) {
					// 有旧提醒记录则沿用，否则添加新记录
					List<Integer> oldRecord = alarmCtrl.getRecordId(oldStr[0], oldStr[1], oldStr[2], oldStr[3]);
					if (oldRecord.size() != 0) {
						// The row takes the new values, so later lookups by them find it.
						alarmCtrl.update(oldRecord.get(0), schedule.getTheme(), schedule.getPlace(), schedule.getStartTime(), schedule.getEndTime());
						// The row keeps its id after the update, and that id is the PendingIntent
						// request code, so the new alarm replaces the one already set for this
						// row.
						setAlarm(oldRecord);
					} else {
						// After the insert, the row is queried again by its new values to learn
						// the id it was given.
						alarmCtrl.insert(schedule.getTheme(), schedule.getPlace(), schedule.getStartTime(), schedule.getEndTime());
						List<Integer> list = alarmCtrl.getRecordId(schedule.getTheme(), schedule.getPlace(), schedule.getStartTime(), schedule.getEndTime());
						if (list != null) {
							setAlarm(list);
						}
					}
				} else {
					// Without a reminder the old row's alarm is cancelled; the PendingIntent must match
					// the one set (same request code and target).
					List<Integer> oldRecord = alarmCtrl.getRecordId(oldStr[0], oldStr[1], oldStr[2], oldStr[3]);
					if (oldRecord != null && oldRecord.size() != 0) {
						Intent in = new Intent(ScheduleUpdateActivity.this, MyAlarmActivity.class);
						PendingIntent pi = PendingIntent.getActivity(ScheduleUpdateActivity.this, oldRecord.get(0), in, 0);
						((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pi);
					}
				}

				// The progress dialog is dismissed before the result message is sent, so the toast
				// and finish() in SCHandler follow it.
				Utils.dismissProgressDialog();
				handler.sendEmptyMessage(2);
			} else {
				Utils.dismissProgressDialog();
				handler.sendEmptyMessage(3);
			}

			// The quit runnable is queued behind anything already posted to this thread's Looper.
			// Looper.loop handles those items, then quits, so run returns and the thread ends.
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}

		/**
		 * The alarm time is the start time minus the remind seconds in milliseconds, so remind
		 * 1800 fires 1,800,000 ms before the start. If that moment has passed or parsing fails,
		 * the time stays 0, which lies in the past, so AlarmManager fires it at once. The alarm
		 * then repeats every recycleTime (300000 ms, five minutes).
		 */
		public void setAlarm(List<Integer> list) {
			int id = list.get(0);
			long alarmTime = 0l;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				java.util.Date TaskTime = df.parse(schedule.getStartTime());
				alarmTime = TaskTime.getTime() - schedule.getRemindTime() * 1000;
				Date nowTime = new Date();
				if (alarmTime <= nowTime.getTime()) {
					alarmTime = 0;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The message text goes to MyAlarmActivity as the "content" extra, with the row id as
			// "id".
			String content = schedule.getStartTime() + " 至 \n" + schedule.getEndTime() + "\n要去: " + schedule.getPlace() + " 主题：" + schedule.getTheme() + "\n记得：" + schedule.getNote();
			Intent in = new Intent(ScheduleUpdateActivity.this, MyAlarmActivity.class);
			in.putExtra("content", content);
			in.putExtra("id", id);
			// FLAG_UPDATE_CURRENT puts the new content into an alarm already set for this row.
			PendingIntent pi = PendingIntent.getActivity(ScheduleUpdateActivity.this, id, in, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, recycleTime, pi);
		}

	}

	/**
	 * Handles the worker threads' result codes on the UI thread: 0 shows a load error, 1 fills the
	 * type spinner, 2 confirms and closes the screen, and 3 reports a failed send.
	 */
	class SCHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Utils.showToast(activity, "数据加载出错");
				break;
				case 1:
					adapter = new ArrayAdapter<String>(activity, R.layout.spinner, types);
					adapter.setDropDownViewResource(R.layout.dropdownlist);
					sp_type.setAdapter(adapter);
					// Selects the row whose type id equals the schedule's type. If no row matches,
					// the spinner stays on its first row; if several match, the last one wins.
					for (int i = 0; i < typeList.size(); i++) {
						if (typeList.get(i).getId() == type) {
							sp_type.setSelection(i);
						}
					}
				break;
				case 2:
					Utils.showToast(activity, "更改成功");
					activity.finish();
				break;
				case 3:
					Utils.showToast(activity, "发送失败，请重试");
				break;
			}
		}
	}

	/**
	 * 数据加载线程
	 */
	class TypeThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			typeList = typeService.getScheduleTypeList();

			if (typeList.size() > 0) {
				types = new String[typeList.size()];
				for (int i = 0; i < typeList.size(); i++) {
					types[i] = typeList.get(i).getName();
				}
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
			Utils.dismissProgressDialog();
			// As with SendThread, the Looper is quit once what was queued is handled, so this
			// thread ends after loading the types.
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}

	}

	// 监听器
	View.OnClickListener listener = new View.OnClickListener() {

		// One listener routes every click by view id to a picker dialog, to send, or to reset. An
		// exception thrown by send is printed and not shown to the user.
		@Override
		public void onClick(View v) {
			v.setFocusable(true);
			switch (v.getId()) {
				case R.id.schedule_add_edit_start: // 开始日期选择
				startDate();
				break;
				case R.id.schedule_add_edit_startT: // 开始时间
				startTime();
				break;
				case R.id.schedule_add_edit_end: // 结束日期
				endDate();
				break;
				case R.id.schedule_add_edit_endT: // 结束时间
				endTime();
				break;
				case R.id.schedule_add_btn_submit:
					try {
						send();
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
				case R.id.schedule_add_btn_reset:
				reset();
				break;
			}

		}
	};

}
