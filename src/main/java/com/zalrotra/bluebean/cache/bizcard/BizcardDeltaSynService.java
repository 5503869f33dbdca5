/*
 * Runs a delta sync of the card table on the IntentService worker thread and announces the outcome
 * on the event bus. onCreate registers with the bus and takes a fresh BizcardSynchronizerBean.
 * Each intent first reloads the cards into BizCardStore and syncs only when at least one card is
 * present.
 */
package com.zalrotra.bluebean.cache.bizcard;

import android.app.IntentService;
import android.content.Intent;

import com.zalrotra.bluebean.cache.bizcard.utils.ThreadSignatureLogger;
import com.zalrotra.bluebean.event.BizcardUploadedEvent;
import com.zalrotra.bluebean.event.EventBusHelper;

public class BizcardDeltaSynService extends IntentService {


    protected static String logTag = BizcardDeltaSynService.class.getSimpleName();

    protected BizcardSynchronizer synchronizer;


    public BizcardDeltaSynService() {
        super(logTag);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBusHelper.register(this);
        synchronizer = BizcardSynchronizerBean.getInstance_(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent arg0) {
        ThreadSignatureLogger.logThreadSignature(logTag);

        try {
            // An empty table skips the sync and posts no event. Any Throwable, including one
            // thrown by syn, is printed and swallowed, so the service keeps handling later
            // intents.
            if (BizcardDao.loadToStatic(getContentResolver())) {
                Boolean b1 = synchronizer.syn();
                EventBusHelper.post(new BizcardUploadedEvent(b1));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
