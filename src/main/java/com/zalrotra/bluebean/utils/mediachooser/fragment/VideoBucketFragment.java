/*
 * Shows the device's video folders as a grid. It queries the media store for external videos,
 * keeps one BucketEntry per distinct entry, and hands that list to a BucketAdapter bound to the
 * grid. Tapping a folder starts HomeFragmentActivity for that folder's name. The fragment is
 * retained, so its inflated view and adapter survive recreation, and onCreateView reuses them
 * instead of querying again.
 */
package com.zalrotra.bluebean.utils.mediachooser.fragment;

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
import com.zalrotra.bluebean.utils.mediachooser.BucketEntry;
import com.zalrotra.bluebean.utils.mediachooser.adapter.BucketAdapter;
import com.zalrotra.bluebean.utils.mediachooser.activity.HomeFragmentActivity;

import java.util.ArrayList;

public class VideoBucketFragment extends Fragment {

    /**
     * Column order here fixes the cursor indexes below: bucket id at 0, display name at 1, file
     * path at 2.
     */
    private static final String[] projection = {
        MediaStore.Video.Media.BUCKET_ID,
        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Video.Media.DATA,
    };
    private final int bucketIdIndex = 0;
    private final int bucketNameIndex = 1;
    private final int dataIndex = 2;
    private GridView gridView;
    private View rootView;
    private Cursor cursor;
    private BucketAdapter adapter;

    public VideoBucketFragment() {
        // Retaining the instance across configuration changes keeps rootView and adapter alive,
        // which is what lets onCreateView skip the reload.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (null == rootView) {
            rootView = inflater.inflate(R.layout.view_grid_layout_media_chooser, container, false);
            gridView = (GridView) rootView.findViewById(R.id.gridViewFromMediaChooser);
            loadBuckets();
        } else {
            // A view may have only one parent, so the cached view is detached from the container
            // it was last added to before it is returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            // No query runs on this path, so the empty-library notice is repeated here when the
            // earlier load produced nothing.
            if (null == adapter || adapter.getCount() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            }
        }

        return rootView;
    }

    private void loadBuckets() {

        cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");

        if (null == cursor) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<BucketEntry> buffer = new ArrayList<BucketEntry>();
        try {
            while (cursor.moveToNext()) {

                BucketEntry entry = new BucketEntry(cursor.getInt(bucketIdIndex), cursor.getString(bucketNameIndex),
                        cursor.getString(dataIndex));

                // Duplicates are judged by BucketEntry.equals, and each check scans every entry
                // kept so far.
                if (!buffer.contains(entry)) {
                    buffer.add(entry);
                }
            }

            // Tests the cursor's row count, not the buffer size; the cursor is still open because
            // it is closed only in the finally block.
            if (cursor.getCount() > 0) {
                adapter = new BucketAdapter(getActivity(), 0, buffer, true, gridView);
                adapter.fragment = this;
                gridView.setAdapter(adapter);
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            }

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    BucketEntry bucketEntry = (BucketEntry) adapterView.getItemAtPosition(i);
                    Intent selectImageIntent = new Intent(getActivity(), HomeFragmentActivity.class);
                    selectImageIntent.putExtra("name", bucketEntry.name);
                    selectImageIntent.putExtra("isFromBucket", true);
                    // Started from the host activity with request code 2000, so the result goes to
                    // that activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(selectImageIntent, 2000);
                }
            });

        } finally {
            // Closing in finally also covers an exception thrown while reading rows or building
            // the adapter.
            cursor.close();
        }
    }

    /**
     * Returns null until loadBuckets has built an adapter, which happens only when the query
     * returned at least one row.
     */
    public BucketAdapter getAdapter() {
        return null != adapter ? adapter : null;
    }
}
