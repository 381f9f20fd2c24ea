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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.user.UnitActivity;
import com.selritia.jxt_hbedu.client.config.Global;

@RunWith(RobolectricTestRunner.class)
public class ContactTest extends TestSupport
{
	@After
	public void restorePageSize()
	{
		Global.pageSize = 20;
	}

	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int rows(ListView list)
	{
		return list.getAdapter().getCount();
	}

	/** Taps a list row as a user would, after the list has laid out. */
	static void tap(ListView list, int position)
	{
		waitUntil("row " + position, () -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	static PopupWindow popup(ContactActivity contact) throws Exception
	{
		java.lang.reflect.Field f = ContactActivity.class.getDeclaredField("pop");
		f.setAccessible(true);
		return (PopupWindow) f.get(contact);
	}

	/** Back on a screen after the one it started has finished (onRestart). */
	static void restart(android.app.Activity activity) throws Exception
	{
		java.lang.reflect.Method m = activity.getClass().getDeclaredMethod("onRestart");
		m.setAccessible(true);
		m.invoke(activity);
	}

	@Test
	public void listsPagesSearchesAndFiltersByUnit() throws Exception
	{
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
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil("the second page", () -> rows(list) == 4);
		assertEquals("赵六", text(list.getAdapter().getView(3, null, list), R.id.contact_user_name));

		((EditText) contact.findViewById(R.id.contact_search_edit)).setText("王");
		contact.findViewById(R.id.contact_search_bt).performClick();
		waitUntil("the search", () -> rows(list) == 1);
		assertEquals("王五", text(list.getAdapter().getView(0, null, list), R.id.contact_user_name));

		((EditText) contact.findViewById(R.id.contact_search_edit)).setText("");
		contact.findViewById(R.id.contact_search_bt).performClick();
		waitUntil("page 1 again", () -> rows(list) == 3);

		// unit filter: the tree starts with the user's unit chain; tapping a unit lists its children
		contact.findViewById(R.id.contact_text_view_sp_bt1).performClick();
		UnitActivity unit = next(contact);
		TreeView tree = unit.findViewById(R.id.unit_tree);
		waitUntil("the unit chain", () -> rows(tree) == 2);
		assertEquals("湖北省教育厅", ((TreeElement) tree.getAdapter().getItem(0)).getData().getName());
		assertEquals("厅机关", ((TreeElement) tree.getAdapter().getItem(1)).getData().getName());
		tap(tree, 0);
		waitUntil("the child units", () -> rows(tree) == 4);
		assertEquals("直属单位", ((TreeElement) tree.getAdapter().getItem(2)).getData().getName());
		tap(tree, 2);
		unit.findViewById(R.id.unit_tree_summit).performClick();
		assertTrue(unit.isFinishing());
		assertEquals(102, Variable.unitId);
		restart(contact);
		assertEquals("直属单位", text(contact.getWindow().getDecorView(), R.id.contact_unit_text));
		waitUntil("the empty unit", () -> "没有联系人...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));
	}
}
