/*
 * Polls for new instant messages on a Timer, stores them locally, plays a ring and broadcasts them
 * for display. startTask schedules a TimerTask that asks ImTimerService.getIm() for messages,
 * inserts each through ImDbControler, starts RingNoticeThread and broadcasts a flattened list.
 * resetTime stops any running timer before starting one with a new interval. The Timer sits in one
 * static field shared by all instances, so stopTask cancels whichever timer was started last.
 */
package com.selritia.jxt_hbedu.client.activity.system;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.datamodel.im.Im;
import com.selritia.jxt_hbedu.client.db.im.ImDbControler;
import com.selritia.jxt_hbedu.client.service.system.ImTimerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImTimerTask {
	
	/**
	 * null means no task is running; resetTime and stopTask both test this.
	 */
	static Timer timer = null;
	
	MediaPlayer mMp = null;
	
	ImTimerService imTimer;
	
	/**
	 * Latest poll result, kept across timer runs so the next run can clear it first.
	 */
	List<Im> list = null;
	
	List<String> msgList = new ArrayList<String>();
	
	public ImTimerTask(ImTimerService imTimer){
		this.imTimer = imTimer;
	}

	/* 发送广播到指定activity，更新任务通知 */
	public void sendBroadcast(Context context){
		// Sends a fixed "msg" extra under this action string; startTask's broadcasts use a
		// separate action string.
		Intent in = new Intent("mcom.selritia.oa.client.activity.im.message");
		in.putExtra("msg", "123.......");
		context.sendBroadcast(in);	
	}
	
	/* 触发提醒 */
	public void ringNotice(Context context){
		// Each call creates its own player from the raw myring sound and releases it when playback
		// completes.
		mMp = MediaPlayer.create(context, R.raw.myring);
		mMp.start();
		 mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			 public void onCompletion(MediaPlayer mp){
				 mp.release();
			 }  
		 });
	} 
	
	/*定义定时器任务*/
	public Timer startTask(final Context con,final long time, final ImDbControler dbctrl){ 

		timer = new Timer();
		// The first run comes after time ms and then repeats every time ms; Timer.schedule rejects
		// a period of 0 or less with IllegalArgumentException.
		timer.schedule(new TimerTask() {
			Intent in = new Intent("com.selritia.oa.client.activity.im.message");
			List<String> strList = new ArrayList<String>(); 
		    public void run() {
		    	// strList belongs to this TimerTask and is reused across runs, so the previous
		    	// run's entries are cleared before a new poll.
		    	if (list != null) {
					list.clear();
					strList.clear();
				}
				list = imTimer.getIm();
		    	// A null or empty poll ends the run with no ring, no insert and no broadcast.
		    	if(list == null || list.size() == 0){
		    		return;
		    	}
		    	// 播放提示音
		    	new RingNoticeThread(con, mMp).start();		    	
		    	// 将未读消息保存到本地数据库
		    	for(int i = 0; i <list.size(); i++){ 
		    		// Stores receiver name, the current UserInfo.userId, receiver id, the first
		    		// content and the first time, with a constant flag of 1.
		    		dbctrl.insert(list.get(i).getReceiverName(), UserInfo.userId, 
		    				list.get(i).getReceiverId(), 		    				
		    				list.get(i).getContent().get(0), list.get(i).getTime().get(0), 1);					   
		    		//将未读消息放到list中传递到主页面
						strList.add(list.get(i).getReceiverId() + "");
						strList.add(list.get(i).getReceiverName());
						strList.add(list.get(i).getContent().get(0));
						strList.add(list.get(i).getTime().get(0));
		    	}
		    	in.putExtra("imTips", true);
		    	// strList is flat, with four entries per message in the order id, name, content,
		    	// time; two messages give 8 entries, and message k starts at index 4k.
		    	in.putStringArrayListExtra("msgList", (ArrayList<String>) strList);
		    	con.sendBroadcast(in);
		    }
		  }, time, time);
		  
		 return timer;
	}
	
	/* 将获得的im保存到本地相应的数据库中 */
	public void saveData(List<Im> list, ImDbControler dbctrl){
		// Performs the same insert as the timer run, but plays no ring and sends no broadcast.
		for (int i = 0; i < list.size(); i++) {
			Im im = list.get(i);
			dbctrl.insert(im.getReceiverName(), UserInfo.userId, im.getReceiverId(), 
					im.getContent().get(0), im.getTime().get(0), 1);
		}
	}
	
	/*用户可以修改提醒间隔*/
	public void resetTime(Context context, long time, final ImDbControler dbctrl){
		// Cancelling first keeps a single timer alive when the interval changes.
		if(ImTimerTask.timer != null){
			stopTask();
		}
		startTask(context, time, dbctrl);
	}
	
	/*关闭定时器任务  */
	public static void stopTask(){
		if (timer != null){  
    	 	timer.cancel();  
    	 	timer = null;
         }
	}
	
	/**
	 * 说明 :播放提示音线程
	 */
	class RingNoticeThread extends Thread {
		private Context content;
		private MediaPlayer mMp;
		public RingNoticeThread(Context content, MediaPlayer mMp) {
			this.content = content;
			this.mMp = mMp;
		}
		public void run() {
			
			// Playback uses a new player created here from myring, one per thread, and it is
			// released when playback completes.
			mMp = MediaPlayer.create(content, R.raw.myring);
			try {
				mMp.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMp.start();
			mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp){
					mp.release();
				}
			});
		}
	}
	
}
