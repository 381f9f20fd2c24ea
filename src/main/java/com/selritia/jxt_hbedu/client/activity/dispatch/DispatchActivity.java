/*
 * A tab container with three tabs, for apply, pending and search, each hosting its own activity
 * through an Intent. Radio buttons in the layout switch tabs by tag when checked, so the tags in
 * onCheckedChanged must match the ones passed to buildTabSpec in setupIntent.
 */
package com.selritia.jxt_hbedu.client.activity.dispatch;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.jxt_hbedu.client.activity.R;

public class DispatchActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private TabHost mHost;
	
	private Intent mApplyIntent;
	private Intent mPendingIntent;
	private Intent mSerchIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This comes after super.onCreate but must stay before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dispatch);

		mApplyIntent = new Intent(this, DispatchApplyActivity.class);
		mPendingIntent = new Intent(this, DispatchPendingActivity.class);
		mSerchIntent = new Intent(this, DispatchSearchActivity.class);
		
		// mHost is assigned only in setupIntent, so no radio check may reach onCheckedChanged
		// before that call finishes.
		initRadios();
		setupIntent();
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.dispatch_rb_apply))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.dispatch_rb_pending))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.dispatch_rb_serch))
		.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one radio also unchecks the previous one, which fires with false; that event is
		// ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.dispatch_rb_apply:
				mHost.setCurrentTabByTag("dispatch_apply");
				break;
			case R.id.dispatch_rb_pending:
				mHost.setCurrentTabByTag("dispatch_pending");
				break;
				case R.id.dispatch_rb_serch:
			mHost.setCurrentTabByTag("dispatch_serch");
				break;

			default:
				break;
			}
		}
	}

	private void setupIntent() {
		mHost = getTabHost();

		// The first tab added, apply, is the one shown at start.
		mHost.addTab(buildTabSpec("dispatch_apply", R.string.dispatch_apply,
				R.drawable.addd, mApplyIntent));
		mHost.addTab(buildTabSpec("dispatch_pending", R.string.dispatch_pending,
				R.drawable.mail_write, mPendingIntent));
		Log.e("tag", "33..................");
		mHost.addTab(buildTabSpec("dispatch_serch", R.string.dispatch_search,
				R.drawable.addd, mSerchIntent));
	}

	/**
	 * This reads mHost, so it must be called after getTabHost has assigned it.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}
}
