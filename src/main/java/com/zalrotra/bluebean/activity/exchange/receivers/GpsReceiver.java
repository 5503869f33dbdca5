package com.zalrotra.bluebean.activity.exchange.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrotra.bluebean.activity.exchange.services.OnceService;

/**
 * Registered by OneMinService for connectivity changes and the "on" action: either one starts
 * OnceService to take a fresh location fix (a connectivity change only when a network is up).
 */
public class GpsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return;
			}
		}
		context.startService(new Intent(context, OnceService.class));
	}
}
