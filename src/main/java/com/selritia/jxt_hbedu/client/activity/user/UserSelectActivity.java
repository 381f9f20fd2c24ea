/*
 * Shows users page by page for a chosen unit and department, optionally filtered by a name query,
 * and lets the user pick one or many before handing the picks back through Variable.userList.
 * Worker threads fetch one page at a time from UserService into pageData, wrap each User in a row
 * map with "user" and "isSelected", and post the row additions to the main thread; handler message
 * 0 then refreshes the adapter. The selection lives in selectedUserList and is mirrored as
 * comma-separated names in et_userList. Unit and department filters travel through the static
 * fields of Variable, which the unit and department screens opened from the search bar share with
 * this one. Select-all works in a loop: while fewer rows are loaded than the record count, each
 * fetch ends with message 1, which asks for the next page.
 */
package com.selritia.jxt_hbedu.client.activity.user;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.service.user.UserService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择一个或多个user
 */

public class UserSelectActivity extends ListActivity implements OnClickListener {

	/**
	 * Holds only the latest fetched page, because each thread clears its list before fetching; its
	 * record count is read as the total for paging and select-all.
	 */
	private PageData pageData = new PageData(); // 分页数据
	/**
	 * Page to request next: scrolling and select-all raise it by one, and a new search resets it
	 * to Global.pageNum.
	 */
	private int pageNum = Global.pageNum;
	private Activity activity = this;
	private EditText edit;
	private Button searchButton;

	private UserAdapter adapter;

	static final int DEPARTMENT_NUM = 100;
	/**
	 * Values for the "option" extra; getName turns them into the user's phone or the user ID as
	 * text.
	 */
	public static final int OPTION_PHONE = 0; // 传出选择用户的手机号
	public static final int OPTION_ID = 1; // 传出选择用户ID

	/**
	 * Values for the "flag" extra: multi shows the select-all row and lets a click toggle a user,
	 * single keeps exactly one checked row.
	 */
	public static final int FLAG_MULTI = 0;
	public static final int FLAG_SINGLE = 1;

	/**
	 * Inflated once; the search icon adds it to searchBarLay or removes it, and initBarView looks
	 * up its children even while it is detached.
	 */
	private View searchBar;

	/**
	 * Static, so it outlives the activity and is shared with initUser; each entry maps "user" to a
	 * User and "isSelected" to a Boolean, and rows from successive pages are appended in order.
	 */
	private static List<HashMap<String, Object>> userList = new ArrayList<HashMap<String, Object>>();
	private int departmentId = UserInfo.departmentId;

	private String userIdStr = "";
	private String userPhone = "";

	private EditText et_userList;

	private Button ivSearch;

	private LinearLayout searchBarLay;
	private Button summit;
	private LinearLayout chooseAllLay;
	private CheckBox chooseAllCb;
	private Button unitBt;
	private Button departmentBt;

	// 0为子线程更新,1为修改全选
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread, so both cases run
			// there, after the row additions the threads posted before sending.
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();// 更新
				break;
			case 1:
				// Resumes a pending select-all: it either requests one more page or, once every
				// record is loaded, checks every row.
				chooseAllUser(chooseAllUser);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * True while searchBar is detached from searchBarLay.
	 */
	private boolean isShow = true;
	private TextView unitText;
	private TextView departmentText;

	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	private String userName = "";
	private UserService service = new UserService(this);
	int flag;
	int option;
	private Boolean isNeedPhone = false; // 是否需要获取手机号
	/**
	 * Stays true while a select-all is loading pages, so each finished fetch sends message 1.
	 */
	private boolean chooseAllUser = false;// 全选标志
	private List<User> selectedUserList = new ArrayList<User>();
	private List<User> selectedUserListTmp = new ArrayList<User>();
	private int witch = 0;
	private boolean isGetPhone = false; // 是否需要获取手机号，false获取ID，true获取手机号
	private String content = ""; // 查询的用户名字
	private int unitId = -1; // 单位ID
	/**
	 * Decides whether paging continues with SearchThread or UpdateThread.
	 */
	private boolean isSearchList = false; // 是否是模糊查询后的获得的列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_select_lay);
		new TopBar(this).bindData();

		// Extras are read before initView, which hides or shows the select-all row by flag.
		flag = getIntent().getIntExtra("flag", FLAG_MULTI);
		option = getIntent().getIntExtra("option", OPTION_ID);

		isNeedPhone = getIntent().getBooleanExtra("isNeedPhone", false); // 是否需要手机号
		if (isNeedPhone) {
			isGetPhone = true; // true则获取手机号
		} else {
			isGetPhone = false;
		}

		// initView must run first, since initData uses et_userList and the adapter it creates.
		initView();
		initData();

	}

	/**
	 * Shows the unit and department names held in Variable when they are not empty, so the bar
	 * reflects choices made while another screen was on top.
	 */
	protected void onResume() {
		if (!Variable.unitName.equals("")) {
			unitText.setText(Variable.unitName);
		}
		if (!Variable.departmentName.equals("")) {
			departmentText.setText(Variable.departmentName);
		}
		super.onResume();
	}

	/**
	 * Clears the names in Variable so a later instance's onResume does not show them.
	 */
	public void onBackPressed() {
		Variable.unitName = "";
		Variable.departmentName = "";
		finish();
		super.onBackPressed();
	}

	private void initView() {

		searchBar = LayoutInflater.from(activity).inflate(
				R.layout.user_select_search_bar, null);
		searchBarLay = (LinearLayout) findViewById(R.id.user_select_search_bar_lay);
		ivSearch = (Button) findViewById(R.id.user_select_search);
		summit = (Button) findViewById(R.id.user_select_summit);
		chooseAllLay = (LinearLayout) findViewById(R.id.user_select_all_new);
		chooseAllCb = (CheckBox) findViewById(R.id.user_checkbox_new);

		if (flag == FLAG_SINGLE) {
			chooseAllLay.setVisibility(View.GONE);
		} else {
			chooseAllLay.setVisibility(View.VISIBLE);
		}

		chooseAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				chooseAllUser(isChecked);
			}
		});

		et_userList = (EditText) findViewById(R.id.user_select_name_edit);

		summit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands over the list object itself; the screen that started this one reads the
				// picks from Variable.userList.
				Variable.userList = selectedUserList;
				Variable.unitName = "";
				Variable.departmentName = "";
				finish();
			}
		});

		ivSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isShow) {
					searchBarLay.addView(searchBar);
					isShow = false;
				} else {
					searchBarLay.removeAllViews();
					isShow = true;
				}

			}

		});

		initBarView();

		adapter = new UserAdapter();
		setListAdapter(adapter);

		ListView lv = getListView();
		lv.setOnScrollListener(new ScrollListener());
	}

	private void initBarView() {
		unitText = (TextView) searchBar.findViewById(R.id.user_select_unit);
		departmentText = (TextView) searchBar
				.findViewById(R.id.user_select_department);
		edit = (EditText) searchBar.findViewById(R.id.user_select_search_bar_edit2);
		searchButton = (Button) searchBar.findViewById(R.id.user_select_search);
		unitBt = (Button) searchBar.findViewById(R.id.text_view_sp_bt1);
		departmentBt = (Button) searchBar.findViewById(R.id.text_view_sp_bt2);

		// The bar starts from the user's own company and department, with Variable.unitId set to
		// the company and Variable.departmentId to -1; a search reads both back.
		unitText.setText(UserInfo.companyName);
		departmentText.setText(UserInfo.departmentName);
		Variable.unitId = UserInfo.companyId;
		Variable.departmentId = -1;

		unitText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UnitActivity.class);
				activity.startActivity(intent);
			}
		});

		departmentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no unit chosen, Variable.unitId falls back to UserInfo.departmentId before
				// the department screen opens.
				if (Variable.unitId == -1) {
					Variable.unitId = UserInfo.departmentId;
				}
				Intent intent = new Intent(activity, DepartmentActivity.class);
				activity.startActivity(intent);
			}
		});

		/************ 选择单位、部门 ***************/
		unitBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UnitActivity.class);
				activity.startActivity(intent);
			}
		});
		departmentBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Variable.unitId == -1) {
					Variable.unitId = UserInfo.departmentId;
				}
				Intent intent = new Intent(activity, DepartmentActivity.class);
				activity.startActivity(intent);
			}
		});
		/**********************************************/
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Filters are copied into fields here because the fetch threads read the fields,
				// not Variable.
				content = edit.getText().toString().trim();
				departmentId = Variable.departmentId;
				unitId = Variable.unitId;
				// A new query starts again at its first page.
				pageNum = Global.pageNum;

				// An empty query reloads through initData with the new filters; a non-empty one
				// starts a search. Both branches clear the old rows first so results from
				// different queries are not mixed.
				if (content.equals("")) {
					isSearchList = false;
					pageData.getList().clear();
					userList.clear();
					initData();
				} else {
					isSearchList = true;
					pageData.getList().clear();
					userList.clear();
					adapter.notifyDataSetChanged();
					Utils.showProgressDialog(activity, "请稍候", "正在搜索中...");
					new SearchThread().start();
				}
			}
		});
	}

	/**
	 * Restores an earlier selection by taking the same list object from Variable.userList, so
	 * later picks also change that list. It then clears the rows and starts loading the current
	 * page.
	 */
	private void initData() {
		if (Variable.userList.size() != 0) {
			selectedUserList = Variable.userList;
			et_userList.setText(Utils.listToNameString(selectedUserList));
		}

		userList.clear();
		adapter.notifyDataSetChanged();
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}

	/**
	 * Example, if a page held 20 rows and the record count were 45: with 20 rows loaded it raises
	 * pageNum and returns; that fetch's message 1 calls back with 40 rows, then with 45, and only
	 * then does the loop check every row. Unchecking clears the whole selection, including users
	 * from other pages.
	 */
	private void chooseAllUser(boolean b) {
		if (b) { // 全选
			chooseAllUser = true;
			int recordCount = pageData.getRecordCount();
			if (userList.size() < recordCount) {
				Log.i("uus", "userList.size():" + userList.size());
				Log.i("uus", "recordCount:" + recordCount);
				Utils.showToast(activity, "数据加载中...");
				pageNum++;
				if (isSearchList == false) {
					new UpdateThread().start();
				} else {
					new SearchThread().start();
				}

				return;
			} else if (userList.size() == 0) {
				Utils.showToast(activity, "没有联系人...");
				return;
			}
			for (int i = 0; i < userList.size(); i++) {
				User user = (User) userList.get(i).get("user");
				userList.get(i).put("isSelected", true);
				if (!contain(user)) {
					selectedUserList.add(user);
				}
			}

			et_userList.setText(Utils.listToNameString(selectedUserList));
		} else {
			chooseAllUser = false;
			et_userList.setText("");
			selectedUserList.clear();
			for (int i = 0; i < userList.size(); i++) {
				userList.get(i).put("isSelected", false);
			}

		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes userList directly, since the list has no header rows.
		User user = (User) userList.get(position).get("user");

		String tmp = null;
		String name = null;
		name = getName(user);

		ImageView iv = (ImageView) v
				.findViewById(R.id.user_select_option);
		iv.setTag(position);

		// The selection and the name box are updated together; contain matches users by userId,
		// not by object.
		if (flag == FLAG_MULTI) { // 只有多选才可以取消
			if (!contain(user)) {
				selectedUserList.add(user);
				selectedUserListTmp.add(user);
				// Names are joined with commas, with no comma before the first.
				if (et_userList.getText().toString().trim().equals("")) {
					et_userList.append(user.getUserName());
				} else {
					et_userList.append("," + user.getUserName());
				}
				Log.i("count", "size:" + selectedUserList.size());
				userList.get(position).put("isSelected", true);
				iv.setBackgroundResource(R.drawable.unit_dep_check_on);
			} else {
				/* 删除一个联系人 */
				remove(user);
				selectedUserListTmp.remove(user);
				Log.i("count", "size[2]:" + selectedUserList.size());

				// Example: in "A,B,C", removing B matches "B," and gives "A,C"; removing C matches
				// only ",C" and gives "A,B"; a lone name is replaced with an empty string.
				tmp = et_userList.getText().toString();
				if ((tmp.contains(user.getUserName() + ","))
						&& (tmp.contains("," + user.getUserName()))) {
					et_userList.setText(tmp.replace(user.getUserName() + ",", ""));
				}else if (tmp.contains(user.getUserName()+ ",")) { 
					et_userList.setText(tmp.replace(user.getUserName() + ",", ""));
				} else if (tmp.contains("," + user.getUserName() )) { 
					et_userList.setText(tmp.replace("," + user.getUserName() , ""));
				} else {
					et_userList.setText(tmp.replace(user.getUserName(), ""));
				}

				userList.get(position).put("isSelected", false);
				iv.setBackgroundResource(R.drawable.unit_dep_check_off);
			}
		} else {
			// Rows are redrawn through the adapter here; the multi-select branch instead sets the
			// clicked row's icon directly.
			if (flag == FLAG_SINGLE) {
				userList.get(position).put("isSelected", true);
				// Single-select keeps one checked row, so every other row is cleared. witch holds
				// the index of the last pick.
				for (int i = 0; i < userList.size(); i++) {
					if (i != position) {
						userList.get(i).put("isSelected", false);
					}
				}
				witch = position;

				et_userList.setText(user.getUserName());
				selectedUserList.clear();
				selectedUserList.add(user);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes entries by userId, not by object identity.
	 */
	private void remove(User user) {
		for (int i = 0; i < selectedUserList.size(); i++) {
			if (selectedUserList.get(i).getUserId() == user.getUserId()) {
				selectedUserList.remove(i);
			}
		}
	}

	/**
	 * Linear scan that compares userId, so two different User objects for the same person count as
	 * one.
	 */
	private boolean contain(User u) {
		for (int i = 0; i < selectedUserList.size(); i++) {
			if (selectedUserList.get(i).getUserId() == u.getUserId()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Example: in "A,B", target "B" is found at index 2 and ",B" is removed, giving "A"; target
	 * "A" is at index 0 and "A," is removed, giving "B".
	 */
	private String removeStr(String str, String target) {
		String s = "";
		if (str.equals(target)) {
			s = "";
		} else {
			int num = str.indexOf(target);
			if (num > 0) { // 处于最后
				s = str.replace("," + target, "");
			} else {
				s = str.replace(target + ",", "");
			}
		}

		return s;
	}

	/**
	 * Returns null for any option other than the two constants.
	 */
	private String getName(User user) {
		if (option == OPTION_PHONE) {
			return user.getTelephone();
		} else if (option == OPTION_ID) {
			return user.getUserId() + "";
		}
		return null;
	}

	/**
	 * Reads rows straight from the static userList; getItem and getItemId both return the
	 * position.
	 */
	class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new row view; the row's look comes entirely from its map.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View itemView = inflater.inflate(R.layout.user_item_new, null);
			TextView name = (TextView) itemView
					.findViewById(R.id.user_select_item_name);
			TextView dep_job = (TextView) itemView
					.findViewById(R.id.user_user_dep_job);
			ImageView iv = (ImageView) itemView
					.findViewById(R.id.user_select_option);
			final User user = (User) userList.get(position).get("user");
			// Every row map gets this key from the fetch threads, so the unboxing always has a
			// value.
			boolean isSelected = (Boolean) userList.get(position).get(
					"isSelected");
			name.setText(user.getUserName());
			dep_job.setText("<" + user.getDepartmentName() + "●"
					+ user.getJobName() + ">");

			if (isSelected) {
				iv.setBackgroundResource(R.drawable.unit_dep_check_on);
			} else {
				iv.setBackgroundResource(R.drawable.unit_dep_check_off);
			}

			return itemView;
		}

	}

	@Override
	public void onClick(View v) {

	}

	/***************************** 滚动状态监听 *******************************************/
	class ScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:

				break;
			// Stops paging once the loaded rows reach the record count; otherwise the next page is
			// fetched only when the last row is visible.
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (userList.size() >= pageData.getRecordCount()) {
					break;
				}

				if (((view.getLastVisiblePosition() == view.getCount() - 1))) {
					Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
					pageNum++;

					// Paging keeps the current mode, so a search result grows with more search
					// results.
					if (isSearchList == false) {
						new UpdateThread().start();
					} else {
						new SearchThread().start();
					}

				}
				break;

			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

				break;

			}

		}
	}

	/******************************************************************************/

	/*************************** 模糊查询用户 *****************************************/
	class SearchThread extends Thread {
		@Override
		public void run() {
			Log.i("uus", "unitId:" + unitId);
			Log.i("uus", "departmentId:" + departmentId);
			// Fetches page pageNum for the current query and filters; the rows are appended to
			// userList, so earlier pages stay in the list.
			pageData.getList().clear();
			pageData.addPageData(service.getUserSearchList(unitId, departmentId,
					content, Global.pageSize, pageNum, isNeedPhone, isGetPhone,
					false));
			int size = pageData.getList().size();
			for (int i = 0; i < size; i++) {

				final HashMap<String, Object> map = new HashMap<String, Object>();
				User user = (User) pageData.getList().get(i);
				// Users already chosen show checked, as on a plain page load.
				map.put("isSelected", contain(user));
				map.put("user", user);
				// userList backs the adapter, so it is changed only on the main thread.
				runOnUiThread(new Runnable() { public void run() { userList.add(map); } });
			}
			// The rows are added on the main thread, ahead of the handler's messages there.
			// Message 0 refreshes the list; message 1 resumes a pending select-all so that the
			// next page is fetched.
			Utils.dismissProgressDialog();
			mHandler.sendEmptyMessage(0);
			if (chooseAllUser) {
				mHandler.sendEmptyMessage(1);
			}

		}
	}

	/******************************************************************************/

	class UpdateThread extends Thread {

		@Override
		public void run() {
			Log.i("uus", "unitId:" + unitId);
			Log.i("uus", "departmentId:" + departmentId);
			// Same flow as SearchThread but with an empty query, which lists the unit and
			// department without a name filter.
			pageData.getList().clear();
			pageData.addPageData(service.getUserSearchList(unitId, departmentId, "",
					Global.pageSize, pageNum, isNeedPhone, isGetPhone, false));
			int size = pageData.getList().size();
			Log.i("uus", "size:" + size);
			for (int i = 0; i < size; i++) {

				final HashMap<String, Object> map = new HashMap<String, Object>();
				User user = (User) pageData.getList().get(i);
				// A page load marks users that are already chosen as checked, so selections made
				// before paging, searching or returning to the screen still show.
				if (contain(user)) {
					map.put("isSelected", true);
				} else {
					map.put("isSelected", false);
				}
				map.put("user", user);
				// The map is final so the posted Runnable can add it later on the main thread.
				runOnUiThread(new Runnable() { public void run() { userList.add(map); } });
			}
			Utils.dismissProgressDialog();
			mHandler.sendEmptyMessage(0);
			if (chooseAllUser) {
				mHandler.sendEmptyMessage(1);
			}

		}
	}

	/**
	 * Static, so other screens can reset the shared selection fields and the row list without an
	 * instance of this activity.
	 */
	public static void initUser() {
		Variable.userIdStr = "";
		Variable.userName = "";
		Variable.userPhone = "";
		Variable.map = null;
		Variable.userList.clear();
		userList.clear();
	}

}
