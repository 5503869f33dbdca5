/*
 * Static helpers that store instant messages as JSON through the message content provider and read
 * or remove them per channel. addMessage writes one row per message with its id, the current
 * user's uid, the channel id, the sent time and the JSON. readIMListByChannelId queries the
 * channel URI, which the provider answers in time order, and parses each data column back.
 * Messages with a non-zero localTimeStamp are not written.
 */
package com.zalrotra.bluebean.cache.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.im.IMMessageProxy;
import com.zalrotra.bluebean.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class IMMessageCacheHelper {

	public static List<IMMessageProxy> readIMListByChannelId(Context context, ContentResolver contentResolver, String channelid) {

		// Null only when the provider returns no cursor; otherwise a list, which may be empty.
		List<IMMessageProxy> msgList = null;
		Uri uri = Uri.withAppendedPath(IMMsgContentProvider.imChannelUri, channelid);
		Cursor cursor = contentResolver.query(uri, null, null, null, null);

		if (cursor != null) {
			msgList = new ArrayList<IMMessageProxy>();
			try {
				while (cursor.moveToNext()) {
					String data = cursor.getString(cursor.getColumnIndex("data"));

					// Rows whose JSON gives no message are skipped; an exception ends the loop and
					// returns what was read so far.
					IMMessageProxy temp = JsonUtils.getBean(data, IMMessageProxy.class);
					if (temp != null) {
						msgList.add(temp);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return msgList;
	}

	public static boolean addMessage(Context context, ContentResolver contentResolver, IMMessageProxy item) {
		boolean saved = false;
		// For example, localTimeStamp 0 sends an insert and returns true, and any other value
		// returns false with nothing written. True means only that the insert was sent, since the
		// table's unique index refuses a repeated messageid.
		if (item.localTimeStamp != 0) {
			// messages with a local timestamp are not stored
			saved = false;
		} else {
			saved = true;
			ContentValues values = new ContentValues();
			values.put("messageid", item.getId());
			values.put("userid", AppGlobals.getUSERPROXY(context).getUid());
			values.put("channelid", item.getChannelId());
			values.put("time", item.getSentTime());
			String jsonstring = JsonUtils.creatJsonString(item);
			values.put("data", jsonstring);

			contentResolver.insert(IMMsgContentProvider.imUri, values);
		}

		return saved;
	}

	public static void addMessage(Context context, ContentResolver contentResolver, List<IMMessageProxy> itemlist) {
		if (itemlist != null) {
			for (IMMessageProxy ip : itemlist) {
				// Applies the same filter as the single-item method, so filtered items never reach
				// that call.
				if (ip.localTimeStamp == 0) {
					addMessage(context, contentResolver, ip);
				}
			}
		}
	}

	public static void removeIMListByChannelId(Context context, ContentResolver contentResolver, String cid) {
		Uri iMchaurl = Uri.withAppendedPath(IMMsgContentProvider.imChannelUri, cid);
		// Removes the cached messages of channel cid for all users, because the provider deletes
		// by channelid alone.
		contentResolver.delete(iMchaurl, null, null);
	}
}
