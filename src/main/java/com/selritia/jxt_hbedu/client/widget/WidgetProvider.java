/*
 * Starts the widget's background services when widgets update, and stops WidgetService and
 * NotificationServive when a widget is deleted.
 */
package com.selritia.jxt_hbedu.client.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WidgetProvider extends AppWidgetProvider {

	Intent intentService = new Intent();

	/**
	 * Update All OAWidget in active on home screen
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.i("test",
				"0000000000000000000000000000000000000000.......................");
		// The update intent names only an action and the widget ids. WidgetService is then started
		// by class through the shared intentService, whose class is set again on each call.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.startService(intent);
		intentService.setClass(context, WidgetService.class);
		context.startService(intentService);
	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		intentService.setClass(context, WidgetService.class);
		context.stopService(intentService);
		context.stopService(new Intent(context, NotificationServive.class));

	}

}
