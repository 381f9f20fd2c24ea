/*
 * Lets the user pick an earlier handling step to send a document back to, then submits that
 * choice. onCreate reads the document id and the current node from the intent. UpdateThread
 * fetches the step list and keeps every step except the last, which is the current one. A row tap
 * records that step's node id in returnNode and moves the grey highlight. The submit button runs
 * sendThread, which either reports that nothing is chosen or calls documentReturn and passes its
 * result code to mHandler.
 */
package com.selritia.jxt_hbedu.client.activity.document;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.document.OptionNode;
import com.selritia.jxt_hbedu.client.service.document.DocumentService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公文管理 选择退回节点
 * 
 */
public class DocumentRecallActivity extends BaseActivity {
	private Context mContext = this;
	private DocumentService documentService = new DocumentService(this);

	private long docId;
	private PageData pageData = new PageData();
	private Button summit;

	/**
	 * The node the document is sent back from; 0 when the extra is absent.
	 */
	private long currentNode = 0;
	//退回节点
	private long returnNode = 0;

	private List<OptionNode> nodes = new ArrayList<OptionNode>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.document_recall_layout);
		activity = this;

		docId = getIntent().getLongExtra("docId", -1);
		currentNode = getIntent().getLongExtra("currentNode", 0);

		this.initData();
		this.initView();
	}

	/**
	 * Position of the highlighted row; it is 0 before any tap.
	 */
	private int lastSelectedItem = 0;

	@Override
	protected void initView() {
		
		summit = (Button)findViewById(R.id.document_recall_ok);
		summit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// sendThread dismisses this dialog on both of its paths.
				Utils.showProgressDialog(mContext,"请稍后","正在发送中...");
				new sendThread().start();
			}
		});
		adapter = new ListAdapter();
		this.setListAdapter(adapter);
		super.initView();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes nodes, which leaves out the current step, so the id chosen always
		// belongs to an earlier step.
		returnNode = nodes.get(position).getNodeId();
		v.setBackgroundColor(Color.DKGRAY);
		if (lastSelectedItem != position) {
			// 子视图下标相对于第一个可见项
			View lastView = l.getChildAt(lastSelectedItem - l.getFirstVisiblePosition());
			// Example: with first visible position 5 and previous selection 7, the child index is
			// 2. If the previous row has scrolled off screen, getChildAt returns null and no
			// background is reset.
			if (lastView != null) {
				lastView.setBackgroundColor(Color.WHITE);
			}
		}
		lastSelectedItem = position;
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			if (docId != -1) {
				pageData = documentService.getProcressList(docId);
				// nodes, which the adapter reads, is changed on the main thread
				runOnUiThread(new Runnable() { public void run() {
				// Example: with 4 fetched steps, rows 0 to 2 are kept. With 0 or 1 step, the bound
				// size-1 is -1 or 0, so no row is added.
				nodes.clear();
				// 不包含最后一个（当前）节点
				for (int i = 0; i < pageData.getList().size() -1; i++) {
					nodes.add((OptionNode) pageData.getList().get(i));
				}
				} });
			}
			
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return nodes.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.document_transact_process_item, null);
			TextView nodeName = (TextView) view
					.findViewById(R.id.document_transact_process_item_name);
			TextView transactorName = (TextView) view
					.findViewById(R.id.document_transact_process_item_user);

			OptionNode node = nodes.get(position);

			// Rows are numbered from 1, so position 0 shows "1.".
			nodeName.setText((position+1) + "." + node.getNodeName());
			transactorName.setText(node.getTransactor());
			return view;
		}
	}

	/**
	 * 退回请求
	 */
	class sendThread extends Thread {
		@Override
		public void run() {
			// 0 serves both as "nothing chosen" here and as the select-a-step toast code in
			// mHandler.
			if(returnNode == 0){
				Utils.dismissProgressDialog();
				mHandler.sendEmptyMessage(0);
			}else{
				// The returned code becomes msg.what: 1 means success, 0 shows the select-a-step
				// toast, and any other value shows nothing.
				int result = documentService.documentReturn(currentNode, returnNode);
				Utils.dismissProgressDialog();
				mHandler.sendEmptyMessage(result);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its toasts and finish run
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请选择退回节点
			case 0:
				Utils.showToast(activity, "请选择退回的步骤");
				break;
				//退回成功
			case 1:
				Utils.showToast(activity, "退回成功");
				// A static field, so the value set here outlives this activity.
				DocumentDetailActivity.flag = 1;
				finish();
				break;
			default:
				break;
			}
		}
	};
}
