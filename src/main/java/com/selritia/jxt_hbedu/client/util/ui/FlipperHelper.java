/*
 * Shows paged data as a row of list views inside a ViewFlipper, one child per page, turned by
 * horizontal flings. bindData or refreshData start a background load of page 1 through the
 * listener. The worker stores the page in pageData and totalPage, then posts to updateHandler,
 * which on the UI thread wraps the page in a DataAdapter, adds a fresh list view and turns to it.
 * A left fling shows the next child if it is already added, or loads the next page; a right fling
 * shows the previous child. indexView (the current page, counted from 1) and loading are shared by
 * the gesture code and both handlers. setViewFlipper and setListener must be called before
 * bindData, and the helper must be built on the UI thread, since the handlers bind to the Looper
 * of the thread that creates them.
 */
package com.selritia.jxt_hbedu.client.util.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ViewFlipper;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;

/** 
 * 可翻动的ListView操作辅助类
 *
 */
public class FlipperHelper implements View.OnTouchListener, AdapterView.OnItemClickListener {
	
	/** 当前Activity里的Context */
	protected Activity activity;
	/** 布局View翻动容器 */
	protected ViewFlipper flipper;
	/** 当前页数据 */
	protected PageData pageData;
	/** 每页项数 */
	protected int pageSize = 11;
	/** 当前页码 */
	protected int pageNum = 1;
	/** 总页数 */
	protected int totalPage = 0;
	/** 手势监听器 */
	protected GestureDetector detector;

	/** 包含ListView的数组 */
	protected ArrayList<AbsListView> listViewArray = new ArrayList<AbsListView>(); 
	/** 存储数据的数组 */
	protected ArrayList<PageData> dataList = new ArrayList<PageData>();
	/** 记录当前页码的索引 */
	int indexView = 1;
	/** 是否有一页正在加载；加载中不翻页，免得两次加载争用pageData与totalPage */
	boolean loading = false;
	/** ListView数据API回调对象 */
	protected FlipperListener listener;
	/** 每页列表项布局 */
	protected int itemLayoutId;

	/**
	 * 取得页大小
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 设置页大小
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 取得包括页面数据的数组
	 * @return
	 */
	public ArrayList<PageData> getPageData() {
		return dataList;
	}

	/**
	 * 设置每页列表项布局
	 * @param itemLayoutId
	 */
	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	/**
	 * 设置布局View翻动容器
	 */
	public void setViewFlipper(ViewFlipper flipper) {
		this.flipper = flipper;
	}

	/**
	 * 设置ListView数据API回调对象
	 * @param listener
	 */
	public void setListener(FlipperListener listener) {
		this.listener = listener;
	}

	public FlipperHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 数据请求处理
	 * @param pageNum
	 */
	private void loadData(final int pageNum) {
		// Set before the thread starts so a fling arriving meanwhile is ignored; only errorHandler
		// or updateHandler clear it.
		loading = true;
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Runs on the worker thread and may block; the result reaches updateHandler
				// through the shared pageData field.
				pageData = listener.getPageData(pageSize, pageNum);
				if (pageData == null) {
					errorHandler.sendEmptyMessage(0);
					Utils.dismissProgressDialog();
				} else {
					// Ceiling division: recordCount 23 with pageSize 11 gives (23+10)/11 = 3
					// pages, and recordCount 0 gives 0, which later blocks every forward fling.
					totalPage = (pageData.getRecordCount() + pageSize -1)
							/ pageSize;
					updateHandler.sendEmptyMessage(0);
					Utils.dismissProgressDialog();
				}
			}
		});
		thread.start();
	}

	/**
	 * 绑定数据
	 */
	public void bindData() {
		// onTouch uses detector, so bindData must run before refreshData or any touch; refreshData
		// does not create it.
		detector = new GestureDetector(new MyOnGestureListener());
		loadData(pageNum=1);
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshData() {
		// Fresh lists and an empty flipper with indexView back at 1 make the first loaded page
		// child 0 again.
		listViewArray = new ArrayList<AbsListView>(); 
		dataList = new ArrayList<PageData>();
		flipper.removeAllViews();
		indexView = 1;
		loadData(pageNum=1);
	}

	/**
	 * 列表项响应处理
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (listener != null) {
			// Takes the data from the visible child's adapter, so the callback gets the page on
			// screen, not the last one loaded; every child added by updateHandler is an
			// AbsListView with a DataAdapter.
			DataAdapter adapter = (DataAdapter)((AbsListView)flipper.getCurrentView()).getAdapter();
			PageData pageData = adapter.getPageData();
			listener.onItemClick(pageData, view, position, id);
		}
	}

	/**
	 * 实现手势监听接口
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the list view still scroll and report item clicks while the
		// detector watches for flings.
		detector.onTouchEvent(event);
		return false;
	}
	
	/**
	 * 手势监听类
	 */
	class MyOnGestureListener implements GestureDetector.OnGestureListener {
		/**
		 * 滑动事件对应处理
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (loading) {
				return true;
			}
			// Only the horizontal distance is tested: a start x of 400 and an end x of 250 give
			// 150 > 120, a forward turn; velocity is not used.
			if ((e1.getX() - e2.getX()) > 120) {
				if (indexView >= totalPage) {
					return true;
				}
				// indexView counts pages from 1, so the next page is loaded already when there
				// are more children than indexView.
				if (indexView < flipper.getChildCount()) { //当前页面加载过
					flipper.setInAnimation(AnimationUtils.loadAnimation(
							activity, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							activity, R.anim.push_left_out));
					flipper.showNext();
					indexView++;
				} else { //当前页面未加载过，页面加上后才翻到它
					// indexView is not advanced here; updateHandler sets it after adding the new
					// child and turning to it.
					loadData(indexView + 1);
				}
			} else if ((e1.getX() - e2.getX()) < -120) {
				// Stops at page 1, because showPrevious on the first child would wrap round to the
				// last one.
				if (indexView <= 1) {
					return true;
				}
				indexView--;
				flipper.setInAnimation(AnimationUtils.loadAnimation(activity,
						R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
						R.anim.push_right_out));
				flipper.showPrevious();
			}
			Log.i("Fling", "Fling Happened!" + indexView);
			return true;
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public void onLongPress(MotionEvent e) {

		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * 数据适配器
	 */
	class DataAdapter extends BaseAdapter {
		
		/**
		 * Zero-based flipper position of this page, handed to setItemView as the view index.
		 */
		PageData pageData;
		int index;

		public DataAdapter(int index, PageData pageData) {
			this.pageData = pageData;
			this.index = index;
		}

		public PageData getPageData() {
			return pageData;
		}

		public void bindData(PageData pageData) {
			this.pageData = pageData;
		}

		@Override
		public int getCount() {
			// pageData is the adapter's own reference, so clearing the helper's field after adding
			// the page does not empty it.
			return pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return pageData.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 生成一个项目View，调用回调方法来完成具体内容
		 * @param position
		 * @return
		 */
		private View makeItemView(int position) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(itemLayoutId, null);
			if (listener != null) {
				listener.setItemView(itemView, index, position, pageData);
			}
			
			return itemView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are refilled through setItemView as well as new ones, so setItemView
			// must set every part of the view each time.
			View itemView = convertView;
			if (itemView == null) {
				itemView = makeItemView(position);
			} else {
				if (listener != null) {
					listener.setItemView(itemView, index, position, pageData);
				}
			}
			
			return itemView;
		}

	}
	
	/**
	 * ListView数据API回调接口
	 */
	public static interface FlipperListener {
		
		/**
		 * 获得一页数据
		 * @param pageSize
		 * @param pageNum
		 * @return
		 */
		PageData getPageData(int pageSize, int pageNum);
		
		AbsListView getView();
		
		/**
		 * 为每页的列表项视图初始化数据
		 * @param itemView
		 * @param index 当前View索引，0为第一个 
		 * @param id
		 * @param pageData
		 */
		void setItemView(View itemView, int index, int id, PageData pageData);
		
		/**
		 * 列表项响应处理
		 * @param pageData
		 * @param view
		 * @param position
		 * @param id
		 */
		void onItemClick(PageData pageData, View view, int position, long id);
			
	}
	
	/**
	 * 数据处理异常信息提示
	 */
	protected Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clears loading so flings work again; the flipper is left unchanged.
			loading = false;
			Utils.error(activity);
		}
	};

	/**
	 * 响应事件处理
	 */
	protected Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loading = false;
				if(pageData != null) {
					// Child count before the add is the new page's zero-based index: with 2 pages
					// held, the new list is child 2 and indexView becomes 3.
					int count = flipper.getChildCount();
					// The page added is page count + 1, and showNext below turns to it.
					indexView = count + 1;
					// Each page is added to the flipper as its own child, so getView must return a
					// new list view on every call.
					AbsListView view = listener.getView();
					DataAdapter adapter = new DataAdapter(count, pageData);
					
					((AdapterView)view).setAdapter(adapter);
					// Touch and click listeners are set on every page so flings and item clicks
					// work on all of them.
					view.setOnTouchListener(FlipperHelper.this);
					view.setOnItemClickListener(FlipperHelper.this);

					listViewArray.add(view);
					// 添加
					flipper.addView(view);
					// Cleared so a later update with no new data adds no duplicate page.
					pageData = null;
				}
				// 设置动画并显示下一个
				flipper.setInAnimation(AnimationUtils.loadAnimation(activity,
						R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
						R.anim.push_left_out));
				flipper.showNext();
			}
		}
	};
	

}
