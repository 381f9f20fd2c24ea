/*
 * Hosts two tabs in a TabHost, one running Schedule4ListActivity and one running
 * ScheduleAddActivity, and switches between them from two radio buttons. onCreate builds both
 * intents before setupIntent adds the tabs that use them. The radio listener maps the id of the
 * button that becomes checked to the matching tab tag.
 */
package com.selritia.jxt_hbedu.client.activity.schedule;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.selritia.jxt_hbedu.client.activity.R;

public class ScheduleActivity extends TabActivity implements OnCheckedChangeListener {
	/**
	 * Assigned in setupIntent; onCheckedChanged dereferences it to switch tabs.
	 */
	private TabHost mHost;
	private Intent mViewIntent;
	private Intent mAddIntent;

	@Override   
	public void onCreate(Bundle savedInstanceState) {      
		super.onCreate(savedInstanceState);    
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schedule);

		mViewIntent = new Intent(this, Schedule4ListActivity.class);
		mAddIntent = new Intent(this, ScheduleAddActivity.class);

		initRadios();
		setupIntent();
	}
	
	private void initRadios(){
		((RadioButton) findViewById(R.id.schedule_rb_search)).setOnCheckedChangeListener(this);;
		((RadioButton) findViewById(R.id.schedule_rb_add)).setOnCheckedChangeListener(this);;
	}
	
	 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A radio button losing its check also reports here; only the one gaining it selects a
		// tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.schedule_rb_search:
				// Tags must match the strings given to buildTabSpec in setupIntent exactly, or no
				// tab is selected.
				mHost.setCurrentTabByTag("sedchule_search");
				break;
			case R.id.schedule_rb_add:
				mHost.setCurrentTabByTag("sedchule_add");
				break;
			}
		}
	}
	
	private void setupIntent() {
		this.mHost = getTabHost();    
		
		this.mHost.addTab(buildTabSpec("sedchule_search", R.string.message_recv,
				R.drawable.message_unread, this.mViewIntent));
		this.mHost.addTab(buildTabSpec("sedchule_add", R.string.message_send,
				R.drawable.mail_write, this.mAddIntent));
	}
	/**
	 * The indicator gets a label from string resources and an icon drawable, and the TabHost
	 * starts the given intent as the tab's content.
	 */
	private TabSpec buildTabSpec(String tag, int resLabel, int resIcon,final Intent content) {
		return this.mHost.newTabSpec(tag).setIndicator(
				getString(resLabel),getResources().getDrawable(resIcon)).setContent(content);
	}
}
