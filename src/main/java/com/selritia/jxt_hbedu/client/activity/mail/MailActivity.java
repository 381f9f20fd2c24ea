/*
 * Shows received mail, sent mail and a compose screen as three tabs, each backed by its own
 * activity, and switches tabs from three radio buttons. A radio is linked to its tab only by the
 * tag string, so the tags in setupIntent and onCheckedChanged must match.
 */
package com.selritia.jxt_hbedu.client.activity.mail;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.jxt_hbedu.client.activity.R;

public class MailActivity extends TabActivity implements OnCheckedChangeListener {

	/**
	 * Assigned in setupIntent, which onCreate calls last; onCheckedChanged reads it to switch
	 * tabs.
	 */
	private TabHost mHost;
	private Intent mRecvIntent;
	private Intent mSendIntent;
	private Intent mWriteIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail);

		mRecvIntent = new Intent(this, MailReceiveListActivity.class);
		mSendIntent = new Intent(this, MailSendListActivity.class);
		mWriteIntent = new Intent(this, MailWriteActivity.class);
		// Only the compose tab gets an extra, write=1; the two list tabs start with none.
		mWriteIntent.putExtra("write", 1);
		initRadios();
		setupIntent();
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.mail_rb_recv))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_rb_send))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_rb_write))
				.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A change in the group fires for the button being unchecked as well, so only the newly
		// checked one switches tabs.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.mail_rb_recv:
				mHost.setCurrentTabByTag("msg_recv");
				break;
			case R.id.mail_rb_send:
				mHost.setCurrentTabByTag("msg_send");
				break;
			case R.id.mail_rb_write:
				mHost.setCurrentTabByTag("msg_write");
				break;
			}
		}
	}

	private void setupIntent() {
		mHost = getTabHost();
		mHost.addTab(buildTabSpec("msg_recv", R.string.message_recv,
				R.drawable.addd, this.mRecvIntent));
		mHost.addTab(buildTabSpec("msg_send", R.string.message_send,
				R.drawable.mail_write, this.mSendIntent));
		mHost.addTab(buildTabSpec("msg_write", R.string.message_write,
				R.drawable.tab_button_bg, this.mWriteIntent));
	}

	/**
	 * Builds a tab with the given tag, label string and icon; its content is the activity the
	 * intent starts.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}
}
