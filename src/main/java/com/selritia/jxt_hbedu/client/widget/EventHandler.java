/*
 * Receives widget intents and acts on their action. An update rebuilds the WidgetUI, next and
 * previous move its position and redraw, go-home opens the panel or the login screen, and
 * open-operation launches one module's list. getList turns pending counts into one row per module
 * with items and sends the total to NotificationServive. The cached mWidgetUI keeps its paging
 * position until the next update replaces it.
 */
package com.selritia.jxt_hbedu.client.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.selritia.jxt_hbedu.client.activity.system.LoginActivity;
import com.selritia.jxt_hbedu.client.activity.system.PanelActivity;
import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.datamodel.system.Pending;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.service.system.PendingService;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理小部件的各种动作（刷新、翻页、打开模块、回到程序），并从待办数量（1009）生成小部件的消息列表。
 */
public class EventHandler {
	static final String GO_TO_HOME = "com.selritia.oa.client.widget.GO_TO_HOME";
	static final String SHOW_NEXT = "com.selritia.oa.client.widget.SHOW_NEXT";
	static final String SHOW_PREV = "com.selritia.oa.client.widget.SHOW_PREV";
	static final String OPEN_OPERATION = "com.selritia.oa.client.widget.OPEN_OPERATION";

	/**
	 * Used by getList to start the notification service; eventHandler uses the context passed into
	 * each call instead.
	 */
	private Context mContext;
	private WidgetUI mWidgetUI;

	/**
	 * 小部件上的一行：一个有待办事项的模块。
	 */
	public static class ToDoListCache {
		/** 模块编号，与菜单（FunctionModule）的编号相同：1 公告，2 邮件，3 短信，4 公文，6 留言箱 */
		public int id;
		public String content;
		/** 待办数量 */
		public int number;

		ToDoListCache(int id, String content, int number) {
			this.id = id;
			this.content = content;
			this.number = number;
		}
	}

	public EventHandler(Context context) {
		mContext = context;
	}

	public void eventHandler(Context context, Intent intent, List<ToDoListCache> actionLists) {
		String action = intent == null ? null : intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			initWidget(context, actionLists);
		} else if (SHOW_NEXT.equals(action)) {
			WidgetUI ui = getWidgetUI(context);
			// Position can grow up to the list size and shrink down to -1; how those bounds are
			// drawn is decided by WidgetUI.updateWidget.
			if (ui.position < actionLists.size()) {
				ui.addPosition();
			}
			ui.updateWidget(actionLists);
		} else if (SHOW_PREV.equals(action)) {
			WidgetUI ui = getWidgetUI(context);
			if (ui.position > -1) {
				ui.reducePosition();
			}
			ui.updateWidget(actionLists);
		} else if (GO_TO_HOME.equals(action)) {
			// 已登录时进入主面板，否则进入登录界面
			Class<?> home = new BaseCommand().getStateCode() != null ? PanelActivity.class : LoginActivity.class;
			context.startActivity(new Intent(context, home).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (OPEN_OPERATION.equals(action)) {
			// A missing extra reads 0, and getList never builds a row with id 0.
			int id = intent.getIntExtra("witch_one", 0);
			// Only a module still in the current list opens, so a click on a row whose count has
			// dropped to zero does nothing; the first match wins.
			for (ToDoListCache item : actionLists) {
				if (item.id == id) {
					Intent list = new Intent().setClassName(context,
							"com.selritia.jxt_hbedu.client.activity." + listActivity(id));
					list.putExtra("pending", true);
					list.putExtra("number", item.number);
					list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(list);
					break;
				}
			}
		}
	}

	/**
	 * 读取待办数量（1009），每个有待办事项的模块一行；并把总数交给 NotificationServive（记录 newNum、响铃）。
	 * 读取失败时保留原来的列表。
	 */
	public List<ToDoListCache> getList() {
		Pending pending = new PendingService(BaseService.activity).getPending();
		if (pending == null) {
			// In this case no total reaches NotificationServive, so the stored count and the ring
			// state stay as they were.
			return WidgetService.actionLists;
		}
		List<ToDoListCache> list = new ArrayList<ToDoListCache>();
		add(list, 1, pending.getNoticeNum(), "条未读公告");
		add(list, 2, pending.getMailNum(), "封未读邮件");
		add(list, 3, pending.getMessageNum(), "条未读短信");
		add(list, 4, pending.getDispatchNum(), "件待办公文");
		add(list, 6, pending.getInfoBackNum(), "条未读留言");
		// Example: 2 notices and 3 mails give rows for ids 1 and 2 and a total of 5; modules with
		// 0 add no row and nothing to the total.
		int total = 0;
		for (ToDoListCache item : list) {
			total += item.number;
		}
		mContext.startService(new Intent(mContext, NotificationServive.class).putExtra("newNum", total));
		return list;
	}

	private void add(List<ToDoListCache> list, int id, int number, String what) {
		if (number > 0) {
			list.add(new ToDoListCache(id, "你有" + number + what, number));
		}
	}

	/** 各模块的收件（待办）列表 */
	private String listActivity(int id) {
		switch (id) {
		case 2:
			return "mail.MailReceiveListActivity";
		case 3:
			return "message.MessageRecvListActivity";
		case 4:
			return "dispatch.DispatchPendingActivity";
		case 6:
			return "infoBack.InfoBackListActivity";
		default:
			// Any id other than 2, 3, 4 or 6, including 1, opens the notice screen.
			return "notice.NoticeActivity";
		}
	}

	public void initWidget(Context context, List<ToDoListCache> actionLists) {
		// Replaces any cached WidgetUI, so the paging position held by the old one is dropped.
		mWidgetUI = new WidgetUI(context);
		mWidgetUI.updateWidget(actionLists);
	}

	private WidgetUI getWidgetUI(Context context) {
		if (mWidgetUI == null) {
			mWidgetUI = new WidgetUI(context);
		}
		return mWidgetUI;
	}
}
