package com.selritia.jxt_hbedu.client.activity.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.GregorianCalendar;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.selritia.jxt_hbedu.client.activity.salary.SalaryListActivity;
import com.selritia.jxt_hbedu.client.activity.tools.ToolsActivity;
import com.selritia.jxt_hbedu.client.config.Global;

import oastub.ScheduleModule;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends TestSupport
{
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
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			android.view.View item = grid.getAdapter().getView(i, null, grid);
			if (name.contentEquals(((TextView) item.findViewById(R.id.menu_icon_text)).getText()))
			{
				grid.performItemClick(item, i, i);
				return next(tools);
			}
		}
		throw new AssertionError("no tool " + name);
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String cell(ListView list, int row, int id)
	{
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	static void scrollToEnd(ListView list)
	{
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String lunar(int y, int m, int d)
	{
		return new LunarDate(new GregorianCalendar(y, m - 1, d)).toString();
	}

	@Test
	public void lunarDateOfKnownDays()
	{
		assertEquals("正月初一", lunar(2024, 2, 10));
		assertEquals("正月初一", lunar(2023, 1, 22));
		assertEquals("闰二月初一", lunar(2023, 3, 22));
		assertEquals("腊月三十", lunar(2024, 2, 9));
		assertEquals("八月十五", lunar(2024, 9, 17));
	}

	@Test
	public void salaryListIsPaged()
	{
		Global.pageSize = 3;
		SalaryListActivity salary = openTool("zhangsan", "我的工资");
		ListView list = salary.getListView();
		waitUntil("page 1", () -> list.getCount() == 3);
		assertEquals("2024年9月工资：基本工资3200元，奖金950元\n实发4150元", cell(list, 0, R.id.tv_Salary_content));
		assertEquals("2024-09-10", cell(list, 0, R.id.tv_Salary_time));
		scrollToEnd(list);
		waitUntil("page 2", () -> list.getCount() == 4);
		assertEquals("2024-06-10", cell(list, 3, R.id.tv_Salary_time));
	}

	/**
	 * Taps the schedule module's radio (its own listener switches the tab) and starts that tab's
	 * activity, as the tab host would (Robolectric's TabHost doesn't start tab content).
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(ScheduleActivity host, int radio) throws Exception
	{
		host.findViewById(radio).performClick();
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static Schedule4ListActivity openList(String login) throws Exception
	{
		ScheduleActivity host = openTool(login, "日程安排");
		host.findViewById(R.id.schedule_rb_add).performClick();
		Schedule4ListActivity list = tab(host, R.id.schedule_rb_search);
		waitUntil("the first load", () -> list.scrollEndDate != null);
		return list;
	}

	static void search(Schedule4ListActivity list, String from, String to)
	{
		((TextView) list.findViewById(R.id.tv_schedule_view_startDate)).setText(from);
		((TextView) list.findViewById(R.id.tv_schedule_view_endDate)).setText(to);
		list.findViewById(R.id.sed_search_bt).performClick();
	}

	@Test
	public void listsSchedulesBetweenTwoDatesPageByPage() throws Exception
	{
		Global.pageSize = 2;
		Schedule4ListActivity screen = openList("lisi");
		ListView list = screen.getListView();
		search(screen, "2024-03-05", "2024-06-28");
		waitUntil("page 1", () -> list.getCount() == 2);
		assertEquals("武汉出差", cell(list, 0, R.id.tv_schedule_item_topic));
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
		search(screen, "", "2024-06-28");
		assertEquals("查询日期不能为空!", ShadowToast.getTextOfLatestToast());
		search(screen, "2024-06-28", "2024-03-05");
		assertEquals("开始日期不能比结束日期大", ShadowToast.getTextOfLatestToast());
		assertEquals(0, screen.getListView().getCount());
	}
}
