/*
 * Shows three child activities as tabs of this activity's TabHost, and radio buttons in the
 * infoback layout switch between them. onCreate builds the three intents first, because
 * setupIntent gives each one to a tab as its content. The radio listener finds tabs by the same
 * tag strings that setupIntent registers, so the two sets of tags must match. It also needs mHost,
 * which is set only by setupIntent.
 */
package com.selritia.jxt_hbedu.client.activity.infoBack;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.jxt_hbedu.client.activity.R;

public class InfoBackActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Assigned in setupIntent from getTabHost; onCheckedChanged uses it to switch tabs.
	 */
	private TabHost mHost;
	// 收件箱
	private Intent mViewIntent;
	/**
	 * Content of the "infoback_send" tab.
	 */
	private Intent mSendListIntent;
	private Intent mAddIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before this call, because Android refuses window
		// features once content has been set.
		this.setContentView(R.layout.infoback);
		// Built before setupIntent runs, since each intent becomes a tab's content.
		mViewIntent = new Intent(this, InfoBackListActivity.class);
		mSendListIntent = new Intent(this, InfoBackSendListActivity.class);
		mAddIntent = new Intent(this, InfoBackAddActivity.class);
		initRadios();
		setupIntent();
	}

	/**
	 * 初始化主页切换按钮(底部菜单)
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.infoback_rb_view))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.infoback_rb_send))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.infoback_rb_add))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A call with false is ignored, so only a button that becomes checked switches tabs.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.infoback_rb_view:
				mHost.setCurrentTabByTag("infoback_view");
				break;
			case R.id.infoback_rb_send:
				mHost.setCurrentTabByTag("infoback_send");
				break;
			case R.id.infoback_rb_add:
				mHost.setCurrentTabByTag("infoback_add");
				break;
			}
		}
	}

	private void setupIntent() {
		this.mHost = getTabHost();
		// These tags must match the strings in onCheckedChanged. The first two tabs share the
		// message_recv label and the addd icon.
		this.mHost.addTab(buildTabSpec("infoback_view",
				R.string.message_recv, R.drawable.addd, this.mViewIntent));
		this.mHost.addTab(buildTabSpec("infoback_send",
				R.string.message_recv, R.drawable.addd, this.mSendListIntent));
		this.mHost.addTab(buildTabSpec("infoback_add",
				R.string.message_send, R.drawable.mail_write, this.mAddIntent));
	}

	/**
	 * 创建一个TabSpec对象
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The label and icon are looked up from resources here. The content is an Intent, so the
		// tab runs that activity.
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}
}
