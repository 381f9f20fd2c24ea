/*
 * Screen for composing and sending a work report. The first spinner picks daily, weekly or monthly
 * by position 0, 1 or 2, and that choice rebuilds the date spinner. Receivers and attachments are
 * picked on other screens and shared through static `Variable` fields, which `onRestart` reads
 * back. A background thread loads the user's permission string, and another thread sends the
 * report. Both threads return results as message codes to `handler`, which runs on the main thread
 * and updates the UI. When a "report" extra is present, the form is filled from it after the
 * spinners are built.
 */
package com.selritia.jxt_hbedu.client.activity.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.FileScanActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.datamodel.report.Report;
import com.selritia.jxt_hbedu.client.service.report.ReportService;
import com.selritia.jxt_hbedu.client.service.userinfo.UserInfoService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportWriteActivity extends Activity
{
	/**
	 * Both fields point to this activity so the anonymous listeners and threads can use it without
	 * the outer-class prefix.
	 */
	private Context mContext = this;
	private Activity activity = this;

	private TextView user;
	private EditText secondTitleEdit;
	private EditText contentEdit;
	private Button userSelect;
	private Button confirm;
	private Button reset;
	private Spinner typeSp;
	private Spinner time;
	private ProgressDialog progressDialog;
	/**
	 * Starts at 1 so that only the first attachment click clears the file selection; after that it
	 * stays 2 and earlier picks are kept.
	 */
	private int flag = 1;
	private ReportService service;
	private String receiverId;
	private String title;
	private String sendTime;
	private String typeStr;
	private TextView tvNote;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_write);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		initView();
		new getDataThread().start();
	}

	@Override
	protected void onDestroy()
	{
		// Calls the same static init hooks that the reselect and cancel-attachment buttons use,
		// when the screen goes away.
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		super.onDestroy();
	}

	// 重写onRestart，增加从其他界面返回时的处理
	@Override
	protected void onRestart()
	{
		// Runs when the user comes back from the user or file selection screen, so both labels
		// show what is now selected in the shared `Variable` state.
		user.setText(Utils.listToNameString(Variable.userList));
		// 把已选文件的名称加起来
		String attachmentName = "";
		for (int i = 0; i < Variable.fileNum; i++)
		{
			if (i != 0)
			{
				attachmentName += ",";
			}
			attachmentName += Variable.fileArray[i].getName();
		}
		attachment.setText(attachmentName);
		super.onRestart();
	}
	/**
	 * Comma-separated string written by `getDataThread` and read only after message 10000 arrives.
	 */
	private String authority = "";
	private void isHasAuthority()
	{
		// An empty string splits into a single "" element, so the check below leaves the UI as it
		// is; for "0,1" the first field is 0, which hides sending and shows the note instead.
		String[] authorityStrs = authority.split(",");
		if (authorityStrs.length != 0 && !authorityStrs[0].equals(""))
		{
			if (Integer.parseInt(authorityStrs[0]) == 0)
			{
				confirm.setVisibility(View.GONE);
				tvNote.setVisibility(View.VISIBLE);
			}
			
		}
	}

	// 重新填写
	private void init()
	{
		// Only present when the screen is opened to refill an existing report; otherwise the form
		// stays empty.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			Report re = (Report) bundle.get("report");
			String titleTmp = re.getTitle(); // 标题
			String secondTitleTmp = re.getSecondTitle(); // 二级标题
			String receiverTmp = re.getReceiverName(); // 接受者姓名
			Variable.userName = receiverTmp; // 返回所填接受者
			// The receiver is written into the shared `Variable` fields as well as the label, so
			// the selection state matches what is shown.
			Variable.userIdStr = re.getReceiverID(); // 接受者id
			String attachmentTmp = re.getAttachmentName(); // 附件
			String contentTmp = re.getContent(); // 正文
			int typeTmp = re.getType();
			typeSp.setSelection(typeTmp);
			setTime(titleTmp, typeTmp);
			secondTitleEdit.setText(secondTitleTmp);
			user.setText(receiverTmp);
			attachment.setText(attachmentTmp);
			contentEdit.setText(contentTmp);
		}
	}

	private void setTime(String title, int type)
	{
		List<String> date = getDateStr(type);
		// Titles are built as the user name, "_" and the date string (see the time spinner
		// listener), so element 1 is the date to find in the rebuilt list.
		String[] tmp = title.split("_");
		for (int i = 0; i < date.size(); i++)
		{
			if (date.get(i).equals(tmp[1]))
			{
				time.setSelection(i, true);
			}
		}
	}

	private void initView()
	{
		user = (TextView) findViewById(R.id.user_name);
		attachment = (TextView) findViewById(R.id.attachment);
		secondTitleEdit = (EditText) findViewById(R.id.second_title);
		contentEdit = (EditText) findViewById(R.id.report_content_edit);
		userSelect = (Button) findViewById(R.id.choose_user);
		// The attachment-cancel button and the clear-content button are separate views
		// (`btn_reset` vs `bt_reset`).
		attachMentReset = (Button) findViewById(R.id.btn_reset);
		confirm = (Button) findViewById(R.id.bt_confirm);
		reset = (Button) findViewById(R.id.bt_reset);//清空消息
		typeSp = (Spinner) findViewById(R.id.report_write_type_sp);
		time = (Spinner) findViewById(R.id.report_date);
		tvNote=(TextView)findViewById(R.id.report_write_text_note);
		initSpinner();
		userSelect.setOnClickListener(clickListener);
		confirm.setOnClickListener(clickListener);
		reset.setOnClickListener(clickListener);
		user.setOnClickListener(clickListener);
		attachment.setOnClickListener(clickListener);
		attachMentReset.setOnClickListener(clickListener);
	}

	private void initAttachment()
	{
		attachment.setText("");
		FileScanActivity.initFileScan();
	}

	private void initResetButton()
	{
		contentEdit.setText("");
	}

	/** 消息接收处理 **/
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Codes come from `sendReport` (-1 failure, 0 or -2 success, 1 out of allowed range, 2
			// too early, 3 receiver is self) and 10000 from `getDataThread`.
			if (msg.what == -1)
			{
				Toast.makeText(getApplicationContext(), "发送失败", 2000).show();
			}
			else if (msg.what == 0 || msg.what == -2)
			{
				Toast.makeText(getApplicationContext(), "发送成功", 2000).show();
				// The screen closes only on a success code; every other code leaves the form
				// filled so the user can correct it.
				finish();
			}
			else if (msg.what == 1)
			{
				Toast.makeText(getApplicationContext(), "超出规定的时间范围",
						2000).show();
			}
			else if (msg.what == 2)
			{
				Toast.makeText(getApplicationContext(), "未到发送时间", 2000)
						.show();
			}
			else if (msg.what == 3)
			{
				Toast.makeText(getApplicationContext(), "接收者不能是自己", 2000)
						.show();
			}else if(msg.what==10000)
			{
				isHasAuthority();
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			switch (v.getId())
			{
			case R.id.user_name : // 选择用户[点击人名后进入选择用户页面]
				Utils.startActivity(ReportWriteActivity.this,
						UserSelectActivity.class);
				break;
			case R.id.choose_user : // 重新选择[清空人名，进入用户选择页面会做清空]
				// Only the label is cleared here; the list is cleared by `initUser`, and picking
				// is done by tapping the name label.
				user.setText("");
				UserSelectActivity.initUser();
				break;
			case R.id.attachment : // 选择附件
				if (flag == 1)
				{
					flag = 2;
					FileScanActivity.initFileScan();
				}
				Intent intent = new Intent();
				intent.setClass(activity, FileScanActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_reset : // 取消附件
				initAttachment();
				break;
			case R.id.bt_confirm : // 发送
				// The dialog is dismissed by `SendThread` on both its send and its validation
				// paths.
				progressDialog = ProgressDialog.show(ReportWriteActivity.this,
						"请稍候", "正在发送中...");
				new SendThread().start();
				break;
			case R.id.bt_reset : // 清空已填写内容
				initResetButton();
				break;
			}
		}
	};

	List<String> dates = null;

	// 初始化选择框
	private void initSpinner()
	{
		// 将 xml 中的数组转化为适配器
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.report_variety,
						android.R.layout.simple_spinner_item);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 点击spinner时的监听
		typeSp.setAdapter(adapter);
		typeSp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position doubles as the type code for `getDateStr` and matches the order of
				// the `report_variety` array.
				typeStr = (String) typeSp.getItemAtPosition(position);
				dates = getDateStr(position);
				initTimeSpinner();

			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
	}

	// 时间spinner初始化
	private void initTimeSpinner()
	{
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dates);
		adapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		time.setAdapter(adapter2);
		// 点击spinner时的监听
		time.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// `sendTime` and `title` are refreshed on every date pick; `SendThread` sends
				// whatever `sendTime` holds at that moment.
				sendTime = (String) time.getItemAtPosition(position);
				title = UserInfo.userName + "_" + sendTime;
			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
		// Runs after each type change rebuilds the date list, so a refilled report can select its
		// date in the new list.
		init(); //重新填写消息，上面两个spinner事件之后就是执行该函数
	}

	// 获取所填时间列表 取当前时间为基准，日报向前推6天，周报向前推3周，月报向前推2个月（只精确到月）
	private List<String> getDateStr(int type)
	{
		List<String> dates = new ArrayList<String>();
		Date nowTime = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Type 0 gives seven "yyyy-MM-dd" entries, from today back to six days ago.
		if (type == 0)
		{
			for (int i = 0; i < 7; i++)
			{
				Long ago = (nowTime.getTime() - i * 24 * 3600 * 1000);
				dates.add(format.format(ago));
			}
			return dates;
		}
		else if (type == 1)
		{
			// 获得本周周六和周日的时间
			Calendar c = Calendar.getInstance();
			// `DAY_OF_WEEK` runs from Sunday=1 to Saturday=7. On a Wednesday (4) this adds 3 days
			// to reach Saturday.
			c.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY
					- c.get(Calendar.DAY_OF_WEEK));
			Date d = c.getTime();
			List<String> weekEnds = new ArrayList<String>(); // 存放日期参数=》周六
			for (int i = 0; i < 4; i++)
			{
				weekEnds.add(format.format(d.getTime() - i * 7 * 24 * 3600 * 1000));
			}
			// Measured from that Saturday (7), this adds 1-7=-6 days, landing on the Sunday that
			// starts the same week.
			c.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY
					- c.get(Calendar.DAY_OF_WEEK));
			d = c.getTime();
			List<String> weekStarts = new ArrayList<String>(); // 存放日期参数=》周日
			for (int i = 0; i < 4; i++)
			{
				weekStarts.add(format.format(d.getTime() - i * 7 * 24 * 3600
						* 1000));
			}
			// Each entry is "Sunday/Saturday" for one week, from this week back through the three
			// weeks before it.
			for (int i = 0; i < 4; i++)
			{
				String str = "";
				str += weekStarts.get(i);
				str += "/";
				str += weekEnds.get(i);
				dates.add(str);
			}
			return dates;
		}
		else if (type == 2)
		{
			// Gives the current month and the two months before it as "yyyy-MM". `Calendar.add`
			// rolls the year over at January; any other type returns an empty list.
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM");
			Calendar c = Calendar.getInstance();
			dates.add(format2.format(c.getTime()));
			for (int i = 0; i < 2; i++)
			{
				c.add(Calendar.MONTH, -1);
				dates.add(format2.format(c.getTime()));
			}
		}
		return dates;
	}

	/** 发送 **/
	class SendThread extends Thread
	{
		@Override
		public void run()
		{
			// A Looper is prepared because the service's error handler is made on this thread;
			// it is quit once what was queued is handled, so the thread ends after the send.
			Looper.prepare();

			receiverId = Utils.listToIdString(Variable.userList);
			Log.i("receiverId", "receiverId:" + receiverId);
			// The item id of an `ArrayAdapter` is its position, so this is the same 0/1/2 type
			// code used for the date list.
			int typeId = (int) typeSp.getSelectedItemId();
			String secondTitle = secondTitleEdit.getText().toString();
			String content = contentEdit.getText().toString();
			service = new ReportService(activity);
			// A report goes out only when at least one receiver is selected and the body is
			// non-empty; the second title may be blank.
			if (receiverId != null && !receiverId.equals("") && !content.equals(""))
			{
				int result = service.sendReport(typeId, sendTime, secondTitle,
						receiverId, content);
				handler.sendEmptyMessage(result);
				
			}
			else
			{
				Utils.showToast(mContext, "没有收件人或内容，请从新填写");// 接收者id为null或内容为空时提示重新填写
			}
			progressDialog.dismiss();
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
	}
	private Button attachMentReset;
	private UserInfoService userInfoService=new UserInfoService();
	private TextView attachment;
	class getDataThread extends Thread
	{
		@Override
		public void run()
		{
			// Writes the shared `authority` field before posting 10000, so `isHasAuthority` on the
			// main thread reads the loaded value.
			authority = userInfoService.getUserAuthority(-1, "218001");
			handler.sendEmptyMessage(10000);
		}
	}
}
