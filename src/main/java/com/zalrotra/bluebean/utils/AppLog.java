package com.zalrotra.bluebean.utils;

import android.util.Log;

/** Log wrapper with the app's tag. */
public class AppLog {

    public static String TAG = "bluebean";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
