package com.zalrotra.bluebean.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of open screens, each under a key (e.g. the id of the board or user it shows). Only one
 * screen per key is kept: adding a second one finishes the earlier one.
 */
public class AppManager {

    private final List<String> keys = new ArrayList<String>();
    private final List<Activity> activities = new ArrayList<Activity>();

    /**
     * Puts the activity on top under key. Returns true when an earlier screen under the same key
     * was open; that screen is finished and taken off the stack.
     */
    public synchronized boolean addActivity(Activity activity, String key) {
        boolean replaced = false;
        for (int i = keys.size() - 1; i >= 0; i--) {
            if (sameKey(keys.get(i), key) && activities.get(i) != activity) {
                Activity old = activities.get(i);
                keys.remove(i);
                activities.remove(i);
                if (!old.isFinishing()) {
                    old.finish();
                }
                replaced = true;
            }
        }
        if (!activities.contains(activity)) {
            keys.add(key);
            activities.add(activity);
        }
        return replaced;
    }

    /**
     * Takes the activity off the stack and finishes it if it is still running. An activity that
     * is not on the stack under key is left alone, so calling this from finish() does not loop.
     */
    public synchronized void finishActivity(Activity activity, String key) {
        boolean found = false;
        for (int i = keys.size() - 1; i >= 0; i--) {
            if (activities.get(i) == activity && sameKey(keys.get(i), key)) {
                keys.remove(i);
                activities.remove(i);
                found = true;
            }
        }
        if (found && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public synchronized void finishAllActivity() {
        List<Activity> open = new ArrayList<Activity>(activities);
        keys.clear();
        activities.clear();
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private static boolean sameKey(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
