/*
 * Reads and writes rows of the timeline cache table through a SQLiteOpenHelper and turns query
 * cursors into TimeLineDbEntity objects. Reads use the readable database and writes the writable
 * one, and each query cursor is closed before the method returns. Several methods filter or stamp
 * rows with the current owner id taken from AppGlobals' user proxy, which is why a Context is
 * kept.
 */
package com.zalrotra.bluebean.cache.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrotra.bluebean.config.AppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeLineDao {

	private Context context;
	private SQLiteOpenHelper dbHelper;

	public TimeLineDao(SQLiteOpenHelper dbHelper, Context context) {
		this.context = context;
		this.dbHelper = dbHelper;
	}

	/**
	 * Maps only the first matching row and returns null when nothing matches.
	 */
	private TimeLineDbEntity queryEntity(String tableName,String whereClause, String [] whereArgs) {
		SQLiteDatabase database = dbHelper.getReadableDatabase ();

		// Null columns selects all columns, which the index lookups below depend on.
		Cursor cursor = database.query (tableName,
				null, whereClause, whereArgs, null, null,
				null);

		try {
			if (!cursor.moveToFirst ()) {
				return null;
			}
			Integer id = cursor.getInt (cursor.getColumnIndex ("_id"));
			String iid = cursor.getString (cursor
					.getColumnIndex ("itemid"));
			String oid = cursor
					.getString (cursor.getColumnIndex ("ownerid"));
			String uid = cursor
					.getString (cursor.getColumnIndex ("userid"));
			String data = cursor.getString (cursor
					.getColumnIndex ("timeline"));
			String biz = cursor
					.getString (cursor.getColumnIndex ("biz"));
			return new TimeLineDbEntity (id, iid, oid, uid, data, biz);
		} finally {
			cursor.close ();
		}
	}

	/**
	 * With no rows this returns the immutable Collections.emptyList, so callers must not add to
	 * the result.
	 */
	private List<TimeLineDbEntity> queryEntityList(String tableName,
			String whereClause, String [] whereArgs) {
		SQLiteDatabase database = dbHelper.getReadableDatabase ();

		Cursor cursor = database.query (tableName, null, whereClause,
				whereArgs, null, null, null);

		try {
			if (!cursor.moveToFirst ()) {
				return Collections.emptyList ();
			}
			List<TimeLineDbEntity> elems = new ArrayList<TimeLineDbEntity> ();
			do {
				Integer id = cursor.getInt (cursor.getColumnIndex ("_id"));
				String iid = cursor.getString (cursor
						.getColumnIndex ("itemid"));
				String oid = cursor.getString (cursor
						.getColumnIndex ("ownerid"));
				String uid = cursor.getString (cursor
						.getColumnIndex ("userid"));
				String data = cursor.getString (cursor
						.getColumnIndex ("timeline"));
				String biz = cursor.getString (cursor
						.getColumnIndex ("biz"));
				// A row whose entity cannot be built is skipped and the loop moves on to the next
				// row.
				try {
					TimeLineDbEntity elem = new TimeLineDbEntity (id, iid,
							oid, uid, data, biz);
					elems.add (elem);
				} catch (Exception e) {

				}
			} while (cursor.moveToNext ());
			return elems;
		} finally {
			cursor.close ();
		}
	}

	/**
	 * Both ids must match; for example, owner id 12 and uid "u7" bind the arguments ["12", "u7"].
	 */
	public List<TimeLineDbEntity> getListByUid(String uid) {
		// bound as strings; a missing value matches the text "null" as before
		return queryEntityList (TimeLineDbHelper.TABLE_NAME, "ownerid = ? and userid = ?",
				new String [] { String.valueOf (AppGlobals.getUSERPROXY (context).getUid ()), String.valueOf (uid) });
	}

	public TimeLineDbEntity getBizcardByIid(String iid) {
		// Item ids carry no unique constraint, so this yields whichever matching row comes first.
		return queryEntity (TimeLineDbHelper.TABLE_NAME, "itemid = ?", new String [] { iid });
	}

	/**
	 * Every row with this item id gets the timeline JSON, this user id and the current owner id;
	 * when no row matches, nothing is created.
	 */
	public void updateAList(String list, String uid, String iid) {
		ContentValues values = new ContentValues ();
		values.put ("ownerid", AppGlobals.getUSERPROXY (context).getUid ());
		values.put ("userid", uid);
		values.put ("timeline", list);
		SQLiteDatabase sqlDb = dbHelper.getWritableDatabase ();
		sqlDb.update (TimeLineDbHelper.TABLE_NAME, values, "itemid=?",
				new String [] { iid });
	}

	/**
	 * Sets the card JSON and current owner id on all rows with this item id, leaving timeline and
	 * userid as they are.
	 */
	public void updateBizcard(String jsonbiz, String iid) {
		ContentValues values = new ContentValues ();
		values.put ("ownerid", AppGlobals.getUSERPROXY (context).getUid ());
		values.put ("biz", jsonbiz);
		SQLiteDatabase sqlDb = dbHelper.getWritableDatabase ();
		sqlDb.update (TimeLineDbHelper.TABLE_NAME, values, "itemid=?",
				new String [] { iid });
	}

	/**
	 * Removes rows of every owner and user and returns the number deleted.
	 */
	public int deleteAll() {
		SQLiteDatabase sqlDb = dbHelper.getWritableDatabase ();
		return sqlDb.delete (TimeLineDbHelper.TABLE_NAME, null, null);
	}

	/**
	 * The entity's id and biz are not written, so SQLite assigns _id and biz starts null; the
	 * result is the new row id, or -1 on error.
	 */
	public long insert(TimeLineDbEntity time) {
		ContentValues values = new ContentValues ();
		values.put ("itemid", time.getIid ());
		values.put ("ownerid", time.getOid ());
		values.put ("userid", time.getUid ());
		values.put ("timeline", time.getData ());
		SQLiteDatabase sqldb = dbHelper.getWritableDatabase ();
		long result = sqldb.insert (TimeLineDbHelper.TABLE_NAME, null, values);
		return result;
	}

}
