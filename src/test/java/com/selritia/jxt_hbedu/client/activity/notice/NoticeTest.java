/*
 * Tests the 公告 module for zhangsan against four seeded notices, all unread. The list is paged by
 * Global.pageSize, which one test lowers and restorePageSize puts back. Opening a notice marks it
 * read in three places, and each is checked: the row's marker, the server's pending count and the
 * stored "newNum" preference. Content screens are checked for plain text, HTML loaded on the web
 * server path, and attachments downloaded and opened. The panel's unread count and latest list are
 * checked too.
 */
package com.selritia.jxt_hbedu.client.activity.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.system.PanelActivity;
import com.selritia.jxt_hbedu.client.config.Global;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends TestSupport
{
	@After
	public void restorePageSize()
	{
		// The page size is static, so a lowered value would otherwise leak into later tests.
		Global.pageSize = 20;
	}

	private static NoticeActivity openList(int rows)
	{
		NoticeActivity list = openModule(loginAs("zhangsan"), "公告");
		waitUntil("the notices", () -> list.getListView().getCount() == rows);
		return list;
	}

	private static View row(NoticeActivity list, int i)
	{
		return list.getListAdapter().getView(i, null, list.getListView());
	}

	private static String title(NoticeActivity list, int i)
	{
		return ((TextView) row(list, i).findViewById(R.id.notice_title)).getText().toString();
	}

	private static NoticeContentActivity open(NoticeActivity list, int i)
	{
		list.getListView().performItemClick(row(list, i), i, i);
		NoticeContentActivity content = next(list);
		// Waiting for both the title and the step popup's last button means the content is loaded
		// and can be stepped through.
		waitUntil("the notice", () -> ((TextView) content.findViewById(R.id.notice_content_title)).length() > 0
				&& content.last != null);
		return content;
	}

	private int unread(String login)
	{
		return server.pending.get("notice").applyAsInt(server.seed.find("user", "login", login));
	}

	@Test
	public void listsUnreadFirstPageByPageAndMarksOpenedRead()
	{
		// With a page size of 3, the first page holds three of the four notices.
		Global.pageSize = 3;
		// the stored unread count, as the widget's round leaves it
		android.content.SharedPreferences ring = RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.selritia.oa.widget.ringsetting", 0);
		ring.edit().putInt("newNum", 4).commit();
		NoticeActivity list = openList(3);
		assertEquals("人事考核表", title(list, 0));
		open(list, 0);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_notice_isRead).getVisibility());
		assertEquals(3, unread("zhangsan"));
		// Reading one notice lowers the stored count from 4 to 3.
		assertEquals(3, ring.getInt("newNum", 0));

		// from the widget's line, whose count of 4 is from before that read: the 3 unread only
		NoticeActivity pending = launch(new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)
				.putExtra("pending", true).putExtra("number", 4));
		waitUntil("the unread notices", () -> pending.getListView().getCount() == 3);
		for (int i = 0; i < 3; i++)
			assertTrue(!"人事考核表".equals(title(pending, i)));

		NoticeActivity again = openList(3);
		// An idle scroll state is what triggers loading the next page, here taking the list from 3
		// rows to 4.
		shadowOf(again.getListView()).getOnScrollListener().onScrollStateChanged(again.getListView(),
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil("page 2", () -> again.getListView().getCount() == 4);
		assertEquals("财务报销新规定", title(again, 0));
		assertEquals("关于国庆节放假的通知", title(again, 2));
		// Unread notices are listed first, so the notice read earlier moves from row 0 to the last
		// row.
		assertEquals("人事考核表", title(again, 3));
		assertEquals(View.VISIBLE, row(again, 2).findViewById(R.id.img_notice_isRead).getVisibility());
		assertEquals(View.GONE, row(again, 3).findViewById(R.id.img_notice_isRead).getVisibility());
		// opened again, a read notice leaves the unread count as it is
		open(again, 3);
		assertEquals(3, ring.getInt("newNum", 0));

		// Row 0 is the first notice in the list, so stepping back from it is refused.
		NoticeContentActivity content = open(again, 0);
		content.last.performClick();
		waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有上一条了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsTextAndOpensTheDownloadedAttachment() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NoticeActivity list = openList(4);
		NoticeContentActivity content = open(list, 1);
		assertEquals("财务报销新规定", ((TextView) content.findViewById(R.id.notice_content_title)).getText().toString());
		assertEquals("2024-09-25 14:00", ((TextView) content.findViewById(R.id.notice_content_time)).getText().toString());
		assertEquals("请各处室按附件执行。", ((TextView) content.findViewById(R.id.text_content)).getText().toString());
		ListView atts = content.findViewById(android.R.id.list);
		assertEquals(1, atts.getCount());
		View att = atts.getAdapter().getView(0, null, atts);
		assertEquals("报销规定.txt", ((TextView) att.findViewById(R.id.att_item_tv_attachment)).getText().toString());
		atts.performItemClick(att, 0, 0);
		waitUntil("the file opened", () -> shadowOf(content).peekNextStartedActivity() != null);
		Intent view = shadowOf(content).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		File file = new File(view.getData().getPath());
		assertEquals("报销规定.txt", file.getName());
		// The opened file's bytes must equal what the server stub holds for this notice's
		// attachment.
		assertArrayEquals(server.files.get("notice/3/报销规定.txt"), Files.readAllBytes(file.toPath()));
		assertEquals(3, unread("zhangsan"));
	}

	@Test
	public void showsHtmlOnTheWebServerPathAndStepsToTheNext()
	{
		NoticeActivity list = openList(4);
		NoticeContentActivity content = open(list, 2);
		WebView web = content.findViewById(R.id.wevView_content);
		// The HTML body is loaded with the web server path as its base URL, so relative links in
		// the notice resolve under "/web/".
		assertEquals(Global.WebServerPath, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(Global.WebServerPath.endsWith("/web/"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>九月三十日</b>"));
		content.next.performClick();
		waitUntil("the next notice", () -> "关于国庆节放假的通知".equals(
				((TextView) content.findViewById(R.id.notice_content_title)).getText().toString()));
		assertEquals("国庆节放假七天。\n十月八日正常上班。",
				((TextView) content.findViewById(R.id.text_content)).getText().toString());
		// After stepping to a plain-text notice, the web view is no longer in the layout.
		assertEquals(null, content.findViewById(R.id.wevView_content));
		// Two notices have been opened, so 2 of the 4 stay unread.
		assertEquals(2, unread("zhangsan"));
	}

	@Test
	public void showsTheAttachmentOfAnAttachmentOnlyNotice()
	{
		NoticeContentActivity content = open(openList(4), 0);
		ListView atts = content.findViewById(android.R.id.list);
		assertEquals(1, atts.getCount());
		assertEquals("考核表.txt", ((TextView) atts.getAdapter().getView(0, null, atts)
				.findViewById(R.id.att_item_tv_attachment)).getText().toString());
	}

	@Test
	public void panelShowsUnreadCountAndLatestNotices()
	{
		PanelActivity panel = loginAs("zhangsan");
		// All four seeded notices count as unread, while the latest list shows only 3 of them.
		assertEquals("4", ((TextView) panel.findViewById(R.id.to_do_list_num)).getText().toString());
		ListView latest = panel.findViewById(R.id.to_do_list_lv);
		assertEquals(3, latest.getCount());
		View item = latest.getAdapter().getView(1, null, latest);
		latest.performItemClick(item, 1, 1);
		NoticeContentActivity content = next(panel);
		waitUntil("the notice", () -> "财务报销新规定".equals(
				((TextView) content.findViewById(R.id.notice_content_title)).getText().toString()));
		// A new panel is built from the same intent to stand in for the return to it. Its count
		// must drop to 3 after the notice was opened.
		PanelActivity back = Robolectric.buildActivity(PanelActivity.class, panel.getIntent()).setup().get();
		waitUntil("the new count", () -> "3".equals(((TextView) back.findViewById(R.id.to_do_list_num)).getText().toString()));
	}
}
