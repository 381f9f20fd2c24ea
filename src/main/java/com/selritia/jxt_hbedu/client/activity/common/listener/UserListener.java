/*
 * Click listener that opens UserSelectActivity from the given activity. It passes its flag,
 * isNeedPhone and option values as Intent extras under those same names.
 */
package com.selritia.jxt_hbedu.client.activity.common.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selritia.jxt_hbedu.client.activity.user.UserSelectActivity;

/**
 * 调用人员选择页面以获得人员信息
 */
public class UserListener implements View.OnClickListener{
	
	private Activity activity;
	
	protected int flag = 0;
	
	/**
	 * The defaults on these fields are replaced by the only constructor, so every instance carries
	 * the values it was given.
	 */
	private Boolean isNeedPhone = false;
	
	private int option = 1;

	public UserListener(Activity activity, int flag, Boolean isNeedPhone, int option) {
		super();
		this.activity = activity;
		this.flag =flag;
		this.isNeedPhone = isNeedPhone;
		this.option = option;
	}
	
   @Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("isNeedPhone", isNeedPhone);
		intent.putExtra("option", option);
		intent.setClass(activity, UserSelectActivity.class);
		activity.startActivity(intent);	
	}

	
}
