/*
 * Lists apply-type dispatches by type name, using the list, adapter, pageData, handler and
 * activity fields inherited from BaseActivity. getThread supplies an UpdateThread that fetches a
 * page through DispatchService, rebuilds the display list on the UI thread and signals handler. A
 * row click opens DispatchApplyContentActivity with that row's Dispatch, using request code 11.
 */
package com.selritia.jxt_hbedu.client.activity.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Dispatch;
import com.selritia.jxt_hbedu.client.service.dispatch.DispatchService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.HashMap;

public class DispatchApplyActivity extends BaseActivity{
	DispatchService dispatchService = new DispatchService(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dispatch_apply);
		activity = this;
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		
		initView();
		initData();
	}
	
	
	
	@Override
	protected void initView() {
		// Each map's "name" value is shown in dispatch_apply_item_name.
		adapter = new SimpleAdapter(this, list,
				R.layout.dispatch_apply_item, new String[] { "name" },
				new int[] { R.id.dispatch_apply_item_name });
		setListAdapter(adapter);
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		
		Intent intent = new Intent();
		// The row position indexes pageData's list directly. This works because list is rebuilt
		// from that list in the same order.
		Dispatch dispatch = (Dispatch) pageData.getList().get(position);
		intent.putExtra("dispatch",dispatch);
		intent.setClass(activity, DispatchApplyContentActivity.class);
		startActivityForResult(intent, 11);
		
	}
	
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}
	
	class UpdateThread extends Thread{
		@Override
		public void run() {
			// Each run appends a page to pageData instead of replacing it.
			pageData.addPageData(dispatchService.getApplyList(2));
			// list is rebuilt in full from every loaded page, so it keeps one row per Dispatch; the
			// adapter reads it, so it is changed on the main thread.
			runOnUiThread(new Runnable() { public void run() {
				list.clear();
				for(int i=0;i<pageData.getList().size();i++){
					HashMap<String,String> map = new HashMap<String, String>();
					map.put("name", ((Dispatch)pageData.getList().get(i)).getTypeName());
					list.add(map);
				}
			} });
			// Posted after the rebuild runnable is queued. The progress dialog is closed last.
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}
}
