/*
 * Opens the timeline cache database at version 1 and creates its single table, with indexes on _id
 * and itemid.
 */
package com.zalrotra.bluebean.cache.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TimeLineDbHelper extends SQLiteOpenHelper {

	private static int DATABASE_VERSION = 1;

	/**
	 * The DAO builds all its statements on this name.
	 */
	public static String TABLE_NAME = "tltable";

	public TimeLineDbHelper(Context context) {
		super (context, "mybiz.db.tl", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables (db);
	}

	/**
	 * Because the statements use IF NOT EXISTS, an existing table is left unchanged, so cached
	 * rows survive an upgrade but new columns would not be added.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTables (db);
	}

	/**
	 * Apart from the autoincrement _id, all columns are TEXT with no unique constraint, so one
	 * itemid may appear in several rows.
	 */
	protected void createTables(SQLiteDatabase sqLiteDatabase) {
		String qs = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "itemid TEXT, "
				+ "ownerid TEXT, " + "userid TEXT, " + "timeline TEXT,"
				+ " biz TEXT);";

		sqLiteDatabase.execSQL (qs);
		qs = "CREATE INDEX IF NOT EXISTS tltable_idx ON " + TABLE_NAME
				+ "(_id)";
		sqLiteDatabase.execSQL (qs);
		qs = "CREATE INDEX IF NOT EXISTS tltable_bidx ON " + TABLE_NAME
				+ "(itemid)";
		sqLiteDatabase.execSQL (qs);
	}

}
