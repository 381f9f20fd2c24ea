/*
 * Launches the installed app whose package is "h264.com", or offers to install it from an APK kept
 * in /mnt/sdcard/monitor, downloading the file first when it is not there. A private preference,
 * "isFileInstalled", records between runs whether the package was found; checkApps reads it in
 * onCreate to choose between launching, recording and offering. openApp starts the package's
 * launcher activity; when the package is missing it clears flag and shows the install dialog,
 * which checkApps then reads. The dialog's OK button installs the local APK or starts
 * DownloadAction, which copies the file on a background thread, reports progress through handler,
 * then installs it and closes the screen.
 */
package com.selritia.jxt_hbedu.client.activity.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 在线监测
 */

public class MonitorSystemActivity extends Activity {
	TopBar topbar = null;
	/**
	 * Source that DownloadAction fetches when the OK button finds no local copy.
	 */
	private String urlStr = "http://downloads.example/qqy.apk";
	/**
	 * Starts true and is only set false by openApp when the package lookup fails, so once false it
	 * stays false for this instance.
	 */
	private boolean flag = true;
	/**
	 * Same value as MSG_PROGRESS, but the two are used apart: this one is a dialog id, that one a
	 * handler message code.
	 */
	private static final int DIALOG = 1;
	private SharedPreferences mSharedPreferences;
	private ProgressBar mProgressBar;
	private final static int MSG_PROGRESS = 1; // 定义MESSAGE
	private DownloadAction action; // 下载动作
	private boolean isFileInstalled;
	/**
	 * Created with the activity on the UI thread, so messages posted by the download thread are
	 * handled there and the progress bar is touched only on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				mProgressBar.setProgress(action.getProgress());// 动态设置进度
				break;
			}
		}
	};

	/**
	 * The no-title feature must be requested before setContentView, or the platform throws.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor);
		checkApps();
	}

	private void checkApps() {
		// The default is the field's own value, false on a first run.
		mSharedPreferences = getPreferences(MODE_PRIVATE);
		isFileInstalled = mSharedPreferences.getBoolean("isFileInstalled",
				isFileInstalled);
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		if (isFileInstalled) {
			openApp("h264.com");
			if (flag) {
				finish();
			} else {
				// Recorded as installed but removed since: openApp has offered the install, the
				// screen stays for it, and the record is cleared.
				editor.putBoolean("isFileInstalled", false);
				editor.commit();
			}
		} else if (checkAllPackages()) {
			editor.putBoolean("isFileInstalled", true);
			editor.commit();
			openApp("h264.com");
			finish();
		} else {
			showDialog(DIALOG);
		}
	}

	/**
	 * Looks the package up, asks for launcher activities within it, and starts the first one by
	 * explicit component; getPackageInfo throws NameNotFoundException when the package is absent.
	 */
	private void openApp(String packageName1) {
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					packageName1, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(packageInfo.packageName);

			List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);

			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				String packageName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageName, className);
				intent.setComponent(cn);
				this.startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			flag = false;
			e.printStackTrace();
		} finally {
			// The finally block shows the install dialog only after a failed lookup.
			if (!flag) {
				showDialog(DIALOG);
			}
		}
	}

	private void getAllPackages() {
		ArrayList<String> installApps = getInstalledApps(false);
		int installApp = installApps.size();
		for (int i = 0; i < installApp; i++) {
			String packageName = installApps.get(i);
			if (packageName.equals("h264.com")) {
				openApp(packageName);
				finish();
				return;
			}
		}
		showDialog(DIALOG);
	}

	/**
	 * True when "h264.com" is among the names from getInstalledApps(false), that is, packages with
	 * a non-null versionName.
	 */
	private boolean checkAllPackages() {
		ArrayList<String> installApps = getInstalledApps(false);
		int installApp = installApps.size();
		for (int i = 0; i < installApp; i++) {
			String packageName = installApps.get(i);
			if (packageName.equals("h264.com")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * showDialog calls this the first time an id is shown; any id other than DIALOG gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG:
			dialog = buildDialog(MonitorSystemActivity.this);
			break;
		}
		return dialog;
	}

	private Dialog buildDialog(Context context) {
		AlertDialog.Builder bulider = new AlertDialog.Builder(context);
		bulider.setTitle("软件安装");
		bulider.setMessage("该软件没有安装或已删除，是否现在下载安装？");
		bulider.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A local copy goes straight to the installer; otherwise the download, once
				// complete, installs and finishes on its own.
				if (isFileExist()) {
					installApp();
					dismissDialog(DIALOG);
					finish();
				} else {
					action = new DownloadAction(urlStr, "qqy.apk"); // 实例化下载动作，其中urlStr表示文件所在的URL地址
					action.execute(); // 开始下载文件
				}
				dismissDialog(DIALOG);
			}
		});
		bulider.setNegativeButton("cancle",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(DIALOG);
					}
				});

		return bulider.create();
	}

	/**
	 * With getSysPackages false, only packages that report a versionName are listed.
	 */
	private ArrayList<String> getInstalledApps(boolean getSysPackages) {
		ArrayList<String> res = new ArrayList<String>();
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if (getSysPackages || p.versionName != null) {
				p.applicationInfo.loadLabel(getPackageManager()).toString();
				res.add(p.packageName);
			}
		}
		return res;
	}

	/**
	 * list returns null when the folder is missing, which counts as no file; only an entry named
	 * exactly "qqy.apk" matches, so a leftover ".part" does not.
	 */
	private boolean isFileExist() {
		File file = new File("/mnt/sdcard/monitor");
		String[] files = file.list();
		if (files != null) {
			for (String tempFile : files) {
				if (tempFile.equals("qqy.apk"))
					return true;
			}
		}
		return false;
	}

	/**
	 * ACTION_VIEW with the package-archive MIME type and a file URI hands the APK to the system
	 * installer.
	 */
	public void installApp() {
		String fileName = "/mnt/sdcard/monitor/qqy.apk";
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		MonitorSystemActivity.this.startActivity(i);
	}

	/**
	 * One download: max is the response's Content-Length and progress the count of bytes written
	 * so far, which getProgress reads from the UI thread.
	 */
	private class DownloadAction {
		private InputStream is;
		private OutputStream os;
		private int max;
		private int progress;
		private String fileName;
		private String urlAddress;

		public DownloadAction(String URLAddress, String name) {
			this.urlAddress = URLAddress;
			this.fileName = name;
		}

		public void execute() {
			try {
				URL url = new URL(urlAddress);
				final HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// HttpURLConnection gives -1 when the response states no length, and then progress
				// never equals max.
				max = conn.getContentLength();
				mProgressBar = (ProgressBar) findViewById(R.id.monitor_system_pb);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setMax(max);
				new Thread() {
					public void run() {
						try {
							File file = new File("/mnt/sdcard/monitor/");
							// mkdir creates only the last folder, so /mnt/sdcard must already
							// exist.
							if (!file.exists()) {
								file.mkdir();
							}
							is = new BufferedInputStream(
									conn.getInputStream());
							// The download goes to a ".part" file that takes the name isFileExist
							// looks for only once it is whole, so a cut-off one is not installed.
							File part = new File(file.getAbsolutePath(), fileName + ".part");
							os = new BufferedOutputStream(
									new FileOutputStream(part));

							int byteRead;
							progress = 0;
							// Bytes are read one at a time; every 100th posts a message, so a
							// 1,000-byte file posts at 100, 200 … 1,000 and the last lets
							// getProgress hide the bar.
							while ((byteRead = is.read()) != -1) {
								os.write(byteRead);
								progress++;
								if ((progress % 100) == 0) {
									Message msg = new Message();
									msg.what = MSG_PROGRESS;
									handler.sendMessage(msg);
								}
							}
							is.close();
							os.close();
							// The rename comes after both streams are closed, so the buffered
							// bytes are all in the file before it takes the final name.
							part.renameTo(new File(file.getAbsolutePath(), fileName));
							installApp();
							finish();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Called from the handler; it hides the bar once the count reaches the content length.
		 */
		public int getProgress() {
			if (progress == max) {
				mProgressBar.setVisibility(View.GONE);
			}
			return progress;

		}
	}

}
