/*
 * Tests the 公文 module end to end against the in-process OaServer. A dispatch is sent from the form
 * or straight through DispatchService, the receiving user finds it in the pending tab, and that
 * user reads its tabs and handles it. Handling covers approve, countersign, circulate, sign for
 * and forward, along with the refusals and the paged search. Pickers are only checked to start.
 * Their result is written into Variable directly, and a pause and resume of the form, or the next
 * button tap, picks it up. The server's pending counts and stored files show what each step
 * changed.
 */
package com.selritia.jxt_hbedu.client.activity.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.FileScanActivity;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.system.PanelActivity;
import com.selritia.jxt_hbedu.client.activity.user.UnitDepActivity;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.service.dispatch.DispatchService;

import oastub.Seed;

/**
 * 公文: one user sends a dispatch from the panel's 公文 entry; the handler finds it in the pending
 * list, reads its tabs and handles it; plus the refusals. The pickers (UserSelectActivity,
 * UnitDepActivity, FileScanActivity) are checked to start, then their result is put into Variable
 * as they do.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest extends TestSupport
{
	/**
	 * The picks live in statics, so they are cleared after each test.
	 */
	@After
	public void clearPicks()
	{
		UserSelectActivity.initUser();
		UnitDepActivity.initDepartment();
		FileScanActivity.initFileScan();
	}

	/**
	 * Adds the user to Variable.userList as UserSelectActivity's submit would, with only the id
	 * and name set.
	 */
	static void pickUser(int id, String name)
	{
		User u = new User();
		u.setUserId(id);
		u.setUserName(name);
		Variable.userList.add(u);
	}

	int pending(String login)
	{
		// Looks up the login's user row in the seed and asks the server how many dispatches are
		// pending for that user.
		return server.pending.get("dispatch").applyAsInt(server.seed.find("user", "login", login));
	}

	/**
	 * Taps the tab host's radio (the code's own listener switches the tab) and starts the activity of
	 * the tab now current, as the tab host would (Robolectric's TabHost doesn't start tab content).
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(TabActivity host, int radio) throws Exception
	{
		// The radio's listener switches the current tab. Robolectric does not start tab content,
		// so the content intent of the now-current tab is built by hand.
		host.findViewById(radio).performClick();
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the send form of the first dispatch type, as zhangsan or the given user. */
	ActivityController<DispatchApplyContentActivity> openSendForm(String login) throws Exception
	{
		PanelActivity panel = loginAs(login);
		DispatchActivity home = openModule(panel, "公文");
		DispatchApplyActivity types = tab(home, R.id.dispatch_rb_apply);
		// The module offers 2 dispatch types. The first of them, 普通公文, is the one opened.
		waitUntil("the dispatch types", () -> types.getListAdapter().getCount() == 2);
		assertEquals("普通公文", ((TextView) types.getListView().getAdapter().getView(0, null, types.getListView())
				.findViewById(R.id.dispatch_apply_item_name)).getText().toString());
		shadowOf(types.getListView()).performItemClick(0);
		Intent intent = shadowOf(types).getNextStartedActivity();
		assertEquals(DispatchApplyContentActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<DispatchApplyContentActivity> form = Robolectric
				.buildActivity(DispatchApplyContentActivity.class, intent).setup();
		Spinner jobs = form.get().findViewById(R.id.dispatch_write_job_spinner);
		// The posts spinner is filled last, by a worker, so the form is only handed back once it
		// has an adapter.
		waitUntil("the posts", () -> jobs.getAdapter() != null);
		return form;
	}

	@Test
	public void sendsADispatchToTheHandler() throws Exception
	{
		ActivityController<DispatchApplyContentActivity> form = openSendForm("zhangsan");
		DispatchApplyContentActivity a = form.get();
		// The user's post, 主任, is selected by default.
		assertEquals("主任", ((Spinner) a.findViewById(R.id.dispatch_write_job_spinner)).getSelectedItem());
		// send department from the popup (21315)
		a.findViewById(R.id.dispatch_text_view_sp_bt1).performClick();
		// ReflectionHelpers reads the form's private popup field.
		PopupWindow pop = ReflectionHelpers.getField(a, "pop");
		assertTrue(pop.isShowing());
		ListView deps = pop.getContentView().findViewById(R.id.dispatch_pop_win_list);
		waitUntil("the send departments", () -> deps.getAdapter().getCount() == 2);
		// The click is made on the item layout of a view built from the adapter, because that
		// layout carries the click.
		deps.getAdapter().getView(1, null, deps).findViewById(R.id.dispatch_pop_win_list_item_lay).performClick();
		assertEquals("人事处", text(a, R.id.dispatch_apply_send_department));
		// handler, receiving department and attachment through their pickers
		a.findViewById(R.id.dispatch_apply_content_edit3).performClick();
		// Each picker is only checked to start. Its result is then written into Variable the way
		// the picker itself would write it.
		assertEquals(UserSelectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		pickUser(2, "李四");
		a.findViewById(R.id.dispatch_write_rece_dep_select).performClick();
		assertEquals(UnitDepActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Map<String, String> dep = new HashMap<>();
		dep.put("depId", "203");
		dep.put("depName", "财务处");
		Variable.departmentList.add(dep);
		a.findViewById(R.id.dispatch_tv_attachment).performClick();
		assertEquals(FileScanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		File file = new File(Files.createTempDirectory("att").toFile(), "plan.txt");
		Files.write(file.toPath(), "the plan".getBytes());
		// The file goes into the next free slot of the static array and the counter moves on, the
		// same way FileScanActivity fills them.
		Variable.fileArray[Variable.fileNum++] = file;
		// Pausing and resuming makes the form read the handler, department and attachment from
		// Variable and show them.
		form.pause().resume();
		assertEquals("李四", text(a, R.id.dispatch_apply_content_edit3));
		assertEquals("财务处", text(a, R.id.dispatch_apply_receive_department));
		assertEquals("plan.txt", text(a, R.id.dispatch_tv_attachment));
		((Spinner) a.findViewById(R.id.dispatch_apply_content_spinner)).setSelection(1);
		((EditText) a.findViewById(R.id.dispatch_apply_file_num)).setText("鄂教[2024]1号");
		((EditText) a.findViewById(R.id.dispatch_apply_content_edit2)).setText("关于开学的通知");
		((EditText) a.findViewById(R.id.dispatch_apply_content_edit4)).setText("各处室：\n按时开学。");
		a.findViewById(R.id.dispatch_apply_content_button3).performClick();
		// The send finishes the form, and the success toast follows.
		waitUntil("the send", a::isFinishing);
		waitUntil("the toast", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The dispatch now waits on lisi and is not pending for its sender.
		assertEquals(1, pending("lisi"));
		assertEquals(0, pending("zhangsan"));
		// The upload is stored under a path ending in /plan.txt with the same bytes.
		assertTrue(server.files.entrySet().stream()
				.anyMatch(e -> e.getKey().endsWith("/plan.txt") && new String(e.getValue()).equals("the plan")));
		// Waiting for the form's workers keeps them from running into the next test.
		waitWorkersEnd(DispatchApplyContentActivity.class);
	}

	@Test
	public void refusesASendWithoutHandlerTitleOrRight() throws Exception
	{
		DispatchApplyContentActivity a = openSendForm("zhangsan").get();
		// The checks run in order: with no handler picked, the handler refusal comes first, and
		// the title is only checked once a handler is set.
		a.findViewById(R.id.dispatch_apply_content_button3).performClick();
		waitUntil("the handler refusal", () -> "请选择办理人...".equals(ShadowToast.getTextOfLatestToast()));
		pickUser(2, "李四");
		a.findViewById(R.id.dispatch_apply_content_button3).performClick();
		waitUntil("the title refusal", () -> "标题不能为空，请重新填写...".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal finishes the form or creates a dispatch.
		assertFalse(a.isFinishing());
		assertEquals(0, pending("lisi"));
		// zhaoliu lacks the right 213001: no send button, the note instead
		DispatchApplyContentActivity b = openSendForm("zhaoliu").get();
		// The send button is hidden and the note is shown in its place.
		assertEquals(View.GONE, b.findViewById(R.id.dispatch_apply_content_button3).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.dispatch_write_text_note).getVisibility());
	}

	static final String HTML = "<p>各处室：请于九月一日前将开学准备情况报送办公室，逾期未报的予以通报。</p>";

	/** zhangsan sends a dispatch (its content HTML) to the user with the given id through the service the form uses. */
	void send(String title, int handler)
	{
		PanelActivity panel = loginAs("zhangsan");
		// The call returns 1 when the send succeeds. The handler's user id is passed as a string,
		// as the form would pass it.
		assertEquals(1, new DispatchService(panel).sendContentStraight(1L, 0, 0, 201, 301, "办公室", "", title, "203",
				HTML, String.valueOf(handler)));
	}

	/** Measures and lays out the view as a frame of the screen would. */
	static void layOut(View v)
	{
		// requestLayout, then measure and layout at 480 by 800, gives the list positioned
		// children. Without them the touch at 10,10 would not land on row 0.
		v.requestLayout();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** Logs in, opens 公文's pending tab, waits for n rows and returns the list. */
	DispatchPendingActivity pendingList(String login, int n) throws Exception
	{
		DispatchActivity home = openModule(loginAs(login), "公文");
		DispatchPendingActivity list = tab(home, R.id.dispatch_rb_pending);
		ListView lv = list.findViewById(android.R.id.list);
		// The adapter is null until the first load arrives, hence the null check before counting.
		waitUntil(n + " pending rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		return list;
	}

	/** Opens the first pending dispatch of the user: its tab host. */
	DispatchTransactTab openPending(String login) throws Exception
	{
		DispatchPendingActivity list = pendingList(login, 1);
		ListView lv = list.findViewById(android.R.id.list);
		// The row view comes from the adapter because the list may not have laid out children yet.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		return next(list);
	}

	static DispatchTransactInfoActivity info(DispatchTransactTab detail) throws Exception
	{
		DispatchTransactInfoActivity info = tab(detail, R.id.dispatch_detail_tab_rb1);
		// The send department is filled by the load, so a non-empty value means the content has
		// arrived.
		waitUntil("the dispatch content", () -> text(info, R.id.dispatch_content_detail_send_department).length() > 0);
		info.findViewById(R.id.dispatch_content_border_layout).performClick();
		return info;
	}

	@Test
	public void handlerSeesItPendingReadsItsTabsAndApprovesIt() throws Exception
	{
		// The send test runs as the first step here, on this test's reset server, leaving exactly
		// one dispatch pending for lisi.
		sendsADispatchToTheHandler();
		DispatchPendingActivity list = pendingList("lisi", 1);
		View row = ((ListView) list.findViewById(android.R.id.list)).getAdapter().getView(0, null, null);
		assertEquals("关于开学的通知", ((TextView) row.findViewById(R.id.dispatch_pending_item_title)).getText().toString());
		// The urgency shows 紧急 because the send form chose item 1 of its spinner.
		assertEquals("紧急", ((TextView) row.findViewById(R.id.dispatch_pending_item_type_text)).getText().toString());
		DispatchTransactTab detail = openPending("lisi");
		DispatchTransactInfoActivity info = info(detail);
		assertEquals("关于开学的通知", text(info, R.id.dispatch_content_title));
		assertEquals("人事处", text(info, R.id.dispatch_content_detail_send_department));
		assertEquals("鄂教[2024]1号", text(info, R.id.dispatch_content_detail_file_num));
		assertEquals("财务处", text(info, R.id.dispatch_content_detail_receive_dep));
		assertEquals(View.VISIBLE, info.findViewById(R.id.dispatch_transpond).getVisibility());
		// attachments (1205): downloaded from the file root, then opened
		DispatchTransactAttachmentActivity atts = tab(detail, R.id.dispatch_detail_tab_rb2);
		waitUntil("the attachment", () -> atts.getListAdapter().getCount() == 1);
		// The download needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(atts.getListView()).performItemClick(0);
		// getNextStartedActivity consumes the intent, so the lambda keeps it in this one-slot
		// array for the asserts that follow.
		Intent[] opened = new Intent[1];
		waitUntil("the download", () -> (opened[0] = shadowOf(atts).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		// The opened file holds exactly the bytes uploaded with the send.
		assertEquals("the plan", new String(Files.readAllBytes(new File(opened[0].getData().getPath()).toPath())));
		// process (1206)
		DispatchTransactProcessActivity process = tab(detail, R.id.dispatch_detail_tab_rb3);
		waitUntil("the process", () -> process.getListAdapter().getCount() == 1);
		// The process so far has one step, the send by 张三.
		assertEquals("张三", ((Map<?, ?>) process.getListAdapter().getItem(0)).get("name"));
		// approve (1204, 审批) to wangwu: refused without a handler first
		waitUntil("the action spinner", () -> ((Spinner) info.findViewById(R.id.dispatch_content_action)).getSelectedItemPosition() == 0);
		info.findViewById(R.id.dispatch_content_ok).performClick();
		// With no handler picked, OK is refused and the screen stays open.
		waitUntil("the handler refusal", () -> "请选择办理人".equals(ShadowToast.getTextOfLatestToast()));
		pickUser(3, "王五");
		((EditText) info.findViewById(R.id.dispatch_detail_edit_text18_sign)).setText("拟同意");
		info.findViewById(R.id.dispatch_content_ok).performClick();
		waitUntil("the approval", info::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pending("lisi"));
		// The approval moves the dispatch from lisi to wangwu.
		assertEquals(1, pending("wangwu"));
		waitWorkersEnd(DispatchTransactInfoActivity.class);
		// back on the pending list (resumed), its old row is tapped while it reloads
		ListView rows = list.findViewById(android.R.id.list);
		// The list is laid out so that the touch below can find row 0.
		layOut(rows);
		// Resuming the list starts its reload. The down and up touch then taps the old row while
		// that reload is still running.
		new android.app.Instrumentation().callActivityOnResume(list);
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// The reload ends with no rows, since the dispatch now waits on wangwu.
		waitUntil("the reload", () -> rows.getAdapter().getCount() == 0);
		// A fresh login shows the same empty pending tab.
		pendingList("lisi", 0);
	}

	/** Chooses the handling action and waits for the screen's own selection callback. */
	static void action(DispatchTransactInfoActivity info, int action)
	{
		((Spinner) info.findViewById(R.id.dispatch_content_action)).setSelection(action);
		// setSelection reports through a posted callback, so waitUntil runs the looper until the
		// screen's execAction field takes the new value.
		waitUntil("the action", () -> (int) ReflectionHelpers.getField(info, "execAction") == action);
	}

	@Test
	public void countersignCirculateSignForAndForward() throws Exception
	{
		// zhangsan sends the dispatch straight to user 2, lisi.
		send("会签件", 2);
		// lisi asks wangwu to countersign (1204, 会签)
		DispatchTransactInfoActivity info = info(openPending("lisi"));
		// The body reaches the WebView exactly as it was sent.
		assertEquals(HTML, shadowOf((WebView) info.findViewById(R.id.wevView_content)).getLastLoadDataWithBaseURL().data);
		// Action 1 is the countersign request, handed to 王五.
		action(info, 1);
		pickUser(3, "王五");
		info.findViewById(R.id.dispatch_content_ok).performClick();
		waitUntil("the countersign request", info::isFinishing);
		// wangwu countersigns (21312); the dispatch comes back to lisi
		DispatchTransactInfoActivity sign = info(openPending("wangwu"));
		((EditText) sign.findViewById(R.id.dispatch_counter_sign_edittext)).setText("同意");
		sign.findViewById(R.id.dispatch_content_ok).performClick();
		waitUntil("the countersign", sign::isFinishing);
		// Once wangwu has countersigned, the dispatch goes back to lisi.
		assertEquals(0, pending("wangwu"));
		assertEquals(1, pending("lisi"));
		// lisi circulates it to zhaoliu (1204, 传阅)
		DispatchTransactInfoActivity again = info(openPending("lisi"));
		// Action 2 circulates the dispatch to 赵六 with the opinion typed below.
		action(again, 2);
		pickUser(4, "赵六");
		((EditText) again.findViewById(R.id.dispatch_detail_edit_text18_sign)).setText("请阅知");
		again.findViewById(R.id.dispatch_content_ok).performClick();
		waitUntil("the circulation", again::isFinishing);
		// zhaoliu sees the sender's opinion (21316), forwards (21314) and signs for it (21311)
		DispatchTransactInfoActivity read = info(openPending("zhaoliu"));
		assertEquals("请阅知", text(read, R.id.dispatch_sign_for_opinion_text));
		UserSelectActivity.initUser(); // as the finished screens' onDestroy does
		// The forward button starts DispatchTranspondActivity, which refuses to send until a
		// receiver is picked.
		read.findViewById(R.id.dispatch_transpond).performClick();
		DispatchTranspondActivity forward = next(read);
		forward.findViewById(R.id.dispatch_transpond_send).performClick();
		waitUntil("the receiver refusal", () -> "请选择接收人".equals(ShadowToast.getTextOfLatestToast()));
		pickUser(1, "张三");
		forward.findViewById(R.id.dispatch_transpond_send).performClick();
		waitUntil("the forward", forward::isFinishing);
		// The forward puts a pending dispatch in zhangsan's list.
		assertEquals(1, pending("zhangsan"));
		((android.widget.CheckBox) read.findViewById(R.id.dispatch_sign_for_cb)).setChecked(true);
		// With the sign-for box ticked, OK signs for the dispatch, and it leaves zhaoliu's pending
		// list.
		read.findViewById(R.id.dispatch_content_ok).performClick();
		waitUntil("the sign-for", read::isFinishing);
		assertEquals(0, pending("zhaoliu"));
		// By now the process has 6 steps. The last one, zhaoliu's sign-for, reads "签收 已阅 " with
		// its trailing space.
		DispatchTransactProcessActivity process = tab(openPending("zhangsan"), R.id.dispatch_detail_tab_rb3);
		waitUntil("the process", () -> process.getListAdapter().getCount() == 6);
		assertEquals("签收 已阅 ", ((Map<?, ?>) process.getListAdapter().getItem(5)).get("view"));
	}

	@Test
	public void searchListsWhatTheUserTookPartInPageByPage() throws Exception
	{
		PanelActivity panel = loginAs("zhangsan");
		DispatchService service = new DispatchService(panel);
		// 21 dispatches are sent to user 2. The i % 3 argument cycles through three values.
		for (int i = 1; i <= 21; i++)
			service.sendContentStraight(1L, i % 3, 0, 201, 301, "办公室", "", "公文" + i, "", "正文", "2");
		DispatchSearchActivity search = tab(openModule(panel, "公文"), R.id.dispatch_rb_serch);
		ListView lv = search.getListView();
		// The first page holds 20 of the 21, newest first, so row 0 is 公文21.
		waitUntil("the first page", () -> lv.getAdapter().getCount() == 20);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("公文21", ((TextView) row.findViewById(R.id.dispatch_search_item_title)).getText().toString());
		assertEquals("李四", ((TextView) row.findViewById(R.id.dispatch_search_item_user)).getText().toString());
		assertEquals("办理中", ((TextView) row.findViewById(R.id.dispatch_search_item_state)).getText().toString());
		assertEquals("一般", ((TextView) row.findViewById(R.id.dispatch_search_item_type_text)).getText().toString());
		// Selecting row 19 shows the end of the page. The scroll listener, read from AbsListView's
		// private field, is then called with the idle state.
		lv.setSelection(19);
		waitUntil("the last row shown", () -> lv.getLastVisiblePosition() == 19);
		((android.widget.AbsListView.OnScrollListener) ReflectionHelpers.getField(lv, "mOnScrollListener"))
				.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page brings the 21st dispatch.
		waitUntil("the second page", () -> lv.getAdapter().getCount() == 21);
	}
}
