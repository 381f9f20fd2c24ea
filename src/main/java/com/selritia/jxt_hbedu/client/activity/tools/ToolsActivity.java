/*
 * Shows a grid of tool entries read from the menu service and opens the activity that a tapped
 * entry names. initView turns each Menu into a map of icon resource id, label and a zero count for
 * GridAdapter. It keeps menuList so that the click listener can look up the Menu by grid position.
 */
package com.selritia.jxt_hbedu.client.activity.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.system.GridAdapter;
import com.selritia.jxt_hbedu.client.datamodel.system.Menu;
import com.selritia.jxt_hbedu.client.service.system.MenuTservice;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 工具
 * 
 */
public class ToolsActivity extends Activity{
	private GridView toolsGridView;
	TopBar topbar = null;
	private Context mContext = this;
	private GridAdapter adapter;
	/**
	 * Filled once in initView, and the click listener indexes it by the tapped grid position.
	 */
	List<Menu> menuList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tools);
		
		topbar = new TopBar(this);
		topbar.bindData2();
		initView();
	}	

	private void initView() {
		toolsGridView = (GridView)findViewById(R.id.tools_grid_view);	
		
		// The service is built with this activity as its context and queried once per creation, so
		// the grid does not change while the activity lives.
		MenuTservice service = new MenuTservice(mContext);
		menuList = service.getMenuList();
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		
		for(int i = 0 ; i<menuList.size() ; i++){
			try {
				Menu menu = menuList.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// 按图标名称反射取得资源ID
				Field field = R.drawable.class.getDeclaredField(menu.getIcon());	
				// The drawable field is static, so getInt ignores its argument and returns the
				// resource id. An icon name with no such field throws; the catch below prints it
				// and that menu gets no grid cell.
				map.put("ItemImage", field.getInt(menu.getIcon()));
				map.put("ItemText", menu.getName());
				map.put("ItemNum", 0);
				lstImageItem.add(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		adapter = new GridAdapter(mContext, lstImageItem);
		toolsGridView.setAdapter(adapter);
		toolsGridView.setOnItemClickListener(new ItemClickListener());	
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {	
				Menu menu = menuList.get(position);
				// A null or empty activity name makes the tap do nothing. A name that
				// Class.forName cannot load is caught and logged below.
				if(menu.getActivity()!= null && !"".equals(menu.getActivity())){
					// The stored name is relative to the activity package, e.g. "tools.X" becomes
					// "com.selritia.jxt_hbedu.client.activity.tools.X".
					String activityName = "com.selritia.jxt_hbedu.client.activity."+menu.getActivity();
					
					Utils.startActivityForResult(ToolsActivity.this, Class.forName(activityName), 0);
				}		
			} catch (Exception e) {
				Log.e("ToolsActivity", e.getMessage());
				e.printStackTrace();
			}
		}
	}	
}
