/*
 * Runs raw SQLite reads and writes on the circle-member table and gets a database from the
 * supplied SQLiteOpenHelper on each call. Rows are addressed by the cidwithuid text column, not by
 * row id.
 */
package com.zalrotra.bluebean.cache.circlemenbers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CircleMemberDao {

	private SQLiteOpenHelper dbHelper;

	public CircleMemberDao(SQLiteOpenHelper openDbHelper) {
		this.dbHelper = openDbHelper;
	}

	public CircleMemberEntity getByCid(String id) {
		CircleMemberEntity result = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// String.valueOf turns a null id into the text "null", so a null lookup searches for that
		// literal key.
		Cursor cursor = db.query(CircleMemberDbHelper.tableName, null,
				"cidwithuid = ?", new String[] { String.valueOf(id) }, null, null, null);
		// When a key is duplicated, only the first row SQLite returns is used; the cursor is
		// closed on both branches.
		if (cursor.moveToFirst()) {
			Integer rid = cursor.getInt(cursor.getColumnIndex("_id"));
			String uid = cursor.getString(cursor
					.getColumnIndex("cidwithuid"));
			String data = cursor.getString(cursor.getColumnIndex("data"));
			cursor.close();
			result = new CircleMemberEntity(rid, uid, data);
		} else
			cursor.close();
		return result;
	}

	public int updateByUid(String id, String data) {
		ContentValues values = new ContentValues();
		values.put("data", data);
		SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();
		// Every row with this key is changed; the result is the number changed, 0 for an unknown
		// key.
		int ret = sqlDb.update(CircleMemberDbHelper.tableName, values,"cidwithuid=?", new String[] { id });
		return ret;
	}

	public int deleteAll() {
		SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();
		// A null where clause removes every row in the table.
		int ret = sqlDb.delete(CircleMemberDbHelper.tableName, null, null);
		return ret;
	}

	public long insert(CircleMemberEntity cirmember) {
		ContentValues values = new ContentValues();
		// The entity's row id is not written, so SQLite assigns _id. The result is the new row id,
		// or -1 if the insert failed.
		values.put("cidwithuid", cirmember.getCidwithuid());
		values.put("data", cirmember.getData());
		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
		return sqldb.insert(CircleMemberDbHelper.tableName, null, values);
	}

}
