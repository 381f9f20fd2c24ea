/*
 * Service started either with an unread total or with the stop action. It stores each total in
 * shared preferences and opens RingActivity when the total rises and ringing is enabled. A
 * lifecycle callback on the application tracks the live RingActivity, so a stop request or the
 * service's shutdown can end it.
 */
package com.selritia.jxt_hbedu.client.widget;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

/**
 * 新消息提醒：记录未读总数（newNum，各列表每读一条减一），总数增加且铃声开启时响铃（RingActivity）；
 * 小部件的 STOP_RINGING 停止响铃。
 */
public class NotificationServive extends Service {
	static final String STOP_RINGING = "com.selritia.oa.client.widget.STOP_RINGING";
	private static final String PREFS_NAME = "com.selritia.oa.widget.ringsetting";
	/** 正在响铃的界面 */
	private RingActivity ringActivity;

	/**
	 * Sees every activity in the app; only the creation and destruction of RingActivity matter,
	 * and the other callbacks are empty.
	 */
	private Application.ActivityLifecycleCallbacks ringWatcher = new Application.ActivityLifecycleCallbacks() {
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			if (activity instanceof RingActivity) {
				ringActivity = (RingActivity) activity;
			}
		}

		public void onActivityDestroyed(Activity activity) {
			if (activity == ringActivity) {
				ringActivity = null;
			}
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		getApplication().registerActivityLifecycleCallbacks(ringWatcher);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			return;
		}
		if (STOP_RINGING.equals(intent.getAction())) {
			stopRinging();
			return;
		}
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int newNum = intent.getIntExtra("newNum", 0);
		// The old total is read before it is overwritten, so the comparison sees the previous
		// call's value. Example: stored 3 and new 5 ring; stored 3 and new 2 only store 2.
		int oldNum = prefs.getInt("newNum", 0);
		prefs.edit().putInt("newNum", newNum).commit();
		// isRingOpen defaults to true, the same default the ring settings screen uses.
		if (newNum > oldNum && prefs.getBoolean("isRingOpen", true)) {
			startActivity(new Intent(this, RingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	private void stopRinging() {
		if (ringActivity != null && !ringActivity.isFinishing()) {
			// 与按键停止相同：停止播放、恢复锁屏、关闭界面
			ringActivity.onKey(0, null);
		}
	}

	@Override
	public void onDestroy() {
		stopRinging();
		// Unregistered on destroy so the application does not keep calling into a destroyed
		// service.
		getApplication().unregisterActivityLifecycleCallbacks(ringWatcher);
		super.onDestroy();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
}
