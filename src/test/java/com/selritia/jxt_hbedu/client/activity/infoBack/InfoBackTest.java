/*
 * Tests the 留言箱 message module. A zhangsan session writes a message to a department or to a user,
 * and a wangwu session finds it in the received list, reads it and replies. Other tests check that
 * a send is refused without a topic or receiver, that a unit without departments only shows a
 * toast, and that the received list returns to its first page when it is shown again. Screens come
 * from the TestSupport helpers, and dialogs and toasts are read through Robolectric shadows.
 * Global.pageSize and Variable.userList are static, so tests set them and restorePageSize puts the
 * page size back after each test.
 */
package com.selritia.jxt_hbedu.client.activity.infoBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.user.User;

@RunWith(RobolectricTestRunner.class)
public class InfoBackTest extends TestSupport
{
	@After
	public void restorePageSize()
	{
		// Runs after every test and sets the page size back to 20, undoing the 1 set in
		// theReceivedListComesBackFromItsFirstPage.
		Global.pageSize = 20;
	}

	static InfoBackAddActivity add(String topic, String content)
	{
		InfoBackActivity host = openModule(loginAs("zhangsan"), "留言箱");
		InfoBackAddActivity add = tab(host, "infoback_add");
		// The list is static, so users chosen by an earlier test are cleared here; only a
		// department or users added afterwards act as receivers.
		Variable.userList.clear();
		((EditText) add.findViewById(R.id.editText_infoBack_add_topic)).setText(topic);
		((EditText) add.findViewById(R.id.et_infoBack_add_content)).setText(content);
		return add;
	}

	/** Opens the department dialog, ticks 人事处, the second department of the user's unit, and confirms. */
	static void chooseSecondDepartment(InfoBackAddActivity add)
	{
		// Resets first, so that the dialog found below is the one this click opens.
		ShadowAlertDialog.reset();
		add.findViewById(R.id.et_infoBack_add_deparmentList).performClick();
		waitUntil("the departments", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks list position 1 without a view, which ticks the second department.
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// contentEquals compares the field's CharSequence directly, and the field must show the
		// chosen department's name.
		waitUntil("the chosen department", () -> "人事处".contentEquals(
				((TextView) add.findViewById(R.id.et_infoBack_add_deparmentList)).getText()));
	}

	@Test
	public void aMessageToADepartmentIsReadAndRepliedTo()
	{
		InfoBackAddActivity add = add("办公用品申领", "请各处室报送需求");
		chooseSecondDepartment(add);
		add.findViewById(R.id.btn_infoBack_add_send).performClick();
		// The add screen closes once the send succeeds.
		waitUntil("the send", () -> add.isFinishing());
		waitWorkersEnd(InfoBackAddActivity.class);

		InfoBackActivity host = openModule(loginAs("wangwu"), "留言箱");
		InfoBackListActivity list = tab(host, "infoback_view");
		ListView rows = list.getListView();
		waitUntil("the message", () -> rows.getAdapter().getCount() == 1);
		android.view.View row = rows.getAdapter().getView(0, null, rows);
		// The type column reads 部门 for a message that was sent to a department.
		assertEquals("部门", ((TextView) row.findViewById(R.id.tv_infoback_type)).getText().toString());
		rows.performItemClick(row, 0, 0);
		InfoBackDetailTab detail = next(list);
		// The sedchule_search tab of the detail host shows the message itself, and the
		// sedchule_add tab below holds the replies.
		InfoBackRecvActivity recv = tab(detail, "sedchule_search");
		TextView text = recv.findViewById(R.id.tv_infoback_content);
		waitUntil("the content", () -> text.getText().length() > 0);
		assertEquals("请各处室报送需求", text.getText().toString());
		waitWorkersEnd(InfoBackRecvActivity.class);

		InfoBackReplyListActivity replies = tab(detail, "sedchule_add");
		((EditText) replies.findViewById(R.id.et_infoback_talk)).setText("人事处需要打印纸");
		replies.findViewById(R.id.btn_infoback_send).performClick();
		waitUntil("the reply listed", () -> replies.getListView().getAdapter().getCount() == 1);
		// The reply appears in the list, and the latest toast confirms the send.
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesAMessageWithoutTopicOrReceiver()
	{
		InfoBackAddActivity add = add("", "内容");
		add.findViewById(R.id.btn_infoBack_add_send).performClick();
		assertEquals("请输入留言标题", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.editText_infoBack_add_topic)).setText("主题");
		add.findViewById(R.id.btn_infoBack_add_send).performClick();
		assertEquals("接收个人和接收部门不能同时为空...", ShadowToast.getTextOfLatestToast());
		// a department chosen, then cleared: none is left to send to
		chooseSecondDepartment(add);
		// The department choice button clears the chosen department, so the send must be refused
		// again.
		add.findViewById(R.id.btn_infoBack_add_dept_choice).performClick();
		// Resets the toasts, since the same refusal text was shown before, so the assertion only
		// sees this send's toast.
		ShadowToast.reset();
		add.findViewById(R.id.btn_infoBack_add_send).performClick();
		assertEquals("接收个人和接收部门不能同时为空...", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
	}

	@Test
	public void aUnitWithoutDepartmentsSaysSoAndOpensNoDialog()
	{
		InfoBackActivity host = openModule(loginAs("zhangsan"), "留言箱");
		// as for a user of 直属单位, the stand-in's unit without departments
		UserInfo.companyId = 102;
		InfoBackAddActivity add = tab(host, "infoback_add");
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		add.findViewById(R.id.et_infoBack_add_deparmentList).performClick();
		waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		waitWorkersEnd(InfoBackAddActivity.class);
		// Runs the main looper's pending tasks, so a dialog posted after the reply would exist
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有部门", ShadowToast.getTextOfLatestToast());
		// the loading dialog is the last one; no department dialog opened after it
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
	}

	@Test
	public void theReceivedListComesBackFromItsFirstPage()
	{
		for (String topic : new String[] { "第一条", "第二条" })
		{
			InfoBackAddActivity add = add(topic, "内容");
			User u = new User();
			u.setUserId(3);
			u.setUserName("王五");
			// Each message goes to 王五, user id 3, through Variable.userList instead of a
			// department.
			Variable.userList.add(u);
			add.findViewById(R.id.btn_infoBack_add_send).performClick();
			waitUntil("the send", () -> add.isFinishing());
		}
		// A page size of 1 makes each message a page of its own.
		Global.pageSize = 1;
		InfoBackActivity host = openModule(loginAs("wangwu"), "留言箱");
		// Builds the list from the content intent of the host's infoback_view tab spec, through a
		// controller, so that it can be paused and resumed.
		ActivityController<InfoBackListActivity> screen = Robolectric.buildActivity(InfoBackListActivity.class,
				shadowOf(shadowOf(host.getTabHost()).getSpecByTag("infoback_view")).getContentAsIntent()).setup();
		ListView rows = screen.get().getListView();
		waitUntil("page 1", () -> rows.getAdapter().getCount() == 1);
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil("page 2", () -> rows.getAdapter().getCount() == 2);
		// back from a message's detail screen
		screen.pause().resume();
		// After resume the list holds only the first page again, whose single row is 第二条, the
		// later message.
		waitUntil("the reload", () -> rows.getAdapter().getCount() == 1);
		assertEquals("第二条", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_infoback_topic))
				.getText().toString());
	}
}
