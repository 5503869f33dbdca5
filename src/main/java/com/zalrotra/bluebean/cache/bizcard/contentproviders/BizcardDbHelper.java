/*
 * Opens the card database file and creates one table with an autoincrement _id, the card id, data
 * and status, plus a unique index on bizcardId. onUpgrade reruns the same IF NOT EXISTS
 * statements, so an existing table keeps its rows and columns unchanged.
 */
package com.zalrotra.bluebean.cache.bizcard.contentproviders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BizcardDbHelper extends SQLiteOpenHelper {

	private static int version = 1;

	public BizcardDbHelper(Context context) {
		super(context, "mybiz.db2", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		createTables(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldv, int newv) {
		createTables(sqLiteDatabase);

	}

	protected void createTables(SQLiteDatabase sqLiteDatabase) {
		String qs = "CREATE TABLE IF NOT EXISTS " + BizcardTable.tableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, bizcardId TEXT, data TEXT, status TEXT);";
		sqLiteDatabase.execSQL(qs);
		qs = "CREATE INDEX IF NOT EXISTS bizcardtable_idx ON " + BizcardTable.tableName
				+ "(_id)";
		sqLiteDatabase.execSQL(qs);
		// This makes a second row with the same bizcardId fail to insert.
		qs = "CREATE UNIQUE INDEX IF NOT EXISTS bizcardtable_bidx ON " + BizcardTable.tableName
				+ "(bizcardId)";
		sqLiteDatabase.execSQL(qs);
	}

}
