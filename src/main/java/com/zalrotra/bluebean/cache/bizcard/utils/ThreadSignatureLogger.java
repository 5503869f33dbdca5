package com.zalrotra.bluebean.cache.bizcard.utils;

import android.util.Log;

/**
 * Logs which thread a piece of work runs on.
 */
public class ThreadSignatureLogger {
    public static void logThreadSignature(String tag) {
        Thread thread = Thread.currentThread();
        Log.d(tag, "thread " + thread.getName() + " id " + thread.getId() + " priority " + thread.getPriority());
    }
}
