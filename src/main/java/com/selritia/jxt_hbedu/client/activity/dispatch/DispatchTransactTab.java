/*
 * Shows one dispatch in three tabs (transaction info, attachments and handling process) that are
 * switched by three radio buttons. onCreate reads the dispatch, search and transactType extras,
 * packs them into one intent per child activity, registers itself as listener on the radios and
 * then adds the tabs. onCheckedChanged maps the checked radio to the tab tag that was given in
 * setupIntent.
 */
package com.selritia.jxt_hbedu.client.activity.dispatch;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Dispatch;

/**
 * 公文流转-tab
 */
public class DispatchTransactTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private TabHost mHost;

	private Intent mContentIntent;
	private Intent mReplyIntent;
	private Intent mUsersIntent;

	/**
	 * Search marker from the caller, forwarded only to the info tab.
	 */
	private String tag = "";
	/** 公文流转类型 */
	private int transactType = 0;
	
	/** 接受上个页面返回的值 */
	private Dispatch dispatchIntentTmp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dispatch_detail_tab);
		TopBar bar = new TopBar(this, getIntent()
				.getIntExtra("flag", -1));
		bar.bindData();
		dispatchIntentTmp = (Dispatch) getIntent().getSerializableExtra("dispatch");
		tag = (String) getIntent().getSerializableExtra("search");
		// Falls back to 1 when the caller sends no transactType, replacing the field's initial 0;
		// only the info activity receives it.
		transactType = getIntent().getIntExtra("transactType", 1);
		mContentIntent = new Intent(this, DispatchTransactInfoActivity.class);
		// mReplyIntent opens the attachment screen and mUsersIntent opens the process screen, as
		// the tags in setupIntent also show.
		mReplyIntent = new Intent(this, DispatchTransactAttachmentActivity.class);
		mUsersIntent = new Intent(this, DispatchTransactProcessActivity.class);
		mContentIntent.putExtra("search", tag);
		mContentIntent.putExtra("dispatch", dispatchIntentTmp);
		mContentIntent.putExtra("transactType", transactType);
		mUsersIntent.putExtra("dispatch", dispatchIntentTmp);
		mReplyIntent.putExtra("dispatch", dispatchIntentTmp);
		// The listeners are attached before setupIntent assigns mHost. They only fire when a
		// radio's checked state changes afterwards, by which time onCreate has finished.
		initRadios();
		// 准备视图界面
		setupIntent();
	}

	/**
	 * 为三个单选按钮添加change_listener
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.dispatch_detail_tab_rb1))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.dispatch_detail_tab_rb2))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.dispatch_detail_tab_rb3))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked radio acts; the callback for the radio losing its check is
		// ignored, so each change selects exactly one tab.
		if (isChecked)
			switch (buttonView.getId()) {
			case R.id.dispatch_detail_tab_rb1:
				// These tags must match those added in setupIntent; any other view id falls
				// through the switch and leaves the tab unchanged.
				mHost.setCurrentTabByTag("mail_detail");
				break;
			case R.id.dispatch_detail_tab_rb2:
				mHost.setCurrentTabByTag("mail_reply");
				break;
			case R.id.dispatch_detail_tab_rb3:
				mHost.setCurrentTabByTag("mail_users");
				break;
			}
	}

	/**
	 * 设置三个视图
	 */
	private void setupIntent() {
		// The tag strings are the only link to onCheckedChanged; the adding order makes
		// mail_detail the tab shown first.
		this.mHost = getTabHost();
		// 流转详情
		this.mHost.addTab(this.buildTabSpec("mail_detail",
				R.string.transact_info, R.drawable.addd, 
		mContentIntent));
		// 附件
		this.mHost.addTab(this.buildTabSpec("mail_reply",
				R.string.attachment1, R.drawable.mail_write,
				mReplyIntent));
		// 办理流程
		this.mHost.addTab(this.buildTabSpec("mail_users",
				R.string.transact_process, R.drawable.tab_button_bg,
				mUsersIntent));
	}

	/**
	 * 启动对应视图
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// TabHost launches the child activity from the given intent when its tab is first shown.
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

}
