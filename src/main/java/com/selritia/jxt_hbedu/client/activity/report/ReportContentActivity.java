/*
 * Shows one report and its attachments, downloads a picked attachment to external storage and
 * opens it, and offers previous/next buttons in a popup. The report is loaded by ReportService on
 * a background thread. Background work reports back by posting codes to ReportHandler on the main
 * thread: 1000 after a report load, the download result after a download, and 9999 from the timer.
 * ReportHandler fills the views. The popup is built by a one-shot timer task 100 ms after each
 * onResume and dismissed in onPause. Previous/next move the index where through the "report_ids"
 * extra and reload reportId.
 */
package com.selritia.jxt_hbedu.client.activity.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.report.Report;
import com.selritia.jxt_hbedu.client.service.report.ReportService;
import com.selritia.jxt_hbedu.client.util.CallOtherOpeanFile;
import com.selritia.jxt_hbedu.client.util.Utils;
import com.selritia.jxt_hbedu.client.util.io.Download;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 报告内容界面
 */
public class ReportContentActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Loads a report by id; called only from worker threads here.
	 */
	private ReportService service;
	
	private LinearLayout ll;
	
	TextView title;
	TextView receiver;
	TextView content;
	TextView attachment;
	TextView download;
	private RelativeLayout contentLayout;//上面主要内容显示
	private PopupWindow pop;
	private Button next;
	private Button last;
	private ProgressDialog progressDialog;
	/**
	 * Colon-separated attachment names of the current report, set when message 1000 is handled;
	 * null until then.
	 */
	private String attName = null;
	private ReportHandler mHandler;// 接受消息的handler
	private Activity activity = this; 
	private ListView attList;//附件列表
	/**
	 * Attachment paths split on ':' from the report, matched to the names by index.
	 */
	private String[] attPaths;
	/**
	 * Id of the report on screen; previous/next overwrite it before reloading.
	 */
	long reportId;
	int tag;
	private Timer timer;//定时器
	private Report report;
	/**
	 * Path and name of the attachment last picked in the list, written on the main thread and read
	 * by DownLoadThread.
	 */
	private String attPath = "";
	private String attachName = "";
	/**
	 * Local file path written by DownLoadThread and opened by openFile when message 0 arrives.
	 */
	private String attachmentName = "";
	
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	private ArrayList<String> reportIds  = null;
	private int where = -1;//当前报告在reportIds中的位置
	
	/**
	 * Runs on the timer thread, so it only posts 9999 and leaves the popup to be built on the main
	 * thread.
	 */
	private class initPopupWindow extends TimerTask{
		@Override
		public void run() {
			mHandler.sendEmptyMessage(9999);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_content);
		TopBar topbar = new TopBar(this);
		
		service = new ReportService(this);
		topbar.bindData();
		// Created before initView, because bindData starts a thread that posts to mHandler.
		mHandler = new ReportHandler();
		initView();
		// Needed by onResume, which runs after onCreate and schedules the popup task on it.
		timer = new Timer();
	}

	@Override
	protected void onDestroy() {
		// Cancelling drops a still-pending popup task, so no 9999 is posted once the screen is
		// gone.
		timer.cancel();
		super.onDestroy();
	}

	
	@Override
	protected void onPause() {
		// Each onResume builds a new popup, so the old one is closed here.
		if (pop != null)
			pop.dismiss();
		super.onPause();
	}
	@Override
	protected void onResume() {
		// One-shot task: after 100 ms it posts 9999, so each resume builds one popup.
		timer.schedule(new initPopupWindow(), 100);
		super.onResume();
	}
	/**
	 * 初始化布局
	 */
	private void initView(){
		
		title = (TextView)findViewById(R.id.report_title);
		receiver = (TextView)findViewById(R.id.report_receiver);
		content = (TextView)findViewById(R.id.report_content);
		contentLayout = (RelativeLayout)findViewById(R.id.report_content_rl);
		ll = (LinearLayout)findViewById(R.id.report_attachment_down);
		attachment = (TextView)findViewById(R.id.report_attachment);
		download = (TextView)findViewById(R.id.report_attachment_download);
		attachment.setOnClickListener(this);
		download.setOnClickListener(this);
		attList = (ListView)findViewById(android.R.id.list);
		bindData();
	}
	/**
	 * Rows of the attachment list, each a map with "attName" (shown) and "path" (server path);
	 * cleared and refilled on message 1000.
	 */
	List<Map<String, String>> attNames = new ArrayList<Map<String,String>>();
	private void initAttLayout(){
		// Binds the "attName" key of each row to the item's text view; the adapter is built over
		// attNames itself.
		SimpleAdapter adapter = new SimpleAdapter(
				getApplicationContext(), attNames, R.layout.attachment_item,
				new String[]{"attName"},
				new int[]{R.id.att_item_tv_attachment});
		attList.setAdapter(adapter);
		attList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The clicked row gives the server path and file name that DownLoadThread reads.
				attPath = attNames.get(position).get("path");
				attachName = attNames.get(position).get("attName");
				progressDialog = ProgressDialog.show(activity,"请稍候","下载附件中");
				new DownLoadThread().start();
			}
		});
	}
	
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.report_attachment:
				// Both views start the same download, using attPath and attachName as last set by
				// a list click.
				if(!"".equals(attName)){
					progressDialog = ProgressDialog.show(activity,"请稍候","下载附件中");
					new DownLoadThread().start();
				}
				break;
			case R.id.report_attachment_download:
				if(!"".equals(attName)){
					progressDialog = ProgressDialog.show(activity,"请稍候","下载附件中");
					new DownLoadThread().start();
				}
				break;	
			default:
				break;
			}
	}
	/**
	 * 绑定数据
	 */
	private void bindData(){
		// 判断Activity是否含有Bundle传递过来的数据。
		Bundle extras = getIntent().getExtras();
		// 当不为空时
		if (null != extras) {
			tag = extras.getInt("tag");
			// where becomes the index whose string equals reportId as decimal text; for ids
			// ["7","9","12"] and reportId 9 it is 1, and the last match wins.
			reportId = extras.getLong("reportId");
			reportIds = extras.getStringArrayList("report_ids");
			if(reportIds != null){
				for (int i = 0; i < reportIds.size(); i++) {
					String idStr = reportIds.get(i);
					if(idStr.equals(reportId+"")){
						where = i;
					}
				}
			}
			// The report is fetched off the main thread; the views are filled when 1000 reaches
			// the handler.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					report = service.getReport(reportId);
					mHandler.sendEmptyMessage(1000);
						Utils.dismissProgressDialog();
				}
			});
			thread.start();
		}
	}
	private void openFile(){
			// Opens the local copy at the path DownLoadThread stored.
			openFile.openFile(activity, new File(attachmentName));
	}
	/**
	 * 上一条 下一条按钮
	 */
	private void initPopButton() {
		
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.flew_button, null);
		last =(Button)v.findViewById(R.id.notice_left);
		next = (Button)v.findViewById(R.id.notice_right);
		pop = new PopupWindow(v,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// Bottom offset is 48 times (density + 0.5); at density 2.0 that is 48 × 2.5 = 120 pixels.
		int padding_bottom = (int) (48.0 * (getApplicationContext().getResources().getDisplayMetrics().density + 0.5)); 
		pop.setOutsideTouchable(true);
		pop.showAtLocation(contentLayout,Gravity.BOTTOM , 0, padding_bottom);

		last.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// where is -1 when the id was not found or no list was passed, which has no
				// previous report either.
				if (where <= 0) {
					Utils.showToast(activity, "没有上一条了");
				} else {
					// Pre-decrement moves to the previous id first; for where 1 it loads
					// reportIds[0] and leaves where at 0.
					reportId = Long.parseLong(reportIds.get(--where));
					progressDialog = ProgressDialog.show(ReportContentActivity.this,"请稍候","数据加载中...");
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							report = service.getReport(reportId);
							mHandler.sendEmptyMessage(1000);
							progressDialog.dismiss();
						}
					});
					thread.start();
				}
			}
		});
		next.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without "report_ids" from the caller there is no next report either.
				if (reportIds == null || where == reportIds.size() -1) {
					Utils.showToast(activity, "没有下一条了");
				} else {
					// Pre-increment moves to the next id; the guard stops it once where is the
					// last index.
					reportId = Long.parseLong(reportIds.get(++where));
					progressDialog = ProgressDialog.show(ReportContentActivity.this,"请稍候","数据加载中...");
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							report = service.getReport(reportId);
							mHandler.sendEmptyMessage(1000);
							progressDialog.dismiss();
						}
					});
					thread.start();
				}
			}
		});
	}
	
	
	/**
	 * Does one download on its own thread and posts the outcome code to mHandler.
	 */
	class DownLoadThread extends Thread{

		@Override
		public void run() {
			Download download = new Download();
			// Only the last path element is kept, so a name containing folders cannot write
			// outside the selritia directory; an empty name, "." or ".." is reported as failure
			// -1.
			String fileName = attachName == null ? "" : new File(attachName).getName();
			if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)) {
				mHandler.sendEmptyMessage(-1);
				progressDialog.dismiss();
				return;
			}
			// Same folder and file name as the DownFile call below, so openFile finds the saved
			// copy.
			attachmentName = Environment.getExternalStorageDirectory() + "/selritia/" + fileName;
			Log.i("DownFile", "attachmentName:" + attachmentName);
			Log.i("DownFile", "attPath:" + attPath);
			// The URL is Global.fileRoot followed by the picked path; 0 means success and any
			// other code is forwarded, of which the handler shows -1 and -2.
			int result = download.DownFile(Global.fileRoot + attPath, "selritia/", fileName);
			if(result == 0){
				mHandler.sendEmptyMessage(0);
			}else{
				mHandler.sendEmptyMessage(result);
			}
			// Dismissed only after the result message is posted.
			progressDialog.dismiss();
		
		}
		
	}
	
		/**
	 * 自定义Handler类
	 */
	protected class ReportHandler extends android.os.Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 报告数据加载完成
			case 1000:
				// The download row is hidden for every loaded report; attachments are reached
				// through the list.
				ll.setVisibility(View.GONE);
				attNames.clear();
				// On a null report the list is cleared but the text views keep the previous
				// report.
				if (report != null) {
					initAttLayout();
					title.setText(report.getTitle());
					title.setSelected(true);
					receiver.setText(report.getReceiverName());
					content.setText(report.getContent());
					attName = report.getAttachmentName();
					if (attName != null && !"".equals(attName)) {
						// For names "a.doc:b.pdf" and paths "/x/a:/x/b" this builds two rows; the
						// path string must split into at least as many parts as the names.
						String[] atts = attName.split(":");
						attPaths = report.getAttachmentPath().split(":");
						for (int i = 0; i < atts.length; i++) {
							Map<String, String> item = new HashMap<String, String>();
							item.put("attName", atts[i]);
							item.put("path", attPaths[i]);
							attNames.add(item);
						}
					}
				}
				break;
			case 0:
				Toast.makeText(activity, "正在打开，请稍后...", Toast.LENGTH_LONG).show();
				openFile();
				break;
			case -1:
				Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(activity, "没有sdcard,下载失败", Toast.LENGTH_SHORT).show();
				break;	
			// 显示上一条/下一条按钮
			case 9999:
				// A new popup with fresh previous/next listeners is built each time 9999 arrives.
				initPopButton();
				
				break;
			default:
				break;
			}
		};
	};
		
	
}
