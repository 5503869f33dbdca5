/*
 * Static helpers that cache circle member lists and single members as JSON text through a content
 * resolver. Each row is keyed as id#uid, where uid comes from AppGlobals.getUSERPROXY(context).
 * Writes serialize with JsonUtils.creatJsonString and go to CMContentProvider.contentUri: the add
 * methods insert with the key in a cidwithuid column, and the update methods append the key to the
 * URI and replace only the data column. Reads build the same keyed URI, take the data column of
 * the last row returned and parse it back. Lists and single members use one key format, so a
 * circle id and a member id with the same text map to the same key.
 */
package com.zalrotra.bluebean.cache.membercache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrotra.bluebean.cache.circlemenbers.CMContentProvider;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.entity.TimelineItemProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.utils.JsonUtils;

import java.util.List;

/**
 * 缓存圈子成员列表和单个成员(MemberWithItems)的json数据，
 * 以 id#当前用户uid 作为键存进db
 *
 */
public class MemberCacheHelper {
	/**
	 * Inserts a new row without checking for an existing one; updateCirMembers is the path that
	 * rewrites the data of a key already stored.
	 */
	public static void addCirMembers(String bcid, List<MemberSlim> ltm, ContentResolver contentResolver, Context context) {
		String jsonstring = JsonUtils.creatJsonString(ltm);
		ContentValues values = new ContentValues();
		values.put("cidwithuid", bcid + "#" + AppGlobals.getUSERPROXY(context).getUid());
		values.put("data", jsonstring);
		contentResolver.insert(CMContentProvider.contentUri, values);
	}

	public static void updateCirMembers(String bcid, List<MemberSlim> ltm, ContentResolver contentResolver, Context context) {
		// The key is appended as the last path segment (encoded by Uri.withAppendedPath), e.g.
		// bcid 42 and uid 7 give the segment 42#7.
		Uri uri = Uri.withAppendedPath(CMContentProvider.contentUri, bcid + "#" + AppGlobals.getUSERPROXY(context).getUid());
		String jsonstring = JsonUtils.creatJsonString(ltm);
		ContentValues values = new ContentValues();
		values.put("data", jsonstring);
		// The selection is null, so the row is chosen by the URI alone; the returned row count is
		// not used.
		contentResolver.update(uri, values, null, null);
	}

	/**
	 * Deletes through the base URI with no selection, so it asks to clear every cached row for
	 * every user, lists and members alike.
	 */
	public static void clearCirMembers(ContentResolver contentResolver) {
		contentResolver.delete(CMContentProvider.contentUri, null, null);
	}

	/**
	 * Returns null when the provider gives no cursor, when no row comes back, or when reading or
	 * parsing throws.
	 */
	public static List<MemberSlim> getCirMembers(String bcid, ContentResolver contentResolver, Context context) {
		List<MemberSlim> m = null;
		Uri uri = Uri.withAppendedPath(CMContentProvider.contentUri, bcid + "#" + AppGlobals.getUSERPROXY(context).getUid());
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				// If several rows come back, each one overwrites m, so the last row wins.
				while (cursor.moveToNext()) {
					String data = cursor.getString(cursor.getColumnIndex("data"));
					m = JsonUtils.getListBean(data, MemberSlim.class);
				}
			} catch (Exception ex) {

			} finally {
				cursor.close();
			}
		}
		return m;
	}

	/**
	 * Card and timeline are wrapped in one MemberWithItems, so both are stored together in a
	 * single data column.
	 */
	public static void addMember(String bid, NContactProxy bizcard, List<TimelineItemProxy> timeitems, ContentResolver contentResolver, Context context) {
		MemberWithItems temp = new MemberWithItems(bizcard, timeitems);
		String jsonstring = JsonUtils.creatJsonString(temp);
		ContentValues values = new ContentValues();
		values.put("cidwithuid", bid + "#" + AppGlobals.getUSERPROXY(context).getUid());
		values.put("data", jsonstring);
		contentResolver.insert(CMContentProvider.contentUri, values);
	}

	public static void updateMember(String bid, NContactProxy bizcard, List<TimelineItemProxy> timeitems, ContentResolver contentResolver,
			Context context) {
		Uri uri = Uri.withAppendedPath(CMContentProvider.contentUri, bid + "#" + AppGlobals.getUSERPROXY(context).getUid());
		MemberWithItems temp = new MemberWithItems(bizcard, timeitems);
		String jsonstring = JsonUtils.creatJsonString(temp);
		ContentValues values = new ContentValues();
		values.put("data", jsonstring);
		contentResolver.update(uri, values, null, null);
	}

	/**
	 * Same call as clearCirMembers: it clears member rows and list rows alike.
	 */
	public static void clearMember(ContentResolver contentResolver) {
		contentResolver.delete(CMContentProvider.contentUri, null, null);
	}

	/**
	 * Mirrors getCirMembers for a single member: null when nothing is found or parsing throws,
	 * otherwise the last row parsed.
	 */
	public static MemberWithItems getMember(String bid, ContentResolver contentResolver, Context context) {
		MemberWithItems temp = null;

		Uri uri = Uri.withAppendedPath(CMContentProvider.contentUri, bid + "#" + AppGlobals.getUSERPROXY(context).getUid());
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// get data
					String data = cursor.getString(cursor.getColumnIndex("data"));

					temp = JsonUtils.getBean(data, MemberWithItems.class);
				}
			} catch (Exception ex) {
			} finally {
				cursor.close();
			}
		}
		return temp;
	}
}
