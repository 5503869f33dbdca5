/*
 * Keeps one last-known Location in the "locinsp" shared preferences and picks the better of two
 * fixes. ExchangeActivity merges provider fixes with getBestLocationResult, merges in the stored
 * copy as a fallback and writes the winner back with setLocationInSP.
 */
package com.zalrotra.bluebean.activity.exchange;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

public class ExchangeLocationHelper {

	/**
	 * @desc 获取已存储的LOCATION
	 */
	public static Location getLocationInSP(Context ctx) {
		Location location = null;
		// With a context, a Location is returned even when nothing was stored: missing keys become
		// Long.MIN_VALUE, Float.MIN_VALUE and an empty provider name. Null is returned only when
		// ctx is null.
		if (ctx != null) {
			SharedPreferences sp = ctx.getSharedPreferences("locinsp", Context.MODE_PRIVATE);
			long loc_time = sp.getLong("loctime", Long.MIN_VALUE);
			float loc_lat = sp.getFloat("loclat", Float.MIN_VALUE);
			float loc_lng = sp.getFloat("loclng", Float.MIN_VALUE);
			float loc_alt = sp.getFloat("localt", Float.MIN_VALUE);
			float loc_acc = sp.getFloat("locacc", Float.MIN_VALUE);
			String loc_pri = sp.getString("locpri", "");
			location = new Location(loc_pri);
			location.setLatitude(loc_lat);
			location.setLongitude(loc_lng);
			location.setAltitude(loc_alt);
			location.setAccuracy(loc_acc);
			location.setTime(loc_time);
		}
		return location;
	}

	/**
	 * @desc 存储当前的Location
	 */
	public static boolean setLocationInSP(Context ctx, Location loc) {
		boolean result = false;
		if (loc != null && ctx != null) {
			SharedPreferences sp = ctx.getSharedPreferences("locinsp", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			float acc = loc.getAccuracy();
			double alt = loc.getAltitude();
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			long loc_time = loc.getTime();
			String loc_provider = "";
			if (loc.getProvider() != null) {
				loc_provider = loc.getProvider();
			}
			editor.putLong("loctime", loc_time);
			editor.putString("locpri", loc_provider);
			editor.putFloat("locacc", acc);
			// The doubles are narrowed to float, so a value read back keeps only about seven
			// significant digits.
			editor.putFloat("localt", (float) alt);
			editor.putFloat("loclat", (float) lat);
			editor.putFloat("loclng", (float) lng);
			// commit writes synchronously and reports success; a null location or context returns
			// false without writing.
			result = editor.commit();
		}
		return result;

	}

	/**
	 * @desc 2个Location中选一个更新的，且精度高的，如果有一个是空返回另一个
	 */
	public static Location getBestLocationResult(Location location_old, Location location_new) {
		Location result = location_new;
		// A fix taken within the last 3 seconds counts as fresh.
		long minTime = System.currentTimeMillis() - 3000;
		// A missing new fix, or one with latitude or longitude below 1.0 (for example 0,0), gives
		// back the old fix unchanged, even if the old one is null.
		if (null==location_new || (location_new.getLatitude()<1.0||location_new.getLongitude()<1.0)) {
			result = location_old;
		} 
		/* 新的Location是在3s之内的 */
		else if (location_new.getTime() > minTime) {
			/* 新的Location和旧的Location坐标相吻合取精度高的 */
			if (null!=location_old && location_old.getLatitude() >= 1.0 && location_old.getLongitude() >= 1.0
					&& location_old.getTime() < minTime) {
				// Great-circle distance by the spherical law of cosines with an Earth radius of
				// 6371 km, cut to whole metres.
				int distanceBetweenInMetres = (int) (Math
						.acos(Math.sin(Math.toRadians(location_new.getLatitude()))
								* Math.sin(Math.toRadians(location_old.getLatitude()))
								+ Math.cos(Math.toRadians(location_old.getLatitude()))
								* Math.cos(Math.toRadians(location_new.getLatitude()))
								* Math.cos(Math.toRadians(location_new.getLongitude())
										- Math.toRadians(location_old.getLongitude()))) * 6371 * 1000);
				// Fixes within their summed accuracy radii agree, and the smaller accuracy value
				// wins: 30 m apart with accuracies 20 and 15 keeps the 15 m fix. Farther apart,
				// the fresh new fix stays.
				if (Math.abs(distanceBetweenInMetres) <= (location_old.getAccuracy() + location_new.getAccuracy())) {
					if (location_old.getAccuracy() >= location_new.getAccuracy()) {
						result = location_new;
					} else {
						result = location_old;
					}
				}
			} 
		}
		/* 如果旧的Location也是有的，取时间较新的 */
		else if (null!=location_old) {
			// When the new fix is stale, the later timestamp wins, and a tie keeps the new fix.
			result = location_old.getTime() > location_new.getTime() ? location_old : location_new;
		}
		return result;
	}
}
