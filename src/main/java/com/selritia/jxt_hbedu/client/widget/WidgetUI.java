/*
 * Builds the home-screen widget's RemoteViews from the cached to-do list and pushes them to every
 * widget of WidgetProvider. A cursor, position, runs from -1 to the list size, where -1 and size
 * stand for blank ends before the first item and after the last. addPosition and reducePosition
 * move it one step. updateWidget then wires the buttons to service actions, hides next or prev at
 * an end, and calls setView to fill the message area and send the views.
 */
package com.selritia.jxt_hbedu.client.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.selritia.jxt_hbedu.client.activity.R;

import java.util.List;

public class WidgetUI{
	/**
	 * The first constructor starts position at 0. A value outside -1 through the list size leaves
	 * the next and prev buttons unwired.
	 */
	public int position;
	private Context mContext;
	private int mWidgetId;
	private static final String PREFS_OAWIDGET = "OaWidgetPreferences";
	private static final String POSITION = "widgetPosition";

	private SharedPreferences mSettings;
	private int mCount = 2;

	WidgetUI(Context context) {
		mContext = context;
		this.position = 0;
	}

	WidgetUI(Context context,int widgetId) {
		mContext = context;
		mWidgetId = widgetId;
	}

	private void setPosition(int position) {
		this.position = position;

		Log.i("WidgetService", "|||||||||||||||||||||||||||||||||||=position::" +position);
	}

	/**
	 * Neither step clamps, so the -1 to size range is held only by hiding the button at each end
	 * in updateWidget.
	 */
	public void addPosition() {
		int position = this.position;
		position++;
		setPosition(position);
	}

	public void reducePosition() {
		int position = this.position;
		position--;
		setPosition(position);
	}

	public void updateWidget(List<EventHandler.ToDoListCache> actionLists) {
		Intent intentHome;
		intentHome = new Intent(mContext, WidgetService.class);
		intentHome.setAction("com.selritia.oa.client.widget.GO_TO_HOME");
		// Every PendingIntent here uses request code 0, but each stays distinct because its action
		// or target component differs.
		PendingIntent pHome = PendingIntent.getService(mContext, 0,intentHome, 0);
		RemoteViews views = new RemoteViews(mContext.getPackageName(),R.layout.oa_appwidget);
		views.setOnClickPendingIntent(R.id.widgetSelftHeadImage, pHome);
		Intent intentStopRing;
		intentStopRing = new Intent(mContext, NotificationServive.class);
		intentStopRing.setAction("com.selritia.oa.client.widget.STOP_RINGING");
		PendingIntent piStopRing = PendingIntent.getService(mContext, 0,intentStopRing, 0);
		views.setOnClickPendingIntent(R.id.oa_widget_id, piStopRing);
		Intent intentSetting = new Intent(mContext, WidgetOptionsActivity.class);
		PendingIntent piSetting = PendingIntent.getActivity(mContext, 0, intentSetting, 0);
		views.setOnClickPendingIntent(R.id.btnSetting, piSetting);

		Intent intent;
		PendingIntent pIntent;

		int length = actionLists.size();
		// Next and prev are wired at every position, the sentinels too: each update replaces the
		// widget's views whole, and the button still shown there must lead back to the items.
		if (this.position >= -1 && this.position <= length) {

			intent = new Intent(mContext, WidgetService.class);
			intent.setAction("com.selritia.oa.client.widget.SHOW_NEXT");
			pIntent = PendingIntent.getService(mContext, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.btnNext, pIntent);

			intent = new Intent(mContext, WidgetService.class);
			intent.setAction("com.selritia.oa.client.widget.SHOW_PREV");
			pIntent = PendingIntent.getService(mContext, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.btnPrev, pIntent);

		}

		// With three items, position 3 hides next and position -1 hides prev. For an empty list at
		// position 0, next is hidden because 0 equals the size.
		if (this.position == length) {
			views.setViewVisibility(R.id.btnNext, View.INVISIBLE);
		} else {
			views.setViewVisibility(R.id.btnNext, View.VISIBLE);
		}

		if (this.position == -1) {
			views.setViewVisibility(R.id.btnPrev, View.INVISIBLE);
		} else {
			views.setViewVisibility(R.id.btnPrev, View.VISIBLE);
		}

			setView(actionLists, views);
		
	}

	private void setView(List<EventHandler.ToDoListCache> actionLists, RemoteViews views) {
		AppWidgetManager gm = AppWidgetManager.getInstance(mContext);

		// An empty list shows the no-message title, hides the body and pushes the views at once,
		// so the end-of-list handling below is skipped.
		if (actionLists.size() == 0) {
			views.setTextViewText(R.id.btnEdit, "没有新消息");
			views.setViewVisibility(R.id.msgBody, View.INVISIBLE);
			gm.updateAppWidget(new ComponentName(mContext, WidgetProvider.class),views);
		} else {
			int length = actionLists.size();
			if (this.position > -1 && this.position < length) {

				views.setTextViewText(R.id.btnEdit, "你有新消息");
				views.setViewVisibility(R.id.msgBody, View.VISIBLE);
				views.setTextViewText(R.id.Content,actionLists.get(position).content);

				Intent intent;
				PendingIntent pIntent;

					intent = new Intent(mContext, WidgetService.class);
					intent.setAction("com.selritia.oa.client.widget.OPEN_OPERATION");
					intent.putExtra("witch_one",actionLists.get(position).id);
					// FLAG_UPDATE_CURRENT replaces the extras of an existing matching
					// PendingIntent, so the click sends the id of the item now shown. Without it,
					// the first id stored for this action would stick.
					pIntent = PendingIntent.getService(mContext, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.Content, pIntent);

			}

			// At either end the body is hidden and a hint points the user the other way, back
			// toward the items.
			if (this.position == -1 || this.position == length) {
				/** 显示数据为空时的提示信息 */
				views.setViewVisibility(R.id.msgBody, View.INVISIBLE);
				views.setViewVisibility(R.id.nocachedata, View.VISIBLE);
				if (this.position == length) {
					views.setTextViewText(R.id.nocachedata, "已经没有了,向前试试...");
				} else {
					views.setTextViewText(R.id.nocachedata, "已经没有了,向后试试...");
				}
			} else {
				views.setViewVisibility(R.id.nocachedata, View.INVISIBLE);
				views.setViewVisibility(R.id.msgBody, View.VISIBLE);
			}
		
		gm.updateAppWidget(
				new ComponentName(mContext, WidgetProvider.class), views);
	}
	}
}
