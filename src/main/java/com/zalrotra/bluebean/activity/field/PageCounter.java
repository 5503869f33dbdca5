/*
 * Keeps a page count per category key in the app-wide private "whatsup" SharedPreferences. A key
 * that is missing reads as 0, and every write uses commit, so it is finished before the method
 * returns.
 */
package com.zalrotra.bluebean.activity.field;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.annotations.EBean;

@EBean
public class PageCounter {

    private SharedPreferences prefs;

    public PageCounter(Context context)  {
        prefs = context.getApplicationContext().getSharedPreferences("whatsup", Context.MODE_PRIVATE);
    }

    public int getPageSize(String category){
        return prefs.getInt(category, 0);
    }

    /**
     * Returns the stored value plus one and saves that same value. For example, a stored 2 becomes
     * 3 and 3 is returned.
     */
    public int addPage(String category){
        int result = getPageSize(category);
        result++;
        prefs.edit().putInt(category, getPageSize(category) + 1).commit();
        return result;
    }

    /**
     * Returns the count from before the reset. For example, a stored 5 returns 5 and leaves 0.
     */
    public int resetPage(String category){
        int result = getPageSize(category);
        prefs.edit().putInt(category, 0).commit();
        return result;
    }

    public void clean(){
        prefs.edit().clear().commit();
    }

}
