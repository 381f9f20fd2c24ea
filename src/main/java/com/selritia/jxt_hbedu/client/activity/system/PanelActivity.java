/*
 * Runs the main panel: a grid of module menus with pending counts, and a list of the latest
 * notices. onCreate loads the menu list once and shows the grid with zero counts. Each onResume
 * fetches the pending data on a worker thread and posts it to the handler. The handler, on the
 * main thread, stores it in pending, rebuilds the grid with real counts and fills the notice list.
 * latestNotices reads pending, so it only works once the handler has stored a value. A back press
 * starts a logout thread and closes the activity without waiting for it.
 */
package com.selritia.jxt_hbedu.client.activity.system;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.notice.NoticeContentActivity;
import com.selritia.jxt_hbedu.client.datamodel.notice.Notice;
import com.selritia.jxt_hbedu.client.datamodel.system.Menu;
import com.selritia.jxt_hbedu.client.datamodel.system.Pending;
import com.selritia.jxt_hbedu.client.service.system.LoginService;
import com.selritia.jxt_hbedu.client.service.system.MenuService;
import com.selritia.jxt_hbedu.client.service.system.PendingService;
import com.selritia.jxt_hbedu.client.transport.Connector;

/**
 * 主面板：功能模块菜单（带待办数）和最新公告。
 */
public class PanelActivity extends Activity
{
	private GridView gridView;
	private ListView noticeListView;
	private TextView noticeNumView;
	private List<Menu> menuList;
	/**
	 * Null until the first handler message arrives; pendingNum reports 0 for every module while it
	 * is null.
	 */
	private Pending pending;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.panel);
		new TopBar(this).bindData();
		gridView = (GridView) findViewById(R.id.gridview1);
		noticeListView = (ListView) findViewById(R.id.to_do_list_lv);
		noticeNumView = (TextView) findViewById(R.id.to_do_list_num);
		// Loaded once per activity; grid positions index straight into this list because showMenus
		// adds one grid item per menu, in list order.
		menuList = new MenuService(this).getMenuList();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// The menu's activity string is appended to a fixed package prefix, so
					// "mail.X" opens com.selritia.jxt_hbedu.client.activity.mail.X; an unknown
					// class is only logged and nothing opens.
					startActivity(new Intent(PanelActivity.this, Class.forName(
							"com.selritia.jxt_hbedu.client.activity." + menuList.get(position).getActivity())));
				} catch (ClassNotFoundException e)
				{
					Log.e("PanelActivity", e.getMessage(), e);
				}
			}
		});
		noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ArrayList<String> ids = new ArrayList<String>();
				// This list only has an adapter after the handler has run, so pending is set here;
				// ids and positions line up because both the rows and these ids come from
				// latestNotices in the same order.
				for (Notice notice : latestNotices())
					ids.add(String.valueOf(notice.getNoticeId()));
				Intent intent = new Intent(PanelActivity.this, NoticeContentActivity.class);
				intent.putExtra("notice", latestNotices().get(position));
				intent.putStringArrayListExtra("notice_ids", ids);
				startActivity(intent);
			}
		});
		// Shows the grid right away with all counts 0; the handler rebuilds it once pending data
		// arrives.
		showMenus();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The fetch runs off the main thread and posts its result to the handler; a null result
		// posts nothing, so the screen keeps its last data.
		final PendingService pendingService = new PendingService(this);
		new Thread()
		{
			public void run()
			{
				Pending p = pendingService.getPending();
				if (p != null)
					handler.obtainMessage(0, p).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onBackPressed()
	{
		// Logout work runs on its own thread so the main thread does not wait; finish() is called
		// without waiting for it.
		new ExitThread().start();
		finish();
	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			pending = (Pending) msg.obj;
			// Rebuilds the grid adapter so each menu picks up its count from the new pending
			// value.
			showMenus();
			List<Notice> notices = latestNotices();
			List<String> items = new ArrayList<String>();
			for (Notice notice : notices)
				items.add("一般:" + notice.getNoticeTitle());
			// The badge shows the server's notice count, not the number of rows listed below it.
			noticeNumView.setText(String.valueOf(pending.getNoticeNum()));
			noticeListView.setAdapter(new ListViewAdapter(PanelActivity.this, items));
		}
	};

	/** 1009 总是带三条公告，空的（编号为 0）不显示。 */
	private List<Notice> latestNotices()
	{
		List<Notice> notices = new ArrayList<Notice>();
		// Each entry is cast to Notice, and entries with id 0 are dropped; for ids 5, 0, 0 the
		// result is a single notice.
		for (Object o : pending.getPageData().getList())
			if (((Notice) o).getNoticeId() != 0)
				notices.add((Notice) o);
		return notices;
	}

	private void showMenus()
	{
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (Menu menu : menuList)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			try
			{
				// Looks up an R.drawable field named by the menu's icon string; any failure, such
				// as no such field, falls back to the default icon.
				Field field = R.drawable.class.getDeclaredField(menu.getIcon());
				map.put("ItemImage", field.getInt(null));
			} catch (Exception e)
			{
				map.put("ItemImage", R.drawable.icon);
			}
			map.put("ItemText", menu.getName());
			map.put("ItemNum", pendingNum(menu.getActivity()));
			items.add(map);
		}
		gridView.setAdapter(new GridAdapter(this, items));
	}

	private int pendingNum(String activity)
	{
		if (pending == null)
			return 0;
		// The module is the text before the first dot, e.g. "notice.List" gives "notice"; a string
		// with no dot makes indexOf return -1 and substring throw.
		String module = activity.substring(0, activity.indexOf('.'));
		if (module.equals("notice"))
			return pending.getNoticeNum();
		if (module.equals("mail"))
			return pending.getMailNum();
		if (module.equals("message"))
			return pending.getMessageNum();
		if (module.equals("dispatch"))
			return pending.getDispatchNum();
		if (module.equals("infoBack"))
			return pending.getInfoBackNum();
		// Any module not matched above gets a count of 0.
		return 0;
	}

	/**
	 * 退出登录：通知服务器结束会话，停止即时聊天轮询和心跳服务，断开连接。
	 */
	public class ExitThread extends Thread
	{
		/**
		 * Built when the thread object is created, which happens on the main thread inside
		 * onBackPressed.
		 */
		private final LoginService loginService = new LoginService(PanelActivity.this);

		public void run()
		{
			// Steps run in order: end the server session, stop the chat timer task, stop the
			// background service, then reset the connector.
			loginService.exit();
			ImTimerTask.stopTask();
			stopService(new Intent(PanelActivity.this, AppService.class));
			Connector.init();
		}
	}
}
