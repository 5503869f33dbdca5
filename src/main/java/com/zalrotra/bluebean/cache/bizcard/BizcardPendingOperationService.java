/*
 * Sends queued card changes to the server. When a network is present, onHandleIntent starts a
 * separate thread that reads every row under changedBizcardsUri. It hands each row's id, JSON and
 * status to processPendingOperation, which posts an add, update or delete request through
 * HttpManager. The response handlers write the server's card back, or remove the row, only when
 * the reply's code is 0.
 */
package com.zalrotra.bluebean.cache.bizcard;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalrotra.bluebean.cache.bizcard.contentproviders.BizcardUris;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.ChangeCardResultBean;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BizcardPendingOperationService extends IntentService {


    protected static String logTag = BizcardPendingOperationService.class.getSimpleName();

    protected ContentResolver resolver;

    protected ConnectivityManager connectivityManager;


    public BizcardPendingOperationService() {
        super(logTag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        resolver = getContentResolver();
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    }


    @Override
    protected void onHandleIntent(Intent arg0) {

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {

            // The work runs on its own thread, so onHandleIntent returns at once instead of
            // waiting for the rows. An exception on any row ends the loop for the remaining rows.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Cursor queuedops = null;
                    try {
                        queuedops = resolver.query(BizcardUris.changedBizcardsUri, null, null, null, null);
                        while (queuedops.moveToNext()) {

                            String status = queuedops.getString(queuedops.getColumnIndex("status"));
                            String bid = queuedops.getString(queuedops.getColumnIndex("bizcardId"));
                            String data = queuedops.getString(queuedops.getColumnIndex("data"));


                            processPendingOperation(bid, data, status);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (queuedops != null) {
                            queuedops.close();
                        }

                    }

                }
            }).start();
        }
    }


    /**
     * Chooses the request from the status: "new" and "mod" post the card JSON, "del" puts the id
     * in the path, and any other status sends nothing. Returns false on every path; the outcome is
     * seen only in the response handlers.
     */
    protected boolean processPendingOperation(final String bid, String data, String status) {


        if (status.equals("new") || status.equals("mod")) {


            RequestParams mRequestParams = new RequestParams();

            try {
                JSONObject bizcard = new JSONObject(data);
                // The row's bizcardId is written into the JSON as "id", overriding any id already
                // there.
                bizcard.put("id", bid);
                // A missing "profile", or a photo without "urlOrigin", throws JSONException. That
                // exception is caught below, and no request is sent for this row.
                JSONObject profile = bizcard.getJSONObject("profile");
                JSONObject photo = profile.optJSONObject("photo");
                if (photo != null) {
                    String urlOrigin = photo.getString("urlOrigin");
                    // A urlOrigin starting with "/images" or "images" stays in the JSON, e.g.
                    // "images/a.jpg". Any other value that names an existing file is sent as the
                    // "picture" file part and the photo is taken out of the profile.
                    if (urlOrigin.startsWith("/images") == false && urlOrigin.startsWith("images") == false) {
                        try {
                            mRequestParams.put("picture", new File(urlOrigin));
                            profile.remove("photo");
                        } catch (FileNotFoundException e) {
                            // If the file cannot be opened, the photo stays in the profile and no
                            // picture part is added.
                            e.printStackTrace();
                        }
                    }
                }


                // Serialized only after the photo handling, so a photo moved into the file part is
                // left out of jsonData.
                String jsonData = bizcard.toString();

                String url = "https://server.example:9443/mybiz/bizcards/MBAddBizCard";

                // Only the endpoint differs between new and mod; the request body is built the
                // same way.
                if (status.equals("mod")) {
                    url = "https://server.example:9443/mybiz/bizcards/MBUpdateBizCard";
                }


                mRequestParams.put("jsonData", jsonData);
                HttpManager.getInstance(getApplicationContext()).post(getApplicationContext(), url, mRequestParams,
                        new ResponseHandler(ChangeCardResultBean.class) {
                            @Override
                            public void onSuccess(Object obj) {
                                ChangeCardResultBean mResultBean = (ChangeCardResultBean) obj;
                                if (mResultBean.getCode() == 0) {
                                    BizCardProxy response = mResultBean.getResult();

                                    // Only the data column is rewritten, with the card the server
                                    // returned, addressed by that card's id.
                                    BizcardDao.updateBizcardNormal(resolver, response);
                                } else {
                                    Log.e(logTag, mResultBean.getErrorreason());
                                }
                            }


                        });

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (status.equals("del")) {


            HttpManager.getInstance(getApplicationContext()).post(getApplicationContext(), "https://server.example:9443/mybiz/bizcards/MBDeleteBizCard/" + bid, new RequestParams(),
                    new ResponseHandler(ResultBean.class) {
                        @Override
                        public void onSuccess(Object obj) {
                            ResultBean mResultBean = (ResultBean) obj;
                            if (mResultBean.getCode() == 0) {
                                // The local row is removed only after the server confirms with
                                // code 0. Otherwise it stays in the table and is read again on the
                                // next run.
                                BizcardDao.delBizcardNormal(resolver, bid);
                            } else {
                                Log.e(logTag, mResultBean.getErrorreason());
                            }
                        }
                    });
        }


        return false;
    }


}
