/*
 * Reads and writes chat records in jxt_im_chat_record, keyed by a sender userId and a receiver
 * recvId. isRead works as a flag: update sets it to 0, and the unread queries select rows where it
 * is 1 or any positive value. The context constructor or openDb must set openHelper before any
 * other call. Every query method opens its own connection and closes the cursor and the database
 * in finally, and closeDb also closes the helper.
 */
package com.selritia.jxt_hbedu.client.db.im;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selritia.jxt_hbedu.client.datamodel.im.Im;
import com.selritia.jxt_hbedu.client.db.DbOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库管理类
 * 
 */

public class ImDbControler {
	DbOpenHelper openHelper = null;
	/**
	 * Replaced by a new list at the start of each query, so a list handed back earlier is not
	 * changed by later calls.
	 */
	List<Im> list = new ArrayList<Im>();

	/**
	 * Leaves openHelper null; call openDb before any database method or it throws
	 * NullPointerException.
	 */
	public ImDbControler() {
	}

	public ImDbControler(Context context) {
		openHelper = new DbOpenHelper(context);
	}

	/**
	 * Replaces any previous helper without closing it.
	 */
	public void openDb(Context context) {
		openHelper = new DbOpenHelper(context);

	}

	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		// Throws NullPointerException if neither openDb nor the context constructor ran.
		openHelper.close();
	}

	/**
	 * 插入数据到数据库
	 * */
	public boolean insert(String userName, int userId, int recvId,
			String content, String time, int isRead) {
		boolean flag = false;
		SQLiteDatabase db = null;

		try {
			db = openHelper.getWritableDatabase();

			String sql = "insert into jxt_im_chat_record"
					+ "(userName,userId,recvId,content,time,isRead)"
					+ " values(?, ?, ?, ?, ?, ?)";
			 db.execSQL(sql, new Object[] {
			 userName,userId,recvId,content,time,isRead });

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
	 * 删除数据
	 * */
	public boolean delete(int userId, int recvId) {

		boolean ret = false;
		// Deletes the whole conversation in one direction, from sender userId to receiver recvId;
		// messages sent the other way are kept.
		String sql = "delete from jxt_im_chat_record where userId = ? and recvId = ?";
		SQLiteDatabase db = null;

		try {
			db = openHelper.getWritableDatabase();
			db.execSQL(sql, new Object[] { userId, recvId });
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
	 * 更新数据
	 * */
	public boolean update(int userId, int recvId, int _id) {

		boolean ret = false;
		String sql = "";
		// A recvId of -1 switches to single-row mode, which marks read only the record whose id is
		// _id and ignores userId. Otherwise every record from userId to recvId is marked read.
		if(recvId!=-1){
			sql = "update jxt_im_chat_record set isRead = 0 where recvId = "+recvId+" and userId = "+userId;
		}else{
			sql = "update jxt_im_chat_record set isRead = 0 where id = " + _id;
		}
		SQLiteDatabase db = null;

		try {
			db = openHelper.getWritableDatabase();

			db.execSQL(sql);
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
	 * 查询指定用户聊天记录
	 * */
	public List<Im> getRecord(int page, int pageSize, int userId, int recvId) {
		// The page number is zero-based: page 2 with pageSize 20 gives "limit 40,20", the 41st to
		// 60th matching rows.
		int start = page * pageSize;
		int end = pageSize;
		String sql = "select * from jxt_im_chat_record where recvId = ? and userId = ? limit ?,?";
		list = new ArrayList<Im>();
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = openHelper.getReadableDatabase();

			// Bound in placeholder order: recvId first, then userId, then the offset and the row
			// count.
			cursor = db.rawQuery(sql, new String[] { String.valueOf(recvId),
					String.valueOf(userId), String.valueOf(start), String.valueOf(end) });

			while (cursor.moveToNext()) {
				Im record = new Im();
				record.setId(cursor.getInt(cursor.getColumnIndex("id")));
				// receiverName is filled from the userName column and receiverId from recvId; the
				// userId column is not copied.
				record.setReceiverName(cursor.getString(cursor.getColumnIndex("userName")));
				record.setReceiverId(cursor.getInt(cursor.getColumnIndex("recvId")));
				record.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				record.setTime(cursor.getString(cursor.getColumnIndex("time")));
				record.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
				list.add(record);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/***
	 * 查询指定用户聊天记录
	 */
	public List<Im> getRecord(int userId,int recvId) {
		// Uses the same row mapping as the paged overload but returns every matching row at once.
		String sql = "select * from jxt_im_chat_record where recvId = ? and userId = ?";
		list = new ArrayList<Im>();
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = openHelper.getReadableDatabase();

			cursor = db.rawQuery(sql, new String[] {String.valueOf(recvId), String.valueOf(userId) });

			while (cursor.moveToNext()) {
				Im record = new Im();
				record.setId(cursor.getInt(cursor.getColumnIndex("id")));
				record.setReceiverName(cursor.getString(cursor.getColumnIndex("userName")));
				record.setReceiverId(cursor.getInt(cursor.getColumnIndex("recvId")));
				record.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				record.setTime(cursor.getString(cursor.getColumnIndex("time")));
				record.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
				list.add(record);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/****
	 * 获取数据总数,参数1：发送者ID，参数2：接收者ID
	 */
	public int getCount(int userId,int recvId) {
		// count(*) always returns one row, so the loop runs once. 0 is returned on failure as well
		// as when nothing matches.
		int count = 0;
		String sql = "select count(*) from jxt_im_chat_record  where recvId = ? and userId = ?";
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = openHelper.getReadableDatabase();

			cursor = db.rawQuery(sql, new String[] {String.valueOf(recvId), String.valueOf(userId) });

			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * 批量获取还没读的信息
	 */
	public List<Im> getUnRead(int userId) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Unlike the two-argument overload, this matches isRead exactly 1 and covers every
		// receiver of userId.
		String sql = "select * from jxt_im_chat_record  where isRead = 1 and time > ? and userId = "+userId;
		list = new ArrayList<Im>();

		// 计算时间（五天前）
		Date nowTime = new Date();
		// 432000000 ms is 5 × 86400000 ms, which is five days.
		long ago = nowTime.getTime() - 432000000;
		// Only the day is formatted, so in the string comparison any stored time on that day has
		// the same prefix but is longer, counts as later and is included.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String timeStr = sdf.format(ago);

		try {
			db = openHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { timeStr });

			while (cursor.moveToNext()) {
				Im record = new Im();
				// Records from this query leave id unset.
				record.setReceiverName(cursor
						.getString(cursor.getColumnIndex("userName")));
				record.setReceiverId(cursor.getInt(cursor.getColumnIndex("recvId")));
				record.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				record.setTime(cursor.getString(cursor.getColumnIndex("time")));
				record.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));

				list.add(record);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * 批量获取还没读的信息
	 */
	public List<Im> getUnRead(int userId, int recvId) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Any positive isRead counts as unread here, and rows with a NULL isRead are skipped
		// because NULL > 0 is not true.
		String sql = "select * from jxt_im_chat_record  where isRead > 0 and recvId = " + recvId+" and userId = "+userId;
		list = new ArrayList<Im>();

		try {
			db = openHelper.getReadableDatabase();

			cursor = db.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				Im record = new Im();
				record.setId(cursor.getInt(cursor.getColumnIndex("id")));
				record.setReceiverName(cursor.getString(cursor.getColumnIndex("userName")));
				record.setReceiverId(cursor.getInt(cursor.getColumnIndex("recvId")));
				record.setContent(cursor.getString(cursor.getColumnIndex("content")));
				record.setTime(cursor.getString(cursor.getColumnIndex("time")));
				list.add(record);
			}
			// Empty when the conversation has nothing unread; null only after an exception.
			return list;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
		}
		return null;
	}
}
