/*
 * Keeps an LRU cache of video thumbnails keyed by file path, sized at four bytes per pixel, and
 * fills it on demand. loadBitmap shows a cached bitmap at once. Otherwise it starts a
 * ThumbnailTask, but only for VideoFragment or VideoBucketFragment callers, and not when told to
 * exit early or when a load for that key is already running. The task marks the key as loading,
 * builds and shrinks the thumbnail in the background and stores it. It then clears the mark and
 * paints the result, or the default drawable, onto whatever view now sits at the requested
 * position.
 */
package com.zalrotra.bluebean.utils.mediachooser;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zalrotra.bluebean.utils.ViewUtils;
import com.zalrotra.bluebean.utils.mediachooser.adapter.BucketAdapter;
import com.zalrotra.bluebean.utils.mediachooser.adapter.MediaAdapter;
import com.zalrotra.bluebean.utils.mediachooser.fragment.VideoBucketFragment;
import com.zalrotra.bluebean.utils.mediachooser.fragment.VideoFragment;

import java.util.ArrayList;

/**
 * 视频缩略图缓存，用于缩小UI中的视频缩略图
 */
public class ThumbnailCache {
    /**
     * maxSize is counted in the units sizeOf returns, which are bytes at four per pixel.
     */
    private LruCache<String, Bitmap> cache;
    /**
     * Paths with a task in flight, used to stop a second task for the same path while one is
     * pending; changed in onPreExecute and onPostExecute.
     */
    private ArrayList<String> loadingKeys;
    /**
     * Limit applied to the longer side of each thumbnail in doInBackground.
     */
    private int maxWidth;

    public ThumbnailCache(int maxSize, int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.cache = new LruCache<String, Bitmap>(maxSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                // A 100x50 bitmap counts as 100*50*4 = 20000 units.
                int size = (value.getHeight() * value.getWidth()) * 4;
                return size;
            }
        };
        this.loadingKeys = new ArrayList<>();
    }

    private void putBitmap(String key, Bitmap bitmap) {
        // The first bitmap stored for a key wins and a later put for that key is dropped; the get
        // also refreshes the entry's recency.
        if (getBitmap(key) == null) {
            this.cache.put(key, bitmap);
        }
    }

    private Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public void loadBitmap(Fragment fragment, String imageKey, ImageView imageView, boolean exitTasksEarly, AbsListView absView, int position, int viewId, Drawable defaultDraw) {
        Bitmap bitmap = getBitmap(imageKey);
        if (bitmap != null) {
            // The tag holds the position the view was last bound to. If the row was recycled to
            // another position, the bitmap goes to the view now at the requested position, looked
            // up through ViewUtils.
            int p = (Integer) imageView.getTag();
            if (p == position){
                imageView.setImageBitmap(bitmap);
            } else {
                ImageView iv = (ImageView) ViewUtils.getViewByPosition(position, absView, viewId);
                if (iv != null) {
                    iv.setImageBitmap(bitmap);
                }
            }
        } else if (!exitTasksEarly && !this.loadingKeys.contains(imageKey)){
            // Only these two fragment types start a load; only the VideoFragment path passes its
            // adapter to the task.
            if (fragment instanceof VideoFragment) {
                ThumbnailTask task = new ThumbnailTask(imageKey, ((VideoFragment) fragment).getAdapter(), absView, position, viewId,defaultDraw);
                task.execute();

            } else if (fragment instanceof VideoBucketFragment) {
                ThumbnailTask task = new ThumbnailTask(imageKey, null, absView, position, viewId,defaultDraw);
                task.execute();
            }
        }
    }

    public void clear() {
        this.cache.evictAll();
    }

    /**
     * 异步加载缩略图任务，更新相应UI
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private BucketAdapter bucketAdapter;
        private MediaAdapter mediaAdapter;
        private String imageKey;
        int position;
        int viewId = 0;
        Drawable defaultDrawable;
        AbsListView listView;

        public ThumbnailTask() {
        }

        public ThumbnailTask(String imageKey, BucketAdapter bucketAdapter) {
            this.bucketAdapter = bucketAdapter;
            this.imageKey = imageKey;
        }

        public ThumbnailTask(String imageKey, MediaAdapter mediaAdapter) {
            this.mediaAdapter = mediaAdapter;
            this.imageKey = imageKey;
        }

        public ThumbnailTask(String imageKey, MediaAdapter mediaAdapter, AbsListView absView, int position, int viewId, Drawable defaultDraw) {
            this.mediaAdapter = mediaAdapter;
            this.imageKey = imageKey;
            this.listView = absView;
            this.position = position;
            this.viewId = viewId;
            this.defaultDrawable = defaultDraw;
        }

        @Override
        protected void onPreExecute() {
            // Marked before the background work starts, so calls made while it runs see the key as
            // loading.
            loadingKeys.add(imageKey);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                // MINI_KIND asks the platform for a small frame of the video at this path; a null
                // result leaves bitmap null.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(imageKey, MediaStore.Video.Thumbnails.MINI_KIND);
                if (thumbnail != null) {
                    int width = thumbnail.getWidth();
                    int height = thumbnail.getHeight();
                    // Shrinks the whole frame when either side exceeds maxWidth, keeping the aspect
                    // ratio. For 512x384 with maxWidth 256, the result is 256x192.
                    if (width > maxWidth || height > maxWidth) {
                        float scale = (float) maxWidth / Math.max(width, height);
                        // Math.max(1, ...) keeps each side at least one pixel for very thin
                        // frames.
                        thumbnail = Bitmap.createScaledBitmap(thumbnail, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
                    }
                    // Stored from the background thread, before onPostExecute runs.
                    putBitmap(imageKey, thumbnail);
                    bitmap = thumbnail;
                }
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Cleared even when loading failed, so a later loadBitmap can try this key again.
            loadingKeys.remove(imageKey);
            // Looks the view up again by position instead of keeping one, so a recycled row is not
            // painted with another item's image; a null view means the row is not on screen.
            ImageView iv = (ImageView) ViewUtils.getViewByPosition(position, listView, viewId);
            if (iv != null) {
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                } else {
                    iv.setImageDrawable(defaultDrawable);
                }
            }
        }
    }
}
