/*
 * Backs the media chooser grid of single files: each cell gets a square thumbnail half the screen
 * width wide, plus a duration label for videos. Video cells load the thumbnail through ImageLoader
 * using the position tag. Each video's duration is worked out once, by a DurationTask that caches
 * the formatted text on its MediaItem, and the label shows "--:--" until that finishes. Image
 * cells use an ImageLoadTask on the shared MediaAsync executor.
 */
package com.zalrotra.bluebean.utils.mediachooser.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ViewUtils;
import com.zalrotra.bluebean.utils.mediachooser.MediaItem;
import com.zalrotra.bluebean.utils.mediachooser.async.ImageLoadTask;
import com.zalrotra.bluebean.utils.mediachooser.async.ImageLoader;
import com.zalrotra.bluebean.utils.mediachooser.async.MediaAsync;
import com.zalrotra.bluebean.utils.mediachooser.fragment.VideoFragment;
import com.zalrotra.bluebean.utils.video.VideoTranscoder;

import java.util.List;

import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

/**
 * 视频,图片 子项适配器.
 * 设置适配器
 */
public class MediaAdapter extends android.widget.ArrayAdapter<MediaItem> {

    private boolean fromVideo;
    /**
     * The owning fragment assigns this, not the constructor; it is handed to ImageLoader for video
     * thumbnails.
     */
    public VideoFragment fragment;
    /**
     * Used after async work finishes to find the view now showing a given position.
     */
    GridView gridView;

    private Context context;
    /**
     * Same list that ArrayAdapter holds, so duration text written into these items stays across
     * rebinds.
     */
    private List<MediaItem> items;
    LayoutInflater inflater;

    ColorDrawable placeholder;

    private int columnWidth;

    public MediaAdapter(Context context, int itemViewResource, List<MediaItem> objects,
                        boolean fromVideo, GridView gridView) {
        super(context, itemViewResource, objects);
        this.items = objects;
        this.context = context;
        this.fromVideo = fromVideo;
        this.inflater = LayoutInflater.from(this.context);
        this.gridView = gridView;
        this.placeholder = new ColorDrawable(context.getResources().getColor(R.color.layout_bg));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MediaItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaViewHolder holder;
        MediaItem model = items.get(position);

        if (convertView == null) {
            // Read only on inflation; a 720 px wide screen gives 360 px cells.
            this.columnWidth = context.getResources().getDisplayMetrics().widthPixels;
            convertView = inflater.inflate(R.layout.view_grid_item_media_chooser, parent, false);
            holder = new MediaViewHolder();
            holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            // The duration label reuses the bucket-name view id, which DurationTask also uses to
            // find it later.
            holder.durationText = (TextView) convertView.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
            convertView.setTag(holder);
        } else {
            holder = (MediaViewHolder) convertView.getTag();
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        params.width = columnWidth / 2;
        params.height = columnWidth / 2;
        holder.thumbnail.setLayoutParams(params);// 设置视图图片尺寸
        holder.thumbnail.setImageDrawable(placeholder);// content color
        // Cleared first, so a recycled cell never keeps another item's duration.
        holder.durationText.setText("--:--");
        if (fromVideo) {
            if (holder.durationText.getVisibility() != View.VISIBLE) {
                holder.durationText.setVisibility(View.VISIBLE);
            }
            Object [] params2 = new Object[1];
            params2[0]  = model.path;
            // An empty value means no task was started yet. "--:--" means a task is running or
            // found nothing, so the placeholder stays. Any other value is a cached result and is
            // shown directly.
            if (!model.durationText.equals("")) {
                if (!model.durationText.equals("--:--")) {
                    holder.durationText.setText("" + model.durationText);
                }
            } else {
                try {
                    // Set before the task starts, so rebinding this item while it runs does not
                    // start a second task.
                    model.durationText = "--:--";
                    DurationTask dt = new DurationTask(holder.durationText, model, position);
                    dt.execute(params2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            holder.thumbnail.setTag(Integer.valueOf(position));// 设置tag，防止重复加载, 可先加载缩略图
            ImageLoader asyncImageLoader = new ImageLoader(
                    fragment,
                    holder.thumbnail,
                    false,
                    columnWidth / 2,
                    position,
                    gridView,
                    R.id.imageViewFromMediaChooserGridItemRowView,
                    placeholder
            );
            asyncImageLoader.loadBitmap(items.get(position).path.toString());// 加载缩略图
        } else {
            ImageLoadTask imageAsync = new ImageLoadTask(context, holder.thumbnail, columnWidth / 2);
            imageAsync.executeOnExecutor(MediaAsync.executor, items.get(position).path);
        }
        return convertView;
    }

    // 视频、图片展示
    class MediaViewHolder {
        ImageView thumbnail;
        CheckedTextView checkBox;
        TextView durationText;
    }

    // 载入视频时长
    class DurationTask extends AsyncTask<Object, Void, String> {
        /**
         * Stays null when reading fails, and onPostExecute then leaves the label alone.
         */
        String duration = null;
        String path = null;
        TextView durationView = null;
        MediaItem item = null;
        int position;

        public DurationTask() {
        }

        public DurationTask(TextView textView, MediaItem m, int position) {
            this.durationView = textView;
            this.item = m;
            this.position = position;
        }

        @Override
        protected String doInBackground(Object... params) {
            // The only parameter is the item path that getView passed in.
            path = (String) params[0];
            if (path != null) {
                try {
                    // The raw time from VideoTranscoder is formatted by DateUtils and written into
                    // the item from the background thread, so later rebinds show it without a new
                    // task.
                    duration = VideoTranscoder.getVideoTime(path);
                    duration = DateUtils.longTodateWithMSForVideo(duration);
                    item.durationText = duration;
                } catch (FrameGrabber.Exception e1) {
                    e1.printStackTrace();
                } catch (FrameRecorder.Exception e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return duration;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result leaves the "--:--" placeholder in place.
            if (s != null) {
                // Finds the label for this position when the task finishes, so a cell recycled to
                // another item is not overwritten; rows off screen give null.
                TextView tv = (TextView) ViewUtils.getViewByPosition(position, gridView, R.id.nameTextViewFromMediaChooserBucketRowView);
                if (tv != null) {
                    tv.setText(s);
                }
            }
        }
    }
}
