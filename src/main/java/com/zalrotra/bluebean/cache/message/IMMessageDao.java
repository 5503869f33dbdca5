/*
 * Reads, inserts and deletes rows of the imtable message cache through a SQLiteOpenHelper. Rows
 * are fetched and deleted per channel id, and inserts take ContentValues already keyed by table
 * column.
 */
package com.zalrotra.bluebean.cache.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IMMessageDao {
	private SQLiteOpenHelper dbHelper;

	public IMMessageDao(SQLiteOpenHelper openDbHelper) {
		this.dbHelper = openDbHelper;
	}
	
	public List<IMMessageEntity> getListByCid(String cid) {
		// Sorted by the time column in ascending order, so older messages come first.
		Cursor cursor = dbHelper.getReadableDatabase().query("imtable", null, "channelid = ?", new String[] { cid }, null, null, "time");
		List<IMMessageEntity> timelineList = new ArrayList<IMMessageEntity>();
		try{
			if (cursor.moveToFirst()) {
				IMMessageEntity temp;
				Integer id;
				String mid;
				String uid;
				String tmpcid;
				Long time;
				String data;
				do {
					id = cursor.getInt(cursor.getColumnIndex("_id"));
					mid = cursor.getString(cursor.getColumnIndex("messageid"));
					uid = cursor.getString(cursor.getColumnIndex("userid"));
					tmpcid = cursor.getString(cursor.getColumnIndex("channelid"));
					time = cursor.getLong(cursor.getColumnIndex("time"));
					data = cursor.getString(cursor.getColumnIndex("data"));
					temp = new IMMessageEntity(id, mid, uid, tmpcid, time, data);
					timelineList.add(temp);
				} while (cursor.moveToNext());
			} else {
				// When there are no rows, the result is an immutable empty list, so callers must
				// not add to it.
				timelineList = Collections.emptyList();
			}
			
		} finally {
			// Runs even if reading a column throws, so the cursor is always closed.
			cursor.close();
		}
		
		return timelineList;
	}
	
	public long insert(ContentValues values) {
		long id = 0;
		SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();
		try {
			// SQLiteDatabase.insert returns -1 on failure, including a repeated messageid under
			// the unique index; if an exception escapes instead, it is printed and 0 is returned.
			id = sqlDb.insert("imtable", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public int removeListByCid(String cid) {
		SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();
		// Returns how many rows were deleted, or 0 when the channel has none.
		return sqlDb.delete("imtable", "channelid = ?", new String[] { cid });
	}
}
