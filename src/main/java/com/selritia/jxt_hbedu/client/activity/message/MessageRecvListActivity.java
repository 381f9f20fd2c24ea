/*
 * Lists received messages page by page, using the inherited pageData, list, pageNum and handler.
 * UpdateThread fetches a page with MessageService and appends it to pageData. On the UI thread it
 * then rebuilds list as one string map per message, and the adapter renders list. Tapping a row
 * opens MessageRecvActivity with the Message at the same index in pageData. The tap also lowers a
 * "newNum" count kept in shared preferences. Checkbox state is recorded in each map's "isCheck"
 * entry.
 */
package com.selritia.jxt_hbedu.client.activity.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.message.Message;
import com.selritia.jxt_hbedu.client.service.message.MessageService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.HashMap;

public class MessageRecvListActivity extends BaseActivity {
	/**
	 * Created during field initialisation, with this activity as its context, before onCreate
	 * runs.
	 */
	MessageService messageService = new MessageService(this);
	CheckBox checkBox;
	ImageView img_state; // 短信状态
	TextView content; // 内容
	TextView userName; // 发送联系人
	TextView time; // 发送时间

	private ImageView moreAction; // 菜单按钮
	@SuppressWarnings("unused")
	private boolean visible = false; // 批量删除按钮的初始显示状态
	private LinearLayout delSeleted; // 删除按钮

	/**
	 * Shared preferences holding the "newNum" count, read once in onCreate into msgNum.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * In-memory copy of "newNum". Each row tap decrements it and writes it back, so 3 becomes 2.
	 * It is not reread after onCreate.
	 */
	private int msgNum = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_recvlist);
		// The row click listener uses this inherited field as the Intent's context.
		activity = this;
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		prefs = getSharedPreferences("com.selritia.oa.widget.ringsetting",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
		msgNum = prefs.getInt("newNum", 0);
		initView();
		initData();
	}

	@SuppressWarnings("unchecked")
	protected void initView() {
		adapter = new ListAdapter();
		setListAdapter(adapter);
		super.initView();
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts list, not pageData. The two have equal length because UpdateThread rebuilds
			// list in full from pageData after each page.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row data. Data is looked up by index in
			// list or pageData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored. The view fields
			// below therefore always refer to the most recently built row.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(
					R.layout.message_receivelist_item, null);
            
			// 找到各个子视图
			img_state = (ImageView) itemView.findViewById(R.id.message_state_img);
			checkBox = (CheckBox) itemView.findViewById(R.id.message_checkbox);
			content = (TextView) itemView.findViewById(R.id.message_item_content);
			userName = (TextView) itemView.findViewById(R.id.message_send_user);
			time = (TextView) itemView.findViewById(R.id.message_receive_time);			
		
			// 显示消息已读或未读状态
			String tmpState = list.get(position).get("state");
			// Two fixed state strings pick the read or unread icon. Any other or null state keeps
			// the layout's default background.
			if(tmpState!=null && "\u5df2\u5904\u7406".equals(tmpState)){
				img_state.setBackgroundResource(R.drawable.message_read);
			}else if(tmpState!=null && "\u672a\u5904\u7406".equals(tmpState)){
				img_state.setBackgroundResource(R.drawable.message_unread);
			}
			
			content.setText(list.get(position).get("content"));		
			userName.setText(list.get(position).get("name"));
			time.setText(list.get(position).get("time"));
			// The position is stored on both the checkbox and the row so that their listeners can
			// find the entry again.
			checkBox.setTag(position);
			
			itemView.setTag(position);

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The tag holds the row position, so p indexes list directly. "1" marks the
					// row checked and "0" unchecked, matching the "0" each map starts with.
					int p = Integer.parseInt(buttonView.getTag().toString());
					if (isChecked) {
						list.get(p).put("isCheck", "1");
					} else {	
						list.get(p).put("isCheck", "0");
					}
				}
			});
			
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 更新新短信数目
					Message message = new Message();
					// p indexes pageData, which works because list was built from pageData in the
					// same order.
					int p = Integer.parseInt(v.getTag().toString());
					message = (Message) pageData.getList().get(p);					
					// The count drops by one per tap. It is saved with commit, which returns only
					// after the write is done.
					msgNum = msgNum -1;
					editor.putInt("newNum",msgNum);
					editor.commit();
					Intent it1= new Intent();
					it1.putExtra("message", message);					
					it1.setClass(activity, MessageRecvActivity.class);
					startActivity(it1);
					
				}
			});
			return itemView;
		}
	}

	/**
	 * Runs off the UI thread: appends the next page, then rebuilds list from all pages loaded so
	 * far on the UI thread.
	 */
	class UpdateThread extends Thread {
		public void run() {
			// Requests page pageNum of Global.pageSize messages with 2 as the last argument;
			// MessageSendWaitListActivity passes 1.
			pageData.addPageData(messageService.getMessageList(Global.pageSize,
					pageNum, 2));
			// Cleared and refilled in full so list stays index-aligned with pageData; on the UI
			// thread, as the adapter reads list there.
			runOnUiThread(new Runnable() { public void run() {
			list.clear();
			for (int i = 0; i < pageData.getList().size(); i++) {
				Message message = (Message) pageData.getList().get(i);
				HashMap<String, String> messageMap = new HashMap<String, String>();
				// 联系人为发信人名，找不到人名则显示号码
				String tel="";			
				// Same fallback as the detail screen: the sender's name when non-empty, otherwise
				// the sender's phone.
				if(message.getSenderName() != null && !(message.getSenderName().equals(""))){
				    tel = message.getSenderName();
				}else {
					tel = message.getSenderPhone();
				}
				messageMap.put("name", tel);
				messageMap.put("state", message.getState());
				messageMap.put("time", message.getSendTime());
				messageMap.put("content", message.getMessageContent());
				// Every rebuilt entry starts unchecked, so checkbox choices are reset whenever a
				// new page loads.
				messageMap.put("isCheck", "0");
				list.add(messageMap);
			}
			} });
			// The inherited handler is sent what = 0 to report that a page has arrived.
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Message message = new Message();
		message = (Message) pageData.getList().get(position);
		Intent intent = new Intent();
		intent.putExtra("message", message);
		intent.setClass(activity, MessageRecvActivity.class);
		startActivity(intent);
	}

	@Override
	protected Thread getThread() {
		// Returns a new UpdateThread on each call, because a Java Thread object can be started
		// only once.
		return new UpdateThread();
	}
}
