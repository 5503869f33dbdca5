/*
 * Sends the thumbnail request for one list position to a ThumbnailCache shared through
 * RetainableCache. It creates that cache on first use and passes the row details along with each
 * request.
 */
package com.zalrotra.bluebean.utils.mediachooser.async;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zalrotra.bluebean.utils.mediachooser.RetainableCache;
import com.zalrotra.bluebean.utils.mediachooser.ThumbnailCache;

/**
 * 列表中某一位置的视频缩略图加载，交给共用的ThumbnailCache
 */
public class ImageLoader {
    private Fragment fragment;
    private ImageView imageView;
    private boolean exitTasksEarly;
    private int width;
    private int position;
    private AbsListView listView;
    private int viewId;
    private Drawable placeholder;

    public ImageLoader(Fragment fragment, ImageView imageView, boolean exitTasksEarly, int width, int position,
                       AbsListView listView, int viewId, Drawable placeholder) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.exitTasksEarly = exitTasksEarly;
        this.width = width;
        this.position = position;
        this.listView = listView;
        this.viewId = viewId;
        this.placeholder = placeholder;
    }

    public void loadBitmap(String path) {
        RetainableCache retainableCache = RetainableCache.getOrCreateRetainableCache();
        if (retainableCache.thumbnailCache == null) {
            // 缓存上限为可用内存的1/8（按字节计）
            retainableCache.thumbnailCache = new ThumbnailCache((int) (Runtime.getRuntime().maxMemory() / 8), width, width);
        }
        // Each call passes its own imageView, position, view id and placeholder; only the cache is
        // shared between loaders.
        retainableCache.thumbnailCache.loadBitmap(fragment, path, imageView, exitTasksEarly, listView, position, viewId, placeholder);
    }
}
