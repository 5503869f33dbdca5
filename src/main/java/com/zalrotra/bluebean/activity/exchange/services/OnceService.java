/*
 * Runs one short GPS session to capture a precise fix. onCreate starts a worker thread that asks
 * for GPS updates, delivered on the main looper, then waits 24 s and removes them and stops the
 * service. A fix better than 20 m ends the session early after being merged with the stored
 * location and saved. Disabling the GPS provider also ends it.
 */
package com.zalrotra.bluebean.activity.exchange.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.zalrotra.bluebean.activity.exchange.ExchangeLocationHelper;

/**
 * GPS打开后调用一次的服务
 * 
 * 启动这个服务来一次性更新地点信息
 *
 */
public class OnceService extends Service {

	private LocationManager locationManager;
	
	final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}
		
		@Override
		public void onProviderEnabled(String arg0) {
		}

		@Override
		public void onProviderDisabled(String arg0) {
			//the locationProvider is still there but disabled
			locationManager.removeUpdates(gpsListener);
			OnceService.this.stopSelf();
		}

		@Override
		public void onLocationChanged(Location loc) {
			// Accuracy is in metres: a 15 m fix is saved and ends the service, while a 25 m fix is
			// ignored and waiting continues.
			if(loc.getAccuracy()<20){
				locationManager.removeUpdates(gpsListener);
				saveBestLocation(loc);
				OnceService.this.stopSelf();
			}
		}
	};
	
	@Override
	public void onCreate() {
		locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This thread only sleeps and never runs a Looper, so the fixes are delivered on
					// the main looper.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 6*1000, 20f, gpsListener, Looper.getMainLooper());
					// Four 6-second sleeps cap the session at 24 s when no fix is accurate enough.
					Thread.sleep(6000);
					Thread.sleep(6000);
					Thread.sleep(6000);
					Thread.sleep(6000);
					if (null != gpsListener) {
						locationManager.removeUpdates(gpsListener);
					}
					OnceService.this.stopSelf();
				} catch (InterruptedException e) {
					e.printStackTrace();
					OnceService.this.stopSelf();
				}
			}
		}).start();
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		//no bind
		return null;
	}

	private void saveBestLocation(Location loc){
		Location mLocation = ExchangeLocationHelper.getLocationInSP(getApplicationContext());
		mLocation = ExchangeLocationHelper.getBestLocationResult(mLocation,loc);
		// The merged location is written back, and whether the write succeeded is ignored.
		if(ExchangeLocationHelper.setLocationInSP(getApplicationContext(), mLocation)){}
	}

}
