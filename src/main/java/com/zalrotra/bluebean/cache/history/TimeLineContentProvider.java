/*
 * Serves the timeline cache table through content URIs. One path form reads or updates the
 * business-card JSON of a single item, keyed by item id. The other inserts, reads or updates
 * timeline rows keyed by user id, both ids taken from the last path segment. Each call goes to a
 * TimeLineDao that onCreate builds over a TimeLineDbHelper, and query results are copied into an
 * in-memory cursor.
 */
package com.zalrotra.bluebean.cache.history;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class TimeLineContentProvider extends ContentProvider {

	public static final Uri bizCardUri = Uri
			.parse ("content://com.zalrotra.mybiz.tl.provider/cachedata/tlbizs");
	public static final Uri timeLineUri = Uri
			.parse ("content://com.zalrotra.mybiz.tl.provider/cachedata/tls");

	/**
	 * Code 1 matches the card path plus one segment and 3 the timeline path plus one segment;
	 * either base URI with no segment gets NO_MATCH.
	 */
	private static UriMatcher uriMatcher = new UriMatcher (UriMatcher.NO_MATCH);

	private TimeLineDbHelper dbHelper;
	private TimeLineDao dao;

	static {
		uriMatcher.addURI ("com.zalrotra.mybiz.tl.provider",
				"cachedata/tlbizs/*", 1);
		uriMatcher.addURI ("com.zalrotra.mybiz.tl.provider",
				"cachedata/tls/*", 3);
	}

	/**
	 * Builds six columns per row; the table's _id is exposed under the name "id", not "_id".
	 */
	private Cursor toCursor(List<TimeLineDbEntity> entities) {
		MatrixCursor matrixCursor = new MatrixCursor (new String [] { "id",
				"itemid", "ownerid", "userid", "timeline","biz" });
		for (TimeLineDbEntity m : entities) {
			matrixCursor.addRow (new Object [] { m.getId (), m.getIid (),
					m.getOid (), m.getUid (), m.getData (), m.getBiz() });
		}
		return matrixCursor;
	}

	@Override
	public int delete(Uri uri, String where, String [] whereArgs) {
		// If onCreate has not set the DAO, nothing is deleted.
		if (dao != null) {
			try {
				// Code 3 clears the whole table, not only the rows for the user id in the URI.
				switch (uriMatcher.match (uri)) {
					case 3:
						dao.deleteAll ();
						break;
					default:
						throw new IllegalArgumentException (
								"unsupported uri: " + uri);
				}

			} catch (Exception e) {
				// Any failure, including the unsupported-URI IllegalArgumentException, reaches the
				// caller as an SQLException that carries only the message.
				throw new SQLException (e.getMessage ());
			}
		}
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			switch (uriMatcher.match (uri)) {
				case 3:
					String iid = values.getAsString ("itemid");
					String oid = values.getAsString ("ownerid");
					String uid = values.getAsString ("userid");
					String data = values.getAsString ("timeline");
					// The id stays null for the database to assign, and biz stays null until an
					// update on the card URI fills it.
					TimeLineDbEntity entity = new TimeLineDbEntity (null,
							iid, oid, uid, data, null);
					dao.insert (entity);
					// The result repeats the user id: inserting at .../tls/u7 with userid u7
					// returns .../tls/u7/u7.
					return Uri.withAppendedPath (uri, uid);
				default:
					throw new IllegalArgumentException (
							"unsupported uri: " + uri);
			}
		} catch (Exception e) {
			throw new SQLException (e.getMessage ());
		}
	}

	@Override
	public boolean onCreate() {
		dbHelper = new TimeLineDbHelper (getContext ());
		dao = new TimeLineDao (dbHelper, getContext ());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String [] porjection, String where,
			String [] whereArgs, String sortOrder) {
		String iid, uid;
		Cursor cursor;
		int match = uriMatcher.match (uri);
		switch (match) {
			case 1:
				// Gives a one-row cursor for the first row with this item id, or null when there
				// is none.
				iid = uri.getLastPathSegment ();
				TimeLineDbEntity biz = dao.getBizcardByIid (iid);
				if (biz == null) {
					cursor = null;
				} else {
					List<TimeLineDbEntity> bizs = new ArrayList<TimeLineDbEntity> ();
					bizs.add (biz);
					cursor = toCursor (bizs);
				}
				break;
			case 3:
				// The DAO also filters by the current owner id; no match gives an empty cursor,
				// not null.
				uid = uri.getLastPathSegment ();
				cursor = toCursor (dao.getListByUid (uid));
				break;
			default:
				// Unlike insert, update and delete, an unknown URI here surfaces as
				// IllegalArgumentException.
				throw new IllegalArgumentException (
						"unsupported uri: " + uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String [] whereArgs) {
		try {
			String uid, iid, jsonbiz, jsondata;
			switch (uriMatcher.match (uri)) {
				case 1:
					iid = uri.getLastPathSegment ();
					jsonbiz = values.getAsString ("biz");
					dao.updateBizcard (jsonbiz, iid);
					break;
				case 3:
					uid = uri.getLastPathSegment ();
					iid = values.getAsString ("itemid");
					jsondata = values.getAsString ("timeline");
					// The row is chosen by the itemid value, while the URI's user id is written
					// into userid.
					dao.updateAList (jsondata, uid, iid);
					break;
				default:
					throw new IllegalArgumentException (
							"unsupported uri: " + uri);
			}
			return 1;
		} catch (Exception e) {
			throw new SQLException (e.getMessage ());
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
