/*
 * Tests the contacts screen and the pickers it shares with other modules: paging, searching,
 * filtering by unit, the row popup's actions, the user and department pickers, and the user info
 * service. Each test logs in through TestSupport and opens screens from the intents that earlier
 * screens started. Pickers return their choice through static fields of Variable,
 * UserSelectActivity and UnitDepActivity. Those statics outlive a test, so resetStatics puts them
 * back after each one. Screens that Robolectric does not resume are brought back by calling
 * onRestart or by pausing and resuming their controller.
 */
package com.selritia.jxt_hbedu.client.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.common.listener.UserListener;
import com.selritia.jxt_hbedu.client.activity.system.PanelActivity;
import com.selritia.jxt_hbedu.client.activity.user.DepartmentActivity;
import com.selritia.jxt_hbedu.client.activity.user.UnitActivity;
import com.selritia.jxt_hbedu.client.activity.user.UnitDepActivity;
import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.service.userinfo.UserInfoService;
import com.selritia.jxt_hbedu.client.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class ContactTest extends TestSupport
{
	/** The pickers hand back through statics, which outlive a test: back to their start. */
	@After
	public void resetStatics()
	{
		// Some tests shrink the page size to force paging, so it is set back to 20 here.
		Global.pageSize = 20;
		Variable.unitId = Variable.departmentId = -1;
		Variable.unitName = Variable.departmentName = "";
		UserSelectActivity.initUser();
		UnitDepActivity.initDepartment();
	}

	/**
	 * Reads the text of a TextView found by id under the given root; it fails with a
	 * ClassCastException if the id names some other kind of view.
	 */
	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the adapter's rows rather than the laid-out children, so rows still off screen are
	 * included.
	 */
	static int rows(ListView list)
	{
		return list.getAdapter().getCount();
	}

	/** Taps a list row as a user would, after the list has laid out. */
	static void tap(ListView list, int position)
	{
		// getChildAt indexes from the first visible row, so it matches the adapter position only
		// while the list is scrolled to its top. Waiting for enough children also runs the looper
		// until the row exists to be passed as the clicked view.
		waitUntil("row " + position, () -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	static PopupWindow popup(ContactActivity contact) throws Exception
	{
		// ContactActivity keeps its popup in a private field named pop. getDeclaredField throws
		// NoSuchFieldException if that field is renamed.
		java.lang.reflect.Field f = ContactActivity.class.getDeclaredField("pop");
		f.setAccessible(true);
		return (PopupWindow) f.get(contact);
	}

	/** Back on a screen after the one it started has finished (onRestart). */
	static void restart(android.app.Activity activity) throws Exception
	{
		// getDeclaredMethod looks only at the concrete class, so this throws NoSuchMethodException
		// unless that class overrides onRestart itself. setAccessible is needed because onRestart
		// is protected.
		java.lang.reflect.Method m = activity.getClass().getDeclaredMethod("onRestart");
		m.setAccessible(true);
		m.invoke(activity);
	}

	@Test
	public void listsPagesSearchesAndFiltersByUnit() throws Exception
	{
		// With 3 rows a page, the 4 users of the user's unit come as a page of 3 and then a page
		// of 1.
		Global.pageSize = 3;
		ContactActivity contact = openModule(loginAs("zhangsan"), "通讯录");
		ListView list = contact.getListView();
		waitUntil("the first page", () -> rows(list) == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("张三", text(first, R.id.contact_user_name));
		assertEquals("办公室<主任>", text(first, R.id.contact_user_dep_job));
		// the photo (32 px, from the file server) replaces the default icon (48 px)
		waitUntil("the photos", () -> ((BitmapDrawable) ((ImageView) list.getAdapter().getView(2, null, list)
				.findViewById(R.id.contact_icon_img)).getDrawable()).getBitmap().getWidth() == 32);
		// scrolling to the end loads the next page (unit 厅机关 has 4 users)
		waitUntil("the rows laid out", () -> list.getLastVisiblePosition() == 2);
		// The scroll listener is called directly with the idle state. The wait above makes sure
		// the list really shows its last row, index 2, when the listener runs.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page appends its single row, taking the count from 3 to 4.
		waitUntil("the second page", () -> rows(list) == 4);
		assertEquals("赵六", text(list.getAdapter().getView(3, null, list), R.id.contact_user_name));

		((EditText) contact.findViewById(R.id.contact_search_edit)).setText("王");
		contact.findViewById(R.id.contact_search_bt).performClick();
		// the list view is told at once that its rows are gone, before the search answers
		assertEquals(0, list.getCount());
		// Only one user's name contains 王, so the search leaves a single row.
		waitUntil("the search", () -> rows(list) == 1);
		assertEquals("王五", text(list.getAdapter().getView(0, null, list), R.id.contact_user_name));

		((EditText) contact.findViewById(R.id.contact_search_edit)).setText("");
		contact.findViewById(R.id.contact_search_bt).performClick();
		// An empty search brings back page 1, which again has 3 rows under the page size of 3.
		waitUntil("page 1 again", () -> rows(list) == 3);

		// unit filter: the tree starts with the user's unit chain; tapping a unit lists its children
		contact.findViewById(R.id.contact_text_view_sp_bt1).performClick();
		// The unit filter button starts UnitActivity, and next() builds it from that intent.
		UnitActivity unit = next(contact);
		TreeView tree = unit.findViewById(R.id.unit_tree);
		// The tree opens on the user's own chain: the top unit, then the user's unit.
		waitUntil("the unit chain", () -> rows(tree) == 2);
		assertEquals("湖北省教育厅", ((TreeElement) tree.getAdapter().getItem(0)).getData().getName());
		assertEquals("厅机关", ((TreeElement) tree.getAdapter().getItem(1)).getData().getName());
		tap(tree, 0);
		// Tapping the top unit inserts its children under it, taking the tree from 2 rows to 4,
		// with 直属单位 at position 2.
		waitUntil("the child units", () -> rows(tree) == 4);
		assertEquals("直属单位", ((TreeElement) tree.getAdapter().getItem(2)).getData().getName());
		tap(tree, 2);
		// Submitting hands the chosen unit back through Variable.unitId and finishes the tree
		// screen.
		unit.findViewById(R.id.unit_tree_summit).performClick();
		assertTrue(unit.isFinishing());
		assertEquals(102, Variable.unitId);
		// The contacts screen was never stopped, so onRestart is called by hand. Doing so makes it
		// read the unit just chosen and reload its list.
		restart(contact);
		assertEquals("直属单位", text(contact.getWindow().getDecorView(), R.id.contact_unit_text));
		// That unit has no users, so the reload ends in this toast with an empty list.
		waitUntil("the empty unit", () -> "没有联系人...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));
		// UnitActivity's workers are waited out so that none of them runs on into the next test's
		// freshly reset server.
		waitWorkersEnd(UnitActivity.class);
	}

	@Test
	public void popupShowsDetailsAndStartsSmsCallAndMail() throws Exception
	{
		ContactActivity contact = openModule(loginAs("zhangsan"), "通讯录");
		ListView list = contact.getListView();
		waitUntil("the list", () -> rows(list) == 4);
		// Tapping row 1 (李四) opens the popup that every action below is taken from.
		tap(list, 1);
		PopupWindow pop = popup(contact);
		assertTrue(pop.isShowing());
		View menu = pop.getContentView();

		menu.findViewById(R.id.contact_ppwin_btn_user_detail).performClick();
		// The detail button starts UserDetailActivity, which loads the user's fields and photo on
		// its own.
		UserDetailActivity detail = next(contact);
		View d = detail.getWindow().getDecorView();
		waitUntil("the details", () -> "李四".equals(text(d, R.id.user_detail_name)));
		assertEquals("lisi", text(d, R.id.contact_detail_text2));
		assertEquals("女", text(d, R.id.contact_detail_text11));
		assertEquals("办公室", text(d, R.id.contact_detail_text3));
		assertEquals("13800000002", text(d, R.id.contact_detail_text7));
		assertEquals("lisi@example.com", text(d, R.id.contact_detail_text8));
		assertEquals(32, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.user_detail_photo)).getDrawable())
				.getBitmap().getWidth());

		// The row is tapped again before each action so the popup is open for row 1. The last
		// assertion shows that the mail action leaves it closed.
		tap(list, 1);
		menu.findViewById(R.id.contact_ppwin_btn_message).performClick();
		// getNextStartedActivity consumes the intent it returns, so each action is checked against
		// its own intent.
		Intent sms = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
		tap(list, 1);
		menu.findViewById(R.id.contact_ppwin_btn_phone).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		tap(list, 1);
		menu.findViewById(R.id.contact_ppwin_btn_mail).performClick();
		Intent mail = shadowOf(contact).getNextStartedActivity();
		assertTrue(mail.getComponent().getClassName().endsWith("mail.MailWriteActivity"));
		assertEquals(3, mail.getIntExtra("contactQuick", 0));
		assertEquals(2, mail.getIntExtra("contactId", 0));
		assertEquals("李四", mail.getStringExtra("contactName"));
		assertTrue(!pop.isShowing());
	}

	/** The user picker as its callers open it, with its controller to bring it back later. */
	static ActivityController<UserSelectActivity> picker(PanelActivity panel)
	{
		// initUser clears the picks of any earlier picker before this one starts.
		UserSelectActivity.initUser();
		// The intent that the caller started is reused, so the picker gets the same extras as it
		// would in the app.
		Intent intent = shadowOf(panel).getNextStartedActivity();
		// The controller is returned so that a test can pause and resume the picker after another
		// screen hands its result back.
		return Robolectric.buildActivity(UserSelectActivity.class, intent).setup();
	}

	static String picked(UserSelectActivity sel)
	{
		return ((EditText) sel.findViewById(R.id.user_select_name_edit)).getText().toString();
	}

	@Test
	public void picksUsersFilteredByDepartment() throws Exception
	{
		PanelActivity panel = loginAs("zhangsan");
		Utils.startActivity(panel, UserSelectActivity.class);
		ActivityController<UserSelectActivity> controller = picker(panel);
		UserSelectActivity sel = controller.get();
		ListView list = sel.getListView();
		// first the user's own department
		waitUntil("the department's users", () -> rows(list) == 2);
		assertEquals("<办公室●主任>", text(list.getAdapter().getView(0, null, list), R.id.user_user_dep_job));
		// Tapping rows 0 and 1 picks both users, in tap order. Tapping row 0 again unpicks it,
		// which leaves only 李四.
		tap(list, 0);
		tap(list, 1);
		assertEquals("张三,李四", picked(sel));
		tap(list, 0);
		assertEquals("李四", picked(sel));

		// This button shows the search bar. The same id inside the bar then runs the search.
		sel.findViewById(R.id.user_select_search).performClick();
		View bar = sel.findViewById(R.id.user_select_search_bar_lay);
		assertEquals("厅机关", text(bar, R.id.user_select_unit));
		// found by a search, a user picked already shows ticked
		((EditText) bar.findViewById(R.id.user_select_search_bar_edit2)).setText("李");
		bar.findViewById(R.id.user_select_search).performClick();
		waitUntil("the search", () -> rows(list) == 1
				&& "李四".equals(text(list.getAdapter().getView(0, null, list), R.id.user_select_item_name)));
		// The tick shows through the background resource of the option view: the checked drawable
		// means 李四 is still among the picks.
		assertEquals(R.drawable.unit_dep_check_on, shadowOf(list.getAdapter().getView(0, null, list)
				.findViewById(R.id.user_select_option).getBackground()).getCreatedFromResId());
		((EditText) bar.findViewById(R.id.user_select_search_bar_edit2)).setText("");
		// The department button is tapped with the name field empty, so the later search lists the
		// whole department.
		bar.findViewById(R.id.text_view_sp_bt2).performClick();
		DepartmentActivity dep = next(sel);
		TreeView tree = dep.findViewById(R.id.department_tree);
		waitUntil("the departments", () -> rows(tree) == 3);
		// 办公室 opens to show 文秘科 and closes again, keeping its own row
		tap(tree, 0);
		// Opening 办公室 inserts its single sub-department directly below it, at position 1.
		waitUntil("the sub-department", () -> rows(tree) == 4);
		assertEquals("文秘科", ((TreeElement) tree.getAdapter().getItem(1)).getData().getName());
		// Closing the department is immediate, so the count is checked without waiting.
		tap(tree, 0);
		assertEquals(3, rows(tree));
		assertEquals("办公室", ((TreeElement) tree.getAdapter().getItem(0)).getData().getName());
		// With the tree closed again, row 1 is 人事处.
		tap(tree, 1);
		dep.findViewById(R.id.department_tree_summit).performClick();
		assertTrue(dep.isFinishing());
		// Pausing and resuming makes the picker's onResume show the department that the tree
		// screen handed back.
		controller.pause().resume();
		assertEquals("人事处", text(bar, R.id.user_select_department));

		// an empty search lists the picked department
		bar.findViewById(R.id.user_select_search).performClick();
		// 人事处 has one user, 王五, who is added after the earlier picks.
		waitUntil("人事处's users", () -> rows(list) == 1 && "王五".equals(text(list.getAdapter().getView(0, null, list),
				R.id.user_select_item_name)));
		tap(list, 0);
		assertEquals("李四,王五", picked(sel));
		sel.findViewById(R.id.user_select_summit).performClick();
		assertTrue(sel.isFinishing());
		// Submitting copies the picks into Variable.userList in the order they were made.
		assertEquals("李四,王五", Utils.listToNameString(Variable.userList));
		// DepartmentActivity's workers are waited out so they do not outlive this test.
		waitWorkersEnd(DepartmentActivity.class);
	}

	@Test
	public void selectsAllPagesThenSearchesFromPageOne()
	{
		// A page size of 1 makes the department's 2 users come as two pages.
		Global.pageSize = 1;
		PanelActivity panel = loginAs("zhangsan");
		Utils.startActivity(panel, UserSelectActivity.class);
		UserSelectActivity sel = picker(panel).get();
		ListView list = sel.getListView();
		waitUntil("page 1", () -> rows(list) == 1);
		((android.widget.CheckBox) sel.findViewById(R.id.user_checkbox_new)).setChecked(true);
		// Ticking select all loads the remaining page and picks every user: 2 rows, 张三 then 李四.
		waitUntil("all pages ticked", () -> rows(list) == 2 && "张三,李四".equals(picked(sel)));

		sel.findViewById(R.id.user_select_search).performClick();
		View bar = sel.findViewById(R.id.user_select_search_bar_lay);
		((EditText) bar.findViewById(R.id.user_select_search_bar_edit2)).setText("王");
		bar.findViewById(R.id.user_select_search).performClick();
		// The list is emptied as soon as the search starts, before its first page arrives.
		assertEquals(0, list.getCount());
		waitUntil("the search", () -> rows(list) == 1
				&& "王五".equals(text(list.getAdapter().getView(0, null, list), R.id.user_select_item_name)));
	}

	@Test
	public void singlePickKeepsOneUser()
	{
		PanelActivity panel = loginAs("zhangsan");
		// The listener starts the picker in single mode with the phone option; the null view is
		// not needed to start it.
		new UserListener(panel, UserSelectActivity.FLAG_SINGLE, true, UserSelectActivity.OPTION_PHONE).onClick(null);
		UserSelectActivity sel = picker(panel).get();
		// Single mode hides the select-all control.
		assertEquals(View.GONE, sel.findViewById(R.id.user_select_all_new).getVisibility());
		ListView list = sel.getListView();
		waitUntil("the list", () -> rows(list) == 2);
		// In single mode each tap replaces the pick, so tapping row 1 then row 0 leaves only 张三.
		tap(list, 1);
		tap(list, 0);
		assertEquals("张三", picked(sel));
		// the second row picked, then a search that finds one row
		tap(list, 1);
		sel.findViewById(R.id.user_select_search).performClick();
		View bar = sel.findViewById(R.id.user_select_search_bar_lay);
		((EditText) bar.findViewById(R.id.user_select_search_bar_edit2)).setText("王");
		bar.findViewById(R.id.user_select_search).performClick();
		waitUntil("the search", () -> rows(list) == 1
				&& "王五".equals(text(list.getAdapter().getView(0, null, list), R.id.user_select_item_name)));
		// The pick made before the search (李四) is replaced by 王五.
		tap(list, 0);
		assertEquals("王五", picked(sel));
		sel.findViewById(R.id.user_select_summit).performClick();
		// Single mode hands back exactly one user, together with that user's phone number.
		assertEquals(1, Variable.userList.size());
		assertEquals("13800000003", Variable.userList.get(0).getTelephone());
	}

	@Test
	public void ticksCopyToDepartments()
	{
		PanelActivity panel = loginAs("zhangsan");
		// The department lists are static, so they are cleared before the screen starts.
		UnitDepActivity.initDepartment();
		// With dep set to 2, the result goes to copyDepartmentList and departmentList stays empty,
		// as the asserts below show.
		panel.startActivity(new Intent(panel, UnitDepActivity.class).putExtra("dep", 2));
		UnitDepActivity unitDep = next(panel);
		ListView tree = unitDep.findViewById(R.id.unit_dep_tree);
		waitUntil("the unit chain", () -> rows(tree) == 2);
		// The OK and cancel tools stay hidden until a tick is made.
		assertEquals(View.GONE, unitDep.findViewById(R.id.unit_dep_tree_tools).getVisibility());
		tap(tree, 1);
		// Tapping the user's unit adds its 3 departments after the 2 chain rows, for 5 rows in
		// all.
		waitUntil("厅机关's departments", () -> rows(tree) == 5);
		// Row 2 is ticked, then row 3, then row 2 again, which unticks it. Only row 3, 人事处 with id
		// 202, is left.
		tick(tree, 2);
		tick(tree, 3);
		tick(tree, 2);
		assertEquals(View.VISIBLE, unitDep.findViewById(R.id.unit_dep_tree_tools).getVisibility());
		unitDep.findViewById(R.id.unit_dep_tree_bt_ok).performClick();
		assertTrue(unitDep.isFinishing());
		assertEquals("人事处", Utils.listToDepartment(Variable.copyDepartmentList));
		assertEquals("202", Utils.listToDepartmentIds(Variable.copyDepartmentList));
		assertEquals(0, Variable.departmentList.size());

		// ticks made and then cancelled leave the earlier choice as it was
		panel.startActivity(new Intent(panel, UnitDepActivity.class).putExtra("dep", 2));
		UnitDepActivity again = next(panel);
		ListView tree2 = again.findViewById(R.id.unit_dep_tree);
		waitUntil("the unit chain", () -> rows(tree2) == 2);
		tap(tree2, 1);
		waitUntil("厅机关's departments", () -> rows(tree2) == 5);
		tick(tree2, 2);
		tick(tree2, 3);
		// Cancel drops the new ticks and leaves the list built by the first visit untouched.
		again.findViewById(R.id.unit_dep_tree_bt_cancle).performClick();
		assertTrue(again.isFinishing());
		assertEquals("人事处", Utils.listToDepartment(Variable.copyDepartmentList));
		// UnitDepActivity's workers are waited out so they do not outlive this test.
		waitWorkersEnd(UnitDepActivity.class);
	}

	static void tick(ListView tree, int position)
	{
		waitUntil("row " + position, () -> tree.getChildCount() > position);
		// The row's checkbox image is clicked, not the row itself, because the row click opens or
		// closes the unit.
		tree.getChildAt(position).findViewById(R.id.unit_dep_tree_view_item_cb_img).performClick();
		// The looper is run so that what the click posted is applied before the next tick or
		// assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void answersPostsRightsAndPhotoOfTheUser()
	{
		// The service is used directly, without a screen. loginAs has already set up the session
		// and Global.fileRoot that the calls rely on.
		PanelActivity panel = loginAs("zhaoliu");
		UserInfoService service = new UserInfoService(panel);
		assertEquals("0,1", service.getUserAuthority(-1, "219001, 219002"));
		PageData posts = service.getUserInfoList(0);
		User post = (User) posts.getList().get(0);
		assertEquals(1, posts.getList().size());
		assertEquals("财务处", post.getDepartmentName());
		assertEquals(302, post.getJobId());
		String photo = service.getUserIconPath(4);
		// The returned photo path is relative to Global.fileRoot, which the login filled in after
		// startServer cleared it.
		assertEquals(32, Utils.getImage(Global.fileRoot + photo).getWidth());
	}
}
