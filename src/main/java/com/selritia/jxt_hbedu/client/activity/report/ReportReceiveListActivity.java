/*
 * Lists received reports of one type, day, week or month, loading them page by page through fields
 * it inherits from BaseActivity: pageData, pageNum, handler and adapter. initData shows a progress
 * dialog and starts UpdateThread. UpdateThread fetches a page for the current type and merges it
 * into pageData on the main thread. It then mirrors all of pageData into reportList and reportIds.
 * It then posts 0 to handler. A type button clears all three lists, resets pageNum and loads
 * again. A row click opens ReportContentTab with the full id list, so the content screen can step
 * through the listed reports.
 */
package com.selritia.jxt_hbedu.client.activity.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.report.Report;
import com.selritia.jxt_hbedu.client.service.report.ReportService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的报告列表
 */
public class ReportReceiveListActivity extends BaseActivity {
	private TextView title,state,time;
	private ReportService service;
	private CheckBox c1,c2;
	private RadioButton b1,b2,b3;
	private int type = 0;//报告类型 0:日报 1:周报 2:月报
	private Activity activity = this; 
	/**
	 * Report ids as decimal strings, kept in the same order as reportList and passed on as
	 * "report_ids".
	 */
	private ArrayList<String> reportIds  = new  ArrayList<String>();
	private List<Report> reportList = new ArrayList<Report>();
	private ImageView stateIcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_list);
		
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		
		service = new ReportService(activity);
		initButton();
		initView();
	}

	/**
	 * 初始化报告类型按钮
	 */
	private void initButton() {
		b1 = (RadioButton) findViewById(R.id.report_type_day);
		b2 = (RadioButton) findViewById(R.id.report_type_week);
		b3 = (RadioButton) findViewById(R.id.report_type_month);
		// The buttons are unchecked by hand, so only the clicked type stays checked.
		b1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				b2.setChecked(false);
				b3.setChecked(false);
				type = 0;
				// pageData, reportList and reportIds are all cleared and the first page is asked
				// for, so the new type does not show mixed with the old one.
				pageData.getList().clear();
				pageNum = Global.pageNum;
				reportList.clear();
				reportIds.clear();
				initData();
				initView();
			}
		});
		b2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				b1.setChecked(false);
				b3.setChecked(false);
				type = 1;
				pageData.getList().clear();
				pageNum = Global.pageNum;
				reportList.clear();
				reportIds.clear();
				initData();
				initView();
			}
		});
		b3.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				b1.setChecked(false);
				b2.setChecked(false);
				reportList.clear();
				reportIds.clear();
				type = 2;
				pageData.getList().clear();
				pageNum = Global.pageNum;
				initData();
				initView();
			}
		});
		// First load, with type 0.
		initData();
	}

	@Override
	public void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		getThread().start();
	}
	@Override
	public void initView() {
		// A new adapter is set each time, over the shared reportList.
		adapter = new ListAdapter();
		setListAdapter(adapter);
		super.initView();
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}
	class ListAdapter extends BaseAdapter {
		
		Report report;
		public int getCount() {
			return reportList.size();
		}
		
		public Object getItem(int position) {
			// Returns the position, not the Report; rows read reports from reportList directly.
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);   
			// A new row view is inflated on every call; convertView is not reused.
			View itemView = inflater.inflate(R.layout.report_receive_item,null);
			title = (TextView)itemView.findViewById(R.id.rec_title);
			state = (TextView)itemView.findViewById(R.id.rec_state);
			time = (TextView)itemView.findViewById(R.id.rec_time);
			c1 = (CheckBox)itemView.findViewById(R.id.checkbox4);
			c2 = (CheckBox)itemView.findViewById(R.id.checkbox5);
			stateIcon = (ImageView)itemView.findViewById(R.id.img_report_receive_isRead);
			report = reportList.get(position);
			// The position set on the row is parsed back in the click listener to find the report.
			title.setTag(position);
			itemView.setTag(position);
			// Title text is receiver name, "_" and time, for example "Li_2" for receiver "Li" and
			// time "2".
			title.setText(report.getReceiverName()+"_"+report.getTime());
			state.setText(report.getState());
			// The state text itself decides the icon; only the exact string "未阅读" gets msg_icon.
			if (report.getState().equals("未阅读")) {
				stateIcon.setImageResource(R.drawable.msg_icon);
			}
			time.setText(report.getTime());
			if(report.isHaveAtt()){
				c1.setChecked(true);
			}
			if(report.isIslate()){
				c2.setChecked(true);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					// pageData and reportList hold the same reports in the same order, so the row
					// position indexes either.
					Report report = (Report) pageData.getList().get(p);

					Intent intent = new Intent();
					intent.setClass(ReportReceiveListActivity.this, ReportContentTab.class);
					// The whole id list is passed so the content screen can find this report's
					// index in it.
					intent.putStringArrayListExtra("report_ids", reportIds);
					intent.putExtra("reportId",report.getReportId());
					intent.putExtra("tag", 2);
					startActivity(intent);
				}
			});
			
			return itemView;
		}
	}
	class UpdateThread extends Thread {
		@Override
		public void run() {
			// The whole of pageData is copied into the cleared local lists after each page is
			// added, so they keep pageData's order without duplicates; all three change on the
			// main thread, where the adapter and the type buttons use them.
			final PageData page = service.getRecvReportList(type,Global.pageSize, pageNum);
			runOnUiThread(new Runnable() { public void run() {
			pageData.addPageData(page);
			reportList.clear();
			reportIds.clear();
			int size = pageData.getList().size();
			for (int i = 0; i < size; i++) {
				Report report = (Report) pageData.getList().get(i);
				
				reportList.add(report);
				reportIds.add(report.getReportId()+"");
			}
			} });
			// The lists are changed on the UI thread, before the refresh that handler does when
			// it receives 0.
			handler.sendEmptyMessage(0);
			// Closes the dialog opened by initData.
			Utils.dismissProgressDialog();
		}
	}
}
