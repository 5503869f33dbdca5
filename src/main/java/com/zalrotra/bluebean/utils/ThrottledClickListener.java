package com.zalrotra.bluebean.utils;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    // timestamp (in milliseconds since epoch) of the last click to be processed
    private static long lastClickTime = -700000000L;

    @Override
    public void onClick(View v) {
        long currentime = getCurrentTimeClamped();
        if ((currentime - lastClickTime) > 1000) {
            onActivityOpenClick();
            lastClickTime = currentime;
        }
    }

    /**
     * Return the current time in milliseconds since epoch, resetting the last click time if the clock
     * was set backwards so that clicks are not blocked.
     */
    private long getCurrentTimeClamped() {
        final long nowTime = System.currentTimeMillis();
        // If someone sets the clock back, reset the last click time so the next click goes through.
        if (lastClickTime > nowTime) {
            // The check below is strictly greater than 1000, so 1001 lets the next click pass.
            lastClickTime = nowTime - 1001L;
        }
        return nowTime;
    }

    public abstract void onActivityOpenClick();
}
