/*
 * Hosts three message screens as tabs (received messages, sent messages and the message writer)
 * and switches between them from three radio buttons. onCreate builds one Intent per screen, then
 * wires the radios, then registers the tabs. The tag strings in onCheckedChanged must therefore
 * match the tags passed to buildTabSpec. The TabHost field is assigned only inside setupIntent.
 */
package com.selritia.jxt_hbedu.client.activity.message;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.jxt_hbedu.client.activity.R;

public class MessageActivity  extends TabActivity implements CompoundButton.OnCheckedChangeListener{
	
	private TabHost mHost;
	// 新消息
	private Intent mRecvIntent; 
	// 已发短信
	private Intent mSendIntent; 
	// 写短信
	private Intent mWriteIntent; 
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		mRecvIntent = new Intent(this, MessageRecvListActivity.class);
		mSendIntent = new Intent(this, MessageSendWaitListActivity.class);
		mWriteIntent = new Intent(this, MessageWriteActivity.class);
		// Listeners are attached before mHost is assigned. onCheckedChanged reads mHost, so no
		// radio may report a change until setupIntent has run.
		initRadios();
		setupIntent();
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.message_rb_recv)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.message_rb_send)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.message_rb_write)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Events for a button being unchecked are ignored, so moving from one radio to another
		// selects a tab only once.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.message_rb_recv:
				mHost.setCurrentTabByTag("msg_recv");
				break;
			case R.id.message_rb_send:
				mSendIntent.setFlags(1);
				mHost.setCurrentTabByTag("msg_send");
				break;
			case R.id.message_rb_write:
				mHost.setCurrentTabByTag("msg_write");
				break;
			}
		}
	}

	private void setupIntent() {
		this.mHost = this.getTabHost();
		
		mHost.addTab(buildTabSpec("msg_recv", R.string.message_recv, R.drawable.addd, mRecvIntent));
		mHost.addTab(buildTabSpec("msg_send", R.string.message_send, R.drawable.mail_write, mSendIntent));
		mHost.addTab(buildTabSpec("msg_write", R.string.message_write,R.drawable.tab_button_bg, mWriteIntent));
	}

	/**
	 * Builds a tab whose indicator shows the label string and icon and whose body is the activity
	 * started by the given Intent. mHost must already be set.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}

}
