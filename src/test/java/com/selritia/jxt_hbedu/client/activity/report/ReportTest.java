/*
 * Tests the 工作报告 module through its host's tabs, with write() sending a daily report as zhangsan
 * to a set of receiver ids. A sent report is read on 李四's side and answered with an attached file.
 * That reply is checked through ReportService, and the report's read state is checked on the
 * sender's list. Further cases cover the missing-right note, the refusals, and paged lists without
 * repeats. restore puts back the page size and the file-picker state changed along the way.
 */
package com.selritia.jxt_hbedu.client.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.FileScanActivity;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.report.Report;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.service.report.ReportService;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends TestSupport
{
	@After
	public void restore()
	{
		Global.pageSize = 20;
		FileScanActivity.initFileScan();
	}

	/** Writes a daily report on the write tab, to the given receivers (as the user picker leaves them). */
	static ReportWriteActivity write(String content, int... receivers)
	{
		WorkReportActivity host = openModule(loginAs("zhangsan"), "工作报告");
		ReportWriteActivity write = tab(host, "msg_write");
		// The receiver list is static and would otherwise keep ids from an earlier write.
		Variable.userList.clear();
		for (int id : receivers)
		{
			User u = new User();
			u.setUserId(id);
			u.setUserName("u" + id);
			Variable.userList.add(u);
		}
		((EditText) write.findViewById(R.id.report_content_edit)).setText(content);
		// The toast is reset so the wait below sees only this send's result, whether success or
		// refusal.
		ShadowToast.reset();
		write.findViewById(R.id.bt_confirm).performClick();
		waitUntil("the send result", () -> ShadowToast.getTextOfLatestToast() != null);
		return write;
	}

	@Test
	public void aReportSentIsReadAndRepliedToByItsReceiver() throws Exception
	{
		write("今日完成接口联调", 2);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		WorkReportActivity host = openModule(loginAs("lisi"), "工作报告");
		ReportReceiveListActivity list = tab(host, "msg_recv");
		ListView rows = list.getListView();
		waitUntil("the received report", () -> rows.getAdapter().getCount() == 1);
		android.view.View row = rows.getAdapter().getView(0, null, rows);
		// Before 李四 opens the report, its row shows the unread state.
		assertEquals("未阅读", ((TextView) row.findViewById(R.id.rec_state)).getText().toString());
		row.performClick();
		ReportContentTab tab = next(list);
		// The report's content screen is the tab tagged "msg_write" on ReportContentTab.
		ReportContentActivity content = tab(tab, "msg_write");
		TextView text = content.findViewById(R.id.report_content);
		waitUntil("the report", () -> text.getText().length() > 0);
		assertEquals("今日完成接口联调", text.getText().toString());
		// The title starts with the sender's name followed by "_".
		assertTrue(((TextView) content.findViewById(R.id.report_title)).getText().toString().startsWith("张三_"));
		// left at once, before its prev/next popup is shown
		Robolectric.buildActivity(ReportContentActivity.class, content.getIntent()).create().start().resume().pause();

		ReportReplyActivity reply = tab(tab, "msg_draft");
		((EditText) reply.findViewById(R.id.report_reply_content_edit)).setText("收到");
		// one file picked, as the file picker leaves it
		File file = File.createTempFile("意见书", ".txt");
		Files.write(file.toPath(), "附件内容".getBytes("UTF-8"));
		// One slot plus a count of 1 is the state the file picker leaves after one pick.
		Variable.fileArray[0] = file;
		Variable.fileNum = 1;
		ShadowToast.reset();
		reply.findViewById(R.id.bt_confirm).performClick();
		waitUntil("the reply", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.files.values().stream().anyMatch(b -> Arrays.equals(b, "附件内容".getBytes())));
		// The reply list is fetched with the reportId extra of the tab's intent. So the reply must
		// be stored under the report just opened.
		PageData replies = new ReportService(reply).getReplyList(tab.getIntent().getLongExtra("reportId", 0));
		assertEquals(1, replies.getList().size());
		Report r = (Report) replies.getList().get(0);
		// The three fields are joined with "|" so that a single assertion compares them all.
		assertEquals("李四|收到|" + file.getName(), r.getReceiverName() + "|" + r.getContent() + "|" + r.getAttachmentName());

		host = openModule(loginAs("zhangsan"), "工作报告");
		ListView sent = ((ReportSendListActivity) tab(host, "msg_send")).getListView();
		waitUntil("the sent report", () -> sent.getAdapter().getCount() == 1);
		android.view.View sentRow = sent.getAdapter().getView(0, null, sent);
		// Once 李四 has read it, the sender's row shows it as read and ticks checkbox2.
		assertEquals("已阅读", ((TextView) sentRow.findViewById(R.id.report_state)).getText().toString());
		assertTrue(((android.widget.CheckBox) sentRow.findViewById(R.id.checkbox2)).isChecked());
	}

	@Test
	public void withoutTheRightTheNoteSaysWhy()
	{
		WorkReportActivity host = openModule(loginAs("zhaoliu"), "工作报告");
		ReportWriteActivity write = tab(host, "msg_write");
		TextView note = write.findViewById(R.id.report_write_text_note);
		waitUntil("the note", () -> note.getVisibility() == android.view.View.VISIBLE);
		assertEquals("您没有发送报告的权限", note.getText().toString());
		assertEquals(android.view.View.GONE, write.findViewById(R.id.bt_confirm).getVisibility());
	}

	@Test
	public void refusesNoReceiverAndOneself()
	{
		ReportWriteActivity write = write("内容");
		assertEquals("没有收件人或内容，请从新填写", ShadowToast.getTextOfLatestToast());
		// Receiver 1 is zhangsan, the sender himself, so the send is refused and the screen stays
		// open.
		write = write("内容", 1);
		assertEquals("接收者不能是自己", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
		waitWorkersEnd(ReportWriteActivity.class);
	}

	/** Pages through a report list and taps its day type again, which reloads from the first page. */
	static void pagesAndReloads(android.app.ListActivity screen, long lastId)
	{
		ListView rows = screen.getListView();
		// The caller sets the page size to 2, so of three reports the first page shows 2. The idle
		// scroll then adds the third with no repeats.
		waitUntil("page 1", () -> rows.getAdapter().getCount() == 2);
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil("page 2", () -> rows.getAdapter().getCount() == 3);
		rows.getAdapter().getView(2, null, rows).performClick();
		android.content.Intent open = shadowOf(screen).getNextStartedActivity();
		// Row 2 is the oldest report, so the content screen opens with its id and with every
		// loaded id, newest first.
		assertEquals(lastId, open.getLongExtra("reportId", 0));
		assertEquals(Arrays.asList("3", "2", "1"), open.getStringArrayListExtra("report_ids"));
		// Tapping the day type reloads from page 1, which is why the count falls back to 2.
		screen.findViewById(R.id.report_type_day).performClick();
		waitUntil("page 1 again", () -> rows.getAdapter().getCount() == 2);
	}

	@Test
	public void reportListsArePagedWithoutRepeatsAndATypeReloadsFromPageOne()
	{
		Global.pageSize = 2;
		for (String content : new String[] { "一", "二", "三" })
			assertTrue(write(content, 2).isFinishing());
		pagesAndReloads(tab(openModule(loginAs("lisi"), "工作报告"), "msg_recv"), 1);
		pagesAndReloads(tab(openModule(loginAs("zhangsan"), "工作报告"), "msg_send"), 1);
	}
}
