// Stand-in for the Tencent QQ open SDK (a sign-in/share service not available here): an instance
// is made for an app id; the app calls nothing on it.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }
}
