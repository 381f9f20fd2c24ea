/*
 * Checks start-up under Robolectric: choosing a server and a system (saved to the UserInfo
 * preferences under slot 0), logging in and the panel that opens, refused logins, the offered
 * upgrade, the heartbeat service, exit, and the return to login once the session ends. Results are
 * read from the test server's sessions and activity records, the Global and UserInfo statics, the
 * saved preferences, and Robolectric's shadows of toasts, dialogs and started activities.
 */
package com.selritia.jxt_hbedu.client.activity.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.activity.tools.ToolsActivity;
import com.selritia.jxt_hbedu.client.config.Global;

import oastub.SystemModule;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport
{
	@Test
	public void choosesAServerAndASystem()
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Tapping the system field opens a dialog list, and its first item starts the system
		// settings screen.
		login.findViewById(R.id.login_system).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		SysSetActivity set = next(login);
		chooseAddress(set);
		ExpandableListView areas = set.findViewById(R.id.sys_exlv_set);
		// Two areas load for the chosen address.
		waitUntil("the areas", () -> areas.getExpandableListAdapter().getGroupCount() == 2);
		// choosing the address again empties the areas on screen at once, then loads them anew
		chooseAddress(set);
		assertEquals(0, areas.getCount());
		waitUntil("the areas again", () -> areas.getExpandableListAdapter().getGroupCount() == 2);
		areas.performItemClick(null, 1, 1);
		areas.performItemClick(null, 0, 0);
		waitUntil("the systems", () -> areas.getExpandableListAdapter().getChildrenCount(0) == 2);
		// the second area's systems were loaded last: the first area's row still picks its own system
		areas.performItemClick(null, 2, 0);
		set.findViewById(R.id.sys_btn_submit).performClick();
		SharedPreferences prefs = set.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		assertEquals(12, prefs.getLong("systemId_0", 0));
		assertEquals("武汉市教育局办公系统", prefs.getString("system_0", null));
		assertEquals("127.0.0.1", prefs.getString("systemAddress_0", null));
		assertEquals(9100, prefs.getInt("systemPort_0", 0));
		assertTrue(prefs.getString("WebServerPath_0", "").endsWith("/web/"));
		// Submitting closes the settings screen.
		assertTrue(set.isFinishing());
	}

	@Test
	public void refusesASubmitWithNoSystemTicked()
	{
		// The screen is opened directly for slot 0, with no system ticked; submit shows a toast
		// and keeps the screen open.
		SysSetActivity set = Robolectric.buildActivity(SysSetActivity.class,
				new android.content.Intent().putExtra("num", 0)).setup().get();
		set.findViewById(R.id.sys_btn_submit).performClick();
		assertEquals("请选择系统", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
	}

	@Test
	public void logsInAndShowsThePanel()
	{
		PanelActivity panel = loginAs("zhangsan");
		assertEquals("张三", UserInfo.userName);
		// The file root is the server's http base followed by /files/.
		assertEquals(server.httpBase("127.0.0.1") + "/files/", Global.fileRoot);
		assertTrue(Global.WebServerPath.endsWith("/web/"));
		// Login opens exactly one session on the test server.
		assertEquals(1, server.sessions.size());
		SharedPreferences prefs = panel.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		assertEquals("zhangsan", prefs.getString("userName_0", null));
		// Builds the panel's first grid cell from its adapter to read its label.
		TextView first = (TextView) ((android.widget.GridView) panel.findViewById(R.id.gridview1)).getAdapter()
				.getView(0, null, null).findViewById(R.id.menu_icon_text);
		assertEquals("公告", first.getText().toString());
		// Login also starts AppService.
		assertEquals(AppService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		ToolsActivity tools = openModule(panel, "工具");
		// The tools grid has two entries.
		assertEquals(2, ((android.widget.GridView) tools.findViewById(R.id.tools_grid_view)).getAdapter().getCount());
		// the top bar's home button leads back to the panel
		((android.view.ViewGroup) tools.findViewById(R.id.ll_topbar_home)).getChildAt(0).performClick();
		assertEquals(PanelActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
		// Leaving for the panel also finishes the tools screen.
		assertTrue(tools.isFinishing());
	}

	@Test
	public void refusesAWrongPasswordAndAMissingServer() throws Exception
	{
		storeSystemSlot();
		LoginActivity login = typeLogin("zhangsan", "bad");
		waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		// A wrong password gives a toast starting with 登录失败, keeps the login screen open and opens
		// no session.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
		assertFalse(login.isFinishing());
		assertEquals(0, server.sessions.size());

		// Port 1 is written into slot 0 so that the next attempt cannot connect; commit writes it
		// at once, before the login reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putInt("systemPort_0", 1).commit();
		// Clears the refusal toast so that the wait below sees only the new message.
		ShadowToast.reset();
		login = typeLogin("zhangsan", "123456");
		waitUntil("the connection message", () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("连接失败"));
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller()
	{
		// Raises the version the server module reports; since the field is static, finally sets it
		// back to 1 for later tests.
		SystemModule.versionCode = 2;
		try
		{
			storeSystemSlot();
			LoginActivity login = typeLogin("zhangsan", "123456");
			// A ProgressDialog is also an AlertDialog, so the wait skips it to reach the update
			// offer.
			waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil("the installer", () -> login.isFinishing());
			android.content.Intent install = shadowOf(login).getNextStartedActivity();
			// The installer is started with the APK MIME type, on the file saved under external
			// storage at selritia/OA.apk.
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(install.getData().getPath().endsWith("selritia/OA.apk"));
			assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "selritia/OA.apk").exists());
		} finally
		{
			SystemModule.versionCode = 1;
		}
	}

	@Test
	public void heartbeatKeepsTheSessionAlive()
	{
		loginAs("zhangsan");
		// Clears the recorded activity so that only the new service's heartbeat counts.
		server.lastActive.clear();
		Robolectric.buildService(AppService.class).create();
		waitUntil("a heartbeat", () -> !server.lastActive.isEmpty());
	}

	@Test
	public void exitEndsTheSession()
	{
		PanelActivity panel = loginAs("zhangsan");
		// The top bar's back button on the panel exits: the panel finishes and the server's
		// session list empties.
		panel.findViewById(R.id.bt_topbar_back).performClick();
		assertTrue(panel.isFinishing());
		waitUntil("the session to end", () -> server.sessions.isEmpty());
	}

	@Test
	public void anEndedSessionLeadsBackToLogin()
	{
		PanelActivity panel = loginAs("zhangsan");
		// Dropping every session on the server side ends the login without the app being told.
		server.sessions.clear();
		// Forgets earlier dialogs so that the wait below sees only a new one.
		ShadowAlertDialog.reset();
		// Pausing and resuming the panel is what leads to the re-login dialog awaited below.
		panelController.pause().resume();
		waitUntil("the re-login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting finishes the panel and starts the login screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the login screen", () -> panel.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
	}
}
