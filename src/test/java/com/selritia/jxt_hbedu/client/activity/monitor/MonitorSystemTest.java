/*
 * Tests how the 监控系统 module reacts to zhangsan opening it. They vary the shadow package manager's
 * contents, put a file at a fixed path on the card, or leave the download to fail. Each case is
 * judged by the started intent, the offer dialog, the progress bar and whether the screen
 * finishes.
 */
package com.selritia.jxt_hbedu.client.activity.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;

/**
 * 监控系统: the viewer (package h264.com) is started when installed; otherwise its install is
 * offered, and the apk is handed to the installer when it is on the card. The download itself
 * goes to an outside host that can't be reached here.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorSystemTest extends TestSupport
{
	MonitorSystemActivity open()
	{
		return openModule(loginAs("zhangsan"), "监控系统");
	}

	@Test
	public void startsTheInstalledViewer()
	{
		// The package, its activity and a launcher filter are all registered, so the package
		// manager can resolve the viewer's launch intent to this component.
		PackageInfo viewer = new PackageInfo();
		viewer.packageName = "h264.com";
		viewer.versionName = "1.0";
		viewer.applicationInfo = new ApplicationInfo();
		viewer.applicationInfo.packageName = "h264.com";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(viewer);
		ComponentName main = new ComponentName("h264.com", "h264.com.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
		MonitorSystemActivity monitor = open();
		// Once the viewer is started, the module screen finishes itself.
		assertEquals(main, shadowOf(monitor).getNextStartedActivity().getComponent());
		assertTrue(monitor.isFinishing());

		// removed since: its install is offered again, and the screen stays for the answer
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("h264.com");
		MonitorSystemActivity again = open();
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("该软件没有安装或已删除，是否现在下载安装？", shadowOf(offer).getMessage().toString());
		assertTrue(offer.isShowing());
		assertFalse(again.isFinishing());
	}

	@Test
	public void offersTheInstallAndHandsTheApkOnTheCardToTheInstaller() throws Exception
	{
		// The test places an empty apk at this fixed path, which is where the screen is expected
		// to look for it.
		File apk = new File("/mnt/sdcard/monitor/qqy.apk");
		apk.getParentFile().mkdirs();
		// An apk left behind by an earlier run is accepted too.
		assertTrue(apk.createNewFile() || apk.exists());
		try
		{
			MonitorSystemActivity monitor = open();
			AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("该软件没有安装或已删除，是否现在下载安装？", shadowOf(offer).getMessage().toString());
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A one-slot array lets the wait's lambda store the intent it found.
			Intent[] started = new Intent[1];
			waitUntil("the installer", () -> (started[0] = shadowOf(monitor).getNextStartedActivity()) != null);
			Intent install = started[0];
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(apk.getPath(), install.getData().getPath());
			assertTrue(monitor.isFinishing());
		} finally
		{
			// The file is removed before its folder, since the folder can only be deleted once it
			// is empty.
			apk.delete();
			apk.getParentFile().delete();
		}
	}

	@Test
	public void downloadFromTheOutsideHostFails()
	{
		MonitorSystemActivity monitor = open();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The progress bar turning visible shows the download began. Since it cannot complete, no
		// installer is started and the screen stays open.
		waitUntil("the download's progress bar", () -> monitor.findViewById(R.id.monitor_system_pb).getVisibility() == View.VISIBLE);
		assertNull(shadowOf(monitor).getNextStartedActivity());
		assertFalse(monitor.isFinishing());
	}
}
