/*
 * Click listener that makes whichever view arrives in onClick focusable; the constructor's
 * TextView is only stored.
 */
package com.selritia.jxt_hbedu.client.activity.common.listener;

import android.view.View;
import android.widget.TextView;

/**
 * 点击时使被点击的控件可获得焦点
 */
public class FocusableListener implements View.OnClickListener{
	
	TextView v;

	public FocusableListener(TextView v){
		this.v = v;
	}
	
	@Override
	public void onClick(View v) {
		v.setFocusable(true);
		
	}

}
