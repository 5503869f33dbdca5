/*
 * Shows VideoBucketFragment as its whole content. When the video screen opened from that fragment
 * returns a pick, it passes the result up unchanged and closes.
 */
package com.zalrotra.bluebean.utils.mediachooser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalrotra.bluebean.utils.mediachooser.fragment.VideoBucketFragment;

/**
 * 视频Bucket列表；点开的HomeFragmentActivity选中视频后，把其结果("VIDEO_URL")原样返回
 */
public class BucketHomeFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoBucketFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2000: VideoBucketFragment打开HomeFragmentActivity的请求码
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            // The incoming Intent is forwarded as it is, so the caller reads the same VIDEO_URL
            // extra.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
