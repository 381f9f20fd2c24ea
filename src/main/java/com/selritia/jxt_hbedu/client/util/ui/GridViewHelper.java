/*
 * Loads one full data set in the background and shows it in a GridView. bindData shows a progress
 * dialog and starts a worker that asks the listener for everything in one page, stores it in
 * pageData, and posts to updateHandler or, on null, to errorHandler. On the UI thread,
 * updateHandler builds a GridViewAdapter over the data and sets it and the click listener on the
 * grid. Item views are inflated from itemLayoutId and filled by the listener's setItemView.
 * setGridView and setItemLayoutId must be called before bindData, and the helper must be built on
 * the UI thread, where its handlers bind.
 */
package com.selritia.jxt_hbedu.client.util.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.util.Utils;

/**
 * GridView数据操作辅助类
 */
public class GridViewHelper implements AdapterView.OnItemClickListener {
	
	/** 当前Activity里的Context */
	protected Activity activity;
	/** 当前页数据 */
	protected PageData pageData;
	/** GridView数据适配器 */
	protected GridViewAdapter adapter;
	/** GridView对象 */
	protected GridView gridview;
	/** 每项布局的Id */
	protected int itemLayoutId;
	/** GridView的Id */
	protected int gridViewId;
	/** GridView数据API回调对象 */
	protected GridViewListener listener;

	public GridViewHelper(Activity activity) {
		this.activity = activity;
	}

	public PageData getPageData() {
		return pageData;
	}

	public void setGridView(GridView gridview) {
		this.gridview = gridview;
		// A cache color hint of 0 is transparent, so the grid's background stays visible while it
		// scrolls.
		this.gridview.setCacheColorHint(0);
	}
	
	/** 
	 * 设置每项布局的Id
	 * @param itemLayoutId
	 */
	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	/** 
	 * 设置GridView数据API回调对象
	 * @param listener
	 */
	public void setListener(GridViewListener listener) {
		this.listener = listener;
	}

	public void bindData() {
		initData();		
	}

	/** 
	 * 初始化数据方法
	 */
	private void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		Thread thread = new Thread(new Runnable() {			
			public void run() {
				// Without a listener no data is fetched, yet updateHandler still runs; it builds
				// nothing while pageData is null.
				if (listener != null) {
					// Page size Integer.MAX_VALUE with page number 0 asks for the whole set in one
					// call; GridViewListener numbers pages from 0.
					pageData = listener.getPageData(Integer.MAX_VALUE, 0);
					if (pageData == null) {
						errorHandler.sendEmptyMessage(0);
						Utils.dismissProgressDialog();
						return;
					}
				}
				updateHandler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			}
		});
		thread.start();
	}

	/**
	 * Grid响应方法
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener is used unchecked because this helper is registered as click listener only
		// when a listener is set.
		listener.onItemClick(parent, view, position, id);
	}
	
	
	public class GridViewAdapter extends BaseAdapter {

		PageData pageData;

		public GridViewAdapter(PageData pageData) {
			this.pageData = pageData;
		}

		public void bindData(PageData pageData) {
			this.pageData = pageData;
		}

		@Override
		public int getCount() {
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
				listener.setItemView(itemView, position);
			}
			
			return itemView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are refilled through setItemView too, so it must reset every part of
			// the view.
			View itemView = convertView;
			if (itemView == null) {
				itemView = makeItemView(position);
			} else {
				if (listener != null) {
					listener.setItemView(itemView, position);
				}
			}
			
			return itemView;
		}
		
	}
	
	/**
	 * 数据处理异常信息提示
	 */
	protected Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.error(activity);
		}
	};
	
	/**
	 * 响应事件处理
	 */
	protected Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pageData != null) {
				// Each successful load builds a new adapter and replaces the previous one.
				adapter = new GridViewAdapter(pageData);
				gridview.setAdapter(adapter);
				if (listener != null) {
					gridview.setOnItemClickListener(GridViewHelper.this);
				}
			}
		}
	};
	

}
