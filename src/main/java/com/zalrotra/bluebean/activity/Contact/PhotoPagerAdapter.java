/*
 * PagerAdapter that inflates a fixed number of identical photo item views up front and hands back
 * the same view for each position, so pages are reused rather than re-inflated. Item views are
 * made non-focusable, disabled and non-clickable.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotra.bluebean.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private int count = 0;
    private List<View> views = new ArrayList<View>();
    private Context context;
    private LayoutInflater inflater;

    public PhotoPagerAdapter(int count, Activity activity) {

        this.inflater = LayoutInflater.from(activity);
        this.count = count;
        for (int i = 0; i < count; i++) {
            views.add(createPhotoView());
        }
        this.context = activity;
    }

    @Override
    public int getCount() {
        // A negative count is reported as 0, and in that case the constructor loop creates no
        // views.
        return count < 0 ? 0 : count;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must be below count. destroyItem removes the cached view from the container but
        // keeps it in the list, so it can be added back later.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged drop and re-instantiate all pages.
        return POSITION_NONE;
    }

    private View createPhotoView() {
        View view = inflater.inflate(R.layout.superrich_photoitem, null);
        view.setFocusable(false);
        view.setEnabled(false);
        view.setClickable(false);
        return view;
    }
}
