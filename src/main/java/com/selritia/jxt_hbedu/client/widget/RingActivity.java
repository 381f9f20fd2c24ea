package com.selritia.jxt_hbedu.client.widget;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.KeyboardView;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.selritia.jxt_hbedu.client.activity.R;

/**
 * Full-screen alarm screen that plays the ring, wakes the screen and lifts the keyguard; any key,
 * touch, swipe or back press stops it.
 */
public class RingActivity extends Activity implements View.OnKeyListener,
		KeyboardView.OnKeyboardActionListener {
	private MediaPlayer mp;
	private String PREFS_NAME = "com.selritia.oa.widget.ringsetting";
	private SharedPreferences prefs;
	/** The keyguard lock that wake() disables and sleep() re-enables. */
	private KeyguardManager.KeyguardLock kl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ring);
		// Sound starts before the screen is woken and the keyguard is disabled.
		Ringing();
		wake();
	}

	/**
	 * 唤醒锁屏，底层的接口
	 */
	private void wake() {
		/**
		 * 获得电源的服务对象
		 */
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		/**
		 * 新建一个唤醒锁
		 */
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		/**
		 * 唤醒屏幕
		 */
		wl.acquire();
		/**
		 * 释放锁
		 */
		wl.release();

		/**
		 * 获得键盘锁的管理服务对象
		 */
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		/**
		 * 获取键盘锁
		 */
		kl = km.newKeyguardLock("unLock");
		/**
		 * 禁用自入键盘
		 */
		kl.disableKeyguard();
	}

	/**
	 * 播放声音
	 */
	private void Ringing() {

		/**
		 * 获得本地声音的Uri路径
		 */
		prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Ringing is on unless the user has turned it off; with no saved ring path the bundled
		// myring sound is used.
		final boolean isRingOpen = prefs.getBoolean("isRingOpen", true);
		final String path = prefs.getString("ringUriStr", "");
		// An empty saved path means no ring was chosen, so the raw resource is played instead of
		// parsing a URI.
		if (path.equals("")) {
			mp = MediaPlayer.create(getApplicationContext(), R.raw.myring);
		} else {
			Uri uri = Uri.parse(path);
			mp = MediaPlayer.create(getApplicationContext(), uri);
			// A saved ring that can no longer be played (its file is gone) falls back to myring.
			if (mp == null)
				mp = MediaPlayer.create(getApplicationContext(), R.raw.myring);
		}
		// When ringing is off the player is created but never started, and the activity stays open
		// until a key, touch or back press.
		if (isRingOpen) {
			/**
			 * 启动播放器
			 */
			mp.start();
			// Closing on completion means the screen goes away by itself once the sound ends, with
			// the lock restored as on a key or touch.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					/**
					 * 音频播放完毕时触发的事件
					 */
					sleep();
					finish();
				}
			});
		}
	}

	/**
	 * Wakes the screen briefly, then re-enables the keyguard and releases the lock so the lock
	 * screen comes back.
	 */
	private void sleep() {
		/**
		 * 获得电源的服务对象
		 */
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		/**
		 * 新建一个唤醒锁
		 */
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		/**
		 * 唤醒屏幕
		 */
		wl.acquire();

		/**
		 * 禁用自入键盘
		 */
		kl.disableKeyguard();
		// Re-enabling the lock that wake() disabled restores the lock screen.
		kl.reenableKeyguard();

		/**
		 * 释放电源；释放之后则会出现锁屏界面
		 */
		wl.release();
	}

	/**
	 * Every input handler below does the same three steps: stop the player, restore the lock,
	 * close.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		/**
		 * 停止播放
		 */
		mp.stop();
		// Must follow the stop so the lock screen returns only after the sound is silenced.
		sleep();
		finish();
		return true;
	}

	public void onKey(int primaryCode, int[] keyCodes) {
		/**
		 * 停止播放
		 */
		mp.stop();
		sleep();
		finish();
	}

	public void onPress(int primaryCode) {

		mp.stop();
		sleep();
		finish();
	}

	public void onRelease(int primaryCode) {

		mp.stop();
		sleep();
		finish();
	}

	public void onText(CharSequence text) {

		mp.stop();
		sleep();
		finish();
	}

	public void swipeDown() {
		/**
		 * 通过手势销毁
		 */
		mp.stop();
		sleep();
		finish();
	}

	public void swipeLeft() {
		/**
		 * 通过手势销毁
		 */
		mp.stop();
		sleep();
		finish();
	}

	public void swipeRight() {
		/**
		 * 通过手势销毁
		 */
		mp.stop();
		sleep();
		finish();
	}

	public void swipeUp() {
		/**
		 * 通过手势销毁
		 */
		mp.stop();
		sleep();
		finish();
	}

	@Override
	public void onBackPressed() {
		// The base call already finishes the activity; the calls after it still stop the sound and
		// restore the lock.
		super.onBackPressed();
		/**
		 * 停止播放
		 */
		mp.stop();
		sleep();
		finish();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		/**
		 * 停止播放
		 */
		mp.stop();
		sleep();
		finish();
		// The touch is consumed by closing the screen, but the base result is still returned.
		return super.onTouchEvent(event);
	}

}
