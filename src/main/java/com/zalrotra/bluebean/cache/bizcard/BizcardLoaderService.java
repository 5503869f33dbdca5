/*
 * Loads cards from the server once while the in-memory store is empty. It then refreshes
 * BizCardStore from the local table and tells listeners through a local broadcast. A download
 * failure is reported with a toast and ends the intent without a broadcast.
 */
package com.zalrotra.bluebean.cache.bizcard;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.zalrotra.bluebean.R;

public class BizcardLoaderService extends IntentService {


    private static String logTag = BizcardLoaderService.class.getSimpleName();

    private BizcardDownloader cache;

    /**
     * Set on the first attempt and never cleared, so later intents handled by the same service
     * instance are skipped even if that attempt failed. onCreate starts each new instance with it
     * false.
     */
    private boolean loading;


    public BizcardLoaderService() {
        super(logTag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cache = new BizcardDownloader(getApplicationContext());
        loading = false;
    }


    @Override
    protected void onHandleIntent(Intent intent) {


        // Nothing is done while BizCardStore already holds cards.
        if (!loading && (BizCardStore.entities == null || BizCardStore.entities.size() == 0)) {

            loading = true;
            try {
                // The download clears the local table only once the server's cards have come, so
                // an offline start or a failed request keeps the cached cards.
                cache.download(getApplicationContext());
                // Also runs after an offline download, which returns without throwing, so the
                // store and the broadcast then reflect the rows already stored.
                BizcardDao.loadToStatic(getContentResolver());
            } catch (Exception e1) {

                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_open_link), Toast.LENGTH_LONG).show();
                    }
                });
                e1.printStackTrace();
                return;
            }

            // Sent through LocalBroadcastManager, so only receivers inside this app get it.
            Intent it = new Intent("com.zalrotra.bluebean.bizcardcome");
            LocalBroadcastManager.getInstance(this).sendBroadcast(it);


        }
    }
}
