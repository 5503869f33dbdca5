/*
 * Caches employee entries, each an empid key with a data string, in SQLite and serves them through
 * a ContentProvider. A static UriMatcher sends the base URI (code 1) to insert and delete-all, and
 * the base URI plus one id segment (code 3) to query and update. The EmpDbHelper and EmpDao built
 * in onCreate are shared by all operations, which depend on that setup; only delete checks for it.
 */
package com.zalrotra.bluebean.cache.emp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class EmpContentProvider extends ContentProvider {
	public final static Uri contentUri = Uri
			.parse("content://com.zalrotra.mybiz.employee.provider/cachedata/employees");

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI("com.zalrotra.mybiz.employee.provider","cachedata/employees", 1);
		// "*" covers exactly one segment: ".../employees/42" gives code 3 with id "42", while
		// ".../employees/4/2" matches nothing.
		uriMatcher.addURI("com.zalrotra.mybiz.employee.provider","cachedata/employees/*", 3);
	}

	private EmpDbHelper dbHelper;
	private EmpDao dao;

	/**
	 * Each entity becomes one row under "id" (its row id), "empid" and "data"; EmpCache reads the
	 * "data" column.
	 */
	private Cursor toCursor(List<EmpEntity> emps) {
		MatrixCursor matrixCursor = new MatrixCursor(new String[] { "id",
				"empid", "data" });
		for (EmpEntity emp : emps) {
			matrixCursor.addRow(new Object[] { emp.getId(),
					emp.getEId(), emp.getData() });
		}
		return matrixCursor;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new EmpDbHelper(getContext());
		dao = new EmpDao(dbHelper);
		return false;
	}

	@Override
	public String getType(Uri uri) {
		String ret = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			ret = "vnd.android.cursor.item/vnd.mybiz.emp";
			break;

		case 3:
			ret = "vnd.android.cursor.dir/vnd.mybiz.emp";
			break;

		default:
			throw new IllegalArgumentException("unsupported uri: " + uri);
		}
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns 0 when onCreate has not created the DAO.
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
			// Every failure, including the unsupported-URI case, leaves as SQLException with the
			// original message only.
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
				String id = values.getAsString("empid");
				EmpEntity emp = new EmpEntity(null, id, data);
				dao.insert(emp);
				// The result URI is built from empid, not the row id, so inserting "42" returns
				// ".../employees/42".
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

		// The base URI is not queryable and throws an unwrapped IllegalArgumentException.
		case 3: {
			String uid = uri.getLastPathSegment();
			EmpEntity emp = dao.getByEid(uid);
			// A missing id gives a null cursor, not an empty one.
			if (emp == null)
				ret = null;
			else {
				List<EmpEntity> emps = new ArrayList<EmpEntity>();
				emps.add(emp);
				ret = toCursor(emps);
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
				String empdata = values.getAsString("data");
				// Only data changes. Since empid is not unique, the count covers every duplicate
				// row and is 0 for an unknown id.
				return dao.updateByUid(uid, empdata);
			default:
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}
	}
}
