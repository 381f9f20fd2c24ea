/*
 * Shows one mail loaded by id on a background thread, renders its body as plain text, HTML or a
 * file name by content type, lists its attachments for download, and offers a floating
 * previous/next bar to step through a list of mail ids. The load thread stores the mail in item
 * and posts to updateHandler, which rebuilds the content area and attachment rows on the main
 * thread. Tapping an attachment starts DownLoadThread, which reports to WarnHandler. WarnHandler
 * also builds the previous/next popup when the timer task scheduled in onResume fires. The
 * position in the list is kept in where and id, which the button handlers and the load threads
 * share.
 */
package com.selritia.jxt_hbedu.client.activity.mail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.mail.Mail;
import com.selritia.jxt_hbedu.client.service.mail.MailService;
import com.selritia.jxt_hbedu.client.util.CallOtherOpeanFile;
import com.selritia.jxt_hbedu.client.util.Utils;
import com.selritia.jxt_hbedu.client.util.io.Download;
import com.selritia.jxt_hbedu.client.util.ui.Line;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MailDetailActivity extends Activity implements OnClickListener {
	private PopupWindow pop;
	private Activity activity = MailDetailActivity.this;
	private TextView topic, send_date, textView;
	private TextView tv_sender, tv_attachment, tv_downLoad;
	private LinearLayout contentLayout;
	private WebView webView;
	private Mail item = null;
	private MailService service = new MailService(MailDetailActivity.this);
	private ProgressDialog progressDialog;
	private WarnHandler mHandler = new WarnHandler();
	/**
	 * From the intent: 1 shows the sender name, any other value shows the receiver list.
	 */
	private int flag = -1;
	private StringBuffer attName;
	/**
	 * One row per attachment, holding the display name under "attName" and the server path under
	 * "path".
	 */
	List<Map<String, String>> attNames = new ArrayList<Map<String, String>>();
	/**
	 * Together with attachName, set from the tapped row just before DownLoadThread starts, which
	 * reads both.
	 */
	private String attPath = "";
	private Timer timer;
	private String attachName = "";
	private ListView attList;
	private String[] attPaths;

	/**
	 * Id of the mail on screen; the previous/next handlers change it before their load thread
	 * reads it.
	 */
	private long id;

	/**
	 * Runs on the main thread after each load. Views and attachment rows are cleared first so a
	 * reloaded mail does not stack on the one before; a null item leaves the area empty.
	 */
	protected Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			contentLayout.removeAllViews();
			attNames.clear();
			if (item != null) {
				initLayout();
				topic.setText(item.getTitle().trim());
				if (flag == 1) {
					tv_sender.setText(item.getSenderName().trim());
				} else {
					tv_sender.setText(item.getReceiverList().trim());
				}
				Log.i("mail", "@@@@attPath:" + item.getAttachmentPath());
				if (item.getAttachmentPath() != null
						&& !"".equals(item.getAttachmentPath())) {
					// Example: "a/b/x.doc:c\d\y.txt" splits into two entries, and cutting after
					// the last slash or backslash gives the names x.doc and y.txt. With neither
					// separator, lastIndexOf gives -1 and the whole entry is kept as the name.
					attPaths = item.getAttachmentPath().split(":");
					for (int i = 0; i < attPaths.length; i++) {
						String tmp = attPaths[i].substring(Math.max(
								attPaths[i].lastIndexOf("\\"),
								attPaths[i].lastIndexOf("/")) + 1);
						Map<String, String> att = new HashMap<String, String>();
						att.put("attName", tmp);
						att.put("path", attPaths[i]);
						attNames.add(att);
					}
				}
				send_date.setText(item.getSendTime().trim());
				String content = Line.fromServer(item.getContent());
				LayoutInflater li = getLayoutInflater();
				// Content type 0 is plain text, 1 is HTML and 2 a file reference; any other value
				// leaves the body empty.
				if (item.getContentType() == 0) {

					View view = li.inflate(R.layout.text, null);
					textView = (TextView) view.findViewById(R.id.text_content);
					contentLayout.addView(textView);
					textView.setText(content);
				} else if (item.getContentType() == 1) {

					View view = li.inflate(R.layout.webview, null);
					webView = (WebView) view.findViewById(R.id.wevView_content);

					// 设置WebView背景为透明
					webView.setBackgroundColor(0);

					WebSettings webSettings = webView.getSettings();
					webSettings
							.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
					webSettings.setSupportZoom(true);
					webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
					webSettings.setBuiltInZoomControls(true);
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
					webSettings.setUserAgentString("0");

					// The HTML is loaded with Global.WebServerPath as its base URL, so relative
					// links and images resolve against that server.
					webView.loadDataWithBaseURL(Global.WebServerPath, content,
							"text/html", "UTF-8", "about:blank");

					contentLayout.addView(webView);
				} else if (item.getContentType() == 2) {
					// With no slash in the content, index is 0 and the whole content is shown.
					int index = item.getContent().lastIndexOf("/") + 1;
					// The file's name is shown as the body; attName is emptied first, so stepping
					// to another type-2 mail shows only its own name.
					View view = li.inflate(R.layout.text, null);
					tv_attachment = (TextView) view.findViewById(R.id.text_content);
					contentLayout.addView(tv_attachment);
					attName.setLength(0);
					attName.append(item.getContent().substring(index));
					tv_attachment.setText(attName);
					// Replaces the attachment paths that the list rows were built from for this
					// mail.
					attPaths = item.getContent().split(":");
				}
			}
		}
	};

	/**
	 * Full local path of the last download; DownLoadThread sets it and openFile reads it.
	 */
	private String attachmentName = "";
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	private ArrayList<String> mailIds = null;
	/**
	 * Index of id within mailIds; stays -1 when no list was passed or the id is not in it.
	 */
	private int where = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_item_view);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		attName = new StringBuffer();
		// May be null when the caller passes no list.
		mailIds = getIntent().getStringArrayListExtra("mail_ids");
		flag = getIntent().getIntExtra("flag", -1);
		initView();
		initData();
		// onResume schedules on this timer, and Android calls it only after onCreate, so the timer
		// exists by then.
		timer = new Timer();
	}

	@Override
	protected void onDestroy() {
		// Stops any pending popup task so it cannot post after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// pop is set only when the delayed task fires, so it is still null after a pause within the
		// first 100 ms.
		if (pop != null) {
			pop.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The popup is not shown here; the task posts 9999 to WarnHandler, which builds a new
		// popup on the main thread about 100 ms later. onPause dismisses it, so each resume shows
		// a fresh one.
		timer.schedule(new initPopupWindow(), 100);
		super.onResume();
	}

	private void initView() {
		topic = (TextView) findViewById(R.id.TextView_mail_topic);
		send_date = (TextView) findViewById(R.id.TextView_mail_sendDate);
		tv_sender = (TextView) findViewById(R.id.mail_recv_sender_name);
		contentLayout = (LinearLayout) findViewById(R.id.mail_recv_content);
		attList = (ListView) findViewById(android.R.id.list);
	}

	private void initLayout() {
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				attNames, R.layout.attachment_item,
				new String[] { "attName" },
				new int[] { R.id.att_item_tv_attachment });
		attList.setAdapter(adapter);
		attList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					final int position, long itemId) {
				// The tapped row's path and name go into fields because DownLoadThread reads them
				// from there.
				attPath = attNames.get(position).get("path");
				attachName = attNames.get(position).get("attName");
				progressDialog = ProgressDialog
				.show(activity, "请稍候", "下载附件中");
				new DownLoadThread().start();
			}
		});
	}

	private void initData() {
		Mail mail = (Mail) getIntent().getSerializableExtra("mail");
		id = mail.getMailId();
		if (mailIds != null) {
			for (int i = 0; i < mailIds.size(); i++) {
				String idStr = mailIds.get(i);
				// Ids are compared as text, so the long id is turned into its decimal string.
				if (idStr.equals(id + "")) {
					where = i;
				}
			}
		}
		Utils.showProgressDialog(activity, this.getResources().getString(
				R.string.please_wait), this.getResources().getString(
				R.string.loading_data));
		// The mail is fetched off the main thread; updateHandler then fills the views, and the
		// shared progress dialog is closed from this thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				item = service.get(id);
				updateHandler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			}
		});
		thread.start();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void openFile() {

		// Opens the path DownLoadThread has just written.
		openFile.openFile(activity, new File(attachmentName));

	}

	private void initPopButton() {
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.flew_button, null);
		last = (Button) v.findViewById(R.id.notice_left);
		next = (Button) v.findViewById(R.id.notice_right);
		pop = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		// Density plus 0.5, times 48: at density 2.0 this is (int)(48 * 2.5) = 120 px above the
		// bottom edge.
		int bottomOffset = (int) (48.0 * (this.getApplicationContext().getResources()
				.getDisplayMetrics().density + 0.5));
		pop
				.showAtLocation(contentLayout, Gravity.BOTTOM, 0, bottomOffset);
		last.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At the first entry a toast is shown instead of loading; otherwise where moves
				// back one and that id is fetched the same way initData does.
				if (where == 0) {
					Utils.showToast(activity, "没有上一条了");
				} else {
					id = Long.parseLong(mailIds.get(--where));
					progressDialog = ProgressDialog
					.show(MailDetailActivity.this, "请稍候", "数据加载中...");
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							item = service.get(id);
							updateHandler.sendEmptyMessage(0);
							progressDialog.dismiss();
						}
					});
					thread.start();
				}
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with three ids and where 1, a tap loads index 2, and the next tap only
				// shows the toast.
				if (where == mailIds.size()-1) {
					Utils.showToast(activity, "没有下一条了");
				} else {
					id = Long.parseLong(mailIds.get(++where));
					progressDialog = ProgressDialog
							.show(MailDetailActivity.this, "请稍候", "数据加载中...");
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							item = service.get(id);
							updateHandler.sendEmptyMessage(0);
							progressDialog.dismiss();
						}
					});
					thread.start();
				}
			}
		});
	}

	/**
	 * The file is saved under "selritia/" on external storage; the result code is passed to
	 * WarnHandler, where 0 opens the file and -1 or -2 shows a failure.
	 */
	class DownLoadThread extends Thread {

		@Override
		public void run() {

			Download download = new Download();
			// 设置下载的文件路径和文件名
			attachmentName = Environment.getExternalStorageDirectory()
					+ "/selritia/" + attachName;
			// Removes a file left by an earlier download of the same name before writing.
			new File(attachmentName).delete();
			Log.i("DownFile", "attachmentName:" + attachmentName);
			Log.i("DownFile", "attPath:" + attPath);
			// The download URL is Global.fileRoot followed by the attachment's stored path.
			int result = download.DownFile(Global.fileRoot + attPath,
					"selritia/", attachName);
			if (result == 0) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(result);
			}
			// Closed from this worker thread once the result message is posted.
			progressDialog.dismiss();
		}
	}

	Button last, next;

	/**
	 * Created with the activity, so it runs on the main thread. Codes 0, -1 and -2 come from
	 * DownLoadThread and 9999 from the timer task.
	 */
	class WarnHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "正在打开，请稍后...",
						Toast.LENGTH_LONG).show();
				openFile();
				break;
			case -1:
				Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(activity, "没有sdcard,下载失败", Toast.LENGTH_SHORT)
						.show();
				break;
			// Builds and shows the previous/next popup; any other code is ignored.
			case 9999:
				initPopButton();
			default:
				break;
			}
		}
	}

	/**
	 * Only posts a message, because the timer runs on its own thread and the popup must be built
	 * on the main thread.
	 */
	private class initPopupWindow extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(9999);
		}

	}
}
