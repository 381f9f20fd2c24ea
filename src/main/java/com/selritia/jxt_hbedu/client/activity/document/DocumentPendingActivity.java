/*
 * Shows the user's pending documents page by page and opens DocumentDetailTab for a tapped one.
 * Every onResume empties the shared pageData, resets to the first page and reloads. The
 * UpdateThread fetches one page of Global.pageSize items from DocumentService and appends it to
 * pageData. It then copies all of pageData into documents on the UI thread. The ListAdapter draws
 * one row per entry in documents, and onListItemClick picks from the same list, so row positions
 * and documents stay aligned.
 */
package com.selritia.jxt_hbedu.client.activity.document;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

/**
 * 公文管理 待办公文
 * 
 */
public class DocumentPendingActivity extends BaseActivity{
	/**
	 * Context used to inflate the adapter's rows.
	 */
	private Context mContext = this;
	/**
	 * The one list read by the adapter and by the click lookup; it is only changed on the UI
	 * thread.
	 */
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

		// No initData call here: loading happens in onResume, which runs after onCreate.
		this.initView();
	}

	@Override
	protected void onResume() {
		// Cleared on every resume, and back to the first page, so returning from a detail screen
		// reloads from scratch rather than appending duplicates.
		pageData.getList().clear();
		// UpdateThread reads pageNum to choose the page to fetch.
		pageNum = Global.pageNum;
		this.initData();
		super.onResume();
	}

	@Override
	protected void initView() {
		adapter = new ListAdapter();
		this.setListAdapter(adapter);
		super.initView();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// Taken from documents rather than pageData, so the index matches the row the adapter
		// drew.
		Document document = documents.get(position);

		intent.putExtra("document", document);
		intent.setClass(activity, DocumentDetailTab.class);
		startActivity(intent);
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// documents is rebuilt from all accumulated pageData, so later pages keep earlier
			// rows; the adapter reads it, so that is done on the main thread.
			pageData.addPageData(documentService.getPendingList(Global.pageSize,
					pageNum));
			// Logs the running total across all loaded pages, not the size of the page just
			// fetched.
			Log.i("doc", ":pd:size:" + pageData.getList().size());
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
			// A new view is inflated for every row, so the red colour set below never carries over
			// to another row.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.document_pending_item, null);
			TextView documentName = (TextView) view
					.findViewById(R.id.document_pending_item_title);
			TextView documentNum = (TextView) view
					.findViewById(R.id.document_pending_document_num);
			TextView documentState = (TextView) view
					.findViewById(R.id.document_pending_transaction_state);
			TextView sendTime = (TextView) view
					.findViewById(R.id.document_pending_send_time);

			Document document = documents.get(position);
			// getPriorityStr must not return null here, because equals is called on it.
			String priority = document.getPriorityStr();
			documentName.setText(document.getDocumentName());
			// 非一般优先级用红色显示
			if(!priority.equals("一般")){
				documentNum.setTextColor(Color.RED);
			}
			// This view shows the priority text, not a document number.
			documentNum.setText(document.getPriorityStr());
			documentState.setText(document.getState());
			sendTime.setText(document.getApplyTime());
			return view;
		}
	}
}
