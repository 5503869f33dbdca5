package com.zalrotra.bluebean.utils;

/** Hands out the app-wide AppManager. */
public class AppManagerProvider {

    private static final AppManager appManager = new AppManager();

    public static AppManager getAppManager() {
        return appManager;
    }
}
