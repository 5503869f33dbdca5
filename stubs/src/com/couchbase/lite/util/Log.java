// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM): its
// logger, writing to android.util.Log.
package com.couchbase.lite.util;

public class Log {

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
