/*
 * Lets the user pick a department of the current unit from a tree and hands the choice back
 * through Variable's static fields. A background UpdateThread loads the top departments of
 * Variable.unitId, encodes each as a row string in treeElementsString, and signals handler so the
 * UI thread parses the rows into the TreeView. Tapping a parent row records it as the selection
 * and starts getChildThread, which rebuilds treeElementsString with that department's children and
 * hands them over through the static childElements. For every row the children are fetched into
 * pdDepTmp first, so departmentStr can mark whether the row can expand.
 */
package com.selritia.jxt_hbedu.client.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.contact.TreeElement;
import com.selritia.jxt_hbedu.client.activity.contact.TreeElementParser;
import com.selritia.jxt_hbedu.client.activity.contact.TreeView;
import com.selritia.jxt_hbedu.client.activity.contact.TreeViewAdapter;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.user.Department;
import com.selritia.jxt_hbedu.client.service.user.UserService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DepartmentActivity extends Activity {
	private Activity activity = this;
	private UserService service = new UserService(activity);
	private TreeView treeView;
	private PageData pageData;

	/**
	 * Created while the activity is built on the main thread, so init runs there and may touch
	 * treeView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			init();
		}
	};
	
	class UpdateThread extends Thread {
		@Override
		public void run(){
			Looper.prepare();
			
			// Variable.unitId is the field UnitActivity's submit button writes, so the tree shows
			// that unit's departments.
			pageData = service.getDepartmentList(Variable.unitId);
			
			for (int i = 0; i < pageData.getList().size(); i++) {
				Department depar = (Department) pageData.getList().get(i);
				// pdDepTmp must be cleared and refilled with this department's children before
				// departmentStr reads it; otherwise the row would take its expand flag from the
				// previous department.
				pdDepTmp.getList().clear();
				pdDepTmp.addPageData(service.getDepartmentList(depar.getDepartmentId()));
				// Top-level rows get parent -1, as in UnitActivity, so collapsing one finds only its
				// children and not the row itself.
				departmentStr(level, -1, depar);
			}
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
			// The looper quits once what was queued is handled, so the thread ends after the load.
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
    }

	class getChildThread extends Thread {
		@Override
		public void run() {
			// Runs like UpdateThread and reads nextLevel and parentId, which the parent click
			// listener sets just before starting it.
			Looper.prepare();
			getDataDynamic(nextLevel, parentId);
			Utils.dismissProgressDialog();
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
	}
	
	/**
	 * Static and rewritten by each child load; the signal sent to treeView.mHandler comes after
	 * the write.
	 */
	public static List<TreeElement> childElements;
	/** 父子节点函数层级, 递归第一层 */
	private int level = 1;
	
	private PageData pdDepTmp = new PageData();
	
	List<String> treeElementsString = new ArrayList<String>();
	/** Parent --> Child */
	private int nextLevel;
	private int parentId;
	/** 部门ID */
	private int departmentId = -1;
	/** 部门名称 */
	private String departmentName = "";

	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.department_tree);
		TopBar topBar = new TopBar(this);
		topBar.bindData();
		treeView = (TreeView) findViewById(R.id.department_tree);
		initData();
		initView();
		getChildElements();
	}

	private void initView() {
		
		findViewById(R.id.department_tree_summit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no row was tapped, submit writes the initial -1 and an empty name, while
				// cancel writes -1 and the all-departments label.
				Variable.departmentId = departmentId;
				Variable.departmentName = departmentName;
				finish();
			}
		});
		
		findViewById(R.id.department_tree_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Variable.departmentId = -1;
				Variable.departmentName = "所有部门";
				finish();
			}
		});
	}

	private void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		
		new UpdateThread().start();
	}
	
	private void getDataDynamic(int level, int parentId) {
		int dep = parentId;
		PageData pd;
		treeElementsString.clear();
		// For parentId 0 the rows come from the first department's own list when its id is 1009,
		// and otherwise from the list for 0; either way they get parent 0. Any other parentId
		// loads its own list and uses itself as the parent.
		if (parentId == 0) {
			pd = service.getDepartmentList(parentId);
			dep = ((Department) pd.getList().get(0)).getDepartmentId();
			if (dep == 1009) {
				pd.getList().clear();
				pd = service.getDepartmentList(dep);
				dep = 0;
			} else {
				dep = 0;
			}
		} else {
			pd = service.getDepartmentList(parentId);
		}
		
		for (int i = 0; i < pd.getList().size(); i++) {
			Department depar = (Department) pd.getList().get(i);
			pdDepTmp.getList().clear();
			pdDepTmp.addPageData(service.getDepartmentList(depar.getDepartmentId()));
			departmentStr(level, dep, depar);
		}

		// Parsed here, off the UI thread, and then signalled to the tree with 13. The rows from
		// UpdateThread are gone because treeElementsString was cleared above.
		childElements = TreeElementParser.getTreeElements(treeElementsString);
		treeView.mHandler.sendEmptyMessage(13);

	}

	/**
	 * Appends one row: id, level, the name wrapped as 0,name,0, false, the expand flag, false and
	 * parent, joined by ▕→. For example, department 12 named A at level 1 with parent -1 and
	 * children gives 12▕→1▕→0,A,0▕→false▕→true▕→false▕→-1.
	 */
	private void departmentStr(int level, int parent, Department d) {
		boolean hasChild = false;
		if (pdDepTmp.getList().size() > 0) {
			hasChild = true;
		}
		int departmentId= d.getDepartmentId() ;
		String departmentName= d.getDepartmentName() ;
		String isBind = hasChild+"";
		int parentId = parent;
		treeElementsString.add(departmentId
							+ "▕→"
							+ level
							+ "▕→" 
							+ "0,"
							+departmentName
							+ ",0"
							+ "▕→"
							+ "false"
							+ "▕→"
							+ isBind
							+ "▕→"
							+ "false"
							+ "▕→" + parentId);
	}

	private void init() {
		List<TreeElement> elements = TreeElementParser.getTreeElements(treeElementsString);
		treeView.initData(this, elements);
	}

	private void getChildElements() {

		
		TreeView.ParentItemClickListener parentItemClickListener = new TreeView.ParentItemClickListener() {
			@Override
			public void onParentItemClick(int position, TreeViewAdapter treeViewAdapter, View view) {
				Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
				treeViewAdapter.setSelectedPosition(position);
				treeViewAdapter.notifyDataSetInvalidated();	
				TreeElement element = (TreeElement) treeViewAdapter.getItem(position);
				nextLevel = element.getLevel() + 1;
				// The row id is parsed as an int; it is the department id that departmentStr
				// wrote.
				parentId = Integer.parseInt(element.getId());			
				departmentId = parentId;
				Log.i("uus", "departmentId---------------:" + departmentId);
				TreeElement.Data data = element.getData();
				departmentName = data.getName();
				new getChildThread().start();
				
			}
		};	
		
		TreeView.LastLevelItemClickListener lastItemClickListener = new TreeView.LastLevelItemClickListener() {
			@Override
			public void onLastLevelItemClick(int position, TreeViewAdapter treeViewAdapter, View view) {
				treeViewAdapter.setSelectedPosition(position);
				treeViewAdapter.notifyDataSetInvalidated();
				
				TreeElement element = (TreeElement) treeViewAdapter.getItem(position);
				// A leaf tap only changes the selection fields read by submit, and nothing is
				// loaded.
				departmentId = Integer.parseInt(element.getId());
				
				TreeElement.Data data = element.getData();
				departmentName = data.getName();
				Log.i("uus", "departmentId==========:" + departmentId);
				
			}
		};
		treeView.setParentItemClickCallBack(parentItemClickListener);
		treeView.setLastLevelItemClickCallBack(lastItemClickListener);
	}
}
