/*
 * Synchronizes local card changes with the server in one delta request and applies the server's
 * reply to the local table. syn sorts every row under bizcardsAllUri by status into cards to add,
 * modify, delete or keep, and strips local photo paths out of new and modified cards. It sends the
 * delta with the last sync time from shared preferences and writes the server's answer back
 * through BizcardDao. Finally it uploads the stripped photos. The sync time is stored only after a
 * reply has been applied.
 */
package com.zalrotra.bluebean.cache.bizcard;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalrotra.bluebean.cache.bizcard.contentproviders.BizcardUris;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.ProfilePhoto;
import com.zalrotra.bluebean.rest.mime.PhotoTypedOutput;
import com.zalrotra.bluebean.rest.pojo.BizCardDelta;
import com.zalrotra.bluebean.rest.service.RestClientFactory;
import com.zalrotra.bluebean.rest.service.RestService;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.UriUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.mime.TypedOutput;

@EBean
public class BizcardSynchronizer {

    protected static String logTag = BizcardSynchronizer.class.getSimpleName();

    protected static String sharedPrefFileKey = "SHARED_PREFERENCE_FILE";
    protected static String lastUpdateTimeKey = "LAST_UPDATE_TIME";


    /**
     * Left unset by this constructor; BizcardSynchronizerBean binds it right after construction.
     */
    @Bean(RestService.class)
    RestClientFactory restServices;


    protected SharedPreferences prefs;

    protected SharedPreferences.Editor prefsEditor;


    protected Context context;

    protected ContentResolver resolver;

    protected ConnectivityManager connectivityManager;


    public BizcardSynchronizer(Context context
    ) {
        this.context = context;
        resolver = context.getContentResolver();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        prefs = context.getSharedPreferences(sharedPrefFileKey, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }


    /**
     * Returns false without touching anything when offline. Exceptions from reading the table or
     * from the photo uploads propagate to the caller; failures inside the delta request are logged
     * and do not.
     */
    public boolean syn() throws Exception {

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {


            List<BizCardProxy> toAdd = new ArrayList<BizCardProxy>();
            List<BizCardProxy> toMod = new ArrayList<BizCardProxy>();
            List<BizCardProxy> toNormal = new ArrayList<BizCardProxy>();
            List<String> toDel = new ArrayList<String>();
            Map<String, String> attachments = new HashMap<String, String>();


            Cursor queuedops = resolver.query(BizcardUris.bizcardsAllUri, null, null, null, null);
            try {
                while (queuedops.moveToNext()) {

                    String status = queuedops.getString(queuedops.getColumnIndex("status"));
                    String bid = queuedops.getString(queuedops.getColumnIndex("bizcardId"));
                    String data = queuedops.getString(queuedops.getColumnIndex("data"));

                    if (status.equals("new")) {

                        BizCardProxy bizcardproxy = JsonUtils.getBean(data, BizCardProxy.class);
                        // Only new cards take their id from the bizcardId column. Modified and
                        // unchanged cards keep the id from their JSON, which applyDelta uses to
                        // match them.
                        bizcardproxy.setId(bid);

                        toAdd.add(bizcardproxy);

                        collectPhotoAttachment(bid, bizcardproxy, attachments);

                    } else if (status.equals("mod")) {

                        BizCardProxy bizcardproxy = JsonUtils.getBean(data, BizCardProxy.class);
                        toMod.add(bizcardproxy);
                        collectPhotoAttachment(bid, bizcardproxy, attachments);

                    } else if (status.equals("del")) {
                        toDel.add(bid);
                    } else {
                        // Any status other than new, mod or del counts as an unchanged card. It is
                        // not sent, but its id lets applyDelta update that row rather than insert
                        // a new one.
                        BizCardProxy bizcardproxy = JsonUtils.getBean(data, BizCardProxy.class);
                        toNormal.add(bizcardproxy);
                    }
                }
            } finally {
                queuedops.close();
            }

            BizCardDelta delta = new BizCardDelta();


            delta.toAdd = toAdd;
            delta.toMod = toMod;
            delta.toDel = toDel;

            // Asks for changes since one second before the stored time, e.g. a stored 50000 is
            // sent as 49000.
            delta.lastUpdateTime = prefs.getLong(lastUpdateTimeKey, Long.MIN_VALUE) - 1000;

            Boolean b1 = syncDelta(delta, toNormal);


            // Photos go up only after the delta call, each keyed by the card's id from the table.
            uploadAttachments(attachments);

            return b1;
        }

        return false;
    }


    /**
     * Returns true on both paths: an exception from the REST call or from applyDelta is logged
     * under the "deltasyn" tag and not rethrown.
     */
    protected boolean syncDelta(BizCardDelta delta, List<BizCardProxy> normalList) throws Exception {
        try {

            BizCardDelta result;
            result = restServices.bizcardSyncClient().deltaSyn(delta);

            applyDelta(result, delta, normalList);

        } catch (Exception t) {
            Log.e("deltasyn", t.getMessage(), t);
            return true;
        }

        return true;
    }


    /**
     * Each entry maps a card id to a photo URI string. The MIME type and stream are resolved
     * through UriUtils, the photo is uploaded for that id, and the returned card replaces the
     * row's data. The first failure ends the loop and leaves the remaining photos unsent.
     */
    protected void uploadAttachments(Map<String, String> attachments) throws Exception {


        for (String key : attachments.keySet()) {


            String fileUri = attachments.get(key);

            String mimeType = UriUtils.getMimeType(fileUri, context);


            InputStream photo = UriUtils.getInputStreamFromUriString(fileUri, context);


            TypedOutput payload = new PhotoTypedOutput(photo, mimeType, null);


            BizCardProxy bizCardProxy = restServices.imageUploadClient().uploadBizCardPhoto(payload, key);

            BizcardDao.updateBizcardNormal(resolver, bizCardProxy);

        }
    }


    /**
     * Indexes the ids of the cards just sent plus the unchanged ones. Each card in the reply's
     * toAdd and toMod is written as an update when its id is known and as an insert otherwise, and
     * each id in toDel is deleted. For example, if "7" was sent as modified and the reply adds "7"
     * and "9", row 7 is updated and 9 is inserted. Returns true when the reply held any card or
     * id.
     */
    protected boolean applyDelta(BizCardDelta response, BizCardDelta existedDelta, List<BizCardProxy> normal) {

        Map<String, BizCardProxy> indexExisted = new HashMap<String, BizCardProxy>();
        boolean needchange = false;

        List<BizCardProxy> listExisted = new ArrayList<BizCardProxy>();
        listExisted.addAll(existedDelta.toAdd);
        listExisted.addAll(existedDelta.toMod);
        if (normal != null) {
            listExisted.addAll(normal);
        }

        for (BizCardProxy bizcard : listExisted) {
            indexExisted.put(bizcard.getId(), bizcard);
        }

        List<BizCardProxy> listResponse = new ArrayList<BizCardProxy>();

        listResponse.addAll(response.toAdd);
        listResponse.addAll(response.toMod);

        for (BizCardProxy bizcard : listResponse) {
            if (indexExisted.containsKey(bizcard.getId())) {
                needchange = true;
                BizcardDao.updateBizcardNormal(resolver, bizcard);
            } else {
                needchange = true;
                BizcardDao.addBizcardNormal(resolver, bizcard);
            }
        }


        for (String bid : response.toDel) {
            needchange = true;
            BizcardDao.delBizcardNormal(resolver, bid);
        }

        // Stored only after all rows have been written, so an exception above leaves the old time
        // and the next sync asks again from it.
        prefsEditor.putLong(lastUpdateTimeKey, response.lastUpdateTime);
        prefsEditor.commit();

        return needchange;
    }


    /**
     * Expects the card to have a profile. A photo whose urlOrigin starts with neither "images" nor
     * "/images" is recorded under the card's id and removed from the card, so the delta carries no
     * local path. For example, "/sdcard/p.jpg" moves to attachments, while "images/p.jpg" stays.
     */
    private void collectPhotoAttachment(String bid, BizCardProxy bizcardproxy, Map<String, String> attachments) {
        ProfilePhoto photo = bizcardproxy.getProfile().getPhoto();
        if (photo != null) {
            String urlOrigin = photo.getUrlOrigin();
            if (urlOrigin != null && urlOrigin.startsWith("/images") == false && urlOrigin.startsWith("images") == false) {
                attachments.put(bid, urlOrigin);
                bizcardproxy.getProfile().setPhoto(null);
            }
        }
    }

    /**
     * Clears the local table and removes the stored sync time, so the next syn falls back to the
     * Long.MIN_VALUE default.
     */
    public void resetBizCardCache() {
        BizcardDao.cleanAllBizcardsFromDB(resolver);
        prefsEditor.remove(lastUpdateTimeKey);
        prefsEditor.commit();
    }


}
