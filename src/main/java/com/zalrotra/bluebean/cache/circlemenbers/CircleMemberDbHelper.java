/*
 * Opens the "mybiz.db.mem" database at version 1 and, on first use, creates the circle-member
 * table with its indexes.
 */
package com.zalrotra.bluebean.cache.circlemenbers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CircleMemberDbHelper extends SQLiteOpenHelper {

	public static String tableName = "cmtable";
	private static int version = 1;

	public CircleMemberDbHelper(Context context) {
		super(context, "mybiz.db.mem", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		createTables(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldv, int newv) {
		// Re-running the IF NOT EXISTS statements leaves an existing table and its rows as they
		// are.
		createTables(sqLiteDatabase);
	}

	protected void createTables(SQLiteDatabase sqLiteDatabase) {
		// _id auto-increments, and cidwithuid has no uniqueness constraint, so several rows can
		// share one key.
		String qs = "CREATE TABLE IF NOT EXISTS " + tableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, cidwithuid TEXT, data TEXT);";
		sqLiteDatabase.execSQL(qs);
		qs = "CREATE INDEX IF NOT EXISTS cmtable_idx ON " + tableName + "(_id)";
		sqLiteDatabase.execSQL(qs);
		qs = "CREATE INDEX IF NOT EXISTS cmtable_cidx ON " + tableName
				+ "(cidwithuid)";
		sqLiteDatabase.execSQL(qs);
	}

}
