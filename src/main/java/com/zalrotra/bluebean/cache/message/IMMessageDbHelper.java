/*
 * Opens the message cache database and creates imtable, with message id, user id, channel id, a
 * numeric time and the JSON data. The table is indexed on the row id and, uniquely, on messageid.
 */
package com.zalrotra.bluebean.cache.message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IMMessageDbHelper extends SQLiteOpenHelper {

	private static int DATABASE_VERSION = 1;

	public IMMessageDbHelper(Context context) {
		super(context, "mybiz.db.im", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		createTables(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Creation uses IF NOT EXISTS, so an upgrade keeps existing rows and adds only what is
		// missing.
		createTables(sqLiteDatabase);
	}

	private void createTables(SQLiteDatabase sqlDb) {
		String qs = "CREATE TABLE IF NOT EXISTS imtable (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageid TEXT, userid TEXT, channelid TEXT, time BIGINT, data TEXT);";
		sqlDb.execSQL(qs);
		// build index
		qs = "CREATE INDEX IF NOT EXISTS imtable_idx ON imtable(_id)";
		sqlDb.execSQL(qs);
		// build index
		qs = "CREATE UNIQUE INDEX IF NOT EXISTS imtable_midx ON imtable(messageid)";
		sqlDb.execSQL(qs);
	}

}
