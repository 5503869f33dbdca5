// Stand-in for Couchbase Lite (only Android-native builds are served; none loads on this JVM): the
// Android context a Manager is made with; the in-memory store needs nothing from it.
package com.couchbase.lite.android;

import android.content.Context;

public class AndroidContext {

    public AndroidContext(Context context) {
    }
}
