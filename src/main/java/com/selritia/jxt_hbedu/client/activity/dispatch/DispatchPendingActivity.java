/*
 * Shows the user's pending dispatches as a list and opens the tapped one for handling. Each
 * onResume empties the held page, then initData shows a progress dialog and starts UpdateThread.
 * That thread fetches one page for the current pageNum from DispatchService and copies its items
 * into list. Message 0 on the handler then calls initView, which sets a new ListAdapter and the
 * click listener. Row count comes from pageData while row text comes from list, so both must hold
 * the same items in the same order. A tap lowers the newNum count kept in shared preferences and
 * starts DispatchTransactTab with the chosen Dispatch.
 */
package com.selritia.jxt_hbedu.client.activity.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Dispatch;
import com.selritia.jxt_hbedu.client.service.dispatch.DispatchService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办列表
 */
public class DispatchPendingActivity extends Activity{
	/**
	 * Preferences file that holds the newNum count. The editor is kept as a field so each item
	 * click can write the count back without reopening it.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	List<Dispatch> list=new ArrayList<Dispatch>();
	DispatchService service=new DispatchService(this); // 公文Service
	protected PageData pageData = new PageData(); // 用于存储分页信息
	protected int pageNum = Global.pageNum; // 当前页码
	/**
	 * Count loaded from newNum in onCreate. Each item click lowers it by one and saves it straight
	 * back, so 3 becomes 2 after one tap.
	 */
	private int msgNum=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dispatch_pending);
		TopBar bar = new TopBar(this);
		bar.bindData();
		// Mode 0 is MODE_PRIVATE.
		prefs = getSharedPreferences("com.selritia.oa.widget.ringsetting", 0);
		editor = prefs.edit();
		msgNum = prefs.getInt("newNum", 0);
	}

	/** 页面初始化 */
	@Override
	protected void onResume() {
		// Emptying the page and notifying any existing adapter makes the list show no rows while
		// the reload runs, and the next fetch starts from an empty page.
		pageData.getList().clear();
		ListView dispatchList = (ListView) findViewById(android.R.id.list);
		// The adapter is null on the first resume, because initView only runs after the first load
		// finishes.
		if (dispatchList.getAdapter() != null)
			((BaseAdapter) dispatchList.getAdapter()).notifyDataSetChanged();
		initData();
		super.onResume();
	}

	/** 获取数据 */
	protected void initData() {
		Utils.showProgressDialog(this, "请稍候", "数据加载中...");
		Thread thread = new UpdateThread();
		thread.start();
	}

	/**
	 * Called from the handler after each load, so every load sets a new ListAdapter on the
	 * ListView instead of refreshing the old one.
	 */
	protected void initView() {

		ListView dispatchList = (ListView) findViewById(android.R.id.list);
		ListAdapter adapter=new ListAdapter();
		dispatchList.setAdapter(adapter);
		dispatchList.setOnItemClickListener(itemClick);
	}
	
	/**
	 * Reads pageData for size and items but list for row text, so any position valid in pageData
	 * must also be valid in list. UpdateThread keeps the two equal by rebuilding list from
	 * pageData.
	 */
	class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return pageData.getList().get(position);
		}

		@Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener works from the position instead.
            return 0;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout  ll=null;
			// A new row is inflated on every call and convertView is not reused, so no icon
			// carries over from another row.
			ll=(LinearLayout) LayoutInflater.from(DispatchPendingActivity.this).inflate(R.layout.dispatch_pending_item, null);
			TextView title=(TextView)ll.findViewById(R.id.dispatch_pending_item_title);
			title.setText(list.get(position).getDispatchName());
			TextView userName=(TextView)ll.findViewById(R.id.dispatch_pending_item_user);
			userName.setText(list.get(position).getApplyTime());
			TextView view=(TextView)ll.findViewById(R.id.dispatch_pending_item_time);
			TextView typeText=(TextView)ll.findViewById(R.id.dispatch_pending_item_type_text);
			ImageView typeIcon=(ImageView)ll.findViewById(R.id.dispatch_pending_item_type_icon);
			// Priority 0 shows 一般 with the layout's default icon, and 1 or 2 show 紧急 or 特急 with
			// the fire icon. Any other value leaves both the text and the icon as the layout
			// defines them.
			if(list.get(position).getPriority()==0){
				typeText.setText("一般");
			}else if(list.get(position).getPriority()==1){
				typeText.setText("紧急");
				typeIcon.setImageResource(R.drawable.dispatch_fire);
			}else if(list.get(position).getPriority()==2){
				typeText.setText("特急");
				typeIcon.setImageResource(R.drawable.dispatch_fire);
			}
			return ll;
		}
	}

	protected class UpdateThread extends Thread {
		@Override
		public void run() {
			// The page is fetched off the main thread; pageData and list, which the adapter reads,
			// are changed on the main thread, before the handler gets message 0.
			final PageData pd = service.getPendingList(Global.pageSize,pageNum);
			runOnUiThread(new Runnable() { public void run() {
				pageData.addPageData(pd);
				// list is rebuilt from the whole of pageData rather than appended to, so it
				// mirrors pageData item for item.
				list.clear();
				for (int i = 0; i < pageData.getList().size(); i++) {
					Dispatch dispatch = (Dispatch) pageData.getList().get(i);

					/**添加实体类*/
					list.add(dispatch);
				}
			} });
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}

	/**
	 * Created on the main thread while the activity is built, so message 0 from the worker runs
	 * initView there. Other message codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initView();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 // The counter is lowered and committed before the next screen starts; commit writes
			 // synchronously.
			 DispatchPendingActivity.this.msgNum--;
			 editor.putInt("newNum", DispatchPendingActivity.this.msgNum);
			 editor.commit();
			 
			Intent intent = new Intent();
			// The Dispatch is taken from pageData at the tapped position and passed as an extra
			// together with its transactType.
			Dispatch dispatch = (Dispatch) pageData.getList().get(position);
			intent.putExtra("dispatch", dispatch);//传递dispatch实体类
			intent.putExtra("transactType", dispatch.getTransactType());
			intent.setClass(DispatchPendingActivity.this, DispatchTransactTab.class);
			startActivity(intent);
		}
	};
}
