/*
 * Stores alarm entries (title, address, start and end time) in the alarm table and looks up their
 * row ids. Each method opens a connection from its DbOpenHelper, runs one statement and closes the
 * connection in finally, so no connection outlives a call. Times are text in "yyyy-MM-dd HH:mm:ss"
 * form, and delete and getAlarm compare them with the current time as strings, which orders
 * correctly only when stored values use that same zero-padded pattern.
 */
package com.selritia.jxt_hbedu.client.db.alarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selritia.jxt_hbedu.client.db.DbOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmControler {
	DbOpenHelper openHelper = null;
	/**
	 * The ids of the last query; each query starts a new list, so ids of earlier calls are not
	 * returned again.
	 */
	List<Integer> list = new ArrayList<Integer>();

	public AlarmControler(Context context) {
		openHelper = new DbOpenHelper(context);
	}

	/**
	 * 插入数据到数据库
	 * */
	public boolean insert(String title, String address, String startTime,
			String endTime) {
		// Stays false if opening the database or the insert throws; the exception is printed, not
		// rethrown.
		boolean flag = false;
		SQLiteDatabase db = null;

		try {
			db = openHelper.getWritableDatabase();
			String sql = "insert into jxt_alarm_chat_record (title, address, startTime, endTime) values(?, ?, ?, ?)";

			db.execSQL(sql, new Object[] { title, address, startTime, endTime });

			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return flag;
	}

	/**
	 * 更新数据
	 * */
	public boolean update(int id, String title, String address,
			String startTime, String endTime) {

		boolean ret = false;
		// The id is concatenated into the SQL, while the four text values are bound as parameters.
		String sql = "update jxt_alarm_chat_record set title = ?, address = ?, startTime = ?, endTime = ? where _id = "
				+ id;
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.execSQL(sql, new String[] { title, address, startTime, endTime });
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return ret;
	}

	/**
	 * 删除过期数据
	 * */
	public boolean delete() {

		boolean ret = false;
		// Removes every alarm whose start time is already earlier than now. With zero-padded
		// hours, "09:00:00" sorts before "10:00:00", as it should.
		String sql = "delete from jxt_alarm_chat_record where startTime < ?";
		SQLiteDatabase db = null;
		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStr = sdf.format(nowTime);
		Log.e("nowTime", ".." + timeStr);

		try {
			db = openHelper.getWritableDatabase();
			db.execSQL(sql, new String[] { timeStr });
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return ret;
	}

	/**
	 * 查询报警了的id
	 * */
	public List<Integer> getRecordId(String title, String address,
			String startTime, String endTime) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int id = -1;
		// Matches all four values exactly, so duplicate inserts yield several ids. No match yields
		// an empty list, and a failure yields null.
		list = new ArrayList<Integer>();
		try {
			db = openHelper.getWritableDatabase();
			String sql = "select _id from jxt_alarm_chat_record where title = ? and address = ? and startTime = ? and endTime = ?";

			cursor = db.rawQuery(sql, new String[] { title, address, startTime,
					endTime });

			while (cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
				list.add(id);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * 获取闹钟
	 * */
	public List<Integer> getAlarm() {

		SQLiteDatabase db = null;
		Cursor cursor = null;

		// Strictly later than now, so an alarm starting in the current second is excluded.
		String sql = "select * from jxt_alarm_chat_record where startTime > ? ";

		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStr = sdf.format(nowTime);

		Log.e("nowTime", ".." + timeStr);

		list = new ArrayList<Integer>();
		try {
			// Read access is enough here, unlike getRecordId, which opens the writable database
			// for its select.
			db = openHelper.getReadableDatabase();

			cursor = db.rawQuery(sql, new String[] { timeStr });
			while (cursor.moveToNext()) {
				int alarmId = cursor.getInt(cursor.getColumnIndex("_id"));
				list.add(alarmId);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}
}
