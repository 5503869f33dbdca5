/*
 * Renders a loading spinner. Each draw paints the background bitmap into a 750:791 frame fitted
 * inside the bounds, then paints the bean bitmap turned by the current angle about the frame
 * centre. An ObjectAnimator drives rotationAngle through the public setter. A second animator
 * counts dotCount from 0 to 4 and is started at the end of each full turn. The drawn flag links
 * drawing and animation: draw sets it, the rotation's end callback clears it, and the next turn
 * depends on it. The nested Builder decodes the two bitmaps into soft caches shared by every
 * builder.
 */
package com.zalrotra.bluebean.widget.hsloadmore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.zalrotra.bluebean.R;

import java.lang.ref.SoftReference;

/**
 * Draws a background bitmap with a rotating bean bitmap on top. Positions are given on a 750-wide
 * by 791-tall reference frame and scaled to the bounds. The animations start in the constructor
 * and restart from their own end callback while the drawable is drawn; a turn that no draw saw
 * ends them, and the next draw starts them again.
 */
public class BeanLoadingDrawable extends Drawable implements Drawable.Callback {

    /**
     * Left and top of the fitted frame inside the bounds, and its width (size). All three are set
     * by updateBounds and stay zero until the first bounds change.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int size = 0;
    /**
     * Current bean angle in degrees, 0 to 360, written by the rotation animator through
     * setRotationAngle.
     */
    private int rotationAngle;

    private int padding;

    /**
     * Linear timing gives the turn an even speed. The interpolator holds no state, so one instance
     * serves every drawable.
     */
    private static final Interpolator interpolator = new LinearInterpolator();

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int centerX;
    private int centerY;
    /**
     * Pivot height for the rotation. It equals centerY, so the bean turns about the frame centre.
     */
    private int pivotY;

    private String text;
    private int dotCount = 0;            //点数量
    private float density;

    private Bitmap beanBitmap;
    private Bitmap backBitmap;

    private ObjectAnimator rotation;
    private boolean drawn;

    public BeanLoadingDrawable(int color, String text, Bitmap bean, Bitmap back, float dp) {
        paint.setColor(color);
        paint.setTextSize(50);
        paint.setTextAlign(Paint.Align.CENTER);

        beanBitmap = bean;
        backBitmap = back;

        this.text = text;
        this.density = dp;
        this.padding = (int) (this.density * 0.0F);
        startAnimation();
    }

    private void startAnimation() {
        // Steps dotCount through 0..4 over one second. It is started only from the rotation's end
        // callback and is cancelled whenever a turn starts.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 4);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                dotCount = currentValue;
            }
        });
        valueAnimator.setDuration(1000);

        // The property name must match setRotationAngle/getRotationAngle, which ObjectAnimator
        // finds by reflection. Renaming them stops the angle from changing.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "rotationAngle", 0, (360));
        objectAnimator.setInterpolator(interpolator);
        objectAnimator.setDuration(1000);
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // A new turn stops any dot animation still running and puts the count back to
                // zero.
                valueAnimator.cancel();
                dotCount = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // No draw happened during this turn, so the animator is left stopped. Draw's
                // isStarted check starts it again.
                if (!drawn)
                    return;
                drawn = false;
                // Only a turn that reached its final value of 360 gets the one-second start delay
                // and the dot animation. A turn that ended short of 360 is started again without
                // these steps.
                if (rotationAngle == (360)) {
                    objectAnimator.setIntValues(0, (360));
                    objectAnimator.setStartDelay(1000);
                    rotationAngle = 0;
                    valueAnimator.start();
                }
                objectAnimator.start();
            }

        });
        rotation = objectAnimator;
        objectAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // Set before anything else, so the current turn's end callback goes on to the next turn.
        drawn = true;
        // If a turn ended unseen, the animator is stopped. This draw starts it again from 0, after
        // any start delay already set.
        if (!rotation.isStarted())
            rotation.start();
        drawBackground(canvas);

        canvas.save();

        // The rotate comes before the translate, so the pivot (centerX, pivotY) is in bounds
        // coordinates while the bean is placed in frame coordinates.
        canvas.rotate(rotationAngle, centerX, pivotY);

        Rect lineRect = new Rect();
        lineRect.left = 0;
        // With size 375 the bean is 168 by 204 (337 and 408 scaled by 375/750, truncated), and the
        // translate below is (102, 95) plus the offsets. The bean's centre in reference units,
        // (373.5, 394), lies near the frame centre (375, 395.5), so the bean spins about roughly
        // its own middle.
        lineRect.right = (int) (337.0F * size / 750.0F);
        lineRect.top = 0;
        lineRect.bottom = (int) (408.0F * size / 750.0F);

        canvas.translate((int) (205.0F * size / 750.0F + offsetX), (int) (190.0F * size / 750.0F + offsetY));
        canvas.drawBitmap(beanBitmap, null, lineRect, paint);
        canvas.restore();
    }

    private void drawBackground(Canvas canvas) {
        // Without a background bitmap only the bean is painted.
        if (backBitmap != null) {
            Rect backRect = new Rect();
            backRect.left = offsetX;
            backRect.right = size + offsetX;
            backRect.top = offsetY;
            // The height keeps the 750:791 reference ratio, so size 750 gives a height of 791.
            backRect.bottom = (int) (size * 791.0F / 750.0F + offsetY);

            canvas.drawBitmap(backBitmap, null, backRect, paint);
        }

        StringBuffer dot = new StringBuffer();
        for (int i = 0; i < dotCount; i++) {
            dot.append(".");
        }
        for (int i = 0; i < 3 - dotCount; i++) {
            dot.append(" ");
        }
    }

    /**
     * These three callbacks pass a child drawable's requests on to this drawable's own callback,
     * with this as the source. When no callback is set, the requests are dropped.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    private void updateBounds(Rect bounds) {
        centerX = bounds.centerX();
        centerY = bounds.centerY() - (int) (0.0F * density) - padding / 2;
        pivotY = centerY * 1;
        // Example with bounds (0, 0, 1000, 791): centerX is 500 and centerY is 395. 395 * 750 /
        // 791 truncates to 374, so offsetX = 126, offsetY = max(395 - 527, 0) = 0, and size =
        // min(1000, 748) = 748. The frame is 748 wide and centred horizontally; the positive
        // offset lies on the axis that has room to spare.
        offsetX = Math.max(centerX - (int) (centerY * 750.0F / 791.0F), 0);
        offsetY = Math.max(centerY - (int) (centerX * 791.0F / 750.0F), 0);
        size = Math.min(centerX * 2, (int) (centerY * 750.0F / 791.0F) * 2);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The rotation animator calls this on each frame. It does not invalidate, so the new angle
     * appears at the next draw.
     */
    public void setRotationAngle(int rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    /**
     * Collects the colour, text, bitmaps and screen density, and build passes them all to a new
     * drawable.
     */
    public static class Builder {
        private int color = -10066330;
        private String text = "\u8bf7\u7a0d\u5019";
        private Bitmap backBitmap;
        private Bitmap beanBitmap;
        private float density;
        /**
         * Soft references shared by all builders. Each bitmap is decoded once and reused until the
         * collector clears it or it is recycled.
         */
        private static SoftReference<Bitmap> beanBitmapCache;
        private static SoftReference<Bitmap> backBitmapCache;

        public Builder(Context context) {
            loadBitmaps(context);
        }

        private void loadBitmaps(Context context) {
            // Decodes again when there is no cache yet, when the reference was cleared, or when
            // the cached bitmap was recycled, since a recycled bitmap can't be drawn.
            if (beanBitmapCache == null || beanBitmapCache.get() == null || beanBitmapCache.get().isRecycled()) {
                beanBitmapCache = new SoftReference<Bitmap>(BitmapFactory.decodeResource(context.getResources(), R.drawable.bean_rotate));
            }
            if (beanBitmapCache != null) {
                beanBitmap = beanBitmapCache.get();
            }

            if (backBitmapCache == null || backBitmapCache.get() == null || backBitmapCache.get().isRecycled()) {
                backBitmapCache = new SoftReference<Bitmap>(BitmapFactory.decodeResource(context.getResources(), R.drawable.bean_back));
            }
            if (backBitmapCache != null) {
                backBitmap = backBitmapCache.get();
            }

            // The density reaches the drawable as its dp argument.
            density = context.getResources().getDisplayMetrics().density;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /**
         * 加载提示
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * Each call makes a new drawable that starts its own animators. The bitmaps are shared
         * between drawables, not copied.
         */
        public Drawable build() {
            return new BeanLoadingDrawable(color, text, beanBitmap, backBitmap, density);
        }
    }

}
