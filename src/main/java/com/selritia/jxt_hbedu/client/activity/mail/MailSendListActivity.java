/*
 * Lists the user's sent mail, loaded page by page through MailService, and lets rows be checked
 * and deleted in bulk. UpdateThread appends a page to pageData and rebuilds the inherited list of
 * row maps and the parallel mailIds, and ListAdapter draws those maps. Checking a row updates its
 * "isCheck" entry and the inherited position map. initTool then recounts the checked rows into ids
 * and shows the toolbar, whose delete button hands ids to deleteMail. list, pageData and mailIds
 * must stay index-aligned, because rows, detail clicks and deletions address all three by the same
 * position.
 */
package com.selritia.jxt_hbedu.client.activity.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.mail.Mail;
import com.selritia.jxt_hbedu.client.service.mail.MailService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 发送邮件列表
 */
public class MailSendListActivity extends BaseActivity {
	/**
	 * Passed to MailService.getList as the mail type, so the loader asks for sent mail.
	 */
	public static final int TYPE_SEND = 0; // 邮件类型 - receive:接收 send:发送
	MailService mailService = new MailService(this);
	private int result;
	ImageView img_state;
	CheckBox checkBox;
	TextView userName;
	TextView time;
	TextView title;
	int num;
	TextView count;
	RelativeLayout topTool;
	private List<Long> ids = new ArrayList<Long>();
	/**
	 * String forms of every loaded mail id, in list order; the whole list goes to the detail
	 * screen with each click.
	 */
	private ArrayList<String> mailIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_list_view);
		activity = this;

		// 顶部栏内容
		TopBar topBar = new TopBar(this);
		topBar.bindData();

		initView();
		initData();
	}

	@Override
	protected void initView() {
		adapter = new ListAdapter();
		setListAdapter(adapter);
		super.initView();
	}

	// 初始化新工具
	private void initTool() {
		// Rebuilds the selection from scratch on each call: the counter and ids are reset, then
		// refilled from the rows whose "isCheck" is "1". For example, with rows 0 and 2 checked
		// out of four, ids holds their two mail ids and the counter shows 2.
		num = 0;
		ids.clear();
		topTool = (RelativeLayout) findViewById(R.id.new_mail_tools);
		topTool.setVisibility(LinearLayout.VISIBLE);
		count = (TextView) topTool.findViewById(R.id.id_count);
		Button deleteButton = (Button) topTool
				.findViewById(R.id.bt_mail_delete);
		Button closeButton = (Button) topTool.findViewById(R.id.close_tool);

		CheckBox selectAllBox = (CheckBox) topTool
				.findViewById(R.id.mail_tool_checkbox);

		for (Iterator<HashMap<String, String>> iterator = list.iterator(); iterator
				.hasNext();) {
			HashMap<String, String> temp = iterator.next();
			if (temp.get("isCheck").toString().equals("1")) {
				num++;
				ids.add(Long.parseLong(temp.get("mailId")));

			}
			count.setText("" + num);
		}

		// Listeners are set again on every call; the toolbar views keep only the latest ones, and
		// those act on the same fields.
		selectAllBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						selectAll(isChecked);
					}
				});

		// 关闭列表删除工具条
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topTool.setVisibility(LinearLayout.GONE);
			}
		});

		// 处理数据
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteMail(ids);
			}
		});
	}

	// 全选
	private void selectAll(boolean isSelectAll) {
		// Selecting all adds only ids not yet in ids, so no id is listed twice. With five rows of
		// which two were checked, three ids are added and the counter shows 5. Clearing empties
		// ids and unchecks every row in both list and map.
		if (isSelectAll) {
			int pos = 1;
			for (int i = 0; i < list.size(); i++) {
				Long id = Long.parseLong(list.get(i).get("mailId"));
				if (!contain(id)) {
					ids.add(id);
					list.get(i).put("isCheck", "1");
					map.put(i, true);
					// pos counts only the newly added ids, starting at 1.
					Log.i("mails", "come in:" + pos++);
				}
				count.setText(list.size() + "");
			}
		} else {
			ids.clear();
			count.setText("0");
			for (int i = 0; i < list.size(); i++) {
				list.get(i).put("isCheck", "0");
				map.put(i, false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	// 判断ids中是否有id
	private boolean contain(long id) {
		boolean found = false;
		for (int i = 0; i < ids.size(); i++) {
			// ids.get(i) is unboxed to a long here, so mail ids are compared by value, not by
			// reference.
			if (ids.get(i) == id) {
				found = true;
				break;
			}
		}
		return found;
	}

	// 删除数据的处理
	private void deleteMail(List<Long> ids) {
		// Checked rows are dropped from the visible list before the server calls run. A row stays
		// removed even when its delete fails. pageData and mailIds hold the same mails in the same
		// order, so their rows go too.
		Iterator<?> mails = pageData.getList().iterator();
		Iterator<String> mailId = mailIds.iterator();
		for (Iterator<HashMap<String, String>> iterator = list.iterator(); iterator
				.hasNext();) {
			HashMap<String, String> temp = iterator.next();
			// The other two iterators advance in step with the row iterator, so each remove drops
			// the same position from all three lists.
			mails.next();
			mailId.next();
			if (temp.get("isCheck").toString().equals("1")) {
				iterator.remove();
				mails.remove();
				mailId.remove();
			}
		}
		count.setText("0");
		// Only a delete call returning 1 counts. The toast reports that count, or a failure
		// message when none succeeded.
		result = 0;
		// 删除数据 result - 删除成功的个数
		for (int i = 0; i < ids.size(); i++) {
			if (mailService.delete(ids.get(i)) == 1) {
				result++;
			}
		}
		if (result == 0) {
			Toast.makeText(getApplicationContext(), "删除失败", 1000).show();
		} else {
			Toast.makeText(getApplicationContext(), "成功删除" + result + "邮件", 1000)
					.show();
		}
		// The position-keyed maps are cleared before initMap and initBgMap run, and a fresh
		// adapter is installed, because the removed rows shifted every later position.
		map.clear();
		bgMap.clear();
		initMap();
		initBgMap();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row's tag holds its position, set in getView, so p and position name the same row.
		// The tap is mirrored into the checkbox, the map and the row's "isCheck", and initTool
		// then recounts the selection in either case.
		int p = Integer.parseInt(v.getTag().toString());
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.mail_checkbox);
		checkBox.toggle();
		map.put(position, checkBox.isChecked()); // 将CheckBox的选中状况记录下来
		if (checkBox.isChecked()) {
			list.get(p).put("isCheck", "1");
			this.initTool();
		} else {
			list.get(p).put("isCheck", "0");
			this.initTool();
		}
	}

	@Override
	protected Thread getThread() {
		// Supplies UpdateThread as the loading thread for this screen.
		return new UpdateThread();
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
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
			// A new row view is inflated on every call and convertView is not reused. The
			// activity-level view fields end up pointing at the row built last.
			LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item = factory.inflate(R.layout.mail_item, null);
			img_state = (ImageView) item.findViewById(R.id.ImageView_mail);
			checkBox = (CheckBox) item.findViewById(R.id.mail_checkbox);
			userName = (TextView) item.findViewById(R.id.TextView_mail_username);
			time = (TextView) item.findViewById(R.id.TextView_mail_date);
			title = (TextView) item.findViewById(R.id.TextView_mail_title);
			LinearLayout layout = (LinearLayout) item
					.findViewById(R.id.mail_item_body);
			// Every clickable part of the row carries its position as its tag, and the click
			// handlers parse it back to an index.
			layout.setTag(position);
			item.setTag(position);
			title.setTag(position);
			checkBox.setTag(position);

			String tmpState = list.get(position)
					.get("state");
			// The read, partly read and deleted states all get the read icon, and the unread state
			// gets the unread icon. A null or any other state sets no background.
			if (tmpState != null && tmpState.equals("已阅读")) {
				img_state.setBackgroundResource(R.drawable.message_read);
			} else if (tmpState != null && tmpState.equals("未阅读")) {
				img_state.setBackgroundResource(R.drawable.message_unread);
			} else if (tmpState != null && tmpState.equals("部分阅读")) {
				img_state.setBackgroundResource(R.drawable.message_read);
			} else if (tmpState != null && tmpState.equals("已删除")) {
				img_state.setBackgroundResource(R.drawable.message_read);
			}

			userName.setText(list.get(position)
					.get("name"));
			time.setText(list.get(position)
					.get("time"));
			title.setText(list.get(position)
					.get("title"));

			// Checkbox state comes from the position map once the map has entries; until then each
			// box keeps its inflated default.
			if (map.size() != 0) {
				checkBox.setChecked(map.get(position));
			}

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					// The tag index picks the Mail from pageData, which lines up with the list
					// rows; the detail screen also receives every loaded mail id.
					Mail item = (Mail) pageData.getList().get(p);
					Intent intent = new Intent();
					intent.putStringArrayListExtra("mail_ids", mailIds);
					intent.putExtra("mail", item);
					// 表示从SendItem点击过去，为1；表示从ReceiveItem点击过去，为0
					intent.putExtra("where", 1);
					intent.setClass(activity, MailSendDetailTab.class);
					startActivity(intent);
				}
			});

			return item;
		}
	}

	/** 更新线程 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			// The service page is appended to pageData, and the loop then turns each mail of all
			// pages loaded so far into a row map for the adapter.
			pageData.addPageData(mailService.getList(Global.pageSize, pageNum,
					TYPE_SEND));
			// The rebuild of list and mailIds is posted to the UI thread. Every row starts
			// unchecked, so a reload drops all "isCheck" marks while the position map is left as
			// it is.
			runOnUiThread(new Runnable() { public void run() {
			list.clear();
			mailIds.clear();

			for (int i = 0; i < pageData.getList().size(); i++) {
				Mail mail = (Mail) pageData.getList().get(i);
				HashMap<String, String> mailMap = new HashMap<String, String>();
				mailMap.put("mailId", "" + mail.getMailId());
				mailMap.put("name", mail.getReceiverList());
				mailMap.put("title", mail.getTitle());
				mailMap.put("time", mail.getSendTime());
				mailMap.put("state", mail.getState());
				mailMap.put("isCheck", "0"); // 表示列表中CheckBox状况的默认值
				mailMap.put("content", mail.getContent());
				list.add(mailMap);
				mailIds.add(mail.getMailId()+"");
			}
			} });
			// The handler message and the dialog dismissal are issued from the worker thread right
			// after the post.
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}
}
