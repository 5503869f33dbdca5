/*
 * Gathers the device location while a subclass activity is on screen, from three sources. In
 * onCreate it sets options on the Baidu LocationClient held by AppContext; onStart registers the
 * Baidu listener and a settings observer, and onResume starts that client, asks LocationManager
 * for GPS and network updates, and starts OneMinService. onPause and onStop undo these steps. GPS
 * and network fixes are merged with the location stored through ExchangeLocationHelper and saved
 * back, but only GPS fixes call afterLocationGet. Baidu results go to AppContext.location instead.
 */
package com.zalrotra.bluebean.activity.exchange.baseui;

import android.content.Intent;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseFragmentActivity;
import com.zalrotra.bluebean.activity.exchange.ExchangeLocationHelper;
import com.zalrotra.bluebean.activity.exchange.services.OneMinService;
import com.zalrotra.bluebean.config.AppContext;

/**
 * GPS位置优先的Activity，如果要获得GPS的位置，则继承自本类
 *
 */
public abstract class GpsOnTopActivity extends TopBackBaseFragmentActivity {
	
	/**
	 * Taken from the application object in onCreate, so the options set there apply to that shared
	 * client, not to a copy owned by this activity.
	 */
	private LocationClient locationClient;
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Battery_Saving;
	
	public void setHandler(Handler handler){
		this.handler = handler; 
	}
	public void setPassHandler(Handler handler){
		this.passHandler = handler; 
	}
	public Handler handler;
	public Handler passHandler;	
	
	/**
	 * 接到任意方式的位置更新，做完之后的动作 
	 * 父Activity必须实现
	 */
	public abstract void afterLocationGet();
	/**
	 * 位置设置变化时调用
	 */
	public abstract void checkGPS();
	/**
	 * Built with a null Handler, so checkGPS is not posted to the main thread and runs on whatever
	 * thread delivers the settings change.
	 */
	private final ContentObserver gpsObserver = new ContentObserver(null) {
	    @Override
	    public void onChange(boolean selfChange) {
	      super.onChange(selfChange);
	      checkGPS();
	    }
	};
	
	
	public LocationManager locationManager;
	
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
			// Reads the stored location, keeps whichever of it and the new fix
			// getBestLocationResult chooses, and writes the winner back before notifying the
			// subclass.
			Location mLocation = ExchangeLocationHelper.getLocationInSP(getApplicationContext());
			mLocation = ExchangeLocationHelper.getBestLocationResult(mLocation,loc);

			ExchangeLocationHelper.setLocationInSP(getApplicationContext(), mLocation);
			afterLocationGet();
		}
		
	};
	
	/**
	 * Merges and saves like gpsListener, but never calls afterLocationGet, so network fixes reach
	 * the subclass only when it next reads the stored value.
	 */
	final LocationListener networkListener = new LocationListener() {
		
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
		public void onLocationChanged(Location arg0) {
			Location mLocation = ExchangeLocationHelper.getLocationInSP(getApplicationContext());
			mLocation = ExchangeLocationHelper.getBestLocationResult(mLocation,arg0);
			if(ExchangeLocationHelper.setLocationInSP(getApplicationContext(), mLocation)){
			}
		}
    };

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		locationClient = ((AppContext) getApplication()).locationClient;
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(locationMode);// 设置定位模式
        option.setCoorType("gcj02");// 坐标类型gcj02
        // 3000 ms is the interval between the Baidu client's location requests.
        int span = 3000;
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为3000ms
        option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息
        locationClient.setLocOption(option);
        
		// Only created here. It is registered in onStart, which runs after onCreate, so the field
		// is set by then.
		baiduListener = new BaiduLocationListener();
	}
	
	public BaiduLocationListener baiduListener;
	
	public class BaiduLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				AppContext app = ((AppContext) getApplication());
				// Overwrites the shared location only when none exists or it is at least 600000 ms
				// old. A value stored 5 minutes ago is kept, while one stored 11 minutes ago is
				// replaced.
				if (app.location == null
						|| app.location.getTime() <= (System.currentTimeMillis() - 600000)) {
					String prividerBaidu = "baidu";
					long phoneTime = System.currentTimeMillis();
					// The stored time is the phone clock at delivery, not a time taken from the
					// Baidu result, so the age check above measures time since this listener
					// stored the value.
					long timeGot = phoneTime;
					float accuracy = location.getRadius();
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					double alt = location.getAltitude();
					Location baiduLocation = new Location(prividerBaidu);
					baiduLocation.setLatitude(lat);
					baiduLocation.setLongitude(lng);
					baiduLocation.setAltitude(alt);
					baiduLocation.setAccuracy(accuracy);
					baiduLocation.setTime(timeGot);
					app.location = baiduLocation;
				}
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		locationClient.start();
		// Assigned on every resume; onPause relies on it being set, which holds because onPause
		// always follows onResume.
		locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
		try{
			// Each provider asks for updates at most every 20 s and after 30 m of movement. Each
			// request has its own try, so a failure such as a missing permission on one provider
			// shows a toast and does not stop the other.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20*1000,30f, gpsListener);
		}catch(Exception e){
			Toast.makeText(this, getString(R.string.abandoned_limit), Toast.LENGTH_LONG).show();
		}
		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20*1000,30f, networkListener);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.abandoned_limit), Toast.LENGTH_LONG).show();
		}
		// Called at once so the subclass can act on whatever location is already stored, before
		// any new fix arrives.
		afterLocationGet();
		// GPS stays on for a minute in the background, and a GPS start takes one fresh fix.
		startService(new Intent(this, OneMinService.class));
	}

	@Override
	protected void onStop(){
		super.onStop();
		locationClient.unRegisterLocationListener(baiduListener); // 取消监听函数
		getContentResolver().unregisterContentObserver(gpsObserver);
		// Replaces the stored location with one from provider "empty" whose coordinates, time and
		// accuracy are all zero, so the next read finds that value instead of the last fix.
		Location l = new Location("empty");
		l.setAltitude(0);
		l.setLongitude(0);
		l.setLatitude(0);
		l.setTime(0);
		l.setAccuracy(0);
		ExchangeLocationHelper.setLocationInSP(getApplicationContext(), l);
	}

	@Override
	public void onPause(){
		super.onPause();
		// Stops the Baidu client and both LocationManager listeners here. The Baidu listener and
		// settings observer stay registered until onStop.
		locationClient.stop();
		if (gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
		}
		if (networkListener != null) {
			locationManager.removeUpdates(networkListener);
		}
	}

	@Override
	protected void onStart(){
		super.onStart();
		// registered on each start, as onStop unregisters it
		locationClient.registerLocationListener(baiduListener); // 注册监听函数
		//callback bind by openGPS change 
		getContentResolver().registerContentObserver(
		          Settings.Secure.getUriFor("location_providers_allowed"), false,
		          this.gpsObserver);
	}

}
