/*
 * Queries the media store for video file paths, newest first, and limits them to one bucket when a
 * "name" argument is given. The paths are shown in a grid through MediaAdapter. Clicking an item
 * sets the hosting activity's result, with the path as VIDEO_URL, and finishes that activity. The
 * fragment is retained and keeps its root view, so the query runs once for the fragment's whole
 * life, not on every view creation.
 */
package com.zalrotra.bluebean.utils.mediachooser.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.utils.mediachooser.MediaItem;
import com.zalrotra.bluebean.utils.mediachooser.adapter.MediaAdapter;

import java.util.ArrayList;

/**
 * 某一Bucket下的视频列表，点击一个视频即把其路径("VIDEO_URL")返回
 */
public class VideoFragment extends Fragment {

    /**
     * Only the file path column is requested, so column 0 of the cursor is always the path.
     */
    private static final String[] projection = {MediaStore.Video.Media.DATA};
    private GridView gridView;
    private View rootView;
    private MediaAdapter adapter;

    public VideoFragment() {
        // The fragment is retained across configuration changes, so fields such as rootView and
        // adapter survive when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the view and loads the videos. Later calls reuse the kept view,
        // which must first be detached from its old parent because a view can have only one
        // parent.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.view_grid_layout_media_chooser, container, false);
            gridView = (GridView) rootView.findViewById(R.id.gridViewFromMediaChooser);
            loadVideos();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void loadVideos() {
        // 参数"name"为空时显示全部视频
        String bucketName = getArguments() == null ? null : getArguments().getString("name");
        String selection = null;
        String[] selectionArgs = null;
        if (bucketName != null) {
            // The bucket name is bound as a selection argument instead of being joined into the
            // SQL, so a name containing quotes still matches.
            selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            selectionArgs = new String[]{bucketName};
        }
        // DATE_TAKEN descending puts the newest videos first. The query may return null, which is
        // handled below.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");

        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    items.add(new MediaItem(cursor.getString(0), false));
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading a row throws.
                cursor.close();
            }
        }
        // An empty result only raises a toast. The adapter is still set below, which leaves the
        // grid empty.
        if (items.isEmpty()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
        }
        adapter = new MediaAdapter(getActivity(), 0, items, true, gridView);
        adapter.fragment = this;
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MediaItem item = (MediaItem) adapterView.getItemAtPosition(i);
                Intent data = new Intent();
                data.putExtra("VIDEO_URL", item.path);
                // The hosting activity hands this result to whoever started it.
                // BucketHomeFragmentActivity forwards it further when request 2000 comes back OK.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
    }

    /**
     * Returns null until the first onCreateView has run loadVideos.
     */
    public MediaAdapter getAdapter() {
        return adapter;
    }
}
