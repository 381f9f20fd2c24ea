/*
 * Drives the schedule tool and the salary list through their widgets under Robolectric, after
 * logging in and opening each tool from the tools grid. It checks the results against the server
 * module's stored schedules, Robolectric's recorded alarms and the latest toast. The schedule
 * helpers chain the steps in the order the screens need them: add form, list search, content
 * screen, edit screen and delete. fill resets the toasts before each submit, so a wait on a toast
 * sees only that submit's answer. Global.pageSize is shared static state that the paging tests
 * lower and the @After puts back.
 */
package com.selritia.jxt_hbedu.client.activity.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.salary.SalaryListActivity;
import com.selritia.jxt_hbedu.client.activity.tools.ToolsActivity;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.db.alarm.AlarmControler;

import oastub.ScheduleModule;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends TestSupport
{
	/**
	 * Puts the shared static page size back to 20 after each test, because the paging tests lower
	 * it so that a few seeded rows span several pages, and the lower value would otherwise carry
	 * into later tests.
	 */
	@After
	public void restorePageSize()
	{
		Global.pageSize = 20;
	}

	/** Logs in, opens 工具 on the panel and taps the tool by its name. */
	static <T extends Activity> T openTool(String login, String name)
	{
		ToolsActivity tools = openModule(loginAs(login), "工具");
		AdapterView<?> grid = tools.findViewById(R.id.tools_grid_view);
		// Each cell is built through the adapter with a null convert view instead of being read
		// from the laid-out grid, so a tool is found whether or not it is on screen; contentEquals
		// compares the label to the name exactly for any CharSequence text.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			android.view.View item = grid.getAdapter().getView(i, null, grid);
			if (name.contentEquals(((TextView) item.findViewById(R.id.menu_icon_text)).getText()))
			{
				// The index serves as both position and id, and the activity this click starts is
				// returned through next, typed as the caller expects.
				grid.performItemClick(item, i, i);
				return next(tools);
			}
		}
		// No label matched, so the test fails with the name of the tool it looked for.
		throw new AssertionError("no tool " + name);
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String cell(ListView list, int row, int id)
	{
		// Builds a fresh view for the given row from the adapter and reads one TextView in it, so
		// rows can be checked without layout or scrolling.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	static void scrollToEnd(ListView list)
	{
		// Nothing scrolls: the list's registered OnScrollListener is called directly with the idle
		// state, which in the tests below makes the screen load its next page, seen as the row
		// count growing.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String lunar(int y, int m, int d)
	{
		// Calendar months count from zero, so lunar(2024, 2, 10) builds 10 February 2024, the day
		// asserted below as 正月初一.
		return new LunarDate(new GregorianCalendar(y, m - 1, d)).toString();
	}

	@Test
	public void lunarDateOfKnownDays()
	{
		assertEquals("正月初一", lunar(2024, 2, 10));
		assertEquals("正月初一", lunar(2023, 1, 22));
		// 2023 has a leap second lunar month, so 22 March 2023 starts 闰二月 rather than 三月.
		assertEquals("闰二月初一", lunar(2023, 3, 22));
		// 9 February 2024 is the day before the 2024 new year asserted above, the last day of a
		// 30-day 腊月.
		assertEquals("腊月三十", lunar(2024, 2, 9));
		assertEquals("八月十五", lunar(2024, 9, 17));
	}

	@Test
	public void salaryListIsPaged()
	{
		// With three rows per page, the first load shows three salaries and the scroll adds the
		// rest.
		Global.pageSize = 3;
		SalaryListActivity salary = openTool("zhangsan", "我的工资");
		ListView list = salary.getListView();
		waitUntil("page 1", () -> list.getCount() == 3);
		// The 3200 basic pay plus the 950 bonus gives the 4150 paid; the newest month, September,
		// comes first and June is the fourth row.
		assertEquals("2024年9月工资：基本工资3200元，奖金950元\n实发4150元", cell(list, 0, R.id.tv_Salary_content));
		assertEquals("2024-09-10", cell(list, 0, R.id.tv_Salary_time));
		scrollToEnd(list);
		// A count of four after the scroll means that the second page of three held one row.
		waitUntil("page 2", () -> list.getCount() == 4);
		assertEquals("2024-06-10", cell(list, 3, R.id.tv_Salary_time));
		// shown again: the list loads from its first page
		new android.app.Instrumentation().callActivityOnResume(salary);
		waitUntil("the reload", () -> list.getCount() == 3);
		assertEquals("2024-09-10", cell(list, 0, R.id.tv_Salary_time));
	}

	/**
	 * Taps the schedule module's radio (its own listener switches the tab) and starts that tab's
	 * activity, as the tab host would (Robolectric's TabHost doesn't start tab content).
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(ScheduleActivity host, int radio) throws Exception
	{
		host.findViewById(radio).performClick();
		// The current tab spec's content intent, read through shadows, names the activity the tab
		// would show and carries its extras.
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		// The activity is built from that same intent so that it receives the extras, and setup
		// takes it through create, start and resume.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static Schedule4ListActivity openList(String login) throws Exception
	{
		ScheduleActivity host = openTool(login, "日程安排");
		host.findViewById(R.id.schedule_rb_add).performClick();
		Schedule4ListActivity list = tab(host, R.id.schedule_rb_search);
		// scrollEndDate turning non-null is taken as the end of the list's first load, before any
		// search is typed.
		waitUntil("the first load", () -> list.scrollEndDate != null);
		return list;
	}

	static void search(Schedule4ListActivity list, String from, String to)
	{
		((TextView) list.findViewById(R.id.tv_schedule_view_startDate)).setText(from);
		((TextView) list.findViewById(R.id.tv_schedule_view_endDate)).setText(to);
		// The date texts are written as the pickers would write them, and the search button then
		// reads them.
		list.findViewById(R.id.sed_search_bt).performClick();
	}

	@Test
	public void listsSchedulesBetweenTwoDatesPageByPage() throws Exception
	{
		// Two rows per page: the first page starts with 武汉出差, and the scroll brings the count to
		// four, ending with 年中总结.
		Global.pageSize = 2;
		Schedule4ListActivity screen = openList("lisi");
		ListView list = screen.getListView();
		search(screen, "2024-03-05", "2024-06-28");
		waitUntil("page 1", () -> list.getCount() == 2);
		assertEquals("武汉出差", cell(list, 0, R.id.tv_schedule_item_topic));
		// Times are shown to the minute, without seconds.
		assertEquals("2024-03-11 08:00", cell(list, 0, R.id.tv_schedule_start_time));
		assertEquals("2024-03-13 18:00", cell(list, 0, R.id.tv_schedule_end_time));
		scrollToEnd(list);
		waitUntil("page 2", () -> list.getCount() == 4);
		assertEquals("年中总结", cell(list, 3, R.id.tv_schedule_item_topic));
	}

	@Test
	public void refusesAMissingDateOrAnEndBeforeTheStart() throws Exception
	{
		Schedule4ListActivity screen = openList("lisi");
		// The first search has an empty start date and the second has the start after the end;
		// both are refused with a toast, and the list ends with no rows.
		search(screen, "", "2024-06-28");
		assertEquals("查询日期不能为空!", ShadowToast.getTextOfLatestToast());
		search(screen, "2024-06-28", "2024-03-05");
		assertEquals("开始日期不能比结束日期大", ShadowToast.getTextOfLatestToast());
		assertEquals(0, screen.getListView().getCount());
	}

	static ScheduleAddActivity openAdd(String login) throws Exception
	{
		ScheduleAddActivity add = tab(openTool(login, "日程安排"), R.id.schedule_rb_add);
		// Waits for the type spinner to get its adapter, that is, for the types to load, so that
		// the selection fill makes has items to land on.
		waitUntil("the types", () -> ((Spinner) add.findViewById(R.id.schedule_add_spinner_style)).getAdapter() != null);
		return add;
	}

	/** Fills the add/update form as the user would (the pickers write these texts) and submits it. */
	static void fill(Activity form, String title, String start, String end, int type, int remindHours)
	{
		((TextView) form.findViewById(R.id.schedule_add_edit_title)).setText(title);
		((TextView) form.findViewById(R.id.schedule_add_edit_addr)).setText("五楼会议室");
		((TextView) form.findViewById(R.id.schedule_add_edit_content)).setText("带方案");
		((TextView) form.findViewById(R.id.schedule_add_edit_start)).setText(start.split(" ")[0]);
		((TextView) form.findViewById(R.id.schedule_add_edit_startT)).setText(start.split(" ")[1]);
		((TextView) form.findViewById(R.id.schedule_add_edit_end)).setText(end.split(" ")[0]);
		((TextView) form.findViewById(R.id.schedule_add_edit_endT)).setText(end.split(" ")[1]);
		((Spinner) form.findViewById(R.id.schedule_add_spinner_style)).setSelection(type);
		((CheckBox) form.findViewById(R.id.schedule_add_checkbox)).setChecked(remindHours > 0);
		((Spinner) form.findViewById(R.id.schedule_add_sp_hour)).setSelection(remindHours);
		// Clears earlier toasts so that a check after this submit sees only what the submit shows,
		// not an earlier 新建成功 or refusal.
		ShadowToast.reset();
		form.findViewById(R.id.schedule_add_btn_submit).performClick();
	}

	static ShadowAlarmManager alarms()
	{
		// Robolectric's shadow of the application's AlarmManager, which records the alarms the app
		// sets instead of firing them.
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	static ScheduleModule.Schedule stored(String theme)
	{
		// The first schedule in the server module's current list whose theme matches, or null when
		// none does, which the delete test relies on.
		return ScheduleModule.current.schedules.stream().filter(s -> s.theme.equals(theme)).findFirst().orElse(null);
	}

	@Test
	public void addsAScheduleWithAReminderAlarm() throws Exception
	{
		ScheduleAddActivity add = openAdd("zhangsan");
		// remindHours 1 both ticks the reminder box (any value above 0 does) and picks hour
		// position 1, stored as 3600 seconds; type position 1 is stored as typeId 2.
		fill(add, "项目评审", "2030-01-15 09:00", "2030-01-15 11:00", 1, 1);
		waitUntil("the save", () -> "新建成功".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil("the screen to close", add::isFinishing);
		ScheduleModule.Schedule s = stored("项目评审");
		// zhangsan's schedule is stored under user id 1.
		assertEquals(1, s.userId);
		assertEquals("五楼会议室|带方案|2030-01-15 09:00:00|2030-01-15 11:00:00|2|true|true|3600", s.place + "|" + s.note
				+ "|" + s.startTime + "|" + s.endTime + "|" + s.typeId + "|" + s.privacy + "|" + s.remind + "|" + s.remindTime);

		AlarmControler rows = new AlarmControler(add);
		// The app's local alarm table holds exactly one row for this schedule, and getAlarm
		// returns the same rows.
		assertEquals(1, rows.getRecordId("项目评审", "五楼会议室", s.startTime, s.endTime).size());
		assertEquals(rows.getRecordId("项目评审", "五楼会议室", s.startTime, s.endTime), rows.getAlarm());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// Parsed in the default time zone: the 09:00 start minus the one-hour reminder gives
		// 08:00.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-01-15 08:00").getTime(), alarm.triggerAtTime);
		// The alarm repeats every 300000 ms, that is, every five minutes.
		assertEquals(300000, alarm.interval);
		// The saved intent behind the alarm's PendingIntent opens MyAlarmActivity, with the
		// reminder text in its content extra.
		Intent ring = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyAlarmActivity.class.getName(), ring.getComponent().getClassName());
		assertTrue(ring.getStringExtra("content").contains("主题：项目评审"));
	}

	@Test
	public void refusesAMissingTitleOrAnEndBeforeTheStart() throws Exception
	{
		ScheduleAddActivity add = openAdd("zhangsan");
		// First an empty title, then an end on the day before the start; fill resets the toasts,
		// so each assertion sees its own message.
		fill(add, "", "2030-01-15 09:00", "2030-01-15 11:00", 0, 0);
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		fill(add, "项目评审", "2030-01-15 09:00", "2030-01-14 11:00", 0, 0);
		assertEquals("结束时间不能比开始时间早", ShadowToast.getTextOfLatestToast());
		// Still five schedules, so neither refused form stored anything.
		assertEquals(5, ScheduleModule.current.schedules.size());
	}

	/** Adds a reminded schedule for zhangsan, then opens it from the list of its month. */
	static ScheduleContentActivity addAndOpen(Schedule4ListActivity[] list) throws Exception
	{
		fill(openAdd("zhangsan"), "项目评审", "2030-01-15 09:00", "2030-01-15 11:00", 1, 1);
		waitUntil("the save", () -> "新建成功".equals(ShadowToast.getTextOfLatestToast()));
		// list[0] hands the list screen back to the caller, which later needs it to deliver the
		// delete result, while the method returns only the content screen.
		list[0] = openList("zhangsan");
		search(list[0], "2030-01-01", "2030-01-31");
		// January 2030 holds only the schedule just added.
		waitUntil("the row", () -> list[0].getListView().getCount() == 1);
		// A click with a null view still runs the list's item click listener for row 0.
		list[0].getListView().performItemClick(null, 0, 0);
		ScheduleContentActivity content = next(list[0]);
		// A non-empty title marks the content as loaded.
		waitUntil("the content", () -> text(content, R.id.tv_item_title).length() > 0);
		return content;
	}

	/** Opens the edit screen from the content screen and waits for its types. */
	static ScheduleUpdateActivity openUpdate(ScheduleContentActivity content)
	{
		content.findViewById(R.id.btn_item_update).performClick();
		ScheduleUpdateActivity update = next(content);
		waitUntil("the types", () -> ((Spinner) update.findViewById(R.id.schedule_add_spinner_style)).getAdapter() != null);
		return update;
	}

	/** Back on the content screen from the edit screen: it loads the schedule again. */
	static void backFromUpdate(ScheduleContentActivity content, String title)
	{
		// receiveResult finds the request the content screen made for the edit screen and answers
		// it with result code 1 and no data; the title changing shows that the screen loaded
		// again.
		shadowOf(content).receiveResult(shadowOf(content).getNextStartedActivityForResult().intent, 1, null);
		waitUntil("the reload", () -> text(content, R.id.tv_item_title).equals(title));
	}

	@Test
	public void showsContentThenUpdatesAndDeletesWithTheAlarm() throws Exception
	{
		Schedule4ListActivity[] lists = new Schedule4ListActivity[1];
		ScheduleContentActivity content = addAndOpen(lists);
		Schedule4ListActivity list = lists[0];
		// Type position 1 shows as 出差, and the 3600-second reminder shows as 0 days, 1 hour and 0
		// minutes.
		assertEquals("出差", text(content, R.id.tv_item_type));
		assertEquals("是", text(content, R.id.tv_item_remind));
		assertEquals("0天1时0分", text(content, R.id.tv_item_remindTime));
		// The lunar field is compared with today's lunar date, not with the schedule's 2030 date.
		assertEquals(new LunarDate(Calendar.getInstance()).toString(), text(content, R.id.tv_item_lunar));

		// with type 会议 gone, the types no longer run 1, 2, 3 from the list's first row
		server.seed.rows("scheduleType").remove(0);
		ScheduleUpdateActivity update = openUpdate(content);
		assertEquals("项目评审", text(update, R.id.schedule_add_edit_title));
		// Although the positions shifted, the edit screen still selects 出差 as the schedule's type.
		assertEquals("出差", ((Spinner) update.findViewById(R.id.schedule_add_spinner_style)).getSelectedItem());
		// Position 1 now holds the type with id 3, and hour position 2 is stored as 7200 seconds,
		// two hours.
		fill(update, "项目终审", "2030-01-16 09:00", "2030-01-16 11:00", 1, 2);
		waitUntil("the update", () -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2030-01-16 09:00:00|3|7200", stored("项目终审").startTime + "|" + stored("项目终审").typeId + "|"
				+ stored("项目终审").remindTime);
		// The edit replaces the earlier alarm, so only one remains, and it carries the new title.
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertTrue(shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("content")
				.contains("主题：项目终审"));
		backFromUpdate(content, "项目终审");

		content.findViewById(R.id.btn_item_delete).performClick();
		// Confirms the delete in its dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil("the screen to close", content::isFinishing);
		assertEquals(null, stored("项目终审"));
		assertEquals(0, alarms().getScheduledAlarms().size());
		// The list is handed the content screen's result code and data as if returning from it,
		// and it then shows no rows.
		shadowOf(list).receiveResult(new Intent(list, ScheduleContentActivity.class), shadowOf(content).getResultCode(),
				shadowOf(content).getResultIntent());
		waitUntil("the list without it", () -> list.getListView().getCount() == 0);
		// Waits for the background work of each screen used here to end before the test finishes.
		for (Class<?> screen : new Class<?>[] { ScheduleAddActivity.class, Schedule4ListActivity.class,
				ScheduleContentActivity.class, ScheduleUpdateActivity.class })
			waitWorkersEnd(screen);
	}

	@Test
	public void anEditThatDropsTheReminderCancelsItsAlarm() throws Exception
	{
		ScheduleContentActivity content = addAndOpen(new Schedule4ListActivity[1]);
		// The first edit keeps a one-hour reminder; the second sets hour position 0, which unticks
		// the box, so the stored schedule has remind false and no alarm is left.
		fill(openUpdate(content), "项目终审", "2030-01-16 09:00", "2030-01-16 11:00", 1, 1);
		waitUntil("the update", () -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
		backFromUpdate(content, "项目终审");
		fill(openUpdate(content), "项目终审", "2030-01-16 09:00", "2030-01-16 11:00", 1, 0);
		waitUntil("the update", () -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, stored("项目终审").remind);
		assertEquals(0, alarms().getScheduledAlarms().size());
		waitWorkersEnd(ScheduleUpdateActivity.class);
	}

	@Test
	public void aScheduleNotLoadedYetIsNeitherEditedNorDeleted() throws Exception
	{
		Schedule4ListActivity list = openList("lisi");
		search(list, "2024-03-01", "2024-03-31");
		waitUntil("the rows", () -> list.getListView().getCount() == 2);
		// the detail comes slowly; the user cancels the loading dialog and taps on
		java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
		// Command 1114 now blocks until the latch opens and then returns 102, so the content
		// screen's load stays unfinished while both buttons are tapped.
		server.on(1114, c -> {
			answer.await();
			return 102;
		});
		list.getListView().performItemClick(null, 0, 0);
		ScheduleContentActivity content = next(list);
		try
		{
			content.findViewById(R.id.btn_item_update).performClick();
			// Edit starts no screen while no schedule is loaded.
			assertEquals(null, shadowOf(content).getNextStartedActivity());
			content.findViewById(R.id.btn_item_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work queued on the main thread after the confirm, so any delete it started
			// would already have happened.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		} finally
		{
			// Released in finally so that the blocked handler ends even when an assertion fails.
			answer.countDown();
		}
		waitWorkersEnd(ScheduleContentActivity.class);
		// Nothing was deleted, and the content screen stays open.
		assertEquals(5, ScheduleModule.current.schedules.size());
		assertTrue(!content.isFinishing());
	}

	@Test
	public void aRowTappedWhileASearchLoadsOpensTheScheduleItShows() throws Exception
	{
		Schedule4ListActivity screen = openList("lisi");
		search(screen, "2024-03-05", "2024-06-28");
		waitUntil("the rows", () -> screen.getListView().getCount() == 4);
		search(screen, "2024-06-01", "2024-06-28");
		// The narrower search's worker ends, but its rows are not yet handed to the main thread,
		// so the list still shows the four earlier rows.
		waitWorkersEndBeforeTheMainLooper(Schedule4ListActivity.class);
		// the third row still shows 周例会 of 2024-04-08
		screen.getListView().performItemClick(null, 2, 2);
		// The started content screen gets sc_id 4, the id of the row as shown, not of a row from
		// the new search.
		assertEquals(4, shadowOf(screen).getNextStartedActivity().getLongExtra("sc_id", 0));
		// Once the main looper runs, the narrower search leaves a single row.
		waitUntil("the new rows", () -> screen.getListView().getCount() == 1);
	}

	@Test
	public void alarmScreenShowsTheScheduleAndCancelStopsIt() throws Exception
	{
		fill(openAdd("zhangsan"), "项目评审", "2030-01-15 09:00", "2030-01-15 11:00", 1, 1);
		waitUntil("the save", () -> "新建成功".equals(ShadowToast.getTextOfLatestToast()));
		// peek leaves the alarm scheduled, so the cancel below can be seen removing it.
		Intent ring = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		// The alarm screen is built from the very intent that the alarm would fire.
		MyAlarmActivity screen = Robolectric.buildActivity(MyAlarmActivity.class, ring).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message joins the start, end, place, title and note of the saved schedule.
		assertEquals("2030-01-15 09:00:00 至 \n2030-01-15 11:00:00\n要去: 五楼会议室 主题：项目评审\n记得：带方案",
				shadowOf(dialog).getMessage().toString());
		// The negative button cancels: the screen closes and the alarm is cleared.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("the screen closed", () -> screen.isFinishing());
		assertEquals(0, alarms().getScheduledAlarms().size());
	}
}
