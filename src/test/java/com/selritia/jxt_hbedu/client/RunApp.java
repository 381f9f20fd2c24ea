/*
 * Drives the app from its login screen through choosing a system, logging in and opening three
 * modules, and writes a 480 by 800 PNG of each screen along the way. run() chains the helpers of
 * TestSupport. Each helper builds the next activity from the intent the previous one started.
 * save() renders whatever activity it is handed into target/screens under the given name.
 */
package com.selritia.jxt_hbedu.client;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.system.LoginActivity;
import com.selritia.jxt_hbedu.client.activity.system.PanelActivity;
import com.selritia.jxt_hbedu.client.activity.system.SysSetActivity;

/**
 * Runs the app in its host from its launcher activity against the stand-in server, as a user would,
 * and saves a picture of each screen to target/screens/ (mvn -q test -Dtest=RunApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends TestSupport
{
	@Test
	public void run() throws Exception
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		save(login, "1-login");
		login.findViewById(R.id.login_system).performClick();
		// Choosing the first item of the dialog that the system button opens is what starts the
		// system settings screen that next() then builds.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		SysSetActivity set = next(login);
		chooseAddress(set);
		ExpandableListView areas = set.findViewById(R.id.sys_exlv_set);
		waitUntil("the areas", () -> areas.getExpandableListAdapter().getGroupCount() > 0);
		// Flat position 0 is the first area's group row, and tapping it expands that area. After
		// that, position 1 is the first system under that area.
		areas.performItemClick(null, 0, 0);
		waitUntil("the systems", () -> areas.getExpandableListAdapter().getChildrenCount(0) > 0);
		areas.performItemClick(null, 1, 0);
		save(set, "2-system");
		set.findViewById(R.id.sys_btn_submit).performClick();
		// loginAs writes system slot 0 itself before typing into a new login screen.
		PanelActivity panel = loginAs("zhangsan");
		save(panel, "3-panel");
		save(openModule(panel, "通讯录"), "4-contacts");
		save(tab(openModule(panel, "邮件"), "msg_write"), "5-mail-write");
		save(tab(openModule(panel, "公文"), "dispatch_apply"), "6-dispatch");
	}

	static void save(Activity activity, String name) throws Exception
	{
		// The condition is already true, so this only runs the main looper once. Results that
		// workers have posted are applied before the picture is taken.
		waitUntil("the screen", () -> true);
		View root = activity.getWindow().getDecorView();
		// Exact specs size the window to the 480 by 800 of the bitmap below. Measure and layout
		// must both run before draw, or the views have no size to paint.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("user.dir"), "target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png")))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
