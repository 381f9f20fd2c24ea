package com.selritia.jxt_hbedu.client.activity.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.activity.mail.MailReceiveListActivity;
import com.selritia.jxt_hbedu.client.activity.notice.NoticeActivity;
import com.selritia.jxt_hbedu.client.activity.notice.NoticeContentActivity;
import com.selritia.jxt_hbedu.client.activity.system.LoginActivity;
import com.selritia.jxt_hbedu.client.activity.system.PanelActivity;
import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.widget.NotificationServive;
import com.selritia.jxt_hbedu.client.widget.RingActivity;
import com.selritia.jxt_hbedu.client.widget.WidgetOptionsActivity;
import com.selritia.jxt_hbedu.client.widget.WidgetProvider;
import com.selritia.jxt_hbedu.client.widget.WidgetService;
import com.selritia.jxt_hbedu.client.widget.ringsetting.RingSetActivity;

import oastub.MailModule;

/**
 * Widget tests. The two shadows make Robolectric's widget manager and service start behave as the
 * app needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WidgetTest.ProviderUpdates.class, WidgetTest.ImplicitServices.class })
public class WidgetTest extends TestSupport
{
	/** The host's widget manager updates by widget id only; an update by provider goes to its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager
	{
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views)
		{
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** As Android does: an implicit service intent is refused only from target SDK 21 on (the app targets 19). */
	@Implements(className = "android.app.ContextImpl")
	public static class ImplicitServices extends ShadowContextImpl
	{
		@Override
		protected void validateServiceIntent(Intent service)
		{
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAppWidgetManager host;
	private ServiceController<WidgetService> service;
	/** The intent with the pending total that the widget's round sent to NotificationServive. */
	private Intent notification;
	// Each command gets a new start id, as Android gives each start of a service.
	private int startId = 1;

	@Before
	public void freshProcess() throws Exception
	{
		// Static state survives between tests run in the same Robolectric sandbox. WidgetService's
		// line list and Global's server are cleared so each test starts as a fresh process.
		Field lines = WidgetService.class.getDeclaredField("actionLists");
		lines.setAccessible(true);
		((List<?>) lines.get(null)).clear();
		Global.address = "";
		Global.port = 0;
		host = shadowOf(AppWidgetManager.getInstance(app));
	}

	@After
	public void stopWidgetService()
	{
		// Null in tests that never call addWidget.
		if (service != null)
			service.destroy();
	}

	/** Saves the user as the login screen does, adds the widget and runs the service it starts. */
	private View addWidget(String login, long system)
	{
		storeSystemSlot();
		prefs("UserInfo").edit().putLong("systemId_0", system).putString("userName_0", login)
				.putString("password_0", "123456").commit();
		int id = host.createWidget(WidgetProvider.class, R.layout.oa_appwidget);
		// The provider starts the service twice. The first intent is implicit, so its target is
		// found by resolving it. The second names WidgetService directly.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(WidgetService.class.getName(),
				app.getPackageManager().resolveService(update, 0).serviceInfo.name);
		assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Robolectric only records the start, so the service is built and run with the provider's
		// intent.
		service = Robolectric.buildService(WidgetService.class, update).create().startCommand(0, startId);
		View widget = host.getViewFor(id);
		// This text shows once the round has fetched the pending counts.
		waitUntil("the pending lines", () -> "你有新消息".equals(text(widget, R.id.btnEdit)));
		// The round's next start is the intent to NotificationServive with the pending total,
		// which the ring tests replay.
		notification = shadowOf(app).getNextStartedService();
		return widget;
	}

	private static String text(View widget, int id)
	{
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private SharedPreferences prefs(String name)
	{
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Taps a view of the widget and hands the intent it sent to the widget's service. */
	private void tap(View widget, int id)
	{
		widget.findViewById(id).performClick();
		// A tap only records a service start. The command is delivered here by hand with a fresh
		// start id.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, ++startId);
	}


	@Test
	public void addingTheWidgetLogsInWithTheSavedUserAndShowsALinePerModule()
	{
		MailModule.Mail mail = new MailModule.Mail();
		mail.id = 1;
		mail.senderId = 2;
		mail.title = "周会";
		mail.content = "周五开会";
		mail.time = "2024-10-08 09:00";
		mail.receivers.add(1);
		// Added before the widget logs in, so the mail line counts this one unread mail.
		MailModule.current.mails.add(mail);
		View widget = addWidget("zhangsan", 11);
		assertEquals("你有4条未读公告", text(widget, R.id.Content));
		assertEquals("张三", UserInfo.userName);
		assertEquals(1, server.sessions.size());

		// Next moves from the notice line to the mail line.
		tap(widget, R.id.btnNext);
		assertEquals("你有1封未读邮件", text(widget, R.id.Content));
		tap(widget, R.id.Content);
		Intent open = shadowOf(app).getNextStartedActivity();
		// The list is opened with the line's count in "number".
		assertEquals(1, open.getIntExtra("number", 0));
		// created only: the list fills from its worker thread before the screen is laid out
		MailReceiveListActivity inbox = Robolectric.buildActivity(MailReceiveListActivity.class, open).create().get();
		waitUntil("the unread mail", () -> inbox.getListView().getCount() == 1);
		assertEquals("周会", text(inbox.getListAdapter().getView(0, null, inbox.getListView()), R.id.TextView_mail_title));
	}

	@Test
	public void stepsThroughTheLinesOpensTheListAndShowsNoMessagesOnceRead()
	{
		View first = addWidget("sunqi", 12);
		tap(first, R.id.btnNext);
		// This user has a single line. Next passes its end, two prevs pass its start, and one next
		// shows it again.
		assertEquals("已经没有了,向前试试...", text(first, R.id.nocachedata));
		assertEquals(View.INVISIBLE, first.findViewById(R.id.btnNext).getVisibility());
		// the home screen builds the widget anew from its last views (a turn of the screen): prev still answers
		int id = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WidgetProvider.class))[0];
		// The rebuilt view comes from the last views sent, so its click intents must still be set.
		host.reconstructWidgetViewAsIfPhoneWasRotated(id);
		View widget = host.getViewFor(id);
		tap(widget, R.id.btnPrev);
		tap(widget, R.id.btnPrev);
		assertEquals("已经没有了,向后试试...", text(widget, R.id.nocachedata));
		tap(widget, R.id.btnNext);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.msgBody).getVisibility());

		tap(widget, R.id.Content);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("pending", false));
		assertEquals(1, open.getIntExtra("number", 0));
		NoticeActivity list = launch(open);
		waitUntil("the unread notice", () -> list.getListView().getCount() == 1);
		list.getListView().performItemClick(list.getListAdapter().getView(0, null, list.getListView()), 0, 0);
		NoticeContentActivity content = TestSupport.next(list);
		// Waits until the server counts no unread notice for the logged-in user.
		waitUntil("the notice read", () -> server.pending.get("notice").applyAsInt(server.sessions.values().iterator().next()) == 0);

		// Runs the timer's task at once instead of waiting out its period.
		service.get().mTimerTask.run();
		waitUntil("no more messages", () -> "没有新消息".equals(text(widget, R.id.btnEdit)));
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.msgBody).getVisibility());
		content.finish();
	}

	@Test
	public void theLoginRoundsStopAndStartAgainOnTheServiceMessages()
	{
		addWidget("zhangsan", 11);
		service.get().mHandler.sendEmptyMessage(14);
		service.get().mHandler.sendEmptyMessage(10);
		// A new login round shows as a second session on the server.
		waitUntil("a new login round", () -> server.sessions.size() == 2);
		// the round runs to its end in this test, not into the next one
		waitUntil("the round to end", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays
				.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(WidgetService.class.getName() + "$"))));
	}

	@Test
	public void headImageOpensThePanelWhenLoggedInElseTheLoginScreen()
	{
		View widget = addWidget("zhangsan", 11);
		tap(widget, R.id.widgetSelftHeadImage);
		PanelActivity panel = launch(shadowOf(app).getNextStartedActivity());
		// The panel reached from the head image loads its counts off the main thread.
		waitUntil("the panel's counts", () -> "4".contentEquals(((TextView) panel.findViewById(R.id.to_do_list_num)).getText()));

		// With the state code cleared, the head image leads to the login screen instead.
		new BaseCommand().setStateCode(null);
		tap(widget, R.id.widgetSelftHeadImage);
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void optionsOpenTheRingSettingsWhichSaveTheRing()
	{
		View widget = addWidget("zhangsan", 11);
		widget.findViewById(R.id.btnSetting).performClick();
		WidgetOptionsActivity options = launch(shadowOf(app).getNextStartedActivity());
		options.findViewById(R.id.ring_setting).performClick();
		// The options screen closes itself when it opens the ring settings.
		assertTrue(options.isFinishing());
		RingSetActivity set = TestSupport.next(options);
		RadioGroup tab = set.findViewById(R.id.self_tab);
		// Picking row 1 on the second tab is saved at once, with no submit.
		tab.getChildAt(1).performClick();
		ListView sounds = set.findViewById(R.id.sound_list);
		sounds.performItemClick(sounds.getAdapter().getView(1, null, sounds), 1, 1);
		SharedPreferences ring = prefs("com.selritia.oa.widget.ringsetting");
		assertFalse(ring.getBoolean("isRingOpen", true));
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), ring.getString("ringUriStr", null));
	}

	@Test
	public void newItemsRingUntilTheWidgetStopsIt()
	{
		// A 60-second sound cannot end during this test, so the ring screen stays until the widget
		// stops it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		View widget = addWidget("zhangsan", 11);
		ServiceController<NotificationServive> notifier = Robolectric.buildService(NotificationServive.class, notification)
				.create().startCommand(0, 1);
		// newNum is the total of the user's pending items on the server
		int total = server.pending.values().stream()
				.mapToInt(count -> count.applyAsInt(server.sessions.values().iterator().next())).sum();
		assertEquals(total, prefs("com.selritia.oa.widget.ringsetting").getInt("newNum", 0));
		RingActivity ring = launch(shadowOf(app).getNextStartedActivity());

		// The same total again means no new items, so no ring screen is started.
		notifier.withIntent(notification).startCommand(0, 2);
		assertNull("no new items, no ring", shadowOf(app).getNextStartedActivity());

		// The widget's tap sends a stop to NotificationServive, delivered by hand, which closes
		// the ring screen.
		widget.findViewById(R.id.oa_widget_id).performClick();
		notifier.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		assertTrue(ring.isFinishing());
		notifier.destroy();
	}

	@Test
	public void aRingPlayedToItsEndClosesAndLocksTheScreenAgain()
	{
		// the saved ring's file is gone, so the bundled one plays
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		String gone = "file:///sdcard/gone.mp3";
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, android.net.Uri.parse(gone)), new java.io.IOException(gone));
		prefs("com.selritia.oa.widget.ringsetting").edit().putString("ringUriStr", gone).commit();
		addWidget("zhangsan", 11);
		ServiceController<NotificationServive> notifier = Robolectric.buildService(NotificationServive.class, notification)
				.create().startCommand(0, 1);
		RingActivity ring = launch(shadowOf(app).getNextStartedActivity());
		ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(
				((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test"));
		// The screen lock is off while the ring plays.
		assertFalse(lock.isEnabled());
		// Four seconds passes the 3000 ms sound, so completion closes the ring screen and turns
		// the lock back on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(ring.isFinishing());
		assertTrue(lock.isEnabled());
		notifier.destroy();
	}

	@Test
	public void removingTheWidgetStopsItsServices()
	{
		int id = host.createWidget(WidgetProvider.class, R.layout.oa_appwidget);
		// The deletion broadcast goes straight to the provider. It stops WidgetService first, then
		// NotificationServive.
		host.getAppWidgetProviderFor(id).onReceive(app,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(NotificationServive.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
