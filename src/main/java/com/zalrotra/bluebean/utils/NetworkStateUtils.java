/*
 * Asks ConnectivityManager about the mobile network first and Wi-Fi second, and returns the code
 * of the first one that is connected or connecting.
 */
package com.zalrotra.bluebean.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断网络状态
 *
 */

public class NetworkStateUtils {
    // 返回值为int类型，0代表网络断开，1代表移动网络，2代表WIFI网络
    public static int getNetState(Context mContext) {
        int netType = 0;
        ConnectivityManager connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device without that radio yields null info, which maps to a null state and leaves the
        // result at 0.
        NetworkInfo.State state = mobileInfo != null ? mobileInfo.getState() : null;
        // Mobile is checked first, so a device on Wi-Fi with live mobile data still reports 1;
        // CONNECTING also counts.
        if (NetworkInfo.State.CONNECTED == state
                || NetworkInfo.State.CONNECTING == state) {
            netType = 1;
        } else {
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            state = wifiInfo != null ? wifiInfo.getState() : null;
            if (NetworkInfo.State.CONNECTED == state
                    || NetworkInfo.State.CONNECTING == state) {
                netType = 2;
            }
        }
        return netType;
    }
}
