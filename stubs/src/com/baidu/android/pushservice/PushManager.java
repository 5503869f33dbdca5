// Stand-in for the Baidu push service (a push service not available here): no messages are
// pushed. startWork records the bind as the boolean "bind_flag" in the default shared preferences,
// which utils.AppMetaUtils.hasBind reads.
package com.baidu.android.pushservice;

import android.content.Context;
import android.preference.PreferenceManager;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("bind_flag", true).commit();
    }

    public static void resumeWork(Context context) {
    }
}
