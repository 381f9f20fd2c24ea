/*
 * Lets the user pick departments from a tree of units and departments, editing one of two shared
 * selections in Variable chosen by the "dep" extra. UpdateThread fetches units from UserService
 * off the main thread, turns each into a text row with unitStr, and posts copies of the rows to
 * handler so init() fills the first tree level. Tapping a parent row starts getChildThread, which
 * loads its sub-units and departments into childElements and signals the view to insert them.
 * Ticking a checkbox image adds or removes a depId/depName map; OK keeps the edits, Cancel and
 * Back restore the opening snapshot.
 */
package com.selritia.jxt_hbedu.client.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.contact.TreeElement;
import com.selritia.jxt_hbedu.client.activity.contact.TreeElementParser;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.user.Department;
import com.selritia.jxt_hbedu.client.datamodel.user.Unit;
import com.selritia.jxt_hbedu.client.service.user.UserService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitDepActivity extends Activity {
	private UnitDepTreeView treeView;
	private LinearLayout buttonLayout;
	private Button summit,cancle;
	private Activity activity = this;
	private UserService service = new UserService(activity);
	/**
	 * Set from the "dep" extra, default 1: 1 edits the notified selection, 2 the copy selection;
	 * every selection branch below tests it.
	 */
	private int tag = 1;
	/**
	 * Runs init() on the main thread, since the tree view can only be rebuilt there, not from the
	 * loader threads; it builds from the copy of the rows that the loader sent with the message.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			init((List<String>) msg.obj);
		};
	};
	
	/**
	 * Level written into rows of top-level units; nothing here reassigns it, so getUnitList always
	 * writes level-1 rows, whose parent is written as -1.
	 */
	private int level = 1;
	/**
	 * Serialized rows appended by unitStr and departmentStr on the loader threads; getDataDynamic
	 * clears it, so after a parent is expanded it holds only that parent's child rows.
	 */
	List<String> treeElementsString = new ArrayList<String>();
	
	private int unitId = -1;

	private String unitName = "";
	
	private List<Map<String,String>> departmentList = new ArrayList<Map<String,String>>();//已选中的部门
	/**
	 * Copy-list selection, replaced by the shared Variable.copyDepartmentList in initData when tag
	 * is 2.
	 */
	private List<Map<String,String>> copyDepartmentList = new ArrayList<Map<String,String>>();
	/** The shared selection as it was on opening; Cancel and Back put it back. */
	private List<Map<String,String>> oldList;
	/**
	 * Scratch page reused for each department in getDataDynamic; it holds that department's own
	 * sub-departments so departmentStr can set hasChild.
	 */
	private PageData pdDepTmp = new PageData();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Android throws if a window feature is requested after content is added, so this has to
    	// come before setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_dep_tree);
        TopBar topBar = new TopBar(this);
        topBar.bindData();
        
        treeView = (UnitDepTreeView)findViewById(R.id.unit_dep_tree);
        // Read before initData and the click listeners, which all branch on it.
        tag = getIntent().getIntExtra("dep", 1);
        
        initData();//初始化数据
        // Registers the click callbacks; the tree stays empty until the first handler message
        // calls init().
        getChildElements();
        
    }

	@Override
	public void onBackPressed() {
		// For tag 1, copyDepartmentList is this activity's own list, so only the shared list being
		// edited is really reset; it is emptied and refilled in place, so every holder of that
		// list object sees the restore.
		departmentList.clear();
		copyDepartmentList.clear();
		(tag == 2 ? copyDepartmentList : departmentList).addAll(oldList);
		super.onBackPressed();
	}
    
	  /**
     * 显示确定/取消按钮并设置点击事件
     */
    private void initView(){
    	buttonLayout = (LinearLayout)findViewById(R.id.unit_dep_tree_tools);
    	buttonLayout.setVisibility(View.VISIBLE);
    	summit = (Button)buttonLayout.findViewById(R.id.unit_dep_tree_bt_ok);
    	cancle = (Button)buttonLayout.findViewById(R.id.unit_dep_tree_bt_cancle);
    	summit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("traa", "come in inini ini nin in i ni in");
				// Each list is already the same object as its Variable field (see initData), so
				// these assignments keep the edits made while open; finishing here skips the
				// restore that Cancel and Back perform.
				if(tag == 1){
					Variable.departmentList = departmentList;
				}else if(tag == 2){
					Variable.copyDepartmentList = copyDepartmentList;
				}
				finish();
			}
		});
    	cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				departmentList.clear();
				copyDepartmentList.clear();
				(tag == 2 ? copyDepartmentList : departmentList).addAll(oldList);
				finish();
			}
		});
    }
    
    private void initData(){
    	if(tag == 1){
    		// This assigns the shared list itself, not a copy, so ticking and unticking here edits
    		// Variable.departmentList directly, even before OK is pressed; oldList keeps it as it was.
    		departmentList = Variable.departmentList;
    	}else if(tag == 2){
    		copyDepartmentList = Variable.copyDepartmentList;
    	}
    	// A new list is needed because the selection itself is edited in place; it is taken from
    	// the same list Cancel and Back refill, departmentList for any tag other than 2.
    	oldList = new ArrayList<Map<String,String>>(tag == 2 ? copyDepartmentList : departmentList);
    	// The loader thread dismisses this dialog when it is done.
    	Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
    	new UpdateThread().start();
    }

    /**
     * 获取单位列表
     */
    public void getUnitList(int superId, int unitType,int level) {
		int pageNo = 1;
		int pageSize = 160;
		
		// Fetches page 1 of up to 160 units under superId. If the answer names a super id other
		// than -1, that ancestor's units are fetched with unit type 0 and appended first,
		// recursively, so the chain ends only when the service answers with -1.
		PageData pdUnit = service.getUnitList(superId,unitType,pageSize, pageNo++);
		if(pdUnit.getSuperId() != -1){
			getUnitList(pdUnit.getSuperId(), 0, -1);
		}
		
		for (int i = 0; i < pdUnit.getList().size(); i++) {
			Unit unit = (Unit) pdUnit.getList().get(i);
			// Passes the unit's own id as parent, but at level 1 unitStr writes -1 instead.
			unitStr(this.level, unit.getUnitId(), unit);
		}
		
		// Together with the send in UpdateThread, each call posts an extra rebuild message, so
		// init() can run more than once per load; each carries a copy of the rows so far, as this
		// thread goes on changing them.
		handler.obtainMessage(0, new ArrayList<String>(treeElementsString)).sendToTarget();
		Utils.dismissProgressDialog();
	}
    
    /**
     * 初始化单位树等
     */
    private void init(List<String> elementsString){
    	// Each call rebuilds the whole first level from the given rows, so the last message to
    	// arrive decides what is shown.
    	List<TreeElement> treeElements = TreeElementParser.getTreeElements(elementsString);
		treeView.initData(this,treeElements, tag);
    }
    
    /**
     * 单位树点击事件，获取子部门
     */
    private int nextLevel;
	private int parentId ;
	private void getChildElements(){
		UnitDepTreeView.ParentItemClickListener parentItemClickListener = new UnitDepTreeView.ParentItemClickListener() {
			
			@Override
			public void onParentItemClick(int pos, UnitDepTreeViewAdapter adapter,
					View v) {
				Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
				adapter.setSelectedPosition(pos);
				adapter.notifyDataSetInvalidated();
				TreeElement element = (TreeElement) adapter.getItem(pos);
				// These fields hand the child level and parent id to getChildThread; a non-numeric
				// id makes parseInt throw here. Example: tapping a level-1 unit with id "42" loads
				// level-2 rows whose parent is 42.
				nextLevel = element.getLevel() +1;
				parentId = Integer.parseInt(element.getId());
				unitId = parentId;
				unitName = element.getData().getName();
				new getChildThread().start();
			}
		};
		treeView.setParentItemClickCallBack(parentItemClickListener);
	  
	  	UnitDepTreeViewAdapter.onItemClickListener onItemClick = new UnitDepTreeViewAdapter.onItemClickListener() {
		  
		  @Override
		  public void onMyItemClickListener(int pos, TreeElement element,
				  View v) {
			  // elementsState is kept index-for-index with the shown rows, so pos finds the tapped
			  // row's flag. An unticked row becomes ticked and its name and id are appended to the
			  // list tag picks; a ticked row is unticked and removeItem drops it by id.
			  if(treeView.elementsState.get(pos).get("isChecked") == false){
				  treeView.elementsState.get(pos).put("isChecked", true);
				  if(tag == 1){
					  Map<String,String> map = new HashMap<String, String>();
					  map.put("depName", element.getData().getName());
					  map.put("depId", element.getData().getId()+"");
					  departmentList.add(map);
				  }else if(tag == 2){
					  Map<String,String> map = new HashMap<String, String>();
					  map.put("depName", element.getData().getName());
					  map.put("depId", element.getData().getId()+"");
					  copyDepartmentList.add(map);
				  }
			  }else{
				  Log.i("traa", "come in:");
				  treeView.elementsState.get(pos).put("isChecked", false);
				  removeItem(element.getData().getId(),tag);
			  }
			  // Each tick reveals the OK/Cancel bar and rebinds its listeners;
			  // notifyDataSetChanged then redraws the checkbox from the changed flag.
			  initView();
			  treeView.adapter.notifyDataSetChanged();
		  };
	  };
	  // The adapter is created in the view's constructor, so it exists once setContentView has
	  // inflated the layout.
	  treeView.adapter.setOnItemClickCallBack(onItemClick);
	}
	
    /**
     * 去掉选择的元素
     */
    private void removeItem(int id,int tag){
    	if(tag == 1){
    		for(int i = 0; i < departmentList.size(); i ++){
    			// Ids are compared as text: id 7 matches the stored "7", which the click handler
    			// wrote with getId()+"".
    			if(departmentList.get(i).get("depId").equals(id+"") ){
    				departmentList.remove(i);
    			}
    		}
    	}else if(tag == 2){
    		for(int i = 0; i < copyDepartmentList.size(); i ++){
    			if(copyDepartmentList.get(i).get("depId").equals(id+"")){
    				copyDepartmentList.remove(i);
    			}
    		}
    	}
    }
    
	//获取某单位的所有部门子节点
    private void getDataDynamic(int level,int parentId){
    	// Clearing first means the rows sent to the view are only this parent's children; the
    	// first load's rows are gone from the list.
    	treeElementsString.clear();
    	
    	int pageNo = 1;
			// Sub-units of parentId (unit type 1, up to 100) are added before its departments, so
			// they are listed above them under the parent.
			PageData pdUnit = service.getUnitList(parentId,1,100, pageNo++);
			PageData pdDep = service.getDepartmentList(parentId);
			
			for (int i = 0; i < pdUnit.getList().size(); i++) {
				Unit unit = (Unit) pdUnit.getList().get(i);
				unitStr(level, parentId, unit);
			}
			for (int i = 0; i < pdDep.getList().size(); i++) {
				Department department = (Department) pdDep.getList().get(i);
				// pdDepTmp must hold this department's own sub-departments before departmentStr
				// reads its size to set hasChild, so the fetch comes first.
				pdDepTmp.getList().clear();
				pdDepTmp.addPageData(service.getDepartmentList(department.getDepartmentId()));
				departmentStr(level, parentId, department);
			}
		
		 // Parsed on this thread into the static field that the view's message-15 handler reads on
		 // the main thread, where it inserts the rows below the tapped one.
		 childElements =TreeElementParser.getTreeElements(treeElementsString);
	 
		 
		 treeView.aHandler.sendEmptyMessage(15);
	}
    
    public static List<TreeElement> childElements;
	/**
	 * 生成单位树
	 * @param unit
	 */
	private void unitStr(int level,int parentId, Unit unit){
		 // Units always get hasChild true, so every unit row can be tapped to load children, even
		 // if none come back.
		 boolean hasChild = true;
		    
		    // Fields joined by the separator: id, level, "id,name,check state", last-level flag,
		    // hasChild, open flag, parent id. Example: unit 42 named A at level 1 gives
		    // 42▕→1▕→42,A,0▕→false▕→true▕→false▕→-1.
		    StringBuilder sb = new StringBuilder();
		    sb.append(unit.getUnitId());
		    sb.append("▕→");
		    sb.append(level);
		    sb.append("▕→");
		    sb.append(unit.getUnitId() + ",");
		    sb.append(unit.getUnitName());
		    sb.append(",0");//是否选中：0为不选中，1为半选中，2为全选中
		    sb.append("▕→");
		    sb.append("false");//是否最后一层
		    sb.append("▕→");
		    sb.append(""+hasChild );
		    sb.append("▕→");
		    sb.append("false");//是否打开
		    sb.append("▕→");
		    // Top-level rows get parent -1 whatever parentId is passed.
		    if(level == 1){
		    	sb.append(-1);
		    }else{
		    	sb.append(parentId);
		    }
		    treeElementsString.add(sb.toString());
		    Log.i("STR","unit:"+sb.toString());
	}
	
	
	/**
	 * 生成部门树
	 * @param department
	 */
	private void departmentStr(int level,int parentId, Department department){
		 // Unlike units, a department is shown as a parent only when pdDepTmp, filled just before
		 // this call, holds at least one sub-department.
		 boolean hasChild = false;
		    if(pdDepTmp.getList().size()>0){
		    	hasChild = true;
		    }
		    StringBuilder sb = new StringBuilder();
		    sb.append(department.getDepartmentId());
		    sb.append("▕→");
		    sb.append(level);
		    sb.append("▕→");
		    sb.append(department.getDepartmentId() + ",");
		    sb.append(department.getDepartmentName());
		    sb.append(",0");//是否选中：0为不选中，1为半选中，2为全选中
		    sb.append("▕→");
		    sb.append("false");
		    sb.append("▕→");
		    sb.append(""+hasChild );
		    sb.append("▕→");
		    sb.append("false");
		    sb.append("▕→");
		    sb.append(parentId);
		    treeElementsString.add(sb.toString());
		    Log.i("STR","dep:"+sb.toString());
	}
	
	
	 public static void initDepartment(){
	    	// Empties both shared selections in place, so any reference to these list objects,
	    	// including one an open screen is editing, sees them cleared.
	    	Variable.departmentList.clear();
	    	Variable.copyDepartmentList.clear();
	 }
	    
    
	/**
	 * 初始化树图
	 */
	class UpdateThread extends Thread {
		/**
		 * Looper.prepare lets code on this thread create Handlers, such as the progress dialog
		 * helper might. loop() quits once what was queued is handled, so the thread ends.
		 */
		public void run(){
			Looper.prepare();
			getUnitList(-1, -1, -1);
			handler.obtainMessage(0, new ArrayList<String>(treeElementsString)).sendToTarget();
			Utils.dismissProgressDialog();
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
	}
	
	/**
	 * Works like UpdateThread but sends nothing to handler: getDataDynamic signals the tree view
	 * itself, and nextLevel and parentId are read here after the click handler set them.
	 */
	class getChildThread extends Thread{
		public void run(){
			Looper.prepare();
			getDataDynamic(nextLevel, parentId);
			Utils.dismissProgressDialog();
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
	}
}
