/*
 * Pages through the caller's fragment list, gives tab icons that alternate between two drawables,
 * and makes the pager rebuild every page after notifyDataSetChanged.
 */
package com.zalrotra.bluebean.activity.welcome.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.widget.vpindicator.IndicatorIconProvider;

import java.util.List;

public class IndicatorPagerAdapter extends FragmentStatePagerAdapter implements
        IndicatorIconProvider {

    protected static final int[] iconResIds = new int[] { R.drawable.indicator_superrich_photo_ic,
            R.drawable.indicator_superrich_video_ic };

    private List<Fragment> fragments;

    private int remainingRefreshes = 0;

    @Override
    public int getIconResId(int index) {
        // The modulo cycles the two icons, so index 3 gets iconResIds[1].
        return iconResIds[index % iconResIds.length];
    }

    public IndicatorPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // Keeps the caller's list itself, so getCount and getItem follow changes the caller makes
        // to it.
        fragments = list;
    }

    @Override
    public Fragment getItem(int arg0) {
        return fragments.get(arg0);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            // The counter is set to the page count first. For example, with 3 pages, the next 3
            // getItemPosition calls return POSITION_NONE and the pager recreates each page; later
            // calls use the default. Exceptions here are only logged.
            remainingRefreshes = getCount();
            super.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        int position = POSITION_NONE;
        if (remainingRefreshes > 0) {
            remainingRefreshes--;
        } else {
            position = super.getItemPosition(object);
        }
        return position;
    }

}
