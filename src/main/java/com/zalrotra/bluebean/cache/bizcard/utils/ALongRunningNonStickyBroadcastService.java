/*
 * Base IntentService whose lifetime is reported to ServiceClientRegistry: onCreate sets up the
 * registry with the application context and registers a client, each start command calls s_enter,
 * and onDestroy unregisters the client.
 */
package com.zalrotra.bluebean.cache.bizcard.utils;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

public abstract class ALongRunningNonStickyBroadcastService extends IntentService {
    public static String serviceTag = "ALongRunningBroadcastService";

    public ALongRunningNonStickyBroadcastService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceClientRegistry.setup(this.getApplicationContext());
        ServiceClientRegistry.s_registerClient();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handing the intent to onStart queues it for the worker thread. START_NOT_STICKY tells
        // the system not to recreate the service after it is killed while work is pending.
        super.onStart(intent, startId);
        ServiceClientRegistry.s_enter();
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceClientRegistry.s_unRegisterClient();
    }
}
