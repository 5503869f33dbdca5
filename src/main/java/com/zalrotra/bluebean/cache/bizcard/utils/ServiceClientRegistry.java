package com.zalrotra.bluebean.cache.bizcard.utils;

import android.content.Context;
import android.util.Log;

/**
 * Counts the long-running services that are alive and the work items they have taken in, for the
 * log.
 */
public class ServiceClientRegistry {
    private static final String TAG = ServiceClientRegistry.class.getSimpleName();
    private static Context context;
    private static int clients = 0;
    private static int entered = 0;

    public static synchronized void setup(Context applicationContext) {
        context = applicationContext;
    }

    public static synchronized void s_registerClient() {
        clients++;
        Log.d(TAG, "client registered, clients " + clients);
    }

    public static synchronized void s_enter() {
        entered++;
        Log.d(TAG, "work entered, total " + entered);
    }

    public static synchronized void s_unRegisterClient() {
        clients--;
        Log.d(TAG, "client unregistered, clients " + clients);
    }
}
