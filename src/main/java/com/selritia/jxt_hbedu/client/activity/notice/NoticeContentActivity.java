/*
 * Shows one notice fetched by id, with its title, time, body and attachment list, and lets the
 * user step to the previous or next notice among the ids passed in the intent. onCreate reads that
 * id list, initView finds the starting position, and initData fetches the notice on a worker
 * thread and then messages handler, which rebuilds the content and attachment views on the main
 * thread. The previous/next buttons live in a popup that a 100 ms timer requests through wHandler,
 * and they reuse the same fetch-then-handler path while moving where. Tapping an attachment
 * downloads it on DownLoadThread, whose result code wHandler turns into a toast or an open-file
 * call.
 */
package com.selritia.jxt_hbedu.client.activity.notice;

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
import android.webkit.WebSettings.ZoomDensity;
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
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.notice.Notice;
import com.selritia.jxt_hbedu.client.service.notice.NoticeService;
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

/**
 * 公告内容显示
 * 
 */
public class NoticeContentActivity extends Activity implements OnClickListener {
	private PopupWindow pop;// 上下文按钮。
	private TextView textView;// 文本形式的通告内容。
	private TextView tvTime;//通告发布时间；
	private LinearLayout contentLayout;// 通告内容
	private Timer timer;// 上下文按钮定时器。
	public Button last;// 上一条；
	public Button next;// 下一条；
	private LinearLayout parentLayout;// 放上下文按钮父容器。
	private WebView webView;// 网页形式。
	private ListView attList;// 附件列表。

	NoticeService noticeService = new NoticeService(this);
	ProgressDialog progressDialog;
	private Activity activity = this;

	private WarnHandler wHandler = new WarnHandler();

	Long id;
	
	private String[] attPaths = null;// 附件。
	PageData pageData;
	private ArrayList<String> noticeIds = null;// 当前条件下，通告ID列表。
	/**
	 * Index into noticeIds of the notice on screen; it stays -1 when no id in the list matches the
	 * notice passed in.
	 */
	private int where = -1;// 第几条。
	TextView titleText;// 通告标题
	Notice item;// 当前通告。
	WebView contentWeb;
	List<Map<String, String>> attNames = new ArrayList<Map<String, String>>();// 附件名称列表。
	private String attPath = "";// 附件路径。
	private String attachName = "";// 附件名。

	/**
	 * Created during field setup, so it runs on the main thread; worker threads only set item and
	 * send an empty message here.
	 */
	protected Handler handler = new Handler() {// 刷新数据
		@Override
		public void handleMessage(android.os.Message msg) {
			// Views and attachment rows of the previous notice are cleared first, so stepping to
			// another notice never stacks content.
			contentLayout.removeAllViews();
			attNames.clear();
			if (item != null) {
				// The adapter is given the same attNames list that the loops below then fill.
				initAttLayout();
				titleText.setText((item.getNoticeTitle()));
				tvTime.setText(item.getNoticeTime());// 发布时间。
				// The path string holds several paths joined by ':', and each display name is the
				// part after the last '/': "up/a/b.doc:c.pdf" gives "b.doc" and "c.pdf", since a
				// path with no '/' has lastIndexOf -1, so substring starts at 0.
				if (!"".equals(item.getNoticeAttachmentPath()) && item.getNoticeAttachmentPath() != null) {
					attPaths = item.getNoticeAttachmentPath().split(":");
					for (int i = 0; i < attPaths.length; i++) {
						String tmp = attPaths[i].substring(attPaths[i].lastIndexOf("/") + 1);
						Map<String, String> att = new HashMap<String, String>();
						att.put("attName", tmp);
						att.put("path", attPaths[i]);
						attNames.add(att);
					}
				}
				String content = Line.fromServer(item.getNoticeContent());
				LayoutInflater li = NoticeContentActivity.this.getLayoutInflater();
				// Format 0 is shown as plain text, 1 as HTML in a WebView, and 2 as attachment
				// only: its content holds the attachment paths, listed like the ones above.
				if (item.getNoticeFormat() == 0) {
					View view = li.inflate(R.layout.text1, null);
					textView = (TextView) view.findViewById(R.id.text_content);
					contentLayout.addView(textView);
					textView.setText(content);
					textView.setTextSize(15.0F);
				} else if (item.getNoticeFormat() == 1) {
					View view = li.inflate(R.layout.webview, null);
					webView = (WebView) view.findViewById(R.id.wevView_content);
					// Colour 0 is fully transparent ARGB, so the layout background shows through.
					webView.setBackgroundColor(0); // 设置背景色
					WebSettings webSettings = webView.getSettings();
					webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS); // 设置布局算法

					// 支持缩放
					webSettings.setSupportZoom(true);

					// 默认缩放为远景
					webSettings.setDefaultZoom(ZoomDensity.FAR);
					// 支持内置缩放控件
					webSettings.setBuiltInZoomControls(true);
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
					// Relative links and images in the HTML resolve against Global.WebServerPath.
					webView.loadDataWithBaseURL(Global.WebServerPath, content, "text/html", "UTF-8", "about:blank");
					contentLayout.addView(webView);
				} else if (item.getNoticeFormat() == 2) {// 附件形式
					// In attachment-only notices the body itself is the ':'-joined path list;
					// these rows are added after any from the attachment path field.
					attPaths = item.getNoticeContent().split(":");
					for (int i = 0; i < attPaths.length; i++) {
						Map<String, String> att = new HashMap<String, String>();
						att.put("attName", attPaths[i].substring(attPaths[i].lastIndexOf("/") + 1));
						att.put("path", attPaths[i]);
						attNames.add(att);
					}
				}
			}
		};
	};
	private TextView tv_downLoad;
	private TextView tv_attachment;
	private String attachmentName = "";
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_content);

		TopBar topbar = new TopBar(this);
		topbar.bindData();

		// Ordered id strings of the list the user came from; both initView and the previous/next
		// buttons index into it.
		noticeIds = getIntent().getStringArrayListExtra("notice_ids");
		initView();
		initData();

		timer = new Timer();
		// TimerTask runs off the main thread, so it only posts message 9999; wHandler then builds
		// and shows the popup.
		timer.schedule(new initPopupWindow(), 100);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		pop.dismiss();
		super.onDestroy();
	}

	private void initPopButton() {// 初始化上下文按钮。
		// 初始化弹出窗口按钮

		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.flew_button, null);
		last = (Button) v.findViewById(R.id.notice_left);
		next = (Button) v.findViewById(R.id.notice_right);

		pop = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		// Offset is 53 times (density + 0.5), truncated: at density 2.0 that is 53 * 2.5 = 132.5,
		// so 132 px below the top.
		int paddingTop = (int) (53 * (getApplicationContext().getResources().getDisplayMetrics().density + 0.5));

		pop.showAtLocation(this.parentLayout, Gravity.TOP, 0, paddingTop);
		last.setOnClickListener(new OnClickListener() {// 上一条通告事件。
					@Override
					public void onClick(View v) {
						// At index 0 there is no earlier notice, so only a toast is shown.
						if (where == 0) {
							Utils.showToast(activity, "没有上一条了");
						} else {
							// Pre-decrement moves where before the lookup, so where always names
							// the notice being loaded.
							id = Long.parseLong(noticeIds.get(--where));
							progressDialog = ProgressDialog.show(NoticeContentActivity.this, "请稍候", "数据加载中...");
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									// item is written here and read by handler only after the
									// message arrives.
									item = noticeService.getNotice(id);
                                    handler.sendEmptyMessage(0);
									progressDialog.dismiss();
								}
							});
							thread.start();
							
						}
					}
				});

		next.setOnClickListener(new OnClickListener() {// 下一条通告事件。
					@Override
					public void onClick(View v) {
						// With five ids, index 4 is the last one and shows the toast instead.
						if (where == noticeIds.size() - 1) {
							Utils.showToast(activity, "没有下一条了");
						} else {
							id = Long.parseLong(noticeIds.get(++where));
							progressDialog = ProgressDialog.show(NoticeContentActivity.this, "请稍候", "数据加载中...");
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									item = noticeService.getNotice(id);
                                    handler.sendEmptyMessage(0);
									progressDialog.dismiss();
								}
							});
							thread.start();
						}
					}
				});
	}

	private void initView() {
		Notice notice = (Notice) getIntent().getSerializableExtra("notice");
		if (null != notice) {
			id = notice.getNoticeId();
			// Ids are compared as strings, e.g. 42L becomes "42"; the loop does not stop, so with
			// duplicates the last match wins.
			for (int i = 0; i < noticeIds.size(); i++) {
				String idStr = noticeIds.get(i);
				if (idStr.equals(id + "")) {
					where = i;
				}
			}
		}
		titleText = (TextView) findViewById(R.id.notice_content_title);
		tvTime = (TextView) findViewById(R.id.notice_content_time);
		
		contentLayout = (LinearLayout) findViewById(R.id.notice_content_content);
		parentLayout = (LinearLayout) findViewById(R.id.notice_content_layout_ll);
		
		// The attachment list uses the framework list id, not an app id.
		attList = (ListView) findViewById(android.R.id.list);
		
	}

	private void initAttLayout() {
		// Each row's "attName" value is shown in att_item_tv_attachment; the "path" value is kept
		// only for the click handler.
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), attNames, R.layout.attachment_item,
				new String[] { "attName" }, new int[] { R.id.att_item_tv_attachment });
		attList.setAdapter(adapter);
		attList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Path and name are stored in fields because DownLoadThread reads them rather than
				// taking arguments.
				NoticeContentActivity.this.attPath = attNames.get(position).get("path");
				NoticeContentActivity.this.attachName = attNames.get(position).get("attName");
				progressDialog = ProgressDialog.show(activity, "请稍候", "下载附件中");
				
				new DownLoadThread().start();
				
			}
		});
	}

	protected void initData() {// 初始化数据。
		progressDialog = ProgressDialog.show(this, "请稍候", "数据加载中...");

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				item = noticeService.getNotice(NoticeContentActivity.this.id);

				NoticeContentActivity.this.handler.sendEmptyMessage(0);

				progressDialog.dismiss();
			}
		});
		thread.start();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	class DownLoadThread extends Thread {

		@Override
		public void run() {
			/*--------------下载附件 -----------------*/
			Download download = new Download();
			// Full local path of the downloaded file under external storage; openFile later opens
			// this exact path.
			attachmentName = Environment.getExternalStorageDirectory() + "/selritia/" + NoticeContentActivity.this.attachName;
			Log.i("DownFile", "attachmentName:" + attachmentName);
			Log.i("DownFile", "attPath:" + attPath);
			
			// Source URL is Global.fileRoot plus the stored relative path; the returned code is
			// one of those wHandler handles: 0 success, 1 already present, -1 failure, -2 no
			// sdcard.
			int result = download.DownFile(Global.fileRoot + NoticeContentActivity.this.attPath, "selritia/", NoticeContentActivity.this.attachName); // 下载文件
			if (result == 0) {
				wHandler.sendEmptyMessage(0);
			} else {
				wHandler.sendEmptyMessage(result);//下载失败或文件已存在
			}
			// The dialog is closed after the result is posted, whatever the outcome.
			progressDialog.dismiss();
		}
	}

	private void openFile() {
		openFile.openFile(activity, new File(attachmentName));
	}

	class WarnHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0, 1, -1 and -2 come from DownLoadThread; 9999 comes from initPopupWindow and
			// is not a download result.
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "正在打开，请稍后...", Toast.LENGTH_LONG).show();
				// Only a fresh download opens the file; code 1 (already present) just shows a
				// toast.
				openFile();
				break;
			case 1:
				Toast.makeText(activity, "文件已存在", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;

			case -2:
				Toast.makeText(activity, "没有sdcard,下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 9999:
				initPopButton();
				break;
			}
		}
	};

	/**
	 * Scheduled once from onCreate; it exists only to hand the popup setup over to wHandler on the
	 * main thread.
	 */
	private class initPopupWindow extends TimerTask {// 定时器，延迟初始化上下文按钮。
		@Override
		public void run() {
			wHandler.sendEmptyMessage(9999);
		}
	}
}
