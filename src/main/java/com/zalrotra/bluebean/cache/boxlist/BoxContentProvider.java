/*
 * Exposes the box table through content URIs. UriMatcher turns each URI into a code, and each code
 * picks a BoxDao call. Writes set the row type ("per" or "com") from the URI path, and single-row
 * reads, updates and deletes use the last path segment as the userid key. Reads come back as a
 * MatrixCursor built from BoxEntity lists. onCreate must build the DAO before any other method
 * runs. Insert, update and delete rethrow their failures, including unsupported URIs, as
 * SQLException.
 */
package com.zalrotra.bluebean.cache.boxlist;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class BoxContentProvider extends ContentProvider {
	/**
	 * Only query handles this URI; it returns every row whose userid belongs to the current user,
	 * of both types.
	 */
	public final static Uri allBoxesUri = Uri.parse(
			"content://com.zalrotra.mybiz.box.provider/cachedata/allboxs");
	public final static Uri perBoxesUri = Uri.parse(
			"content://com.zalrotra.mybiz.box.provider/cachedata/boxs");
	public final static Uri comBoxesUri = Uri.parse(
			"content://com.zalrotra.mybiz.box.provider/cachedata/comboxs");
	
	private static final String AUTHORITIES = "com.zalrotra.mybiz.box.provider";

	private BoxDbHelper dbHelper;
	private BoxDao dao;
	
	/**
	 * The switches below only compare these match codes, so any distinct values work.
	 */
	private static final int PERSONELM = 1;
	private static final int PERSON = 3;
	private static final int COMELM = 7;
	private static final int COM = 11;
	private static final int ALL = 13;

	private static UriMatcher uriMatcher;

	static {
		// Paths that are not registered return NO_MATCH, fall to each switch's default case and
		// raise an exception.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITIES, "cachedata/boxs", PERSONELM);
		uriMatcher.addURI(AUTHORITIES, "cachedata/allboxs", ALL);
		// The "*" matches exactly one path segment, which the methods below read back with
		// getLastPathSegment as the full userid.
		uriMatcher.addURI(AUTHORITIES, "cachedata/boxs/*", PERSON);
		uriMatcher.addURI(AUTHORITIES, "cachedata/comboxs", COMELM);
		uriMatcher.addURI(AUTHORITIES, "cachedata/comboxs/*", COM);
	}

	/**
	 * The column order must match the row array built in the loop. The id column is named "id",
	 * not "_id". An empty list gives a cursor with these columns and no rows.
	 */
	private Cursor toCursor(List<BoxEntity> boxes) {

		String[] cols = new String[] { "id", "userid", "type", "dataslim", "datadetail" };

		MatrixCursor matrixCursor = new MatrixCursor(cols);
		for (BoxEntity m : boxes) {
			Object[] rowValue = new Object[] { m.getId(), m.getuId(), m.getType(), m.getDataslim(), m.getDatadetial() };
			matrixCursor.addRow(rowValue);
		}
		return matrixCursor;
	}

	/**
	 * type is 1 only after onCreate has built the DAO; before that, delete returns 0 and touches
	 * nothing. The two ELM codes delete every row of that type, for all users.
	 */
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		final int type = dao == null ? 0 : 1;
		switch (type) {
		case 1:
			try {
				int match = uriMatcher.match(uri);
				switch (match) {
				case PERSONELM:
					return this.dao.deleteAllPer();
				case COMELM:
					return this.dao.deleteAllCom();
				case PERSON:
					// Deletes every row with this userid, whatever its type. A comboxs/<id> URI is
					// not handled here and ends up as an SQLException.
					String _Id = uri.getLastPathSegment();
					return this.dao.deleteByCIdCompletely(_Id);
				default:
					throw new IllegalArgumentException("unsupported uri: " + uri);
				}
			} catch (Exception e) {
				throw new SQLException(e.getMessage());
			}
		}
		return 0;
	}

	/**
	 * Only the PERSON and PERSONELM codes have a MIME type; every other URI throws.
	 */
	@Override
	public String getType(Uri uri) {
		String contentType = null;
		switch (uriMatcher.match(uri)) {
		case PERSON:
			contentType = "vnd.android.cursor.dir/vnd.mybiz.box";
			break;
		case PERSONELM:
			contentType = "vnd.android.cursor.item/vnd.mybiz.box";
			break;
		default:
			throw new IllegalArgumentException("unsupported uri: " + uri);
		}
		return contentType;
	}

	/**
	 * The type column comes from the URI ("per" or "com"), so any "type" key in values is ignored.
	 * The returned Uri is the request URI with the userid appended, for example perBoxesUri + "/"
	 * + the key.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			int match = uriMatcher.match(uri);
			Uri tempu = null;
			BoxEntity entib = null;
			String dataslim, datadetail, uidcid, datatype;
			switch (match) {
			case PERSONELM:
				dataslim = values.getAsString("dataslim");
				datadetail = values.getAsString("datadetail");
				datatype = "per";
				uidcid = values.getAsString("userid");
				// A null id lets SQLite assign _id. Nothing stops a second row with the same
				// userid.
				entib = new BoxEntity(null, uidcid, datatype, dataslim,datadetail);
				this.dao.insert(entib);
				tempu = Uri.withAppendedPath(uri, uidcid);
				break;
			case COMELM:
				dataslim = values.getAsString("dataslim");
				datadetail = values.getAsString("datadetail");
				datatype = "com";
				uidcid = values.getAsString("userid");
				entib = new BoxEntity(null, uidcid, datatype, dataslim,datadetail);
				this.dao.insert(entib);
				tempu = Uri.withAppendedPath(uri, uidcid);
				break;
			default:
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}
			return tempu;
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Builds the DAO that every other method depends on; delete checks for it being null.
	 */
	@Override
	public boolean onCreate() {
		this.dbHelper = new BoxDbHelper(getContext());
		this.dao = new BoxDao(this.dbHelper);
		return false;
	}

	/**
	 * Projection, selection and sort arguments are ignored. The three list codes return only the
	 * current user's rows. COM and PERSON look up one row by its exact userid with no type check,
	 * so either path finds a row of either type.
	 */
	@Override
	public Cursor query(Uri uri, String[] porjection, String where, String[] whereArgs, String sortOrder) {
		BoxEntity box = null;
		Cursor cursor = null;
		final int match = uriMatcher.match(uri);
		String uidcid;
		List<BoxEntity> pers = null, coms = null, all = null;
		switch (match) {
		case ALL:
			all = dao.getAllBoxs(getContext());
			cursor = toCursor(all);
			break;
		case COM:
		case PERSON:
			uidcid = uri.getLastPathSegment();
			box = dao.getByCid(uidcid);
			if (box == null)
				return cursor;
			List<BoxEntity> list = new ArrayList<BoxEntity>();
			list.add(box);
			cursor = toCursor(list);
			break;
		case COMELM:
			coms = dao.getAllComBoxs(getContext());
			cursor = toCursor(coms);
			break;
		case PERSONELM:
			pers = dao.getAllPerBoxs(getContext());
			cursor = toCursor(pers);
			break;
		default:
			throw new IllegalArgumentException("unsupported uri: " + uri);
		}
		return cursor;
	}

	/**
	 * The result is 1 whatever the DAO reports, including for PERSONELM, which changes nothing.
	 * Null or empty values leave the stored fields as they are. If both are empty, the database
	 * rejects the update and the error surfaces as SQLException.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		try {
			int match = uriMatcher.match(uri);
			switch (match) {
			case PERSON:
			case COM:
				String uidcid = uri.getLastPathSegment();
				String dataslim = values.getAsString("dataslim");
				String datadetail = values.getAsString("datadetail");
				dao.updateByCidALL(uidcid, dataslim,datadetail);
				break;
			case PERSONELM:
				break;
			default:
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
		return 1;
	}

}
