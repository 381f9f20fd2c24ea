/*
 * Hosts two tabs for one report: ReportContentActivity showing it and ReportReplyActivity for
 * replying. Both child intents are built from this screen's own extras before the tabs are added.
 * Two radio buttons switch between the tabs by tag.
 */
package com.selritia.jxt_hbedu.client.activity.report;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.jxt_hbedu.client.activity.R;

import java.util.ArrayList;

/**
 * 报告内容与回复tab
 */
public class ReportContentTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	private Intent mWriteIntent;
	private Intent mDraftIntent;
	private TabHost mHost;
	private ArrayList<String> reportIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.report_content_tab);
		Bundle extras = getIntent().getExtras();
		// Extras must be present; reportId, tag and "report_ids" go to the content tab, and only
		// reportId goes to the reply tab.
		long reportId = extras.getLong("reportId");
		int tag = extras.getInt("tag");
		reportIds = extras.getStringArrayList("report_ids");
		mWriteIntent = new Intent(this, ReportContentActivity.class);
		mDraftIntent = new Intent(this, ReportReplyActivity.class);
		mWriteIntent.putStringArrayListExtra("report_ids", reportIds);
		mWriteIntent.putExtra("reportId", reportId);
		mWriteIntent.putExtra("tag", tag);
		mDraftIntent.putExtra("reportId", reportId);
		initRadios();
		setupIntent();
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.message_rb_write))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.message_rb_draft))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * 初始化tab页
	 */
	private void setupIntent() {
		// The intents must be filled before this, because each tab takes its intent when it is
		// added.
		mHost = this.getTabHost();
		this.mHost.addTab(buildTabSpec("msg_write",
				R.string.message_write, R.drawable.tab_button_bg, mWriteIntent));
		this.mHost.addTab(buildTabSpec("msg_draft",
				R.string.message_draft, R.drawable.message_unread, mDraftIntent));
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking is ignored, so each switch is handled once, by the newly checked button.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.message_rb_write:
				mHost.setCurrentTabByTag("msg_write");
				break;
			case R.id.message_rb_draft:
				mDraftIntent
						.setFlags(0);
				mHost.setCurrentTabByTag("msg_draft");
				break;
			}
		}
	}

	/**
	 * The tag given here is the one setCurrentTabByTag looks up.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

}
