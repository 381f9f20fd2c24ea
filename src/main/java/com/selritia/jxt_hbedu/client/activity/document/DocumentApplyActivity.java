/*
 * Lists document types to apply for, one row per type name, and opens the write screen for the
 * tapped type. A background UpdateThread fetches the apply list from DocumentService into the
 * shared pageData. It then rebuilds the adapter's row maps on the UI thread from every entry in
 * pageData. Because rows follow pageData order, onListItemClick can map a tapped position straight
 * back to its Document.
 */
package com.selritia.jxt_hbedu.client.activity.document;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.BaseActivity;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.datamodel.document.Document;
import com.selritia.jxt_hbedu.client.service.document.DocumentService;
import com.selritia.jxt_hbedu.client.util.Utils;

import java.util.HashMap;

/**
 * 公文管理activity
 * 
 */
public class DocumentApplyActivity extends BaseActivity {
	/**
	 * Constructed with this activity as its context during field initialization.
	 */
	private DocumentService documentService = new DocumentService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.document_list);
		activity = this;

		TopBar topbar = new TopBar(this);
		topbar.bindData();

		this.initView();
		this.initData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void initView() {
		// Binds each row map's "name" key to the item's text view, so every entry in list must be
		// a map with that key.
		adapter = new SimpleAdapter(
				this,
				list,
				R.layout.document_apply_item,
				new String[] { "name" },
				new int[] { R.id.document_apply_item_name });
		this.setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// Same index as the row, because the rows are built from pageData in the same order.
		Document document = (Document) pageData.getList().get(position);

		intent.putExtra("document", document);
		intent.setClass(activity, DocumentWriteActivity.class);
		// Request code 11 identifies this launch in any result that comes back.
		activity.startActivityForResult(intent, 11);
		activity.overridePendingTransition(R.anim.scale_rotate,
				R.anim.my_alpha_action);
	}

	@Override
	protected Thread getThread() {
		// Returns a new thread on each call, because a Java Thread can only be started once.
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			pageData.addPageData(documentService.getApplyList());

			runOnUiThread(new Runnable() { public void run() {
				// Cleared first, so a repeated load replaces the rows instead of adding to them.
				list.clear();
				for (int i = 0; i < pageData.getList().size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name",
							((Document) pageData.getList().get(i)).getTypeName());
					list.add(map);
				}
			} });
			// The row list is filled on the UI thread; the handler message that follows triggers
			// the redraw there.
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}
}
