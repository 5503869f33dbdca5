/*
 * Runs SQLite reads and writes on the employee table, getting a database from the helper on each
 * call. Rows are addressed by the empid column.
 */
package com.zalrotra.bluebean.cache.emp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EmpDao {

	private SQLiteOpenHelper dbHelper;

	public EmpDao(SQLiteOpenHelper openDbHelper) {
		this.dbHelper = openDbHelper;
	}

	public EmpEntity getByEid(String id) {
		EmpEntity result = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(EmpDbHelper.tableName, null, "empid = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		// With duplicate ids only the first row returned is used; the cursor is closed in both
		// branches.
		if (cursor.moveToFirst()) {
			Integer rid = cursor.getInt(cursor.getColumnIndex("_id"));
			String eeid = cursor.getString(cursor.getColumnIndex("empid"));
			String data = cursor.getString(cursor.getColumnIndex("data"));
			cursor.close();
			result = new EmpEntity(rid, eeid, data);
		} else
			cursor.close();
		return result;
	}

	public int updateByUid(String eid, String data) {
		ContentValues values = new ContentValues();
		values.put("data", data);
		SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();
		int ret = sqlDb.update(EmpDbHelper.tableName, values,
				"empid=?", new String[] { eid });
		return ret;
	}

	public int deleteAll() {
		SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();
		// A null where clause deletes every row.
		int ret = sqlDb.delete(EmpDbHelper.tableName, null, null);
		return ret;
	}

	public long insert(EmpEntity emp) {
		ContentValues values = new ContentValues();
		// _id is left to SQLite. The result is the new row id, or -1 on failure.
		values.put("empid", emp.getEId());
		values.put("data", emp.getData());
		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
		return sqldb.insert(EmpDbHelper.tableName, null, values);
	}

}
