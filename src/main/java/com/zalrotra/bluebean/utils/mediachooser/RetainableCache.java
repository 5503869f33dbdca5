/*
 * Creates one shared holder on first request, whose public thumbnailCache field callers set and
 * read.
 */
package com.zalrotra.bluebean.utils.mediachooser;

public class RetainableCache {
    private static RetainableCache instance;

    public ThumbnailCache thumbnailCache;

    public static RetainableCache getOrCreateRetainableCache() {
        if (instance == null) {
            instance = new RetainableCache();
        }
        return instance;
    }
}
