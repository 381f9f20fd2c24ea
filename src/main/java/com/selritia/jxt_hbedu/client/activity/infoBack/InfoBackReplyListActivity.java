/*
 * Lists the replies to one question and lets the user post a new reply. The question id comes from
 * the "infoback_id" long extra. UpdateThread fetches the reply list on a worker thread, then
 * refills the inherited pageData and the infobacks list on the main thread, and ListAdapter draws
 * its rows from infobacks. Submitting starts sendThread, which posts the text box contents with
 * the public flag and passes the service's result code to ResultHandler. On result 1 it starts a
 * fresh UpdateThread and clears the text box through mHandler.
 */
package com.selritia.jxt_hbedu.client.activity.infoBack;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.ResultHandler;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.infoBack.InfoBack;
import com.selritia.jxt_hbedu.client.service.infoBack.InfoBackService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题回复列表
 */
public class InfoBackReplyListActivity extends BaseActivity {
	private TextView nameText, timeText, contentText;
	InfoBackService infoBackService = new InfoBackService(this);
	List<InfoBack> infobacks = new ArrayList<InfoBack>();
	private CheckBox cb;
	private EditText edit;
	private Button summit;
	private String content = "";
	/**
	 * Starts true and follows the checkbox, which init sets from this value. It is sent with each
	 * reply as the public flag.
	 */
	private boolean isOpen = true;
	private Button refresh;
	private TextView currentUserText;
	private long infobackId;//问题id
	private ProgressDialog mProgressDialog;
	private ResultHandler mResultHandler;// 消息处理器

	/**
	 * Created on the main thread with the activity, so the text box is cleared where views may be
	 * changed. Only message 1 has an effect.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				edit.setText("");
				break;
			default:
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoback_reply_list);
		/**
		 * 创建公共头
		 */
		TopBar topbar = new TopBar(this);
		topbar.bindData();

		activity = this;
		//问题id
		infobackId = activity.getIntent().getLongExtra("infoback_id", -1);
		//注册消息处理器
		mResultHandler = new ResultHandler(activity);
		// 初始化刷新，获取服务端传过来的数据
		initData();
		// 初始化界面，并实现listview
		initView();
		// 初始化控件，添加监听事件
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * 初始化listView
	 */
	public void initView() {
		// ListAdapter reads infobacks directly, so the row count always equals that list's size.
		adapter = new ListAdapter();
		setListAdapter(adapter);
		super.initView();
	}

	/*
	 * 初始化控件，添加监听事件
	 */
	private void init() {
		cb = (CheckBox) findViewById(R.id.info_reply_checkbox);
		edit = (EditText) findViewById(R.id.et_infoback_talk);
		summit = (Button) findViewById(R.id.btn_infoback_send);

		cb.setChecked(isOpen);
		// 设置是否公开
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isOpen = true;
				} else {
					isOpen = false;
				}
			}
		});
		// 监听提交按钮
		summit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is kept in a field so that sendThread can dismiss it once the service
				// call returns.
				mProgressDialog = ProgressDialog.show(activity, "请稍后", "正在发送中...");
				new sendThread().start();
			}
		});
	}

	/*
	 * 获取更新数据线程
	 */
	protected Thread getThread() {
		return new UpdateThread();
	}

	/*
	 * listitem数据
	 */
	class ListAdapter extends BaseAdapter {
		public int getCount() {
			return infobacks.size();
		}

		/**
		 * Returns the boxed position, not the reply; code that needs the reply must index
		 * infobacks.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call and convertView is ignored. The three TextView
		 * fields are reassigned for each row, so after a layout pass they point at the last row
		 * built.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// 填充item布局文件
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.infoback_reply_list_item,
					null);
			nameText = (TextView) view.findViewById(R.id.infoback_reply_name);
			timeText = (TextView) view.findViewById(R.id.infoback_reply_time);
			contentText = (TextView) view
					.findViewById(R.id.info_back_reply_content);

			InfoBack reply = infobacks.get(position);
			nameText.setText(reply.getSenderName());
			timeText.setText(reply.getSendTime());
			contentText.setText(reply.getContent());
			return view;
		}
	}

	// 开启线程获取信息
	class UpdateThread extends Thread {
		/**
		 * Clears and refills infobacks on the main thread, where getView reads the same list; the
		 * fetch stays on this worker thread.
		 */
		public void run() {
			runOnUiThread(new Runnable() { public void run() {
			infobacks.clear();
			adapter.notifyDataSetChanged();
			} });
			// pageData is emptied first so addPageData holds only this question's reply list and
			// nothing is appended twice; it changes on the main thread too.
			final PageData replies = infoBackService
					.getInfoBackReplyList(infobackId);
			runOnUiThread(new Runnable() { public void run() {
			pageData.getList().clear();
			pageData.addPageData(replies);
			List ls = pageData.getList();
			for (int i = 0; i < ls.size(); i++)
				infobacks.add((InfoBack) ls.get(i));
			} });
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}

	/*
	 * 提交数据到服务端线程
	 */
	class sendThread extends Thread {
		@Override
		public void run() {
			// The text is read on the worker thread at send time, and content keeps the last
			// submitted text.
			content = edit.getText().toString();
			// The result code becomes the message what for ResultHandler. Only 1 triggers the
			// reload and the clearing of the text box.
			int result = infoBackService.sendReply(infobackId, isOpen, content);
			mProgressDialog.dismiss();
			mResultHandler.mResultHandler.sendEmptyMessage(result);
			if(result == 1) {
				// Reloads the whole reply list so the reply just sent appears along with the
				// earlier ones.
				new UpdateThread().start();
				mHandler.sendEmptyMessage(1);
			}
		}
	}

}
