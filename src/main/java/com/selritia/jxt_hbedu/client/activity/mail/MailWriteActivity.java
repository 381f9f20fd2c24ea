/*
 * Composes and sends a mail, either fresh, addressed to a contact, or as a reply to or forward of
 * a mail loaded from MailService. Recipients and attachments live in static Variable fields that
 * the user-select and file-scan screens fill. onRestart copies them back into the views, and
 * onDestroy resets them so the next compose starts empty. UpdateHandler, created on the main
 * thread, turns message codes from initView and the two worker threads into view updates and
 * toasts. A permission lookup runs at start and can hide the send button, while the send button
 * starts UpdateThread, which validates the form and calls Send or Transpond.
 */
package com.selritia.jxt_hbedu.client.activity.mail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.FileScanActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.common.listener.FocusableListener;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.mail.Mail;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.service.mail.MailService;
import com.selritia.jxt_hbedu.client.service.userinfo.UserInfoService;
import com.selritia.jxt_hbedu.client.util.Utils;
import com.selritia.jxt_hbedu.client.util.ui.Line;

/**
 * 邮件编辑
 */
public class MailWriteActivity extends Activity implements View.OnClickListener {

	/**
	 * Result codes sent by UpdateThread. handleMessage also uses 1002 and 1003 for validation
	 * errors and 10000 for the permission result.
	 */
	public static final int HANDLER_FAIL = 1;
	public static final int HANDLER_SUCCESS = 0;

	// -----------------------------------------------------------------------------------------------------------------
	private Mail item = null;
	// 线程相关
	UpdateHandler handler = new UpdateHandler();
	/**
	 * Shown when send is tapped; each branch of UpdateThread dismisses it.
	 */
	ProgressDialog progressDialog;
	// 邮件服务类
	MailService mailService = new MailService(this);
	/**
	 * Starts at 1. The first tap on the attachment field resets the file-scan state and sets this
	 * to 2, so later taps keep the files already picked.
	 */
	private int flag = 1; // 用于标示发送邮件时，点添加附件实现的效果
	// 从联系人跳转过来的信息
	private int contactId = -1; // 联系人Id
	/**
	 * Set from the "contactQuick" extra. Any value other than -1 fixes receiverList to contactId,
	 * and the value 3 also skips loading an original mail.
	 */
	private int isComeFromContact = -1; // -1表示不是从联系人跳转过来的
	/**
	 * Holds the "flag" extra and is compared against Global.MAIL_REPLY and Global.MAIL_TRANSPOND.
	 */
	private int action = -1;
	// -----------------------------------------------------------------------------------------------------------------

	// -----------------------------------------------------------------------------------------------------------------
	// 权限控制相关
	private UserInfoService userInfoService = new UserInfoService();
	/**
	 * Comma-separated text returned by getUserAuthority; only its first field is checked.
	 */
	private String authority = "";
	// -----------------------------------------------------------------------------------------------------------------

	private WebView webView;

	private TextView tv_mail_content;
	private TextView tv_mail_upload;
	private TextView tvNote; // 没有权限的时候显示的text
	private TextView userList;
	private Button btn_mail_receiverChoice; // 清空收件人
	private Button btn_mail_reset; // 重置附件
	private Button btn_mail_send;
	private Button btn_mail_cancel;
	private EditText et_mail_title;
	private EditText et_mail_content;

	private LinearLayout contentLayout;

	/**
	 * 原邮件的Id
	 */
	long id;
	/**
	 * Read from the edit fields by UpdateThread just before sending.
	 */
	String title;
	String content;
	/**
	 * Recipient id text sent to the server. It comes from contactId for contact entry, and
	 * otherwise from Variable.userList at send time.
	 */
	String receiverList;

	// -----------------------------------------------------------------------------------------------------------------
	// 编辑邮件中的邮件类型相关
	public static final int MAIL_REPLY = 100;
	/**
	 * Message codes that make the handler fill the form from the original mail.
	 */
	public static final int MAIL_TRANSPOND = 101;
	private StringBuffer attPath;
	private StringBuffer attName;
	/**
	 * Full attachment paths of the forwarded mail, also stored in Variable.oldPath.
	 */
	private String[] attPaths;
	// -----------------------------------------------------------------------------------------------------------------

	// --------------------------------------------------- init ----------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_write);

		// 顶部栏内容
		TopBar topBar = new TopBar(this);
		topBar.bindData();

		initView();
		// --------------------------------------------------------------------------------
		// 读取权限数据，并判断用户是否有权限
		new getDataThread().start();
		// --------------------------------------------------------------------------------
	}

	@Override
	protected void onDestroy() {
		// Clears the static recipient, file and old-attachment state shared with the picker
		// screens, so none of it carries into the next compose screen.
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		this.initOldAttachment();
		super.onDestroy();
	}

	private void initOldAttachment() {
		Variable.pathNum = 0;
		Variable.oldPath = null;
		Variable.oldAttName = null;
	}

	@Override
	protected void onRestart() {
		// Runs on return from a picker screen. Each old attachment name is followed by a comma,
		// and new file names are joined by commas. Old a.doc with new b.txt and c.txt gives
		// "a.doc,b.txt,c.txt", and a.doc alone gives "a.doc,".
		userList.setText(Utils.listToNameString(Variable.userList));
		String string = "";
		for (int i = 0; i < Variable.pathNum; i++) {
			string += Variable.oldAttName[i];
			string += ",";
		}
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0)
				string += ",";
			string += Variable.fileArray[i].getName();
		}
		tv_mail_upload.setText(string);
		tv_mail_upload.setSelected(true);
		super.onRestart();
	}

	private void initView() {
		tv_mail_content = (TextView) findViewById(R.id.tv_mail_content);
		userList = (TextView) findViewById(R.id.EditText_mail_receiver);
		tv_mail_upload = (TextView) findViewById(R.id.mail_tv_attachment);
		et_mail_content = (EditText) findViewById(R.id.EditText_mail_content);
		et_mail_title = (EditText) findViewById(R.id.EditText_mail_title);

		btn_mail_receiverChoice = (Button) findViewById(R.id.Button_mail_receiverChoice);
		btn_mail_reset = (Button) findViewById(R.id.mail_btn_reset);
		btn_mail_send = (Button) findViewById(R.id.Button_mail_send);
		btn_mail_cancel = (Button) findViewById(R.id.Button_mail_cancel);
		tvNote = (TextView) findViewById(R.id.mail_write_text_note);

		btn_mail_receiverChoice.setOnClickListener(this);
		btn_mail_reset.setOnClickListener(this);
		btn_mail_send.setOnClickListener(this);
		btn_mail_cancel.setOnClickListener(this);

		userList.setOnClickListener(this);

		// A view keeps only one click listener, so only the last one set here stays in effect.
		tv_mail_upload.setOnClickListener(new FocusableListener(tv_mail_upload));
		tv_mail_upload.setOnClickListener(this);
		tv_mail_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == 1) {
					flag = 2;
					FileScanActivity.initFileScan();
				}
				Intent in = new Intent();
				in.setClass(MailWriteActivity.this, FileScanActivity.class);
				startActivity(in);
			}
		});

		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so every caller has to supply extras.
		int quick = intent.getExtras().getInt("quick");
		action = intent.getIntExtra("flag", -1); // 11表示回复，10表示转发
		contactId = intent.getIntExtra("contactId", -1);
		isComeFromContact = intent.getIntExtra("contactQuick", -1);
		// 不是直接写一封邮件时，读取原邮件
		if (isComeFromContact != 3) {
			if (quick != 2) {
				if (intent.getExtras().getInt("write") != 1) {
					Mail m = (Mail) intent.getSerializableExtra("mail");
					id = m.getMailId();
					item = mailService.get(id);
				}
			}
		}

		tv_mail_content.setText("内   容:");
		if (action == -1) {
			tv_mail_content.setText("内   容:");
		} else if (action == Global.MAIL_REPLY) {
			tv_mail_content.setText("回复内容:");
		} else if (action == Global.MAIL_TRANSPOND) {
			tv_mail_content.setText("转发内容:");
		}

		// 根据邮件的不同选择，进行相应的处理
		if (item != null) {
			// The form filling is posted to the handler, so it runs after initView returns. A
			// reply also adds the sender to Variable.userList, which UpdateThread turns into the
			// recipient id list.
			if (action == Global.MAIL_REPLY) {
				handler.sendEmptyMessage(MAIL_REPLY);
				int id = item.getSenderId();
				String userName = item.getSenderName();
				User u = new User();
				u.setUserId(id);
				u.setUserName(userName);
				Variable.userList.add(u);
			} else if (action == Global.MAIL_TRANSPOND) {
				handler.sendEmptyMessage(MAIL_TRANSPOND);
			}
		}

		// 处理从联系人跳转过来的
		if (isComeFromContact != -1) {
			// receiverList is set once here; UpdateThread does not overwrite it when the screen
			// was opened from a contact.
			receiverList = "" + contactId;
			userList.setText(getIntent().getStringExtra("contactName"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.EditText_mail_receiver: // 收件人(转到联系人列表)
			Utils.startActivity(MailWriteActivity.this,
					UserSelectActivity.class);
			break;
		case R.id.Button_mail_receiverChoice: // 重置收件人
			userList.setText("");
			UserSelectActivity.initUser();
			break;
		case R.id.mail_btn_reset: // 重置附件
			tv_mail_upload.setText("");
			FileScanActivity.initFileScan();
			break;
		case R.id.Button_mail_send: // 发送按钮
			progressDialog = ProgressDialog.show(this, "请稍候", "正在发送中...");
			new UpdateThread().start();
			break;

		case R.id.Button_mail_cancel: // 取消按钮
			finish();
			break;
		}
	}

	/** 判断用户是否有权限 */
	private void isHasAuthority() {
		// An empty authority string splits into one empty field, which leaves the screen
		// unchanged. A first field of "0" hides the send button and shows the note; any other
		// number also leaves the screen unchanged.
		String[] authorityStrs = authority.split(",");
		if (authorityStrs.length != 0) {
			Log.i("mails", authorityStrs[0] + "");
			if (authorityStrs[0].equals("") == false) {
				// 没有权限时隐藏发送按钮，显示提示
				if (Integer.parseInt(authorityStrs[0]) == 0) {
					btn_mail_send.setVisibility(View.GONE);
					tvNote.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// ------------------------------------------- handler -------------------------------------------------
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAIL_REPLY:
				// item is non-null here, because initView posts this message only after loading
				// the mail.
				userList.setText(item.getSenderName());
				et_mail_title.setText("RE:" + item.getTitle());
				break;
			case MAIL_TRANSPOND:
				if (item.getAttachmentPath() != null
						&& !"".equals(item.getAttachmentPath())) {
					// Stored paths are separated by ':' and the file name is taken after the last
					// backslash or '/'. For example, "d\\x\\a.doc:e/b.txt" is shown as "a.doc:b.txt",
					// and the full paths are kept in Variable.oldPath.
					attPaths = item.getAttachmentPath().split(":");
					// Names are joined with ':' and none follows the last one, as the check on
					// attPaths.length - i shows. Variable.oldAttName and pathNum are filled so
					// that onRestart can list these names.
					attName = new StringBuffer();
					Variable.oldAttName = new String[attPaths.length];
					for (int i = 0; i < attPaths.length; i++) {
						String tmp = attPaths[i].substring(Math.max(attPaths[i]
								.lastIndexOf("\\"), attPaths[i].lastIndexOf("/")) + 1);
						attName.append(tmp);
						Variable.oldAttName[i] = tmp;
						if ((attPaths.length - i) > 1) {
							attName.append(":");
						}
					}
					Variable.oldPath = attPaths;
					Variable.pathNum = attPaths.length;

					for (int i = 0; i < attPaths.length; i++) {
						Log.i("attPaths", "attPath[" + i + "]:" + attPaths[i]);
					}
					Log.i("attPaths", "attName:" + attName.toString());
					tv_mail_upload.setText(attName.toString());
				}
				// The body is copied whether or not the mail has attachments.
				et_mail_content.setText(item.getContent());

				if (action == Global.MAIL_TRANSPOND) {
					et_mail_title.setText("FW:" + item.getTitle());
				} else {
					et_mail_title.setText(item.getTitle());
				}
				break;

			case HANDLER_SUCCESS:
				Toast.makeText(MailWriteActivity.this, "发送成功", Toast.LENGTH_SHORT)
						.show();
				// The screen closes only on success; on failure the form stays filled.
				finish();
				break;
			case HANDLER_FAIL:
				Toast.makeText(MailWriteActivity.this, "发送失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1002:
				Utils.showToast(MailWriteActivity.this, "标题和内容不能为空");
				break;
			case 1003:
				Utils.showToast(MailWriteActivity.this, "请选择收件人");
				break;

			// Sent by getDataThread once the authority lookup returns.
			case 10000:
				isHasAuthority();
				break;

			default:
				break;
			}
		}
	}

	// ------------------------------------------- thread -------------------------------------------------
	/** 更新线程 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			title = et_mail_title.getText().toString().trim();
			title = et_mail_title.getText().toString().trim();
			// Recipients are taken from Variable.userList only when the screen was not opened from
			// a contact.
			if (isComeFromContact == -1) {
				receiverList = Utils.listToIdString(Variable.userList);
			}
			content = et_mail_content.getText().toString().trim();

			// 表示收件人不能为空
			if (receiverList.equals("")) {
				handler.sendEmptyMessage(1003);
				progressDialog.dismiss();
			}
			// 判断标题和内容是否为空
			else if (!title.equals("") && !content.equals("")) {
				Boolean success = false;
				// Forwarding uses Transpond, which reports success as the int 1; other mails use
				// Send, which returns a Boolean. The content passes through Line.toServer in both
				// cases.
				if (action == Global.MAIL_TRANSPOND) {
					int resultInt = mailService.Transpond(title, receiverList,
							Line.toServer(content));
					Log.i("mails", "resultInt:" + resultInt);
					if (resultInt == 1) {
						handler.sendEmptyMessage(HANDLER_SUCCESS);
					} else {
						handler.sendEmptyMessage(HANDLER_FAIL);
					}
				} else {
					success = mailService.Send(title, receiverList,
							Line.toServer(content));
					if (success == true) {
						handler.sendEmptyMessage(HANDLER_SUCCESS);
					} else {
						handler.sendEmptyMessage(HANDLER_FAIL);
					}
				}
				progressDialog.dismiss();
			}

			else {
				handler.sendEmptyMessage(1002);
				progressDialog.dismiss();
			}

		}
	}

	/** 获取数据线程 */
	class getDataThread extends Thread {
		@Override
		public void run() {
			// The lookup runs off the main thread; the check itself runs on the handler thread
			// through code 10000.
			authority = userInfoService.getUserAuthority(-1, "212001");
			handler.sendEmptyMessage(10000);
		}
	}
}
