/*
 * Background Service that, once created, calls StateService.state() every minute from the start
 * and logs the result with a running count. onCreate resets the count and starts getThread, which
 * only schedules the TimerTask on mTimer; the calls themselves run on the Timer's own thread.
 * onDestroy cancels mTimer, which stops the polling, and onBind returns null, so the service can
 * be started but not bound.
 */
package com.selritia.jxt_hbedu.client.activity.system;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selritia.jxt_hbedu.client.service.system.StateService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 说   明： 实现后台保活功能--主要负责心跳检测 
 */

public class AppService extends Service{
	public final Timer mTimer = new Timer();
	public TimerTask mTimerTask;
	
	private StateService stateService = new StateService();
	
	private getThread thread;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	 @Override
		public void onCreate() {
			super.onCreate();
			Log.i("AppService", "come in onCreate");
			times = 0;
			Log.i("AppService", "times:" + times);
			new getThread().start();
		}
	 
	@Override
	public void onDestroy() {
		Log.i("AppService", "come in onDestroy");
		stopSelf();
		mTimer.cancel();
		super.onDestroy();
	}
	 
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	private void keepOnline(){

	}
	
	int times;
	class getThread extends Thread{
		public void run() {
			
			mTimerTask = new TimerTask() {
		           public void run() {
		        	   boolean online = stateService.state();
		        	   Log.i("AppService", "times:" + ++times + "---------:is on line?...:" + online);
		           }
		    };
		    // No delay before the first run, then every 1*60*1000 = 60000 ms; times is incremented
		    // on the Timer thread.
		    mTimer.schedule(mTimerTask, 0, 1*60*1000);
		}
	}
}
