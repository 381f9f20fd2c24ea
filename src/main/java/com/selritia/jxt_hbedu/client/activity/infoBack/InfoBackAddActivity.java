/*
 * Composes a message and sends it to chosen users, chosen departments, or both. Receivers come
 * from the shared Variable.userList: onResume displays it and UserSelectActivity.initUser clears
 * it. Departments are fetched by GetDeptThread, offered in a multi-choice dialog, and confirmed
 * into deptidList. send checks the topic and content and requires at least one receiver or
 * department. It then starts SendThread, which posts result codes to MyUpdateHandler. select,
 * deptNameList and allDeptid are parallel by index, all filled from the same department list.
 */
package com.selritia.jxt_hbedu.client.activity.infoBack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.common.listener.UserListener;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.infoBack.InfoBack;
import com.selritia.jxt_hbedu.client.datamodel.user.Department;
import com.selritia.jxt_hbedu.client.service.infoBack.InfoBackService;
import com.selritia.jxt_hbedu.client.service.user.UserService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增留言界面选择切换
 */
public class InfoBackAddActivity extends Activity {

	private Button btn_infoBackAdd_receiverChoice;// 人员选择
	private Button btn_infoBackAdd_deptChoice;//部门选择
	private Button btn_infoBackAdd_cancel;// 取消按钮
	private Button btn_infoBackAdd_send;//发送按钮
	private TextView tv_infoBackAdd_receiverList;// 人员显示列表
	private TextView et_infoBackAdd_departmentList;// 部门显示列表
	private EditText et_infoBackAdd_topic;//留言标题
	private EditText et_infoBackAdd_content;//留言内容
	private Activity activity = this;
	InfoBack infoBack = new InfoBack();
	/**
	 * Field initializers run in declaration order, so activity already refers to this when the
	 * service is built.
	 */
	InfoBackService service = new InfoBackService(activity);
	/**
	 * Created while the activity is constructed on the UI thread, so messages posted by the worker
	 * threads are handled on that thread.
	 */
	MyUpdateHandler handler = new MyUpdateHandler();
	UserService userService = new UserService(this);

	ProgressDialog progressDialog;// 进度对话框
	/**
	 * GetDeptThread queries the service only while this reports a record count of 0; otherwise it
	 * reuses the arrays it built earlier.
	 */
	PageData deptPageData = new PageData();

	private int companyId = UserInfo.companyId;
	/**
	 * Check state per department, index-aligned with deptNameList and allDeptid. The dialog edits
	 * it in place, so it reopens with the previous checks.
	 */
	boolean[] select = null;
	String[] deptNameList = null;
	int[] allDeptid = null;

	/**
	 * Department ids chosen on the last confirm; null until the dialog's confirm button is pressed,
	 * and again after the clear button.
	 */
	List<Integer> deptidList = null;
	/**
	 * Assigned from select, either on the first check change or on confirm; both assignments store
	 * the same array reference, not a copy.
	 */
	boolean[] lastTimeSelect = null;// 每次选择的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infoback_add);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		initView();

	}

	@Override
	protected void onDestroy() {
		// 清空保存的人员列表信息
		UserSelectActivity.initUser();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so names picked on the user selection screen show when the user
		// comes back here.
		tv_infoBackAdd_receiverList.setText(Utils.listToNameString(Variable.userList));
		super.onResume();
	}

	private void initView() {
		tv_infoBackAdd_receiverList = (TextView) findViewById(R.id.tv_infoBack_add_receiverList);
		et_infoBackAdd_departmentList = (TextView) findViewById(R.id.et_infoBack_add_deparmentList);
		et_infoBackAdd_topic = (EditText) findViewById(R.id.editText_infoBack_add_topic);
		et_infoBackAdd_content = (EditText) findViewById(R.id.et_infoBack_add_content);
		btn_infoBackAdd_receiverChoice = (Button) findViewById(R.id.btn_infoBack_add_choice);
		btn_infoBackAdd_deptChoice = (Button) findViewById(R.id.btn_infoBack_add_dept_choice);
		btn_infoBackAdd_send = (Button) findViewById(R.id.btn_infoBack_add_send);
		btn_infoBackAdd_cancel = (Button) findViewById(R.id.btn_infoBack_add_cancel);
		// Taps on the receiver text go to UserListener, not to the shared listener below.
		tv_infoBackAdd_receiverList.setOnClickListener(new UserListener(activity,0,false,1));
		et_infoBackAdd_departmentList.setOnClickListener(listener);
		btn_infoBackAdd_receiverChoice.setOnClickListener(listener);
		btn_infoBackAdd_cancel.setOnClickListener(listener);
		btn_infoBackAdd_deptChoice.setOnClickListener(listener);
		btn_infoBackAdd_send.setOnClickListener(listener);
	}

	/**
	 * 发送事件
	 */
	public void send(){
		// The topic is checked before the content, so only the first empty field is reported. Only
		// an exactly empty string is rejected; a topic of spaces passes.
		if(et_infoBackAdd_topic==null || "".equals(et_infoBackAdd_topic.getText().toString())){
			Utils.showToast(activity, "请输入留言标题");
			return;
		}
		if(et_infoBackAdd_content==null || "".equals(et_infoBackAdd_content.getText().toString())){
			Utils.showToast(activity, "请输入留言内容");
			return;
		}
		// For example, with no users and deptidList null, both strings are "", so only the toast
		// is shown.
		String receiverIdStr = Utils.listToIdString(Variable.userList);
		String departmentListStr = spellDeptid();
		if("".equals(receiverIdStr) && "".equals(departmentListStr)){
			Utils.showToast(activity, "接收个人和接收部门不能同时为空...");
		}else{
			// SendThread dismisses this dialog after it posts its result.
			Utils.showProgressDialog(activity, "请稍候", "发送中...");
			new SendThread().start();
		}
	}

	// 监听器的实现
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {// 建立事件处理方法
			// One listener serves five views, dispatched by view id.
			switch (v.getId()) {
			// 选择收件人
			case R.id.btn_infoBack_add_choice:
				// Here the receiver button only clears the shown names and the shared list; it
				// does not open a selection screen.
				tv_infoBackAdd_receiverList.setText("");
				// 清空保存的人员列表信息
				UserSelectActivity.initUser();
				break;
			// 选择收件部门
			case R.id.et_infoBack_add_deparmentList:
				// The department dialog opens only when the handler receives message 0 from this
				// thread.
				Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
				new GetDeptThread().start();
				break;
			case R.id.btn_infoBack_add_dept_choice:
				et_infoBackAdd_departmentList.setText("");
				// Clears the confirmed ids with the dialog's working state, so no department is
				// sent until the dialog is confirmed again.
				deptidList = null;
				lastTimeSelect = null;
				// select is still null if departments were never loaded.
				if (select != null) {
					for (int i = 0; i < select.length; i++) {
						select[i] = false;
						Log.i("InfoBackAddActivity", "select:" + select[i]);
					}
				}
				break;
			case R.id.btn_infoBack_add_send://发送留言
				send();
				break;
			case R.id.btn_infoBack_add_cancel: // 取消按钮
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 拼接选中的部门id,以","分隔
	 */
	public String spellDeptid() {
		String departmentListStr = "";
		// Example: deptidList [3, 7] builds "3,7," and the trailing comma is then cut, giving
		// "3,7". A null or empty list gives "".
		if (deptidList != null && deptidList.size() > 0) {
			for (int deptid : deptidList) {
				departmentListStr += deptid + ",";
			}
			// 减掉多加的","
			departmentListStr = departmentListStr.substring(0,
					departmentListStr.length() - 1);
			Log.i("log", "departmentListStr:" + departmentListStr);
			return departmentListStr;
		} else {
			return departmentListStr;
		}
	}

	/**
	 * 创建对话框 return void
	 */
	public void createDialog(final String[] deptNameList,
			final boolean select[]) {
		/**
		 * 选择按钮事件 return void
		 */
		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Each confirm rebuilds deptidList from select, so the ids match the rows checked
				// at the moment the button is pressed.
				lastTimeSelect = select;
				deptidList = null;
				deptidList = new ArrayList<Integer>();
				String selectedStr = "";
				// Name and id are taken at the same index. With rows 0 and 2 checked, the text
				// shows deptNameList[0] and deptNameList[2], and the list holds allDeptid[0] and
				// allDeptid[2].
				for (int i = 0; i < select.length; i++) {
					Log.i("log", i + ":" + select[i]);
					if (select[i]) {
						selectedStr += deptNameList[i];
						deptidList.add(allDeptid[i]);
						selectedStr += ",";
					}

				}
				// If nothing is checked, the text is cleared and deptidList stays empty, so
				// spellDeptid returns "".
				if (selectedStr.length() <= 0) {
					et_infoBackAdd_departmentList.setText("");
				} else {
					et_infoBackAdd_departmentList.setText(selectedStr
							.substring(0, selectedStr.length() - 1));
				}
			}
		};
		/**
		 * 多项选择事件 return void
		 */
		new AlertDialog.Builder(this).setTitle("请选择部门")
				.setPositiveButton("确定", btnListener)
				.setMultiChoiceItems(deptNameList, select,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {

								// Both branches leave select[which] equal to isChecked: the else
								// branch sets lastTimeSelect[which] and then copies every entry
								// back into select.
								if (lastTimeSelect == null) {
									// 如果是第一次，用直接保存select读取
									lastTimeSelect = select;
									select[which] = isChecked;
								} else {
									// 如果不是第一次，用上次的lastTimeSelect读取
									lastTimeSelect[which] = isChecked;
									for (int i = 0; i < lastTimeSelect.length; i++) {
										select[i] = lastTimeSelect[i];
									}
								}
							}
						}).show();
	}

	/**
	 * @描述 更新线程
	 */
	class GetDeptThread extends Thread {
		@Override
		public void run() {
			// A Looper is prepared because Utils and the service may need one on this thread;
			// it is quit once what was queued is handled, so the thread ends.
			Looper.prepare();
			try {
				// 加载部门数据
				if (deptPageData.getRecordCount() == 0) {
					deptPageData = userService.getDepartmentList(companyId);
					if (deptPageData == null) {
						deptPageData = new PageData();
					}
					if (deptPageData.getList().size() <= 0) {
						handler.sendEmptyMessage(2);
						Utils.dismissProgressDialog();
					} else {
						// An existing select is kept, so earlier checks survive a reload. The name
						// and id arrays are rebuilt at the list's size.
						if (select == null) {
							select = new boolean[deptPageData.getList().size()];
						}
						deptNameList = new String[deptPageData.getList().size()];
						allDeptid = new int[deptPageData.getList().size()];
						for (int i = 0; i < deptPageData.getList().size(); i++) {
							Department department = (Department) deptPageData
									.getList().get(i);
							deptNameList[i] = ((Department) deptPageData.getList()
									.get(i)).getDepartmentName();
							allDeptid[i] = department.getDepartmentId();
						}
					}
				}
				// Not sent after the empty-list case, where no names are loaded for the dialog.
				if (deptNameList != null)
					handler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
				Utils.dismissProgressDialog();
				handler.sendEmptyMessage(1);
			}
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
	}

	class GetUserTread extends Thread {
		@Override
		public void run() {
			super.run();
		}

	}

	class MyUpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes shared with the worker threads: 0 opens the department dialog, 1 means loading
			// failed, 2 means there are no departments, 3 means sent (and closes the screen), and
			// 4 means sending failed.
			switch (msg.what) {
			// 成功
			case 0:
				// 创建部门对话框
				createDialog(deptNameList, select);
				break;
			// 失败
			case 1:
				Utils.showToast(activity, "获取内容失败,请重试");
				break;
			case 2:
				Utils.showToast(activity, "没有部门");
				break;
			case 3:
				Utils.showToast(activity, "发送成功");
				activity.finish();
				break;
			case 4:
				Utils.showToast(activity, "发送失败，请重试");
				break;
			default:
				break;
			}
		}
	}

	// 发送留言线程
	class SendThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			// Receivers and departments are recomputed here rather than taken from send. No users
			// becomes "-1", while departments may stay "".
			String receiverIdStr = Utils.listToIdString(Variable.userList);
			String departmentListStr = spellDeptid();
			if(receiverIdStr == null || "".equals(receiverIdStr)){
				receiverIdStr = "-1";
			}
			String topic = et_infoBackAdd_topic.getText().toString();
			String content = et_infoBackAdd_content.getText().toString();
			boolean sendResult = service.sendMessage(receiverIdStr, departmentListStr, topic, content);
			if(sendResult){
				handler.sendEmptyMessage(3);//发送成功
			}else{
				handler.sendEmptyMessage(4);//发送失败
			}
			// Dismissed only after the result message has been queued.
			Utils.dismissProgressDialog();
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
	}
}
