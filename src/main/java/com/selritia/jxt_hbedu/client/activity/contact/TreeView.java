/*
 * A ListView that shows a tree as flat rows, one row per visible node, held in currentElements, a
 * list it shares with its adapter. initData stores the full node list and shows only level-1
 * nodes. A click on a leaf goes to the last-level callback. A click on a collapsed parent calls
 * the parent-click callback and records the row in witchOne; children arrive later through
 * mHandler and are inserted just below that row. A click on an expanded parent removes its shown
 * descendants recursively.
 */
package com.selritia.jxt_hbedu.client.activity.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selritia.jxt_hbedu.client.activity.user.DepartmentActivity;
import com.selritia.jxt_hbedu.client.activity.user.UnitActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * TreeView,实现树行结构
 * */
public class TreeView extends ListView implements AdapterView.OnItemClickListener{
	//日志标识
	String TAG = "TreeView";
	//树形结构数据源
    List<TreeElement> treeElements = null;
    //当前列表显示数据源
    List<TreeElement> currentElements = null; 
    //查找子节点时的临时列表
    List<TreeElement> tempElements = null;
	List<TreeElement> treeElementsToDel;


	/**
	 * Gathers every child row inserted by addChildView; delAllChild empties it as a whole, not per
	 * subtree.
	 */
	List<TreeElement> addedChildElements;


	//ListView视图适配器
    TreeViewAdapter adapter = null;
	//最近一次展开的父节点位置
	private int witchOne;

	/**
	 * 子节点数据加载完成后插入到列表中
	 * */
	public Handler mHandler = new Handler(){
		// The Handler is built with no Looper argument, so it runs on the thread that creates the
		// view, normally the UI thread. That makes addChildView change the adapter's list on that
		// thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The sender must fill the static childElements list of DepartmentActivity (what 13)
			// or UnitActivity (what 14) before it sends the message; any other what value is
			// ignored.
			case 13:
				addChildView(DepartmentActivity.childElements);
				break;
			case 14:
				addChildView(UnitActivity.childElements);
				break;
			default:
				break;
			}
		}
	};

    //构造函数
    public TreeView(Context context,AttributeSet set){
    	super(context,set);
    	treeElements = new ArrayList<TreeElement>();
    	currentElements = new ArrayList<TreeElement>();
    	// The adapter holds this exact list object, so getFirstLevelElements clears it rather than
    	// replacing it, and every change shows up after notifyDataSetChanged.
    	adapter = new TreeViewAdapter(context,currentElements);
    	setAdapter(adapter);
    	// This no-op default keeps leaf clicks from hitting null before
    	// setLastLevelItemClickCallBack is called. parentItemClickCallBack has no default, so it
    	// must be set before any collapsed parent is clicked.
    	itemClickCallBack = new LastLevelItemClickListener() {		//最后一级节点点击
			public void onLastLevelItemClick(int position,
					TreeViewAdapter adapter,View view) {
			}
		};

    	setOnItemClickListener(this);
    }
    
    /**
     * 向TreeView中添加数据，树形结构中数据的个体为TreeElement
     * 
     * @param treeData 树形结构数据
     */
    public void initData(Context context,List<TreeElement> treeData) {
    	// addedChildElements is only created here, and addChildView and delAllChild both use it, so
    	// initData must run before any node is expanded.
    	addedChildElements = new ArrayList<TreeElement>();
    	// The caller's list is kept as is, not copied, and only level-1 entries are read from it.
    	this.treeElements = treeData;
		getFirstLevelElements(context);
		adapter.notifyDataSetChanged();
    }
    
    /**
     * Item点击回掉函数
     * */
    LastLevelItemClickListener itemClickCallBack;
    public void setLastLevelItemClickCallBack(LastLevelItemClickListener itemClickCallBack){
    	this.itemClickCallBack = itemClickCallBack;
    }
    //在TreeView中元素的点击事件接口类
    public interface LastLevelItemClickListener{
    	void onLastLevelItemClick(int position,TreeViewAdapter adapter,View clickedView);
    }
    
    /**
     * 设置TreeView中节点被点击时的操作类
     */
    ParentItemClickListener parentItemClickCallBack;
	public void setParentItemClickCallBack(
			ParentItemClickListener parentItemClickCallBack) {
		this.parentItemClickCallBack = parentItemClickCallBack;
	}
	//节点被点击时的回调函数
	public static interface ParentItemClickListener {
		public abstract void onParentItemClick(int position, TreeViewAdapter adapter,View clickedView);
	}
	
	/**
     * TreeView滚动监听回调函数
     * */
    TreeViewOnScrollListener treeViewOnScrollListenerCallBack;
    public void setOnScrollListenerCallBack(TreeViewOnScrollListener treeViewOnScrollListenerCallBack){
    	this.treeViewOnScrollListenerCallBack = treeViewOnScrollListenerCallBack;
    }
    
    //滚动接口
    public interface TreeViewOnScrollListener{
    	void onScrollStateChanged(AbsListView view, int scrollState);
    }
    
    /**
     * 获得TreeView第一层的数据
     * */
    public void getFirstLevelElements(Context context){
    	int size = treeElements.size();
    	if(currentElements == null){
    		currentElements = new ArrayList<TreeElement>();
    	}
    	//每次重建时清空数据
    	currentElements.clear();
		for(int i=0;i<size;i++){
			// Only level-1 nodes start out visible; deeper nodes appear only when addChildView
			// inserts them.
			if(treeElements.get(i).getLevel() == 1){ //第一层级
				currentElements.add(treeElements.get(i));
			}
		}
    }
    
    /**
     * 从当前显示的数据中已知父节点ID，获得其下一层的子节点
     * @param parentId 父节点ID
     */
    private List<TreeElement> getChildElementsFromAllById(String parentId) {
    	// Searches the shown rows, not treeElements, so only children already on screen are found;
    	// ids are compared ignoring case. Each call replaces tempElements with a new list.
    	tempElements = new ArrayList<TreeElement>();
		int size = currentElements.size();
		for(int i=0;i<size;i++){
			if(currentElements.get(i).getParentId().equalsIgnoreCase(parentId)){
				tempElements.add(currentElements.get(i));
			}
		}
		
		return tempElements;
	}

	/**
     * 删除此节点下所有子节点，包括子节点下的子节点，递归实现
     * */
	private boolean delAllChild(String parentId) {
		//记录一层子节点
		List<TreeElement> childElments = getChildElementsFromAllById(parentId);
		//删除每个子节点下的所有已展开节点和正在展开节点的子节点
		for(int j=0;j<childElments.size();j++){
			// An expanded child is first collapsed and its own subtree removed, so grandchildren
			// leave the list before the child rows do.
			if(childElments.get(j).fold){
				//将所有展开节点全部都收缩
				childElments.get(j).fold = false;
				delAllChild(childElments.get(j).getId());//递归删除子子树
			}
		}
		//删除列表数据中某个元素的位置
		for(int i=0;i<currentElements.size();i++){
			for(int j=0;j<childElments.size();j++){
				if(currentElements.get(i).getId() == childElments.get(j).getId()){
					currentElements.remove(i);
				}
			}
		}	
		
		
		addedChildElements.clear();
		adapter.notifyDataSetChanged();
		
		return true;
	}

	/**
     * 在指定位置插入一层数据
     * */
	private void addChildView(List<TreeElement> childElements) {
		
		for(int i=0;i<childElements.size();i++){
			addedChildElements.add(childElements.get(i));
		}
		// Rows go right after the parent's row: if witchOne is 2 and three children arrive, they
		// take rows 3, 4 and 5, and older rows 3 and on move down by three.
		currentElements.addAll(witchOne + 1, childElements);
		adapter.notifyDataSetChanged();
	}


	/**
     * 通过点击的View来改变TreeElement的数据结构，然后改变TreeView显示的数据
     * 从而达到treeElements收缩和扩展
     * */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//取得点击的TreeElement
		TreeElement element = currentElements.get(position);
		// A node with no children never changes fold; it only reports the click.
		if(!element.isHasChild()){
			itemClickCallBack.onLastLevelItemClick(position,adapter,view);
		}else{
			//树节点收缩
			if(element.isFold()){
				boolean success = false;
				if (element.fold) {
					success = delAllChild(element.getId());
					if(!success){
						return;
					}
				}
			}else{
				// The callback is expected to load the children and post message 13 or 14. That
				// message runs only after this method returns, so setting witchOne after the call
				// is still in time.
				parentItemClickCallBack.onParentItemClick(position,adapter,view);
				witchOne = position;
			}
			// fold flips at click time in both branches, before any children have arrived.
			element.setFold(!element.isFold());
			adapter.notifyDataSetChanged();
		}
	}





}
