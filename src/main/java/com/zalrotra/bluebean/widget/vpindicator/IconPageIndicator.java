/*
 * Shows one clickable icon per page in a horizontally scrolling row. The icons are rebuilt from
 * the adapter whenever notifyDataSetChanged runs. Selection flows both ways: tapping an icon sets
 * the pager's page, and the pager's onPageSelected marks that icon selected and scrolls it to the
 * centre. An adapter that is not an IndicatorIconProvider yields no icons.
 */
package com.zalrotra.bluebean.widget.vpindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of icons, one per page of a ViewPager whose adapter is an IndicatorIconProvider. The
 * current page's icon is selected (for a selector drawable) and scrolled into view; tapping an
 * icon turns to its page.
 */
public class IconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout iconsLayout;
    private ViewPager viewPager;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconsLayout = new LinearLayout(context);
        // The row of icons wraps its content, so it can grow wider than the view, and the view
        // then scrolls.
        addView(iconsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        // The pager must not be null; it is used right away.
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the icons after the pager's adapter changed.
     */
    public void notifyDataSetChanged() {
        // Icons are always rebuilt from scratch, so an old set never mixes with a new one.
        iconsLayout.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter instanceof IndicatorIconProvider) {
            IndicatorIconProvider provider = (IndicatorIconProvider) adapter;
            for (int i = 0; i < adapter.getCount(); i++) {
                final int page = i;
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(provider.getIconResId(i));
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pager then calls onPageSelected here, which moves the selection to
                        // this icon.
                        viewPager.setCurrentItem(page);
                    }
                });
                iconsLayout.addView(icon);
            }
        }
        if (viewPager != null) {
            setCurrentItem(viewPager.getCurrentItem());
        }
        requestLayout();
    }

    private void setCurrentItem(int item) {
        for (int i = 0; i < iconsLayout.getChildCount(); i++) {
            View icon = iconsLayout.getChildAt(i);
            icon.setSelected(i == item);
            if (i == item) {
                // Centres the icon in the view. Example: view width 400, icon left 500 and width
                // 40 scroll to 500 - 180 = 320.
                smoothScrollTo(icon.getLeft() - (getWidth() - icon.getWidth()) / 2, 0);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
