/*
 * Hosts three child screens (apply, pending, search) as tabs of one TabHost, switched by three
 * radio buttons instead of the tab widget. onCreate builds one Intent per child activity, attaches
 * this activity as listener to the radios, then registers one tab per Intent under a fixed tag.
 * onCheckedChanged maps the checked radio's id to that tag. The tag strings in setupIntent and
 * onCheckedChanged must stay identical, or a radio press finds no tab.
 */
package com.selritia.jxt_hbedu.client.activity.document;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.jxt_hbedu.client.activity.R;

/**
 * 公文管理activity
 * 
 */
public class DocumentActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Built once in onCreate, before setupIntent reads it as tab content.
	 */
	private Intent mApplyIntent;
	private Intent mPendingIntent;
	private Intent mSerchIntent;// 查询

	private TabHost mHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.document);

		mApplyIntent = new Intent(this, DocumentApplyActivity.class);
		mPendingIntent = new Intent(this, DocumentPendingActivity.class);
		mSerchIntent = new Intent(this, DocumentSearchActivity.class);

		initRadios();

		setupIntent();
	}

	/**
	 * Routes all three radios to this activity's onCheckedChanged.
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.document_rb_apply))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.document_rb_pending))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.document_rb_serch))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * Tabs are added in apply, pending, search order, and the first one added is the one shown at
	 * start.
	 */
	private void setupIntent() {
		this.mHost = getTabHost();

		mHost.addTab(buildTabSpec("dispatch_apply",
				R.string.message_recv, R.drawable.addd, mApplyIntent));

		mHost.addTab(buildTabSpec("dispatch_pending",
				R.string.message_send, R.drawable.mail_write, mPendingIntent));

		mHost.addTab(buildTabSpec("dispatch_serch",
				R.string.message_draft, R.drawable.addd, mSerchIntent));

	}

	/**
	 * Wraps a tag, a label string, an icon and the child Intent into one spec; the label and icon
	 * are read from resources at call time.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener fires both for the button being unchecked and for the one being checked;
		// acting only on isChecked keeps the tab on the newly chosen button.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.document_rb_apply:
				mHost.setCurrentTabByTag("dispatch_apply");
				break;
			case R.id.document_rb_pending:
				mHost.setCurrentTabByTag("dispatch_pending");
				break;
			case R.id.document_rb_serch:
				mHost.setCurrentTabByTag("dispatch_serch");
				break;

			// Ids other than the three radios leave the current tab unchanged.
			default:
				break;
			}
		}
	}
}
