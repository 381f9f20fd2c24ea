/*
 * Drives the 发文 document module end to end under Robolectric and checks who finds a document in
 * their pending list after each send, approval, countersign or return. The helpers log a user in,
 * open a tab of the module, fill the write screen, pick a body file, tick handlers and open detail
 * screens. The tests chain these helpers across several logins. The app would start some screens
 * itself; here they are rebuilt by hand from the intent it started, so each step follows the
 * screen that produced that intent. Static fields on Variable carry the body file and the chosen
 * users between screens. Many results arrive from background replies, so tests wait on a row
 * count, a toast or isFinishing instead of asserting right after a click.
 */
package com.selritia.jxt_hbedu.client.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.FileScanActivity2;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.system.PanelActivity;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.service.document.DocumentService;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest extends TestSupport
{
	/**
	 * A tab of the 发文 screen of a fresh login (0 apply, 1 pending, 2 search). The host's radio button
	 * switches the tab; the tab's screen is built here as its TabHost would start it (Robolectric's
	 * LocalActivityManager does not launch embedded activities).
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(String login, int tab)
	{
		PanelActivity panel = loginAs(login);
		DocumentActivity home = openModule(panel, "发文");
		// The index picks the radio button in the order apply, pending, search, and the same index
		// picks the activity class below, so the two arrays must keep that order.
		home.findViewById(new int[] { R.id.document_rb_apply, R.id.document_rb_pending, R.id.document_rb_serch }[tab])
				.performClick();
		// Confirms that the click really moved the TabHost, so the screen built next matches the
		// host's current tab.
		assertEquals(tab, home.getTabHost().getCurrentTab());
		Class<? extends Activity> screen = new Class[] { DocumentApplyActivity.class, DocumentPendingActivity.class,
				DocumentSearchActivity.class }[tab];
		// The unchecked cast lets a caller assign the result straight to the tab's activity type;
		// asking for a type that does not match the index fails with ClassCastException at the
		// caller.
		return (T) Robolectric.buildActivity(screen, new Intent(home, screen)).setup().get();
	}

	static void waitRows(String what, ListView list, int n)
	{
		// The adapter is checked for null first because the list may have no adapter until its
		// data arrive; n is an exact count, so 0 waits for an adapter that is set but empty.
		waitUntil(what, () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	static void click(ListView list, int position)
	{
		// Builds a fresh row view and passes the position as the id as well, so the item listener
		// gets a view, position and id as a tap would give them; an adapter must already be set.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The write screen of a document type, opened from the apply tab. */
	static ActivityController<DocumentWriteActivity> write(String login, String type)
	{
		DocumentApplyActivity apply = tab(login, 0);
		// The apply tab must list exactly two types; the loop clicks the row whose name text
		// equals the type, and a type not listed clicks nothing, so getNextStartedActivity has
		// nothing to return.
		waitRows("the document types", apply.getListView(), 2);
		for (int i = 0; i < 2; i++)
			if (((TextView) apply.getListView().getAdapter().getView(i, null, apply.getListView())
					.findViewById(R.id.document_apply_item_name)).getText().toString().equals(type))
				click(apply.getListView(), i);
		// The row click only records the intent, so the write screen is built from that intent
		// here.
		Intent intent = shadowOf(apply).getNextStartedActivity();
		ActivityController<DocumentWriteActivity> c = Robolectric.buildActivity(DocumentWriteActivity.class, intent)
				.setup();
		// A visible send button and a job spinner with an adapter are taken as the sign that the
		// write screen has finished loading, before any field is filled.
		waitUntil("the write screen", () -> c.get().findViewById(R.id.document_write_button3).getVisibility()
				== View.VISIBLE && ((AdapterView<?>) c.get().findViewById(R.id.document_write_job_spinner))
						.getAdapter() != null);
		return c;
	}

	/** Picks the body file through FileScanActivity2 and comes back to the write screen. */
	static void pickBody(ActivityController<DocumentWriteActivity> c, String name) throws Exception
	{
		// The body file is written into external storage, where the picker below lists it as a row
		// with this name.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(file.toPath(), "正文".getBytes("UTF-8"));
		c.get().findViewById(R.id.document_write_doc_select).performClick();
		FileScanActivity2 scan = next(c.get());
		ListView list = scan.getListView();
		// Clicks the row whose text equals the name; if none matches, nothing is clicked and the
		// isFinishing assertion below fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.file_scan_item_text)).getText()
					.toString().equals(name))
				click(list, i);
		assertTrue(scan.isFinishing());
		// Runs the write screen through pause, stop, restart and resume, as returning from the
		// picker would, so that it takes up the picked file on coming back.
		c.pause().stop().restart().resume();
	}

	static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The first check box in a table of handlers whose text is the name. */
	static CheckBox handler(Activity a, int table, String name)
	{
		// Handler tables are filled in after a reply, so this waits for the first row before
		// searching.
		waitUntil("the handlers", () -> ((TableLayout) a.findViewById(table)).getChildCount() > 0);
		ViewGroup t = a.findViewById(table);
		// Each row is a view group, and each of its children is cast to CheckBox; a child of any
		// other type would fail the cast.
		for (int i = 0; i < t.getChildCount(); i++)
			for (int j = 0; j < ((ViewGroup) t.getChildAt(i)).getChildCount(); j++)
			{
				CheckBox cb = (CheckBox) ((ViewGroup) t.getChildAt(i)).getChildAt(j);
				if (cb.getText().toString().equals(name))
					return cb;
			}
		// Fails the test instead of returning null when no box carries the name.
		throw new AssertionError("no handler " + name);
	}

	/** The content tab of the detail screen that the list screen opened. */
	static DocumentDetailActivity detail(Activity list)
	{
		DocumentDetailTab tab = next(list);
		// Copies the tab host's extras onto the content intent, so the detail screen gets what the
		// list row put into the intent.
		Intent content = new Intent(tab, DocumentDetailActivity.class).putExtras(tab.getIntent());
		return Robolectric.buildActivity(DocumentDetailActivity.class, content).setup().get();
	}

	static void waitToast(String text)
	{
		// Only the latest toast is compared, and text.equals copes with the null seen before any
		// toast was shown.
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** lisi sends a document of the bound type to 王五. */
	/** lisi applies for documents with these titles (type 2, to 王五) through the service, with a body file. */
	static void applyAsLisi(String... titles) throws Exception
	{
		PanelActivity panel = loginAs("lisi");
		File body = new File(Environment.getExternalStorageDirectory(), "通知.doc");
		Files.write(body.toPath(), "正文".getBytes("UTF-8"));
		// Sets the body in Variable as the picker would have left it, since the service is called
		// here without the write screen.
		Variable.contentName = body.getName();
		Variable.contentPath = body.getPath();
		DocumentService service = new DocumentService(panel);
		// Every title is sent with the same other arguments, and each call must return 1.
		for (String title : titles)
			assertEquals(1, service.sendApplyContent(2L, 0, 201, 302, "办公室", "", "", "", title, "", 0, "3", false,
					false, false));
		FileScanActivity2.initFileScan();
	}

	static void send(String title) throws Exception
	{
		ActivityController<DocumentWriteActivity> c = write("lisi", "行政公文");
		DocumentWriteActivity w = c.get();
		// For lisi the step layout doc_ly2 is shown; sendsStraightWithTheRight checks that it is
		// hidden once zhangsan ticks the box for sending straight.
		assertEquals(View.VISIBLE, w.findViewById(R.id.doc_ly2).getVisibility());
		handler(w, R.id.document_write_transactor_layy_single, "王五").performClick();
		type(w, R.id.document_write_edit1, "办公室,人事处");
		type(w, R.id.document_write_edit4, "鄂教〔2024〕1号");
		type(w, R.id.document_write_edit5, title);
		// The body is picked after the fields are typed, and the select view must then show the
		// file's name.
		pickBody(c, "通知.doc");
		assertEquals("通知.doc", ((TextView) w.findViewById(R.id.document_write_doc_select)).getText().toString());
		w.findViewById(R.id.document_write_button3).performClick();
		waitToast("发送成功");
		// The write screen closes itself only after the send succeeds.
		waitUntil("the screen to close", w::isFinishing);
	}

	@Test
	public void sendsAndTheNextHandlerApproves() throws Exception
	{
		send("关于开学的通知");
		// A stored file key that ends in the body's name shows that the body was uploaded with the
		// document.
		assertTrue(server.files.keySet().stream().anyMatch(k -> k.endsWith("/通知.doc")));
		// Lets the write screen's background work finish before wangwu logs in.
		waitWorkersEnd(DocumentWriteActivity.class);

		DocumentPendingActivity pending = tab("wangwu", 1);
		waitRows("the pending document", pending.getListView(), 1);
		// getView is called with a null parent, which is enough to read the row's title text.
		assertEquals("关于开学的通知", ((TextView) pending.getListView().getAdapter().getView(0, null, null)
				.findViewById(R.id.document_pending_item_title)).getText().toString());
		click(pending.getListView(), 0);
		DocumentDetailActivity detail = detail(pending);
		waitUntil("the document", () -> "关于开学的通知"
				.equals(((EditText) detail.findViewById(R.id.document_detail_edit4)).getText().toString()));
		detail.findViewById(R.id.document_content_border_layout).performClick();
		// a handler ticked for one next step is not sent for another step chosen after it
		CheckBox leader = handler(detail, R.id.document_detail_transactor_layy, "张三");
		Spinner next = detail.findViewById(R.id.document_detail_spinner2);
		// steps are picked with setSelection(position, false), whose listener runs once, at the
		// layout, as after a tap: the host's setSelection(position) also runs it at once, so each
		// pick would fetch the step twice and the second reply clear the boxes ticked after the first
		next.setSelection(1, false);
		CheckBox office = handler(detail, R.id.document_detail_transactor_layy_single, "赵六");
		office.performClick();
		next.setSelection(0, false);
		// handler returns a new CheckBox only after the table is rebuilt for the chosen step, so
		// comparing identity with the earlier box shows that the step was fetched again.
		waitUntil("the leaders again", () -> handler(detail, R.id.document_detail_transactor_layy, "张三") != leader);
		next.setSelection(1, false);
		waitUntil("the office again", () -> handler(detail, R.id.document_detail_transactor_layy_single, "赵六") != office);
		// 赵六 was ticked only before the steps were switched back and forth, so no box is ticked
		// now and the send is refused.
		detail.findViewById(R.id.document_content_ok).performClick();
		waitToast("请选择办理人");
		next.setSelection(0, false);
		waitUntil("the leaders", () -> handler(detail, R.id.document_detail_transactor_layy, "张三").isShown());
		// The box is fetched again because the table was rebuilt; the earlier reference no longer
		// belongs to the shown table.
		handler(detail, R.id.document_detail_transactor_layy, "张三").setChecked(true);
		type(detail, R.id.document_detail_edit_text18, "请领导签发");
		detail.findViewById(R.id.document_content_ok).performClick();
		waitToast("发送成功");
		waitUntil("the screen to close", detail::isFinishing);
		waitWorkersEnd(DocumentDetailActivity.class);
		// After the approval the document leaves wangwu's pending list and reaches zhangsan.
		pending = tab("wangwu", 1);
		waitRows("no pending document", pending.getListView(), 0);
		pending = tab("zhangsan", 1);
		waitRows("the document at its last step", pending.getListView(), 1);
	}

	@Test
	public void pendingListKeepsItsPagesWhenShownAgain() throws Exception
	{
		// Sends 21 documents, one more than a page of 20, so the second page holds a single row.
		applyAsLisi(java.util.stream.IntStream.rangeClosed(1, 21).mapToObj(i -> "通知" + i).toArray(String[]::new));
		DocumentPendingActivity pending = tab("wangwu", 1);
		ListView lv = pending.getListView();
		waitRows("the first page", lv, 20);
		// Scrolls so that row 19, the last row of the first page, is visible.
		lv.setSelection(19);
		waitUntil("the last row shown", () -> lv.getLastVisiblePosition() == 19);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(lv, "mOnScrollListener")).onScrollStateChanged(lv,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitRows("the second page", lv, 21);
		// Calls onResume directly, as coming back from a document would, and the list must then
		// reload only the first 20 rows.
		new Instrumentation().callActivityOnResume(pending); // back from a document
		waitWorkersEnd(DocumentPendingActivity.class);
		waitRows("the first page again", lv, 20);
	}

	@Test
	public void countersignSendsItsOwnOpinion() throws Exception
	{
		applyAsLisi("会签的通知");
		// 王五 asks 赵六 to countersign (会签)
		DocumentPendingActivity pending = tab("wangwu", 1);
		waitRows("the pending document", pending.getListView(), 1);
		click(pending.getListView(), 0);
		DocumentDetailActivity detail = detail(pending);
		Spinner action = detail.findViewById(R.id.document_detail_no_spinner2);
		waitUntil("the actions", () -> action.getAdapter() != null);
		// Position 1 of the action spinner must set executeAction to 6, which is read by
		// reflection because no view shows it.
		action.setSelection(1);
		waitUntil("会签", () -> (int) ReflectionHelpers.getField(detail, "executeAction") == 6);
		User zhao = new User();
		zhao.setUserId(4);
		zhao.setUserName("赵六");
		// 赵六, with user id 4, is added to Variable.userList as the user picker would, so that he
		// receives the countersign request.
		Variable.userList.add(zhao);
		detail.findViewById(R.id.document_content_ok).performClick();
		waitToast("发送成功");
		// UserSelectActivity.initUser is called once the request is sent, before 赵六 logs in.
		UserSelectActivity.initUser();
		// 赵六 countersigns with an opinion of his own, which the sender then reads
		pending = tab("zhaoliu", 1);
		waitRows("the countersign", pending.getListView(), 1);
		click(pending.getListView(), 0);
		DocumentDetailActivity sign = detail(pending);
		// The sign box with its own opinion field is shown for the countersign, and the opinion is
		// typed there.
		waitUntil("the sign box", () -> sign.findViewById(R.id.document_pending_option_layout_sign).getVisibility() == View.VISIBLE);
		type(sign, R.id.document_detail_edit_text18_sign, "拟同意会签");
		sign.findViewById(R.id.document_content_ok).performClick();
		waitToast("发送成功");
		// lisi, the sender, reaches the document through the search tab and not the pending one.
		DocumentSearchActivity search = tab("lisi", 2);
		waitRows("the document", search.getListView(), 1);
		click(search.getListView(), 0);
		DocumentDetailActivity read = detail(search);
		// The opinion text view must contain 赵六's words, which shows that his countersign opinion
		// reaches the sender.
		waitUntil("the opinions", () -> ((TextView) read.findViewById(R.id.document_detail_text7)).getText().toString()
				.contains("拟同意会签"));
	}

	@Test
	public void sendsStraightWithTheRight() throws Exception
	{
		ActivityController<DocumentWriteActivity> c = write("zhangsan", "行政公文");
		DocumentWriteActivity w = c.get();
		assertEquals(View.VISIBLE, w.findViewById(R.id.document_send_straight_lay).getVisibility());
		handler(w, R.id.document_write_transactor_layy_single, "王五").performClick();
		((CheckBox) w.findViewById(R.id.document_write_checkbox2)).setChecked(true);
		// Ticking checkbox2 hides doc_ly2, so no next step is chosen.
		assertEquals(View.GONE, w.findViewById(R.id.doc_ly2).getVisibility());
		type(w, R.id.document_write_edit1, "办公室");
		type(w, R.id.document_write_edit5, "直发的通知");
		pickBody(c, "通知.doc");
		w.findViewById(R.id.document_write_button3).performClick();
		waitToast("发送成功");
		DocumentPendingActivity pending = tab("wangwu", 1);
		// A document sent straight never appears in wangwu's pending list.
		waitRows("no pending document", pending.getListView(), 0);
	}

	@Test
	public void sendsOnlyToTheHandlersLeftTicked() throws Exception
	{
		ActivityController<DocumentWriteActivity> c = write("lisi", "行政公文");
		DocumentWriteActivity w = c.get();
		type(w, R.id.document_write_edit1, "办公室");
		type(w, R.id.document_write_edit5, "请领导阅示的通知");
		pickBody(c, "通知.doc");
		// 王五, ticked for the first next step, is not sent once another step was chosen in between
		CheckBox wang = handler(w, R.id.document_write_transactor_layy_single, "王五");
		wang.performClick();
		Spinner next = w.findViewById(R.id.document_write_spinner2);
		// picked as after a tap, with one selection callback (see sendsAndTheNextHandlerApproves)
		next.setSelection(1, false);
		CheckBox leader = handler(w, R.id.document_write_transactor_lay, "张三");
		next.setSelection(0, false);
		// Choosing the first step again rebuilds its table, so 王五's earlier tick is lost and the
		// send below is refused.
		waitUntil("the first step again", () -> handler(w, R.id.document_write_transactor_layy_single, "王五") != wang);
		w.findViewById(R.id.document_write_button3).performClick();
		waitToast("请选择办理人");
		next.setSelection(1, false);
		waitUntil("the leaders again", () -> handler(w, R.id.document_write_transactor_lay, "张三") != leader);
		CheckBox zhang = handler(w, R.id.document_write_transactor_lay, "张三");
		zhang.setChecked(true);
		handler(w, R.id.document_write_transactor_lay, "李四").setChecked(true);
		// 张三 is ticked and then unticked while 李四 stays ticked, so only 李四 may receive the
		// document.
		zhang.setChecked(false);
		w.findViewById(R.id.document_write_button3).performClick();
		waitToast("发送成功");
		DocumentPendingActivity pending = tab("zhangsan", 1);
		waitRows("nothing for 张三", pending.getListView(), 0);
		pending = tab("lisi", 1);
		waitRows("the document for 李四", pending.getListView(), 1);
	}

	@Test
	public void refusesIncompleteDrafts() throws Exception
	{
		ActivityController<DocumentWriteActivity> c = write("lisi", "行政公文");
		DocumentWriteActivity w = c.get();
		type(w, R.id.document_write_edit1, "办公室");
		type(w, R.id.document_write_edit4, "鄂教〔2024〕2号");
		w.findViewById(R.id.document_write_button3).performClick();
		// The handler check comes first: with nothing ticked it is refused before the empty title
		// is checked.
		waitToast("请选择办理人");
		handler(w, R.id.document_write_transactor_layy_single, "王五").performClick();
		pickBody(c, "通知.doc");
		w.findViewById(R.id.document_write_button3).performClick();
		// Once a handler and a body are chosen, the empty title is refused with the required-field
		// toast.
		waitToast("带*号选项不能为空");
		type(w, R.id.document_write_edit5, "关于放假的通知");
		// A .docx body is refused with the doc-only toast, and picking the .doc file again lets
		// the send through.
		pickBody(c, "通知.docx");
		w.findViewById(R.id.document_write_button3).performClick();
		waitToast("内容只允许doc文档，请重新选择");
		pickBody(c, "通知.doc");
		w.findViewById(R.id.document_write_button3).performClick();
		waitToast("发送成功");

		// A second draft reuses the file number 鄂教〔2024〕2号, which the first send already used.
		c = write("lisi", "行政公文");
		w = c.get();
		handler(w, R.id.document_write_transactor_layy_single, "王五").performClick();
		type(w, R.id.document_write_edit1, "办公室");
		type(w, R.id.document_write_edit4, "鄂教〔2024〕2号");
		type(w, R.id.document_write_edit5, "重号的通知");
		pickBody(c, "通知.doc");
		w.findViewById(R.id.document_write_button3).performClick();
		waitToast("文件号已存在");
		// After the duplicate file number is refused, the write screen stays open.
		assertTrue(!w.isFinishing());
	}

	@Test
	public void returnsToTheSender() throws Exception
	{
		send("退回的通知");
		DocumentPendingActivity pending = tab("wangwu", 1);
		waitRows("the pending document", pending.getListView(), 1);
		click(pending.getListView(), 0);
		DocumentDetailActivity detail = detail(pending);
		// The flow line shows three children, and the second names the current step 处室审核 with an
		// arrow.
		waitUntil("the flow line", () -> ((ViewGroup) detail.findViewById(R.id.document_process_detail)).getChildCount() == 3);
		assertEquals("处室审核 →", ((TextView) ((ViewGroup) detail.findViewById(R.id.document_process_detail))
				.getChildAt(1)).getText().toString());
		detail.findViewById(R.id.document_recall_summit).performClick();
		DocumentRecallActivity recall = next(detail);
		// Only one earlier step is offered as a place to return the document to.
		waitRows("the earlier steps", recall.getListView(), 1);
		click(recall.getListView(), 0);
		recall.findViewById(R.id.document_recall_ok).performClick();
		waitToast("退回成功");
		waitUntil("the screen to close", recall::isFinishing);
		pending = tab("lisi", 1);
		// The returned document lands back in lisi's pending list.
		waitRows("the returned document", pending.getListView(), 1);
	}
}
