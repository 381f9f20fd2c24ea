/*
 * Shows one pending dispatch document and submits a handling action for it in one of three modes,
 * chosen by the "transactType" intent extra (1 normal, 2 counter-sign, 3 sign-for opinion).
 * onCreate reads the extras and wires the views, then initData starts UpdateThread. UpdateThread
 * fetches the opinion, the content and the forwarding permission through DispatchService, then
 * messages UpdateHandler on the main thread. UpdateHandler builds the mode-specific panel and
 * loads the body into a WebView. The OK button starts SendThread, which calls the service method
 * for the current mode and reports a code to SendHandler: 0 failure, 1 success and finish, 2 no
 * transactor chosen. Chosen users and attachments are read from static Variable fields;
 * UserSelectActivity.initUser and FileScanActivity.initFileScan reset them.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.FileScanActivity;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.common.listener.FocusableListener;
import com.selritia.jxt_hbedu.client.activity.common.listener.UserListener;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Dispatch;
import com.selritia.jxt_hbedu.client.service.dispatch.DispatchService;
import com.selritia.jxt_hbedu.client.util.Utils;

public class DispatchTransactInfoActivity extends Activity implements OnClickListener {

	// 执行的方式数组
	private String[] spinnerList = { "审批", "会签", "传阅", "退回", "结束", "作废" };
	// 传阅的选项
	private String[] spinnerListsign = { "同意", "已阅", "请传阅" };
	/**
	 * Alias of this, so anonymous listeners can pass the activity as a Context.
	 */
	private Activity activity = this;
	private ProgressDialog progressDialog;
	private Spinner dispatch_content_action;

	private Spinner dispatch_auditing_opinion_sign;
	private TextView dispatch_content_title;
	private LinearLayout contentLayout;
	private TextView select_user_name;
	private Button dispatch_user_select;
	private Button dispatch_content_ok;
	private LinearLayout userSelect;
	private TextView receiveDepText;
	private TextView sendDepartmentText;
	private TextView fileNumText;
	private TextView tv_attachment;
	private Button ib_reset;
	private LinearLayout ll;
	private ImageView img1;
	private ImageView img2;

	private LinearLayout l1;
	
	private Dispatch dispatch;

	private DispatchService service = new DispatchService(
			DispatchTransactInfoActivity.this);
	private UpdateHandler handler = new UpdateHandler();
	private SendHandler sHandler = new SendHandler();

	/**
	 * Position chosen in the spinnerList spinner; positions 0, 1 and 2 require at least one
	 * transactor before transactOne calls the service.
	 */
	private int execAction = 0;

	private Dispatch dispatchIntent;

	private WebView webView;
	private EditText opinionEdit;
	private EditText opinionEdit2;
	private EditText opinionEdit3;
	/**
	 * Position chosen in the spinnerListsign spinner, passed to sendPendingInfo; it stays -1 until
	 * that spinner reports a selection.
	 */
	private int transactorView = -1;

	private Boolean result;
	private Boolean isMessageHint = false;
	private int tag;
	/**
	 * Starts at 1, so the first attachment click resets the file scan state and sets 2.
	 * selectUser's listener sets 0 for actions 1 and 2, and after that no attachment click resets
	 * the files.
	 */
	private int flag = 1;
	private Context mContext = this;

	private String opinion = "";
	private String isComeFromSearch = "";
	
	//办理类型 , 1为正常办理 , 2为加签, 3为签收意见
	private int transactType = 0;
	
	/**
	 * True while the option panel is collapsed; each click on the border layout flips it.
	 */
	private boolean open = true;
	
	/**
	 * Set only by the mode 3 checkbox and sent to dispatchSign; it stays empty when the box is
	 * unchecked.
	 */
	private String auditing = "";
	
	private boolean isSendMessage = false;
	
	/**
	 * Written by UpdateThread before it messages the handler, so initTranspondView reads the
	 * fetched value.
	 */
	private boolean isAllowTranspond = false;
	
	/**
	 * Fetched in UpdateThread; in mode 3 an empty value hides the sign-for opinion section.
	 */
	private String sendOpinion = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.dispatch_transact_info);
		
		dispatchIntent = (Dispatch) this.getIntent().getSerializableExtra(
				"dispatch");
		
		// Must be read before init(), which hides the panel toggle when this equals "search".
		isComeFromSearch = (String) this.getIntent().getSerializableExtra(
				"search");
		
		// Any value other than 1, 2 or 3 leaves the option panels unchanged, and SendThread then
		// sends nothing.
		transactType = this.getIntent().getIntExtra("transactType", 1);
		
		Log.i("transactType", "transactType:" + transactType);
		
		this.findViewById(R.id.dispatch_content_title).setSelected(true);
		
		// init and initView must run before initData, because the worker threads and handlers
		// write to the views and fields they set up.
		init();

		initView();

		initData();
	}

	@Override
	protected void onResume() {

		// Refreshed on every return to this screen, so selections made in other activities show up
		// here. For example, two chosen files a.doc and b.pdf give "a.doc,b.pdf".
		select_user_name.setText(Utils.listToNameString(Variable.userList));

		String attachmentName = "";
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0) {
				attachmentName += ",";
			}
			attachmentName += Variable.fileArray[i].getName();
		}

		tv_attachment.setText(attachmentName);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the static user and file selections so the next dispatch screen starts empty.
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();

		super.onDestroy();
	}

	private void init() {
		
		ll = (LinearLayout) findViewById(R.id.dispatch_content_option);
		img1 = (ImageView) findViewById(R.id.dispatch_hide_2_f);
		img2 = (ImageView) findViewById(R.id.dispatch_hide_2);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.dispatch_content_border_layout);

		if (isComeFromSearch != null && isComeFromSearch.equals("search")) {
			// INVISIBLE views get no clicks, so from search the option panel cannot be expanded.
			rl.setVisibility(View.INVISIBLE);
			img1.setVisibility(View.INVISIBLE);
		}

		rl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (open) {
					ll.setVisibility(View.VISIBLE);
					img1.setVisibility(View.GONE);
					img2.setVisibility(View.VISIBLE);
					open = false;
				} else {
					ll.setVisibility(View.GONE);
					img2.setVisibility(View.INVISIBLE);
					img1.setVisibility(View.VISIBLE);
					open = true;
				}
			}
		});
	}
	
	/**
	 * Runs from UpdateHandler after sendOpinion is fetched. Each call inflates and adds a new view
	 * to optionOther, so it is meant to run once per screen.
	 */
	private void initTransactLayout(int transactType){
		
		LinearLayout optionNormal = (LinearLayout) findViewById(R.id.option_normal);
		LinearLayout optionOther = (LinearLayout) findViewById(R.id.option_other);
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		
		CheckBox cb2 = (CheckBox) findViewById(R.id.dispatch_detail_checkbox3_no);
		
		LinearLayout sendMessageLay = (LinearLayout) findViewById(R.id.is_send_message);
		
		TextView optinActionText = (TextView) findViewById(R.id.option_action_text);
		
		cb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isSendMessage = true;
				}else{
					isSendMessage = false;
				}
			}
		});
		
		if(transactType == 1){
			optionNormal.setVisibility(View.VISIBLE);
			optionOther.setVisibility(View.GONE);
			sendMessageLay.setVisibility(View.VISIBLE);
			optinActionText.setText("办理信息");
		}else if(transactType == 2){
			optionNormal.setVisibility(View.GONE);
			optionOther.setVisibility(View.VISIBLE);
			
			View v = inflater.inflate(R.layout.dispatch_counter_sign_lay, null); // 获取视图
			
			optionOther.addView(v);
			
			// opinionEdit2 is assigned only in mode 2; transactTwo reads it, so modes and send
			// paths must match.
			opinionEdit2 = (EditText) v.findViewById(R.id.dispatch_counter_sign_edittext);
			
			
			sendMessageLay.setVisibility(View.VISIBLE);
			
			optinActionText.setText("办理信息");
			
		}else if(transactType == 3){
			optionNormal.setVisibility(View.GONE);
			optionOther.setVisibility(View.VISIBLE);
			
			View v = inflater.inflate(R.layout.dispatch_sign_for_lay, null); // 获取视图
			
			optionOther.addView(v);// 设置视图
			
			// Likewise set only in mode 3 and read by transactThree.
			opinionEdit3 = (EditText) v.findViewById(R.id.dispatch_sign_for_edittext); // 意见
			CheckBox cb = (CheckBox) v.findViewById(R.id.dispatch_sign_for_cb);// 意见
			LinearLayout sendOpinionLay = (LinearLayout) v.findViewById(R.id.dispatch_sign_for_opinion_layout); // 签收意见
			TextView sendOpinionTv = (TextView) v.findViewById(R.id.dispatch_sign_for_opinion_text);
			
			sendMessageLay.setVisibility(View.GONE);
			
			optinActionText.setText("签收意见");
			
			// Decides, from the opinion fetched for the current user, whether the earlier sign-for
			// opinion is shown.
			if(sendOpinion.equals("")){
				sendOpinionLay.setVisibility(View.GONE);
			}else{
				sendOpinionLay.setVisibility(View.VISIBLE);
				sendOpinionTv.setText(sendOpinion);
			}

			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						auditing = "已阅";
					}else{
						auditing = "";
					}
				}
			});
			
		}
		
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		dispatch_content_title = (TextView) this
				.findViewById(R.id.dispatch_content_title);

		contentLayout = (LinearLayout) this
				.findViewById(R.id.dispatch_content_text);

		select_user_name = (TextView) this.findViewById(R.id.select_user_name);
		
		sendDepartmentText = (TextView) this.findViewById(R.id.dispatch_content_detail_send_department);
		fileNumText = (TextView) this.findViewById(R.id.dispatch_content_detail_file_num);

		tv_attachment = (TextView) this
				.findViewById(R.id.dispatch_info_tv_attachment);

		ib_reset = (Button) this.findViewById(R.id.dispatch_info_ib_reset);

		tv_attachment.setOnClickListener(this);
		ib_reset.setOnClickListener(this);

		dispatch_user_select = (Button) this
				.findViewById(R.id.dispatch_user_select);

		dispatch_content_ok = (Button) this
				.findViewById(R.id.dispatch_content_ok);

		select_user_name.setOnClickListener(new FocusableListener(
				select_user_name));

		dispatch_content_action = (Spinner) this
				.findViewById(R.id.dispatch_content_action);

				dispatch_auditing_opinion_sign = (Spinner) this.findViewById(R.id.dispatch_auditing_opinion_sign);
		userSelect = (LinearLayout) this
				.findViewById(R.id.dispatch_action_user_select_lay);
		
		receiveDepText = (TextView) this.findViewById(R.id.dispatch_content_detail_receive_dep);
		
		opinionEdit = (EditText) this.findViewById(R.id.dispatch_detail_edit_text18_sign); // 意见



		// The spinner positions match the array indexes; execAction and transactorView store these
		// positions, not the labels.
		ArrayAdapter<String> spinnerAdapter1 = new ArrayAdapter<String>(
				activity, R.layout.spinner, spinnerList);
		spinnerAdapter1.setDropDownViewResource(R.layout.dropdownlist);
		dispatch_content_action.setAdapter(spinnerAdapter1);

		// 传阅
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				activity, R.layout.spinner, spinnerListsign);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		dispatch_auditing_opinion_sign.setAdapter(spinnerAdapter);

		// Clears both the shown names and the static user list, so a new selection starts from
		// nothing.
		dispatch_user_select.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				select_user_name.setText("");
				UserSelectActivity.initUser();
			}
		});

		dispatch_content_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// SendThread dismisses this dialog when it finishes, whatever the result.
				progressDialog = ProgressDialog.show(activity, "请稍候", "正在发送中...");
				new SendThread().start();
			}
		});

		dispatch_auditing_opinion_sign.setOnItemSelectedListener(new OnItemSelectedListener(){
			 @Override
			 public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				 transactorView = position;
			 } 

			 @Override 
			 public void onNothingSelected(AdapterView<?> parent) { 

		}});
		
		dispatch_content_action
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Changing the action drops the users chosen so far. Position 0 sets tag
						// 1; positions 1 and 2 set tag 0; positions 3 to 5 hide the user row, and
						// tag keeps its last value. The spinner also reports its first selection,
						// so this runs once on setup.
						execAction = position;
						select_user_name.setText("");
						UserSelectActivity.initUser();
						if (position == 0) {
							tag = 1;
							userSelect.setVisibility(View.VISIBLE);
						} else if (position == 1 || position == 2) {
							tag = 0;
							userSelect.setVisibility(View.VISIBLE);
						} else {
							userSelect.setVisibility(View.GONE);
						}
						selectUser(tag);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * 选择人事件
	 */
	private void selectUser(int tag) {
		// Replaces the FocusableListener set in initView; the listener is rebuilt on each action
		// change with the current tag.
		select_user_name.setOnClickListener(new UserListener(activity, tag,
				isMessageHint, 1) {

			@Override
			public void onClick(View v) {
				select_user_name.setFocusable(true);
				select_user_name.setFocusableInTouchMode(true);
				// Actions 1 and 2 set flag 0, so later attachment clicks no longer reset the file
				// scan state.
				if (execAction == 1 || execAction == 2) {
					flag = 0;
				}
				super.onClick(v);
			}
		});
	}

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dispatch_info_tv_attachment:
			// Only the first click resets the files, so the chosen attachments survive when the
			// picker is reopened.
			if (flag == 1) {
				flag = 2;
				FileScanActivity.initFileScan();
			}
			Utils.startActivity(activity, FileScanActivity.class);
			break;
		case R.id.dispatch_info_ib_reset:
			tv_attachment.setText("");
			// Clears both the label and the static file list that onResume reads back.
			FileScanActivity.initFileScan();
			break;
		}
	}

	private void initData() {
		// Dismissed by UpdateThread whether or not the dispatch was loaded.
		progressDialog = ProgressDialog.show(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}

	private void initTranspondView() {
		Button button = (Button) this.findViewById(R.id.dispatch_transpond);
		
		// isAllowTranspond has already been filled in by UpdateThread, because this runs from
		// UpdateHandler.
		if(isAllowTranspond){
			button.setVisibility(View.VISIBLE);
		}else{
			button.setVisibility(View.GONE);
		}
		
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						DispatchTranspondActivity.class);
				// dispatchIntent is non-null here, because UpdateHandler is messaged only after a
				// non-null dispatchIntent was used.
				intent.putExtra("dispatchId",
						dispatchIntent.getDispatchId());
				startActivity(intent);
			}
		});

	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so toasts and
	 * finish() run on the UI thread. transactTwo and transactThree pass the service's int through;
	 * values other than 0, 1 and 2 show nothing.
	 */
	class SendHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(activity, "请选择办理人", Toast.LENGTH_SHORT).show();
				break;
			default:
			}
		}

	}

	/**
	 * The message content is ignored; it arrives only when both dispatchIntent and the fetched
	 * dispatch are non-null.
	 */
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			initTranspondView();
			initTransactLayout(transactType);
			
			// The title comes from the intent's Dispatch, while the other fields come from the
			// freshly fetched one.
			dispatch_content_title.setText(dispatchIntent.getDispatchName());
			
			sendDepartmentText.setText(dispatch.getSendDepartment());
			fileNumText.setText(dispatch.getFileNum());
			receiveDepText.setText(dispatch.getReceiveDep());

			StringBuffer content = new StringBuffer(dispatch.getContent());

			// The wrapping runs only when the content contains neither "</" nor "&", so HTML is
			// shown as it came.
			if (!content.toString().contains("</")
					&& !content.toString().contains("&")) {

				// When the body lacks both "</" and "&", a newline goes every 30 characters. The
				// bound is taken from the current length while inserting, so later inserts shift
				// text. For example, 65 characters gives two passes, inserting at 30 and 60.
				for (int i = 1; i <= (content.length() / 30); i++) {
					content.insert(30 * i, "\n");
				}

			}

			// The WebView is inflated and added each time a message arrives, so the body appears
			// once per load.
			View view = getLayoutInflater().inflate(R.layout.webview, null);
			webView = (WebView) view.findViewById(R.id.wevView_content);
			webView.setBackgroundColor(0);
			WebSettings webSettings = webView.getSettings();
			webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setSupportZoom(true);
			webSettings.setDefaultZoom(ZoomDensity.FAR);
			webSettings.setBuiltInZoomControls(true);

			// Relative links and images in the body resolve against Global.WebServerPath.
			webView.loadDataWithBaseURL(Global.WebServerPath,
					content.toString(), "text/html", "UTF-8", "about:blank");

			contentLayout.addView(webView);
		}
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// With no "dispatch" extra nothing is fetched; the progress dialog shown in initData is
			// dismissed either way.
			if (dispatchIntent != null) {

				// Three blocking service calls run in order on this thread; the handler then reads
				// all three results.
				sendOpinion = service.getOpinion(dispatchIntent.getDispatchId(), UserInfo.userId);
				dispatch = service.getPendingContent(dispatchIntent
						.getDispatchId());
				isAllowTranspond = service.isAllowTranspond(dispatchIntent.getDispatchId());
				// With no content fetched, no message is sent and the detail fields stay empty.
				if (dispatch != null) {
					handler.sendEmptyMessage(0);
				}
			}
			progressDialog.dismiss();

		}
	}

	class SendThread extends Thread {
		@Override
		public void run() {
			// A Looper is prepared on this worker thread; Looper.loop() below is quit once what was
			// queued is handled, so the thread ends after the transaction.
			Looper.prepare();
			// A transactType outside 1 to 3 sends nothing but still dismisses the dialog.
			if (transactType == 1) {
				this.transactOne();
			}else if (transactType == 2) {
				this.transactTwo();
			}else if (transactType == 3) {
				this.transactThree();
			}
			progressDialog.dismiss();
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}

		//正常办理
		private void transactOne() {
			
			Log.i("transactType", "1111111111111");
			
			// Mode 1 reads the normal-panel opinion field set in initView.
			opinion = opinionEdit.getText().toString();
			String transactorIds = Utils.listToIdString(Variable.userList);
			
			Log.i("STR", "transactorIds:"+transactorIds);
			
			// Example: with execAction 2 and no users chosen, the id string is empty, so code 2 is
			// shown and the service is not called. Actions 3 to 5 are sent without any transactor.
			if ((execAction == 0 || execAction == 1 || execAction == 2)
					&& transactorIds.equals("")) {
				progressDialog.dismiss();
				sHandler.sendEmptyMessage(2);
			} else {
				// Both spinner positions are sent as they are, together with the comma-joined user
				// ids and the SMS checkbox state.
				result = service.sendPendingInfo(dispatchIntent.getDispatchId(),
						dispatchIntent.getNode(), dispatchIntent.getMode(),
						execAction, opinion, transactorView, transactorIds, isSendMessage);

				// result is a Boolean, so the service value is unboxed here.
				if (result) {
					sHandler.sendEmptyMessage(1);
				} else {
					sHandler.sendEmptyMessage(0);
				}
			}
		}
		
		//加签办理
		private void transactTwo() {
			Log.i("transactType", "222222222222");
			
			opinion = opinionEdit2.getText().toString();
			
			// Counter-signing sends only the node, the opinion and the SMS flag; the service's int
			// becomes the handler code.
			int result = service.dispatchCounterSign(dispatchIntent.getNode(), opinion,isSendMessage);
			
			sHandler.sendEmptyMessage(result);
		}
		
		//签收意见办理
		private void transactThree() {
			
			Log.i("transactType", "33333333333333333");
			
			opinion = opinionEdit3.getText().toString();
			
			// Sign-for sends the dispatch id, the read mark from the checkbox and the typed
			// opinion; the returned int is the handler code.
			int result = service.dispatchSign(dispatchIntent.getDispatchId(), auditing , opinion);
			
			sHandler.sendEmptyMessage(result);
		}

	}

}
