/*
 * Lists sent messages page by page, using the inherited pageData, pageNum and handler.
 * UpdateThread fetches a page with MessageService on a worker thread and appends it to pageData on
 * the UI thread. The adapter reads Message objects straight from pageData, so there is no separate
 * row list to keep aligned. Tapping a row opens MessageSendActivity with the Message at that
 * position.
 */
package com.selritia.jxt_hbedu.client.activity.message;

import android.content.Context;
import android.content.Intent;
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
import com.selritia.jxt_hbedu.client.datamodel.message.Message;
import com.selritia.jxt_hbedu.client.service.message.MessageService;
import com.selritia.jxt_hbedu.client.util.Utils;

public class MessageSendWaitListActivity extends BaseActivity {
	ImageView img_state;// 短信状态
	TextView content;// 短信内容
	TextView userName;// 处理人
	TextView time;// 发送时间
	/**
	 * Built during field initialisation, with this activity as its context.
	 */
	MessageService messageService = new MessageService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_send_waitlist);
		activity = this;
		TopBar topbar = new TopBar(this);
		topbar.bindData();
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
			// Counts pageData directly, so the count and the Message read in getView come from the
			// same list.
			return pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Message. Data is fetched from pageData by
			// index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView. It uses the received-list
			// row layout, whose checkbox is left untouched here.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(
					R.layout.message_receivelist_item, null);

			// 获取页面的控件，然后设置数值
			img_state = (ImageView) itemView.findViewById(R.id.message_state_img);
			content = (TextView) itemView.findViewById(R.id.message_item_content);
			userName = (TextView) itemView.findViewById(R.id.message_send_user);
			time = (TextView) itemView.findViewById(R.id.message_receive_time);

			Message message = (Message) pageData.getList().get(position);
			String tmpState = message.getState();
			// Two fixed state strings choose the success or failure icon. Other or null states
			// keep the layout's default background.
			if(tmpState!=null && "\u53d1\u9001\u6210\u529f".equals(tmpState)){
				img_state.setBackgroundResource(R.drawable.send_succeed);
			}else if(tmpState!=null && "\u53d1\u9001\u5931\u8d25".equals(tmpState)){
				img_state.setBackgroundResource(R.drawable.send_fail);
			}
			content.setText(message.getMessageContent());
			// Shows the receiver's name when non-empty, otherwise the receiving phone number.
			if(message.getReceiverName()!= null && !(message.getReceiverName().equalsIgnoreCase(""))){
				userName.setText(message.getReceiverName());
			}else{
				userName.setText(message.getRecvPhone());
			}
			time.setText(message.getSendTime());
			return itemView;
			
		}
	}

	class UpdateThread extends Thread {
		public void run() {
			// The adapter reads pageData, so the page is added on the main thread.
			final PageData page = messageService.getMessageList(Global.pageSize,
					pageNum, 1);
			runOnUiThread(new Runnable() { public void run() { pageData.addPageData(page); } });
			// The inherited handler receives what = 0 once the append has been posted.
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Message message = new Message();
		// position indexes pageData directly, the same list getView reads.
		message = (Message) pageData.getList().get(position);
		Intent intent = new Intent();
		intent.putExtra("message", message);
		intent.setClass(activity, MessageSendActivity.class);
		startActivity(intent);
	}

	@Override
	protected Thread getThread() {
		// Returns a new UpdateThread on each call, because a Java Thread object can be started
		// only once.
		return new UpdateThread();
	}

}
