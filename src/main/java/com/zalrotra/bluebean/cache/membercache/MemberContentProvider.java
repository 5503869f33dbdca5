/*
 * A ContentProvider over a SQLite cache table whose rows hold a whole member record as one data
 * string, keyed by userid. onCreate builds the MemberDbHelper and a MemberDao over it, and every
 * operation routes through the static UriMatcher to one DAO call. Code 1 (the base path) accepts
 * insert and delete-all. Code 3 (the base path plus one segment) accepts query and update, using
 * the segment as the userid. Other pairings throw IllegalArgumentException, which insert, update
 * and delete rewrap as SQLException.
 */
package com.zalrotra.bluebean.cache.membercache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 名片数据整条存在data字段里，不拆开分别存字段
 * 
 *         uri category:
 *         1 : content://com.zalrotra.mybiz.member.provider/cachedata/members (insert后返回的uri以userid作为最后一截)
 *         3 : content://com.zalrotra.mybiz.member.provider/cachedata/members/(*)
 */
public class MemberContentProvider extends ContentProvider {
	/**
	 * Matched as code 1; append a userid segment to get a code 3 URI.
	 */
	public static final Uri contentUri = Uri.parse("content://com.zalrotra.mybiz.member.provider/cachedata/members");

	private MemberDbHelper cacheHelper;
	private MemberDao memberDao;
	/**
	 * Static, so it is shared by all instances and filled once by the block below.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {

		// provider itself
		uriMatcher.addURI("com.zalrotra.mybiz.member.provider", "cachedata/members", 1);// 1 for all members
		// The * matches exactly one segment, so .../members/a/b gives NO_MATCH.
		uriMatcher.addURI("com.zalrotra.mybiz.member.provider", "cachedata/members/*", 3);// 3 for individual member(with items)

	}

	@Override
	public boolean onCreate() {
		cacheHelper = new MemberDbHelper(getContext());
		memberDao = new MemberDao(cacheHelper);
		return false;
	}

	@Override
	public String getType(Uri uri) {
		String ftype;
		// Only codes 1 and 3 have a type; any other URI throws.
		switch (uriMatcher.match(uri)) {
		case 1:// return a list of members' card
			ftype = "vnd.android.cursor.item/vnd.mybiz.member";
			break;
		case 3:// return member card with time-line info
			ftype = "vnd.android.cursor.dir/vnd.mybiz.member";
			break;
		default:
			throw new IllegalArgumentException("unsupported uri: " + uri);
		}
		return ftype;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int temp = 0;
		// Covers a call made before onCreate has set the DAO: nothing is deleted and 0 is
		// returned.
		if (memberDao == null) {
			return temp;
		}
		try {
			// Only the base URI deletes, and it removes every row; selection and selectionArgs are
			// ignored.
			if (uriMatcher.match(uri) == 1) {// 1 for all members
				temp = memberDao.deleteAll();
			} else {// 其它的都没实现删除
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}
		} catch (Exception ex) {
			// Wraps both DAO errors and the unsupported-uri exception, keeping only the message
			// text.
			throw new SQLException(ex.getMessage());
		}
		return temp;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		try {
			// select the table
			if (uriMatcher.match(uri) == 1) {// 1 for all members
				// get fields
				String data = values.getAsString("data");

				// The key is read from the userid entry of values, and a null here is passed on to
				// both the stored row and the returned URI.
				String bid = values.getAsString("userid");
				// create & insert
				MemberDbEntity member = new MemberDbEntity(null, bid, data);
				memberDao.insert(member);
				// The result ends with the userid, e.g. .../members/u7, which is a code 3 URI
				// usable with query and update.
				return Uri.withAppendedPath(uri, bid);
			} else {
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}

	}

	@Override
	public Cursor query(Uri uri, String[] porjection, String selection, String[] selectionArgs, String sortOrder) {
		switch (uriMatcher.match(uri)) {
		// The last segment is the userid lookup key; getByUid reads only the first matching row.
		case 3:// query a single member by uid
			String uid = uri.getLastPathSegment();
			MemberDbEntity member = memberDao.getByUid(uid);
			if (member == null)
				return null;
			List<MemberDbEntity> mlist = new ArrayList<MemberDbEntity>();
			mlist.add(member);
			// The entity is wrapped in a one-element list so the shared toCursor can build the
			// cursor.
			return toCursor(mlist);
		default:
			// Code 1 has no query, so asking for all rows throws here.
			throw new IllegalArgumentException("unsupported uri: " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		try {// 选择操作目标
				// select the table
			if (uriMatcher.match(uri) == 3) { // 单个成员

				// get the uid
				String uid = uri.getLastPathSegment();
				// get fields
				String memberdata = values.getAsString("data");
				// Returns the rows updateByUid changed, 0 when the userid is absent.
				return memberDao.updateByUid(uid, memberdata);
			} else {
				throw new IllegalArgumentException("unsupported uri: " + uri);
			}

		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}

	}

	// convert java list into cursor
	private Cursor toCursor(List<MemberDbEntity> entities) {
		// Column order matches the row array below, and the row id is exposed under the name id,
		// not _id.
		MatrixCursor mc = new MatrixCursor(new String[] { "id", "userid", "data" });
		for (MemberDbEntity m : entities) {
			mc.addRow(new Object[] { m.getId(), m.getUId(), m.getData() });
		}
		return mc;
	}

}
