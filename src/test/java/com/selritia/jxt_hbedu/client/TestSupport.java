package com.selritia.jxt_hbedu.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.activity.system.LoginActivity;
import com.selritia.jxt_hbedu.client.activity.system.PanelActivity;
import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.transport.Connector;

import oastub.OaServer;

/**
 * Base of the app's tests: the stand-in server started in-process (back to its seed data before
 * each test), the app's own start (system slot, login screen, panel), and waiting on worker threads
 * while the main looper runs.
 */
public abstract class TestSupport
{
	protected OaServer server;
	/** The panel that loginAs opened, to pause and resume it. */
	protected static ActivityController<PanelActivity> panelController;

	@Before
	public void startServer() throws Exception
	{
		// The server is reset to its seed data for every test, so what one test sends never shows
		// up in another.
		server = OaServer.start();
		server.reset();
		// an earlier test's chat polling must not run into this one
		com.selritia.jxt_hbedu.client.activity.system.ImTimerTask.stopTask();
		// Connector, state code, user name and file root are statics, and an earlier test's login
		// would otherwise carry over into this one.
		Connector.init();
		new BaseCommand().setStateCode(null);
		UserInfo.userName = null;
		Global.fileRoot = null;
	}

	/** Runs the main looper until the condition holds (worker threads post their results there). */
	public static void waitUntil(String what, BooleanSupplier condition)
	{
		// 15 s deadline. The condition is checked before the deadline, so a condition met on the
		// last pass still passes.
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			// The looper is idled first, so the condition sees whatever the workers have posted so
			// far.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try
			{
				// Worker threads don't run on the looper; the sleep gives them time between
				// passes.
				Thread.sleep(20);
			} catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until no worker thread declared in the given class (its nested Thread classes) is alive. */
	public static void waitWorkersEnd(Class<?> owner)
	{
		waitUntil("the workers of " + owner.getSimpleName() + " to end", () -> !workersAlive(owner));
	}

	static boolean workersAlive(Class<?> owner)
	{
		// Threads are matched by class name prefix "Owner$", so only Thread subclasses nested in
		// the owner count. A plain java.lang.Thread running a Runnable never matches.
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.isAlive() && t.getClass().getName().startsWith(owner.getName() + "$"));
	}

	/**
	 * Waits until no worker thread declared in the given class is alive, without running the main
	 * looper: what the workers posted there is still queued, as while a user taps during a load.
	 */
	public static void waitWorkersEndBeforeTheMainLooper(Class<?> owner) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		// Unlike waitUntil, this never idles the looper, so the posted results stay queued.
		while (workersAlive(owner))
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for the workers of " + owner.getSimpleName());
			Thread.sleep(20);
		}
	}

	/** Stores system 11 of the stand-in in slot 0, as SysSetActivity does. */
	public static void storeSystemSlot()
	{
		// commit() writes at once, so the slot is stored before LoginActivity reads it. The web
		// path uses the port after DEFAULT_PORT.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("systemAddress_0", "127.0.0.1").putInt("systemPort_0", OaServer.DEFAULT_PORT)
				.putString("system_0", "湖北省教育厅办公系统").putLong("systemId_0", 11)
				.putString("systemName_0", "湖北省教育厅办公系统")
				.putString("WebServerPath_0", "http://127.0.0.1:" + (OaServer.DEFAULT_PORT + 1) + "/web/")
				.putInt("lastLoginSystem_", 0).commit();
	}

	/** Picks the first address of address.xml in the system settings' drop-down. */
	public static void chooseAddress(Activity sysSet)
	{
		sysSet.findViewById(R.id.sys_set_text).performClick();
		android.widget.ListView addresses = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.dispatch_pop_win_list);
		// getView builds a fresh row outside the popup's list; the tap reaches only a click
		// listener that the adapter sets on that row.
		addresses.getAdapter().getView(0, null, addresses).findViewById(R.id.dispatch_pop_win_list_item_lay).performClick();
	}

	/** Types the user and password into the login screen and taps its button. */
	public static LoginActivity typeLogin(String login, String password)
	{
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_username)).setText(login);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_btn0).performClick();
		return activity;
	}

	/** Logs in through the login screen and returns the panel it opens. */
	public static PanelActivity loginAs(String login)
	{
		storeSystemSlot();
		final LoginActivity activity = typeLogin(login, "123456");
		// The login screen finishes itself once it has started the panel.
		waitUntil("the panel", () -> activity.isFinishing());
		Intent next;
		// The login may start other activities first, so intents are skipped up to the first one
		// whose class name ends in PanelActivity.
		do
			next = shadowOf(activity).getNextStartedActivity();
		while (next != null && !next.getComponent().getClassName().endsWith("PanelActivity"));
		// The controller is kept in the static field, so tests can pause and resume the panel
		// later.
		panelController = Robolectric.buildActivity(PanelActivity.class, next).setup();
		PanelActivity panel = panelController.get();
		// The pending counts load on a worker thread; the list gets its adapter only once they are
		// in.
		waitUntil("the pending counts", () -> panel.findViewById(R.id.to_do_list_lv) != null
				&& ((AdapterView<?>) panel.findViewById(R.id.to_do_list_lv)).getAdapter() != null);
		return panel;
	}

	/** Starts the activity that the given one last started, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			fail("no activity started from " + from.getClass().getSimpleName());
		return launch(intent);
	}

	/**
	 * Starts the activity behind a tab of a TabActivity, with the intent the tab was given. The
	 * host (Robolectric) does not embed the activities of a TabHost, so the test starts them as
	 * the tab would.
	 */
	public static <T extends Activity> T tab(android.app.TabActivity host, String tag)
	{
		android.widget.TabHost.TabSpec spec = shadowOf(host.getTabHost()).getSpecByTag(tag);
		if (spec == null)
			fail("no tab " + tag);
		return launch(shadowOf(spec).getContentAsIntent());
	}

	/** Starts the activity of the intent, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent)
	{
		try
		{
			// The intent must name an explicit component; its class name is what gets built.
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Taps the panel's module by its menu name and returns the screen it opens. */
	public static <T extends Activity> T openModule(PanelActivity panel, String name)
	{
		AdapterView<?> grid = panel.findViewById(R.id.gridview1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			// Each row is built fresh only to read its label, so the grid need not be laid out.
			View item = grid.getAdapter().getView(i, null, grid);
			CharSequence text = ((android.widget.TextView) item.findViewById(R.id.menu_icon_text)).getText();
			if (name.contentEquals(text))
			{
				grid.performItemClick(item, i, i);
				return next(panel);
			}
		}
		fail("no module " + name);
		// Never reached, because fail always throws; Java can't see that, so a return is still
		// needed.
		return null;
	}
}
