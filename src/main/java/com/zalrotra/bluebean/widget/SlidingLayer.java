package com.zalrotra.bluebean.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Panel that slides in from the right over its siblings. Open, its content fills the view; closed,
 * the content is scrolled off to the right and only offsetWidth pixels of it stay in view. It
 * moves by openLayer/closeLayer or by a horizontal drag on its visible part, and reports every
 * step to its OnInteractListener: onMove gets the scroll position, 0 when open and
 * -(width - offsetWidth) when closed.
 */
public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        void onOpen();

        void onClose();

        void onOpened();

        void onClosed();

        void onMove(int x, int y);

        /**
         * A smooth move begins: start x and y, distance x and y, duration in ms.
         */
        void onSmoothMove(int startX, int startY, int dx, int dy, int duration);
    }

    private static final int DURATION = 300;

    /**
     * True while the layer is open or opening.
     */
    public boolean opened = false;

    private OnInteractListener listener;
    private int offsetWidth;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private ValueAnimator animator;
    private boolean dragging;
    private boolean tracking;
    private float downX;
    private float downY;
    private int downScrollX;
    private final int touchSlop;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    public void openLayer(boolean smooth) {
        switchLayer(true, smooth, false);
    }

    public void closeLayer(boolean smooth) {
        switchLayer(false, smooth, false);
    }

    /**
     * True while the layer is being dragged or is animating.
     */
    public boolean getScrolling() {
        return dragging || animator != null;
    }

    public int getOffsetWidth() {
        return offsetWidth;
    }

    public void setOffsetWidth(int offsetWidth) {
        this.offsetWidth = offsetWidth;
        if (!getScrolling()) {
            scrollTo(destination(opened), 0);
        }
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    private int destination(boolean open) {
        return open ? 0 : -(getWidth() - offsetWidth);
    }

    /**
     * Moves the layer to its open or closed position. Unless forced, a layer already resting
     * there is left alone and no callback runs.
     */
    private void switchLayer(boolean open, boolean smooth, boolean force) {
        int dest = destination(open);
        if (!force && open == opened && !getScrolling() && getScrollX() == dest) {
            return;
        }
        stopAnimation();
        if (open != opened && listener != null) {
            if (open) {
                listener.onOpen();
            } else {
                listener.onClose();
            }
        }
        opened = open;
        if (!smooth) {
            scrollTo(dest, 0);
            return;
        }
        final int start = getScrollX();
        if (listener != null) {
            listener.onSmoothMove(start, 0, dest - start, 0, DURATION);
        }
        animator = ValueAnimator.ofInt(start, dest);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != animation) {
                    return;
                }
                animator = null;
                if (listener != null) {
                    if (opened) {
                        listener.onOpened();
                    } else {
                        listener.onClosed();
                    }
                }
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!getScrolling()) {
            scrollTo(destination(opened), 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onMove(l, t);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (shadowDrawable != null && shadowWidth > 0) {
            shadowDrawable.setBounds(-shadowWidth, 0, 0, getHeight());
            shadowDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleDrag(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The layer keeps every touch that lands on its visible part.
        return handleDrag(ev) || tracking;
    }

    /**
     * Tracks a gesture that starts on the visible part of the layer; returns true once it has
     * become a horizontal drag (or, for a down event, when the layer takes the touch).
     */
    private boolean handleDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches left of the content fall through to what lies under the layer.
                tracking = ev.getX() >= -getScrollX();
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    stopAnimation();
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int x = (int) (downScrollX - dx);
                    scrollTo(Math.max(destination(false), Math.min(0, x)), 0);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                tracking = false;
                if (dragging) {
                    dragging = false;
                    // Released past half way it closes, otherwise it opens again.
                    switchLayer(getScrollX() > destination(false) / 2, true, true);
                }
                return wasDragging;
        }
        return false;
    }
}
