package com.zalrotra.bluebean.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Manifest meta-data, the push bind flag and the IM channel now on screen. The bind flag is the
 * boolean "bind_flag" in the default shared preferences; only the push service's bind sets it.
 */
public class AppMetaUtils {

    private static final String BIND_FLAG = "bind_flag";
    private static final String CURRENT_CHANNEL_ID = "current_channel_id";

    public static boolean hasBind(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BIND_FLAG, false);
    }

    /** A string value of the application's meta-data, or null when the key is absent. */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The channel id of the open IM screen, "" when none is open. */
    public static String getCurrentChannelId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CURRENT_CHANNEL_ID, "");
    }

    public static void setCurrentChannelId(Context context, String channelId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(CURRENT_CHANNEL_ID, channelId).commit();
    }
}
