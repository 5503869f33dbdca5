/*
 * Moves timeline items and business cards between app objects and the cache provider through a
 * ContentResolver. Objects are stored as JSON strings made by JsonUtils and read back with
 * JsonUtils.getBean. User ids and item ids travel as the URI's last segment. Timeline rows are
 * added with addTimeLine and rewritten with updateTimelines, and an item's card is attached later
 * with updateBiz on its existing rows.
 */
package com.zalrotra.bluebean.cache.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.TimelineItemProxy;
import com.zalrotra.bluebean.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeLineRepository {

	/**
	 * Inserts one row per item, tagged with the current owner id and the given user id; a null
	 * list does nothing.
	 */
	public static void addTimeLine(List<TimelineItemProxy> list, String uid,
			ContentResolver resolver, Context context) {
		if (list != null) {
			for (TimelineItemProxy t : list) {
				ContentValues values = new ContentValues ();
				values.put ("itemid", t.getItemId ());
				values.put ("ownerid", 
						AppGlobals.getUSERPROXY (context).getUid ());
				values.put ("userid", uid);
				String jsontime = JsonUtils.creatJsonString (t);
				values.put ("timeline", jsontime);
				Uri uri = Uri.withAppendedPath (
						TimeLineContentProvider.timeLineUri, uid);
				resolver.insert (uri, values);
			}
		}
	}

	/**
	 * Returns null only when the provider gives no cursor; otherwise it returns a list, possibly
	 * empty.
	 */
	public static List<TimelineItemProxy> getTimeLineByUid(String uid,
			ContentResolver resolver) {
		List<TimelineItemProxy> list = null;
		List<TimelineItemProxy> items = new ArrayList<TimelineItemProxy> ();
		Uri uri = Uri.withAppendedPath (TimeLineContentProvider.timeLineUri,
				uid);
		Cursor cursor = resolver.query (uri, null, null, null, null);
		if (cursor != null) {
			try {
				// A decoding failure ends the loop without error, keeping the items read so far.
				while (cursor.moveToNext ()) {
					String data = cursor.getString (cursor
							.getColumnIndex ("timeline"));
					TimelineItemProxy temp = JsonUtils.getBean (data,
							TimelineItemProxy.class);
					items.add (temp);
				}
			} catch (Exception e) {

			} finally {
				cursor.close ();
			}
			list = items;
		}
		return list;
	}

	/**
	 * The provider returns at most one row here; the result is null when the item has no row or
	 * decoding fails.
	 */
	public static BizCardProxy getBizcard(String iid,
			ContentResolver resolver) {
		BizCardProxy biz = null;
		Uri uri = Uri.withAppendedPath (TimeLineContentProvider.bizCardUri, iid);
		Cursor cursor = resolver.query (uri, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext ()) {
					String detail = cursor.getString (cursor
							.getColumnIndex ("biz"));
					biz = JsonUtils.getBean (detail, BizCardProxy.class);
				}
			} catch (Exception e) {

			} finally {
				cursor.close ();
			}
		}
		return biz;
	}

	/**
	 * Each item updates the rows that carry its own item id, writing its JSON and the given user
	 * id.
	 */
	public static void updateTimelines(List<TimelineItemProxy> list, String uid,
			ContentResolver resolver) {
		if (list != null) {
			for (TimelineItemProxy s : list) {
				Uri uri = Uri.withAppendedPath (
						TimeLineContentProvider.timeLineUri, uid);
				String jsonData = JsonUtils.creatJsonString (s);
				ContentValues values = new ContentValues ();
				values.put ("timeline", jsonData);
				values.put ("itemid", s.getItemId ());
				resolver.update (uri, values, null, null);
			}
		}
	}

	/**
	 * Writes the card JSON onto existing rows of this item; no row is inserted if none exists yet.
	 */
	public static void updateBiz(BizCardProxy biz, String iid,
			ContentResolver resolver) {
		Uri uri = Uri.withAppendedPath (TimeLineContentProvider.bizCardUri, iid);
		String jsonDataDetail = JsonUtils.creatJsonString (biz);
		ContentValues values = new ContentValues ();
		values.put ("biz", jsonDataDetail);
		resolver.update (uri, values, null, null);
	}

	public static void removeAll(ContentResolver resolver) {
		resolver.delete (TimeLineContentProvider.timeLineUri, null, null);
	}

}
