/*
 * Reads and writes business cards through a content provider, storing each card as a JSON string
 * in a "data" column next to its "bizcardId" and a "status". The methods come in two groups. The
 * plain ones use BizcardUris.bizcardsUri, or its no-notification variant. The "Normal" ones and
 * cleanAllBizcardsFromDB use changedBizcardsUri. loadToStatic publishes the result of loadAll into
 * the shared BizCardStore.entities list, and every method is static and takes the ContentResolver
 * to use.
 */
package com.zalrotra.bluebean.cache.bizcard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalrotra.bluebean.cache.bizcard.contentproviders.BizcardUris;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class BizcardDao {


    private static final String logTag = BizcardDao.class.getSimpleName();


    /**
     * Replaces BizCardStore.entities even when nothing was loaded, so an empty table leaves an
     * empty list rather than the previous cards. Returns true only when at least one card was
     * read.
     */
    public static boolean loadToStatic(ContentResolver contentResolver) {

        List<BizCardProxy> thebizs = new ArrayList<BizCardProxy>();

        thebizs.addAll(loadAll(contentResolver));


        BizCardStore.entities = thebizs;

        if (thebizs.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the cards under bizcardsUri, each parsed from its JSON and given the row's bizcardId
     * as its id, which overrides any id inside the JSON. Any exception while reading stops the
     * loop and is printed, so the list holds only the rows read up to that point.
     */
    public static List<BizCardProxy> loadAll(ContentResolver contentResolver) {


        Cursor c1 = contentResolver.query(BizcardUris.bizcardsUri, null, null, null, null);
        List<BizCardProxy> bizcardProxies = new ArrayList<BizCardProxy>();
        try {
            while (c1.moveToNext()) {

                String status = c1.getString(c1.getColumnIndex("status"));
                String bid = c1.getString(c1.getColumnIndex("bizcardId"));
                String data = c1.getString(c1.getColumnIndex("data"));


                BizCardProxy bizcardproxy = JsonUtils.getBean(data, BizCardProxy.class);
                bizcardproxy.setId(bid);

                bizcardProxies.add(bizcardproxy);


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c1.close();
        }


        // Move the default card to the front, shifting the others back
        BizCardProxy defaultBizCard = null;
        // Walks from the end, writing each non-default card to the next free slot from the back
        // and skipping the default card, which leaves slot 0 free. With one default card, [A, D,
        // B] becomes [A, A, B] after the loop and [D, A, B] once D is put at index 0. With no
        // default card, every card is written back to its own slot and the order is unchanged.
        int currIndex = bizcardProxies.size() - 1;
        for (int i = currIndex; i > -1; i--) {
            BizCardProxy b = bizcardProxies.get(i);
            if (b.isDefaulted()) {
                defaultBizCard = b;
            } else {
                bizcardProxies.set(currIndex--, b);
            }
        }

        if (defaultBizCard != null) {
            bizcardProxies.set(0, defaultBizCard);
        }

        return bizcardProxies;
    }

    /**
     * Looks up one card by appending its id to bizcardsUri and returns true only when a returned
     * row has that id and the status "new". A null or empty id, no matching row, or any exception
     * while reading all give false.
     */
    public static boolean isNew(String thebid, ContentResolver contentResolver) {


        if (thebid != null && !thebid.isEmpty()) {
            boolean itsnew = false;

            Uri uri = Uri.withAppendedPath(BizcardUris.bizcardsUri, thebid);

            Cursor c1 = contentResolver.query(uri, null, null, null, null);
            try {

                while (c1.moveToNext()) {

                    String status = c1.getString(c1.getColumnIndex("status"));
                    String bid = c1.getString(c1.getColumnIndex("bizcardId"));

                    if (bid.equals(thebid) && "new".equals(status)) {
                        itsnew = true;
                        break;
                    }
                }
            } catch (Exception e1) {
            } finally {
                if (c1 != null) {
                    c1.close();
                }
            }
            return itsnew;

        } else {
            return false;
        }


    }


    /**
     * Inserts the card as JSON, then sets the card's id to the last path segment of the Uri the
     * provider returns, so the caller's object carries the row id afterwards. No status is written
     * here.
     */
    public static void addBizcard(BizCardProxy bizcard, ContentResolver contentResolver) {


        String jsonData = JsonUtils.creatJsonString(bizcard);

        ContentValues values = new ContentValues();
        values.put("bizcardId", bizcard.getId());
        values.put("data", jsonData);

        Uri uri = contentResolver.insert(BizcardUris.bizcardsUri, values);

        String bid = uri.getLastPathSegment();
        bizcard.setId(bid);

    }

    /**
     * Overwrites only the "data" column of the row addressed by the card's id; bizcardId and
     * status are not touched.
     */
    public static void updateBizcard(BizCardProxy bizcard, ContentResolver contentResolver) {


        Uri uri = Uri.withAppendedPath(BizcardUris.bizcardsUri, bizcard.getId());

        String jsonData = JsonUtils.creatJsonString(bizcard);


        ContentValues values = new ContentValues();

        values.put("data", jsonData);


        contentResolver.update(uri, values, null, null);

    }


    /**
     * Same as updateBizcard except that the row is addressed under bizcardsNoNotificationUri.
     */
    public static void updateBizcardWithoutNotification(BizCardProxy bizcard, ContentResolver contentResolver) {


        Uri uri = Uri.withAppendedPath(BizcardUris.bizcardsNoNotificationUri, bizcard.getId());

        String jsonData = JsonUtils.creatJsonString(bizcard);


        ContentValues values = new ContentValues();

        values.put("data", jsonData);


        contentResolver.update(uri, values, null, null);

    }


    public static void delBizcard(String bid, ContentResolver contentResolver) {
        Uri uri = Uri.withAppendedPath(BizcardUris.bizcardsUri, bid);
        contentResolver.delete(uri, null, null);

    }


    /**
     * Reads the rows under changedBizcardsUri the same way loadAll does, but without the
     * default-card reordering. Parse errors are not caught; they propagate to the caller after the
     * cursor is closed.
     */
    public static List<BizCardProxy> loadAllChanged(ContentResolver contentResolver) {

        Cursor c1 = contentResolver.query(BizcardUris.changedBizcardsUri, null, null, null, null);
        List<BizCardProxy> bizcardProxies = new ArrayList<BizCardProxy>();
        try {
            while (c1.moveToNext()) {

                String status = c1.getString(c1.getColumnIndex("status"));
                String bid = c1.getString(c1.getColumnIndex("bizcardId"));
                String data = c1.getString(c1.getColumnIndex("data"));


                BizCardProxy bizcardproxy = JsonUtils.getBean(data, BizCardProxy.class);
                bizcardproxy.setId(bid);

                bizcardProxies.add(bizcardproxy);


            }
        } finally {
            c1.close();
        }
        return bizcardProxies;
    }


    /**
     * Inserts under changedBizcardsUri. Unlike addBizcard, it does not write the returned id back
     * onto the card.
     */
    public static void addBizcardNormal(ContentResolver contentResolver, BizCardProxy bizcard) {


        String jsonData = JsonUtils.creatJsonString(bizcard);

        ContentValues values = new ContentValues();
        values.put("bizcardId", bizcard.getId());
        values.put("data", jsonData);

        Uri uri = contentResolver.insert(BizcardUris.changedBizcardsUri, values);

        String bid = uri.getLastPathSegment();


    }

    /**
     * Rewrites the data column under changedBizcardsUri. BizcardSynchronizer and
     * BizcardPendingOperationService use it to store cards returned by the server.
     */
    public static void updateBizcardNormal(ContentResolver contentResolver, BizCardProxy bizcard) {


        Uri uri = Uri.withAppendedPath(BizcardUris.changedBizcardsUri, bizcard.getId());

        String jsonData = JsonUtils.creatJsonString(bizcard);


        ContentValues values = new ContentValues();

        values.put("data", jsonData);


        contentResolver.update(uri, values, null, null);

    }

    public static void delBizcardNormal(ContentResolver contentResolver, String bid) {
        Uri uri = Uri.withAppendedPath(BizcardUris.changedBizcardsUri, bid);
        contentResolver.delete(uri, null, null);
    }

    /**
     * Deletes under changedBizcardsUri with no selection. Both resetBizCardCache methods call it
     * before the table is filled again.
     */
    public static void cleanAllBizcardsFromDB(ContentResolver contentResolver) {
        contentResolver.delete(BizcardUris.changedBizcardsUri, null, null);
    }


}
