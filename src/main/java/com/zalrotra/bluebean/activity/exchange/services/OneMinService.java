/*
 * Keeps GPS running for about a minute and reacts to GPS and connectivity events. onCreate
 * registers GpsReceiver for connectivity changes and one custom action. It also registers a
 * GnssStatus callback that starts OnceService whenever GPS starts, and starts a thread that
 * requests GPS updates for 60 s. Each fix in that window is merged with the stored location and
 * saved. The receiver and the callback stay active until onDestroy, long after the 60 s GPS window
 * ends.
 */
package com.zalrotra.bluebean.activity.exchange.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.zalrotra.bluebean.activity.exchange.ExchangeLocationHelper;
import com.zalrotra.bluebean.activity.exchange.receivers.GpsReceiver;

/**
 * GPS事件的服务
 * 
 * 主service
 *
 */
public class OneMinService extends Service {

	private LocationManager locationManager;
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;//no bind
	}

	@Override
	public void onCreate() {
		locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
		//注册网络变化和GPS打开的广播接收器
		IntentFilter ift = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		ift.addAction("com.zalrotra.bluebean.controller.exchange.receivers.on");
		gpsReceiver = new GpsReceiver();
		registerReceiver(gpsReceiver, ift);
		
		locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);

		// GpsStatus listeners are refused from Android 12 on; GnssStatus reports the same GPS start.
		statusListener = new GnssStatus.Callback(){
			@Override
			public void onStarted() {
				// Fires on every GPS start, including the one caused by this service's own request
				// below. Starting OnceService while it is still running reaches the existing
				// instance rather than creating a second one.
				Intent service = new Intent(OneMinService.this,OnceService.class);
				startService(service);
			}
		};
		locationManager.registerGnssStatusCallback(statusListener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This thread only sleeps and never runs a Looper, so the fixes are delivered on
					// the main looper.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 6*1000, 20f, gpsListener, Looper.getMainLooper());
					// Ten 6-second sleeps give the one-minute GPS window.
					Thread.sleep(6000);
					Thread.sleep(6000);
					Thread.sleep(6000);
					Thread.sleep(6000);
					Thread.sleep(6000);
					Thread.sleep(6000);
					Thread.sleep(6000);
					Thread.sleep(6000);
					Thread.sleep(6000);
					Thread.sleep(6000);
					// Removes only the GPS updates; the broadcast receiver and status callback
					// remain until onDestroy.
					locationManager.removeUpdates(gpsListener);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
		super.onCreate();
	}

	/**
	 * Field initializers run at construction, before onCreate, so this listener already exists
	 * when the worker thread passes it to requestLocationUpdates.
	 */
	final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}
		
		@Override
		public void onProviderEnabled(String arg0) {
		}

		@Override
		public void onProviderDisabled(String arg0) {
		}

		@Override
		public void onLocationChanged(Location loc) {
			saveBestLocation(loc);
		}
	};
	
	/**
	 * Same merge as OnceService: keep the better of the stored and new location, save it, and
	 * ignore whether the write succeeded.
	 */
	private void saveBestLocation(Location loc){
		Location mLocation = ExchangeLocationHelper.getLocationInSP(getApplicationContext());
		mLocation = ExchangeLocationHelper.getBestLocationResult(mLocation,loc);
		if(ExchangeLocationHelper.setLocationInSP(getApplicationContext(), mLocation)){}
	}
	
	/**
	 * Set in onCreate and unregistered in onDestroy, together with statusListener.
	 */
	private GpsReceiver gpsReceiver ;
	
	private GnssStatus.Callback statusListener;
	
	@Override
	public void onDestroy() {
		unregisterReceiver(gpsReceiver);
		locationManager.unregisterGnssStatusCallback(statusListener);
		super.onDestroy();
	}

	
}
