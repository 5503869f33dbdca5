/*
 * Client-side helpers that store contacts through BoxContentProvider's URIs and read them back.
 * The slim ContactSlim JSON goes in dataslim and the NContactProxy JSON in datadetail of the same
 * row. Every key comes from buildUserCid, so rows carry the current user's uid prefix that
 * BoxDao's list filters check. Rows must be added with addBoxsPer or addBoxsCom first; the update
 * methods only change existing rows and never insert. Read methods swallow parse and cursor errors
 * and return whatever they had collected.
 */
package com.zalrotra.bluebean.cache.boxlist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class BoxOperations {

	/**
	 * Inserts one row per contact, with datadetail unset until updateAContact writes it. The
	 * "type" value put here is ignored, because the provider takes the type from comBoxesUri.
	 */
	public static void addBoxsCom(List<ContactSlim> videos, ContentResolver resolver, Context context) {

		if (videos != null) {
			for (ContactSlim bde : videos) {
				ContentValues values = new ContentValues();
				values.put("userid", buildUserCid(bde.getcId(), context));
				values.put("type", "com");
				values.put("dataslim", JsonUtils.creatJsonString(bde));
				resolver.insert(BoxContentProvider.comBoxesUri, values);
			}
		}
	}

	/**
	 * Same as addBoxsCom, but the rows go through perBoxesUri and get type "per".
	 */
	public static void addBoxsPer(List<ContactSlim> videos, ContentResolver resolver, Context context) {

		if (videos != null) {
			for (ContactSlim bde : videos) {
				ContentValues values = new ContentValues();
				values.put("userid", buildUserCid(bde.getcId(), context));
				values.put("type", "per");
				values.put("dataslim", JsonUtils.creatJsonString(bde));
				resolver.insert(BoxContentProvider.perBoxesUri, values);
			}
		}
	}
	
	/**
	 * Returns true as soon as one "per" row of the current user parses to a non-null ContactSlim.
	 * No rows, a null cursor or any exception gives false.
	 */
	public static boolean haveBoxs(ContentResolver resolver) {

		Uri uri = BoxContentProvider.perBoxesUri;
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null) {
			return false;
		}

		try {
			while (cursor.moveToNext()) {
				String dataslim = cursor.getString(cursor.getColumnIndex("dataslim"));
				ContactSlim temp = JsonUtils.getBean(dataslim, ContactSlim.class);
				if (temp != null)
					return  true;
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return false;
	}

	/**
	 * Reads rows of both types for the current user. A row whose JSON parses to null adds a null
	 * entry. An exception stops the loop and returns the entries read so far; a null cursor gives
	 * null.
	 */
	public static List<ContactSlim> getBoxsNew(ContentResolver resolver) {

		Uri uri = BoxContentProvider.allBoxesUri;
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}

		List<ContactSlim> list = null;
		try {
			list = new ArrayList<ContactSlim>();
			while (cursor.moveToNext()) {
				String dataslim = cursor.getString(cursor.getColumnIndex("dataslim"));
				ContactSlim temp = JsonUtils.getBean(dataslim, ContactSlim.class);
				list.add(temp);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Same as getBoxsNew, restricted to "per" rows.
	 */
	public static List<ContactSlim> getBoxsPer(ContentResolver resolver) {

		Uri uri = BoxContentProvider.perBoxesUri;
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}

		List<ContactSlim> list = null;
		try {
			list = new ArrayList<ContactSlim>();
			while (cursor.moveToNext()) {
				String dataslim = cursor.getString(cursor.getColumnIndex("dataslim"));
				ContactSlim temp = JsonUtils.getBean(dataslim, ContactSlim.class);
				list.add(temp);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Same as getBoxsNew, restricted to "com" rows.
	 */
	public static List<ContactSlim> getBoxsCom(ContentResolver resolver) {

		Uri uri = BoxContentProvider.comBoxesUri;
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}

		List<ContactSlim> list = null;
		try {
			list = new ArrayList<ContactSlim>();
			while (cursor.moveToNext()) {
				String dataslim = cursor.getString(cursor.getColumnIndex("dataslim"));
				ContactSlim temp = JsonUtils.getBean(dataslim, ContactSlim.class);
				list.add(temp);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The provider's single-row lookup ignores type, so a "com" row with this key is found too.
	 * The result is null when no row exists, datadetail was never written or parsing fails.
	 */
	public static NContactProxy getAContact(String cid, ContentResolver resolver, Context context) {

		Uri uri = Uri.withAppendedPath(BoxContentProvider.perBoxesUri, buildUserCid(cid, context));
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}

		NContactProxy temp = null;
		try {
			while (cursor.moveToNext()) {
				String detail = cursor.getString(cursor.getColumnIndex("datadetail"));
				temp = JsonUtils.getBean(detail, NContactProxy.class);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return temp;
	}
	
	/**
	 * Same lookup as getAContact, but parses dataslim into a ContactSlim.
	 */
	public static ContactSlim getASlimContact(String cid, ContentResolver resolver, Context context) {

		Uri uri = Uri.withAppendedPath(BoxContentProvider.perBoxesUri, buildUserCid(cid, context));
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}

		ContactSlim temp = null;
		try {
			while (cursor.moveToNext()) {
				String detail = cursor.getString(cursor.getColumnIndex("dataslim"));
				temp = JsonUtils.getBean(detail, ContactSlim.class);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return temp;
	}

	/**
	 * Deletes every "per" row, for all users, not just the current one.
	 */
	public static void removeAllPer(ContentResolver resolver) {

		resolver.delete(BoxContentProvider.perBoxesUri, null, null);
	}
	
	/**
	 * Deletes the row for this key whatever its type, because the provider's PERSON delete matches
	 * only userid.
	 */
	public static void removeByCid(ContentResolver resolver,Context context,String cid) {

		Uri uri = Uri.withAppendedPath(BoxContentProvider.perBoxesUri, buildUserCid(cid, context));
		resolver.delete(uri, null, null);
	}

	/**
	 * Deletes every "com" row, for all users.
	 */
	public static void removeAllCom(ContentResolver resolver) {

		resolver.delete(BoxContentProvider.comBoxesUri, null, null);
	}

	public static void updateBox(ContactSlim sc, ContentResolver resolver, Context context) {

		List<ContactSlim> list = new ArrayList<ContactSlim>();
		list.add(sc);
		updateBoxs(list, resolver, context);
	}
	
	/**
	 * Sends only dataslim, so the provider passes a null datadetail and the stored detail is kept.
	 * A contact with no existing row changes nothing.
	 */
	public static void updateBoxs(List<ContactSlim> list, ContentResolver resolver, Context context) {

		if (list != null) {
			for (ContactSlim s : list) {
				Uri uri = Uri.withAppendedPath(BoxContentProvider.perBoxesUri, buildUserCid(s.getcId(), context));
				String jsonDataSlim = JsonUtils.creatJsonString(s);
				ContentValues values = new ContentValues();
				values.put("dataslim", jsonDataSlim);
				resolver.update(uri, values, null, null);
			}
		}
	}

	/**
	 * Writes only datadetail on the row keyed by the contact id; dataslim is left unchanged.
	 */
	public static void updateAContact(NContactProxy contact, ContentResolver resolver, Context context) {

		Uri uri = Uri.withAppendedPath(BoxContentProvider.perBoxesUri, buildUserCid(contact.getContactId(), context));
		String jsonDataDetail = JsonUtils.creatJsonString(contact);
		ContentValues values = new ContentValues();
		values.put("datadetail", jsonDataDetail);
		resolver.update(uri, values, null, null);
	}

	/**
	 * Joins the current uid and the contact id with '#', for example uid "u1" and cid "c9" give
	 * "u1#c9". A null cid gives "".
	 */
	private static String buildUserCid(String cid, Context context) {
		if (cid != null)
			return AppGlobals.getUSERPROXY(context).getUid() + "#" + cid;
		else
			return "";
	}
}
