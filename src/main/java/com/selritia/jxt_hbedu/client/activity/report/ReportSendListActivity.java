/*
 * Shows the reports the user has sent, one page at a time, filtered by day, week or month type,
 * and opens a chosen report. onCreate wires the three type buttons, whose setup ends by loading
 * the first page, and then installs the list adapter. initData shows a progress dialog and starts
 * UpdateThread, which fetches a page from ReportService using the current type, Global.pageSize
 * and pageNum. It merges that page into the inherited pageData and mirrors pageData into
 * reportList and reportIds on the main thread. The adapter draws one row per reportList entry, and
 * tapping a row starts ReportContentTab with that report's id and the full id list.
 */
package com.selritia.jxt_hbedu.client.activity.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.report.Report;
import com.selritia.jxt_hbedu.client.service.report.ReportService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *	已发送报告列表
 */

public class ReportSendListActivity extends BaseActivity{

	private TextView title,state;
	private ImageView stateIcon;
	private CheckBox c1,c2,c3;
	private TextView time;
	RadioButton b1,b2,b3;
	/**
	 * Passed as the first argument to getSendReportList; only the three type buttons change it.
	 */
	int type = 0;			//0:日 1:周 2:月
	private ReportService service = new ReportService(this);
	/**
	 * Ids as strings, in the same order as reportList, handed to the content screen under
	 * report_ids.
	 */
	private ArrayList<String> reportIds = new ArrayList<String>();
	/**
	 * Copy of pageData's items that the adapter counts and reads; it is rebuilt in full after each
	 * page arrives.
	 */
	private List<Report> reportList = new ArrayList<Report>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_list);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		this.activity = this;
		initButton();
		initView();
	}
	/**
	 * 类型选择按钮
	 */
	
	private void initButton(){
		b1 = (RadioButton) findViewById(R.id.report_type_day);
		b2 = (RadioButton) findViewById(R.id.report_type_week);
		b3 = (RadioButton) findViewById(R.id.report_type_month);
		// Each type button unchecks the other two by hand, clears pageData and both local lists,
		// goes back to the first page and then reloads. Without the clears, rows from the old
		// type would stay in the list.
		b1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				b2.setChecked(false);
				b3.setChecked(false);
				type = 0;
				pageData.getList().clear();
				// Global.pageNum serves as the starting page number for a fresh type.
				pageNum = Global.pageNum;
				reportList.clear();
				reportIds.clear();
				initData();
				initView();
			}
		});
		
		b2.setOnClickListener(new OnClickListener() {
			
			@Override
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
		
		b3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				b1.setChecked(false);
				b2.setChecked(false);
				type = 2;
				pageData.getList().clear();
				pageNum = Global.pageNum;
				reportList.clear();
				reportIds.clear();
				initData();
				initView();
			}
		});
		// Loads the first page for the default day type as soon as the buttons are wired, before
		// initView sets the adapter.
		initData();
	}
	
	@Override
	protected void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		getThread().start();
		
	}
	
	@Override
	public void initView() {
		// Each call creates and sets a new adapter, so after a type change the list is bound again
		// to the cleared reportList.
		adapter = new ListAdapter();
		setListAdapter(adapter);
		super.initView();
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}
	class UpdateThread extends Thread{
		
		@Override
		public void run() {
			// Adds the new page to pageData and then copies the whole of pageData into the
			// cleared local lists, so they keep pageData's order without duplicates; all three
			// change on the main thread, where the adapter and the type buttons use them.
			final PageData page = service.getSendReportList(type,Global.pageSize, pageNum);
			runOnUiThread(new Runnable() { public void run() {
			pageData.addPageData(page);
			reportList.clear();
			reportIds.clear();
			int size = pageData.getList().size();
			for(int i=0;i<size;i++){
				Report report = (Report) pageData.getList().get(i);
				reportList.add(report);
				reportIds.add(report.getReportId()+"");	
			}
			} });
			handler.sendEmptyMessage(0);
			// The dialog is dismissed whether or not the page brought any rows.
			Utils.dismissProgressDialog();
		}
	}
	
	class ListAdapter extends BaseAdapter{
		Report report;
		@Override
		public int getCount() {
			return reportList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row and ignores convertView, so no state carries over from
			// a recycled row; the shared fields such as title, state and c1 point only at the last
			// row built.
			View itemView=  inflater.inflate(R.layout.report_send_item, null);
			title = (TextView) itemView.findViewById(R.id.report_title);
			state = (TextView) itemView.findViewById(R.id.report_state);
			c1 = (CheckBox) itemView.findViewById(R.id.checkbox1);
			c2 = (CheckBox) itemView.findViewById(R.id.checkbox2);
			c3 = (CheckBox) itemView.findViewById(R.id.checkbox3);
			time = (TextView) itemView.findViewById(R.id.report_send_time_text);
			stateIcon = (ImageView) itemView.findViewById(R.id.img_report_send_isRead);
			// The click listener reads this position back from the row tag to find its report.
			title.setTag(position);
			itemView.setTag(position);
			report = reportList.get(position);
			
			// The title joins the logged-in user name and the report time with an underscore; a
			// user name U and time T give "U_T".
			title.setText(UserInfo.userName+"_"+report.getTime());
			time.setText(report.getTime());
			String stateStr = report.getState();
			Log.i("log", "stateStr:" + stateStr);
			state.setText(report.getState());
			// Only unread reports get the message icon; any other state keeps the layout's default
			// image.
			if(stateStr.equals("未阅读")){
				stateIcon.setImageResource(R.drawable.msg_icon);
			}
			
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads pageData rather than reportList; both hold the same items in the same
					// order, so the index matches.
					int p = Integer.parseInt(v.getTag().toString());
					Report report = (Report) pageData.getList().get(p);
					Intent intent = new Intent();
					intent.setClass(ReportSendListActivity.this, ReportContentTab.class);
					intent.putExtra("reportId", report.getReportId());
					intent.putStringArrayListExtra("report_ids", reportIds);
					intent.putExtra("tag",1);
					startActivity(intent);
				}
			});
			//checkbox
			if(report.isHaveAtt()){
				c1.setChecked(true);
			}
			if(report.isReply()){
				c2.setChecked(true);
			}
			if(report.isIslate()){
				c3.setChecked(true);
			}

			return itemView;
		}
	}
}
