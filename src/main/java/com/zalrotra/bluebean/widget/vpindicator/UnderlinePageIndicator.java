/*
 * Draws a bar one page-width wide (the padded width divided by the page count) and moves it with
 * the pager's scroll callbacks. With fading on, each scroll makes the bar opaque and posts
 * fadeRunnable, which hides it by setting the paint's alpha to 0 once no scroll has come for
 * FADE_DELAY ms. All pager callbacks are forwarded to the listener set with
 * setOnPageChangeListener.
 */
package com.zalrotra.bluebean.widget.vpindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar under a ViewPager's tabs: one page's width of the view, following the pager as it
 * scrolls. With fading on, the bar disappears when the pager has been still for a moment. Page
 * changes are passed on to the listener set with setOnPageChangeListener.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Milliseconds without a scroll before the bar hides.
     */
    private static final int FADE_DELAY = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float positionOffset;
    private boolean fades = true;

    /**
     * Hides the bar by alpha only, so the colour set earlier survives for the next scroll.
     */
    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (fades) {
                paint.setAlpha(0);
                invalidate();
            }
        }
    };

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF33B5E5);
    }

    /**
     * The bar's colour; its alpha is replaced by the fading (opaque while shown).
     */
    public void setSelectedColor(int color) {
        // The alpha is kept so that changing the colour does not show a bar that has faded.
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        invalidate();
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        removeCallbacks(fadeRunnable);
        // Switching fading either way shows the bar at once; with fading on, it hides again after
        // the delay.
        paint.setAlpha(0xFF);
        if (fades) {
            postDelayed(fadeRunnable, FADE_DELAY);
        }
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // Offset 0 puts the bar exactly under the pager's current page.
        positionOffset = 0;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        // Example: width 300 and 3 pages give a pageWidth of 100; page 1 with offset 0.5 puts the
        // bar from 150 to 250.
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        if (fades) {
            // Each scroll event pushes the hide back, so the bar fades only after the pager has
            // been still for FADE_DELAY ms.
            removeCallbacks(fadeRunnable);
            paint.setAlpha(0xFF);
            postDelayed(fadeRunnable, FADE_DELAY);
        }
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The bar jumps only when the pager has settled on that page; during a scroll,
        // onPageScrolled places it.
        if (viewPager != null && viewPager.getCurrentItem() == position && positionOffset == 0) {
            currentPage = position;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
