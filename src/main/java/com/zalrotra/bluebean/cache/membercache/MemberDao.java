/*
 * Reads and writes the member cache table through a SQLiteOpenHelper, opening the readable or
 * writable database on each call. Rows are looked up, updated and inserted by userid, and
 * deleteAll empties the table.
 */
package com.zalrotra.bluebean.cache.membercache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * member缓存表的读写
 * 
 *         fields:
 *         userid TEXT,
 *         data TEXT
 * 
 */
public class MemberDao {
	private SQLiteOpenHelper dbHelper;

	public MemberDao(SQLiteOpenHelper openDbHelper) {
		this.dbHelper = openDbHelper;
	}

	public MemberDbEntity getByUid(String uuid) {
		MemberDbEntity tmp = null;
		// String.valueOf turns a null uuid into the text "null", so such a call matches rows whose
		// userid is that text, not NULL rows.
		Cursor cursor = dbHelper.getReadableDatabase().query(MemberDbHelper.tableName, null, "userid = ?", new String[] { String.valueOf(uuid) }, null, null, null);
		// Only the first matching row is read when several rows share a userid.
		if (cursor.moveToFirst()) {

			Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
			String uid1 = cursor.getString(cursor.getColumnIndex("userid"));
			String data = cursor.getString(cursor.getColumnIndex("data"));

			cursor.close();

			tmp = new MemberDbEntity(id, uid1, data);
		} else {
			cursor.close();
		}

		return tmp;
	}

	public int updateByUid(String uid, String memberdata) {
		ContentValues values = new ContentValues();

		values.put("data", memberdata);
		SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();
		// Rewrites every row with that userid and returns how many changed, 0 if none.
		return sqlDb.update(MemberDbHelper.tableName, values, "userid=?", new String[] { uid });
	}

	public int deleteAll() {
		SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();
		// A null where clause deletes every row and returns how many were removed.
		return sqlDb.delete(MemberDbHelper.tableName, null, null);
	}

	/**
	 * The entity's row id is not written because SQLite assigns it; the result is the new row id,
	 * or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(MemberDbEntity entity) {
		ContentValues values = new ContentValues();
		values.put("userid", entity.getUId());
		values.put("data", entity.getData());

		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
		return sqldb.insert(MemberDbHelper.tableName, null, values);
	}

}
