/*
 * Lets the user pick a unit from a tree and, on submit, stores the choice in Variable.unitId and
 * Variable.unitName. UpdateThread walks up from the starting unit list through each super id,
 * encodes every unit as a row string, and posts copies of the rows to handler, which parses them
 * into the TreeView on the UI thread. Tapping a parent row selects it and starts getChildThread.
 * That thread replaces the rows with the tapped unit's children and hands them to the tree through
 * the static childElements.
 */
package com.selritia.jxt_hbedu.client.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.selritia.jxt_hbedu.client.datamodel.user.Unit;
import com.selritia.jxt_hbedu.client.service.user.UserService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UnitActivity extends Activity {
	private Activity activity = this;
	private UserService service = new UserService(activity);
	private TreeView treeView;
	/** Builds the tree from the copy of the rows that the loader sent with the message. */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			init((List<String>) msg.obj);
		}
	};
	
	class UpdateThread extends Thread {
		@Override
		public void run(){
			// The looper at the end quits once what was queued is handled, so the thread ends after the load.
			Looper.prepare();
			
			getUnitList(-1,-1,-1);
			
			// After the recursion this message carries the same rows as the outermost call's
			// message, so the tree ends on the full list.
			handler.obtainMessage(0, new ArrayList<String>(treeElementsString)).sendToTarget();
			Utils.dismissProgressDialog();
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
    }
	
	class getChildThread extends Thread {
		@Override
		public void run() {
			// Reads nextLevel and parentId, which the parent click listener sets just before
			// starting the thread.
			Looper.prepare();
			getDataDynamic(nextLevel, parentId);
			Utils.dismissProgressDialog();
			new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
			Looper.loop();
		}
	}

	public static List<TreeElement> childElements;

	/** 父子节点函数层级, 递归第一层 */
	private int level = 1;
	List<String> treeElementsString = new ArrayList<String>();
	/** Parent --> Child */
	private int nextLevel;
	private int parentId;
	/** 单位ID */
	private int unitId = -1;
	/** 单位名称 */
	private String unitName = "";

	/** 递归获取单位 */
	public void getUnitList(int parentId, int isUnit, int dpType) {
		
		// Asks for the units under parentId with the given isUnit and the arguments 160 and 1; the
		// response's super id drives the recursion.
		PageData pd = service.getUnitList(parentId, isUnit, 160, 1);
		// The super id's units are added first, so ancestor rows come before this page's rows, and
		// recursion stops at a super id of -1. For a start page with super id 5 whose own super id
		// is -1, the rows of 5's page are listed first, then the start page's rows.
		if(pd.getSuperId()!=-1){
			getUnitList(pd.getSuperId(), 0, -1);
		}
		for (int i = 0; i < pd.getList().size(); i++) {
			Unit unit = (Unit) pd.getList().get(i);
			// level is always 1 here, so unitStr writes parent -1 and the unit id passed as parent
			// is not stored.
			unitStr(level, unit.getUnitId(), unit);
		}
		// Each recursion level posts its own message with a copy of the rows so far, so init can
		// run several times, on partially built lists, while this thread goes on changing them.
		handler.obtainMessage(0, new ArrayList<String>(treeElementsString)).sendToTarget();
		Utils.dismissProgressDialog();
	}

	private void unitStr(int level, int parent, Unit u) {
		// Every row is marked expandable without checking whether the unit has children.
		boolean hasChild = true;
		StringBuilder sb =new StringBuilder();

		sb.append(u.getUnitId()).append("▕→");
		sb.append(level).append("▕→");
		sb.append("0,").append(u.getUnitName()).append(",0").append("▕→");
		sb.append("false").append("▕→");
		sb.append(hasChild+"").append("▕→");
		sb.append("false").append("▕→");
		// Rows at level 1 are roots with parent -1. Deeper rows from getDataDynamic keep the
		// tapped unit's id; for example, the children of unit 7 at level 1 get level 2 and parent
		// 7.
		if(level==1){
			sb.append(-1);
		}else{
			sb.append(parent);
		}
		
		treeElementsString.add(sb.toString());
	}
	
	/** 初始化树结构数据 */
	private void init(List<String> elementsString) {
		List<TreeElement> elements = TreeElementParser.getTreeElements(elementsString);
		treeView.initData(this, elements);
	}
	
	/** 点击节点获取节点内容回调 */
	private void getChildElements() {
		TreeView.ParentItemClickListener parentItemClickListener = new TreeView.ParentItemClickListener() {
			@Override
			public void onParentItemClick(int position, TreeViewAdapter treeViewAdapter, View view) {
				Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
				treeViewAdapter.setSelectedPosition(position);
				treeViewAdapter.notifyDataSetInvalidated();	
				TreeElement element = (TreeElement) treeViewAdapter.getItem(position);
				nextLevel = element.getLevel() + 1;
				parentId = Integer.parseInt(element.getId());			
				unitId = parentId;
				TreeElement.Data data = element.getData();
				unitName= data.getName();
				new getChildThread().start();
			}
		};	
		
		TreeView.LastLevelItemClickListener lastItemClickListener = new TreeView.LastLevelItemClickListener() {
			@Override
			public void onLastLevelItemClick(int position, TreeViewAdapter treeViewAdapter, View view) {
				treeViewAdapter.setSelectedPosition(position);
				TreeElement element = (TreeElement) treeViewAdapter.getItem(position);
				// A leaf tap only updates the selection fields read by submit, and nothing is
				// loaded.
				unitId = Integer.parseInt(element.getId());
				TreeElement.Data data = element.getData();
				unitName = data.getName();
				
			}
		};
		treeView.setParentItemClickCallBack(parentItemClickListener);
		treeView.setLastLevelItemClickCallBack(lastItemClickListener);
	}
	
	private void getDataDynamic(int level, int parentId) {
		// Clearing drops the rows UpdateThread built, so childElements holds only the tapped
		// unit's children. They are parsed off the UI thread and signalled to the tree with 14.
		treeElementsString.clear();
		PageData pdUnit = service.getUnitList(parentId, 1, 100, 1);
		for (int i = 0; i < pdUnit.getList().size(); i++) {
			Unit unit = (Unit) pdUnit.getList().get(i);
			unitStr(level, parentId, unit);
		}
		childElements = TreeElementParser.getTreeElements(treeElementsString);
		treeView.mHandler.sendEmptyMessage(14);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_tree);
		TopBar topBar = new TopBar(this);
		topBar.bindData();
		treeView = (TreeView) findViewById(R.id.unit_tree);
		initView();
		initData();
		getChildElements();
	}
	
	private void initView() {

		findViewById(R.id.unit_tree_summit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Variable.unitId = unitId;
				Variable.unitName = unitName;
				finish();
			}
		});
		
		findViewById(R.id.unit_tree_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves Variable.unitId and Variable.unitName as they were.
				finish();
			}
		});
	}

	private void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}
}
