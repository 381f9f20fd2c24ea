/*
 * Hosts three child screens for one dispatch (info, attachments and process) as tabs that are
 * switched through a SlideButton. onCreate reads the dispatch and search extras, builds one intent
 * per child activity that carries them, marks slide tab 1, wires the three slide clicks and only
 * then adds the tabs. Each click moves the slide marker and calls getData, which maps slide index
 * 1, 2 or 3 to a tab tag and skips a repeat of the last index.
 */
package com.selritia.jxt_hbedu.client.activity.dispatch;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.activity.common.TopBar;
import com.selritia.jxt_hbedu.client.datamodel.dispatch.Dispatch;
import com.selritia.jxt_hbedu.client.util.ui.SlideButton;

public class DispatchTransactSearchTab extends TabActivity implements SlideButton.CallDragTab {
	/** 接受上个页面返回的值 */
	Dispatch dispatchIntentTmp;

	private TabHost mHost;
	private SlideButton mSlideButton;
	// 记录当前的点击
	private int currentClick = -1;
	private Intent mContentIntent;
	private Intent mAttachmentIntent;
	private Intent mStepIntent;

	/**
	 * Search marker from the incoming intent, passed on only to the info tab.
	 */
	String tag = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dispatch_content);
		TopBar bar = new TopBar(this, getIntent()
				.getIntExtra("flag", -1));
		bar.bindData();
		dispatchIntentTmp = (Dispatch) getIntent().getSerializableExtra(
				"dispatch");
		// The extra is read as a Serializable and cast to String, so a missing extra leaves tag
		// null rather than the empty default.
		tag = (String) getIntent().getSerializableExtra("search");
		mContentIntent = new Intent(this, DispatchTransactInfoActivity.class);
		mAttachmentIntent = new Intent(this, DispatchTransactAttachmentActivity.class);
		mStepIntent = new Intent(this, DispatchTransactProcessActivity.class);
		// Only the info screen gets the search marker; all three children get the dispatch.
		mContentIntent.putExtra("search", tag);
		mContentIntent.putExtra("dispatch", dispatchIntentTmp);
		mAttachmentIntent.putExtra("dispatch", dispatchIntentTmp);
		mStepIntent.putExtra("dispatch", dispatchIntentTmp);
		mSlideButton = (SlideButton) findViewById(R.id.my_tab_id);
		// Highlights slide tab 1 to match the first added tab, which TabHost shows at start.
		mSlideButton.setCurrentDrayTab(1);
		initButton();
		setupIntent();

	}

	/**
	 * 初始化按钮
	 */
	private void initButton() {
		mSlideButton.setGameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlideButton.setCurrentDrayTab(1, true);
				getData(1);
			}
		});
		mSlideButton.setAppClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlideButton.setCurrentDrayTab(2, true);
				getData(2);

			}
		});
		mSlideButton.setThemeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlideButton.setCurrentDrayTab(3, true);
				getData(3);
			}
		});
	}

	/**
	 * 设置三个视图
	 */
	private void setupIntent() {
		// These tags must match the strings getData passes to setCurrentTabByTag; the adding order
		// fixes the tab order, so dispatch_content is shown first.
		this.mHost = getTabHost();
		this.mHost.addTab(this.buildTabSpec("dispatch_content",
				R.string.transact_info, R.drawable.addd,
				mContentIntent));
		this.mHost.addTab(this.buildTabSpec("dispatch_attachment",
				R.string.attachment1, R.drawable.mail_write,
				mAttachmentIntent));
		this.mHost.addTab(this.buildTabSpec("dispatch_step",
				R.string.transact_process, R.drawable.addd,
				mStepIntent));
	}

	/**
	 * 启动对应视图
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The intent is the tab content, so TabHost starts that child activity when the tab is
		// first shown.
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void getData(int curTab) {
		// currentClick starts at -1, so the first click on any slide tab always switches, and a
		// repeat click on the same index does nothing. Example: clicks 2, 2, 1 switch to
		// attachments once, then back to info.
		if (this.currentClick == curTab)
			return;
		currentClick = curTab;
		// An index outside 1 to 3 still updates currentClick but changes no tab.
		if (curTab == 1) {
			this.mHost.setCurrentTabByTag("dispatch_content");
		} else if (curTab == 2) {
			this.mHost.setCurrentTabByTag("dispatch_attachment");
		} else if (curTab == 3) {
			this.mHost.setCurrentTabByTag("dispatch_step");
		}

	}
}
