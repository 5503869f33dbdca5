package com.zalrotra.bluebean.cache.bizcard.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.List;

import net.tsz.afinal.core.Arrays;
import org.bson.types.ObjectId;

public class BizcardContentProvider extends ContentProvider {

	private static final String TAG = BizcardContentProvider.class
			.getSimpleName();

	private BizcardDbHelper dbHelper;

	private BizcardDao dao;

	// const
	private static final int URI_CACHEDATA_BIZCARDS = 1;
	/**
	 * The codes only need to be distinct, since match returns them for the switches below.
	 */
	private static final int URI_CACHEDATA_BIZCARDS_ID = 3;
	private static final int URI_CACHEDATA_CHANGEDBIZCARDS = 5;
	private static final int URI_CACHEDATA_CHANGEDBIZCARDS_ID = 7;
	private static final int URI_CACHEDATA_BIZCARDSALL = 9;
	private static final int URI_CACHEDATA_BIZCARDSNONOTIFICATION = 11;

	private static UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	// setup UriMatcher with uri pattern
	static {
		uriMatcher.addURI(BizcardUris.authority, "cachedata/bizcards",
				URI_CACHEDATA_BIZCARDS);
		uriMatcher.addURI(BizcardUris.authority, "cachedata/bizcardsall",
				URI_CACHEDATA_BIZCARDSALL);
		uriMatcher.addURI(BizcardUris.authority, "cachedata/bizcards/*",
				URI_CACHEDATA_BIZCARDS_ID);
		// Only the id-suffixed form of bizcardsnonotification is registered, so the bare path
		// returns NO_MATCH.
		uriMatcher.addURI(BizcardUris.authority,
				"cachedata/bizcardsnonotification/*",
				URI_CACHEDATA_BIZCARDSNONOTIFICATION);
		uriMatcher.addURI(BizcardUris.authority, "cachedata/changedbizcards",
				URI_CACHEDATA_CHANGEDBIZCARDS);
		uriMatcher.addURI(BizcardUris.authority,
				"cachedata/changedbizcards/*",
				URI_CACHEDATA_CHANGEDBIZCARDS_ID);

	}

	/**
	 * The helper opens the database only on the first getReadableDatabase or getWritableDatabase
	 * call, so creation here does no disk work.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new BizcardDbHelper(getContext());
		dao = new BizcardDao(dbHelper);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String strType;
		switch (uriMatcher.match(uri)) {
		case URI_CACHEDATA_BIZCARDS:
			strType = "vnd.android.cursor.dir/vnd.redbean.bizcard";
			break;
		case URI_CACHEDATA_BIZCARDS_ID:
			strType = "vnd.android.cursor.item/vnd.redbean.bizcard";
			break;
		default:
			throw new IllegalArgumentException("Unknown video type: " + uri);
		}
		return strType;
	}

	/**
	 * Columns are named "id", "bizcardId", "data" and "status" in that order, and readers must use
	 * these names, not "_id".
	 */
	private Cursor toCursor(List<BizcardEntity> entities) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "id",
				"bizcardId", "data", "status" });
		for (BizcardEntity o : entities) {
			cursor.addRow(new Object[] { o.getId(), o.getBizcardId(),
					o.getData(), o.getStatus() });
		}
		return cursor;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		try {
			int uriType = uriMatcher.match(uri);
			switch (uriType) {
			case URI_CACHEDATA_BIZCARDS: {
				List<BizcardEntity> bizcards = dao
						.list(BizcardTable.tableName);
				cursor = toCursor(bizcards);
				// A cursor's notification URI also covers its descendants, so notifyChange on
				// bizcards/<id> refreshes this list too.
				cursor.setNotificationUri(getContext().getContentResolver(),
						BizcardUris.bizcardsUri);				
			}
				break;
			case URI_CACHEDATA_BIZCARDS_ID:
				// getByBId throws when no row exists, and a row marked "del" is reported as not
				// found as well.
				String bId = uri.getLastPathSegment();
				BizcardEntity bizcard = dao.getByBId(bId,
						BizcardTable.tableName);
				if (bizcard == null || bizcard.getStatus().equals("del")) {
					throw new SQLException("Not found: " + bId);
				}
				List<BizcardEntity> bizcards = Arrays
						.asList(new BizcardEntity[] { bizcard });
				cursor = toCursor(bizcards);
				cursor.setNotificationUri(getContext().getContentResolver(),
						BizcardUris.bizcardsUri);
				break;
			case URI_CACHEDATA_CHANGEDBIZCARDS: {
				// This reuses the bizcards and bId variables declared in the id case, because
				// unbraced cases share the switch scope, so that case must stay above this one.
				bizcards = dao
						.listChangedEntities(BizcardTable.tableName);
				cursor = toCursor(bizcards);
			}
				break;
			case URI_CACHEDATA_CHANGEDBIZCARDS_ID:
				bId = uri.getLastPathSegment();
				bizcard = dao.getByBId(bId,
						BizcardTable.tableName);
				bizcards = Arrays
						.asList(new BizcardEntity[] { bizcard });
				cursor = toCursor(bizcards);
				break;
			case URI_CACHEDATA_BIZCARDSALL: {
				// This has no status filter, so "del" rows are listed too.
				bizcards = dao.listAny(BizcardTable.tableName);
				cursor = toCursor(bizcards);
				cursor.setNotificationUri(getContext().getContentResolver(),
						BizcardUris.bizcardsUri);
				}
				break;
			default:
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertedUri;
		try {
			int uriType = uriMatcher.match(uri);
			switch (uriType) {
			case URI_CACHEDATA_BIZCARDS: {
				String bizcardData = values.getAsString("data");
				// Bson
				String bizcardId = ObjectId.get().toString();
				BizcardEntity bizcard = new BizcardEntity(null,
						bizcardId, bizcardData);
				dao.insert(bizcard, BizcardTable.tableName, "new");
				insertedUri = Uri.withAppendedPath(uri, bizcardId);
				getContext().getContentResolver().notifyChange(insertedUri,
						null);
			}
				break;
			case URI_CACHEDATA_CHANGEDBIZCARDS: {
				String bizcardData = values.getAsString("data");
				String bizcardId = values.getAsString("bizcardId");
				BizcardEntity bizcard = new BizcardEntity(null,
						bizcardId, bizcardData);
				// SQLiteDatabase.insert returns -1 on failure, for example when this
				// caller-supplied bizcardId already exists under the unique index.
				if (dao.insert(bizcard, BizcardTable.tableName, "norm") == -1) {
					throw new SQLException("Insert failed: " + bizcardId);
				}
				insertedUri = Uri.withAppendedPath(uri, bizcardId);
			}
				break;
			default:
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
		return insertedUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int update;
		try {
			int uriType = uriMatcher.match(uri);
			switch (uriType) {
			case URI_CACHEDATA_BIZCARDS_ID: {
				String bid = uri.getLastPathSegment();
				String bizcard = values.getAsString("data");
				BizcardEntity thebizcard = dao.getByBId(bid,
						BizcardTable.tableName);
				// getByBId throws if the id is missing, so the update fails before writing. A
				// "new" row stays "new", and any other status, including "del", becomes "mod".
				if (thebizcard.getStatus().equals("new")) {
					dao.updateByBid(bid, bizcard,
							BizcardTable.tableName, "new");
				} else {
					dao.updateByBid(bid, bizcard,
							BizcardTable.tableName, "mod");
				}
				getContext().getContentResolver().notifyChange(uri, null);
			}
				break;
			case URI_CACHEDATA_CHANGEDBIZCARDS_ID: {
				String bid = uri.getLastPathSegment();
				String bizcard = values.getAsString("data");
				// This writes "norm" without a lookup, and a missing id simply updates zero rows.
				dao.updateByBid(bid, bizcard, BizcardTable.tableName,
						"norm");
			}
				break;
			case URI_CACHEDATA_BIZCARDSNONOTIFICATION: {
				String bid = uri.getLastPathSegment();
				String bizcard_non = values.getAsString("data");
				BizcardEntity thebizcard_non = dao.getByBId(bid,
						BizcardTable.tableName);
				if (thebizcard_non.getStatus().equals("new")) {
					dao.updateByBid(bid, bizcard_non,
							BizcardTable.tableName, "new");
				} else {
					dao.updateByBid(bid, bizcard_non,
							BizcardTable.tableName, "mod");
				}
			}
				break;
			default:
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}
			// The count is always 1, whatever number of rows updateByBid actually changed.
			update = 1;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
		return update;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int delete;
		// The DAO is null until onCreate has run, so this returns 0.
		if (dao == null) {
			delete = 0;
		} else {
			try {
				int uriType = uriMatcher.match(uri);
				switch (uriType) {
				case URI_CACHEDATA_BIZCARDS: {
					// This physically removes every row whatever its status, and the
					// changedbizcards case below does the same without notifying.
					delete = dao.deleteAll(BizcardTable.tableName);
					getContext().getContentResolver().notifyChange(uri, null);
				}
					break;
				case URI_CACHEDATA_BIZCARDS_ID: {
					String id = uri.getLastPathSegment();
					// This is a soft delete that only sets status to "del", so the row stays
					// visible to the changed list.
					delete = dao.deleteByBId(id, BizcardTable.tableName);
					getContext().getContentResolver().notifyChange(uri, null);
				}
					break;
				case URI_CACHEDATA_CHANGEDBIZCARDS: {
					delete = dao.deleteAll(BizcardTable.tableName);
				}
					break;
				case URI_CACHEDATA_CHANGEDBIZCARDS_ID: {
					String id = uri.getLastPathSegment();
					// This removes the row for good and is used once a deletion has been synced.
					delete = dao.deleteByBIdCompletely(id,
							BizcardTable.tableName);
				}
					break;
				default:
					throw new IllegalArgumentException("unsupported uri: "
							+ uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			}
		}
		return delete;
	}

}
