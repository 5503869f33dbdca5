/*
 * Opens the member cache database and creates its single table, with a row id, a userid and a data
 * text column, plus indexes on the row id and on userid.
 */
package com.zalrotra.bluebean.cache.membercache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MemberDbHelper extends SQLiteOpenHelper {
	public static String tableName = "membertable";
	private static int databaseVersion = 1;

	public MemberDbHelper(Context context) {
		super(context, "mybiz.db.mem", null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		createTables(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Reuses the IF NOT EXISTS creation, so an upgrade keeps existing tables and rows and adds
		// only what is missing.
		createTables(sqLiteDatabase);
	}

	protected void createTables(SQLiteDatabase sqLiteDatabase) {

		String qs = "CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, data TEXT);";
		sqLiteDatabase.execSQL(qs);
		// build index
		qs = "CREATE INDEX IF NOT EXISTS membertable_idx ON " + tableName + "(_id)";
		sqLiteDatabase.execSQL(qs);
		// build index
		qs = "CREATE INDEX IF NOT EXISTS membertable_uidx ON " + tableName + "(userid)";
		sqLiteDatabase.execSQL(qs);

	}

}
