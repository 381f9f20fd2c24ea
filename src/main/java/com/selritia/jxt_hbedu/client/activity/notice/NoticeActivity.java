/*
 * Lists notices from NoticeService with unread ones first and opens NoticeContentActivity on a
 * tap. UpdateThread, supplied by getThread, fills pageData; when the "pending" extra is set it
 * keeps only unread notices and fetches further pages until "number" of them are collected. Its
 * results are copied into notices and noticeIds on the UI thread, where ListAdapter reads them.
 * Opening an unread notice marks it read and lowers the "newNum" counter stored in shared
 * preferences.
 */
package com.selritia.jxt_hbedu.client.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.notice.Notice;
import com.selritia.jxt_hbedu.client.service.notice.NoticeService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 */
public class NoticeActivity extends BaseActivity {

	NoticeService noticeService = new NoticeService(this);
	/**
	 * Set from the "pending" extra; when true only unread notices are gathered.
	 */
	private Boolean tag = false;
	/**
	 * Unread count to gather in pending mode, also set as the page's record count.
	 */
	private int number = 0;
	/**
	 * Overwritten by each getView call, so they hold the views of the last row built.
	 */
	private ImageView img_isRead;
	private TextView text1;
	private TextView text2;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Backs the adapter, so a list position indexes it directly; noticeIds holds the same notices'
	 * ids in the same order for the content screen.
	 */
	List<Notice> notices = new ArrayList<Notice>();
	private int msgNum=0;
	private ArrayList<String> noticeIds=new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice);	
		activity = this;
		TopBar top = new TopBar(this);
		top.bindData();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras tag and number keep false and 0.
		if (bundle != null) {
			tag = bundle.getBoolean("pending");
			number = bundle.getInt("number");
		}
		prefs = getSharedPreferences("com.selritia.oa.widget.ringsetting",
				MODE_PRIVATE);
		editor = prefs.edit();
		msgNum = prefs.getInt("newNum", 0);
		initData();
		initView();
	}

	
	@Override
	public void onResume(){
		handler.sendEmptyMessage(0);
		super.onResume();
	}
	public void initView() {
		adapter = new ListAdapter();
		setListAdapter(adapter);
		super.initView();
	}

	
	/**
	 * Builds a new list of the notices whose getIsRead is false, in their original order, leaving
	 * the argument unchanged.
	 */
	protected ArrayList<Notice> getUnreadNoticeList(ArrayList<Notice> allNoticeList) {
		
		ArrayList<Notice>newList = new ArrayList<Notice>();
		
		for (int i = 0; i < allNoticeList.size(); i++) {
			if(!allNoticeList.get(i).getIsRead()){
				newList.add(allNoticeList.get(i));
			}
		}
		return newList;
	}

	public void onListItemClick(ListView l, View v, int position, long id) {

		// For example, with msgNum 3, opening an unread notice stores 2; opening it again changes
		// nothing, as it is now marked read.
		Intent intent = new Intent();
		Notice notice = notices.get(position);
		// Only a notice that was not read yet lowers the stored unread count.
		if (!notice.getIsRead()) {
			msgNum--;
			editor.putInt("newNum",msgNum);
			editor.commit();
		}
		// Marking it read in memory makes the row draw as read and keeps a second tap from
		// lowering the count again.
		notice.setIsRead(true);
		notices.set(position, notice);
		intent.putExtra("notice", notice);
		intent.putStringArrayListExtra("notice_ids", noticeIds);
		intent.setClass(NoticeActivity.this, NoticeContentActivity.class);
		startActivity(intent);
	}

	@Override
	public Thread getThread() {
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		public UpdateThread() {
			
		}

		public void run() {
			// notices is what the adapter reads, so it is changed on the UI thread.
			runOnUiThread(new Runnable() { public void run() {
			notices.clear();
			noticeIds.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			} });
			pageData.addPageData(noticeService.getNoticeList(Global.pageSize,
					pageNum));
			// With the pending flag only unread notices are listed, so the filter comes before
			// the rows are built.
			if (tag) {
				//获取未读列表
				pageData.setList(getUnreadNoticeList(pageData.getList()));
				// The next page is fetched before the loop, so it is requested even when the first
				// page already holds enough unread notices; the list can end up longer than
				// number.
				PageData tmp = noticeService.getNoticeList(Global.pageSize, ++pageNum);
				// A page without rows ends the search too, should fewer notices be unread than
				// the number given.
				while(pageData.getList().size() < number && tmp != null && tmp.getList().size() > 0) {//分页获取
					pageData.getList().addAll(getUnreadNoticeList(tmp.getList()));
					tmp = noticeService.getNoticeList(Global.pageSize, ++pageNum);
				}
				// The count is number whatever was found.
				pageData.setRecordCount(number);//设置总条数
			}

			final List<Notice> ls = pageData.getList();
			// Two passes put unread notices before read ones, each in page order: R1, U2, R3, U4
			// becomes U2, U4, R1, R3.
			runOnUiThread(new Runnable() { public void run() {
			for (int i = 0; i < ls.size(); i++) {
				if(!ls.get(i).getIsRead()){
					notices.add(ls.get(i));
					noticeIds.add(ls.get(i).getNoticeId()+"");
				}
			}
			for (int i = 0; i < ls.size(); i++) {
				if(ls.get(i).getIsRead()){
					notices.add(ls.get(i));
					noticeIds.add(ls.get(i).getNoticeId()+"");
				}
			}
			} });
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the notice.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) NoticeActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, so styling from an earlier notice never carries
			// over.
			convertView = mInflater.inflate(R.layout.notice_item, null);

			img_isRead = (ImageView) convertView
					.findViewById(R.id.img_notice_isRead);
			text1 = (TextView) convertView.findViewById(R.id.notice_title);
			text2 = (TextView) convertView.findViewById(R.id.notice_time);

			Notice notice= notices.get(position);

			// Read rows hide the icon; unread rows keep it and get a bold dark-gray title.
			if (notice.getIsRead()) {
				img_isRead.setBackgroundResource(R.drawable.msg_icon);
				img_isRead.setVisibility(View.GONE);
			} else {
				img_isRead.setBackgroundResource(R.drawable.msg_icon);
				text1.setTextColor(Color.DKGRAY);
				text1.setTypeface(Typeface.DEFAULT_BOLD);
			}
			
			text1.setText(notice.getNoticeTitle());
			text2.setText(notice.getNoticeTime());

			return convertView;
		}
	}
}
