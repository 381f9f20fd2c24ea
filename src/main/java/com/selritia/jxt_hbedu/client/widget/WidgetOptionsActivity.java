/*
 * Shows the widget options screen, whose ring-setting control opens RingSetActivity and then
 * closes this screen. itemBackChanged and the two list listeners move a highlight between list
 * rows and record the chosen row's index in position.
 */
package com.selritia.jxt_hbedu.client.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.selritia.jxt_hbedu.client.activity.R;
import com.selritia.jxt_hbedu.client.widget.ringsetting.RingSetActivity;

public class WidgetOptionsActivity extends Activity {
	private Context mContext = WidgetOptionsActivity.this;
	private ImageView selectIcon, playIcon;
	private RadioButton soundOpen, soundClose;
	private ListView soundList;
	private View itemView;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_options_layout);
		initView();
	}

	private void initView() {
		findViewById(R.id.ring_setting).setOnClickListener(ringSetting);
	}

	/**
	 * Moves the highlight by clearing the last marked row and then marking the new one. On the
	 * first call itemView is null, so the new row is cleared and then marked.
	 */
	private void itemBackChanged(View view) {
		if (itemView == null) {
			itemView = view;
		}
		itemView.setBackgroundColor(Color.TRANSPARENT);
		view.setBackgroundResource(R.drawable.list_view_selected_bg_final);
		itemView = view;

	}

	private OnClickListener ringSetting = new OnClickListener() {

		public void onClick(View v) {
			startActivity(new Intent(mContext, RingSetActivity.class));
			// finished only calls finish, so the options screen leaves the back stack once the
			// ring settings open.
			finished();
		}
	};

	private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			itemBackChanged(view);
			WidgetOptionsActivity.this.position = position;
			// Returning false leaves the long click unconsumed, so other handling of it can still
			// run.
			return false;
		}
	};

	private OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			itemBackChanged(view);
			WidgetOptionsActivity.this.position = position;
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	public void finished() {
		finish();
	}

}
