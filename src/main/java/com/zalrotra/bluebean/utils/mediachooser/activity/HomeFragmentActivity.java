/*
 * Shows one VideoFragment as its whole content and passes it the bucket name when the activity is
 * opened from the bucket list.
 */
package com.zalrotra.bluebean.utils.mediachooser.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalrotra.bluebean.utils.mediachooser.fragment.VideoFragment;

/**
 * 显示一个Bucket下的视频（extras "name", "isFromBucket"），选中的视频路径以"VIDEO_URL"返回
 */
public class HomeFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // Without isFromBucket, the fragment gets no name argument and lists every video, and
            // the activity title is left unchanged.
            if (getIntent().getBooleanExtra("isFromBucket", false)) {
                args.putString("name", getIntent().getStringExtra("name"));
                setTitle(getIntent().getStringExtra("name"));
            }
            VideoFragment fragment = new VideoFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
