/*
 * Creates and versions the app's local SQLite database, which holds a report draft table, an
 * instant-message chat table and an alarm table. SQLiteOpenHelper calls onCreate when the database
 * file is first made, and calls onUpgrade when VERSION is raised above the stored version. The
 * controllers get their connections through this helper.
 */
package com.selritia.jxt_hbedu.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库帮助类
 * 
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * 数据库名
	 */
	private static final String DBNAME = "selritia_jxt_db";
	/**
	 * 版本号
	 */
	private static final int VERSION = 1;
	/**
	 * Only the alarm table is built from these constants, and AlarmControler writes the same names
	 * as literals, so renaming one here means editing its SQL too.
	 */
	private static final String TableName = "jxt_alarm_chat_record";
	private static final String Title = "title";
	private static final String Address = "address";
	private static final String StartTime = "startTime";
	private static final String EndTime = "endTime";
	private static final String Id = "_id";

	public DbOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The "if not exists" clause keeps onCreate from failing when a table is already present.
		String reportSql = "create table if not exists jxt_report_draft_box (id integer primary key autoincrement, userName varchar(500) not null,"
				+ "title text not null, secondTitle text, attachmentName text, content text not null, "
				+ "type text not null)";

		Log.i("tt", "........................create reportSql");

		db.execSQL(reportSql);

		String imSql = "create table if not exists jxt_im_chat_record (id integer primary key autoincrement, userName varchar(50) not null,userId integer not null,recvId integer not null, content text not null, time datetime not null, isRead integer)";
		db.execSQL(imSql);

		String alarmSql = "create table if not exists " + TableName
				+ " (" + Id + " integer primary key autoincrement, "
				+ Title + " varchar(1024) not null,"
				+ Address + " varchar(1024) not null,"
				+ StartTime + " datetime not null,"
				+ EndTime + " datetime not null)";
		db.execSQL(alarmSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade discards all stored drafts, chats and alarms before the tables are
		// recreated empty.
		db.execSQL("drop table if exists jxt_im_chat_record");
		db.execSQL("drop table if exists jxt_alarm_chat_record");
		db.execSQL("drop table if exists jxt_report_draft_box");
		onCreate(db);
	}

}
