/*
 * Lets a user fill in and send a dispatch of the type carried in the starting intent's "dispatch"
 * extra. On creation it loads the user's jobs and an authority string on one background thread and
 * the sending-department choices on another, and hands the results back to the main thread through
 * mHandler or runOnUiThread. Chosen transactors, receiving departments and attachments live in
 * shared static fields of Variable, which onResume copies into the form and onDestroy resets
 * through the selection activities. Sending reads the form on UpdateThread, checks that a
 * transactor and a title exist, then calls DispatchService.sendContentStraight.
 */
package com.selritia.jxt_hbedu.client.activity.dispatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.FileScanActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.common.listener.UserListener;
import com.selritia.jxt_hbedu.client.activity.user.UnitDepActivity;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Dispatch;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.SendDepartment;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.service.dispatch.DispatchService;
import com.selritia.jxt_hbedu.client.service.userinfo.UserInfoService;
import com.selritia.jxt_hbedu.client.util.Utils;
import com.selritia.jxt_hbedu.client.util.ui.Line;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DispatchApplyContentActivity extends Activity implements
		View.OnClickListener {
	ListAdapter adapter;
	private Spinner spinner;
	/**
	 * Labels for the urgency spinner; the selected index itself (0, 1 or 2) becomes priority, so
	 * reordering this array changes the value sent.
	 */
	private String[] spinnerList = { "一般", "紧急", "特急" };
	TextView tv_attachment;
	Button btn_reset;
	Button btn2;
	Button btn3;
	Button btn4;
	EditText edit2;
	TextView edit3;
	EditText edit4;
	private Activity activity = this;
	DispatchService service = new DispatchService(activity);
	private String transactorId = "";// 办理人
	private String title = "";// 标题
	private String content = "";// 内容
	private String sendDepartment = "";// 发送部门
	private EditText sendDepartmentEdit;
	private EditText fileNumEdit;
	private String fileNum = "";// 文号
	private int priority = 0;// 紧急程度
	/**
	 * Department and job of the entry chosen in userJobSpinner, both sent with the dispatch; they
	 * stay -1 until an item of that spinner is selected.
	 */
	private int depId = -1;
	private int jobId = -1;
	/**
	 * Stays 1 until the attachment field is first tapped; that first tap clears any earlier file
	 * selection, and later taps open the file screen with the current selection kept.
	 */
	private int flag = 1;
	private Context mContext = this;
	ProgressDialog progressDialog;
	private ListView lv;
	private PopupWindow pop;
	private View view;
	private Spinner userJobSpinner;
	private String[] userJobSpinners;
	/**
	 * Created on the main thread, so handleMessage runs there: 1001 means the background load
	 * finished, while 1002 and 1003 report failed form checks from UpdateThread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				init();
				isHasAuthority();
				break;

			case 1002:
				Utils.showToast(activity, "请选择办理人...");
				break;
			case 1003:
				Utils.showToast(activity, "标题不能为空，请重新填写...");
				break;
			}
		}
	};

	private Button receiveDepButton;
	private EditText receiveDepEdit;

	private Button sendDepButton;
	private String receiveDep = "";

	private UserInfoService userInfoService = new UserInfoService(this);
	/**
	 * Replaced as a whole by getDataThread; its list holds User objects whose order matches
	 * userJobSpinners.
	 */
	private PageData userInfoPd = new PageData();
	/**
	 * Comma-separated authority values fetched by getDataThread; only the first value is read, in
	 * isHasAuthority.
	 */
	private String authority = "";
	/**
	 * Backing list for the popup's ListAdapter, one map per sending department with its name under
	 * "name", filled on the main thread by getPopList.
	 */
	private List<Map<String, String>> sendDepartmentList = new ArrayList<Map<String, String>>();
	private TextView tvNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dispatch_write);
		TopBar topBar = new TopBar(activity);
		topBar.bindData();
		// initView must come before initPopupWindow, which sizes the popup from
		// sendDepartmentEdit, and before initData, whose callback fills userJobSpinner.
		initView();
		initData();
		initPopupWindow();
	}

	@Override
	protected void onResume() {
		// Rebuilt on every resume from the shared lists, not appended to, so choices made in the
		// user, department and file screens opened from this form show up when it returns.
		edit3.setText(Utils.listToNameString(Variable.userList));
		String attachmentName = "";
		receiveDepEdit.setText(Utils
				.listToDepartment(Variable.departmentList));
		// Only the first Variable.fileNum entries of fileArray are used; two files a.doc and b.txt
		// give "a.doc,b.txt", and zero files give an empty label.
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0) {
				attachmentName = attachmentName + ',';
			}
			attachmentName = attachmentName + Variable.fileArray[i].getName();
		}
		tv_attachment.setText(attachmentName);
		super.onRestart();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Consumes every touch that reaches the activity itself rather than a child view.
		return true;
	}

	@Override
	protected void onDestroy() {
		// 在关闭之前，将附件数组，用户数组和部门数组清空
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		UnitDepActivity.initDepartment();
		super.onDestroy();
	}

	private void init() {
		// One label per User in userInfoPd, at the same index, so a spinner position maps straight
		// back to its User; an empty list gives an empty spinner and leaves depId and jobId at -1.
		userJobSpinners = new String[userInfoPd.getList().size()];
		for (int i = 0; i < userInfoPd.getList().size(); i++) {
			User u = (User) userInfoPd.getList().get(i);
			userJobSpinners[i] = u.getJobName();
		}
		initSpinner();
	}

	private void initSpinner() {
		ArrayAdapter<String> userJobAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner, userJobSpinners);
		userJobAdapter.setDropDownViewResource(R.layout.dropdownlist);
		userJobSpinner.setAdapter(userJobAdapter);
		userJobSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Looks the User up by position, which matches because userJobSpinners was
						// built in the same order.
						depId = ((User) (userInfoPd.getList().get(position)))
								.getDepartmentId();
						jobId = ((User) (userInfoPd.getList().get(position)))
								.getJobId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	private void initView() {
		// 自定义spinner
		spinner = (Spinner) findViewById(R.id.dispatch_apply_content_spinner);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				activity, R.layout.spinner, spinnerList);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		spinner.setAdapter(spinnerAdapter);

		tv_attachment = (TextView) findViewById(R.id.dispatch_tv_attachment);
		btn_reset = (Button) findViewById(R.id.dispatch_btn_reset);

		userJobSpinner = (Spinner) findViewById(R.id.dispatch_write_job_spinner);
		edit2 = (EditText) findViewById(R.id.dispatch_apply_content_edit2);
		edit3 = (TextView) findViewById(R.id.dispatch_apply_content_edit3);
		edit4 = (EditText) findViewById(R.id.dispatch_apply_content_edit4);
		sendDepartmentEdit = (EditText) findViewById(R.id.dispatch_apply_send_department);
		fileNumEdit = (EditText) findViewById(R.id.dispatch_apply_file_num);
		btn2 = (Button) findViewById(R.id.dispatch_apply_content_button2);
		btn3 = (Button) findViewById(R.id.dispatch_apply_content_button3);
		btn4 = (Button) findViewById(R.id.dispatch_apply_content_button4);

		receiveDepEdit = (EditText) findViewById(R.id.dispatch_apply_receive_department);
		receiveDepButton = (Button) findViewById(R.id.dispatch_write_rece_dep_select);
		sendDepButton = (Button) findViewById(R.id.dispatch_text_view_sp_bt1);
		tvNote = (TextView) findViewById(R.id.dispatch_write_text_note);
		// Toggles the sending-department popup under the edit field; the field stays editable, so
		// a name can also be typed by hand.
		sendDepButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(sendDepartmentEdit);
					pop.update();
				}
			}
		});

		// Opens UnitDepActivity with "dep" set to 1; onResume then shows whatever
		// Variable.departmentList holds, and UpdateThread sends its ids.
		receiveDepButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, UnitDepActivity.class);
				intent.putExtra("dep", 1);
				startActivity(intent);
			}
		});

		tv_attachment.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		// Tapping the transactor field is handled by UserListener; the names shown here are read
		// back from Variable.userList in onResume.
		edit3.setOnClickListener(new UserListener(activity, 1,
				false, 1));
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the shared selection as well as the text, so UpdateThread finds no
				// transactor afterwards.
				edit3.setText("");
				UserSelectActivity.initUser();
			}
		});
		btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取选择的人名和部门的id
				Utils.showProgressDialog(mContext, "请稍候", "正在发送中...");
				new UpdateThread().start();
			}
		});
		btn4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as priority: 0, 1 or 2 for the three labels in
				// spinnerList.
				priority = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dispatch_tv_attachment:
			if (flag == 1) {
				flag = 2;
				FileScanActivity.initFileScan();
			}
			Utils.startActivity(activity, FileScanActivity.class);
			break;
		case R.id.dispatch_btn_reset:
			tv_attachment.setText("");
			// Clears the shared file selection too, not just the label, so the removed files do
			// not come back in onResume.
			FileScanActivity.initFileScan();
			break;
		}
	}

	/**
	 * Sends the dispatch off the main thread. The Looper is prepared so that Handlers can be made
	 * on this thread; it is quit once what was queued is handled.
	 */
	class UpdateThread extends Thread {

		@Override
		public void run() {
			Looper.prepare();
			// The dispatch extra supplies the type id and mode and must be present for the send
			// call below.
			Dispatch dispatch = (Dispatch) getIntent().getSerializableExtra(
					"dispatch");
			// 获取表单中输入的数据
			title = edit2.getText().toString().trim();
			transactorId = Utils.listToIdString(Variable.userList);
			content = edit4.getText().toString().trim();
			sendDepartment = sendDepartmentEdit.getText().toString().trim();
			fileNum = fileNumEdit.getText().toString().trim();
			receiveDep = Utils.listToDepartmentIds(Variable.departmentList);
			// Checks run in this order, so a form missing both a transactor and a title reports
			// only the missing transactor; each failure closes the dialog and returns without
			// sending.
			if (transactorId == null || transactorId.equals("")) {
				mHandler.sendEmptyMessage(1002);
				Utils.dismissProgressDialog();
				return;
			}
			if (title.equals("")) {
				mHandler.sendEmptyMessage(1003);
				Utils.dismissProgressDialog();
				return;
			}

			// A result of 1 counts as success and closes the form; any other value leaves the form
			// open so it can be sent again.
			int result = service.sendContentStraight(dispatch.getTypeId(),
					priority, dispatch.getMode(), depId, jobId,
					sendDepartment, fileNum, title, receiveDep,
					Line.toServer(content), transactorId);
			Utils.dismissProgressDialog();
			if (result == 1) {
				Utils.showToast(mContext, "发送成功");
				finish();
			} else {
				Utils.showToast(mContext, "发送失败:");
			}
			// loop() handles what was queued on this thread, then quits, so the thread ends.
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
	}

	// 获取数据的线程
	class getDataThread extends Thread {
		@Override
		public void run() {
			// Both calls block, and 1001 is sent only after both return, so init and
			// isHasAuthority see the new values.
			userInfoPd = userInfoService.getUserInfoList(0);
			authority = userInfoService.getUserAuthority(-1, "213001");
			mHandler.sendEmptyMessage(1001);
			Utils.dismissProgressDialog();

		}
	}

	// 初始化加载数据
	private void initData() {
		Utils.showProgressDialog(mContext, "请稍候", "数据加载中...");
		new getDataThread().start();
	}

	private void isHasAuthority() {
		// Only the first comma-separated value counts: "0,5" hides the send button and shows the
		// note, while an empty string splits to one empty entry and leaves the button visible.
		String[] authorityStrs = authority.split(",");
		if (authorityStrs.length != 0 && !authorityStrs[0].equals("")
				&& Integer.parseInt(authorityStrs[0]) == 0) {
			btn3.setVisibility(View.GONE);
			tvNote.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open popup and returns false; otherwise default back handling
			// runs. Keys other than back return false without reaching super.
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				b = super.onKeyDown(keyCode, event);
			}
		}
		return b;
	}

	private void initPopupWindow() {
		view = this.getLayoutInflater().inflate(
				R.layout.dispatch_pop_win,
				null);
		Log.i("traa", "width:" + sendDepartmentEdit.getLayoutParams().width);
		// The popup takes the layout width declared for sendDepartmentEdit, so it lines up under
		// that field when shown as a dropdown.
		pop = new PopupWindow(view, sendDepartmentEdit.getLayoutParams().width,
				LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		lv = (ListView) view.findViewById(R.id.dispatch_pop_win_list);

		adapter = new ListAdapter();
		lv.setFocusable(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(adapter);
		lv.setFocusableInTouchMode(true);
		// The list starts empty and is filled asynchronously, so opening the popup before the
		// fetch returns shows no entries.
		getPopList();
	}

	private void getPopList() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				// The list is fetched off the main thread, then filled and notifyDataSetChanged
				// called on the main thread.
				final PageData pd = service.getSendDepartmentList(0, 0);
				final int size = pd.getList().size();
				runOnUiThread(new Runnable() { public void run() {
					for (int i = 0; i < size; i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("name",
								((SendDepartment) pd.getList().get(i))
										.getSendDepartmentName());
						sendDepartmentList.add(map);
					}
					adapter.notifyDataSetChanged();
				} });
				new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
				Looper.loop();
			}
		}.start();

	}

	class ListAdapter extends BaseAdapter {
		public int getCount() {
			return sendDepartmentList.size();
		}

		/**
		 * Returns the index rather than the map; rows read sendDepartmentList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call; convertView is not reused.
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(
							R.layout.dispatch_pop_win_list_item,
							null);
			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.dispatch_pop_win_list_item_lay);
			TextView tv = (TextView) view
					.findViewById(R.id.dispatch_pop_win_list_item_title);
			tv.setText(sendDepartmentList.get(position).get("name"));

			// The position stored as the tag is read back on click: tapping the third row puts the
			// name at index 2 into sendDepartmentEdit and closes the popup.
			ll.setTag(position);
			ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					sendDepartmentEdit.setText(sendDepartmentList.get(p).get(
							"name"));
					pop.dismiss();
				}
			});
			return view;
		}

	}

}
