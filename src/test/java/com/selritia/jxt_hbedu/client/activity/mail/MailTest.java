package com.selritia.jxt_hbedu.client.activity.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.FileScanActivity;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.datamodel.user.User;

@RunWith(RobolectricTestRunner.class)
public class MailTest extends TestSupport
{
	/** Logs in, opens the mail module and checks one of its radios; returns the module. */
	static MailActivity mailOf(String login, int radio)
	{
		MailActivity mail = openModule(loginAs(login), "邮件");
		((RadioButton) mail.findViewById(radio)).setChecked(true);
		return mail;
	}

	/**
	 * Starts the current tab's activity from its intent, as the TabHost would (the host's shadow starts
	 * none); what it posts while resuming runs before it is first laid out, as on a device.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T child(TabActivity tabs) throws Exception
	{
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent()
				.getClassName()), intent).create().start().postCreate(null).resume();
		shadowOf(Looper.getMainLooper()).idle();
		return c.visible().topActivityResumed(true).get();
	}

	/** Fills the receivers the way UserSelectActivity hands them back. */
	static void pick(int id, String name)
	{
		User u = new User();
		u.setUserId(id);
		u.setUserName(name);
		Variable.userList.add(u);
	}

	static void type(Activity a, String title, String content)
	{
		((EditText) a.findViewById(R.id.EditText_mail_title)).setText(title);
		((EditText) a.findViewById(R.id.EditText_mail_content)).setText(content);
	}

	static String toastAfterSend(Activity write)
	{
		ShadowToast.reset();
		write.findViewById(R.id.Button_mail_send).performClick();
		waitUntil("the send's toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id)
	{
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits for the list's rows and returns the view of the given row. */
	static View row(ListView list, int position, int count)
	{
		waitUntil("rows", () -> list.getAdapter().getCount() == count);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void aMailSentByOneUserIsReadByAnother() throws Exception
	{
		MailActivity mail = mailOf("zhangsan", R.id.mail_rb_write);
		MailWriteActivity write = child(mail);
		write.findViewById(R.id.EditText_mail_receiver).performClick();
		assertEquals("UserSelectActivity", shadowOf(write).getNextStartedActivity().getComponent().getShortClassName()
				.replaceAll(".*\\.", ""));
		pick(2, "李四");
		File file = new File(Environment.getExternalStorageDirectory(), "报告.txt");
		Files.write(file.toPath(), "附件内容".getBytes("UTF-8"));
		write.findViewById(R.id.mail_tv_attachment).performClick();
		FileScanActivity scan = next(write);
		ListView files = scan.getListView();
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if (text(files.getAdapter().getView(i, null, files), R.id.file_scan_item_text).equals("报告.txt"))
				files.performItemClick(null, i, i);
		assertTrue(scan.isFinishing());
		ReflectionHelpers.callInstanceMethod(write, "onRestart");
		assertEquals("李四", text(write, R.id.EditText_mail_receiver));
		assertEquals("报告.txt", text(write, R.id.mail_tv_attachment));
		type(write, "周会", "周五下午开会\n请准时");
		assertEquals("发送成功", toastAfterSend(write));
		assertEquals(1, server.pending.get("mail").applyAsInt(server.seed.find("user", "id", 2)));

		mail = mailOf("lisi", R.id.mail_rb_recv);
		MailReceiveListActivity inbox = child(mail);
		View row = row(inbox.getListView(), 0, 1);
		assertEquals("张三", text(row, R.id.TextView_mail_username));
		assertEquals("周会", text(row, R.id.TextView_mail_title));
		row.findViewById(R.id.mail_item_body).performClick();
		MailReceiveDetailTab tabs = next(inbox);
		MailDetailActivity detail = child(tabs);
		waitUntil("the mail", () -> text(detail, R.id.TextView_mail_topic).equals("周会"));
		assertEquals("张三", text(detail, R.id.mail_recv_sender_name));
		assertEquals("周五下午开会\n请准时", text(detail, R.id.text_content));
		assertEquals(0, server.pending.get("mail").applyAsInt(server.seed.find("user", "id", 2)));

		ListView atts = detail.findViewById(android.R.id.list);
		View att = row(atts, 0, 1);
		assertEquals("报告.txt", text(att, R.id.att_item_tv_attachment));
		file.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowToast.reset();
		atts.performItemClick(att, 0, 0);
		waitUntil("the attachment opened", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("正在打开，请稍后...", ShadowToast.getTextOfLatestToast());
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("附件内容", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
	}
}
