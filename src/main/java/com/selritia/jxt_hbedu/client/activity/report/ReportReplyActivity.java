/*
 * Lets the user write a reply to one report, attach files and mark it public or not, then sends it
 * in the background. The target reportId comes from the intent extras, and the send date is fixed
 * once when the view is built. The attachment label is rebuilt from the shared Variable file list
 * each time the activity restarts, such as on return from FileScanActivity. Confirm shows a
 * progress dialog and starts sendThread, which reads the text, calls ReportService.sendReply and
 * posts 1 or 2 to mHandler. On 1 the screen closes; on 2 it stays open for another try.
 */
package com.selritia.jxt_hbedu.client.activity.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.FileScanActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.service.report.ReportService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 *	回复发送界面
 */

public class ReportReplyActivity extends Activity{

	private  TextView mAttachment;
	private  EditText mContentEdit;
	private  Button mResetButton,mResButton2;
	private Button mConfirmButton;
	private  Activity activity = this;
	private String content, sendTime;
	/**
	 * Stays true unless the radio group reports the 不公开 button, so a reply sent without touching
	 * the group goes out as public.
	 */
	private boolean isPublic = true;		//默认公开
	/**
	 * Starts at 1 and becomes 2 on the first click of the attachment label, so the shared file
	 * selection is reset only on that first click.
	 */
	private int flag = 1;					//附件flag
	private RadioGroup mRadioGroup;			//公开或不公开
	
	private Context mContext = this;
	private ReportService service;
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	long reportId;							//所回复的报告的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_reply);
		TopBar topbar = new TopBar(this);
		service = new ReportService(this);
		topbar.bindData();
		initView();
	}
	
	@Override
	protected void onRestart() {
		String attachmentName = "";
		// Joins the names of the first Variable.fileNum shared files with commas; two files a.doc
		// and b.jpg give "a.doc,b.jpg", and a fileNum of 0 leaves the label empty.
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0) {
				attachmentName += ",";
			}
			attachmentName += (Variable.fileArray[i].getName());
		}
		mAttachment.setText(attachmentName);
		super.onRestart();
	}
	
	private void initView(){
		mAttachment = (TextView) findViewById(R.id.reply_attachment_select);
		mContentEdit = (EditText) findViewById(R.id.report_reply_content_edit);
		mResetButton = (Button) findViewById(R.id.reply_att_reset);
		mConfirmButton = (Button) findViewById(R.id.bt_confirm);
		mResButton2 = (Button) findViewById(R.id.bt_reset);
		mRadioGroup = (RadioGroup) findViewById(R.id.is_public);
		initRadioGroup();
		
		//获取所回复报告的id及发送时间
		Bundle extras = this.getIntent().getExtras();
		if(extras != null){
			this.reportId = extras.getLong("reportId");
		}
		// Taken once when the screen is built and kept to day precision, so a reply left open past
		// midnight is sent with the earlier day.
		sendTime = getTime();					//回复发送时间
		mResetButton.setOnClickListener(listener);
		mResButton2.setOnClickListener(listener);
		mConfirmButton.setOnClickListener(listener);
		mAttachment.setOnClickListener(listener);
	}
	/**
	 * 根据选择的改变isPublic
	 */
	private void initRadioGroup(){
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(checkedId);
				// Matches on the button label; a label other than these two leaves isPublic as it
				// was.
				if(rb.getText().equals("公开")){
					isPublic = true;
				}else if(rb.getText().equals("不公开")){
					isPublic = false;
				}
			}
		});
	}
	/**
	 * 发送时间
	 */
	private String getTime(){
		Date d = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(d);
	}
	
	class sendThread extends Thread{

		@Override
		public void run() {
			// sendReply runs on this worker thread, and the outcome goes back to the main thread
			// through mHandler, because only that thread may show toasts and finish the activity.
			content = mContentEdit.getText().toString();
			boolean result = service.sendReply(reportId,sendTime,content,isPublic);
			Utils.dismissProgressDialog();
			if(result){
				mHandler.sendEmptyMessage(1);
			}else{
				mHandler.sendEmptyMessage(2);
			}
		}
		
	}
	/**
	 * 响应事件
	 */
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reply_attachment_select:
				if(flag == 1){		//首次点击
					flag = 2;
					FileScanActivity.initFileScan();			//初始化
				}
				Intent in = new Intent();
				in.setClass(activity, FileScanActivity.class);
				startActivity(in);
				break;
				
			case R.id.bt_confirm:
				Utils.showProgressDialog(mContext, "请稍后", "正在发送中...");
				new sendThread().start();
				break;
				
			case R.id.bt_reset:
				mContentEdit.setText("");
				break;
			
			case R.id.reply_att_reset:
				mAttachment.setText("");
				// Besides clearing the label this resets the shared selection, so the next restart
				// does not bring the old file names back.
				FileScanActivity.initFileScan();
				break;
			}
		}
	};
	
	private Handler mHandler = new Handler(){				//发送结果
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "发送成功", 2000).show();
				finish();
				break;
				
			// Failure keeps the screen and the typed text, so the user can press confirm again.
			case 2:
				Toast.makeText(getApplicationContext(), "发送失败", 2000).show();
				break;

			default:
				break;
			}
		};
	};
}
