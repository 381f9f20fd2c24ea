/*
 * Lets the user choose a server address, browse that server's areas and their systems, and save
 * one system into a numbered preferences slot. Picking an address from the spinner or the popup
 * list stores it under the current slot, and mHandler copies it into Global before getData starts
 * a worker that loads the area groups. Expanding a group loads that area's systems on another
 * worker, and clicking a child marks it as the choice. Workers change the shared lists only
 * through runOnUiThread, and each then queues handler message 2 so the adapter redraws after those
 * changes. Submit writes the chosen system's keys and finishes.
 */
package com.selritia.jxt_hbedu.client.activity.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.command.system.FunctionModule;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.system.Address;
import com.selritia.jxt_hbedu.client.datamodel.system.Login;
import com.selritia.jxt_hbedu.client.service.system.AddressService;
import com.selritia.jxt_hbedu.client.service.system.LoginService;
import com.selritia.jxt_hbedu.client.transport.Connector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SysSetActivity extends Activity 
{
	private Activity activity = this;
	private ExlvAdapter mExlvAdapter;
	/**
	 * Parallel lists: entry i of areaGroupLst names an area and entry i of areaChildLst holds its
	 * system names, empty until that area's systems are loaded.
	 */
	private List<String> areaGroupLst = new ArrayList<String>();
	private List<List<String>> areaChildLst = new ArrayList<List<String>>();
	private ExpandableListView exlv_set;
	private TextView tv_indicate;
	private Button btn_submit;
	
	private ProgressDialog mProgressDialog;
	private LoginService loginService = new LoginService(activity);
	/**
	 * Group and child clicks index this list by group position, so its order must match
	 * areaGroupLst.
	 */
	private PageData pdAreaGroup = null;
	private PageData pdSys = null;
	// 每个地区已加载的系统，按分组位置保存
	private Map<Integer, PageData> sysByGroup = new java.util.HashMap<Integer, PageData>();
	private int pageNum = Global.pageNum;
	private Login login = null;
	
	private SharedPreferences sharePref;
	/**
	 * Preference slot index; every "_"+num key is written under it, and submit may switch it to an
	 * existing slot.
	 */
	private int num;
	loginHandler handler = new loginHandler();
	
	/**
	 * Together with childId, marks the checked child row; -1 means nothing is checked yet.
	 */
	private int parentId = -1;
	private int childId = -1;
	
	private Context context = this;
	private FunctionModule mFModule = new FunctionModule(context);
	String moduleIds = "1,10,11,4,2,5,3,7";
	
	private List<Address> addressList = new ArrayList<Address>();
	private Spinner spinner;
	
	private String[] addressStrs;
	private TextView spText;
	private Button spButton;
	private PopupWindow pop;
	private ListView lv;
	ListAdapter adapter;
	private View view;
	private List<Map<String, String>> sysList = new ArrayList<Map<String, String>>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.sys_set);
		sharePref = getSharedPreferences("UserInfo", 0);
		// The launching intent must carry extras; getInt gives 0 when "num" is absent.
		num = this.getIntent().getExtras().getInt("num");
		initView();
		
		
		// Runs after initView because the popup width is read from spText's layout params.
		initPopupWindow();
	}
	@Override
	protected void onRestart() {
		   // Global address and port are filled in again from preferences only when an address is
		   // picked.
		   Global.address = "";
	       Global.port = 0;
		super.onRestart();
	}
	private void getData()
	{
		// UpdateThread(-1, -1, 1) calls initAreaGroup(-1, 1); the thread dismisses this dialog
		// when it ends.
		mProgressDialog = ProgressDialog.show(activity, "请稍后", "数据加载中...");
		new UpdateThread(-1, -1, 1).start();
			
		
		// The adapter holds no data of its own and reads the shared lists whenever it is notified.
		mExlvAdapter = new ExlvAdapter(activity);
		exlv_set.setAdapter(mExlvAdapter);
		
	}
	public void initView()
	{
		tv_indicate = (TextView)findViewById(R.id.sys_tv_indicate);
		exlv_set = (ExpandableListView)findViewById(R.id.sys_exlv_set);
		btn_submit = (Button)findViewById(R.id.sys_btn_submit);
		
		
		spinner = (Spinner)findViewById(R.id.district_select);
		spText = (TextView) findViewById(R.id.sys_set_text);
		spButton = (Button) findViewById(R.id.sys_set_text_view_sp_bt1);
		
		spText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the text toggles the address popup; the button below does the same.
				if(pop.isShowing())
				{
					pop.dismiss();
				}
				else
				{
					pop.showAsDropDown(spText);
					pop.update();
				}
			}
		});
		spButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(pop.isShowing())
				{
					pop.dismiss();
				}
				else
				{
					pop.showAsDropDown(spText);
					pop.update();
				}
			}
		});
		exlv_set.setOnGroupClickListener(new OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) 
			{
				// Group positions follow the order of pdAreaGroup's list, which filled
				// areaGroupLst.
				Login login = (Login) pdAreaGroup.getList().get(groupPosition);
				tv_indicate.setText(login.getAreaName());
		// Systems are fetched only while the child list is empty. For example, the first expand of
		// group 2 starts UpdateThread(0, areaId, 2), and a later expand finds names there and
		// skips the fetch.
		if (areaChildLst.get(groupPosition).size() == 0)
					new UpdateThread(0, login.getAreaId(), groupPosition).start();
				// Returning false leaves the expand and collapse to the list itself.
				return false;
			}
		});
		
		exlv_set.setOnChildClickListener(new OnChildClickListener()
		{
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) 
			{
				// initSys stored this group's PageData in sysByGroup, in the same order as the
				// names in areaChildLst.
				login = (Login) sysByGroup.get(groupPosition).getList().get(childPosition);
				Login area = (Login) pdAreaGroup.getList().get(groupPosition);
				tv_indicate.setText(area.getAreaName() + ">" + login.getSysName());
				parentId = groupPosition;
				childId = childPosition;
				// The redraw moves the checkbox, since getChildView compares each row with
				// parentId and childId.
				handler.sendEmptyMessage(2);
				
				return false;
			}
		});
		
		btn_submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// login is set only by a child click.
				if(login !=null)
				{
					mFModule.setFunctionModule(moduleIds);
					// If a slot up to num already holds this system id, that slot is reused. For
					// example, with num 3 and slot 1 holding id 42, choosing id 42 writes every
					// key under _1.
					int witch = checkSysValue(num, login.getSysId());
				if(witch != -1)
				{
					num = witch;
					
				}
					sharePref.edit().putString("system_" + num, login.getSysName()).commit();
					sharePref.edit().putString("lastSelectedSystemName_"	, login.getSysName()).commit();
					sharePref.edit().putLong("lastSelectedSystemId_"  , login.getSysId()).commit();
					sharePref.edit().putLong("systemId_" + num, login.getSysId()).commit();
					sharePref.edit().putString("systemName_" + num, login.getSysName()).commit();
					sharePref.edit().putString("WebServerPath_" + num, login.getSysSite()).commit();
					sharePref.edit().putInt("lastLoginSystem_", num).commit();

					Connector.init();
					finish();
				}
				else 
				{
					Toast.makeText(activity, "请选择系统", Toast.LENGTH_SHORT).show();
				}
			}
		});
		initSpinner();
	}
	
	private void initSpinner()
	{
		AddressService as =  new AddressService(this);
		addressList = as.getAddressList();
		// Index 0 is the prompt, so spinner position i maps to addressList[i-1]; three addresses
		// give an array of four.
		addressStrs = new String[addressList.size()+1];
		addressStrs[0] = "请选择地区";
		for(int i = 1; i <= addressList.size(); i++)
		{
			addressStrs[i] = addressList.get(i - 1).getName();
		}
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner, addressStrs);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Both lists are cleared together so the group and child indexes stay aligned.
				if(areaGroupLst != null)
				{
					areaGroupLst.clear();
				}
				if(areaChildLst != null)
				{
					areaChildLst.clear();
				}
				if (mExlvAdapter != null)
					mExlvAdapter.notifyDataSetChanged();
				// Position 0 is the prompt; choosing it only empties the list.
				if(position != 0)
				{
					Connector.init();
					String address = addressList.get(position-1).getAddress();
					int port = addressList.get(position-1).getPort();
					// The address is stored under slot num and read back from there by mHandler.
					sharePref.edit().putString("systemAddress_" + num, address).commit();
					sharePref.edit().putInt("systemPort_" + num, port).commit();

					mHandler.sendEmptyMessage(0);
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
			
		});
	}
	/**
	 * Returns the first slot in 0..num, inclusive, whose stored id matches, or -1. Missing keys
	 * read as 0, so an id of 0 would match an empty slot.
	 */
	private int checkSysValue(int num,long systemId)
	{
		int tmp = -1;
		for (int i = 0; i <= num; i++) {

			long sysId = sharePref.getLong("systemId_" + i, 0);
			if (sysId == systemId) {
				tmp = i;
				break;
			}
		}
		return tmp;
	}
	/**
	 * Runs on the main thread, so getData can show its dialog and attach the adapter there. The
	 * message code is not checked.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Global.address = "";
			Global.port = 0;
			Log.i("add","Global.address111111:"+Global.address+"=====Global.port11111:"+Global.port);
				Global.address = sharePref.getString("systemAddress_" + num, "");
				Global.port = sharePref.getInt("systemPort_" + num, 0);
			Log.i("add","Global.address:"+Global.address+"=====Global.port:"+Global.port);
				getData();
		}

	};
	/**
	 * Runs on the worker thread. The group list and child list grow together on the main thread,
	 * one entry per area.
	 */
	public void initAreaGroup(long areaId, int sign)
	{
		// Only a non-null result with a record count other than -9999 fills the groups; -9999
		// shows the connection toast through message 1.
		pdAreaGroup = loginService.getAreaList(areaId, sign);
		if (pdAreaGroup != null)
		{
			if (pdAreaGroup.getRecordCount() != -9999) 
			{
				for (int i = 0; i < pdAreaGroup.getList().size(); i++) 
				{
					final Login login = (Login) pdAreaGroup.getList().get(i);
					// Each post adds a name and an empty child list together. Message 2 from this
					// thread is queued after these posts, so the redraw sees every group.
					runOnUiThread(new Runnable() { public void run() {
					areaGroupLst.add(login.getAreaName());
					List<String> item = new ArrayList<String>();
					areaChildLst.add(item);
					} });
				}
				handler.sendEmptyMessage(2);
			} 
			else 
			{
				handler.sendEmptyMessage(1);
			}

		}
	}
	public void initSys(long areaId, final int position, int pageNum)
	{
		// Fetches one page of Global.pageSize systems for the area. On a null result nothing
		// changes, so the group stays empty and the next expand fetches again.
		pdSys = loginService.getSysList(areaId, Global.pageSize, pageNum);
		if(pdSys != null)
		{
			final PageData sys = pdSys;
			// Names are collected on the worker thread; only the swap into the shared structures
			// runs on the main thread.
			final List<String> item = new ArrayList<String>();
			for (int i = 0; i < pdSys.getList().size(); i++) 
			{
				Login login = (Login) pdSys.getList().get(i);
				item.add(login.getSysName());
			}
			runOnUiThread(new Runnable() { public void run() {
			// Replaces the placeholder list at the group's position and keeps the PageData that
			// child clicks index into.
			areaChildLst.set(position, item);
			sysByGroup.put(position, sys);
			} });
			handler.sendEmptyMessage(2);
		}
	}
	public class ExlvAdapter extends BaseExpandableListAdapter
	{
		Activity activity;
		
		public ExlvAdapter(Activity a)
		{
			activity = a;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) 
		{
			return areaChildLst.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) 
		{
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) 
		{
			return areaChildLst.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) 
		{
			String string = areaChildLst.get(groupPosition).get(
					childPosition);
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; convertView is not reused.
			View v = inflater.inflate(R.layout.sys_set_item, null);
			TextView tv_name = (TextView) v
					.findViewById(R.id.sys_item_tv_name);

			CheckBox cb_check = (CheckBox) v
					.findViewById(R.id.sys_item_cb_check);


			// The check state comes from parentId and childId, not from the view, so rebuilt rows
			// stay consistent.
			if (groupPosition == parentId && childPosition == childId) 
			{
				cb_check.setChecked(true);
			}
			else
			{
				cb_check.setChecked(false);
			}
			
			tv_name.setText(string);

			return v;
		}

		@Override
		public Object getGroup(int groupPosition) 
		{
			return areaGroupLst.get(groupPosition);
		}

		@Override
		public int getGroupCount() 
		{
			return areaGroupLst.size();
		}

		@Override
		public long getGroupId(int groupPosition) 
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) 
		{
			String string = areaGroupLst.get(groupPosition);
			
			return getGroupView(string);
		}

		@Override
		public boolean hasStableIds() 
		{
			// Ids are plain positions, so they are not stable across a reload.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) 
		{
			return true;
		}
		
		public TextView getGroupView(String s) 
		{
			// Height 42 and padding 80 are raw pixels; setTextSize(16) is in scaled pixels.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 42);

			TextView text = new TextView(activity);
			text.setLayoutParams(lp);
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			text.setPadding(80, 2, 0, 0);

			text.setTextColor(Color.rgb(50, 50, 50));
			text.setTextSize(16);
			text.setText(s);
			return text;
		}

	}
	
	// sysOrArea == -1 loads the area groups, otherwise the systems of the area at group position "sign"
	class UpdateThread extends Thread
	{
		int sysOrArea = -1;
		long areaId;
		int sign;
		public UpdateThread(int sysOrArea, long areaId, int sign)
		{
			this.sysOrArea = sysOrArea;
			this.areaId = areaId;
			this.sign = sign;
		}
		@Override
		public void run() 
		{
			// sign is passed to initAreaGroup as its second argument, and to initSys as the group
			// position.
			if(sysOrArea == -1)
			{
				initAreaGroup(areaId, sign);
			}
			else
				initSys(areaId, sign, pageNum);
			
			// Runs after either branch, including when the service returned null.
			mProgressDialog.dismiss();
		}
	}
	
	class loginHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Code 1 comes from initAreaGroup, and code 2 from the loaders and child clicks, to
			// redraw the list.
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "登录失败, 该用户不在选择的系统中",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(activity, "连接失败，请检查网络设置.", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				// mExlvAdapter is assigned in getData.
				mExlvAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes an open popup; keys other than back return false without calling
		// super.
		boolean flag = false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(pop.isShowing())
			{
				pop.dismiss();
			}
			else
			{
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}
	private void initPopupWindow()
	{
		
		view = this.getLayoutInflater().inflate(R.layout.dispatch_pop_win,null);     
		Log.i("traa", "width:" + spText.getLayoutParams().width);
		// The popup takes the width value set in spText's layout params.
		pop = new PopupWindow(view,spText.getLayoutParams().width,LayoutParams.WRAP_CONTENT);  
		pop.setOutsideTouchable(true);
		lv = (ListView)view.findViewById(R.id.dispatch_pop_win_list);
		adapter = new ListAdapter();
		lv.setFocusable(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);   
        lv.setAdapter(adapter);
        lv.setFocusableInTouchMode(true);
        getPopList();
	}
	
	
	private void getPopList()
	{
		AddressService as = new AddressService(this);
		// Reloads addressList from the service; the popup rows index it directly.
		addressList = as.getAddressList();
		adapter.notifyDataSetChanged();
	}
	
	class ListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return addressList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) SysSetActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.dispatch_pop_win_list_item, null);
			LinearLayout ll = (LinearLayout)v.findViewById(R.id.dispatch_pop_win_list_item_lay);
			TextView tv = (TextView) v.findViewById(R.id.dispatch_pop_win_list_item_title);
			tv.setText(addressList.get(position).getName());
			// The tag carries the row position into the shared click handler. Unlike the spinner,
			// there is no prompt offset, so p indexes addressList directly.
			ll.setTag(position);
			ll.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int p = Integer.parseInt(v.getTag().toString());
					spText.setText(addressList.get(p).getName());
					pop.dismiss();
					// Same reset and load sequence as a spinner choice: clear both lists, store
					// the address under slot num, then let mHandler load the areas.
					if(areaGroupLst != null)
					{
						areaGroupLst.clear();
					}
					if(areaChildLst != null)
					{
						areaChildLst.clear();
					}
					if (mExlvAdapter != null)
						mExlvAdapter.notifyDataSetChanged();
					Connector.init();
					String address = addressList.get(p).getAddress();
					int port = addressList.get(p).getPort();
					sharePref.edit().putString("systemAddress_" + num, address).commit();
					sharePref.edit().putInt("systemPort_" + num, port).commit();
					mHandler.sendEmptyMessage(0);
				}
				
			});
			return v;
		}
		
	}
	
}
