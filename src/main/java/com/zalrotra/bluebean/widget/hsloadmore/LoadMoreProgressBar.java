/*
 * Footer bar for the load-more lists. It is a FrameLayout holding three centred children stacked
 * at index 0, 1 and 2: a hint text, a no-network text and an indeterminate progress bar. Each of
 * the four state methods sets all three visibilities at once, so at most one child shows, and
 * setEnd hides all of them. The lists switch between the states as loads start and finish, and
 * they handle taps on the bar.
 */
package com.zalrotra.bluebean.widget.hsloadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrotra.bluebean.R;

public class LoadMoreProgressBar extends FrameLayout {

    private Context context;

    private View hintView;

    private View progressView;

    private View noNetView;

    private FrameLayout.LayoutParams layoutParams;

    public LoadMoreProgressBar(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // One params object, centred and wrap-content, is passed to all three addView calls.
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // The order matters. Each init method claims a child by index (0 hint, 1 no-network, 2
        // progress), reusing a child already there or adding a new one, so reordering these calls
        // swaps the views.
        initHintView(context);
        initNoNetView(context);
        initProgressView(context);
        // The bar starts in the hint state.
        setNormal();
    }

    private void initHintView(Context context) {
        if (getChildCount() > 0) {
            hintView = getChildAt(0);
        } else {
            TextView textview = new TextView(context);
            textview.setTextAppearance(context, R.style.textview_loadmore_bar_hint);
            textview.setText(this.context.getString(R.string.find_more));
            addView(textview, layoutParams);
            hintView = textview;
        }
    }

    private void initNoNetView(Context context) {
        if (getChildCount() > 1) {
            noNetView = getChildAt(1);
        } else {
            TextView textview = new TextView(context);
            textview.setTextAppearance( context, R.style.textview_loadmore_bar_hint);
            textview.setText(this.context.getString(R.string.no_net_please_retry));
            addView(textview, layoutParams);
            noNetView = textview;
        }
    }

    private void initProgressView(Context context) {
        if (getChildCount() > 2) {
            progressView = getChildAt(2);
        } else {
            ProgressBar progressBar = new ProgressBar(context);
            addView(progressBar, layoutParams);
            progressView = progressBar;
        }
    }

    public void setNormal() {
        noNetView.setVisibility(GONE);
        hintView.setVisibility(VISIBLE);
        progressView.setVisibility(GONE);
    }

    public void setLoading() {
        noNetView.setVisibility(GONE);
        hintView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
    }

    public void setDisconnected() {
        noNetView.setVisibility(VISIBLE);
        hintView.setVisibility(GONE);
        progressView.setVisibility(GONE);
    }

    /**
     * The bar keeps its place with nothing visible, which is the state shown once no more data is
     * left.
     */
    public void setEnd() {
        noNetView.setVisibility(GONE);
        hintView.setVisibility(GONE);
        progressView.setVisibility(GONE);
    }

}
