/*
 * End-to-end Robolectric tests of the mail module, run against the server stub whose stored mails
 * are read back through MailModule.current.mails. Each test logs a user in, opens the "邮件" module
 * and checks a radio to pick a tab. It then starts that tab's screen by hand with child(), because
 * the shadow TabHost starts none. Every controller built this way is kept in started, so
 * toastAfter can destroy screens that finished. Receivers and attachments go in the way the
 * pickers leave them: pick appends to Variable.userList, and attach clicks through a real
 * FileScanActivity.
 */
package com.selritia.jxt_hbedu.client.activity.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.FileScanActivity;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.datamodel.user.User;

import oastub.MailModule;

@RunWith(RobolectricTestRunner.class)
public class MailTest extends TestSupport
{
	/** Logs in, opens the mail module and checks one of its radios; returns the module. */
	static MailActivity mailOf(String login, int radio)
	{
		// The login's panel is handed straight to openModule. The radio checked here decides which
		// tab spec child() will read next.
		MailActivity mail = openModule(loginAs(login), "邮件");
		((RadioButton) mail.findViewById(radio)).setChecked(true);
		return mail;
	}

	/**
	 * Starts the current tab's activity from its intent, as the TabHost would (the host's shadow starts
	 * none); what it posts while resuming runs before it is first laid out, as on a device.
	 */
	static <T extends Activity> T child(TabActivity tabs) throws Exception
	{
		// The current tab spec's content intent names the class to build. So the class of the
		// returned screen follows whichever radio was checked last.
		return start(shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception
	{
		// The class comes from the intent's component name, and the intent itself is handed to the
		// controller, so extras such as contactQuick reach the screen.
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent()
				.getClassName()), intent).create().start().postCreate(null).resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The controller is recorded so that toastAfter can later pause, stop and destroy this
		// screen once it finishes.
		started.add(c);
		return c.visible().topActivityResumed(true).get();
	}

	/**
	 * This list is static and shared by every helper. freshState empties it before each test, so
	 * it never holds controllers from an earlier test.
	 */
	static final List<ActivityController<?>> started = new ArrayList<>();

	/** The compose screens share static state: each test starts as a fresh app would. */
	@Before
	public void freshState()
	{
		started.clear();
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		// The shared path counter goes back to zero along with the user and file-picker state.
		Variable.pathNum = 0;
	}

	/** Fills the receivers the way UserSelectActivity hands them back. */
	static void pick(int id, String name)
	{
		// Only the id and the name are set. The id is what the stub stores as a receiver, for
		// example List.of(2) after pick(2, "李四").
		User u = new User();
		u.setUserId(id);
		u.setUserName(name);
		Variable.userList.add(u);
	}

	/** Picks a new file in external storage through FileScanActivity, from the attachment field. */
	static File attach(Activity write, String name, String content) throws Exception
	{
		// The file is created in the shadow external storage root, which is where FileScanActivity
		// is expected to list it.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		write.findViewById(R.id.mail_tv_attachment).performClick();
		// next returns the screen that the attachment field's click started.
		FileScanActivity scan = next(write);
		ListView files = scan.getListView();
		// Every row is scanned and only the one whose text equals the name is clicked. If no row
		// matches, nothing finishes the picker and the assertion below fails.
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if (text(files.getAdapter().getView(i, null, files), R.id.file_scan_item_text).equals(name))
				files.performItemClick(null, i, i);
		assertTrue(scan.isFinishing());
		return file;
	}

	static void type(Activity a, String title, String content)
	{
		((EditText) a.findViewById(R.id.EditText_mail_title)).setText(title);
		((EditText) a.findViewById(R.id.EditText_mail_content)).setText(content);
	}

	static String toastAfter(View button)
	{
		// Resetting first means a toast from an earlier step cannot satisfy the wait below.
		ShadowToast.reset();
		button.performClick();
		waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		// a screen that finished is destroyed, as Android would
		for (ActivityController<?> c : started)
			if (c.get().isFinishing() && !c.get().isDestroyed())
				c.pause().stop().destroy();
		// The latest toast is read after the teardown, so a message shown while a screen is
		// destroyed would be the one returned.
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id)
	{
		// The search starts from the decor view, so the id is looked up across the whole window.
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits for the list's rows and returns the view of the given row. */
	static View row(ListView list, int position, int count)
	{
		// The wait is for an exact count, so stale rows from before a reload or a delete do not
		// pass. The row view is built fresh, with no convert view.
		waitUntil("rows", () -> list.getAdapter().getCount() == count);
		return list.getAdapter().getView(position, null, list);
	}

	/** Opens the first mail of the inbox: its detail tabs. */
	static MailReceiveDetailTab openFirst(MailReceiveListActivity inbox, int count)
	{
		// Clicking the row's body opens the mail. A list item click on the same row only selects
		// it for deletion, as the delete tests show.
		row(inbox.getListView(), 0, count).findViewById(R.id.mail_item_body).performClick();
		return next(inbox);
	}

	static MailDetailActivity shown(MailDetailActivity detail, String title)
	{
		// The detail fills its topic after it is shown, so the wait ends only once this mail's
		// title is displayed.
		waitUntil("the mail " + title, () -> text(detail, R.id.TextView_mail_topic).equals(title));
		return detail;
	}

	/** zhangsan writes mails 一 and 二 to 李四 and returns the mail screen. */
	static MailActivity sendTwoToLisi() throws Exception
	{
		MailActivity mail = mailOf("zhangsan", R.id.mail_rb_write);
		// Each pass starts a new write screen from the same tab and sends one mail. So "一" is
		// stored first and "二" second.
		for (String title : new String[] { "一", "二" })
		{
			MailWriteActivity write = child(mail);
			pick(2, "李四");
			type(write, title, "内容");
			assertEquals("发送成功", toastAfter(write.findViewById(R.id.Button_mail_send)));
		}
		return mail;
	}

	static List<MailModule.Mail> mails()
	{
		// The tests index this list in send order: 0 is the first mail sent.
		return MailModule.current.mails;
	}

	int unread(int user)
	{
		// The pending-count function for "mail" is applied to the seeded user row with this id,
		// which gives that user's unread mail count.
		return server.pending.get("mail").applyAsInt(server.seed.find("user", "id", user));
	}

	@Test
	public void aMailSentByOneUserIsReadByAnother() throws Exception
	{
		MailActivity mail = mailOf("zhangsan", R.id.mail_rb_write);
		MailWriteActivity write = child(mail);
		write.findViewById(R.id.EditText_mail_receiver).performClick();
		// Only the start of the user picker is checked. Its result is supplied by pick below
		// instead.
		assertTrue(shadowOf(write).getNextStartedActivity().getComponent().getClassName().endsWith("UserSelectActivity"));
		pick(2, "李四");
		// a space in the file's name, as in its download address
		File file = attach(write, "周会 报告.txt", "附件内容");
		// Calling onRestart as a return from the pickers would makes the screen show the receiver
		// and the attachment held in shared state.
		ReflectionHelpers.callInstanceMethod(write, "onRestart");
		assertEquals("李四", text(write, R.id.EditText_mail_receiver));
		assertEquals("周会 报告.txt", text(write, R.id.mail_tv_attachment));
		type(write, "周会", "周五下午开会\n请准时");
		assertEquals("发送成功", toastAfter(write.findViewById(R.id.Button_mail_send)));
		// Sending leaves user 2 with one unread mail.
		assertEquals(1, unread(2));

		MailReceiveListActivity inbox = child(mailOf("lisi", R.id.mail_rb_recv));
		View row = row(inbox.getListView(), 0, 1);
		assertEquals("张三", text(row, R.id.TextView_mail_username));
		assertEquals("周会", text(row, R.id.TextView_mail_title));
		MailDetailActivity detail = shown(child(openFirst(inbox, 1)), "周会");
		assertEquals("张三", text(detail, R.id.mail_recv_sender_name));
		assertEquals("周五下午开会\n请准时", text(detail, R.id.text_content));
		// Showing the detail marks the mail read, so user 2's unread count drops back to 0.
		assertEquals(0, unread(2));

		ListView atts = detail.findViewById(android.R.id.list);
		View att = row(atts, 0, 1);
		assertEquals("周会 报告.txt", text(att, R.id.att_item_tv_attachment));
		// The local copy is deleted, so opening the attachment must fetch it again. The mounted
		// state lets that fetch write to the card.
		file.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowToast.reset();
		atts.performItemClick(att, 0, 0);
		waitUntil("the attachment opened", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("正在打开，请稍后...", ShadowToast.getTextOfLatestToast());
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer intent's path must point at a file holding the bytes that were attached,
		// which proves the download round-trips.
		assertEquals("附件内容", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void refusesAMailWithoutReceiverOrTitle() throws Exception
	{
		MailWriteActivity write = child(mailOf("zhangsan", R.id.mail_rb_write));
		type(write, "周会", "内容");
		// The receiver check comes first: with a title but no receiver, the refusal names the
		// receiver.
		assertEquals("请选择收件人", toastAfter(write.findViewById(R.id.Button_mail_send)));
		pick(2, "李四");
		type(write, "", "内容");
		assertEquals("标题和内容不能为空", toastAfter(write.findViewById(R.id.Button_mail_send)));
		assertEquals(View.VISIBLE, write.findViewById(R.id.Button_mail_send).getVisibility());
		// Neither refused attempt reaches the stub.
		assertEquals(0, mails().size());
	}

	@Test
	public void hidesSendWithoutTheRight() throws Exception
	{
		MailWriteActivity write = child(mailOf("zhaoliu", R.id.mail_rb_write));
		// The note appears only after the rights are known, so the send button's state is read
		// after that.
		waitUntil("the rights", () -> write.findViewById(R.id.mail_write_text_note).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, write.findViewById(R.id.Button_mail_send).getVisibility());
	}

	@Test
	public void mailsAContactThenRepliesAndForwardsWithTheAttachment() throws Exception
	{
		loginAs("zhangsan");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MailWriteActivity.class);
		// With these extras the write screen fills in the receiver by itself, as checked below,
		// and no pick is needed.
		it.putExtra("contactQuick", 3).putExtra("contactId", 2).putExtra("contactName", "李四");
		MailWriteActivity write = start(it);
		assertEquals("李四", text(write, R.id.EditText_mail_receiver));
		attach(write, "表格.txt", "数据");
		type(write, "预算", "请看附件");
		assertEquals("发送成功", toastAfter(write.findViewById(R.id.Button_mail_send)));

		MailReceiveListActivity inbox = child(mailOf("lisi", R.id.mail_rb_recv));
		MailReceiveDetailTab tabs = openFirst(inbox, 1);
		shown(child(tabs), "预算");
		((RadioButton) tabs.findViewById(R.id.mail_content_replay)).setChecked(true);
		MailWriteActivity reply = child(tabs);
		assertEquals("RE:预算", text(reply, R.id.EditText_mail_title));
		// A reply goes back to the sender, and its title gets the "RE:" prefix.
		assertEquals("张三", text(reply, R.id.EditText_mail_receiver));
		((EditText) reply.findViewById(R.id.EditText_mail_content)).setText("收到");
		assertEquals("发送成功", toastAfter(reply.findViewById(R.id.Button_mail_send)));

		// The first row is opened again for a new set of detail tabs, since the earlier tabs now
		// hold the reply screen.
		tabs = openFirst(inbox, 1);
		((RadioButton) tabs.findViewById(R.id.mail_content_users)).setChecked(true);
		MailWriteActivity forward = child(tabs);
		assertEquals("FW:预算", text(forward, R.id.EditText_mail_title));
		assertEquals("请看附件", text(forward, R.id.EditText_mail_content));
		assertEquals("表格.txt", text(forward, R.id.mail_tv_attachment));
		forward.findViewById(R.id.Button_mail_receiverChoice).performClick();
		pick(3, "王五");
		assertEquals("发送成功", toastAfter(forward.findViewById(R.id.Button_mail_send)));

		// The three mails are, in send order, the original, the reply and the forward.
		assertEquals(3, mails().size());
		MailModule.Mail first = mails().get(0), re = mails().get(1), fw = mails().get(2);
		assertEquals(List.of(2), first.receivers);
		assertEquals("RE:预算", re.title);
		// The reply goes to user 1, the sender of the first mail.
		assertEquals(List.of(1), re.receivers);
		assertEquals("FW:预算", fw.title);
		assertEquals(List.of(3), fw.receivers);
		// The forward keeps the original's attachments.
		assertEquals(first.attachments, fw.attachments);
	}

	@Test
	public void stepsThroughTheInboxAndDeletesFromBothBoxes() throws Exception
	{
		MailActivity mail = sendTwoToLisi();
		((RadioButton) mail.findViewById(R.id.mail_rb_send)).setChecked(true);
		MailSendListActivity outbox = child(mail);
		// The outbox lists the newest first, so row 0 is "二".
		View row = row(outbox.getListView(), 0, 2);
		assertEquals("李四", text(row, R.id.TextView_mail_username));
		assertEquals("二", text(row, R.id.TextView_mail_title));
		outbox.getListView().performItemClick(row, 0, 0);
		assertEquals("1", text(outbox, R.id.id_count));
		assertEquals("成功删除1邮件", toastAfter(outbox.findViewById(R.id.bt_mail_delete)));
		// Index 1 is "二", the second mail sent. Only the sender's flag is set, so the mail stays
		// in 李四's inbox.
		assertTrue(mails().get(1).senderDeleted);
		assertEquals(1, outbox.getListView().getAdapter().getCount());

		MailReceiveListActivity inbox = child(mailOf("lisi", R.id.mail_rb_recv));
		// The inbox also lists the newest first, so "二" opens first and next steps to the older
		// "一".
		MailDetailActivity detail = shown(child(openFirst(inbox, 2)), "二");
		waitUntil("the popup", () -> detail.next != null);
		detail.next.performClick();
		shown(detail, "一");
		// Both mails have now been shown, so none are unread.
		assertEquals(0, unread(2));
		inbox.getListView().performItemClick(inbox.getListView().getAdapter().getView(0, null, null), 0, 0);
		inbox.getListView().performItemClick(inbox.getListView().getAdapter().getView(1, null, null), 1, 1);
		assertEquals("成功删除2邮件", toastAfter(inbox.findViewById(R.id.bt_mail_delete)));
		// Deleting from the inbox adds the receiver's id, 2, to each mail's deleted list.
		assertTrue(mails().stream().allMatch(m -> m.deleted.contains(2)));
	}

	@Test
	public void aRowLeftAfterADeleteOpensItsOwnMail() throws Exception
	{
		MailActivity mail = sendTwoToLisi();
		((RadioButton) mail.findViewById(R.id.mail_rb_send)).setChecked(true);
		deleteFirstAndOpenTheOther(child(mail));
		MailDetailActivity detail = deleteFirstAndOpenTheOther(child(mailOf("lisi", R.id.mail_rb_recv)));
		waitUntil("the popup", () -> detail.last != null);
		ShadowToast.reset();
		// Once "二" is gone, "一" is the only row, so there is no mail to step back to.
		detail.last.performClick();
		waitUntil("no earlier mail", () -> "没有上一条了".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Deletes the first of two rows, then opens the row left: it shows its own mail, "一". */
	static MailDetailActivity deleteFirstAndOpenTheOther(BaseActivity box) throws Exception
	{
		ListView list = box.getListView();
		// Row 0 is the newer mail "二". Selecting it and deleting leaves one row, and that row must
		// open "一", not the mail that was deleted.
		list.performItemClick(row(list, 0, 2), 0, 0);
		assertEquals("成功删除1邮件", toastAfter(box.findViewById(R.id.bt_mail_delete)));
		row(list, 0, 1).findViewById(R.id.mail_item_body).performClick();
		return shown(child(next(box)), "一");
	}

	@Test
	public void showsAFileBodyAndMayBeLeftBeforeItsPopup() throws Exception
	{
		MailWriteActivity write = child(mailOf("zhangsan", R.id.mail_rb_write));
		pick(2, "李四");
		type(write, "方案", "内容");
		assertEquals("发送成功", toastAfter(write.findViewById(R.id.Button_mail_send)));
		// The stored mail is changed in place so the detail screen sees a file body. The text it
		// shows is the file name taken from the path.
		mails().get(0).contentType = 2;
		mails().get(0).content = "files/方案.doc";
		MailReceiveDetailTab tabs = openFirst(child(mailOf("lisi", R.id.mail_rb_recv)), 1);
		// left at once, before its step-through popup is built
		Robolectric.buildActivity(MailDetailActivity.class, shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec())
				.getContentAsIntent()).create().start().resume().pause().stop().destroy();
		assertEquals("方案.doc", text(shown(child(tabs), "方案"), R.id.text_content));
	}
}
