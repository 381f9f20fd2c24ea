/*
 * Wraps one mail in three tabs: its detail view, a reply screen and a forward screen, each an
 * activity that gets the mail through its intent. onCreate reads the mail, the id list and the
 * "where" extra, builds all three intents, and only then wires the radios and adds the tabs. The
 * detail intent also carries the id list, which its previous/next buttons step through.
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
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.mail.Mail;

import java.util.ArrayList;

public class MailReceiveDetailTab extends TabActivity implements
		OnCheckedChangeListener {

	private TabHost mHost;
	private Intent mContentIntent;
	private Intent mUsersIntent;
	private Intent mReplyIntent;
	/**
	 * Passed through to the detail tab as is, even when null.
	 */
	private ArrayList<String> mailIds = null;
	private int tag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_detail_tab);
		mailIds = getIntent().getStringArrayListExtra("mail_ids");
		// "where" is read into tag and passed on to the detail tab as its "flag": 1 shows the sender.
		tag = getIntent().getIntExtra("where", -1);
		Mail item = (Mail) getIntent().getSerializableExtra("mail");
		mContentIntent = new Intent(this, MailDetailActivity.class);
		mUsersIntent = new Intent(this, MailWriteActivity.class);
		// Reply and forward open the same compose activity; only their flag extra differs.
		mReplyIntent = new Intent(this, MailWriteActivity.class);
		mContentIntent.putStringArrayListExtra("mail_ids",mailIds);
		mContentIntent.putExtra("mail", item);
		// Example: where 0 gives flag 1; where 1, or no extra at all (-1), gives flag 0.
		mContentIntent.putExtra("flag", tag == 0 ? 1 : 0);
		mReplyIntent.putExtra("flag", Global.MAIL_REPLY);
		mReplyIntent.putExtra("mail", item);
		mUsersIntent.putExtra("flag", Global.MAIL_TRANSPOND);
		mUsersIntent.putExtra("mail", item);
		initRadios();
		setupIntent();
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.mail_content_detail))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_content_replay))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_content_users))
				.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked radio switches tabs; the matching uncheck event is ignored.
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
		mHost = getTabHost();
		// onCheckedChanged switches tabs by these tags: "mail_detail" shows the mail, "mail_reply"
		// the reply (flag 11) and "mail_users" the forward to other users (flag 10).
		mHost.addTab(buildTabSpec("mail_detail", R.string.message_write,
				R.drawable.tab_button_bg, this.mContentIntent));
		mHost.addTab(buildTabSpec("mail_reply", R.string.message_recv,
				R.drawable.addd, this.mReplyIntent));
		mHost.addTab(buildTabSpec("mail_users", R.string.message_send,
				R.drawable.mail_write, this.mUsersIntent));
	}

	/**
	 * Builds a tab with the given tag, label string and icon, whose content is the activity the
	 * intent starts.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}
}
