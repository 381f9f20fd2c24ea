/*
 * Runs one chat screen: onCreate loads the newest page of stored lines for this contact, marks
 * them read and registers a receiver, and sending, the face picker and the history dialog all work
 * on the shared talkList shown through TalkAdapter. The network send runs on a worker thread,
 * while the database insert and list change after it happen on the UI thread. Text markers of the
 * form [fN] are drawn as inline images wherever lines are shown. The receiver registered in
 * onCreate is unregistered in onDestroy, so the two must stay paired.
 */
package com.selritia.jxt_hbedu.client.activity.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.im.Im;
import com.selritia.jxt_hbedu.client.db.im.ImDbControler;
import com.selritia.jxt_hbedu.client.service.im.ImService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 即时聊天：与一个联系人的对话。显示本地数据库中最近的聊天记录并标为已读，发送（1119）后把这一句存入本地数据库；
 * 列表页的定时器收到新消息时（广播），从本地数据库取出这个联系人未读的消息显示出来。
 */
public class ImTalkActivity extends Activity {

	/**
	 * Count of face drawables, looked up by the names f0 to f95; it sizes the picker grid and caps
	 * which markers faces() replaces.
	 */
	static final int FACE_NUM = 96;
	/**
	 * One or two digits only, so [f123] is not matched; 96 to 99 do match but are skipped by the
	 * FACE_NUM check.
	 */
	static final Pattern FACE = Pattern.compile("\\[f(\\d{1,2})\\]");

	Activity activity;
	Im im;
	ListView lv_talk;
	EditText et_talk;
	List<Im> talkList = new ArrayList<Im>();
	TalkAdapter adapter = new TalkAdapter();
	ImTalkReceiver receiver;
	ImDbControler dbctrl;
	ImService service;
	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_talk);
		activity = this;
		// Needs a serializable extra named im; every later step reads the contact's id, name and
		// status from it.
		im = (Im) getIntent().getSerializableExtra("im");
		dbctrl = new ImDbControler(activity);
		service = new ImService(activity);
		((TextView) findViewById(R.id.tv_im_user)).setText(im.getReceiverName());
		((TextView) findViewById(R.id.tv_im_online)).setText(im.getStatus() ? "在线" : "离线");
		lv_talk = (ListView) findViewById(android.R.id.list);
		lv_talk.setAdapter(adapter);
		et_talk = (EditText) findViewById(R.id.et_im_talk);
		// 最近一页聊天记录
		int count = dbctrl.getCount(UserInfo.userId, im.getReceiverId());
		// Page index of the newest lines when pages count from zero: with 25 stored lines and a
		// page size of 10, (25 - 1) / 10 gives 2.
		List<Im> records = dbctrl.getRecord(count > 0 ? (count - 1) / Global.pageSize : 0, Global.pageSize,
				UserInfo.userId, im.getReceiverId());
		if (records != null) {
			talkList.addAll(records);
		}
		// Done after loading so the lines just shown count as read and the receiver does not show
		// them a second time.
		dbctrl.update(UserInfo.userId, im.getReceiverId(), -1);
		adapter.notifyDataSetChanged();
		findViewById(R.id.btn_im_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		findViewById(R.id.btn_im_face).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFaces();
			}
		});
		findViewById(R.id.im_talk_histroy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistory();
			}
		});
		receiver = new ImTalkReceiver();
		// Listens for the broadcast sent when new messages have been stored; the matching
		// unregister is in onDestroy.
		registerReceiver(receiver, new IntentFilter("com.selritia.oa.client.activity.im.message"));
	}

	/* 发送：成功后存入本地数据库（已读）并显示 */
	void send() {
		final String content = et_talk.getText().toString();
		// Blank or whitespace-only input is refused before any thread starts; the text is sent
		// untrimmed.
		if (content.trim().length() == 0) {
			Utils.showToast(activity, "请输入聊天内容");
			return;
		}
		// Taken once on the UI thread, so the same time string goes to the server, the database
		// and the shown line.
		final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		new Thread() {
			@Override
			public void run() {
				// Blocking network call, so it runs off the UI thread; the insert, list update and
				// clearing of the input are posted back with runOnUiThread because views and the
				// adapter's list may only change there.
				final boolean ok = service.sendTalk(im.getReceiverId(), content, time);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!ok) {
							Utils.showToast(activity, "发送失败");
							return;
						}
						// Stored only after the server accepts the line, so a failed send leaves
						// no local record and keeps the typed text for another try.
						dbctrl.insert(UserInfo.userName, UserInfo.userId, im.getReceiverId(), content, time, 0);
						addLine(UserInfo.userName, content, time);
						et_talk.setText("");
					}
				});
			}
		}.start();
	}

	/**
	 * Appends one display line and refreshes the list; called from the send callback and from the
	 * receiver, both on the UI thread.
	 */
	void addLine(String name, String content, String time) {
		Im line = new Im();
		line.setReceiverName(name);
		line.setReceiverId(im.getReceiverId());
		line.setContent(content);
		line.setTime(time);
		talkList.add(line);
		adapter.notifyDataSetChanged();
	}

	/* 表情：点一个表情把 [fN] 插入输入框 */
	void showFaces() {
		GridView grid = (GridView) LayoutInflater.from(activity).inflate(R.layout.im_gridview, null);
		grid.setAdapter(new FaceAdapter());
		final AlertDialog faces = new AlertDialog.Builder(activity).setView(grid).create();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A selection start below 0 means there is no cursor, so the marker goes at the
				// end; otherwise it is inserted at the cursor, already drawn as an image by
				// faces().
				et_talk.getText().insert(et_talk.getSelectionStart() < 0 ? et_talk.length() : et_talk.getSelectionStart(),
						faces("[f" + position + "]"));
				faces.dismiss();
			}
		});
		faces.show();
	}

	/* 聊天记录：全部记录，可清空 */
	void showHistory() {
		View view = LayoutInflater.from(activity).inflate(R.layout.im_history, null);
		final TextView tv_history = (TextView) view.findViewById(R.id.tv_im_history);
		StringBuilder text = new StringBuilder();
		// The two-argument getRecord reads the whole stored conversation with this contact, not
		// one page.
		List<Im> records = dbctrl.getRecord(UserInfo.userId, im.getReceiverId());
		for (int i = 0; records != null && i < records.size(); i++) {
			Im record = records.get(i);
			// Each record becomes two text lines, name and time, then content; its [fN] markers
			// are drawn when the whole text goes through faces().
			text.append(record.getReceiverName()).append("  ").append(record.getTime().get(0)).append("\n")
					.append(record.getContent().get(0)).append("\n");
		}
		tv_history.setText(faces(text.toString()));
		view.findViewById(R.id.im_talk_histroy_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen and talkList are cleared only when the database delete reports
				// success.
				if (dbctrl.delete(UserInfo.userId, im.getReceiverId())) {
					tv_history.setText("");
					talkList.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
		// Kept in a field so onDestroy can dismiss it if the activity ends while it is open.
		dialog = new AlertDialog.Builder(activity).setTitle("与" + im.getReceiverName() + "的聊天记录").setView(view)
				.create();
		dialog.show();
	}

	/* 把 [fN] 显示成表情图片 */
	SpannableString faces(String text) {
		SpannableString span = new SpannableString(text);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			// At most two digits reach parseInt, so it cannot overflow; [f07] gives 7.
			int face = Integer.parseInt(m.group(1));
			if (face < FACE_NUM) {
				Drawable d = getResources().getDrawable(faceId(face));
				// An ImageSpan draws at the drawable's bounds, so every face is drawn 32 by 32.
				d.setBounds(0, 0, 32, 32);
				// Exclusive on both ends so text typed next to the marker is not drawn as part of
				// the image.
				span.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	int faceId(int face) {
		// Looks the drawable up by name at run time; getIdentifier returns 0 when no drawable of
		// that name exists in this package.
		return getResources().getIdentifier("f" + face, "drawable", getPackageName());
	}

	class TalkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return talkList.size();
		}

		@Override
		public Object getItem(int index) {
			return talkList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so nothing from
			// an earlier row carries over.
			View itemView = LayoutInflater.from(activity).inflate(R.layout.im_talk_item, null);
			Im line = talkList.get(index);
			((TextView) itemView.findViewById(R.id.tv_im_name)).setText(line.getReceiverName());
			((TextView) itemView.findViewById(R.id.tv_im_time)).setText(line.getTime().get(0));
			((TextView) itemView.findViewById(R.id.tv_im_content)).setText(faces(line.getContent().get(0)));
			return itemView;
		}
	}

	class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return FACE_NUM;
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// The grid position is the face number, so cell N shows drawable fN and inserts [fN]
			// when tapped.
			ImageView iv = (ImageView) LayoutInflater.from(activity).inflate(R.layout.im_grid_item, null);
			iv.setImageResource(faceId(index));
			return iv;
		}
	}

	/* 定时器已把新消息存入本地数据库：取出这个联系人未读的消息显示，并标为已读 */
	public class ImTalkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows every unread line for this contact in order, then marks them read so the next
			// broadcast shows only newer ones.
			List<Im> unRead = dbctrl.getUnRead(UserInfo.userId, im.getReceiverId());
			for (int i = 0; unRead != null && i < unRead.size(); i++) {
				Im line = unRead.get(i);
				addLine(line.getReceiverName(), line.getContent().get(0), line.getTime().get(0));
			}
			dbctrl.update(UserInfo.userId, im.getReceiverId(), -1);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs the registration made in onCreate.
		unregisterReceiver(receiver);
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
