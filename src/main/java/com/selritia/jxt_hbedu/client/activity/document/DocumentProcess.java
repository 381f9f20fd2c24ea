/*
 * Lists the handling steps of one document, with node name, time and handler on each row. onCreate
 * takes the document id from the "docId" extra, or -1 when it is absent. UpdateThread fetches the
 * step list for that id from DocumentService and points nodes at the returned list. The adapter
 * reads nodes for both the count and the rows, so the screen shows whatever list that fetch
 * returned.
 */
package com.selritia.jxt_hbedu.client.activity.document;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 公文管理 办理过程
 * 
 */
public class DocumentProcess extends BaseActivity {
	private Context mContext = this;
	private DocumentService documentService = new DocumentService(this);

	private long docId;
	/**
	 * Replaced as a whole by each fetch.
	 */
	private PageData pageData = new PageData();

	/**
	 * Starts empty, so getCount returns 0 until a fetch completes.
	 */
	private List<OptionNode> nodes = new ArrayList<OptionNode>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_list);
		activity = this;

		// -1 marks a missing id, and UpdateThread then skips the fetch.
		docId = getIntent().getLongExtra("docId", -1);

		this.initData();
		this.initView();
	}

	@Override
	protected void initView() {
		adapter = new ListAdapter();
		this.setListAdapter(adapter);
		super.initView();
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// With no id, no request is made: nodes stays empty and the list shows no rows.
			if (docId != -1) {
				pageData = documentService.getProcressList(docId);
				// After this assignment nodes refers to the fetched list itself.
				nodes = pageData.getList();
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
			// Each row is inflated fresh; convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.document_transact_process_item, null);
			TextView nodeName = (TextView) view
					.findViewById(R.id.document_transact_process_item_name);
			TextView transactorTime = (TextView) view
					.findViewById(R.id.document_transact_process_item_time);
			TextView transactorName = (TextView) view
					.findViewById(R.id.document_transact_process_item_user);

			OptionNode node = nodes.get(position);

			nodeName.setText(node.getNodeName());
			transactorTime.setText(node.getTransactTime());
			transactorName.setText(node.getTransactor());
			return view;
		}
	}
}
