/*
 * Reads and writes card rows in the table named by each call through a SQLiteOpenHelper. The list
 * methods filter on the status column, and the single-row lookup throws rather than returning
 * null. Both read paths map cursor columns into BizcardEntity objects and close the cursor in a
 * finally block.
 */
package com.zalrotra.bluebean.cache.bizcard.contentproviders;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BizcardDao {

	private static final String TAG = BizcardDao.class.getSimpleName();

	private SQLiteOpenHelper dbHelper;

	public BizcardDao(SQLiteOpenHelper openDbHelper) {
		dbHelper = openDbHelper;
	}

	// bizcard
	public List<BizcardEntity> listAny(String tableName) {
		return queryList(tableName, null, null);
	}

	public List<BizcardEntity> list(String tableName) {
		// In SQL, NULL <> 'del' is not true, so rows with a null status are left out here and in
		// listChangedEntities.
		return queryList(tableName, "status <> ?", new String[] { "del" });
	}

	/**
	 * This matches "new", "mod" and "del" rows, that is, everything still waiting to sync.
	 */
	public List<BizcardEntity> listChangedEntities(String tableName) {
		return queryList(tableName, "status <> ?", new String[] { "norm" });
	}

	public BizcardEntity getByBId(String bId, String tableName) {
		return queryOne(tableName, "bizcardId = ?", new String[] { bId });
	}

	public long insert(BizcardEntity entity, String tableName, String status) {
		ContentValues values = new ContentValues();
		values.put("bizcardId", entity.getBizcardId());
		values.put("data", entity.getData());
		values.put("status", status);
		// The result is the new rowid, or -1 on error, for example a duplicate bizcardId.
		long id = dbHelper.getWritableDatabase().insert(tableName, null,
				values);
		return id;
	}

	public int deleteAll(String tableName) {
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		return sqlDB.delete(tableName, null, null);
	}

	public int deleteByBId(String bid, String tableName) {
		ContentValues values = new ContentValues();
		// This marks the row instead of removing it and returns the number of rows marked, which
		// is 0 when the id is absent.
		values.put("status", "del");
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int rowsUpdated = sqlDB.update(tableName, values, "bizcardId = ?",
				new String[] { bid });
		return rowsUpdated;
	}

	public int deleteByBIdCompletely(String bid, String tableName) {
		return dbHelper.getWritableDatabase().delete(tableName,
				"bizcardId = ?", new String[] { bid });
	}

	public int updateByBid(String bid, String data, String tableName,
			String status) {
		ContentValues values = new ContentValues();
		values.put("data", data);
		values.put("status", status);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		// The result is 0 when no row has this bizcardId.
		int rowsUpdated = sqlDB.update(tableName, values, "bizcardId=?",
				new String[] { bid });
		return rowsUpdated;
	}

	private BizcardEntity queryOne(String tableName, String whereClause,
			String[] whereArgs) {
		Cursor c = dbHelper.getReadableDatabase().query(tableName, null,
				whereClause, whereArgs, null, null, null);
		try {
			// Only the first row is read, and the unique bizcardId index keeps id lookups to at
			// most one row.
			if (!c.moveToFirst()) {
				throw new SQLException(whereClause + " not found");
			}
			String status = c.getString(c.getColumnIndex("status"));
			Integer id = c.getInt(c.getColumnIndex("_id"));
			String bizcardId = c.getString(c.getColumnIndex("bizcardId"));
			String data = c.getString(c.getColumnIndex("data"));
			BizcardEntity entity = new BizcardEntity(id, bizcardId, data,
					status);
			return entity;
		} finally {
			c.close();
		}
	}

	private List<BizcardEntity> queryList(String tableName, String whereClause,
			String[] whereArgs) {
		Cursor c = dbHelper.getReadableDatabase().query(tableName, null,
				whereClause, whereArgs, null, null, null);
		try {
			if (!c.moveToFirst()) {
				// The empty list is immutable, so callers must copy it before adding.
				return Collections.emptyList();
			}
			List<BizcardEntity> elems = new ArrayList<BizcardEntity>();
			do {
				Integer id = c.getInt(c.getColumnIndex("_id"));
				String bizcardId = c.getString(c.getColumnIndex("bizcardId"));
				String data = c.getString(c.getColumnIndex("data"));
				String status = c.getString(c.getColumnIndex("status"));
				BizcardEntity elem = new BizcardEntity(id, bizcardId, data,
						status);
				elems.add(elem);
			} while (c.moveToNext());
			return elems;
		} finally {
			c.close();
		}
	}

}
