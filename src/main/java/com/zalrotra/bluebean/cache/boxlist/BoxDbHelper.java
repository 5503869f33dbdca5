/*
 * Opens database "mybiz.db.box3" at version 1 and creates one table: an autoincrement _id plus
 * four TEXT columns (userid, type, dataslim, datadetail), with indexes on _id and userid.
 * onUpgrade reruns the same IF NOT EXISTS statements, so an upgrade adds missing objects but keeps
 * existing rows and never changes existing columns.
 */
package com.zalrotra.bluebean.cache.boxlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class BoxDbHelper extends SQLiteOpenHelper {

	public static String tableName = "boxtable3";

	/**
	 * Raising this value makes onUpgrade run on existing installs; as it is written, that only
	 * recreates missing table or index objects.
	 */
	private static int dbVersion = 1;

	public BoxDbHelper(Context context) {
		super(context, "mybiz.db.box3", null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTables(db);
	}

	protected void createTables(SQLiteDatabase sqLiteDatabase) {
		String createVaultTableQuery = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + "userid TEXT, " + "type TEXT, " + "dataslim TEXT, " + "datadetail TEXT);";
		sqLiteDatabase.execSQL(createVaultTableQuery);

		createVaultTableQuery = "CREATE INDEX IF NOT EXISTS boxtable2_idx ON " + tableName + "(" + BaseColumns._ID + ")";
		sqLiteDatabase.execSQL(createVaultTableQuery);

		// Serves the userid = ? lookups, updates and deletes in BoxDao.
		createVaultTableQuery = "CREATE INDEX IF NOT EXISTS boxtable2_uidx ON " + tableName + "(userid)";
		sqLiteDatabase.execSQL(createVaultTableQuery);

	}

}
