/*
 * Shows a paged list of salary entries. Each resume clears the held pages, goes back to the first
 * page and calls initData. UpdateThread is the thread handed out by getThread: it fetches one page
 * through SalaryService off the main thread. On the UI thread it appends that page to pageData and
 * rebuilds the adapter's list of content/time maps from every page held so far.
 */
package com.selritia.jxt_hbedu.client.activity.salary;

import android.os.Bundle;
import android.view.Window;
import android.widget.SimpleAdapter;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.salary.Salary;
import com.selritia.jxt_hbedu.client.service.salary.SalaryService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.HashMap;

public class SalaryListActivity extends BaseActivity{
	/**
	 * Created during field initialisation, before onCreate runs, with this activity passed to the
	 * service.
	 */
	SalaryService salaryService = new SalaryService(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content,
		// otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.salarys);
	    // activity must be set before TopBar is built, because TopBar receives it.
	    activity = this;
	    TopBar topBar = new TopBar(activity);
		topBar.bindData2();
	    
	    initView();
	}
	
	@Override
	protected void onResume() {
		// Clearing and going back to the first page before initData makes a resume reload from
		// scratch instead of appending to earlier pages.
		pageData.getList().clear();
		pageNum = Global.pageNum;
		initData();
		super.onResume();
	}
	
	@Override
	protected void initView() {
		 // The adapter keeps a reference to list, so UpdateThread clears and refills that same
		 // object instead of replacing it. Keys map by position to the two TextViews of
		 // salary_item.
		 adapter = new SimpleAdapter(this,list,R.layout.salary_item,
			        new String[] {"content","time"},
			        new int[] {R.id.tv_Salary_content,R.id.tv_Salary_time});
		 
		 this.setListAdapter(adapter);
		super.initView();
	}
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}
	protected class UpdateThread extends Thread{
		public void run() {
			// The fetch uses the page size and the pageNum set in onResume, and runs on this
			// worker thread rather than the UI thread.
			final PageData page = salaryService.getSalaryList(Global.pageSize, pageNum);
			// list is what the adapter reads, and pageData what onResume clears, so both change on
			// the UI thread.
			runOnUiThread(new Runnable() { public void run() {
			pageData.addPageData(page);
			// The whole list is rebuilt from every accumulated page, not just the new one, so rows
			// stay in pageData order; after two pages of ten rows, list holds 20 maps.
			list.clear();
			for(int i=0;i<pageData.getList().size();i++){
				HashMap<String,String> map = new HashMap<String, String>();
				Salary salary = (Salary) pageData.getList().get(i);
				map.put("content",salary.getContent());
				map.put("time",salary.getPutOutTime());
				list.add(map);
			}
			} });
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}
}
