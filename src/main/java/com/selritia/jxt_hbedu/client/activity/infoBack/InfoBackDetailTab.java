/*
 * Shows one message in two tabs: its detail screen and its reply list. The id and type extras from
 * the launching intent are forwarded, with the detail tab getting both and the reply tab only the
 * id. Radio buttons switch tabs using the tags registered in setupIntent.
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

public class InfoBackDetailTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	long backinfo_id;
	int type;
	private TabHost mHost;
	// 收件箱
	private Intent mViewIntent;
	private Intent mAddIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取消窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infoback_content);
		// A missing extra becomes -1 and is forwarded unchanged.
		backinfo_id = this.getIntent().getLongExtra("infoback_id", -1);
		type = this.getIntent().getIntExtra("infoback_type", -1);
		mViewIntent = new Intent(this, InfoBackRecvActivity.class);
		mAddIntent = new Intent(this, InfoBackReplyListActivity.class);
		mViewIntent.putExtra("infoback_id", backinfo_id);
		mViewIntent.putExtra("infoback_type", type);
		mAddIntent.putExtra("infoback_id", backinfo_id);
		initRadios();
		setupIntent();
	}

	/**
	 * 初始化主页切换按钮(底部菜单)
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.infoback_content_rb_detail))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.infoback_content_rb_reply))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a button that becomes checked switches tabs; a call with false does nothing.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.infoback_content_rb_detail:
				mHost.setCurrentTabByTag("sedchule_search");
				break;
			case R.id.infoback_content_rb_reply:
				mHost.setCurrentTabByTag("sedchule_add");
				break;
			}
		}

	}

	private void setupIntent() {
		this.mHost = getTabHost();
		// These tags must match the strings in onCheckedChanged. The detail tab reuses the
		// message_recv label and addd icon.
		this.mHost.addTab(buildTabSpec("sedchule_search",
				R.string.message_recv, R.drawable.addd, this.mViewIntent));
		this.mHost.addTab(buildTabSpec("sedchule_add", R.string.message_send,
				R.drawable.mail_write, this.mAddIntent));
	}

	/**
	 * 创建一个TabSpec对象
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}
}
