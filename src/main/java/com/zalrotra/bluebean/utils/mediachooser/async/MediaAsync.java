/*
 * Gives the media chooser one shared executor for background work: AsyncTask's thread pool.
 */
package com.zalrotra.bluebean.utils.mediachooser.async;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * 媒体选择器共用的后台线程池
 */
public class MediaAsync {
    public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
}
