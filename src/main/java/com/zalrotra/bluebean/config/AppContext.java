/*
 * Acts as the application object. On startup it installs multidex, puts the application context
 * and resources into static fields, creates the location client and builds the Couchbase Lite
 * manager. A database is opened later by name through setDatabaseForName, which caches the handle
 * for getDatabase and retries building the manager if that failed at startup. The two static
 * click-throttling helpers share one timestamp across every caller.
 */
package com.zalrotra.bluebean.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.support.multidex.MultiDex;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.LocationClient;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.util.Log;

import java.io.IOException;

public class AppContext extends FrontiaApplication {
    public LocationClient locationClient;
    public static Context appContext;
    public static Resources resources;
    public Location location;
    public double longitude;
    public double latitude;
    private String address;
    public double altitude;
    /**
     * Shared by both isClickTooFast overloads and starting at 0, so the first call always returns
     * false and records the time.
     */
    private static long lastClickTime;
    ContactStateListener contactListener;
    private Database database ;
    private int retryCount = 0;
    public int pendingCount = 0;
    private Manager couchbaseManager;
    /**
     * Returns true when the last accepted click was at most 1000 ms ago, and then leaves the
     * timestamp alone. Example: accepted at 4500, calls at 5000 and 5400 both return true, and a
     * call at 5600 returns false and becomes the new reference.
     */
    public static boolean isClickTooFast() {
        long time = System.currentTimeMillis();
        boolean ret = time - lastClickTime <= 1000;
        if (!ret) {
            lastClickTime = System.currentTimeMillis();
        }
        return ret;
    }

    /**
     * Takes a window in milliseconds instead of the fixed second; because it shares lastClickTime,
     * a click accepted by either overload throttles both.
     */
    public static boolean isClickTooFast(int outTime){
        long time = System.currentTimeMillis();
        boolean ret = time - lastClickTime <= outTime;
        if (!ret) {
            lastClickTime = System.currentTimeMillis();
        }
        return ret;
	}
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so secondary dex files are loaded before onCreate or any class
        // that lives in them.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The static appContext and resources stay null until this point, so code reading them
        // must run after the application is created.
        appContext = getApplicationContext();
        resources = getResources();
        locationClient = new LocationClient(getApplicationContext());
        initCouchbase();
    }
    private void initCouchbase(){
        try {
            // Each named log tag is enabled at the same level before the manager is created.
            Manager.enableLogging("couchbaselog", 2);
            Manager.enableLogging("CBLite", 2);
            Manager.enableLogging("SyncAsyncTask", 2);
            Manager.enableLogging("Sync", 2);
            Manager.enableLogging("Query", 2);
            Manager.enableLogging("View", 2);
            Manager.enableLogging("Database", 2);
            couchbaseManager = new Manager(new AndroidContext(getApplicationContext()), Manager.DEFAULT_OPTIONS);
        } catch (IOException e) {
            // A failure is only logged and leaves couchbaseManager null; setDatabaseForName later
            // tries again.
            Log.e("couchbaselog", "Cannot create Manager object", e);
        }
    }
    /**
     * Returns null until setDatabaseForName succeeds, and again after any failed call to it.
     */
    public Database getDatabase(){
        return database;
    }
    public Database setDatabaseForName(String name){
        if (couchbaseManager == null) {
            // Retries creating the manager; if it is still null, the cached database is cleared
            // and null is returned.
            initCouchbase();
            if (couchbaseManager == null) {
                database = null;
                return null;
            }
        }
        try {
            // The name is prefixed as it stands, so "42" opens "cauchbase42". The result replaces
            // the handle returned by getDatabase.
            database =couchbaseManager.getDatabase("cauchbase"+name);
        }catch (CouchbaseLiteException e){
            Log.e("couchbaselog", "Cannot get Database", e);
            database = null;
        }
        return database;
    }
    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    public double getAltitude() {
        return altitude;
    }

    public PackageInfo getPackageInfo() {
        // Never returns null: if the lookup fails, a new PackageInfo with default field values is
        // returned.
        PackageInfo pi = null;

        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        if (pi == null) {
            pi = new PackageInfo();
        }

        return pi;
    }

    /**
     * 设置联系人更新状态的监听器
     */
    public void onContactFinish(ContactStateListener mContactUpdateListener) {
        // Only stores the listener, replacing any earlier one.
        this.contactListener = mContactUpdateListener;
    }

    public interface ContactStateListener {
        void onState(int i);
    }
}
