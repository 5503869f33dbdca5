/*
 * Shows a text that collapses to a set number of lines and expands again, with a toggle label.
 * setText and append mark the view for re-measuring. The next onMeasure then measures the text
 * without a limit; if it has more lines than maxCollapsedLines, it records the full height, clamps
 * the text and shows the toggle. Clicking the text or the toggle flips the collapsed flag and runs
 * ExpandAnimation, which steps the layout height toward a target each frame while fading the text
 * back to opaque. The list overloads keep the state per position in a caller's SparseBooleanArray.
 */
package com.zalrotra.bluebean.widget.expandableTextView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.bluebean.R;

/**
 * A layout whose text expands and collapses.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = ExpandableTextView.class.getSimpleName();
    public TextView contentText;
    protected TextView toggleView;
    /**
     * Raw screen coordinates of the last down and up events, written only by onTouchEvent.
     */
    int downX = 0;
    int downY = 0;
    int upX = 0;
    int upY = 0;
    /* Full height of the text, measured without a line limit */
    private int fullTextHeight;
    /* Measured height of this layout in collapsed state */
    private int expandedHeight;
    private int maxCollapsedLines;
    /* Margin between the TextView's bottom and the ViewGroup's bottom */
    private int heightOffset;
    private int animationDuration;
    private float animationAlpha;
    private Drawable expandDrawable;
    private Drawable collapseDrawable;
    /* For saving collapsed status when used in ListView */
    private SparseBooleanArray collapsedStatus;
    private int statusPosition;
    /**
     * True from a click until the animation ends. onInterceptTouchEvent returns it, so children
     * get no touches in between.
     */
    private boolean isAnimating;
    ExpandAnimation expandAnimation;
    private boolean collapsed = true, needsRemeasure;

    /**
     * Skips initAttrs, so maxCollapsedLines, animationDuration and animationAlpha stay 0 for views
     * built this way.
     */
    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    @TargetApi(11)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    /**
     * Returns true only on an ACTION_UP whose vertical travel since the last down is at most 30
     * px. For example, down at y 500 and up at 525 gives true, while up at 540 gives false.
     * Horizontal travel is ignored, and ACTION_DOWN itself returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        Log.v("TAG", "onTouchEvent");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.v("TAG", "event.getAction() == MotionEvent.ACTION_DOWN");
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.v("TAG", "event.getAction() == MotionEvent.ACTION_UP");
            upX = (int) event.getRawX();
            upY = (int) event.getRawY();
            if (Math.abs(upY - downY) <= 30) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onClick(final View view) {
        // The toggle is visible only when onMeasure found more lines than the limit, so clicks on
        // text that fits change nothing.
        if (toggleView.getVisibility() == VISIBLE) {
            collapsed = !collapsed;
            toggleView.setText(!collapsed ? getContext().getString(R.string.exp_hide) : getContext().getString(R.string.exp_more));
            contentText.setClickable(false);
            /* Save collapsed status */
            if (collapsedStatus != null) {
                collapsedStatus.put(statusPosition, collapsed);
            }

            isAnimating = true;
            /* Animate */
            if (collapsed) {
                // Collapsing targets expandedHeight, the layout height onMeasure recorded with the
                // text clamped.
                expandAnimation = new ExpandAnimation(ExpandableTextView.this, getHeight(), expandedHeight);
            } else {
                // Expanding adds the hidden part of the text to the current height. For example, a
                // 200 px layout with a 120 px text view and 300 px of full text targets 380 px.
                expandAnimation = new ExpandAnimation(ExpandableTextView.this, getHeight(), getHeight() + fullTextHeight - contentText.getHeight());

            }
            /* Add animation listener */
            expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The text drops to animationAlpha at the start, and applyTransformation
                    // raises it back to 1 by the end.
                    setViewAlpha(contentText, animationAlpha);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The final size survives clearing because applyTransformation wrote it into
                    // the layout params.
                    clearAnimation();
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            expandAnimation.setFillAfter(true);
            clearAnimation();
            startAnimation(expandAnimation);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /* Return true if animating to intercept touch events in parent */
        return isAnimating;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* Re-measure only after the text has changed */
        if (!needsRemeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        /* Reset state */
        needsRemeasure = false;
        // Hiding the toggle and lifting the line limit lets the first measure give the real line
        // count. If that count is within the limit, this measure stands and the toggle stays
        // hidden.
        toggleView.setVisibility(View.GONE);
        contentText.setMaxLines(Integer.MAX_VALUE);
        /* Measure for max lines */
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /* More than max ? */
        if (contentText.getLineCount() > maxCollapsedLines) {
            fullTextHeight = getFullTextHeight(contentText);
            /* Measure the collapsed state with max lines */
            contentText.setMaxLines(maxCollapsedLines);

            // Shown before the second measure so the toggle's height is included in
            // expandedHeight.
            toggleView.setVisibility(View.VISIBLE);
            /* Re-measure with new setup */
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            /* Gets the margin between the TextView's bottom and the ViewGroup's bottom */
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    // Posted because both heights are known only after layout. ExpandAnimation
                    // subtracts this gap from the layout height to get the text's max height.
                    heightOffset = getHeight() - contentText.getHeight();
                }
            });
            /* Saves the collapsed height of this ViewGroup */
            expandedHeight = getMeasuredHeight();
            // When restored as expanded, the text is measured without a limit again, while
            // expandedHeight keeps the clamped value for a later collapse.
            if (!collapsed) {
                contentText.setMaxLines(Integer.MAX_VALUE);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    private void initAttrs(AttributeSet attrs) {
        // Attributes are read by index from a styleable in another package's R, so indices 0 to 4
        // must match its attribute order. In order, they are collapsed lines (default 8), duration
        // in ms (300), start alpha (0.7), the expand drawable and the collapse drawable.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, com.ms.square.android.expandabletextview.R.styleable.ExpandableTextView);
        maxCollapsedLines = typedArray.getInt(0, 8);
        animationDuration = typedArray.getInt(1, 300);
        animationAlpha = typedArray.getFloat(2, 0.7f);
        expandDrawable = typedArray.getDrawable(3);
        collapseDrawable = typedArray.getDrawable(4);
        if (expandDrawable == null) {
            expandDrawable = getResources().getDrawable(R.drawable.ic_expand_small_holo_light);
        }
        if (collapseDrawable == null) {
            collapseDrawable = getResources().getDrawable(R.drawable.ic_collapse_small_holo_light);
        }

        typedArray.recycle();
    }

    private static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Runs from onFinishInflate. Until then, contentText and toggleView are null; getText allows
     * for this, but setText and append need it to have run.
     */
    private void initViews() {
        contentText = ((TextView) findViewById(R.id.expandable_text));
        contentText.setOnClickListener(this);
        setClickable(false);
        toggleView = ((TextView) findViewById(R.id.expand_collapse));
        toggleView.setText(!collapsed ? getContext().getString(R.string.exp_hide) : getContext().getString(R.string.exp_more));
        toggleView.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setViewAlpha(View view, float alpha) {
        // Before API 11, a zero-length AlphaAnimation kept with fillAfter stands in for setAlpha.
        if (hasHoneycomb()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            /* make it instant */
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    /**
     * Sets the text and marks the view for re-measuring; the view is hidden
     * when the text is empty.
     *
     * @param text Text to display
     */
    public void setText(CharSequence text) {
        // Set before the text changes so the layout pass that the change triggers runs the
        // line-count check.
        needsRemeasure = true;
        contentText.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void append(CharSequence text) {
        needsRemeasure = true;
        contentText.append(text);
        // Visibility follows the whole accumulated text, not just the appended part.
        setVisibility(TextUtils.isEmpty(contentText.getText()) ? GONE : VISIBLE);
    }

    /**
     * Sets the text and restores its collapsed status, as used in ListView etc.
     *
     * @param text              Text to display
     * @param collapsedStatus   SparseBooleanArray to store collapsed state
     * @param position          Position to store collapsed state
     */
    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        // collapsedStatus must not be null. A position with no entry reads as collapsed.
        this.collapsedStatus = collapsedStatus;
        statusPosition = position;
        boolean isCollapsed = collapsedStatus.get(position, true);
        clearAnimation();
        /* Change state */
        collapsed = isCollapsed;
        /* Show correct indicator */
        toggleView.setText(!collapsed ? getContext().getString(R.string.exp_hide) : getContext().getString(R.string.exp_more));
        setText(text);

        // Replaces the fixed pixel height that ExpandAnimation left in the layout params, so the
        // view wraps its new content. The view must already have layout params.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    public void append(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        this.collapsedStatus = collapsedStatus;
        statusPosition = position;
        boolean isCollapsed = collapsedStatus.get(position, true);
        clearAnimation();
        /* Change state */
        collapsed = isCollapsed;
        /* Show correct indicator */
        toggleView.setText(!collapsed ? getContext().getString(R.string.exp_hide) : getContext().getString(R.string.exp_more));
        append(text);

        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * Returns the displayed text, or an empty string before the views are inflated
     *
     * @return Displayed text
     */
    public CharSequence getText() {
        if (contentText == null) {
            return "";
        }
        return contentText.getText();
    }

    /**
     * Computes the full height of the text including compound padding
     *
     * @param textView textview for calculation
     * @return full-text TextView height
     */
    private static int getFullTextHeight(TextView textView) {
        // getLineTop at lineCount is the bottom of the last line. For example, 10 lines of 40 px
        // give 400, and 8 + 8 px of compound padding make 416. The layout must already exist, so
        // this runs after a measure.
        int textHeight = textView.getLayout().getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return textHeight + padding;
    }

    /**
     * Simple Animation class to expand or collapse
     * TextView.
     * */
    protected class ExpandAnimation extends Animation {

        private final View targetView;
        private final int startHeight;
        private final int endHeight;

        public ExpandAnimation(View targetView, int startHeight, int endHeight) {
            this.targetView = targetView;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animationDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear step from the start height to the end height. For example, 200 to 380 at time
            // 0.5 gives 290 px, and 290 minus heightOffset goes to the text.
            final int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            contentText.setMaxHeight(newHeight - heightOffset);
            /* Fade animation for TextView */
            if (Float.compare(animationAlpha, 1.0f) != 0) {
                setViewAlpha(contentText, animationAlpha + (1.0f - animationAlpha) * interpolatedTime);

            }
            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

}
