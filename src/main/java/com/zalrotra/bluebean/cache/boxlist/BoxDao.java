/*
 * Runs all SQL against BoxDbHelper.tableName for the content provider. queryBoxes and getByCid map
 * cursor rows to BoxEntity objects. The three list reads keep only rows whose userid, up to the
 * first '#', equals the current user's uid from AppGlobals. Writes and deletes select rows by
 * exact userid or by type; they do not filter by user.
 */
package com.zalrotra.bluebean.cache.boxlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrotra.bluebean.config.AppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BoxDao {

	private SQLiteOpenHelper dbHelper;

	public BoxDao(SQLiteOpenHelper openDbHelper) {
		dbHelper = openDbHelper;
	}

	/**
	 * A null selection reads every row. No rows gives Collections.emptyList(), which cannot be
	 * modified. The cursor is closed in finally, even if a column read throws.
	 */
	private List<BoxEntity> queryBoxes(String tableName, String selection, String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(tableName, null, selection, selectionArgs, null, null, null);

		try {
			if (!c.moveToFirst()) {
				return Collections.emptyList();
			}
			List<BoxEntity> elems = new ArrayList<BoxEntity>();
			do {
				Integer id = Integer.valueOf(c.getInt(c.getColumnIndex("_id")));
				String uidcid = c.getString(c.getColumnIndex("userid"));
				String type = c.getString(c.getColumnIndex("type"));
				String data = c.getString(c.getColumnIndex("dataslim"));
				String detail = c.getString(c.getColumnIndex("datadetail"));

				BoxEntity elem = new BoxEntity(id, uidcid, type, data, detail);
				elems.add(elem);
			} while (c.moveToNext());
			return elems;
		} finally {
			c.close();
		}
	}

	/**
	 * Keeps a row when the part of its userid before the first '#' equals the current uid. For
	 * example, "u1#c9" splits into ["u1", "c9"] and is kept while the uid is "u1". A userid
	 * without '#' is compared whole.
	 */
	public List<BoxEntity> getAllBoxs(Context context) {
		List<BoxEntity> list = queryBoxes(BoxDbHelper.tableName, null, null);
		List<BoxEntity> list1 = new ArrayList<BoxEntity>();
		if (list != null) {
			for (BoxEntity bde : list) {
				String[] strlist = bde.getuId().split("#", 2);
				if (strlist[0] != null && strlist[0].equals(AppGlobals.getUSERPROXY(context).getUid())) {
					list1.add(bde);
				}
			}
		} else {
			list1 = new ArrayList<BoxEntity>();
		}
		return list1;
	}

	/**
	 * Same user filter as getAllBoxs, applied to rows with type "per" only.
	 */
	public List<BoxEntity> getAllPerBoxs(Context context) {
		List<BoxEntity> list = queryBoxes(BoxDbHelper.tableName, "type = ?", new String[] { "per" });
		List<BoxEntity> list1 = new ArrayList<BoxEntity>();
		if (list != null) {
			for (BoxEntity bde : list) {
				String[] strlist = bde.getuId().split("#", 2);
				if (strlist[0] != null && strlist[0].equals(AppGlobals.getUSERPROXY(context).getUid())) {
					list1.add(bde);
				}
			}
		} else {
			list1 = new ArrayList<BoxEntity>();
		}
		return list1;
	}

	/**
	 * Same user filter as getAllBoxs, applied to rows with type "com" only.
	 */
	public List<BoxEntity> getAllComBoxs(Context context) {
		List<BoxEntity> list = queryBoxes(BoxDbHelper.tableName, "type = ?", new String[] { "com" });
		List<BoxEntity> list1 = new ArrayList<BoxEntity>();
		if (list != null) {
			for (BoxEntity bde : list) {
				String[] strlist = bde.getuId().split("#", 2);
				if (strlist[0] != null && strlist[0].equals(AppGlobals.getUSERPROXY(context).getUid())) {
					list1.add(bde);
				}
			}
		} else {
			list1 = new ArrayList<BoxEntity>();
		}
		return list1;
	}

	/**
	 * Matches the full userid exactly, with no type or user check, and reads only the first
	 * matching row; it returns null when none match. String.valueOf turns a null key into the text
	 * "null".
	 */
	public BoxEntity getByCid(String uidcid) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor c1 = db.query(BoxDbHelper.tableName, null, "userid = ?", new String[] { String.valueOf(uidcid) }, null, null, null);
		BoxEntity box = null;
		if (c1.moveToFirst()) {
			Integer id = Integer.valueOf(c1.getInt(c1.getColumnIndex("_id")));
			String uid = c1.getString(c1.getColumnIndex("userid"));
			String type = c1.getString(c1.getColumnIndex("type"));
			String dataslim = c1.getString(c1.getColumnIndex("dataslim"));
			String datadetial = c1.getString(c1.getColumnIndex("datadetail"));
			c1.close();
			box = new BoxEntity(id, uid, type, dataslim, datadetial);
		} else {
			c1.close();
		}
		return box;
	}

	/**
	 * Each entity updates every row with its userid. Null fields are left out, so the stored
	 * values stay. Unlike updateByCidALL, empty strings are written. An entity with both fields
	 * null leaves values empty, and SQLiteDatabase.update throws IllegalArgumentException for
	 * that.
	 */
	public void updateAllList(List<BoxEntity> entities) {
		if (entities != null) {
			for (BoxEntity entity : entities) {
				ContentValues values = new ContentValues();
				if (entity.getDataslim() != null)
					values.put("dataslim", entity.getDataslim());
				if (entity.getDatadetial() != null)
					values.put("datadetail", entity.getDatadetial());
				SQLiteDatabase sqlDb = this.dbHelper.getWritableDatabase();
				sqlDb.update(BoxDbHelper.tableName, values, "userid=?", new String[] { entity.getuId() });
			}
		}
	}

	public int updateByCidALL(String uidcid, String dataslim, String datadetail) {// only non-empty values overwrite the stored ones

		ContentValues values = new ContentValues();
		if (dataslim != null && !dataslim.isEmpty())
			values.put("dataslim", dataslim);
		if (datadetail != null && !datadetail.isEmpty()) {
			values.put("datadetail", datadetail);
		}
		// Returns the number of rows changed; every row sharing the userid is updated, and none at
		// all when no row has it.
		SQLiteDatabase sqlDb = this.dbHelper.getWritableDatabase();
		return sqlDb.update(BoxDbHelper.tableName, values, "userid=?", new String[] { uidcid });
	}

	/**
	 * A null where clause deletes every row of both types for all users; the result is the count
	 * deleted.
	 */
	public int deleteAll() {

		SQLiteDatabase sqlDb = this.dbHelper.getWritableDatabase();
		return sqlDb.delete(BoxDbHelper.tableName, null, null);
	}

	public int deleteAllCom() {

		SQLiteDatabase sqlDb = this.dbHelper.getWritableDatabase();
		return sqlDb.delete(BoxDbHelper.tableName, "type = ?", new String[] { "com" });
	}

	public int deleteAllPer() {

		SQLiteDatabase sqlDb = this.dbHelper.getWritableDatabase();
		return sqlDb.delete(BoxDbHelper.tableName, "type = ?", new String[] { "per" });
	}

	/**
	 * The entity's id is not written, so SQLite assigns _id. The result is the new row id, or -1
	 * if the insert fails.
	 */
	public long insert(BoxEntity entity) {
		ContentValues values = new ContentValues();
		values.put("userid", entity.getuId());
		values.put("type", entity.getType());
		values.put("dataslim", entity.getDataslim());
		values.put("datadetail", entity.getDatadetial());

		SQLiteDatabase sqldb = this.dbHelper.getWritableDatabase();
		return sqldb.insert(BoxDbHelper.tableName, null, values);
	}

	/**
	 * Deletes every row with this exact userid, whatever its type.
	 */
	public int deleteByCIdCompletely(String uidcid) {
		return this.dbHelper.getWritableDatabase().delete(BoxDbHelper.tableName, "userid = ?", new String[] { uidcid });
	}

}
