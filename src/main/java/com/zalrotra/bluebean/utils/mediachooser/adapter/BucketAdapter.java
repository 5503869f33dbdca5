/*
 * Backs a grid of media buckets in which each cell shows the bucket name and a square cover half
 * the screen width wide. Video buckets load covers through ImageLoader, given the fragment, list
 * view and the position tag set in getView. Image buckets use an ImageLoadTask on the shared
 * MediaAsync executor. addLatestEntry keeps one "latest" bucket at the top, either updating its
 * cover or inserting it at index 0.
 */
package com.zalrotra.bluebean.utils.mediachooser.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.utils.mediachooser.BucketEntry;
import com.zalrotra.bluebean.utils.mediachooser.MediaConstants;
import com.zalrotra.bluebean.utils.mediachooser.async.ImageLoadTask;
import com.zalrotra.bluebean.utils.mediachooser.async.ImageLoader;
import com.zalrotra.bluebean.utils.mediachooser.async.MediaAsync;
import com.zalrotra.bluebean.utils.mediachooser.fragment.VideoBucketFragment;

import java.util.ArrayList;

/**
 * Bucket从属图片、视频
 * 设置适配器
 */
public class BucketAdapter extends android.widget.ArrayAdapter<BucketEntry> {

    private boolean fromVideo;
    /**
     * The constructor does not set this, so the owner assigns it; it is handed to ImageLoader for
     * video covers.
     */
    public VideoBucketFragment fragment;
    AbsListView listView;

    private Context context;
    /**
     * Same list passed to ArrayAdapter, so changes made by addLatestEntry show through getCount
     * and getItem.
     */
    private ArrayList<BucketEntry> buckets;
    LayoutInflater inflater;

    ColorDrawable placeholder;
    /**
     * Screen width in pixels, read when a cell is inflated; cells are half of it, so a 1080 px
     * width gives 540 px squares.
     */
    private int columnWidth;

    public BucketAdapter(Context context, int itemViewResource, ArrayList<BucketEntry> objects, boolean fromVideo, AbsListView listView) {
        super(context, itemViewResource, objects);
        this.buckets = objects;
        this.context = context;
        this.fromVideo = fromVideo;
        this.listView = listView;
        this.inflater = LayoutInflater.from(this.context);
        this.placeholder = new ColorDrawable(this.context.getResources().getColor(R.color.layout_bg));
    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    @Override
    public BucketEntry getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Finds the latest bucket by name, not by id. Observers are not notified here, so the grid
     * changes only once the adapter is told its data changed.
     */
    public void addLatestEntry(String latestMediaPath) {
        boolean updateLatestBucketEntry = false;
        int count = buckets.size();
        for (int i = 0; i < count; i++) {
            if (buckets.get(i).name.equals(MediaConstants.latestBucketName)) {
                buckets.get(i).coverUrl = latestMediaPath;
                updateLatestBucketEntry = true;
                break;
            }
        }
        if (!updateLatestBucketEntry) {
            // A new latest entry gets id 0, so under BucketEntry.equals it matches any other
            // bucket with id 0.
            BucketEntry latestBucketEntry = new BucketEntry(0, MediaConstants.latestBucketName, latestMediaPath);
            buckets.add(0, latestBucketEntry);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BucketViewHolder holder;

        if (convertView == null) {
            // Refreshed only on inflation, so recycled cells reuse the last width read.
            this.columnWidth = context.getResources().getDisplayMetrics().widthPixels;
            convertView = inflater.inflate(R.layout.view_grid_bucket_item_media_chooser, parent, false);
            holder = new BucketViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
            holder.name = (TextView) convertView.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
            convertView.setTag(holder);
        } else {
            holder = (BucketViewHolder) convertView.getTag();
        }
        // Reset to the placeholder first, so a recycled cell does not show the previous bucket's
        // cover while the new one loads.
        holder.thumbnail.setImageDrawable(placeholder);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        params.width = columnWidth / 2;
        params.height = columnWidth / 2;
        holder.thumbnail.setLayoutParams(params);
        // ThumbnailCache.loadBitmap reads such a tag as the view's bound position.
        holder.thumbnail.setTag(Integer.valueOf(position));// 设置tag，防止重复

        if (fromVideo) {
            ImageLoader asyncImageLoader = new ImageLoader(fragment, holder.thumbnail,
                    false, columnWidth / 2, position, listView, R.id.imageViewFromMediaChooserBucketRowView,
                    placeholder);
            // A video bucket needs a non-null coverUrl here, since toString is called on it.
            asyncImageLoader.loadBitmap(buckets.get(position).coverUrl.toString());
        } else {
            ImageLoadTask loadAsync = new ImageLoadTask(context, holder.thumbnail, columnWidth / 2);
            // Image covers run on the shared MediaAsync executor instead of AsyncTask's default
            // one.
            loadAsync.executeOnExecutor(MediaAsync.executor, buckets.get(position).coverUrl);
        }
        holder.name.setText(buckets.get(position).name);
        return convertView;
    }

    class BucketViewHolder {
        ImageView thumbnail;
        TextView name;
    }
}
