package com.zalrotra.bluebean.widget.swipe;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so that dragging it sideways from a tracked edge slides it away and
 * finishes the activity. A drag released past a third of the width finishes; a shorter one
 * slides back. Disabled (setEnabled(false)), it ignores drags.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;

    private static final int SETTLE_DURATION = 200;

    private Activity activity;
    private View content;
    private int edgeFlags = EDGE_LEFT;
    private int edgeSize;
    private final int touchSlop;
    private int trackedEdge;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Which edges a drag may start from: EDGE_LEFT, EDGE_RIGHT or both or-ed together.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /**
     * How far in from a tracked edge, in pixels, a drag may start.
     */
    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    /**
     * Moves the activity's decor content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return trackedEdge != 0;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                trackedEdge = 0;
                if (content == null || !isEnabled()) {
                    return;
                }
                if ((edgeFlags & EDGE_LEFT) != 0 && downX <= edgeSize) {
                    trackedEdge = EDGE_LEFT;
                } else if ((edgeFlags & EDGE_RIGHT) != 0 && downX >= getWidth() - edgeSize) {
                    trackedEdge = EDGE_RIGHT;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (trackedEdge == 0) {
                    return;
                }
                float dx = ev.getX() - downX;
                if (!dragging) {
                    boolean outward = trackedEdge == EDGE_LEFT ? dx > touchSlop : dx < -touchSlop;
                    dragging = outward && Math.abs(dx) > Math.abs(ev.getY() - downY);
                }
                if (dragging) {
                    content.setTranslationX(trackedEdge == EDGE_LEFT ? Math.max(0, dx) : Math.min(0, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle(Math.abs(content.getTranslationX()) > getWidth() / 3f);
                }
                dragging = false;
                trackedEdge = 0;
                break;
        }
    }

    private void settle(final boolean finish) {
        float target = finish ? Math.signum(content.getTranslationX()) * getWidth() : 0;
        content.animate().translationX(target).setDuration(SETTLE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (finish && activity != null && !activity.isFinishing()) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        }).start();
    }
}
