/*
 * Shows one document as two tabs, its content and its handling steps, switched by a
 * DocumentSlideButton rather than the tab widget. onCreate reads the "document" and "search"
 * extras and forwards them to DocumentDetailActivity. It forwards the document id to
 * DocumentProcess, then registers both screens as tabs. A press on the slide button moves its
 * highlight and calls getData, which maps tab number 1 or 2 to a tab tag.
 */
package com.selritia.jxt_hbedu.client.activity.document;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.datamodel.document.Document;

/**
 * 公文tab
 * 
 */
public class DocumentDetailTab extends TabActivity implements DocumentSlideButton.CallDragTab {

	private TabHost mHost;
	private Intent mStepIntent;// 办理过程
	private Intent mContentIntent;// 详细信息

	/**
	 * Starts at -1, which matches no tab, so the first getData call always switches.
	 */
	private int currentClick = -1;

	private DocumentSlideButton mSlideButton;
	private String isComeFromSearch = "";
	private Document documentTmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.document_detail_tab);
		TopBar topBar = new TopBar(this);
		topBar.bindData();

		// The caller must supply this extra, because documentTmp.getDocumentId below is called on
		// it without a check.
		documentTmp = (Document) getIntent().getSerializableExtra("document");
		// Null when the extra is absent; passed on to the content screen as it is.
		isComeFromSearch = (String) getIntent().getSerializableExtra("search");

		mContentIntent = new Intent(this, DocumentDetailActivity.class);
		mStepIntent = new Intent(this, DocumentProcess.class);
		mContentIntent.putExtra("document", documentTmp);
		mContentIntent.putExtra("search", isComeFromSearch);

		mStepIntent.putExtra("docId", documentTmp.getDocumentId());

		mSlideButton = (DocumentSlideButton) this
				.findViewById(R.id.document_tab_id);
		// Highlights tab 1 to match the content tab, which is added first and so is shown at
		// start.
		mSlideButton.setCurrentDrayTab(1);
		initButton();

		setupIntent();
	}

	private void initButton() {
		// 文件内容
		mSlideButton.setGameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the highlight, then switches; getData ignores repeat presses on the same
				// tab.
				mSlideButton.setCurrentDrayTab(1, true);
				getData(1);
			}
		});

		// 办理过程
		mSlideButton.setAppClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlideButton.setCurrentDrayTab(2, true);
				getData(2);
			}
		});
	}

	private void setupIntent() {
		this.mHost = getTabHost();

		mHost.addTab(buildTabSpec("dispatch_apply",
				R.string.message_recv, R.drawable.addd, mContentIntent));

		mHost.addTab(buildTabSpec("dispatch_pending",
				R.string.message_send, R.drawable.mail_write, mStepIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

	/**
	 * Also the CallDragTab callback. Example: pressing 2 from the start finds -1 ≠ 2, stores 2 and
	 * shows the process tab; pressing 2 again returns early. Values other than 1 or 2 are stored
	 * but switch nothing.
	 */
	@Override
	public void getData(int curTab) {

		if (currentClick == curTab){
			return;
		}
		currentClick = curTab;
		if (curTab == 1) {
			mHost.setCurrentTabByTag("dispatch_apply");
		} else if (curTab == 2) {
			mHost.setCurrentTabByTag("dispatch_pending");
		}
	}
}
