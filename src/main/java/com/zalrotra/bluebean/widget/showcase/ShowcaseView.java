package com.zalrotra.bluebean.widget.showcase;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Tutorial overlay laid over the whole window: it dims the screen except for a round hole over
 * the highlighted view, and takes every tap (its OnClickListener decides what a tap does). A
 * single-shot overlay is shown only until it has been seen once.
 */
public class ShowcaseView extends RelativeLayout {

    private static final String PREFS = "showcase_internal";

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float radius;
    private Point point;
    private boolean ring;
    private long shotId = -1;

    public ShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 48 * getResources().getDisplayMetrics().density;
        dimPaint.setColor(0xB0000000);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        setClickable(true);
    }

    /**
     * Moves the hole to the target, gliding there from the old spot when animate is set.
     */
    public void setShowcase(HighlightTarget target, boolean animate) {
        final Point to = target.getPoint();
        int[] own = new int[2];
        getLocationInWindow(own);
        to.offset(-own[0], -own[1]);
        final Point from = point;
        if (!animate || from == null) {
            point = to;
            invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                point = new Point((int) (from.x + (to.x - from.x) * f), (int) (from.y + (to.y - from.y) * f));
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * The tutorial has reached its second step: a single-shot overlay counts as seen from now
     * on, even if the user leaves before closing it.
     */
    public void stateTwo() {
        markShot();
    }

    public void hide() {
        markShot();
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private boolean hasShot() {
        return shotId != -1 && prefs().getBoolean("hasShot" + shotId, false);
    }

    private void markShot() {
        if (shotId != -1) {
            prefs().edit().putBoolean("hasShot" + shotId, true).apply();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (point != null) {
            path.addCircle(point.x, point.y, radius, Path.Direction.CW);
        }
        canvas.drawPath(path, dimPaint);
        if (point != null && ring) {
            canvas.drawCircle(point.x, point.y, radius, ringPaint);
        }
        super.dispatchDraw(canvas);
    }

    public static class Builder {

        private final Activity activity;
        private final boolean newStyle;
        private long shotId = -1;
        private OnClickListener clickListener;

        /**
         * newStyle draws a white ring around the hole.
         */
        public Builder(Activity activity, boolean newStyle) {
            this.activity = activity;
            this.newStyle = newStyle;
        }

        public Builder singleShot(long id) {
            shotId = id;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        /**
         * Makes the overlay and lays it over the activity's window, unless it is a single shot
         * already seen: then it is returned hidden and detached.
         */
        public ShowcaseView build() {
            ShowcaseView view = new ShowcaseView(activity, null);
            view.ring = newStyle;
            view.shotId = shotId;
            if (clickListener != null) {
                view.setOnClickListener(clickListener);
            }
            if (view.hasShot()) {
                view.setVisibility(View.GONE);
            } else {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return view;
        }
    }
}
