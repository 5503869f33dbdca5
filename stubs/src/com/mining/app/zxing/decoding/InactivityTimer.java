// Stand-in for the zxing capture code's InactivityTimer: finishes the activity after five minutes
// without a call to onActivity(), counted from construction; shutdown() stops it.
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    public InactivityTimer(final Activity activity) {
        finish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finish);
    }
}
