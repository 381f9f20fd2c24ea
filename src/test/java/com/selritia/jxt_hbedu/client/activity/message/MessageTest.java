package com.selritia.jxt_hbedu.client.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.system.PanelActivity;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.user.User;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends TestSupport
{
	/** The controller of the tab activity last started by tab(). */
	private static ActivityController<? extends Activity> shown;

	@After
	public void restorePageSizeAndPicks()
	{
		// pageSize is static; without restoring it, later tests would page one row at a time.
		Global.pageSize = 20;
		// Clears the users picked in this test so the next test starts with none.
		UserSelectActivity.initUser();
	}

	/**
	 * The activity of the SMS module's current tab after tapping a radio (0: the first tab). Robolectric
	 * shadows TabHost and starts no tab content, so the tab's intent is started here as Android would.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T tab(MessageActivity sms, int radio)
	{
		// 0 keeps the tab that is already current.
		if (radio != 0)
			sms.findViewById(radio).performClick();
		Intent intent = shadowOf(shadowOf(sms.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		try
		{
			// setup() runs the whole lifecycle. The controller is kept so a test can pause and
			// resume this screen.
			shown = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup();
			return (T) shown.get();
		} catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitForList(Activity a, int rows)
	{
		ListView lv = a.findViewById(android.R.id.list);
		waitUntil(rows + " rows", () -> lv.getAdapter().getCount() == rows);
	}

	/** Row i of a list as its adapter draws it. */
	private static TextView cell(Activity a, int i, int id)
	{
		ListView lv = a.findViewById(android.R.id.list);
		return lv.getAdapter().getView(i, null, lv).findViewById(id);
	}

	/** The TopBar's last breadcrumb. */
	private static String crumb(Activity a)
	{
		android.view.ViewGroup bar = a.findViewById(R.id.ll_topbar_home);
		// The breadcrumb is the bar's last child view.
		return ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString();
	}

	private int unread(String login)
	{
		return server.pending.get("message").applyAsInt(server.seed.find("user", "login", login));
	}

	/** The panel's 短信 badge as its grid draws it ("" when hidden). */
	private static String smsBadge(PanelActivity panel)
	{
		android.widget.GridView grid = panel.findViewById(R.id.gridview1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			android.view.View item = grid.getAdapter().getView(i, null, grid);
			if ("短信".contentEquals(((TextView) item.findViewById(R.id.menu_icon_text)).getText()))
				return item.findViewById(R.id.unread_num_layout).getVisibility() == android.view.View.VISIBLE
						? ((TextView) item.findViewById(R.id.unread_num_text)).getText().toString() : "";
		}
		return null;
	}

	/** Picks users with their phones as UserSelectActivity hands them back. */
	private static void pick(int id, String name, String phone)
	{
		User u = new User();
		u.setUserId(id);
		u.setUserName(name);
		u.setTelephone(phone);
		Variable.userList.add(u);
	}

	private static void send(MessageWriteActivity write, String content)
	{
		((TextView) write.findViewById(R.id.message_write_edit4)).setText(content);
		write.findViewById(R.id.message_write_button2).performClick();
		// Any toast ends the wait. Callers reset toasts first when an earlier one could match.
		waitUntil("the send", () -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void listsReceivedAndSentPagedAndOpensOne()
	{
		Global.pageSize = 1;
		PanelActivity panel = loginAs("zhangsan");
		// zhangsan starts with two unread messages.
		assertEquals("2", smsBadge(panel));
		MessageActivity sms = openModule(panel, "短信");
		MessageRecvListActivity recv = tab(sms, 0);
		waitForList(recv, 1);
		assertEquals("快递已到门卫室", cell(recv, 0, R.id.message_item_content).getText().toString());
		assertEquals("13911112222", cell(recv, 0, R.id.message_send_user).getText().toString());
		ListView lv = recv.findViewById(android.R.id.list);
		// Read from the field because the scroll listener is used to trigger paging.
		ReflectionHelpers.<AbsListView.OnScrollListener> getField(lv, "mOnScrollListener")
				.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForList(recv, 2);
		assertEquals("李四", cell(recv, 1, R.id.message_send_user).getText().toString());
		cell(recv, 1, R.id.message_send_user).getRootView().performClick();
		MessageRecvActivity one = next(recv);
		assertEquals("明早九点开会", text(one, R.id.message_recv_content));
		assertEquals("李四", text(one, R.id.message_recv_tel));
		// Opening the message marks it read, taking the count from 2 to 1.
		waitUntil("the message marked read", () -> unread("zhangsan") == 1);
		// The panel re-reads its badge on resume.
		panelController.pause().resume();
		waitUntil("the panel's badge one lower", () -> "1".equals(smsBadge(panel)));

		MessageSendWaitListActivity sent = tab(sms, R.id.message_rb_send);
		assertEquals("发件箱", crumb(sent));
		waitForList(sent, 1);
		assertEquals("材料请周五前交", cell(sent, 0, R.id.message_item_content).getText().toString());
		// Several receivers are shown joined by commas.
		assertEquals("李四,王五", cell(sent, 0, R.id.message_send_user).getText().toString());
		ListView sl = sent.findViewById(android.R.id.list);
		sl.performItemClick(sl.getAdapter().getView(0, null, sl), 0, 0);
		MessageSendActivity mine = next(sent);
		assertEquals("李四,王五", text(mine, R.id.message_send_tel));
	}

	@Test
	public void writesAndSendsToPickedUsersAndNumbers()
	{
		MessageActivity sms = openModule(loginAs("zhangsan"), "短信");
		MessageWriteActivity write = tab(sms, R.id.message_rb_write);
		write.findViewById(R.id.message_write_edit1).performClick();
		UserSelectActivity picker = next(write);
		assertTrue(picker.getIntent().getBooleanExtra("isNeedPhone", false));
		assertEquals(UserSelectActivity.OPTION_PHONE, picker.getIntent().getIntExtra("option", -1));
		ListView users = picker.getListView();
		waitUntil("the users laid out", () -> users.getChildCount() > 1);
		users.performItemClick(users.getChildAt(1), 1, 1); // 张三, 李四 of 办公室
		picker.findViewById(R.id.user_select_summit).performClick();
		// Resuming, as on the picker's return, makes the write screen read the picked users.
		shown.pause().resume();
		assertEquals("李四", text(write, R.id.message_write_edit1));
		// Picking alone sends nothing: lisi still has only the message he already had.
		assertEquals(1, unread("lisi"));
		((TextView) write.findViewById(R.id.message_write_edit2)).setText("13911112222");
		send(write, "下午三点到会议室");
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, unread("lisi"));

		MessageSendWaitListActivity sent = tab(sms, R.id.message_rb_send);
		waitForList(sent, 2);
		ListView sl = sent.findViewById(android.R.id.list);
		sl.performItemClick(sl.getAdapter().getView(0, null, sl), 0, 0);
		MessageSendActivity mine = next(sent);
		// Picked names and typed numbers are listed together, names first.
		assertEquals("李四,13911112222", text(mine, R.id.message_send_tel));
		assertEquals("下午三点到会议室", text(mine, R.id.message_send_content));
	}

	@Test
	public void timedSendWaitsUntilItsTime()
	{
		MessageActivity sms = openModule(loginAs("zhangsan"), "短信");
		MessageWriteActivity write = tab(sms, R.id.message_rb_write);
		pick(2, "李四", "13800000002");
		((android.widget.CheckBox) write.findViewById(R.id.message_write_checkbox)).setChecked(true);
		((TextView) write.findViewById(R.id.message_write_edit3)).setText("2099-01-01");
		((TextView) write.findViewById(R.id.message_write_edit_time)).setText("08:00");
		send(write, "新年快乐");
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// A send timed for later does not reach lisi yet, so his unread count stays at 1.
		assertEquals(1, unread("lisi"));
		MessageSendWaitListActivity sent = tab(sms, R.id.message_rb_send);
		waitForList(sent, 2);
		// Row 0 is the new timed message and shows its scheduled time.
		assertEquals("2099-01-01 08:00", cell(sent, 0, R.id.message_receive_time).getText().toString());
	}

	@Test
	public void refusesAnEmptyReceiverOrContent()
	{
		MessageActivity sms = openModule(loginAs("zhangsan"), "短信");
		MessageWriteActivity write = tab(sms, R.id.message_rb_write);
		send(write, "没有收信人");
		assertEquals("请选择收信人", ShadowToast.getTextOfLatestToast());
		pick(2, "李四", "13800000002");
		ShadowToast.reset();
		// Content of blanks only counts as empty.
		send(write, "  ");
		assertEquals("短信内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(1, unread("lisi"));
		// A refused send starts no screen.
		assertNull(shadowOf(write).getNextStartedActivity());
	}

	@Test
	public void replyForwardAndResendPrefill()
	{
		MessageActivity sms = openModule(loginAs("lisi"), "短信");
		MessageRecvListActivity recv = tab(sms, 0);
		waitForList(recv, 1);
		cell(recv, 0, R.id.message_send_user).getRootView().performClick();
		MessageRecvActivity one = next(recv);
		one.findViewById(R.id.message_recv_button2).performClick();
		MessageWriteActivity forward = next(one);
		// Forwarding keeps the content but not the number; replying fills the sender's number and
		// leaves the content empty.
		assertEquals("", text(forward, R.id.message_write_edit2));
		assertEquals("材料请周五前交", text(forward, R.id.message_write_edit4));
		one.findViewById(R.id.message_recv_button1).performClick();
		MessageWriteActivity reply = next(one);
		assertEquals("13800000001", text(reply, R.id.message_write_edit2));
		assertEquals("", text(reply, R.id.message_write_edit4));
		assertEquals(2, unread("zhangsan"));
		send(reply, "收到");
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		waitUntil("the screen to close", reply::isFinishing);
		// The reply reaches zhangsan, taking his unread count from 2 to 3.
		assertEquals(3, unread("zhangsan"));

		MessageSendWaitListActivity sent = tab(sms, R.id.message_rb_send);
		waitForList(sent, 2);
		ListView sl = sent.findViewById(android.R.id.list);
		sl.performItemClick(sl.getAdapter().getView(0, null, sl), 0, 0);
		MessageSendActivity mine = next(sent);
		mine.findViewById(R.id.message_send_button1).performClick();
		MessageWriteActivity resend = next(mine);
		// Resending fills both the number and the content of the sent message.
		assertEquals("13800000001", text(resend, R.id.message_write_edit2));
		assertEquals("收到", text(resend, R.id.message_write_edit4));
		mine.findViewById(R.id.message_send_button2).performClick();
		MessageWriteActivity forwardSent = next(mine);
		assertEquals("", text(forwardSent, R.id.message_write_edit2));
		assertEquals("收到", text(forwardSent, R.id.message_write_edit4));
	}
}
