/*
 * Opens "mybiz.db.emp" at version 1 and creates the employee table and its indexes on first use.
 */
package com.zalrotra.bluebean.cache.emp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EmpDbHelper extends SQLiteOpenHelper {

	public static String tableName = "emptable";
	private static int version = 1;

	public EmpDbHelper(Context context) {
		super(context, "mybiz.db.emp", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		createTables(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldv, int newv) {
		// Because the statements use IF NOT EXISTS, an upgrade leaves the existing table and data
		// unchanged.
		createTables(sqLiteDatabase);
	}

	protected void createTables(SQLiteDatabase sqLiteDatabase) {
		String qs = "CREATE TABLE IF NOT EXISTS " + tableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, empid TEXT, data TEXT);";
		sqLiteDatabase.execSQL(qs);
		qs = "CREATE INDEX IF NOT EXISTS empbertable_idx ON " + tableName + "(_id)";
		sqLiteDatabase.execSQL(qs);
		qs = "CREATE INDEX IF NOT EXISTS empbertable_eidx ON " + tableName + "(empid)";
		sqLiteDatabase.execSQL(qs);
	}

}
