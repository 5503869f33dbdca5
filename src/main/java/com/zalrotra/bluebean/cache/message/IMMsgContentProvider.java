/*
 * A ContentProvider over the imtable message cache. Code 1 (.../im) takes inserts, and code 3
 * (.../imchannel/<cid>) answers per-channel queries and deletes. onCreate builds an
 * IMMessageDbHelper and the IMMessageDao that every operation calls. Unlike the member provider,
 * insert and delete catch and print errors instead of throwing, returning null or 0; update
 * changes nothing.
 */
package com.zalrotra.bluebean.cache.message;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

public class IMMsgContentProvider extends ContentProvider{
	/**
	 * Append a channel id to get a code 3 URI for query and delete.
	 */
	public static final Uri imChannelUri = Uri.parse("content://com.zalrotra.mybiz.immsg.provider/cachedata/imchannel");
	/**
	 * Code 1 URI, which this provider handles only for insert.
	 */
	public static final Uri imUri = Uri.parse("content://com.zalrotra.mybiz.immsg.provider/cachedata/im");
	
	private IMMessageDbHelper cacheHelper;
	private IMMessageDao imDao;
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		
		// provider itself
		uriMatcher.addURI("com.zalrotra.mybiz.immsg.provider", "cachedata/im", 1);// 1 for all
		uriMatcher.addURI("com.zalrotra.mybiz.immsg.provider", "cachedata/imchannel/*", 3);// 3 for messages of one channel
	}
	
	@Override
	public boolean onCreate() {
		cacheHelper = new IMMessageDbHelper(getContext());
		imDao = new IMMessageDao(cacheHelper);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] strings, String s, String[] strings2, String s2) {
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		// Code 1 gives a null cursor, not all rows.
		case 1:
			break;
		case 3:// return cid list
			String cid = uri.getLastPathSegment();
			// Rows arrive sorted by time, ascending.
			List<IMMessageEntity> timelineList = imDao.getListByCid(cid);
			cursor = toCursor(timelineList);
			break;
		default:
			throw new IllegalArgumentException("unsupported uri : " + uri);
		}
		return cursor;
	}
	
	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
	
	private Cursor toCursor(List<IMMessageEntity> entities) {
		if (entities == null)
			return null;
		// The row id is exposed under the column name id, not _id.
		MatrixCursor mc = new MatrixCursor(new String[] { "id", "messageid", "userid", "channelid", "time", "data" });
		for (IMMessageEntity m : entities) {
			mc.addRow(new Object[] { m.getId(), m.getMessageid(), m.getUserid(), m.getChannelid(), m.getTime(), m.getData() });
		}
		return mc;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		Uri temp = null;
		try {
			// select the table
			if (uriMatcher.match(uri) == 1) {// 行添加
				imDao.insert(contentValues);
				// Returns the request URI rather than a row URI, even when the DAO reported -1; a
				// non-matching URI returns null.
				temp = uri;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return temp;
	}
	
	@Override
	public int delete(Uri uri, String s, String[] strings) {
		int num = 0;
		try {
			// select the table
			if (uriMatcher.match(uri) == 3) {// 按频道删除
				// get the cid
				String cid = uri.getLastPathSegment();

				// Count of rows removed for that channel; other URIs skip this branch and return
				// 0.
				num = imDao.removeListByCid(cid);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return num;
	}
	
	@Override
	public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
		// No rows are ever changed; the result is always 0.
		return 0;
	}
}
