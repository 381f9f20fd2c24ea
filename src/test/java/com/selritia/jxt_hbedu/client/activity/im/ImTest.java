package com.selritia.jxt_hbedu.client.activity.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.system.ImTimerTask;
import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.db.im.ImDbControler;
import com.selritia.jxt_hbedu.client.service.im.ImService;

import oastub.ImModule;

@RunWith(RobolectricTestRunner.class)
public class ImTest extends TestSupport
{
	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id)
	{
		return text(activity.getWindow().getDecorView(), id);
	}

	static View row(ListView list, int i)
	{
		return list.getAdapter().getView(i, null, list);
	}

	/** Opens 即时聊天 from the panel and waits for its list, which loads off the main thread. */
	static ImListActivity openList(String login)
	{
		ImListActivity list = openModule(loginAs(login), "即时聊天");
		waitUntil("the user list", () -> list.getListAdapter() != null);
		return list;
	}

	static ImTalkActivity openTalk(ImListActivity list, int i)
	{
		shadowOf(list.getListView()).performItemClick(i);
		return next(list);
	}

	static void send(ImTalkActivity talk, String content)
	{
		((EditText) talk.findViewById(R.id.et_im_talk)).setText(content);
		talk.findViewById(R.id.btn_im_send).performClick();
	}

	@Test
	public void twoUsersExchangeAMessage()
	{
		loginAs("lisi");
		ImListActivity list = openList("zhangsan");
		assertEquals("张三", text(list, R.id.tv_im_user));
		assertEquals("1", text(list, R.id.tv_im_online));
		assertEquals("李四", text(row(list.getListView(), 0), R.id.tv_im_name));
		assertEquals("<办公室.科员>", text(row(list.getListView(), 0), R.id.tv_im_dept));

		ImTalkActivity talk = openTalk(list, 0);
		assertEquals("李四", text(talk, R.id.tv_im_user));
		talk.findViewById(R.id.btn_im_face).performClick();
		// Face 3 goes into the text as the tag [f3]. It is shown as one ImageSpan over its four
		// characters (0 to 4).
		shadowOf((GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(3);
		((EditText) talk.findViewById(R.id.et_im_talk)).append("你好");
		talk.findViewById(R.id.btn_im_send).performClick();
		waitUntil("the sent line", () -> talk.lv_talk.getCount() == 1);
		assertEquals("张三", text(row(talk.lv_talk, 0), R.id.tv_im_name));
		TextView line = row(talk.lv_talk, 0).findViewById(R.id.tv_im_content);
		assertEquals("[f3]你好", line.getText().toString());
		assertEquals(1, ((Spanned) line.getText()).getSpans(0, 4, ImageSpan.class).length);
		assertEquals("", text(talk, R.id.et_im_talk));
		// The server queues the message under receiver 2 (lisi). Entry [0] is sender 1 and entry
		// [2] is the raw text with its face tag.
		List<Object[]> queued = ImModule.current.queues.get(2);
		assertEquals(1, queued.size());
		assertEquals(1, queued.get(0)[0]);
		assertEquals("[f3]你好", queued.get(0)[2]);

		// leaving the list (back key) stops its polling
		talk.finish();
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
		// Timer.schedule throws IllegalStateException on a cancelled timer. That proves the
		// polling timer stopped, not just that the activity is finishing.
		assertThrows(IllegalStateException.class, () -> list.timer.schedule(new TimerTask()
		{
			public void run()
			{
			}
		}, 0));
		// Under Robolectric, finish() does not run onDestroy, so it is called here.
		new Instrumentation().callActivityOnDestroy(list);

		// lisi's list polls the message into the local database and counts it on 张三's row
		List<ShadowMediaPlayer> players = ring();
		ImListActivity lisiList = openList("lisi");
		waitUntil("the unread count", () -> lisiList.getListView().getCount() == 1
				&& "1条消息".equals(text(row(lisiList.getListView(), 0), R.id.tv_im_notice)));
		// lisi's poll takes the message, so the server no longer holds a queue for user 2.
		assertTrue(!ImModule.current.queues.containsKey(2));
		waitUntil("the ring", () -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// the ring thread sets the listener that releases the player only after start()
		waitWorkersEnd(ImTimerTask.class);
		// 300 ms is the duration ring() gives every player. Playback completes and the listener's
		// release moves the player to END.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		ImTalkActivity lisiTalk = openTalk(lisiList, 0);
		assertEquals(1, lisiTalk.lv_talk.getCount());
		assertEquals("张三", text(row(lisiTalk.lv_talk, 0), R.id.tv_im_name));
		assertEquals("[f3]你好", text(row(lisiTalk.lv_talk, 0), R.id.tv_im_content));
		// Opening the talk marks 张三's messages to lisi as read.
		assertEquals(0, new ImDbControler(lisiTalk).getUnRead(2, 1).size());
	}

	@Test
	public void theListLoadsBehindItsDialogWhileTheServerIsSlow() throws Exception
	{
		com.selritia.jxt_hbedu.client.activity.system.PanelActivity panel = loginAs("zhangsan");
		// the server is busy with another request for two seconds
		java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		new Thread(() -> {
			synchronized (server)
			{
				busy.countDown();
				try
				{
					Thread.sleep(2000);
				} catch (InterruptedException e)
				{
				}
			}
		}).start();
		busy.await();
		ImListActivity list = openModule(panel, "即时聊天");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitUntil("the list", () -> list.getListAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("张三", text(list, R.id.tv_im_user));
	}

	@Test
	public void receivesWhileTalkIsOpenClearsHistoryAndCountsTheOthersOnReturn()
	{
		loginAs("zhangsan");
		// The session code is shared by every BaseCommand and replaced on each login, so it is
		// saved per user for sendAs.
		String zhangsan = new BaseCommand().getStateCode();
		loginAs("wangwu");
		String wangwu = new BaseCommand().getStateCode();
		ImListActivity list = openList("lisi");
		ring();
		ImTalkActivity talk = openTalk(list, 0);
		assertEquals("张三", text(talk, R.id.tv_im_user));
		assertEquals(0, talk.lv_talk.getCount());

		// zhangsan's and wangwu's apps send with their own sessions
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		sendAs(zhangsan, talk, "在吗", now);
		sendAs(wangwu, talk, "开会", now);
		ImDbControler db = new ImDbControler(talk);
		// Only 张三's line shows in his open talk. 王五's is stored under (2, 3) and is counted on the
		// list later.
		waitUntil("the received lines", () -> talk.lv_talk.getCount() == 1 && db.getCount(2, 3) == 1);
		assertEquals("在吗", text(row(talk.lv_talk, 0), R.id.tv_im_content));
		// A line shown in the open talk is stored as already read.
		assertEquals(0, db.getUnRead(2, 1).size());
		assertEquals(1, db.getCount(2, 1));

		talk.findViewById(R.id.im_talk_histroy).performClick();
		View history = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_top);
		assertEquals("张三  " + now + "\n在吗\n", text(history, R.id.tv_im_history));
		history.findViewById(R.id.im_talk_histroy_clear).performClick();
		assertEquals("", text(history, R.id.tv_im_history));
		assertEquals(0, talk.lv_talk.getCount());
		assertEquals(0, db.getCount(2, 1));

		// back on the list: wangwu's message, stored while talking, is counted from the database
		talk.finish();
		new Instrumentation().callActivityOnResume(list);
		waitUntil("the list", () -> list.getListView().getCount() == 2);
		// 张三's notice is empty because his only line was read and cleared.
		assertEquals("", text(row(list.getListView(), 0), R.id.tv_im_notice));
		assertEquals("王五", text(row(list.getListView(), 1), R.id.tv_im_name));
		assertEquals("1条消息", text(row(list.getListView(), 1), R.id.tv_im_notice));

		// destroyed without the back key (e.g. turned), the list stops its polling too
		new Instrumentation().callActivityOnDestroy(list);
		assertThrows(IllegalStateException.class, () -> list.timer.schedule(new TimerTask()
		{
			public void run()
			{
			}
		}, 0));
	}

	/** Sends a message as another logged-in user's app would, with that user's session. */
	static void sendAs(String session, Activity activity, String content, String time)
	{
		String own = new BaseCommand().getStateCode();
		// The shared session is swapped for the call and then restored.
		new BaseCommand().setStateCode(session);
		assertTrue(new ImService(activity).sendTalk(2, content, time));
		new BaseCommand().setStateCode(own);
	}

	@Test
	public void aRefusedSendStoresNothing()
	{
		loginAs("lisi");
		ImListActivity list = openList("zhangsan");
		ImTalkActivity talk = openTalk(list, 0);
		// With no server sessions, the next request is refused.
		server.sessions.clear();
		send(talk, "你好");
		waitUntil("the refusal", () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, talk.lv_talk.getCount());
		// On refusal the text stays in the box, and nothing is stored locally or queued.
		assertEquals("你好", text(talk, R.id.et_im_talk));
		assertEquals(0, new ImDbControler(talk).getCount(1, 2));
		assertTrue(ImModule.current.queues.isEmpty());
	}

	/** Lets the ring sound play in the host and collects the players made. */
	static List<ShadowMediaPlayer> ring()
	{
		// Players may be created on the ring thread while the test reads the list, hence the
		// concurrent list.
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
		// Each player gets a 300 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}
}
