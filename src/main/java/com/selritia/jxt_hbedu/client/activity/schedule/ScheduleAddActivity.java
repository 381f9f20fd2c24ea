/*
 * Runs a form screen for creating a schedule entry: the user enters title, place and note, picks
 * the start and end date and time through picker dialogs, chooses a type and can add a reminder
 * offset. At startup two background threads run side by side. One loads the schedule types and the
 * other loads the user's authority string, and each posts a message code to SCHandler, which fills
 * the type spinner or may hide the submit button on the UI thread. On submit, send() validates the
 * form and hands a Schedule to SendThread. SendThread calls ScheduleService and, when a reminder
 * is wanted, stores an AlarmControler record and sets a repeating AlarmManager alarm that opens
 * MyAlarmActivity. The str_* fields hold the last picked values and are shared by the picker
 * dialogs and reset().
 */
package com.selritia.jxt_hbedu.client.activity.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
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
import com.selritia.jxt_hbedu.client.service.userinfo.UserInfoService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日程
 */
public class ScheduleAddActivity extends Activity
{
	/** 输入框 */
	private EditText et_topic, et_place, et_content;
	/** 布局 */
	private ScrollView svView;
	/** 下拉框 */
	private Spinner sp_type, sp_d, sp_h, sp_m;
	/** 日程类型列表 */
	List<ScheduleType> typeList;
	/** 复选框 */
	private CheckBox cb_prompt, cb_ys;
	/** 提示布局 */
	private LinearLayout layout_primpt;
	/** 按钮 */
	private Button bt_summit, bt_reset;
	/**
	 * Hidden submit button is replaced by this note; isHasAuthority makes it visible when the
	 * first authority field is 0.
	 */
	private TextView tvNote;
	/** 开始/结束时间 */
	private TextView tv_startDate, tv_startTime, tv_endDate, tv_endTime;
	/** 日程类型操作类 */
	ScheduleTypeService typeService = new ScheduleTypeService(this);
	/** 日程service */
	ScheduleService service = new ScheduleService(this);
	/** 类型名称 */
	String[] types;
    /**
     * Captured once in initView, so pickers with no prior value open at the moment the screen was
     * created, not the moment they are opened.
     */
    private Calendar calendar;
    /** 开始/结束日期字符串,年,月,日：yyyy-MM-dd;开始/结束时间字符串,时间:HH:mm */
	String str_startDate, str_endDate, str_startTime, str_endTime;
	/** 开始/结束日期数组 */
    String[] starts, ends;
	/** 开始/结束时间数组 */
    String[] startTimes, endTimes;
    /** 转换适配器 */
    ArrayAdapter<String> adapter;
    /**
     * Adapters for the reminder day, hour and minute spinners; send() parses each selected item as
     * an integer, so the array resources must hold numeric strings.
     */
    ArrayAdapter<String> d_adapter;
    ArrayAdapter<String> h_adapter;
    ArrayAdapter<String> m_adapter;
    /** 本类Activity */
    Activity activity = this;
    /** handler */
    SCHandler handler = new SCHandler();
    /**
     * Stores reminder records; the record id it returns becomes the alarm's PendingIntent request
     * code and the id extra passed to MyAlarmActivity.
     */
    private AlarmControler alarmCtrl = null;
    /** 循环事件间隔 */
    private final int recycleTime = 300000;
    /** 提醒时间 秒 */
    private int tipTime = 0;
	
    /**
     * Queried off the UI thread by getDataThread; its result is written into authority before
     * message 10000 is sent.
     */
    private UserInfoService	userInfoService	= new UserInfoService();
	/** 权限 */
	private String authority =	"";

    /**
     * Shows a progress dialog and starts both loader threads without waiting; only TypeThread
     * dismisses the dialog, so it may close before the authority check has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schedule_add);
        // 设置标题名
        TopBar topbar = new TopBar(this,2);
        // 初始化
        alarmCtrl = new AlarmControler(this);
        topbar.bindData2();
        initView();
        Utils.showProgressDialog(activity, "请稍等","数据加载中...");
        new TypeThread().start();
		new getDataThread().start();
    }
    /**
     * 初始化
     */
    public void initView()
    {
        // Snapshot used as the default for every picker whose string field is still empty.
        calendar = Calendar.getInstance();
        svView = (ScrollView) findViewById(R.id.sv_schedule);
        // 不显示垂直渐隐边缘
        svView.setVerticalFadingEdgeEnabled(false);
        et_topic = (EditText) findViewById(R.id.schedule_add_edit_title);
        et_place = (EditText) findViewById(R.id.schedule_add_edit_addr);
        et_content = (EditText) findViewById(R.id.schedule_add_edit_content);
        sp_type = (Spinner) findViewById(R.id.schedule_add_spinner_style);

        cb_prompt = (CheckBox) findViewById(R.id.schedule_add_checkbox);
        cb_ys = (CheckBox) findViewById(R.id.cb_schedule_ys);
        bt_summit = (Button) findViewById(R.id.schedule_add_btn_submit);
        bt_reset = (Button) findViewById(R.id.schedule_add_btn_reset);
        // 开始/结束时间
        tv_startDate=(TextView) findViewById(R.id.schedule_add_edit_start);
        tv_startTime=(TextView) findViewById(R.id.schedule_add_edit_startT);
        tv_endDate=(TextView) findViewById(R.id.schedule_add_edit_end);
        tv_endTime=(TextView) findViewById(R.id.schedule_add_edit_endT);
        // 提醒布局
        layout_primpt = (LinearLayout) findViewById(R.id.layout_tip);
        tvNote = (TextView) findViewById(R.id.schedule_write_text_note);
        tv_startDate.setOnClickListener(listener);
        tv_startTime.setOnClickListener(listener);
        tv_endDate.setOnClickListener(listener);
        tv_endTime.setOnClickListener(listener);
        cb_prompt.setOnCheckedChangeListener
        (
                new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView , boolean isChecked)
                    {
                        if (isChecked == true)
                        {
                            layout_primpt.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            layout_primpt.setVisibility(View.GONE);
                        }
                    }
                }
        );
        bt_summit.setOnClickListener(listener);
        bt_reset.setOnClickListener(listener);
        // 提醒时间下拉框
        sp_d = (Spinner) findViewById(R.id.schedule_add_sp_day);
        sp_h = (Spinner) findViewById(R.id.schedule_add_sp_hour);
        sp_m = (Spinner) findViewById(R.id.schedule_add_sp_minute);
        // Each remind spinner is filled from a fixed string-array resource; the selections are
        // turned into seconds in send().
        d_adapter = new ArrayAdapter<String>(activity, R.layout.spinner, activity.getResources().getStringArray(R.array.tip_day));
        d_adapter.setDropDownViewResource(R.layout.dropdownlist);
        sp_d.setAdapter(d_adapter);
        h_adapter = new ArrayAdapter<String>(activity, R.layout.spinner, activity.getResources().getStringArray(R.array.tip_hour));
        h_adapter.setDropDownViewResource(R.layout.dropdownlist);
        sp_h.setAdapter(h_adapter);
        m_adapter = new ArrayAdapter<String>(activity, R.layout.spinner, activity.getResources().getStringArray(R.array.tip_min));
        m_adapter.setDropDownViewResource(R.layout.dropdownlist);
        sp_m.setAdapter(m_adapter);
    }
    /**
     * 重置
     */
    public void reset()
    {
        // Changes nothing until the user confirms. On confirm it clears the inputs and the cached
        // picker strings and arrays, so the next picker opens at the calendar snapshot again.
        new AlertDialog.Builder(activity).setTitle("确定要重置?").setPositiveButton("确定",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                et_topic.setText("");
                et_place.setText("");
                et_content.setText("");
                cb_prompt.setChecked(false);
                // Reset leaves the cb_ys box checked rather than unchecked, matching the value
                // passed to Schedule as its privacy flag.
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
        }
        ).setNegativeButton("取消",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        }
        ).show();
    }
    /**
     * 开始日期
     */
    public void startDate()
    {
        int year;
        int month;
        int day;
        // A picked date is stored as yyyy-MM-dd, so splitting on "-" gives year, month and day.
        // The month is reduced by one because DatePickerDialog uses 0-based months.
        if(str_startDate == null || "".equals(str_startDate))
        {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        else
        {
            starts = str_startDate.split("-");
            year = Integer.valueOf(starts[0]);
            month = Integer.valueOf(starts[1])-1;
            day = Integer.valueOf(starts[2]);
        }
        new DatePickerDialog(activity,
        new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day)
            {
                // Converts the 0-based month back for display and zero-pads month and day, so
                // month index 2 and day 5 produce "-03-05" after the year; that fixed width is
                // what isLater's yyyy-MM-dd parser expects.
                month = month + 1;
                str_startDate = year + "-";
                if(month < 10)
                    str_startDate += "0" + month;
                else
                    str_startDate += month;
                if(day < 10)
                    str_startDate += "-0" + day;
                else
                    str_startDate += "-" + day;
                tv_startDate.setText(str_startDate);
            }
        }, year, month, day).show();
    }
    /**
     * 结束日期
     */
    public void endDate()
    {
        int year;
        int month;
        int day;
        // Same defaulting and 0-based month handling as startDate, applied to the end date fields.
        if(str_endDate == null || "".equals(str_endDate))
        {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        else
        {
            ends = str_endDate.split("-");
            year = Integer.valueOf(ends[0]);
            month = Integer.valueOf(ends[1])-1;
            day = Integer.valueOf(ends[2]);
        }
        new DatePickerDialog(activity,
        new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view , int year , int month , int day)
            {
                month = month + 1;
                str_endDate = year + "-";
                if(month < 10)
                    str_endDate += "0" + month;
                else
                    str_endDate += month;
                if(day < 10)
                    str_endDate += "-0" + day;
                else
                    str_endDate += "-" + day;
                tv_endDate.setText(str_endDate);
            }
        }, year, month, day).show();
    }
    /**
     * 开始时间
     */
    public void startTime()
    {
        int hour;
        int minute;
        // A stored time is "HH:mm", so splitting on ":" yields hour and minute; the dialog is
        // opened in 24-hour mode to match.
        if(str_startTime == null || "".equals(str_startTime))
        {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        else
        {
            startTimes = str_startTime.split(":");
            hour = Integer.valueOf(startTimes[0]);
            minute = Integer.valueOf(startTimes[1]);
        }
        new TimePickerDialog(ScheduleAddActivity.this,
        new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                // Zero-pads both parts, so 9 hours and 5 minutes become "09:05"; send() later
                // appends ":00" to fit the HH:mm:ss pattern.
                if(hourOfDay < 10)
                    str_startTime = "0" + hourOfDay;
                else
                    str_startTime = "" + hourOfDay;
                str_startTime += ":";
                if(minute < 10)
                    str_startTime += "0" + minute;
                else
                    str_startTime += minute;
                tv_startTime.setText(str_startTime);
            }
        }, hour, minute, true).show();
    }
    /**
     * 结束时间
     */
    public void endTime()
    {
        int hour;
        int minute;
        // Same defaulting and formatting as startTime, applied to the end time fields.
        if(str_endTime == null || "".equals(str_endTime))
        {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        else
        {
            endTimes = str_endTime.split(":");
            hour = Integer.valueOf(endTimes[0]);
            minute = Integer.valueOf(endTimes[1]);
        }
        new TimePickerDialog(ScheduleAddActivity.this,
        new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view , int hourOfDay , int minute)
            {
                if(hourOfDay < 10)
                    str_endTime = "0" + hourOfDay;
                else
                    str_endTime = "" + hourOfDay;
                str_endTime += ":";
                if(minute < 10)
                    str_endTime += "0" + minute;
                else
                    str_endTime += minute;
                tv_endTime.setText(str_endTime);
            }
        }, hour, minute, true).show();
    }
    /**
     * 发布
     * @throws Exception
     */
    public void send() throws Exception
    {
        // 标题
        String topic = et_topic.getText().toString();
        String content = et_content.getText().toString();
        String place = et_place.getText().toString();
        String startD = tv_startDate.getText().toString();
        // Adds seconds so the value matches the "HH:mm:ss" parser in isLater and the "yyyy-MM-dd
        // HH:mm:ss" parser in SendThread.
        String startT = tv_startTime.getText().toString()+":00";
        String endD = tv_endDate.getText().toString();
        String endT = tv_endTime.getText().toString()+":00";
        // Reminder offset in seconds: for example 1 day, 2 hours and 30 minutes give 86400 + 7200
        // + 1800 = 95400. These parses and the type lookup run before any validation, and an
        // exception here ends up in the click listener's catch.
        int d = Integer.valueOf((String)sp_d.getSelectedItem())*24*60*60;
        int h = Integer.valueOf((String)sp_h.getSelectedItem())*60*60;
        int m = Integer.valueOf((String)sp_m.getSelectedItem())*60;
        tipTime = d + h + m;
        // The spinner position indexes typeList directly; this works because types, the spinner's
        // data, is built from typeList in the same order.
        int t_Id = typeList.get(sp_type.getSelectedItemPosition()).getId();
        // Checks run in a fixed order (title, place, note, then all four date and time fields),
        // and only the first missing item is reported by toast.
        if (topic != null && !"".equals(topic))
        {
            if (place != null && ! "".equals(place))
            {
                if (content != null && ! "".equals(content))
                {
                    // Checks the raw TextView text, before the appended ":00", so an empty time is
                    // detected instead of ":00".
                    if (!"".equals(tv_startDate.getText().toString()) && !"".equals(tv_endDate.getText().toString()) && !"".equals(tv_startTime.getText().toString()) && !"".equals(tv_endTime.getText().toString()))
                    {
                        /** 检查时间是否正确 */
                        if(isLater(startD, endD, startT, endT))
                        {
                            Schedule schedule = new Schedule(
                                0L,
                                (startD+" "+startT),
                                (endD+" "+endT),
                                null,
                                null,
                                topic,
                                place,
                                content,
                                t_Id,
                                cb_ys.isChecked(),
                                cb_prompt.isChecked(),
                                tipTime
                            );
                            // The dialog shown here is dismissed by SendThread on both the success
                            // path and the failure path.
                            Utils.showProgressDialog(activity, "请稍等","发送请求中...");
                            new SendThread(schedule).start();
                        }
                        else
                        {
                            Utils.showToast(activity, "结束时间不能比开始时间早");
                        }
                    }
                    else
                    {
                        Utils.showToast(activity, "请填写开始和结束时间");
                    }
                }
                else
                {
                    Utils.showToast(activity, "请填写便签");
                }
            }
            else
            {
                Utils.showToast(activity, "请填写地点");
            }
        }
        else
        {
            Utils.showToast(activity, "请填写标题");
        }
    }
    /**
     * 检查结束时间是否比开始时间晚
     */
    public boolean isLater(String startDate, String endDate, String startTime, String endTime)
    {
        // Start-day earlier than end-day gives true. On the same day, the times decide, and equal
        // times also count as valid, so 09:00:00 to 09:00:00 passes. Any parse failure leaves
        // false, which send() reports as an end earlier than the start.
        boolean isLater = false;
        try
        {
            // Parsing dates and times separately compares days first and only falls back to
            // time-of-day when the days are equal.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
            // 开始日期若小于等于结束日期
            if(df.parse(startDate).getTime() <= df.parse(endDate).getTime())
            {
                // 开始日期＝结束日期
                if(df.parse(startDate).getTime() == df.parse(endDate).getTime())
                {
                    // 开始时间小于等于结束时间
                    if(df2.parse(startTime).getTime() <= df2.parse(endTime).getTime())
                    {
                        isLater = true;
                    }
                }
                else if(df.parse(startDate).getTime() < df.parse(endDate).getTime())
                {
                    isLater = true;
                }
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return isLater;
    }
    /**
     *  事件监听
     */
    View.OnClickListener listener = new View.OnClickListener()
    {
        // Routes clicks from the four picker fields and the two buttons by view id; all six views
        // are registered in initView.
        @Override
        public void onClick(View v)
        {
            v.setFocusable(true);
            switch (v.getId())
            {
                // 开始日期
                case R.id.schedule_add_edit_start:
                    startDate();
                    break;
                // 结束日期
                case R.id.schedule_add_edit_end:
                    endDate();
                    break;
                // 开始时间
                case R.id.schedule_add_edit_startT:
                    startTime();
                    break;
                // 结束时间
                case R.id.schedule_add_edit_endT:
                    endTime();
                    break;
                // 发布
                case R.id.schedule_add_btn_submit:
                    // send() declares Exception, so any parse or lookup failure while building the
                    // schedule is printed here and the screen stays as it was.
                    try
                    {
                        send();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                // 重置
                case R.id.schedule_add_btn_reset:
                    reset();
                    break;
            }
        }
    };
    /**
     * 加载日程类型线程
     */
    class TypeThread extends Thread 
    {
        @Override
        public void run()
        {
            // A Looper is prepared here for the same reason as in SendThread. It is quit once
            // what was queued is handled, so the thread ends after the types are loaded.
            Looper.prepare();
            // Runs off the UI thread, so the spinner is not touched here; the names array is
            // handed to SCHandler through message 1, and an empty list sends 0 instead.
            typeList = typeService.getScheduleTypeList();
            if(typeList.size() > 0)
            {
                types = new String[typeList.size()];
                for(int i = 0 ; i < typeList.size() ; i++)
                {
                    types[i] = typeList.get(i).getName();
                }
                // Message 1 makes the handler build the type spinner adapter from types, which
                // must be assigned before this send.
                handler.sendEmptyMessage(1);
            }
            else
            {
                handler.sendEmptyMessage(0);
            }
            // The loading dialog opened in onCreate is closed here whether or not types were
            // found.
            Utils.dismissProgressDialog();
            new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
            Looper.loop();
        }
    }
    /**
     * 发布线程
     */
    class SendThread extends Thread 
    {
        /**
         * Must be set before start(), either through the one-argument constructor or setSchedule,
         * because run() reads it without a check.
         */
        private Schedule schedule;

        public SendThread() 
        {
        }
        public SendThread(Schedule schedule) 
        {
            this.schedule = schedule;
        }
        @Override
        public void run()
        {
            // Looper.prepare lets code on this thread that needs a Looper (for example a toast)
            // run. The Looper is quit once what was queued is handled, so this thread ends.
            Looper.prepare();
            // Server call; a true result leads to the optional alarm setup and then message 2, and
            // a false result gives message 3.
            if(service.sendSchedule(
                    schedule.getTheme(),
                    schedule.getPlace(),
                    schedule.getNote(),
                    schedule.getStartTime(),
                    schedule.getEndTime(),
                    schedule.getTypeId(),
                    schedule.getPrivacy(),
                    schedule.getIsRemind(),
                    schedule.getRemindTime()
            ))
            {
                if(schedule.getIsRemind())
                {
                    // The record is looked up again by the same four values to get its generated
                    // id; if several match, the first one in the returned list is used. If none is
                    // found, no alarm is set but success is still reported.
                    alarmCtrl.insert(schedule.getTheme(), schedule.getPlace(), schedule.getStartTime(), schedule.getEndTime());
                    List<Integer> list = alarmCtrl.getRecordId(schedule.getTheme(), schedule.getPlace(), schedule.getStartTime(), schedule.getEndTime());
                    long alarmTime = 0;
                    if(list.size() != 0)
                    {
                        int id = list.get(0);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try 
                        {
                            // 计算获得【开始时间】和【当前时间】
                            Date TaskTime = df.parse(schedule.getStartTime());
                            // Remind time is in seconds, hence the factor 1000: a start of
                            // 09:00:00 with 1800 s gives an alarm at 08:30:00 on that day. If
                            // parsing fails, alarmTime stays 0.
                            alarmTime = TaskTime.getTime() - schedule.getRemindTime() * 1000;
                            Date nowTime = new Date();
                            // 若：开始时间 - 提醒时间 <= 当前时间；则提醒时间置0
                            if (alarmTime <= nowTime.getTime())
                            {
                                // Zero is a time in the past, and AlarmManager fires a past
                                // trigger time straight away, so a reminder that is already due
                                // goes off at once and then repeats.
                                alarmTime = 0;
                            }
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                        // Text shown by MyAlarmActivity: the start and end times, the place and
                        // title, and the note, on separate lines.
                        String content = schedule.getStartTime() + " 至 " + "\n" +  schedule.getEndTime() + "\n要去: " + schedule.getPlace() + " 主题：" + schedule.getTheme()
                                         + "\n记得：" + schedule.getNote();
                        // 闹钟响应事件
                        Intent in = new Intent(ScheduleAddActivity.this, MyAlarmActivity.class);
                        in.putExtra("content", content);
                        in.putExtra("id", id);
                        // The record id as request code gives each alarm record its own
                        // PendingIntent, so a new schedule's alarm does not replace another's.
                        PendingIntent pi = PendingIntent.getActivity(ScheduleAddActivity.this, id, in, 0);
                        // Repeats every recycleTime milliseconds (300000, that is five minutes)
                        // from the first trigger.
                        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // 重复提醒时间间隔
                        am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, recycleTime, pi);
                    }
                }
                Utils.dismissProgressDialog();
                // Message 2 shows a success toast and finishes the activity on the UI thread.
                handler.sendEmptyMessage(2);
            }
            else
            {
                Utils.dismissProgressDialog();
                handler.sendEmptyMessage(3);
            }
            new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
            Looper.loop();
        }

        /**
         * Accessors for the schedule that run() sends.
         */
        public Schedule getSchedule()
        {
            return schedule;
        }

        public void setSchedule(Schedule schedule)
        {
            this.schedule = schedule;
        }
        
    }
    /**
     * handler
     */
    class SCHandler extends Handler
    {
        /**
         * Created as a field while the activity is being constructed, so this handler runs on the
         * UI thread. That is where every view change triggered by the worker threads happens.
         */
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) 
            {
                // 数据加载失败
                case 0:
                    Utils.showToast(activity, "数据加载出错");
                    break;
                // 日程类型列表加载完成
                case 1:
                    // Replaces the spinner's adapter with the loaded type names; until this runs
                    // the spinner is empty.
                    adapter = new ArrayAdapter<String>(activity, R.layout.spinner, types);
                    adapter.setDropDownViewResource(R.layout.dropdownlist);
                    sp_type.setAdapter(adapter);
                    break;
                // 新建成功
                case 2:
                    Utils.showToast(activity, "新建成功");
                    // Closes the form after a successful create, so a second tap cannot send the
                    // same entry again.
                    activity.finish();
                    break;
                // 新建失败
                case 3:
                    Utils.showToast(activity, "发送失败，请重试");
                    break;
    				// 权限数据加载完成
    				case 10000:
    				        // 检查权限状态
    				        isHasAuthority();
    					break;
            }
        }
    }
    /**
     * 检查权限
     */
	private void isHasAuthority()
	{
		// The authority string is comma-separated and only the first field is read. An empty
		// string splits into one empty element and is skipped, while "0,1" hides the submit button
		// and shows the note.
		String[] authorityStrs = authority.split(",");
		if(authorityStrs.length != 0 && !authorityStrs[0].equals(""))
		{
			//如果没有发布权限
			if(Integer.parseInt(authorityStrs[0]) == 0)
			{
				bt_summit.setVisibility(View.GONE);
				tvNote.setVisibility(View.VISIBLE);
			}
		}
	}
    /**
     * Has no Looper of its own; it only writes authority and posts message 10000, so the check
     * runs on the UI thread after the field is set.
     */
    class getDataThread extends Thread 
    {
		@Override
		public void run()
		{
			// The -1 and "218001" arguments are passed unchanged to UserInfoService; the returned
			// string replaces the empty default.
			authority = userInfoService.getUserAuthority(-1,"218001");
			handler.sendEmptyMessage(10000);
		}
	}
}
