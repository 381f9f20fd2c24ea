/*
 * Date pickers fill a start and an end field, and schedules in that range are listed as a topic
 * with start and end times. Both searches and next pages run on BTSendScheduleThread. It fetches
 * through ScheduleService, rebuilds pageData and list on the UI thread, then sends message 3.
 * ScheduleHandler answers that message by saving the shown dates as the range for later pages and
 * refreshing the adapter. Tapping a row opens ScheduleContentActivity for a result, and any return
 * from it starts a new search.
 */
package com.selritia.jxt_hbedu.client.activity.schedule;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.schedule.Schedule;
import com.selritia.jxt_hbedu.client.db.alarm.AlarmControler;
import com.selritia.jxt_hbedu.client.service.schedule.ScheduleService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Schedule list with a start/end date filter; a search loads page 1 on BTSendScheduleThread, and
 * getThread gives the one that loads the next page of the last search when scrolled to the end.
 */
@SuppressWarnings("deprecation")
public class Schedule4ListActivity extends BaseActivity {
	private SimpleAdapter adapter;
	private Calendar calendar;
	private LinearLayout searchButton;
	private Button searchBt, bt_reset1, bt_reset2;
	private TextView tv_startDate, tv_endDate;
	String[] starts, ends;
	/**
	 * The last date picked in each dialog, as yyyy-MM-dd, used to reopen the picker on that date;
	 * a reset button clears the text view but not this.
	 */
	String str_startDate, str_endDate;
	/**
	 * Range of the last finished load, copied when message 3 is handled. Next pages use it instead
	 * of the current text, so editing the dates without searching does not change what scrolling
	 * appends.
	 */
	String scrollStartDate, scrollEndDate;
	private TopBar topbar;

	/**
	 * Request code for the detail screen; onActivityResult does not check it.
	 */
	final int DETAIL_ACTIVITY = 1;
	 
	ScheduleHandler handler = new ScheduleHandler();
	ScheduleService service = new ScheduleService(activity);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schedule_view2);
		activity = this;
		calendar = Calendar.getInstance();
		topbar = new TopBar(activity, 1);
		topbar.bindData2();
		initView();
		// The first load is started without a progress dialog here, though its run still calls
		// dismissProgressDialog.
		new BTSendScheduleThread().start();		
		alarmCtrl = new AlarmControler(this);
		alarmCtrl.delete();
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes pageData, which stays in the same order as list because list is rebuilt
		// from it on every load.
		Schedule schedule = (Schedule) pageData.getList().get(position);
		Intent intent = new Intent(activity, ScheduleContentActivity.class);
		intent.putExtra("sc_id", schedule.getId());
		intent.putExtra("position", position);
		activity.startActivityForResult(intent, DETAIL_ACTIVITY);
	}
		
	@Override
	protected Thread getThread() {
		// true keeps the current pageData and the saved range, adding the fetched page. pageNum is
		// not reset here, so it keeps whatever value it already holds.
		return new BTSendScheduleThread(true);
	}

	@Override
	protected void initView() {
		tv_startDate = (TextView) findViewById(R.id.tv_schedule_view_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_schedule_view_endDate);
		bt_reset1 = (Button) findViewById(R.id.schedule_btn_reset_begin);
		bt_reset2 = (Button) findViewById(R.id.schedule_btn_reset_end);
		searchButton = (LinearLayout) findViewById(R.id.schedule_search_layout);
		searchBt = (Button) findViewById(R.id.sed_search_bt);
		
		// summit refuses an empty field, but a load started from onCreate or onActivityResult
		// treats an empty field as the default range.
		bt_reset1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_startDate.setText("");
			}
		});
		
		bt_reset2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_endDate.setText("");
			}
		});
		
		searchBt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					summit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		tv_startDate.setOnClickListener(listener);
		tv_endDate.setOnClickListener(listener);
		adapter = new SimpleAdapter(this, list, R.layout.schedule_item,
				new String[] { "topic", "startTime", "endTime" }, new int[] {
						R.id.tv_schedule_item_topic, R.id.tv_schedule_start_time,
						R.id.tv_schedule_end_time });
		this.setListAdapter(adapter);
		super.initView();
	}

	 private AlarmControler alarmCtrl = null; 
	class BTSendScheduleThread extends Thread {
		/**
		 * Left false by the no-arg constructor, which makes that form a fresh search from the
		 * first page.
		 */
		private boolean nextPage;

		BTSendScheduleThread() {
		}

		BTSendScheduleThread(boolean nextPage) {
			this.nextPage = nextPage;
		}

		public void run() {
			// Looper.prepare is called here, and the Looper is quit once what was queued is
			// handled, so each started thread ends.
			Looper.prepare();
			// A search restarts from the first page with a fresh PageData, so results never mix
			// between searches; a next page adds to the last search's dates and rows.
			if (!nextPage) {
				pageNum = Global.pageNum;
			}
			// A search reads what the text views show now; a next page reads the range saved when
			// the last load finished.
			String startD = (nextPage ? scrollStartDate : tv_startDate.getText().toString()).trim();
			String endD = (nextPage ? scrollEndDate : tv_endDate.getText().toString()).trim();
			// Default range: June 30 two years ago to December 30 of this year
			if("".equals(startD)) {
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
				// The year is formatted alone and parsed back so that 2 can be subtracted, then
				// joined with a fixed month and day into a yyyy-MM-dd string.
				int y = Integer.valueOf(sdf.format(date)) - 2;
				startD = y + "-06-30";
			}
			if("".equals(endD)) {
				Date nowDate = new Date();
				// Only yyyy is a pattern letter here; the dashes and digits are copied as they
				// are, giving the current year with a fixed month and day.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-12-30");
				endD = sdf.format(nowDate);
			}
			// The page is fetched here; pageData, which a row tap reads, and list, which the
			// adapter reads, change together on the main thread.
			final PageData page = service.getScheduleList(Global.pageSize,
					pageNum, startD, endD);
			runOnUiThread(new Runnable() { public void run() {
			if (!nextPage) {
				pageData = new PageData();
			}
			pageData.addPageData(page);
			list.clear();
			int size = pageData.getList().size();
			for (int i = 0; i < size; i++) {
				Schedule schedule = (Schedule) pageData.getList().get(i);
				HashMap<String, String> scheduleMap = new HashMap<String, String>();
				String startTimeTmp = schedule.getStartTime();
				// Each time is cut at its last colon, so "08:30:00" shows as "08:30". A time
				// without a colon makes lastIndexOf return -1, and substring throws.
				String startTime = startTimeTmp.substring(0, startTimeTmp.lastIndexOf(":"));
				String endTimeTmp = schedule.getEndTime();
				String endTime = endTimeTmp.substring(0, endTimeTmp.lastIndexOf(":"));
				scheduleMap.put("startTime", startTime);
				scheduleMap.put("endTime", endTime);
				scheduleMap.put("topic", schedule.getTheme());
				list.add(scheduleMap);

			}
			} });

			handler.sendEmptyMessage(3);
			Utils.dismissProgressDialog();
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();

		}
	}

	/**
	 * Opens a picker on the last chosen start date, or on today if none was chosen. The picker's
	 * months are 0-based, hence the -1 when parsing here and the +1 in onDateSet.
	 */
	public void startDate() {
		int y;
		int m;
		int d;
		if (str_startDate != null && !"".equals(str_startDate)) {
			starts = str_startDate.split("-");
			// Relies on the yyyy-MM-dd text written by onDateSet, so the split gives exactly three
			// numeric parts.
			y = Integer.valueOf(starts[0]);
			m = Integer.valueOf(starts[1]) - 1;
			d = Integer.valueOf(starts[2]);
		} else {
			y = calendar.get(Calendar.YEAR);
			m = calendar.get(Calendar.MONTH);
			d = calendar.get(Calendar.DATE);
		}
		new DatePickerDialog(Schedule4ListActivity.this,
				new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int month, int day) {
						// Month and day are padded to two digits so the text matches yyyy-MM-dd: a
						// picker month of 2 becomes 3 and is written "03", and day 7 becomes "07".
						month = month + 1;
						str_startDate = year + "-";
						if (month < 10)
							str_startDate += "0" + month;
						else
							str_startDate += month;
						if (day < 10)
							str_startDate += "-0" + day;
						else
							str_startDate += "-" + day;

						tv_startDate.setText(str_startDate);
					}
				}, y, m, d).show();
	}

	/**
	 * Same as startDate, but for the end field and its own remembered str_endDate.
	 */
	public void endDate() {
		int y;
		int m;
		int d;
		if (str_endDate != null && !"".equals(str_endDate)) {
			ends = str_endDate.split("-");
			y = Integer.valueOf(ends[0]);
			m = Integer.valueOf(ends[1]) - 1;
			d = Integer.valueOf(ends[2]);
		} else {
			y = calendar.get(Calendar.YEAR);
			m = calendar.get(Calendar.MONTH);
			d = calendar.get(Calendar.DATE);
		}

		new DatePickerDialog(Schedule4ListActivity.this,
				new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int month, int day) {
						month = month + 1;
						str_endDate = year + "-";
						if (month < 10)
							str_endDate += "0" + month;
						else
							str_endDate += month;
						if (day < 10)
							str_endDate += "-0" + day;
						else
							str_endDate += "-" + day;

						tv_endDate.setText(str_endDate);
					}
				}, y, m, d).show();
	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_schedule_view_startDate:
				v.setFocusable(true);
				startDate();
				break;
			case R.id.tv_schedule_view_endDate:
				v.setFocusable(true);
				endDate();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * A text that does not match yyyy-MM-dd makes parse throw, and the button listener catches and
	 * prints it. A fresh search with a progress dialog starts only when the end field's date is on
	 * or after the start field's, so equal dates are accepted.
	 */
	public void summit() throws Exception {
		String date_start = tv_endDate.getText().toString();
		String date_end = tv_startDate.getText().toString();

		if ("".equals(date_start) || "".equals(date_end)) {
			Utils.showToast(activity, "查询日期不能为空!");
		}else{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date start = simpleDateFormat.parse(date_start);
			Date end = simpleDateFormat.parse(date_end);
				if (start.getTime() >= end.getTime()) {
					Utils.showProgressDialog(activity, "请稍等", "数据加载中...");
					new BTSendScheduleThread().start();
				} else {
					Utils.showToast(activity, "开始日期不能比结束日期大");
				}
		}
		
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it handles messages
	 * there. Both cases refresh the adapter; only 3, sent by a finished load, also saves the date
	 * texts for later pages.
	 */
	class ScheduleHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 3:
				scrollEndDate = tv_endDate.getText().toString();
				scrollStartDate = tv_startDate.getText().toString();
				adapter.notifyDataSetChanged();
				break;

			}

		}
	}
	
    /**
     * A result with "delete" removes the row at index resultCode at once. Every return, with or
     * without data, then starts a fresh search that replaces pageData and rebuilds list.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   	 if (data != null) {
   		 	if(data.hasExtra("delete")){			
   		 		list.remove(resultCode);
   		 		handler.sendEmptyMessage(0);
   		 	}   		 	
        }
   	 new BTSendScheduleThread().start();
   }
}
