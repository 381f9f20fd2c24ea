/*
 * Builds and sends a document application. onCreate reads a Document from the intent and binds the
 * views, then getDataThread loads the process, settings, the user's jobs and authority, and posts
 * message 3 so init() fills the form on the main thread. Choosing a next node in sp3 fetches that
 * node's detail on another thread and posts 1002, which rebuilds the single- or multi-select
 * transactor table and the default/other transactor spinner. Picks made in the user, department
 * and file picker activities come back through static Variable fields that onRestart copies into
 * the text views. SendThread validates the form, calls DocumentService.sendApplyContent and passes
 * the result code to ResultHandler.
 */
package com.selritia.jxt_hbedu.client.activity.document;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.FileScanActivity;
import com.selritia.jxt_hbedu.client.activity.common.FileScanActivity2;
import com.selritia.jxt_hbedu.client.activity.common.ResultHandler;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.common.listener.UserListener;
import com.selritia.jxt_hbedu.client.activity.user.UnitDepActivity;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.document.Document;
import com.selritia.jxt_hbedu.client.datamodel.document.Member;
import com.selritia.jxt_hbedu.client.datamodel.document.OptionNode;
import com.selritia.jxt_hbedu.client.datamodel.document.SettingInfo;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.service.document.DocumentService;
import com.selritia.jxt_hbedu.client.service.userinfo.UserInfoService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 公文处理写文
 * */
public class DocumentWriteActivity extends Activity {

	/**
	 * sp1 holds the priority, sp2 the user's job, sp3 the next process node and sp4 the choice
	 * between default and other transactor.
	 */
	private Spinner sp1, sp2, sp3, sp4;
	private LinearLayout layout1, layout2, layout3, docSendStraightLay,layout4;
	private EditText sendDpEdit, copySendDpEdit, mainTopicEdit, docNumEdit,
			docNameEdit, checkPeopleEdit;
	private TextView tvNote, attachmentText, contentText, transactorSelectText,transactorSeleNo,
			defaultTransactorNote;
	private Button b1, b2, b3, b4, contentButton,  button1, button2, transactorReset;
	private CheckBox cb1, cb2, cb3, cb4;
	private TableLayout tableLayoutSingle, tableLayoutMulti;
	private ProgressDialog mProgressDialog;
	/**
	 * transactorIds is a comma-separated id list sent to the service. In multi mode the checkbox
	 * listeners build it, in single mode SendThread replaces it with selectedValue, and in
	 * other-transactor mode it becomes the ids of Variable.userList.
	 */
	private String userJob, transactorIds = "", sendDp, copySendDp, mainTopic,
			docNum, docName, checkPeople, userAuthority, transactorName;
	/**
	 * The sp1 position (0 to 2) in spinnerList becomes priority. defaultTransactorTmp is null when
	 * the chosen node has no members, otherwise it holds joined names and joined ids.
	 */
	private String[] spinnerList = { "一般", "紧急", "特急" }, userJobSpinners,
			transactors = { "默认办理人", "其他办理人" }, defaultTransactorTmp;
	private CheckBox[] checkBoxs;
	/**
	 * depId and jobId come from the User picked in sp2, and priority comes from the sp1 position.
	 */
	private int depId, jobId, priority, tag;
	/**
	 * nextNode is the node id chosen in sp3. moduleId is filled from the document's typeId at send
	 * time.
	 */
	private long nextNode, moduleId;
	private Context mContext = this;
	private com.selritia.jxt_hbedu.client.datamodel.document.Process process;
	private Document document;
	private UserInfoService userInfoService = new UserInfoService(this);
	private DocumentService documentService = new DocumentService(this);
	private SettingInfo mSettingInfo;
	private PageData userInfoPd;
	private boolean sendMessage = false, sendStraight = false,
			allowDocNumSame = false, hasDefaultTransactor = false,isBindProcess = false, isAllowOtherTransactor = false, 
			isAllowMultiTransactor = false,isAllowSendStraight = false;
	/**
	 * flag is 1 until the first click on the attachment text; witchNodeNum is the last sp3
	 * position.
	 */
	private int flag = 1,userJobPosition = -1,witchNodeNum=-1;
	private Boolean isMessageHint = false;
	private boolean otherTransactor = false;
	private Activity activity = DocumentWriteActivity.this;
	private ResultHandler mResultHandler = new ResultHandler(activity);
	/**
	 * Main-thread handler for the worker threads, which post plain message codes instead of
	 * touching views: 3 after the initial load, 1002 after node detail, and 10000 to 10002 for
	 * validation toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 初始化
				init();
				break;
			case 1002:
				// A null detail from the service leaves the current transactor UI unchanged.
				if(nodeDetail!=null){
					isAllowMultiTransactor = nodeDetail.isAllowMultiTransactor();
					Log.i("isAllowMultiTransactor", "isAllowMultiTransactor:"+isAllowMultiTransactor);
					if(isAllowMultiTransactor){
						tableLayoutMulti.setVisibility(View.VISIBLE);
						tableLayoutSingle.setVisibility(View.GONE);
						addDefaultTransactorMulti(nodeDetail);
					}else{
						tableLayoutMulti.setVisibility(View.GONE);
						tableLayoutSingle.setVisibility(View.VISIBLE);
						addDefaultTransactorSingle(nodeDetail);
					}
					isAllowOtherTransactor = nodeDetail.isAllowOtherTransactor();
					// This must be set before initSpinner2 runs, because initSpinner2 preselects
					// "其他办理人" when it is null.
					defaultTransactorTmp = getDefaultTransactor(nodeDetail);
					transactorSelect(isAllowMultiTransactor);
					initSpinner2();
				}
				break;
			case 10000:
				Utils.showToast(activity, "请选择办理人");
				break;
			case 10001:
				Utils.showToast(activity, "带*号选项不能为空");
				break;
			case 10002:
				Utils.showToast(activity, "内容只允许doc文档，请重新选择");
			}

		}
	};
	/**
	 * Text typed into the two department edits is saved before opening a picker, so onRestart can
	 * restore it when the picker returns an empty list.
	 */
	private String sendDepTextTmp = "", copyDepTextTmp = "";
	private OptionNode nodeDetail = null;
	/**
	 * The single-select rule rests on index numbers: each box's tag and id are both its index p.
	 * Example with three members: clicking box 1 sets sign1 to 1 and selectedValue to members[1]'s
	 * id. Clicking box 1 again sets sign1 to 0 and leaves selectedValue empty.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {//单选：点击一个按钮时取消其他按钮的选中
		@Override
		public void onClick(View v) {
			selectedValue = "";
			for (int i = 0; i < map.size(); i++) {
				String tmp = "";
				if (map.get(i).getId() == Integer.parseInt(v.getTag().toString())) {//设置tag 的值为 选中的id
					if (mapSign.get("sign" + i) == 0) {
						map.get(i).setChecked(true);//按钮被标记
						mapSign.put("sign" + i, new Integer(1));//标记更新为 1 
						// getId() equals the member index, so it indexes members directly.
						tmp = members.get(map.get(i).getId()).getTranscatorId()+"";//选择的办理人id
					} else {
						map.get(i).setChecked(false);
						mapSign.put("sign" + i, new Integer(0));
					}
				} else {
					map.get(i).setChecked(false);
					mapSign.put("sign" + i, new Integer(0));
				}
				// Only the clicked box can fill tmp, so selectedValue ends as that box's id or
				// stays empty.
				if (!tmp.equals("")) {//选中的办理人的id不为空
					selectedValue = tmp;
					Log.i("idss", "selectedValue:" + selectedValue);
				}
			}
		}
	};
	/**
	 * members is the member list of the node now shown in the single table. map maps each index to
	 * its box, and mapSign maps "sign"+index to 0 (unchecked) or 1 (checked).
	 */
	private List<Member> members = null;
	private Map<Integer, CheckBox> map;//按钮
	private Map<String, Integer> mapSign = new HashMap<String, Integer>();//标记位
	private String selectedValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.document_write);
		TopBar topbar = new TopBar(this);
		topbar.bindData();//绑定数据
		// getDataThread and SendThread both call document.getTypeId(), so the intent must carry
		// this extra.
		document = (Document) getIntent().getSerializableExtra("document");//获取序列化数据
		initView();
		initData();
	}

	@Override
	protected void onRestart() {//把获取的内容重新显示
		// Runs when returning from a picker activity; the picked users are shown in both
		// transactor text views.
		transactorSelectText.setText(Utils.listToNameString(Variable.userList));
		transactorSeleNo.setText(Utils.listToNameString(Variable.userList));
		// 主送单位
		if (Variable.departmentList.size() == 0)//未选择单位则恢复之前输入的文本
			sendDpEdit.setText(sendDepTextTmp);
		else
			// 转换为String
			sendDpEdit
					.setText(Utils.listToDepartment(Variable.departmentList));
		// 抄送单位
		if (Variable.copyDepartmentList.size() == 0)
			copySendDpEdit.setText(copyDepTextTmp);
		else
			copySendDpEdit.setText(Utils
					.listToDepartment(Variable.copyDepartmentList));
		// Joins the names of the first Variable.fileNum files with commas, e.g. two files a.doc
		// and b.pdf give "a.doc,b.pdf".
		String attachmentName = "";
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0)
				attachmentName += ",";
			attachmentName += Variable.fileArray[i].getName();
		}
		attachmentText.setText(attachmentName);
		// SendThread requires Variable.contentName to be non-empty and this text to end in ".doc".
		contentText.setText(Variable.contentName);
		super.onRestart();
	}

	@Override
	protected void onDestroy() {//摧毁
		// Calls the static init methods of the picker activities so the shared Variable selections
		// from this form are handled before leaving.
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		FileScanActivity2.initFileScan();
		UnitDepActivity.initDepartment();
		super.onDestroy();
	}

	/*** 数据收集 */
	private void initData() {
		// getDataThread dismisses this dialog after posting message 3.
		Utils.showProgressDialog(mContext, "请稍候", "数据加载中...");
		new getDataThread().start();//获取所有数据
	}

	/*** 初始化，将获取的数据进行验证，判断是否有人员等，根据数据的不同使控件显示 */
	private void init() {
		// Runs on the main thread only after getDataThread has filled process, userInfoPd and
		// userAuthority, which are all used without null checks.
		isBindProcess = process.isIsbindProcess();
		// userJobSpinners keeps the same order as userInfoPd's list, so an sp2 position indexes
		// the same User.
		userJobSpinners = new String[userInfoPd.getList().size()];//UI界面滑动选取人员
		for (int i = 0; i < userInfoPd.getList().size(); i++) {
			User u = (User) userInfoPd.getList().get(i);
			userJobSpinners[i] = u.getJobName();
		}
		// userAuthority holds one value per permission code requested in getDataThread. Example
		// "0,1": straight send is hidden and the send button b3 is shown. Example "1,0": straight
		// send is shown, b3 is hidden and tvNote is shown.
		String[] tmp = userAuthority.split(",");
		if (tmp[0].equals("") || Integer.parseInt(tmp[0]) != 0 ) {//验证是否直发
			isAllowSendStraight = true;
			docSendStraightLay.setVisibility(View.VISIBLE);
		} else {
			isAllowSendStraight = false;
			docSendStraightLay.setVisibility(View.GONE);
		}
		if (!tmp[1].equals("") && Integer.parseInt(tmp[1]) == 1) {
			b3.setVisibility(View.VISIBLE);
			tvNote.setVisibility(View.GONE);
		} else {
			b3.setVisibility(View.GONE);
			tvNote.setVisibility(View.VISIBLE);
		}
		// With a bound process, the send-unit layout is shown and layout4 is hidden. Otherwise the
		// form is forced into other-transactor mode, layout4 is shown and transactorSeleNo gets
		// the single-select picker.
		if (isBindProcess) {//若绑定环节
			layout1.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.GONE);
		} else {
			otherTransactor = true;
			layout1.setVisibility(View.GONE);
			layout4.setVisibility(View.VISIBLE);
			transactorSelectNo(false);
		}
		initSpinner();
		initTextView();
	}



	/**
	 * Must run before initCheckBox and initButton, which attach listeners to the fields assigned
	 * here.
	 */
	private void initView() {
		sp1 = (Spinner) findViewById(R.id.document_write_priority_spinner);
		sp2 = (Spinner) findViewById(R.id.document_write_job_spinner);
		sp3 = (Spinner) findViewById(R.id.document_write_spinner2);
		sp4 = (Spinner) findViewById(R.id.document_write_spinner3);
		sendDpEdit = (EditText) findViewById(R.id.document_write_edit1);
		copySendDpEdit = (EditText) findViewById(R.id.document_write_edit2);
		mainTopicEdit = (EditText) findViewById(R.id.document_write_edit3);
		docNumEdit = (EditText) findViewById(R.id.document_write_edit4);
		docNameEdit = (EditText) findViewById(R.id.document_write_edit5);
		checkPeopleEdit = (EditText) findViewById(R.id.document_write_edit7);
		tvNote = (TextView) findViewById(R.id.document_write_text_note);
		attachmentText = (TextView) findViewById(R.id.document_tv_attachment);//添加附件
		contentText = (TextView) findViewById(R.id.document_write_doc_select);//选择内容
		transactorSelectText = (TextView) findViewById(R.id.transactor_select_text);//选择办理人
		defaultTransactorNote = (TextView) findViewById(R.id.doc_write_default_transactor_note);
		
		
		b1 = (Button) findViewById(R.id.document_write_reset);//添加附件重置
		b2 = (Button) findViewById(R.id.document_write_button2);//选择办理人重置
		b3 = (Button) findViewById(R.id.document_write_button3);//发送
		b4 = (Button) findViewById(R.id.document_write_button4);//返回
		contentButton = (Button) findViewById(R.id.document_write_content_reset);//选择内容重置
		cb1 = (CheckBox) findViewById(R.id.document_write_checkbox1);//发送短信
		cb2 = (CheckBox) findViewById(R.id.document_write_checkbox2);//直发
		cb4 = (CheckBox) findViewById(R.id.doc_num_checkbox);
		layout1 = (LinearLayout) findViewById(R.id.doc_ly2);//发送单位
		layout2 = (LinearLayout) findViewById(R.id.transactor_default_lay);
		layout3 = (LinearLayout) findViewById(R.id.transactor_select_layout);//选择办理人布局
		docSendStraightLay = (LinearLayout) findViewById(R.id.document_send_straight_lay);
		layout4 = (LinearLayout) findViewById(R.id.doc_ly5);//下一环节布局
		transactorSeleNo = (TextView) findViewById(R.id.document_tv_transactor_sele);//选择办理人编号
		transactorReset = (Button) findViewById(R.id.document_transactor_reset);//选择办理人重置
		//两类不同的选择办理人布局
		tableLayoutSingle = (TableLayout) findViewById(R.id.document_write_transactor_layy_single);
		tableLayoutMulti = (TableLayout) findViewById(R.id.document_write_transactor_lay);
		//主送单位选择与清空按钮，抄送单位选择与清空按钮
		button1 = (Button) findViewById(R.id.document_write_send_dep_select);
		button2 = (Button) findViewById(R.id.document_write_copy_send_dep_select);
		
		initCheckBox();
		initButton();
	}
	/**
	 *初始化紧急程度，岗位人员 下一环节
	 * **/
	private void initSpinner() {
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner, spinnerList);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp1.setAdapter(spinnerAdapter);
		sp1.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				priority = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The position maps back into userInfoPd's list, so both arrays must keep the same order.
		ArrayAdapter<String> userJobAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner, userJobSpinners);
		userJobAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp2.setAdapter(userJobAdapter);
		sp2.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				userJob = userJobSpinners[position];
				depId = ((User) userInfoPd.getList().get(position)).getDepartmentId();
				jobId = ((User) userInfoPd.getList().get(position)).getJobId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// fromProcess keeps the order of process.getOptionNode(), which lets the selected position
		// index back into that list below.
		ArrayAdapter<String> nextNodeAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner, fromProcess(process));
		nextNodeAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp3.setAdapter(nextNodeAdapter);
		sp3.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Each node selection starts a fresh detail load, and the transactor UI is rebuilt
				// when message 1002 arrives.
				witchNodeNum = position;
				nextNode = process.getOptionNode().get(position).getNodeId();
				//选择完成后获取环节详情，0 为公文id
				getNodeDetail(0, nextNode);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	//调用 下一环节获取下一环节的详情
	private void getNodeDetail(final long docId,final long nodeId) {
		// Runs the service call off the main thread, stores the result in the shared nodeDetail
		// field, then posts 1002 so the handler reads it on the main thread. docId is passed as 0.
		new Thread() {
			public void run() {
				nodeDetail = documentService.getOptionNodeDetail(docId, nodeId);
				mHandler.sendEmptyMessage(1002);
			};
		}.start();
	}
	
	/**
	 * Called on every 1002 message with a new adapter. When the node has no default transactor, it
	 * preselects index 1 ("其他办理人") and shows the picker layout at once.
	 */
	private void initSpinner2(){
		ArrayAdapter<String> transactorAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner, transactors);
		transactorAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp4.setAdapter(transactorAdapter);
		if(defaultTransactorTmp == null){
			sp4.setSelection(1, true);
			layout3.setVisibility(View.VISIBLE);
			otherTransactor = true;
		}
		sp4.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Compares the label rather than the position, so it still works if transactors is
				// replaced with a different array.
				if (transactors[position].equals("其他办理人")) {
					otherTransactor = true;
					// A node with defaults that forbids other transactors shows the note in place
					// of the default layout.
					if (defaultTransactorTmp != null && !isAllowOtherTransactor) {
						defaultTransactorNote.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.GONE);
						defaultTransactorNote.setText("该环节不允许其他办理人，请选择默认办理人");
					} else {
						layout3.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.GONE);
						defaultTransactorNote.setVisibility(View.GONE);
					}
					// hasDefaultTransactor follows the spinner choice: false for other, true for
					// default.
					hasDefaultTransactor = false;
				} else {
					otherTransactor = false;
					if (defaultTransactorTmp != null) {
						layout2.setVisibility(View.VISIBLE);
						layout3.setVisibility(View.GONE);
						defaultTransactorNote.setVisibility(View.GONE);
					} else {
						layout3.setVisibility(View.GONE);
						defaultTransactorNote.setVisibility(View.VISIBLE);
					}
					hasDefaultTransactor = true;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	//获取默认办理人
	private String[] getDefaultTransactor(OptionNode optionNode){
		String[] transactorTmps = null;
		List<Member> members = optionNode.getListMember();
		String transactorName = "";
		String transactorId = "";
		if(members.size()!=0){
			transactorTmps = new String[2];
			for(int i = 0 ;i<members.size();i++){
				transactorName += members.get(i).getTranscatorName()+",";
				transactorId += members.get(i).getTranscatorId()+",";
			}
			transactorTmps[0] = transactorName.substring(0, transactorName.lastIndexOf(","));
			transactorTmps[1] = transactorId.substring(0, transactorId.lastIndexOf(","));
		} else {
			return transactorTmps;
		}
		return transactorTmps;
	}

	/**
	 * Called before each picker launch, so the typed department text survives the trip and
	 * onRestart can restore it.
	 */
	private void getInputText(){//获取输入的的文字
		sendDepTextTmp = sendDpEdit.getText().toString();
		copyDepTextTmp = copySendDpEdit.getText().toString();
	}
	/*** 点击重置选择办理人、添加附件、选择内容返回事件 */
	private void initButton() {
		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the displayed attachment names and calls the file picker's static init.
				attachmentText.setText("");//重新显示选择
				FileScanActivity.initFileScan();
			}
		});

		b2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears only transactorSelectText; transactorReset below does the same for
				// transactorSeleNo.
				transactorSelectText.setText("");
				UserSelectActivity.initUser();
			}
		});

		b3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown on the main thread; SendThread dismisses it on each of its exit paths.
				mProgressDialog = ProgressDialog.show(mContext, "请稍后",
						"正在发送中...");
				new SendThread().start();
			}
		});
// 返回
		b4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
// 清空内容
		contentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentText.setText("");
				FileScanActivity2.initFileScan();
			}
		});

		transactorReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transactorSeleNo.setText("");
				UserSelectActivity.initUser();
			}
		});
// 选择主送单位和抄送单位
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getInputText();
				Intent intent = new Intent(activity,UnitDepActivity.class);
				// The "dep" extra is 1 for the main-send unit button and 2 for the copy unit
				// button.
				intent.putExtra("dep", 1);
				startActivity(intent);
			}

		});
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getInputText();
				Intent intent = new Intent(activity,UnitDepActivity.class);
				intent.putExtra("dep", 2);
				startActivity(intent);
			}

		});
	}

	/** 动态添加默认办理人单选按钮 */
	private void addDefaultTransactorSingle(OptionNode optionNode) {
		// Rebuilt for every node choice, so old boxes and the id chosen from a previous node are
		// cleared first.
		tableLayoutSingle.removeAllViews();
		selectedValue = "";
		// 获取单选数据
		members = optionNode.getListMember();
		// Rows use ceiling division over three columns. Example: 7 members give 7 % 3 = 1, so 7 /
		// 3 + 1 = 3 rows, and the last row holds one box.
		int size = members.size(); // 获取数据的长度
		int numberOfColumn = 3;
		int numberOfRow;
		// 计算行数
		if (size % numberOfColumn == 0) {
			numberOfRow = size / numberOfColumn;
		} else {
			numberOfRow = size / numberOfColumn + 1;
		}
		// 动态设置padding
		int paddingLeft = (int) (15.0 * (getApplicationContext()
				.getResources().getDisplayMetrics().density + 0.5f));
    	// Sized to the member count and filled at index p, so checkOne can walk every slot.
    	checkBoxs = new CheckBox[size];
		for (int i = 0; i < numberOfRow; i++) {// 行数
			// 创建表格行
			TableRow tableRow = new TableRow(this);
			for (int j = 0; j < numberOfColumn; j++) {// 列数
				int p = i * numberOfColumn + j;
				if (p < size) {
					// 添加单选按钮
					CheckBox cb = new CheckBox(getApplicationContext());
					cb.setText(members.get(p).getTranscatorName());
					cb.setTextColor(Color.BLACK);
					cb.setButtonDrawable(R.drawable.grape_btn_check);
					cb.setPadding(paddingLeft, 0, 10, 0);
					// Tag and id both equal p, so clickListener can match the clicked view and
					// index members by it.
					cb.setTag(p);
					cb.setId(p);
					checkBoxs[p] = cb;
					tableRow.addView(cb);
				}
			}
			// 单选按钮布局添加到表格布局中
			tableLayoutSingle.addView(tableRow);
		}
		// Listeners are attached only after every box exists, because the click handler walks the
		// whole map.
		checkOne(checkBoxs);
	}
	
	/**
	 * map is recreated for the current node. Keys "sign"0..n-1 are reset to 0, and clickListener
	 * loops only to map.size().
	 */
	private void checkOne(CheckBox[] checkBoxs) {
		map = new HashMap<Integer, CheckBox>();
		for (int i = 0; i < checkBoxs.length; i++) {
			checkBoxs[i].setOnClickListener(clickListener);
			map.put(i, checkBoxs[i]);
			mapSign.put("sign" + i, new Integer(0));//初始化时 把每个按钮的标记 sign 置为 0
		}
	}
	
	/** 动态添加默认办理人多选按钮 */
	private void addDefaultTransactorMulti(OptionNode optionNode) {
		// Cleared so ids checked under the previously selected node are not sent with this one.
		transactorIds = "";
		tableLayoutMulti.removeAllViews();
		final List<Member> members = optionNode.getListMember();
		final int size = members.size(); // 获取数据的长度
		int numberOfColumn = 3;
		int numberOfRow;
		// 计算行数
		if (size % numberOfColumn == 0) {
			numberOfRow = size / numberOfColumn;
		} else {
			numberOfRow = size / numberOfColumn + 1;
		}
		// 动态设置padding
		int paddingLeft = (int) (15.0 * (getApplicationContext()
				.getResources().getDisplayMetrics().density + 0.5f));
		for (int i = 0; i < numberOfRow; i++) {// 行数
			// 创建表格行
			TableRow tableRow = new TableRow(this);
			for (int j = 0; j < numberOfColumn; j++) {// 列数
				int p = i * numberOfColumn + j;
				if (p < size) {
					// 添加多选按钮
					final CheckBox cb = new CheckBox(mContext);
					cb.setText(members.get(p).getTranscatorName());
					cb.setTextColor(Color.BLACK);
					cb.setButtonDrawable(R.drawable.grape_btn_check);
					cb.setPadding(paddingLeft, 0, 10, 0);
					cb.setTag(p);
					cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							int witch = Integer.parseInt(buttonView.getTag()
									.toString());
							// Checking adds the id without a leading comma when the list is empty.
							// Unchecking splits the list, drops the matching id and rejoins, e.g.
							// "5,8" minus 5 gives "8", while "15" is left alone.
							if (isChecked) {
								if (transactorIds.equals("")) {
									transactorIds = members.get(witch)
											.getTranscatorId() + "";
								} else {
									transactorIds += ","
											+ members.get(witch)
													.getTranscatorId();
								}
							} else {
								// 从逗号分隔的Id列表中移除该办理人 (whole ids only)
								List<String> ids = new ArrayList<String>(Arrays.asList(transactorIds.split(",")));
								ids.remove(String.valueOf(members.get(witch).getTranscatorId()));
								transactorIds = TextUtils.join(",", ids);
							}
						}
					});
					tableRow.addView(cb);
				}
			}
			// 多选按钮布局添加到表格布局中
			tableLayoutMulti.addView(tableRow);
		}
	}

	
	/**
	 * flag makes the file picker's static init run only on the first attachment click, so later
	 * clicks keep the earlier picks.
	 */
	private void initTextView() {
		attachmentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == 1) {
					flag = 2;
					FileScanActivity.initFileScan();
				}
				getInputText();
				Intent in = new Intent();
				in.setClass(DocumentWriteActivity.this, FileScanActivity.class);
				startActivity(in);
			}
		});
		contentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getInputText();
				Intent in = new Intent();
				in.setClass(DocumentWriteActivity.this,FileScanActivity2.class);
				startActivity(in);
			}
		});
	}
	
	/**
	 * In multi mode the text opens UserSelectActivity directly. Otherwise a UserListener handles
	 * the click, and the typed text is saved when the listener is attached, not when it is
	 * clicked.
	 */
	private void transactorSelectNo(boolean isAllowMultiTransactor){
		if(isAllowMultiTransactor){
			transactorSeleNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getInputText();
					Utils.startActivity(DocumentWriteActivity.this,
							UserSelectActivity.class);
				}
			});
		} else{
			getInputText();
			transactorSeleNo.setOnClickListener(new UserListener(activity, 1, isMessageHint, 1) {
				@Override
				public void onClick(View v) {
					transactorSeleNo.setFocusable(true);
					transactorSeleNo.setFocusableInTouchMode(true);
					super.onClick(v);
				}
			});
		}
	}
	
	/**
	 * Same wiring as transactorSelectNo but for transactorSelectText; the single-select branch
	 * also sets tag to 1.
	 */
	private void transactorSelect(boolean isAllowMultiTransactor) {
		if (isAllowMultiTransactor) {
			transactorSelectText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getInputText();
					Utils.startActivity(DocumentWriteActivity.this,
							UserSelectActivity.class);
				}
			});
		} else {
			tag = 1;
			getInputText();
			transactorSelectText.setOnClickListener(new UserListener(activity, 1, isMessageHint, 1) {
				@Override
				public void onClick(View v) {
					transactorSelectText.setFocusable(true);
					transactorSelectText.setFocusableInTouchMode(true);
					super.onClick(v);
				}
			});
		}
	}
	
	private void initCheckBox() {
		cb1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					sendMessage = true;
				} else {
					sendMessage = false;
				}
			}
		});
		// Straight send hides the send-unit layout and raises the sendStraight flag passed to the
		// service.
		cb2.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					layout1.setVisibility(View.GONE);
					sendStraight = true;
				} else {
					layout1.setVisibility(View.VISIBLE);
					sendStraight = false;
				}
			}
		});
		cb4.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					allowDocNumSame = true;
				} else {
					allowDocNumSame = false;
				}
			}
		});
	}

	/**
	 * 获取下一环节的默认办理人，将没有默认办理人的环节过滤出来 若有默认办理人，则有2个数组元素 第一个为办理人姓名，
	 * 第二个 的格式为:“xxx,xxx”
	 * */
	private String[] initDefaultTransactor(int position) {
		OptionNode optionNode = process.getOptionNode().get(position);
		List<Member> members = optionNode.getListMember();
		String[] tmp = new String[2];
		String transactorName = "";
		String transactorId = "";
		if (members.size() != 0) {
			transactors = new String[] { "默认办理人", "其他办理人" };
			for (int i = 0; i < members.size(); i++) {
				transactorName += members.get(i).getTranscatorName() + ",";
				transactorId += members.get(i).getTranscatorId() + ",";
			}
			tmp[0] = transactorName.substring(0,
					transactorName.lastIndexOf(","));
			tmp[1] = transactorId
					.substring(0, transactorId.lastIndexOf(","));
			return tmp;
		} else {
			transactors = new String[] { "其他办理人" };
			return tmp;
		}
	}

	/**
	 * Loads everything init() needs off the main thread. Message 3 is posted only after process,
	 * mSettingInfo, userInfoPd and userAuthority are all assigned.
	 */
	class getDataThread extends Thread {
		public void run() {
			long typeId = document.getTypeId();
			// 获取下一环节
			process = documentService.getProcessDetail(0, typeId);
			// 有关公文申办的设置
			mSettingInfo = documentService.getSettingInfo();
			// 用户相关信息：岗位、部门
			userInfoPd = userInfoService.getUserInfoList(0);
			// 获取权限，多条权限之间用逗号分隔
			userAuthority = userInfoService.getUserAuthority(-1,
					"219001, 219002");
			// 初始化
			mHandler.sendEmptyMessage(3);
			Utils.dismissProgressDialog();
		}
	}

	/** 获取流程中各环节的名称 **/
	private String[] fromProcess(com.selritia.jxt_hbedu.client.datamodel.document.Process process) {
		List<OptionNode> optionNodes = process.getOptionNode();
		String[] tmp = new String[optionNodes.size()];//返回列表的初始化的大小即是列表中元素的数量
		if (optionNodes.size() != 0) {
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = optionNodes.get(i).getNodeName();
			}
			return tmp;
		} else {
			return tmp;
		}
	}
	
	/**
	 * Runs the send on a worker thread that prepares its own Looper, so Toast-style calls made
	 * inside the service or result path can post; the Looper only enters its loop on the branch
	 * that actually calls the service, and quits once what was queued is handled.
	 */
	class SendThread extends Thread {
		public void run() {
			Looper.prepare();
			// Form values are copied into fields that are passed to sendApplyContent below.
			sendDp = sendDpEdit.getText().toString();
			copySendDp = copySendDpEdit.getText().toString();
			mainTopic = mainTopicEdit.getText().toString();
			docNum = docNumEdit.getText().toString();
			docName = docNameEdit.getText().toString();
			checkPeople = checkPeopleEdit.getText().toString();
			moduleId = document.getTypeId();
			String content = contentText.getText().toString();
			// 如果办理人为单选的话
			if(!isAllowMultiTransactor){
				transactorIds = selectedValue;
			}
			// 选择默认办理人时判断是否已选中，选择其他办理人时判断人员列表
			if (!otherTransactor) {
				if (transactorIds.equals("")) {
					mProgressDialog.dismiss();
					mHandler.sendEmptyMessage(10000);
					return;
				}
			}else{
				if(Variable.userList.size() == 0){
					mProgressDialog.dismiss();
					mHandler.sendEmptyMessage(10000);
					return;
				}else{
					transactorIds = Utils.listToIdString(Variable.userList);
				}
			}
			// Main unit, document name and a content pick are required (10001). The content name
			// must also end in ".doc", e.g. "plan.docx" fails and posts 10002.
			if (sendDp.equals("") || docName.equals("") || Variable.contentName.equals("")) {
				mProgressDialog.dismiss();
				mHandler.sendEmptyMessage(10001);
			} else if(!content.endsWith(".doc")){
				mProgressDialog.dismiss();
				mHandler.sendEmptyMessage(10002);
			}else {
				int result = 0;
				result = documentService.sendApplyContent(
						moduleId, priority, depId, jobId, sendDp, copySendDp,
						mainTopic, docNum, docName, checkPeople, nextNode,
						transactorIds, sendMessage, sendStraight, allowDocNumSame);
				// 将结果返回
				mProgressDialog.dismiss();
				// The numeric result goes to ResultHandler for its feedback, and only result 1
				// closes this form.
				mResultHandler.mResultHandler.sendEmptyMessage(result);
				if (result == 1) {
					finish();
				}
				new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
				Looper.loop();
			}
		}
	}
}
