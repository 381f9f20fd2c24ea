/*
 * Shows an alert dialog whose message is the "content" extra of the launching intent. The positive
 * button only closes the activity. The negative one rebuilds a PendingIntent for this activity
 * with the "id" extra as request code, cancels any AlarmManager alarm matching it, and then
 * closes.
 */
package com.selritia.jxt_hbedu.client.activity.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class MyAlarmActivity extends Activity {
	 public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);  
	    // getExtras returns null when the intent has no extras, so this activity has to be started
	    // with both "content" and "id".
	    Bundle bundle = getIntent().getExtras();//得到传过来的bundle  
	    final String content = bundle.getString("content");//从Bundle中取数据  
	    final int id = bundle.getInt("id");
	    new AlertDialog.Builder(this)  
       		 .setTitle("时间到了")  
       		 .setMessage(content)  
       		 .setPositiveButton("五分钟后再响",  
       				 new DialogInterface.OnClickListener() {  
       					 public void onClick(DialogInterface dialog, int which) {  
       						  MyAlarmActivity.this.finish();
       					 }
       				 })  
       		 .setNegativeButton("取消",  
       				 new DialogInterface.OnClickListener() {   	   
       					 public void onClick(DialogInterface dialog, int which) {
       						Intent in = new Intent(MyAlarmActivity.this,MyAlarmActivity.class);  
			   				// Cancelling matches on an equal intent (extras are ignored) and on
			   				// the request code, so id must be the code used when the alarm was
			   				// set.
			   				PendingIntent pi = PendingIntent.getActivity(MyAlarmActivity.this, id, in, 0);  
			   				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);  
			   				am.cancel(pi);  
			   				MyAlarmActivity.this.finish();
       					 }
       				 }).show();  
	    
	  }  
}
