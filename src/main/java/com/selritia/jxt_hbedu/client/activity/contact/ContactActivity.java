/*
 * Shows a paged, searchable list of contacts for one unit, with a popup of actions for each row.
 * Loading runs on getDataThread, which fetches page pageNum for unitId and the search text. It
 * turns each User into a row map with a default icon and appends the rows to userList on the main
 * thread. It then posts message 0 to redraw and message 1000, which starts getBitmap to fetch the
 * real icons in the background and post 0 again. A search, a unit change or a return with a new
 * Variable.unitId clears userList and starts again from Global.pageNum, while scrolling to the end
 * loads the next page.
 */
package com.selritia.jxt_hbedu.client.activity.contact;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.mail.MailWriteActivity;
import com.selritia.jxt_hbedu.client.activity.user.UnitActivity;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.service.user.UserService;
import com.selritia.jxt_hbedu.client.service.userinfo.UserInfoService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人
 */
@SuppressWarnings({ "unused" })
public class ContactActivity extends ListActivity {
	// 用于操作网络服务器端User的相关方法
	private UserService service = new UserService(this);
	// 当前页码
	private int pageNum = Global.pageNum;
	// Holds only the latest server page, because getDataThread clears it before each fetch; its
	// record count is the total that the scroll listener compares userList against.
	private PageData pageData = new PageData();
	private Activity activity;
	private Spinner unitSpinner;
	private Spinner numSpinner;
	private ListAdapter adapter;
	private TextView lastPage;
	private TextView nextPage;
	private Button goToPageBt;
	private Button userDetail;
	private Button btnSms;
	private Button btnEmail;
	private Button btnCall;
	private PopupWindow pop;
	private EditText contentEdit;
	private Button searchButton;
	// 单位查询
	private TextView unitSelectText;
	private Button unitSelectButton;
	ArrayAdapter<String> unitAdapter;
	// 弹出框层
	private View view;
	// 消息处理方法
	public Handler mHandler = new Handler() {
		// Runs on the main thread, since the Handler is created while the activity is constructed,
		// so the adapter is only notified there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (userList.size() == 0) {
					Utils.showToast(activity, "没有联系人...");
				}
				adapter.notifyDataSetChanged();
				break;
			// 获取联系人头像
			case 1000:
				getBitmap();
				break;
			default:
				break;
			}
		}
	};

	// 单位列表
	private List<String> unitList = new ArrayList<String>();
	// Parallel to unitList: choosing spinner row i selects the unit id at unitListId.get(i).
	private List<Integer> unitListId = new ArrayList<Integer>();
	private List<String> unitListStr = new ArrayList<String>();
	PageData pdUnit = new PageData();
	boolean tick = false;
	int selectId = -1;
	// Starts as the user's own company and is replaced by a spinner choice or by Variable.unitId
	// on return.
	private int unitId = UserInfo.companyId;

	private List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();

	// 联系人总数
	private int recordCount = 0;
	// 查询内容
	private String content = "";

	UserInfoService userInfoService = new UserInfoService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as Android requires for window features; initView then
		// runs before initData so that adapter exists when message 0 arrives.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		activity = this;
		// 设置上方title
		new TopBar(this).bindData();
		initPopupWindow();
		initView();
		initData();
	}

	/**
	 * 页面自activity中跳转回
	 */
	protected void onRestart() {
		// 单位选择
		if (Variable.unitName.equals("")) {
			// An empty Variable.unitName means no unit was chosen, so the company name is shown.
			unitSelectText.setText(UserInfo.companyName);
		} else {
			unitSelectText.setText(Variable.unitName);
		}
		
		// -1 means no unit was picked; otherwise the list restarts at the first page of the chosen
		// unit. The choice stays set, so each later restart reloads again until onDestroy resets
		// it.
		if (Variable.unitId != -1) {
			unitId = Variable.unitId;
			pageNum = Global.pageNum;
			userList.clear();
			adapter.notifyDataSetChanged();
			initData();
		}
		super.onRestart();
	}
	/**
	 * 重置单位选择变量
	 */
	@Override
	protected void onDestroy() {
		// 单位选择
		Variable.unitId = -1;
		// Reset here so that a later ContactActivity starts from the user's own company rather
		// than from a unit picked in this one.
		Variable.unitName = "";
		super.onDestroy();
	}

	public void initView() {
		unitSpinner = (Spinner) findViewById(R.id.contact_unit);
		numSpinner = (Spinner) findViewById(R.id.page_num);
		lastPage = (TextView) findViewById(R.id.last_page);
		nextPage = (TextView) findViewById(R.id.next_page);
		goToPageBt = (Button) findViewById(R.id.go_to_page);

		contentEdit = (EditText) findViewById(R.id.contact_search_edit);
		searchButton = (Button) findViewById(R.id.contact_search_bt);

		// 单位查询
		unitSelectText = (TextView) findViewById(R.id.contact_unit_text);
		unitSelectButton = (Button) findViewById(R.id.contact_text_view_sp_bt1);

		// 回显单位名字
		unitSelectText.setText(UserInfo.companyName);

		unitSelectText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UnitActivity.class);
				activity.startActivity(intent);

			}
		});
		// Both the unit text and its button open UnitActivity; the pick comes back through
		// Variable and is read in onRestart.
		unitSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, UnitActivity.class);
				activity.startActivity(intent);

			}
		});
		ListView lv = getListView();
		// Scrolling to the end of the list is what loads further pages.
		lv.setOnScrollListener(new ScrollListener());
		
		adapter = new ListAdapter();
		setListAdapter(adapter);
		// 设置查询
		initSearchLayout();
	}

	/**
	 * 设置searchBar action
	 */
	private void initSearchLayout() {
		searchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 获取搜索框输入内容
				content = contentEdit.getText().toString().trim();
				// A new search restarts at the first page and empties the rows so that results are
				// not appended to the old ones; an empty box searches with an empty string.
				pageNum = Global.pageNum;
				userList.clear();
				adapter.notifyDataSetChanged();
				initData();
			}
		});
	}

	/**
	 * 设置单位下拉列表
	 */
	private void setUnitSpinner() {
		unitAdapter = new ArrayAdapter<String>(activity, R.layout.spinner,
				unitList);
		// 设置下拉列表的风格
		unitAdapter.setDropDownViewResource(R.layout.dropdownlist);
		// 将adapter 添加到spinner中
		unitSpinner.setAdapter(unitAdapter);
		// 添加Spinner事件监听
		unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 得到单位id
				unitId = unitListId.get(position);
				userList.clear();
				adapter.notifyDataSetChanged();
				initData();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private String[] getPageNumArray(int count) {
		Log.i("count", "count:" + count);
		// Integer division drops a partial last page: with pageSize 10, a count of 25 gives size 2
		// and the array {"1", "2"}, and any count under 10 gives an empty array.
		int size = count / Global.pageSize;
		Log.i("count", "size:" + size);
		String[] pageNumArray = new String[size];
		for (int i = 0; i < size; i++) {
			pageNumArray[i] = (i + 1) + "";
		}
		return pageNumArray;
	}

	/**
	 * 加载数据
	 */
	protected void initData() {
		// The dialog is dismissed at the end of getDataThread.run.
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		Thread thread = getThread();
		thread.start();
	}

	public void getBitmap() {
		// The rows as shown now: a search or unit pick that clears userList meanwhile leaves them
		// whole, and each icon goes into the row whose id it was fetched for.
		final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(userList);
		new Thread() {
			public void run() {
				// Runs off the main thread and writes into the row maps; the UI only learns of the
				// new icons through message 0.
				for (int i = 0; i < rows.size(); i++) {
					Log.i("TAG",
							"id:"
							+ rows.get(i)
							.get("id").toString());
					// Each row's icon path is requested again by user id; an empty path keeps the
					// default bitmap set in getDataThread.
					String tmp = userInfoService.getUserIconPath(Integer
							.parseInt(rows.get(i)
									.get("id").toString()));
					if (!tmp.equals("")) {
						String urlStr = Global.fileRoot + tmp;
						Log.i("TAG", "urlStr=============:" + urlStr);
						rows.get(i).put("icon",
								Utils.getImage(urlStr));
					}
				}
				mHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	// Loads page pageNum after the increment; its rows are appended to userList, which is not
	// cleared here.
	private void nextPage() {
		pageNum++;
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new getDataThread().start();
	}

	// Like nextPage, this loads page pageNum after the change and appends its rows to userList.
	private void lastPage() {
		pageNum--;
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new getDataThread().start();
	}
	/**
	 * 初始化弹出框
	 */
	private void initPopupWindow() {
		view = getLayoutInflater().inflate(R.layout.contact_ppwin, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Lets the popup receive touches outside its own area.
		pop.setOutsideTouchable(true);

		btnSms = (Button) view.findViewById(R.id.contact_ppwin_btn_message);
		btnEmail = (Button) view.findViewById(R.id.contact_ppwin_btn_mail);
		btnCall = (Button) view.findViewById(R.id.contact_ppwin_btn_phone);
		userDetail = (Button) view
				.findViewById(R.id.contact_ppwin_btn_user_detail);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup and is consumed; only when no popup is showing does it
		// go to the default handling. Any other key returns false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}

	/**
	 * 点击联系人时弹出操作框
	 */
	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {
		// A second tap while the popup is open only closes it.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			// The popup opens under the tapped row, shifted up by 170 pixels. Its four buttons are
			// bound again on every open so they act on this position: after tapping row 3, each
			// button reads the User stored under "user" in userList.get(3).
			pop.showAsDropDown(v, 0, -170);
			// 查看联系人详情
			userDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					Intent intent = new Intent(activity, UserDetailActivity.class);
					intent.putExtra("userId", ((User) userList.get(position)
							.get("user")).getUserId());
					startActivity(intent);
				}
			});
			// 发短信
			btnSms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					Utils.sms(activity, ((User) userList.get(position)
							.get("user")).getTelephone());
				}
			});
			// 写邮件
			btnEmail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					Intent it = new Intent();
					it.putExtra("contactQuick", 3);
					it.putExtra("contactId", ((User) userList.get(position)
							.get("user")).getUserId());
					it.putExtra("contactName", ((User) userList.get(position)
							.get("user")).getUserName());
					it.setClass(activity, MailWriteActivity.class);
					startActivity(it);
				}
			});
			// 打电话
			btnCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					Utils.call(activity, ((User) userList.get(position)
							.get("user")).getTelephone());
				}
			});
		}
	}

	/**
	 * 数据加载线程
	 */
	protected Thread getThread() {
		// initData starts whatever this returns, while nextPage, lastPage and the scroll listener
		// create getDataThread directly.
		return new getDataThread();
	}

	/**
	 * @category 从网络加载数据的线程
	 */
	class getDataThread extends Thread {
		public void run() {
			// Cleared so that the page holds only this fetch; rows already in userList are kept,
			// which is how later pages are appended.
			pageData.getList().clear();
			pageData.addPageData(service.getUserSearchList(unitId, -1, content,
					Global.pageSize, pageNum, true, true, false));
			int size = pageData.getList().size();
			Log.i("urlStr", "size:" + size);
			// 保留联系人总数
			recordCount = pageData.getRecordCount();
			// 解析pageData存入Map中
			for (int i = 0; i < size; i++) {
				final Map<String, Object> map = new HashMap<String, Object>();
				User user = (User) pageData.getList().get(i);
				map.put("id", user.getUserId());
				map.put("name", user.getUserName());
				// Shown as department<job>, for example "Math<Teacher>".
				map.put("dep_job", user.getDepartmentName() + "<"
						+ user.getJobName() + ">");
				map.put("user", user);
				map.put("icon_path", user.getIconPath());
				// Every row starts with the bundled default icon until getBitmap replaces it.
				map.put("icon", BitmapFactory.decodeResource(getResources(),
						R.drawable.contact_icon_default));
				// Adds are posted to the main thread so the adapter's list only changes there.
				// They are queued before messages 0 and 1000, so every row is in userList before
				// the redraw and before getBitmap takes its snapshot.
				runOnUiThread(new Runnable() { public void run() { userList.add(map); } });
			}

			Utils.dismissProgressDialog();
			mHandler.sendEmptyMessage(0);
			mHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * @category 监听列表滚动
	 */
	class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 最后一个Item是否显示出
				if (userList.size() < pageData.getRecordCount()) {
					// Loads more only when scrolling stops with the last row visible and fewer
					// rows held than the server's total. With 25 records and pageSize 10, stopping
					// at the end after 10 and after 20 rows loads pages 2 and 3; at 25 nothing
					// more is fetched.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {// 分页 
						Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
						pageNum++;
						new getDataThread().start();
					}
				}
				break;
			}
		}
	}

	/**
	 * @category 生成ListView适配器类
	 */
	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; getView reads rows straight from
			// userList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row view is inflated on every call, and convertView is not reused.
			View itemView = inflater.inflate(R.layout.contact_item, null);
			ImageView icon = (ImageView) itemView
					.findViewById(R.id.contact_icon_img);
			TextView name = (TextView) itemView
					.findViewById(R.id.contact_user_name);
			TextView dep_job = (TextView) itemView
					.findViewById(R.id.contact_user_dep_job);
			LinearLayout bodyLayout = (LinearLayout) itemView.findViewById(R.id.contact_item_body);
			// 设置TAG
			bodyLayout.setTag(position);
			icon.setTag(position);
			String tmp = (String) userList.get(position)
					.get("icon_path");
			String urlStr = "";
			// urlStr is only logged; the image shown is the bitmap stored under "icon".
			urlStr = Global.fileRoot + tmp;
			Log.i("urlStr", "tmp:" + tmp);
			Log.i("urlStr", "urlStr:" + urlStr);
			name.setText((String) userList.get(position)
					.get("name"));
			dep_job.setText((String) userList
					.get(position).get("dep_job"));
			icon.setImageBitmap((Bitmap) userList
					.get(position).get("icon"));
			return itemView;
		}
	}
}
