/*
 * Keeps the widget's to-do data fresh by logging in again on a timer, and hands each start intent
 * to EventHandler. onCreate schedules a login at once and then every five minutes (5 * 60 * 1000 =
 * 300000 ms). Each run reads the last used account from preferences and logs in on its own thread;
 * on success it refreshes the static actionLists and redraws the widget. onStart passes every
 * start intent, with that same list, to EventHandler, and UpdateHandler restarts or stops the
 * login task on messages 10 and 14.
 */
package com.selritia.jxt_hbedu.client.widget;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.system.Pending;
import com.selritia.jxt_hbedu.client.service.system.LoginService;
import com.selritia.jxt_hbedu.client.service.userinfo.UserInfoService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetService extends Service{
	Pending pending = null;
	List<Integer> lists = new ArrayList<Integer>();
	WidgetUI mWidgetUI;
	SharedPreferences sharePref;
	String password;
	String userName;
	long sysId;
	public TimerTask mTimerTask;
	/**
	 * The list is static, so it survives across instances of the service. login replaces it from a
	 * worker thread, and onStart reads it.
	 */
	static List<EventHandler.ToDoListCache> actionLists = new ArrayList<EventHandler.ToDoListCache>();
	public UpdateHandler mHandler = new UpdateHandler();
	LoginService mLoginService = new LoginService();
	public final Timer mTimer = new Timer();
	EventHandler mEventHandler ;
	private int sysCount = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		mEventHandler = new EventHandler(getApplicationContext());
		mTimerTask = new java.util.TimerTask() {

			public void run() {
				login();
				System.gc();
			}
		};
		mTimer.schedule(mTimerTask, 0, 5 * 60 * 1000);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The widget buttons' PendingIntents target this service, so each click arrives here as a
		// start intent.
		mEventHandler.eventHandler(getApplicationContext(), intent, actionLists);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {

		// Cancelling the timer ends the login loop, and a cancelled Timer accepts no new tasks.
		mTimer.cancel();
		stopSelf();
	}

	public class UpdateHandler extends Handler {
		// 创建Handle服务

		public UpdateHandler() {

		}

		/**
		 * 重写Handler.handleMessage 消息的处理交由该函数 通过msg.what区分
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A java.util.Timer takes a task once and no task after it is cancelled, so message 10
			// schedules a new login task in place of the old one, and message 14 cancels only the
			// task, leaving the timer for a later 10.
			case 10:// reset the loop time of login
				mTimerTask.cancel();
				mTimerTask = new java.util.TimerTask() {

					public void run() {
						login();
						System.gc();
					}
				};
				mTimer.schedule(mTimerTask, 0, 5 * 60 * 1000);
				Log.i("Widget", "mTimer:--->start");
				break;
			case 14:// stop the login loop
				mTimerTask.cancel();
				Log.i("Widget", "mTimer:--->cancle");
				break;
			}
		}
	}

	private void login() {
		Log.i("WidgetService", "login");
		sharePref = getSharedPreferences("UserInfo", 0);

		// Every credential key ends with the index of the last used system. With lastLoginSystem_
		// set to 2, the keys read are userName_2, password_2, systemId_2 and so on. Absent keys
		// give empty strings, -1 or 0.
		final int lastLoginSystemId = sharePref.getInt("lastLoginSystem_", 0);
		userName = sharePref.getString("userName_" + lastLoginSystemId, "");
		password = sharePref.getString("password_" + lastLoginSystemId, "");
		sysId = sharePref.getLong("systemId_" + lastLoginSystemId, -1);
		Global.address = sharePref.getString("systemAddress_" + lastLoginSystemId, "");
		Global.port = sharePref.getInt("systemPort_" + lastLoginSystemId, 0);
		Log.e("ii", "~userName~" + userName);
		Log.e("ii", "~password~" + (TextUtils.isEmpty(password) ? "" : "******"));
		Log.e("ii", "~sysId~" + sysId);
		System.out.println("" + sysId);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Looper.prepare gives this worker thread a message queue, which the Handler made
				// below needs.
				Looper.prepare();
				Boolean result = false;
				UserInfoService userInfoService = null;
				try {
					result = mLoginService.login(sysId, userName, password);
					Log.i("WidgetService", "result:" + result);
					if (result) {
						  userInfoService = new UserInfoService();
						Log.i("WidgetService", "userInfoService:"+userInfoService.getUserInfo());
						if(userInfoService.getUserInfo()){
							Date d = new Date();
							java.text.DateFormat format = android.text.format.DateFormat
									.getTimeFormat(getApplicationContext());
							Log.i("WidgetService","login:"+ userInfoService.getUserInfo()+"---------time:"+ format.format(d));
							// The list is refreshed and the widget redrawn only when both the
							// login and the user-info fetch succeed. A failure or an exception
							// keeps the old list.
							actionLists = mEventHandler.getList();
							Log.i("WidgetService", "........................................................................................actionLists:"+actionLists.size());
							mEventHandler.initWidget(getApplicationContext(), actionLists);
						}
					} else {
						Log.i("WidgetService","here:");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// loop() handles what was queued on this thread, then quits, so the thread ends.
				new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
				Looper.loop();
			}
		});
		thread.start();
	}
	/**
	 * 判断用户信息是否存在于sharedPreferences中
	 * 
	 * @param loginName
	 * @param passWord
	 * @return -1:不存在
	 */
	private int ifInSharedpf(String loginName, String passWord) {
		// Scans loginName0, loginName1 and so on until a key is absent. With two names stored and
		// no match, it stops at 2, sets sysCount to 2 and returns -1. A match at index 1 returns 1
		// and leaves sysCount unchanged.
		int i = 0;
		int ifInShared = -1;
		while (true) {
			String name = sharePref.getString("loginName" + i, null);
			if (name == null) {
				sysCount = i;
				break;
			} else if (loginName.equals(name)) {
				ifInShared = i;
				break;
			}
			i++;
		}
		return ifInShared;
	}

}
