/*
 * Shows one mail in three tabs: its content (MailDetailActivity, with the mail and the full id
 * list), a reply and a forward. The reply and forward tabs both open MailWriteActivity with the
 * mail and a flag. Three radio buttons switch tabs by tag through onCheckedChanged. The intents
 * must be built before setupIntent, since each tab holds its intent when added.
 */
package com.selritia.jxt_hbedu.client.activity.mail;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.mail.Mail;

import java.util.ArrayList;

public class MailSendDetailTab extends TabActivity implements CompoundButton.OnCheckedChangeListener{

	private TabHost mHost;

	private Intent mContentIntent;
	private Intent mUsersIntent;
	private Intent mReplyIntent;
	
	/**
	 * Read from the extras in onCreate and passed only to the content tab.
	 */
	private ArrayList<String>mailIds = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Requested before setContentView, as window features must be.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mail_detail_tab);
		
		mailIds = this.getIntent().getStringArrayListExtra("mail_ids");

		Mail item = (Mail) getIntent().getSerializableExtra("mail");
		
		mContentIntent = new Intent(this, MailDetailActivity.class);
		mUsersIntent = new Intent(this, MailWriteActivity.class);
		mReplyIntent = new Intent(this, MailWriteActivity.class);
		
		mContentIntent.putStringArrayListExtra("mail_ids", mailIds);
		mContentIntent.putExtra("mail", item);
		
		
		mUsersIntent.putExtra("flag", Global.MAIL_TRANSPOND);
		mUsersIntent.putExtra("mail", item);
		
		mReplyIntent.putExtra("flag", Global.MAIL_REPLY);
		mReplyIntent.putExtra("mail", item);

		// mHost is assigned in setupIntent, and onCheckedChanged depends on it.
		initRadios();
		setupIntent();
	}

	private void initRadios() {
		((RadioButton) this.findViewById(R.id.mail_content_detail))
				.setOnCheckedChangeListener(this);
		((RadioButton) this.findViewById(R.id.mail_content_replay))
				.setOnCheckedChangeListener(this);
		((RadioButton) this.findViewById(R.id.mail_content_users))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Uncheck events are ignored, so each switch selects exactly one tab.
		if (isChecked) {
			switch (buttonView.getId()) {

			case R.id.mail_content_users:
				mHost.setCurrentTabByTag("mail_users");
				break;

			case R.id.mail_content_detail:
				mHost.setCurrentTabByTag("mail_detail");
				break;

			case R.id.mail_content_replay:
				mHost.setCurrentTabByTag("mail_reply");
				break;
			}
		}
	}

	private void setupIntent() {
		this.mHost = getTabHost();

		// The radio-to-tag mapping depends on this pairing: "mail_detail" shows the mail,
		// "mail_reply" the reply (flag 11) and "mail_users" the forward to other users (flag 10).
		mHost.addTab(buildTabSpec("mail_detail",
				R.string.message_write, R.drawable.tab_button_bg,
				this.mContentIntent));
		mHost.addTab(buildTabSpec("mail_reply",
				R.string.message_recv,
				R.drawable.addd, this.mReplyIntent));
		mHost.addTab(buildTabSpec("mail_users",
				R.string.message_send, R.drawable.mail_write,
				this.mUsersIntent));

	}

	/**
	 * Label and icon come from resources and the content is an activity intent; it reads mHost, so
	 * it can run only after setupIntent assigns it.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}
}
