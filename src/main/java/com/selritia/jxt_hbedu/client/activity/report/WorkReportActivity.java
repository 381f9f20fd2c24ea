/*
 * Hosts the report write, sent-list and received-list screens as three tabs of a `TabActivity`,
 * each tab backed by an `Intent`. Three radio buttons drive the tabs: checking one switches to the
 * tab whose tag matches.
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

//工作汇报主界面
public class WorkReportActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener
{

	private Intent mRecvIntent;
	private Intent mSendIntent;
	private Intent mWriteIntent;
	private TabHost mHost;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report);
		// The intents are kept as fields because the tab specs launch them and `onCheckedChanged`
		// changes the send intent later.
		mWriteIntent = new Intent(this, ReportWriteActivity.class);
		mSendIntent = new Intent(this, ReportSendListActivity.class);
		mRecvIntent = new Intent(this, ReportReceiveListActivity.class);

		initRadios();
		setupIntent();
	}

	// 初始化radio按钮
	private void initRadios()
	{
		((RadioButton) findViewById(R.id.message_rb_write))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.message_rb_send))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.message_rb_recv))
				.setOnCheckedChangeListener(this);
	}

	// 初始化多窗口，Tab
	private void setupIntent()
	{
		mHost = this.getTabHost();

		// write intent
		mHost.addTab(buildTabSpec("msg_write", R.string.message_write,
				R.drawable.tab_button_bg, mWriteIntent));

		// send intent
		mHost.addTab(buildTabSpec("msg_send", R.string.message_send,
				R.drawable.mail_write, mSendIntent));
		// recv intent
		mHost.addTab(buildTabSpec("msg_recv", R.string.message_recv,
				R.drawable.addd, mRecvIntent));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// A radio group fires this for the button losing its check too, so only the newly checked
		// button switches tabs.
		if (isChecked)
		{
			switch (buttonView.getId())
			{
				case R.id.message_rb_write :
					// These tags must match the ones given to `buildTabSpec` in `setupIntent`.
					mHost.setCurrentTabByTag("msg_write");
					break;
				case R.id.message_rb_send :
					// Sets flags to 1 on the send-list intent just before that tab is shown.
					mSendIntent.setFlags(1);
					mHost.setCurrentTabByTag("msg_send");
					break;
				case R.id.message_rb_recv :
					mHost.setCurrentTabByTag("msg_recv");
					break;
			}
		}
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content)
	{
		// The label comes from a string resource and the icon from a drawable; the intent's
		// activity becomes the tab's content.
		return mHost.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}
}
