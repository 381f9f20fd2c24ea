/*
 * Shows one document for handling and sends the user's decision back through DocumentService. On
 * create, a worker thread (getDataThread) loads the content, the process and the settings, then
 * posts message 100 so setView builds the screen on the UI thread. When the document is bound to a
 * process, picking a next node fetches that node's detail on another thread; message 1002 then
 * rebuilds a single-select or multi-select table of default transactors. Otherwise transactType
 * picks one of three opinion layouts, and type 1 also gets an action spinner. Submit runs
 * SendThread, which collects the transactor ids and the edited fields, calls one of four service
 * methods and hands the result code to ResultHandler. Content and attachment downloads run on
 * their own threads and reply through mHandler, which then opens the saved file.
 */
package com.selritia.jxt_hbedu.client.activity.document;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.ResultHandler;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.common.listener.UserListener;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.document.Attachment;
import com.selritia.jxt_hbedu.client.datamodel.document.Document;
import com.selritia.jxt_hbedu.client.datamodel.document.Member;
import com.selritia.jxt_hbedu.client.datamodel.document.OptionNode;
import com.selritia.jxt_hbedu.client.datamodel.document.SettingInfo;
import com.selritia.jxt_hbedu.client.service.document.DocumentService;
import com.selritia.jxt_hbedu.client.util.CallOtherOpeanFile;
import com.selritia.jxt_hbedu.client.util.Utils;
import com.selritia.jxt_hbedu.client.util.io.Download;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * （注：sp这个变量 为 意见选择项）
 */
public class DocumentDetailActivity extends Activity {
	
	// 意见
	private EditText opinionEdit, opinionEidt2, opinionEidt3; 
	// 审核意见
	private TextView auditingOpinionText;
	/**
	 * Set from whichever opinion spinner initSpinner0 was bound to, or from the radio group in
	 * addAuditingOpinion, and sent as the auditing opinion by every send path in SendThread.
	 */
	private String auditingOpinion = "";
	// 办理人
	private TextView transactorSelectText, defaultTransactorText, defaultTransactorNote;
	// edittext
	private EditText sendDepEdit, copySendDepEdit, docNumEdit, docNameEdit, mainTopicEdit, checkPeopleEdit;
	/**
	 * Filled from the edit boxes only inside SendThread, just before the service call, so they
	 * hold whatever the user typed at the moment of submitting.
	 */
	private String opinion = "", sendDep = "", copyDep = "", docNum = "",docName = "", mainTopic = "", checkPeople = "";
	// 正文
	private TextView contentText, attachmentText, downloadText;
	// button and checkbox
	private Button transactorReset, submit, ib4, recall;
	private CheckBox cb4, cb5;
	/**
	 * initView assigns sp4 and spinner2 to the same view first, then points spinner2 at another
	 * view, so sp4 ends up as the action spinner and spinner2 as the default-or-other transactor
	 * spinner.
	 */
	private Spinner spinner1, spinner2, sp4, document_auditing_opinion;
	private TableLayout tableLayoutSingle, tableLayoutMulti;
	
	/**
	 * Comma-separated transactor ids. In multi-select mode the checkbox listeners build it; in
	 * single mode SendThread replaces it with selectedValue; when other transactors are used it is
	 * rebuilt from Variable.userList.
	 */
	private String transactorIds = "";
	private LinearLayout layout2, layout4, lay5, lay6, lay7, processDetail, layout1,  userSelectLay, optionLayout, attachmentLayout;
	private RelativeLayout transactInfoLayout;
	private ImageView iv1, iv2;
	private TextView processDtail1, processDtail2, processDtail3, tv4;
	private LinearLayout noNextNode, layout3;
	// 下一节点Id
	private long nextNodeId = 0;
	/**
	 * Holds the process-detail TextViews; initProcressDetail appends three per call and then adds
	 * every entry in the list to processDetail.
	 */
	private List<TextView> lsts = new ArrayList<TextView>();
	private ProgressDialog mProgressDialog;
	// mContext
	private Context mContext;
	// view
	private ScrollView aScrollView;
	// documentService
	private DocumentService documentService = new DocumentService(this);
	/**
	 * Stays null when transactType is 3, because getDataThread skips fetching the process for that
	 * type.
	 */
	private com.selritia.jxt_hbedu.client.datamodel.document.Process process = null;
	/**
	 * Static so other screens can set it; onResume finishes this screen whenever it is not -1 and
	 * resets it first.
	 */
	public static int flag = -1;
	/**
	 * Index 0 means default transactors and index 1 means other transactors; initSpinner2 tells
	 * them apart by comparing the item text with the second entry.
	 */
	private String[] transactors = { "默认办理人", "其他办理人" };
	/**
	 * Two entries, the comma-joined names then the comma-joined ids, or null when the node has no
	 * members (see getDefaultTransactor).
	 */
	private String[] defaultTransactorTmp;// 默认办理人
	private boolean isAllowDocNumSame = false;
	private boolean isAllowOtherTransactor = false;
	private boolean isSendMessage = false;
	private boolean isAllowMultiTransactor = false;
	private boolean isBindPorcess = false;
	/**
	 * Spinner positions 0 to 4 are turned into the server action codes 0, 6, 5, 1 and 2 by
	 * initExecuteAction.
	 */
	private String[] spinnerList4 = { "审批", "会签", "传阅", "归档", "作废"};
	private String attNames = "";
	private String attPaths = "";
	/**
	 * Stays -1 until sp4 reports a selection; selectUserNo and SendThread both branch on it.
	 */
	private int executeAction = -1;
	private CheckBox[] checkBoxs;
	/**
	 * Maps checkbox position to checkbox for the single-select table; checkOne replaces it each
	 * time the table is rebuilt.
	 */
	private Map<Integer,CheckBox> map;
	private String isComeFromSearch = "";
	private Activity activity = this;
	/**
	 * True means SendThread takes the ids from Variable.userList instead of from the checkbox
	 * tables.
	 */
	private boolean otherTransactor = false;
	// 当前环节是否允许退回
	private boolean isAllowReturn = false;
	private ResultHandler mResultHandler = new ResultHandler(activity);
	
	/**
	 * Runs on the main thread and turns the worker threads' result codes into UI work, since the
	 * workers must not touch views directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by getDataThread once the document, process and settings are loaded.
			case 100:
				setView();
				break;
			// Posted when the body file has downloaded, so contentName now names a file on
			// external storage.
			case 1000:
				Toast.makeText(mContext, "正在打开，请稍后...", Toast.LENGTH_LONG)
						.show();// 信息提示
				openFile();
				break;
			// Posted when an attachment has downloaded; attachmentName already holds its local
			// path.
			case 0:
				Toast.makeText(activity, "正在打开，请稍后...", Toast.LENGTH_LONG)
						.show();
				openFile2();
				break;
			case -1:
				Toast.makeText(mContext, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			// Posted by getNodeDetail(long, long) after a next node is picked in spinner1.
			case 1002:
				// The service result may be null; in that case the transactor table and the
				// spinners are left as they were.
				if (nodeDetail != null) {
					isAllowMultiTransactor = nodeDetail.isAllowMultiTransactor();
					if (isAllowMultiTransactor) {
						tableLayoutMulti.setVisibility(View.VISIBLE);
						tableLayoutSingle.setVisibility(View.GONE);
						addDefaultTransactorMulti(nodeDetail);
					} else {
						tableLayoutMulti.setVisibility(View.GONE);
						tableLayoutSingle.setVisibility(View.VISIBLE);
						addDefaultTransactorSingle(nodeDetail);
					}
					
					isAllowOtherTransactor = nodeDetail.isAllowOtherTransactor();
					defaultTransactorTmp = getDefaultTransactor(nodeDetail);
					// selectUser reads the field isAllowMultiTransactor, not its argument, so the
					// assignment above has to come before this call.
					selectUser(isAllowMultiTransactor);
					initSpinner2();
				}
				break;
			// Posted by SendThread when a transact needs a transactor and none was chosen.
			case 10000:
				Utils.showToast(activity, "请选择办理人");
				break;
			case -2:
				Toast.makeText(mContext, "没有sdcard,下载失败", Toast.LENGTH_SHORT).show();
				break;
			// Any other nonzero code from Download.DownFile lands here and is shown together with
			// its number.
			default:
				Toast.makeText(mContext, "第" + msg.what + "文件下载成功",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	CallOtherOpeanFile openFile2 = new CallOtherOpeanFile();

	/**
	 * Opens the attachment saved by DownloadThread; it must run after that thread has set
	 * attachmentName.
	 */
	private void openFile2() {
		openFile2.openFile(activity, new File(attachmentName));
	}
	
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	/**
	 *  节点详情
	 */
	private OptionNode nodeDetail = null;
	private int transactType = 0;
	private List<Member> members = null;
	private Map<String,Integer> mapSign = new HashMap<String,Integer>();
	private String selectedValue = "";
	
	/**
	 * Makes the single-select checkboxes act like radio buttons. For boxes 0, 1 and 2 with nothing
	 * ticked, a click on box 1 ticks it, unticks 0 and 2 and sets selectedValue to the id of
	 * members[1]. A second click on box 1 finds sign1 set to 1, so it unticks the box and
	 * selectedValue stays empty.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedValue = "";
			for (int i = 0; i < map.size(); i++) { 
				String tmp;
				// Works because addDefaultTransactorSingle gives each box the same tag and id,
				// equal to its position in members.
				if (map.get(i).getId() == Integer.parseInt(v.getTag().toString())) {
					// Unboxing needs the entry to exist; checkOne seeds "sign0" to "signN-1" with
					// 0 before any box can be clicked.
					if (mapSign.get("sign"+ i) == 0) {
						map.get(i).setChecked(true);
						mapSign.put("sign"+ i,1);
						// Uses the members field set by addDefaultTransactorSingle, which lines up
						// with the box ids.
						tmp = members.get(map.get(i).getId()).getTranscatorId() + "";
					} else {
						map.get(i).setChecked(false);
						mapSign.put("sign"+ i,0);
						tmp = "";
					}
				} else {
					map.get(i).setChecked(false);
					mapSign.put("sign"+ i,0);
					tmp = "";
				}
				if (!tmp.equals("")) {
					selectedValue = tmp;
					Log.i("idss", "selectedValue:" + selectedValue);
				}
			}
		}
	};
	
	/* （非 Javadoc）
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.document_detail);
		mContext = DocumentDetailActivity.this;
		// Null when the screen was not opened from search; showOptions allows for that.
		isComeFromSearch = (String) getIntent().getSerializableExtra("search");
		// initView runs before initData because setView, reached through the handler, writes into
		// views that initView looks up.
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the user selection shared through UserSelectActivity, so the next screen does not
		// inherit this one's picks.
		UserSelectActivity.initUser();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		// Coming back from UserSelectActivity triggers onRestart, so both transactor text views
		// are refreshed from the shared Variable.userList.
		transactorSelectText.setText(Utils.listToNameString(Variable.userList));
		tv4.setText(Utils.listToNameString(Variable.userList));
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		// A nonzero flag set elsewhere closes this screen as soon as it resumes.
		if (flag != -1) {
			flag = -1;
			finish();
		}
		super.onResume();
	}
	
	/**
	 * 解析返回的数据
	 */
	private void initData() {
		// getDataThread dismisses this dialog once it has posted message 100.
		Utils.showProgressDialog(mContext, "请稍候", "数据加载中...");
		new getDataThread().start();
	}
	
	// 以某种方式打开文件
	private void openFile() {
		// contentName is set by ContentDownloadThread before it posts message 1000.
		openFile.openFile(mContext, new File(contentName));
	}
	
	// 实例化控件
	private void initView() {
		// 具体审核项
		processDetail = (LinearLayout) findViewById(R.id.document_process_detail);
		optionLayout = (LinearLayout) findViewById(R.id.document_content_option);
		// 附件布局
		attachmentLayout = (LinearLayout) findViewById(R.id.document_view_download_lay);
		layout1 = (LinearLayout) findViewById(R.id.doc_detail_ly2);
		layout2 = (LinearLayout) findViewById(R.id.doc_detail_transactor_default_lay);
		layout3 = (LinearLayout) findViewById(R.id.doc_detail_transactor_select_layout);
		lay5 = (LinearLayout) findViewById(R.id.document_pending_option_layout_basic);
		lay6 = (LinearLayout) findViewById(R.id.document_pending_option_layout_sign);
		lay7 = (LinearLayout) findViewById(R.id.document_pending_option_layout_read);
		noNextNode = (LinearLayout) findViewById(R.id.document_no_next_node);
		transactInfoLayout = (RelativeLayout) findViewById(R.id.document_content_border_layout);

		layout4 = (LinearLayout) findViewById(R.id.doc_detail_ly3);
		userSelectLay = (LinearLayout) findViewById(R.id.doc_detail_transactor_select_layout_no);
		// spin
		sp4 = spinner2 = (Spinner) findViewById(R.id.document_detail_no_spinner2);
		tv4 = (TextView) findViewById(R.id.document_detail_text8_no);
		ib4 = (Button) findViewById(R.id.document_info_ib_reset_no);
		cb4 = (CheckBox) findViewById(R.id.document_detail_checkbox3_no);

		iv1 = (ImageView) findViewById(R.id.document_hide_2_f);
		iv2 = (ImageView) findViewById(R.id.document_hide_2);
		
		opinionEdit = (EditText) findViewById(R.id.document_detail_edit_text18);
		sendDepEdit = (EditText) findViewById(R.id.document_detail_edit1);
		copySendDepEdit = (EditText) findViewById(R.id.document_detail_edit2);
		docNumEdit = (EditText) findViewById(R.id.document_detail_edit3);
		docNameEdit = (EditText) findViewById(R.id.document_detail_edit4);
		mainTopicEdit = (EditText) findViewById(R.id.document_detail_edit5);
		checkPeopleEdit = (EditText) findViewById(R.id.document_detail_edit6);
		opinionEidt2 = (EditText) findViewById(R.id.document_detail_edit_text18_sign);
		opinionEidt3 = (EditText) findViewById(R.id.document_detail_edit_text18_read);
		auditingOpinionText = (TextView) findViewById(R.id.document_detail_text7);
		transactorSelectText = (TextView) findViewById(R.id.document_detail_text8);
		contentText = (TextView) findViewById(R.id.document_detail_text10);
		attachmentText = (TextView) findViewById(R.id.document_item_tv_attachment);
		downloadText = (TextView) findViewById(R.id.document_item_tv_download);
		defaultTransactorNote = (TextView) findViewById(R.id.doc_detail_default_transactor_note);
		submit = (Button) findViewById(R.id.document_content_ok);
		transactorReset = (Button) findViewById(R.id.document_info_ib_reset);
		// 退回
		recall = (Button) findViewById(R.id.document_recall_summit);
		cb5 = (CheckBox) findViewById(R.id.doc_num_checkbox_c);
		spinner1 = (Spinner) findViewById(R.id.document_detail_spinner2);
		spinner2 = (Spinner) findViewById(R.id.document_detail_spinner3);
		// The listeners set on transactorSelectText and transactorReset here are later replaced by
		// selectUser and initButton.
		transactorSelectText.setOnClickListener(listener);
		transactorReset.setOnClickListener(listener);
		contentText.setOnClickListener(listener);
		submit.setOnClickListener(listener);
		aScrollView = (ScrollView) findViewById(R.id.default_transactor_sccollview);
		tableLayoutSingle = (TableLayout) findViewById(R.id.document_detail_transactor_layy_single);
		tableLayoutMulti = (TableLayout) findViewById(R.id.document_detail_transactor_layy);
		// showOptions reads isComeFromSearch, which onCreate sets before it calls initView.
		showOptions();
		initCheckBox();
		initButton();
	}

	private void initButton() {
		ib4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv4.setText("");
				UserSelectActivity.initUser();
			}
		});

		transactorReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				transactorSelectText.setText("");
				UserSelectActivity.initUser();
			}
		});

		recall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Return is blocked only for a bound process whose current node does not allow it;
				// isAllowReturn comes from getNodeDetail(). Unbound documents always open the
				// return screen.
				if (isBindPorcess) {
					if (isAllowReturn) {
						Intent intent = new Intent(mContext,
								DocumentRecallActivity.class);
						intent.putExtra("docId", docId);
						intent.putExtra("currentNode", currentNodeId);
						mContext.startActivity(intent);
					} else {
						Utils.showToast(activity, "当前环节不允许退回");
					}
				} else {
					Intent intent = new Intent(mContext,
							DocumentRecallActivity.class);
					intent.putExtra("docId", docId);
					intent.putExtra("currentNode", currentNodeId);
					mContext.startActivity(intent);
				}
			}
		});
	}

	// 办理人选择
	private void selectUserNo() {
		// Action 0 uses UserListener, and actions 6 and 5 open the full user picker. Actions 1 and
		// 2 attach nothing, since their user layout is hidden.
		if (executeAction == 0) {
			tv4.setOnClickListener(new UserListener(activity, 1, false, 1));
		} else if (executeAction == 6 || executeAction == 5) {
			tv4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startActivity(DocumentDetailActivity.this, UserSelectActivity.class);
				}
			});
		}
	}
	
	/**
	 * The argument is not read; the field with the similar name decides between the multi-user
	 * picker and UserListener.
	 */
	private void selectUser(boolean isAllowMultiTransacotr) {
		if (isAllowMultiTransactor) {
			transactorSelectText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startActivity(DocumentDetailActivity.this, UserSelectActivity.class);
				}
			});
		} else {
			transactorSelectText.setOnClickListener(new UserListener(activity, 1, false, 1));
		}
	}

	/**
	 * Both boxes only copy their checked state into flags that SendThread sends.
	 */
	private void initCheckBox() {
		cb4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					isSendMessage = true;
				} else {
					isSendMessage = false;
				}
			}
		});
		
		cb5.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					isAllowDocNumSame = true;
				} else {
					isAllowDocNumSame = false;
				}
			}
		});
	}

	private void initSpinner4() {
		ArrayAdapter<String> executeActionAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner, spinnerList4);
		executeActionAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp4.setAdapter(executeActionAdapter);
		// Each selection first turns the position into executeAction, then shows or hides the user
		// row and rebinds its click handler to match.
		sp4.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v,int position, long id) {
				initExecuteAction(position);
				// Positions 3 and 4 (codes 1 and 2) need no next transactor, so the user selection
				// row is hidden for them.
				if (executeAction == 1 || executeAction == 2) {
					userSelectLay.setVisibility(View.GONE);
				} else {
					userSelectLay.setVisibility(View.VISIBLE);
				}
				selectUserNo();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void initSpinner0(final Spinner sp) {
		// The opinion choices are one comma-separated setting; "a,b" gives a two-item spinner.
		// mSettingInfo is set by getDataThread before message 100, so it is ready when setView
		// calls this.
		String str = mSettingInfo.getTransactOpinion();
		Log.i("tt", "auditing:" + str);
		final String[] tmps = str.split(",");
		ArrayAdapter<String> ActionAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner, tmps);
		ActionAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp.setAdapter(ActionAdapter);
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v,int position, long id) {
				// The item text itself, not its index, is what SendThread sends as the auditing
				// opinion.
				auditingOpinion = sp.getItemAtPosition(position).toString();
				Log.i("tt", "auditingOpinion:" + auditingOpinion);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Turns a spinner position into a server action code; for example position 2 gives 5. Any
	 * other position leaves executeAction as it was.
	 */
	private void initExecuteAction(int position) {
		switch (position) {
		case 0:
			executeAction = 0;
			break;
		case 1:
			executeAction = 6;
			break;
		case 2:
			executeAction = 5;
			break;
		case 3:
			executeAction = 1;
			break;
		case 4:
			executeAction = 2;
			break;

		default:
			break;
		}
	}

	private void initSpinner() {
		// The item names come from fromProcess, in the same order as process.getOptionNode().
		ArrayAdapter<String> nextNodeAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner, fromProcess(process));
		nextNodeAdapter.setDropDownViewResource(R.layout.dropdownlist);
		spinner1.setAdapter(nextNodeAdapter);
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,View v, int position, long id) {
				Log.i("wuyu", "come in....?");
				// Relies on that shared order: position i picks node i.
				nextNodeId = process.getOptionNode().get(position).getNodeId();
				getNodeDetail(docId, nextNodeId);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * The service call runs off the UI thread; the handler then applies nodeDetail on the main
	 * thread.
	 */
	private void getNodeDetail(final long docId, final long nodeId) {
		new Thread() {
			public void run() {
				nodeDetail = documentService.getOptionNodeDetail(docId, nodeId);
				// 1002 is the handler case that rebuilds the transactor table for the
				// selected next node.
				mHandler.sendEmptyMessage(1002);
			};
		}.start();
	}

	/**
	 * Runs on the main thread in reply to message 100, after document, process and mSettingInfo
	 * have been loaded.
	 */
	private void setView() {
		sendDepEdit.setText(document.getSendDepartmentName());
		copySendDepEdit.setText(document.getCopySendDepartmentName());
		docNumEdit.setText(document.getDocumentNum());
		docNameEdit.setText(document.getDocumentName());
		mainTopicEdit.setText(document.getMainTopic());
		checkPeopleEdit.setText(document.getCheckPeople());
		auditingOpinionText.setText(document.getAuditingOpinion());
		auditingOpinionText.setSelected(true);
		String detail = "";
		List<OptionNode> nextNodes = new ArrayList<OptionNode>();
		// process is null when transactType is 3, which leaves isBindPorcess false and sends the
		// code down the unbound branches.
		if (process != null) {
			detail = process.getOptionDetail().trim();
			isBindPorcess = process.isIsbindProcess();
			nextNodes = process.getOptionNode();
		}
		
		// 绑定流程
		if (isBindPorcess) {
			layout1.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.GONE);
			if (!detail.equals("")) {
				initProcressDetail(detail);
			}
			// Type 4 hides every next-node and transactor widget.
			if (transactType == 4) {
				noNextNode.setVisibility(View.GONE);
				layout3.setVisibility(View.GONE);
				aScrollView.setVisibility(View.GONE);
			} else {
				// With no next nodes the other-transactor row is shown and otherTransactor is set,
				// so SendThread takes the ids from Variable.userList.
				if (nextNodes.size() == 0) {
					noNextNode.setVisibility(View.GONE);
					layout3.setVisibility(View.VISIBLE);
					otherTransactor = true;
				} else {
					noNextNode.setVisibility(View.VISIBLE);
				}
			}
			
			document_auditing_opinion = (Spinner) findViewById(R.id.document_auditing_opinion);
			initSpinner();
			initSpinner0(document_auditing_opinion);
			// Fetches the current node synchronously so that isAllowReturn is known to the return
			// button.
			getNodeDetail();
		} else {
			// Without a bound process, each transactType gets its own layout and its own opinion
			// spinner id; other values show none of the three.
			if (transactType == 1) {
				lay5.setVisibility(View.VISIBLE);
				lay6.setVisibility(View.GONE);
				lay7.setVisibility(View.GONE);
				layout1.setVisibility(View.GONE);
				layout4.setVisibility(View.VISIBLE);
				initSpinner4();
				
				document_auditing_opinion = (Spinner) findViewById(R.id.document_auditing_opinion);
				initSpinner0(document_auditing_opinion);
			} else if (transactType == 2) {
				lay5.setVisibility(View.GONE);
				lay6.setVisibility(View.VISIBLE);
				lay7.setVisibility(View.GONE);
				
				document_auditing_opinion = (Spinner) findViewById(R.id.document_auditing_opinion2);
				initSpinner0(document_auditing_opinion);
			} else if (transactType == 3) {
				lay5.setVisibility(View.GONE);
				lay6.setVisibility(View.GONE);
				lay7.setVisibility(View.VISIBLE);
				
				document_auditing_opinion = (Spinner) findViewById(R.id.document_auditing_opinion3);
				initSpinner0(document_auditing_opinion);
			}
		}
		// Runs in both branches, so the attachment list is built however the process is set up.
		initAttView2();
	}
	
	private OptionNode currentNode = null;
	/**
	 * Uses process.getCurrentNodeId(), so it may only be called when process is non-null, as in
	 * the bound branch of setView.
	 */
	private void getNodeDetail() {
		long nodeId = process.getCurrentNodeId();
		currentNode = documentService.getOptionNodeDetail(docId, nodeId);
		if (currentNode != null) {
			isAllowReturn = currentNode.isAllowReturn();
		}
	}
	
	
	/**
	 * 单选
	 * 
	 * @param optionNode
	 */
	private void addDefaultTransactorSingle(OptionNode optionNode) {
		// Clearing first means choosing another next node replaces the rows instead of adding to
		// them.
		tableLayoutSingle.removeAllViews();
		members = optionNode.getListMember();
		int size = members.size();
		int columns = 3;
		// Rounds up; 7 members give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, and the last row holds one
		// box.
		int rows = (size % columns == 0) ? (size / columns) : (size / columns + 1);//一共多少行
		// On a density of 2 this is (int)(15 * 2.5) = 37 px of left padding.
		int padding = (int) (15 * (getApplicationContext().getResources().getDisplayMetrics().density + 0.5f));
		checkBoxs = new CheckBox[size];
		for (int i = 0; i < rows; i++) {
			TableRow tableRow = new TableRow(DocumentDetailActivity.this);
			for (int j = 0; j < columns; j++) {
				int p = i * columns + j;
				if (p < size) {
					CheckBox cb = new CheckBox(getApplicationContext());
					cb.setText(members.get(p).getTranscatorName());
					cb.setTextColor(Color.BLACK);
					cb.setButtonDrawable(R.drawable.grape_btn_check);
					cb.setPadding(padding, 0, 10, 0);
					// Tag and id both equal p, the member index, which clickListener compares and
					// then uses to index members.
					cb.setTag(p);
					cb.setId(p);
					checkBoxs[p] = cb;
					tableRow.addView(cb);
				}
			}
			tableLayoutSingle.addView(tableRow);
		}
		
		// checkOne replaces map and resets every mapSign entry to 0, and selectedValue is emptied,
		// so a previous node's selection does not carry over.
		selectedValue = "";
		this.checkOne(checkBoxs);
	}
	
	/**
	 * 
	 * 单选
	 */
	private void checkOne(CheckBox[] checkBoxs) {
		// A new map per table, and every "sign" flag is reset to 0 so no box starts out as
		// selected.
		map = new HashMap<Integer,CheckBox>();
		for (int i = 0; i < checkBoxs.length; i++) {
			checkBoxs[i].setOnClickListener(clickListener);
			map.put(i, checkBoxs[i]);
			mapSign.put("sign"+i, 0);
		}
	}
	
	/**
	 * 多选
	 * 
	 * @param optionNode
	 */
	private void addDefaultTransactorMulti(OptionNode optionNode) {
		// Rebuilding for another node starts the id list empty, because the new boxes all start
		// unticked.
		transactorIds = "";
		tableLayoutMulti.removeAllViews();
		// A final local so the listeners can capture it; it is separate from the members field
		// used by the single-select path.
		final List<Member> members = optionNode.getListMember();
		int size = members.size();
		int columns = 3;
		int rows = (size % columns == 0) ? (size / columns) : (size / columns + 1);
		int padding = (int) (15 * (getApplicationContext().getResources().getDisplayMetrics().density + 0.5f));
		for (int i = 0; i < rows; i++) {
			TableRow tableRow = new TableRow(DocumentDetailActivity.this);
			for (int j = 0; j < columns; j++) {
				int p = i * columns + j;
				if (p < size) {
					CheckBox cb = new CheckBox(mContext);
					cb.setText(members.get(p).getTranscatorName());
					cb.setTextColor(Color.BLACK);
					cb.setButtonDrawable(R.drawable.grape_btn_check);
					cb.setPadding(padding, 0, 10, 0);
					cb.setTag(p);
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							int witch = Integer.parseInt(buttonView.getTag().toString());
							if (isChecked) {
								// Ticking ids 12 and then 7 gives "12,7".
								if (transactorIds.equals("")) {
									transactorIds = members.get(witch).getTranscatorId() + "";
								} else {
									transactorIds = transactorIds + "," + members.get(witch).getTranscatorId();
								}
							} else {
								// 从逗号分隔的Id列表中移除该办理人
								List<String> ids = new ArrayList<String>(Arrays.asList(transactorIds.split(",")));
								ids.remove(String.valueOf(members.get(witch).getTranscatorId()));
								transactorIds = TextUtils.join(",", ids);
							}
						}
					});
					tableRow.addView(cb);
				}
			}
			tableLayoutMulti.addView(tableRow);
		}
	}

	/**
	 * Returns an empty array when there are no option nodes, which leaves spinner1 with no items.
	 */
	private String[] fromProcess(com.selritia.jxt_hbedu.client.datamodel.document.Process process) {
		List<OptionNode> optionNodes = process.getOptionNode();
		String[] tmp = new String[optionNodes.size()];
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
	 * 默认办理人 第一个元素Name 第二个元素Id
	 * 
	 * @param optionNode
	 * @return
	 */
	private String[] getDefaultTransactor(OptionNode optionNode) {
		// Members A (3) and B (5) give {"A,B", "3,5"}; the trailing comma is cut at lastIndexOf.
		// An empty member list returns null.
		String[] transactorTmps = null;
		List<Member> members = optionNode.getListMember();
		String transactorName = "";
		String transactorId = "";
		if (members.size() != 0) {
			transactorTmps = new String[2];
			for (int i = 0; i < members.size(); i++) {
				transactorName = transactorName	+ members.get(i).getTranscatorName() + ",";
				transactorId = transactorId	+ members.get(i).getTranscatorId() + ",";
			}
			transactorTmps[0] = transactorName.substring(0, transactorName.lastIndexOf(","));
			transactorTmps[1] = transactorId.substring(0, transactorId.lastIndexOf(","));
			return transactorTmps;
		} else {
			return transactorTmps;
		}
	}

	private void initSpinner2() {
		ArrayAdapter<String> transactorAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner, transactors);
		transactorAdapter.setDropDownViewResource(R.layout.dropdownlist);
		spinner2.setAdapter(transactorAdapter);
		
		// With no default transactors the spinner is forced to "other", and the other-transactor
		// row is shown in place of the table.
		if (defaultTransactorTmp == null) {
			spinner2.setSelection(1, true);
			otherTransactor = true;
			aScrollView.setVisibility(View.GONE);
			layout3.setVisibility(View.VISIBLE);
		} else {
			spinner2.setSelection(0, true);
			otherTransactor = false;
			aScrollView.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
		}
		
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// 选中其他办理人
				if (transactors[position].equals("其他办理人")) {
					otherTransactor = true;
					// If defaults exist and the node forbids other transactors, a note is shown
					// instead of the user picker, yet otherTransactor is still set to true.
					if (defaultTransactorTmp != null && !isAllowOtherTransactor) {
						defaultTransactorNote.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.GONE);
						aScrollView.setVisibility(View.GONE);
						defaultTransactorNote.setText("该环节不允许其他办理人，请选择默认办理人");
					} else {
						layout2.setVisibility(View.GONE);
						layout3.setVisibility(View.VISIBLE);
						aScrollView.setVisibility(View.GONE);
						defaultTransactorNote.setVisibility(View.GONE);
					}
				} else {// 选中默认办理人
					otherTransactor = false;
					if (defaultTransactorTmp != null) {
						layout2.setVisibility(View.VISIBLE);
						layout3.setVisibility(View.GONE);
						aScrollView.setVisibility(View.VISIBLE);
						defaultTransactorNote.setVisibility(View.GONE);
					} else {
						defaultTransactorNote.setVisibility(View.VISIBLE);
						aScrollView.setVisibility(View.GONE);
						layout3.setVisibility(View.GONE);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * The detail text is split on the "<curNode>" marker into done, current and remaining parts;
	 * the current part is shown in red.
	 */
	private void initProcressDetail(String detail) {
		String detail1 = "";
		String detail2 = "";
		String detail3 = "";
		String[] strs = detail.split("<curNode>");

		if (strs.length == 3) {
			detail1 = strs[0];
			detail2 = strs[1] + " →";
			// For a third part " → C", trim gives "→ C", dropping one character gives " C", and
			// the second trim leaves "C".
			detail3 = strs[2].trim().substring(1).trim();
		} else if (strs.length == 2) {
			detail1 = strs[0];
			detail2 = strs[1];
		} else {
			detail1 = strs[0];
		}
		TextView tv1 = new TextView(getApplicationContext());
		tv1.setText(detail1);
		tv1.setTextColor(Color.GRAY);
		tv1.setTextSize(13);
		tv1.setSingleLine(true);
		tv1.setEllipsize(TruncateAt.MARQUEE);
		tv1.setSelected(true);

		TextView tv2 = new TextView(getApplicationContext());
		tv2.setText(detail2);
		tv2.setTextColor(Color.RED);
		tv2.setTextSize(13);
		tv2.setSingleLine(true);
		tv2.setEllipsize(TruncateAt.MARQUEE);
		tv2.setSelected(true);

		TextView tv3 = new TextView(getApplicationContext());
		tv3.setText(detail3);
		tv3.setTextColor(Color.GRAY);
		tv3.setTextSize(13);
		tv3.setSingleLine(true);
		tv3.setEllipsize(TruncateAt.MARQUEE);
		tv3.setSelected(true);

		// lsts is a field, so any TextViews added by earlier calls are added to processDetail
		// again by the loop below.
		lsts.add(tv1);
		lsts.add(tv2);
		lsts.add(tv3);

		for (int i = 0; i < lsts.size(); i++) {
			processDetail.addView(lsts.get(i));
		}
	}

	/**
	 * Appends every attachment name and path with a trailing comma, then shows the names without
	 * the last comma.
	 */
	private void initAttView() {
		List<Attachment> atts = document.getAttachments();
		if (atts.size() != 0) {
			for (int i = 0; i < atts.size(); i++) {
				attNames += atts.get(i).getAttachmentName() + ",";
				attPaths += atts.get(i).getAttachmentPath() + ",";
			}
			attachmentText.setText(attNames.substring(0, attNames.lastIndexOf(",")));
			downloadText.setOnClickListener(listener);// 下载
		} else {
			downloadText.setVisibility(View.INVISIBLE);
		}
	}

    /**
     * 实例化附件
     */
    private ListView attList;
    /**
     * One map per attachment, with keys "attName" for display and "path" for download; it is an
     * instance field, so repeated calls add to it.
     */
    List<Map<String, String>> attachmentNames = new ArrayList<Map<String, String>>();
    private String attPath = "";
	private String attachName = "";
    private void initAttView2() {
        attList = (ListView) findViewById(android.R.id.list);
        List<Attachment> atts = document.getAttachments();
        if (atts.size() != 0) {
            for (int i = 0; i < atts.size(); i++) {
            	Map<String,String> item = new HashMap<String, String>();
            	item.put("attName", atts.get(i).getAttachmentName());
            	item.put("path", atts.get(i).getAttachmentPath());
            	attachmentNames.add(item);
            }
        } else {
        	downloadText.setVisibility(View.INVISIBLE);
        }
        
        // Only "attName" is bound to a view; "path" is read back when a row is clicked.
        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
                attachmentNames, R.layout.attachment_item2,
                new String[] { "attName" },
                new int[] { R.id.document_item_tv_attachment_2 });
        attList.setAdapter(adapter);
        attList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
            	// These two fields are read by DownloadThread, so they are set before the thread
            	// starts.
            	attPath = attachmentNames.get(position).get("path");
            	attachName = attachmentNames.get(position).get("attName");
                mProgressDialog = ProgressDialog.show(activity, "请稍候",
                        "下载附件中");
				new DownloadThread().start();
            }
        });
        
    }
    
    /**
     * Adds one radio button per comma-separated opinion and stores the checked button's text in
     * auditingOpinion.
     */
    private void addAuditingOpinion(RadioGroup radioGroup, String auditing) {
    	String[] tmps = auditing.split(",");
    	// On a density of 2 this is (int)(22 * 2.5) = 55 px.
    	int padding = (int) (22 * (getApplicationContext().getResources().getDisplayMetrics().density + 0.5f));
		for (int i = 0; i < tmps.length; i++) {
			RadioButton rb = new RadioButton(mContext);
			rb.setText(tmps[i]);
			rb.setTextColor(Color.BLACK);
			rb.setSingleLine();
			rb.setButtonDrawable(R.drawable.checkbox2);
			rb.setPadding(padding, 0, 10, 0);
			rb.setTag(i);
			radioGroup.addView(rb);
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < group.getChildCount(); i++) {
					if (group.getChildAt(i).getId() == checkedId) {
						auditingOpinion = ((RadioButton) group.getChildAt(i)).getText().toString();
					}
				}
		    }
		});
	 }
    
	private void showOptions() {
		// Screens opened from search hide the transact panel header and its expand arrow.
		if (isComeFromSearch != null && isComeFromSearch.equals("search")) {
			transactInfoLayout.setVisibility(View.INVISIBLE);
			iv1.setVisibility(View.INVISIBLE);
		}

		transactInfoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// open starts true, so the first tap expands the option panel and swaps the arrow
				// images; the next tap collapses it.
				if (open) {
					iv1.setVisibility(View.INVISIBLE);
					iv2.setVisibility(View.VISIBLE);
					optionLayout.setVisibility(View.VISIBLE);
					open = false;
				} else {
					iv1.setVisibility(View.VISIBLE);
					iv2.setVisibility(View.INVISIBLE);
					optionLayout.setVisibility(View.GONE);
					open = true;
				}
			}
		});
	}

	/**
	 * Runs the loading calls off the UI thread; docId must be read from the intent's Document
	 * before getContent can use it.
	 */
	class getDataThread extends Thread {
		public void run() {
			Document d = (Document) getIntent().getSerializableExtra("document");
			docId = d.getDocumentId();
			document = documentService.getContent(docId);
			currentNodeId = d.getCurNode();
			transactType = d.getTransactType();//获取处理类型
			Log.i("currentNode", "transactType:" + transactType);
			// Transact type 3 does not load a process, which keeps process null for setView.
			if (transactType != 3) {
				process = documentService.getProcessDetail(docId, currentNodeId);
			}
			// Loaded before message 100 is posted, because setView passes it on to initSpinner0.
			mSettingInfo = documentService.getSettingInfo();
			mHandler.sendEmptyMessage(100);
			Utils.dismissProgressDialog();
		}

	}

	// 下载文件线程
	class DownloadThread extends Thread {
		@Override
		public void run() {
			Download download = new Download();
			// Only the base name of attachName is kept for the local file.
			String fileName = new File(attachName).getName();
			// The file is saved under the external storage root in "selritia/" with the
			// attachment's base name; openFile2 later opens this path on message 0.
			attachmentName = Environment.getExternalStorageDirectory() + "/selritia/" + fileName;
			Log.i("DownFile", "attachmentName:" + attachmentName);
			Log.i("DownFile", "attPath:" + attPath);
			// DownFile returns 0 on success; any other code is passed on as the message code, for
			// example -1 or -2, which the handler reports as failures.
			int result = download.DownFile(Global.fileRoot + attPath, "selritia/", fileName);
			if (result == 0) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(result);
			}
			// Dismissed from this worker after the message has been posted, whatever the download
			// result.
			mProgressDialog.dismiss();
		}
	};
	
	private boolean open = true;
	/**
	 * Shared click handler that picks its action from the clicked view's id.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.document_detail_text10:
				mProgressDialog = ProgressDialog.show(mContext, "请稍后","文件下载中...");
				new ContentDownloadThread().start();
				break;
			case R.id.document_item_tv_download:
				mProgressDialog = ProgressDialog.show(mContext, "请稍后","附件下载中...");
				new DownloadThread().start();
				break;
			case R.id.document_detail_text8:
				Utils.startActivity(DocumentDetailActivity.this, UserSelectActivity.class);
				break;
			case R.id.document_info_ib_reset:
				transactorSelectText.setText("");
				UserSelectActivity.initUser();
				break;
			case R.id.document_content_ok:
				// The dialog is dismissed inside SendThread on every path, including the early
				// returns for a missing transactor.
				mProgressDialog = ProgressDialog.show(mContext, "请稍后","正在发送中...");
				new SendThread().start();
				break;
			default :
				break;
			}
		}
	};
	
	// 发送线程
	class SendThread extends Thread {
		public void run() {
			// Looper.prepare lets this worker thread create Toasts or Handlers; the loop at the end
			// is quit once what was queued is handled, so the thread ends after the send.
			Looper.prepare();
			
			// In single-select mode the ticked box's id in selectedValue becomes the only
			// transactor.
			if (!isAllowMultiTransactor) {
				transactorIds = selectedValue;
			}
			
			Log.i("idss", "transactorIds:" + transactorIds);
			
			// Only transactType 1 checks for a transactor; for a bound process it needs a ticked
			// default box, or a non-empty user list when "other" is in use.
			if (isBindPorcess) {// 绑定了流程图
				if (transactType == 1) {
					if (!otherTransactor) {
						if (transactorIds.equals("")) {
							mProgressDialog.dismiss();
							mHandler.sendEmptyMessage(10000);
							return ;
						}
					} else {
						if (Variable.userList.size() == 0) {
							mProgressDialog.dismiss();
							mHandler.sendEmptyMessage(10000);
							return;
						} else {
							transactorIds = Utils.listToIdString(Variable.userList);
						}
					}
				}
			} else {// 没有绑定流程图
				if (transactType == 1) {
					// Codes 1 and 2 (positions 3 and 4 of sp4) need no transactor, so both checks
					// are skipped.
					if (executeAction == 1 || executeAction == 2) {
					
					} else {
						if (Variable.userList.size() == 0) {
							mProgressDialog.dismiss();
							mHandler.sendEmptyMessage(10000);
							return;
						} else {
							transactorIds = Utils.listToIdString(Variable.userList);
						}
					}
				}
			}
			
			// Each transact type has its own opinion box; type 1 and any other value use the basic
			// one.
			if (transactType == 2) {
				opinion = opinionEidt2.getText().toString();
			} else if (transactType == 3) {
				opinion = opinionEidt3.getText().toString();
			} else {
				opinion = opinionEdit.getText().toString();
			}
			sendDep = sendDepEdit.getText().toString();
			copyDep = copySendDepEdit.getText().toString();
			docNum = docNumEdit.getText().toString();
			docName = docNameEdit.getText().toString();
			mainTopic = mainTopicEdit.getText().toString();
			checkPeople = checkPeopleEdit.getText().toString();
			
			Log.i("doc", "nextNodeId:" + nextNodeId);
			Log.i("doc", "transactorIds:" + transactorIds);
			
			// Stays -10 when no branch below runs, for example for an unbound document whose
			// transactType is not 1, 2 or 3.
			int result = -10;
			
			// A bound process always uses sendPendingInfo, whatever transactType is.
			if (isBindPorcess) {
				// 绑定流程
				result = documentService.sendPendingInfo(currentNodeId, docId, auditingOpinion, opinion, nextNodeId,
						transactorIds, isAllowDocNumSame, docNum, sendDep, copyDep, docName, mainTopic, checkPeople);
			} else {
				if (transactType == 1) {// 办理 的方法
					result = documentService.docTransact(currentNodeId,
							docId, auditingOpinion, opinion, executeAction,
							transactorIds, isSendMessage, isAllowDocNumSame, docNum, sendDep, copyDep,
							docName, mainTopic, checkPeople);
				} else if (transactType == 2) {// 会签的方法
					result = documentService.getCounterSignResult(
							currentNodeId, auditingOpinion, opinion, isAllowDocNumSame, docNum, sendDep, copyDep,
							docName, mainTopic, checkPeople);
				} else if (transactType == 3) {// 传阅的方法
					result = documentService.getSignForResult(docId, auditingOpinion, opinion);
				}

			}

			mProgressDialog.dismiss();
			// ResultHandler turns the code into user feedback; only a result of 1 closes this
			// screen.
			mResultHandler.mResultHandler.sendEmptyMessage(result);
			if (result == 1) {
				finish();
			}
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
	}
	
	/**
	 * Set by getDataThread on a worker thread and read on the UI thread after message 100.
	 */
	private Document document;
	private long currentNodeId, docId;
	private SettingInfo mSettingInfo;
	
	/**
	 * Local path of the downloaded body file, set by ContentDownloadThread and used by openFile.
	 */
	private String contentName = "";
	
	/**
	 * Local path of the last downloaded attachment, set by DownloadThread and used by openFile2.
	 */
	private String attachmentName = "";
	
	class ContentDownloadThread extends Thread {
		public void run() {
			Download download = new Download();
			String contentPath = document.getContentPath();
			// Local path is the external storage root plus "selritia" plus the last path segment
			// including its leading slash, e.g. "/a/b/doc.pdf" gives ".../selritia/doc.pdf". A
			// contentPath with no "/" keeps the whole string, since lastIndexOf returns -1 and
			// substring(-1) is not reached only when a slash exists.
			contentName = Environment.getExternalStorageDirectory() + "/selritia" + contentPath.substring(contentPath.lastIndexOf("/"));
			Log.i("DownFile", "contentName:" + contentName);
			// The saved file name keeps its leading slash, so with "selritia/" the file is written
			// as "selritia//name".
			int result = download.DownFile(Global.fileRoot + contentPath, "selritia/",
					contentPath.substring(contentPath.lastIndexOf("/")));
			if (result == 0) {
				// Message 1000 makes the handler open contentName.
				mHandler.sendEmptyMessage(1000);
			} else {
				mHandler.sendEmptyMessage(result);
			}
			mProgressDialog.dismiss();
		}

	}

}
