package com.selritia.jxt_hbedu.client.activity.document;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.document.Document;
import com.selritia.jxt_hbedu.client.service.document.DocumentService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DocumentSearchActivity extends BaseActivity {

	private Context mContext = this;
	private List<Document> documents = new ArrayList<Document>();
	private DocumentService documentService = new DocumentService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.document_list);
		activity = this;
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		handler.sendEmptyMessage(0);
		super.onResume();
	}

	@Override
	protected void initView() {
		adapter = new ListAdapter();
		setListAdapter(adapter);
		super.initView();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// 跳转到Tab页面
		Intent intent = new Intent();
		Document document = documents.get(position);
		intent.putExtra("document", document);
		intent.putExtra("search", "search");
		intent.setClass(activity, DocumentDetailTab.class);
		startActivity(intent);
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return documents.size();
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
			View view = LayoutInflater.from(mContext).inflate(R.layout.document_search_item, null);
			TextView documentName = (TextView) view.findViewById(R.id.document_search_item_title);
			TextView documentNum = (TextView) view.findViewById(R.id.document_transactor_name);
			TextView documentState = (TextView) view.findViewById(R.id.document_transaction_state);
			TextView sendTime = (TextView) view.findViewById(R.id.document_send_time);

			// 文件紧急程度
			Document document = documents.get(position);
			String priority = document.getPriorityStr();
			documentName.setText(document.getDocumentName());
			if (!priority.equals("一般")) {
				documentNum.setTextColor(Color.RED);
			}
			documentNum.setText(document.getPriorityStr());
			documentState.setText(document.getState());
			sendTime.setText(document.getTransactorName());
			return view;
		}

	}

	
	
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			pageData.addPageData(documentService.getSearchList(Global.pageSize, pageNum));
			// The adapter reads documents, so it is rebuilt on the main thread.
			runOnUiThread(new Runnable() { public void run() {
				documents.clear();
				for (int i = 0; i < pageData.getList().size(); i++) {
					documents.add((Document) pageData.getList().get(i));
				}
			} });
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}
	
	
}
