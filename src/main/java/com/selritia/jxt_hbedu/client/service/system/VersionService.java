/*
 * Handles app updates. get asks the server for the latest Version, and checkVersion compares that
 * version code with the installed package's code. updateVersion downloads the package from the
 * Version's URL, and install hands a saved file to the system package installer. A caller must get
 * a Version first, since checkVersion, checkVersion2 and updateVersion all read from it. The
 * Activity passed in supplies the package manager and starts the install intent.
 */
package com.selritia.jxt_hbedu.client.service.system;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.system.VersionCommand;
import com.selritia.jxt_hbedu.client.datamodel.system.Version;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;
import com.selritia.jxt_hbedu.client.util.io.Download;

import java.io.File;

/**
 * 版本更新Service
 */
public class VersionService extends BaseService {
	Transport transport = new Transport();

	public VersionService(Activity activity) {
		this.activity = activity;
	}

	public Version get() {
		Version result = null;
		try {
			// 创建提交的消息
			VersionCommand sdac = new VersionCommand();
			// 设置请求的类型
			sdac.setCommand(VersionCommand.CMD_VERSION_GET);
			// 传递消息并接收返回的对象
			BaseCommand vc = transport.submit(sdac);
			// 转换成具体的返回对象
			VersionCommand rc = new VersionCommand(vc);
			// 取出接收的版本信息
			result = rc.getItem();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 检测版本是否更新
	public int checkVersion(Version versionInfo) {
		int versionInfod = 0;
		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			// The difference is positive when the server's code is higher: for example, server 12
			// and installed 10 give 2. It stays 0 if the package lookup fails.
			versionInfod = versionInfo.getVersionCode() - versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionInfod;
	}

	public int checkVersion2(Version versionInfo) {
		int result = 0;
		try {
			// Returns the server's version code as it is, or 0 when reading it throws, for example
			// for a null Version.
			result = versionInfo.getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 更新应用版本
	public int updateVersion(Version version) {
		String urlStr = version.getDownloadUrl();
		System.out.println("urlStr--->" + urlStr);
		Log.i("ggg", "urlStr--->" + urlStr);
		String savePath = "selritia/";
		String saveFileName = "OA.apk";
		Download download = new Download();
		// Returns whatever forceDownFile reports for downloading the URL into the selritia/ path
		// under the name OA.apk.
		return download.forceDownFile(urlStr, savePath, saveFileName);
	}

	public void install(String saveFileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The path is /sdcard/ followed by the given name, so selritia/OA.apk gives
		// /sdcard/selritia/OA.apk; finishing the activity after starting the intent closes the
		// current screen.
		intent.setDataAndType(Uri.fromFile(new File("/sdcard/" + saveFileName)),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
		activity.finish();
	}

}
