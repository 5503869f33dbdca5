/*
 * Caches circle-member entries, each a cidwithuid key with a data string, in SQLite and serves
 * them through a ContentProvider. A static UriMatcher routes each request. The base URI (code 1)
 * takes insert and delete-all. The base URI plus one key segment (code 3) takes query and update
 * for that key. onCreate builds the CircleMemberDbHelper and CircleMemberDao that every operation
 * shares, so the operations rely on it having run first; only delete checks for a missing DAO.
 */
package com.zalrotra.bluebean.cache.circlemenbers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CMContentProvider extends ContentProvider {
	public final static Uri contentUri = Uri
			.parse("content://com.zalrotra.mybiz.circlemembers.provider/cachedata/cirmembers");

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI("com.zalrotra.mybiz.circlemembers.provider","cachedata/cirmembers", 1);
		// "*" matches exactly one path segment, so ".../cirmembers/abc" gives code 3 with key
		// "abc", while ".../cirmembers/a/b" matches neither pattern and is rejected.
		uriMatcher.addURI("com.zalrotra.mybiz.circlemembers.provider","cachedata/cirmembers/*", 3);
	}

	private CircleMemberDbHelper dbHelper;
	private CircleMemberDao dao;

	/**
	 * Each entity becomes one row, in list order, under the columns "id" (the entity's row id, not
	 * "_id"), "cidwithuid" and "data".
	 */
	private Cursor toCursor(List<CircleMemberEntity> cirmembers) {
		MatrixCursor matrixCursor = new MatrixCursor(new String[] { "id",
				"cidwithuid", "data" });
		for (CircleMemberEntity cmem : cirmembers) {
			matrixCursor.addRow(new Object[] { cmem.getId(),
					cmem.getCidwithuid(),cmem.getData()  });
		}
		return matrixCursor;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new CircleMemberDbHelper(getContext());
		dao = new CircleMemberDao(dbHelper);
		return false;
	}

	@Override
	public String getType(Uri uri) {
		String ret = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			ret = "vnd.android.cursor.item/vnd.mybiz.cirmembers";
			break;

		case 3:
			ret = "vnd.android.cursor.dir/vnd.mybiz.cirmembers";
			break;

		default:
			throw new IllegalArgumentException("unsupported uri: " + uri);
		}
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns 0 instead of failing when onCreate has not set up the DAO.
		if (dao == null)
			return 0;
		int ret = 0;

		try {
			switch (uriMatcher.match(uri)) {
			case 1:
				ret = dao.deleteAll();
				break;

			default:
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}
		} catch (Exception ex) {
			// Any failure here, including the unsupported-URI exception above, is rethrown as
			// SQLException carrying only the original message.
			throw new SQLException(ex.getMessage());
		}

		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri ret = null;
		try {
			int match = uriMatcher.match(uri);
			switch (match) {
			case 1:
				String data = values.getAsString("data");
				String id = values.getAsString("cidwithuid");
				CircleMemberEntity cirmember = new CircleMemberEntity(null, id,
						data);
				dao.insert(cirmember);
				// The returned URI ends with the caller's cidwithuid, not the database row id; for
				// key "abc" it is the base URI plus "/abc".
				ret = Uri.withAppendedPath(uri, id);
				break;
			default:
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}
			
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] porjection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret;
		int match = uriMatcher.match(uri);
		switch (match) {

		// Only the single-key form can be queried; the base URI reaches the default branch and
		// throws, without the SQLException wrapping the other operations use.
		case 3: {
			String uid = uri.getLastPathSegment();
			CircleMemberEntity cirmember = dao.getByCid(uid);
			// An unknown key yields a null cursor rather than an empty one, so callers must
			// null-check.
			if (cirmember == null)
				ret = null;
			else {
				List<CircleMemberEntity> Members = new ArrayList<CircleMemberEntity>();
				Members.add(cirmember);
				ret = toCursor(Members);
			}
			break;
		}

		default:
			throw new IllegalArgumentException("unsupported uri: " + uri);
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] stringArgs) {
		try {
			int match = uriMatcher.match(uri);
			switch (match) {
			case 3:
				String uid = uri.getLastPathSegment();
				String listdata = values.getAsString("data");
				// Only the data column is rewritten. cidwithuid is not unique, so the count can
				// exceed 1 when the same key was inserted twice, and it is 0 when the key is
				// absent.
				return dao.updateByUid(uid, listdata);
			default:
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}
	}
}
