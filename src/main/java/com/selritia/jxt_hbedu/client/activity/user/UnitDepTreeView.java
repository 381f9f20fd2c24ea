/*
 * Shows a tree as a flat ListView: currentElements holds the shown rows and elementsState their
 * checked flags at the same indexes, and both list objects are shared with UnitDepTreeViewAdapter,
 * so they are changed in place and always together. initData shows the level-1 elements, ticking
 * those whose id is in the Variable selection for the tag. Tapping a closed parent asks
 * parentItemClickCallBack to load children and remembers the row in witchOne; the children arrive
 * as message 15 on aHandler and are inserted just below it. Tapping an open parent removes its
 * shown descendants.
 */
package com.selritia.jxt_hbedu.client.activity.user;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.activity.contact.TreeElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitDepTreeView extends ListView implements AdapterView.OnItemClickListener{
	
	String TAG = "TreeView";
	List<TreeElement> treeElements = null;
	List<TreeElement> currentElements = null;
	public List<Map<String, Boolean>> elementsState = null;
	List<TreeElement> tempElements = null;
	LastLevelItemClickListener itemClickCallBack;
	ParentItemClickListener parentItemClickCallBack;
	TreeViewOnScrollListener treeViewOnScrollListenerCallBack;
	UnitDepTreeViewAdapter adapter = null;
	private int tag;//1通知部门，2抄送部门
	
	
	/**
	 * Created with the view on the main thread, so loader threads can post here; message 15 reads
	 * the static UnitDepActivity.childElements, which must be set before sending.
	 */
	public Handler aHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 15:
				addChildView(UnitDepActivity.childElements);
				break;
			default:
				break;
			}
		};
	};
	
	//-----解耦
	public interface LastLevelItemClickListener
	{
		public void onLastLevelItemClick(int position,UnitDepTreeViewAdapter adp,View view);
	}
	
	public interface ParentItemClickListener
	{
		public void onParentItemClick(int position,UnitDepTreeViewAdapter adp,View view);
	}
	
	public interface TreeViewOnScrollListener
	{
		public void onScrollStateChanged(AbsListView view, int scrollState);
	}

	public UnitDepTreeView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		
		treeElements = new ArrayList<TreeElement>();
		currentElements = new ArrayList<TreeElement>();
		elementsState = new ArrayList<Map<String, Boolean>>();
		adapter = new UnitDepTreeViewAdapter(context, currentElements, elementsState);
		
		setAdapter(adapter);
		
		// Default no-op, so tapping a row without children does nothing until
		// setLastLevelItemClickCallBack replaces it.
		itemClickCallBack = new LastLevelItemClickListener(){
			@Override
			public void onLastLevelItemClick(int position, UnitDepTreeViewAdapter adp,
					View view) {}};
		setOnItemClickListener(this);
	}
	
	public void initData(Context context,List<TreeElement> treeElements,int tag){
		// addedChildElements is created here, so initData must run before any message 15 arrives.
		addedChildElements = new ArrayList<TreeElement>();
		this.treeElements = treeElements;
		this.tag = tag;
		getFirstLevelElements(context);
		adapter.notifyDataSetChanged();
	}
	
	public void setLastLevelItemClickCallBack(LastLevelItemClickListener itemClickCallBack)
	{
		this.itemClickCallBack = itemClickCallBack;
	}
	
	public void setParentItemClickCallBack(ParentItemClickListener  parentItemClickCallBack)
	{
		this.parentItemClickCallBack = parentItemClickCallBack;
	}
	
	public void setOnScrollListenerCallBack(TreeViewOnScrollListener treeViewOnScrollListenerCallBack)
	{
		this.treeViewOnScrollListenerCallBack = treeViewOnScrollListenerCallBack;
	}
	
	//-----树操作  
	/**
	 * 是否已经选中
	 * @param depId
	 * @param tag 1表示发送部门，2表示抄送部门
	 * @return
	 */
	private boolean contain(int depId,int tag) {
		// Linear scan of the shared selection; stored depId strings are parsed, so a non-numeric
		// one throws NumberFormatException. Any tag other than 1 or 2 yields false.
		if(tag == 1){
			int length = Variable.departmentList.size();
			for(int i = 0; i < length; i++){
				if(Integer.parseInt(Variable.departmentList.get(i).get("depId")) == depId){
					return true;
				}
			}
		}else if(tag == 2){
			int length = Variable.copyDepartmentList.size();
			for(int i = 0; i < length; i++){
				if(Integer.parseInt(Variable.copyDepartmentList.get(i).get("depId")) == depId){
					return true;
				}
			}
		}
		return false;
	}
	
	public void getFirstLevelElements(Context context)
	{
		int size = treeElements.size();
		if(currentElements == null)
		{
			currentElements = new ArrayList<TreeElement>();
		}
		if(elementsState == null)
		{
			elementsState = new ArrayList<Map<String,Boolean>>();
		}
		// Cleared rather than replaced, because the adapter keeps the same list objects it got in
		// the constructor.
		currentElements.clear();
		elementsState.clear();
		for(int i = 0; i < size; i++)
		{
			if(treeElements.get(i).getLevel() == 1){
				currentElements.add(treeElements.get(i));
				Map<String, Boolean> map = new HashMap<String, Boolean>();
				if(contain(treeElements.get(i).getData().getId(),tag)){
					map.put("isChecked", true);
				}else{
					map.put("isChecked", false);
				}
				elementsState.add(map);
			}
		}
	}
	
	private List<TreeElement> getChildElementsFromAllById(String parentId)
	{
		tempElements = new ArrayList<TreeElement>();
		int size = currentElements.size();
		for(int i = 0; i < size; i++)
		{
			// Only shown rows are searched, and parent ids compare as text ignoring case.
			if(currentElements.get(i).getParentId().equalsIgnoreCase(parentId))
			{
				tempElements.add(currentElements.get(i));
			}
		}
		return tempElements;
	}
	
	
	
	
	private boolean delAllChild(String parentId){
		Log.i("STR", "parentId:"+parentId);
		List<TreeElement> childElments = getChildElementsFromAllById(parentId);
		for (int i = 0; i < childElments.size(); i++) {
			// fold true means a row is open; open children are closed first and their own shown
			// rows removed, depth first, before this level's children go.
			if(childElments.get(i).fold){
				childElments.get(i).fold = false;
				delAllChild(childElments.get(i).getId());
			}
		}
		for (int i=0;i<currentElements.size();i++) {
			for (int j = 0;j<childElments.size();j++) {
				if (currentElements.get(i).getId() == childElments.get(j).getId()) {
					// Rows leave both lists at the same index to keep them paired.
					currentElements.remove(i);
					elementsState.remove(i);
				}
			}
		}
		addedChildElements.clear();
		adapter.notifyDataSetChanged();
		return true;
	}
	
	List<TreeElement> addedChildElements;
	private void addChildView(List<TreeElement> childElements){
			if(stateTmp == null){
				stateTmp = new ArrayList<Map<String,Boolean>>();
			}
			stateTmp.clear();
			for(int i=0;i<childElements.size(); i++){
				addedChildElements.add(childElements.get(i));
				Map<String, Boolean> map = new HashMap<String, Boolean>();
				if(contain(childElements.get(i).getData().getId(),tag)){
					map.put("isChecked", true);
				}else{
					map.put("isChecked", false);
				}
				stateTmp.add(map);
			}
			
			// Inserts right below the tapped row. Example: a parent at index 3 with two children
			// puts them at 4 and 5 and moves the old row 4 to 6; stateTmp is built in the same
			// order so the flags stay paired.
			currentElements.addAll(witchOne + 1, childElements);
			elementsState.addAll(witchOne + 1, stateTmp);
			
		adapter.notifyDataSetChanged();
	}
	
	
	private  int witchOne;
	private List<Map<String,Boolean>> stateTmp = null;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		TreeElement element = currentElements.get(position);
		if(element.isHasChild())
		{
			if(!element.isFold())
			{
				// The callback must be set first, or a null reference is called here. The insert
				// happens later on the main thread, after witchOne is assigned below.
				parentItemClickCallBack.onParentItemClick(position, adapter, view);
				witchOne = position;
			}
			else if(element.fold)
			{
				boolean result = delAllChild(element.getId());
				if(!result){
					return;
				}
			}
			// Toggled after loading starts or children are removed, so the next tap on this row
			// does the opposite.
			element.setFold(!element.isFold());
			adapter.notifyDataSetChanged();
		}
		else
		{
			itemClickCallBack.onLastLevelItemClick(position, adapter, view);
		}
	}
}
