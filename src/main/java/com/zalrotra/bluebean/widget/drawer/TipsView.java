/*
 * Manages a tips panel inflated from one layout, with a tip text, an invite button, a front view
 * and a progress bar whose spinner is replaced by a BeanLoadingDrawable. A caller builds the
 * panel, may set a tip, and then attaches it to a container. Attaching empties that container and
 * adds the panel. setLoading and setBack act only after a successful attach: setLoading shows the
 * front view at full opacity, and setBack fades it out and shows either the stored tip or a fixed
 * message.
 */
package com.zalrotra.bluebean.widget.drawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.widget.hsloadmore.BeanLoadingDrawable;

public class TipsView {

    private TextView tipTextView;
    private String tipText;
    private ProgressBar progressBar;
    private View frontView, rootView;
    private Button addTipButton;

    private boolean attached = false;

    public TipsView(Context context) {
        // Inflated without a parent, so the panel's layout params come from attachTo.
        rootView = LayoutInflater.from(context).inflate(R.layout.tips_new, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbar);
        addTipButton = (Button) rootView.findViewById(R.id.add_tip_btn);
        // The old drawable's bounds are copied onto the replacement so the loading drawable fills
        // the same area.
        Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
        progressBar.setIndeterminateDrawable(new BeanLoadingDrawable.Builder(context).text(context.getResources().getString(R.string.wait_please)).build());
        progressBar.getIndeterminateDrawable().setBounds(bounds);
        frontView = rootView.findViewById(R.id.front);
        tipTextView = (TextView) rootView.findViewById(R.id.tip_text);
    }

    /**
     * INVISIBLE keeps the tip text's space. The button is returned for the caller to wire up.
     */
    public Button returnInviteBtn(){
        addTipButton.setVisibility(View.VISIBLE);
        tipTextView.setVisibility(View.INVISIBLE);
        return addTipButton;
    }
    /**
     * A null text keeps the previous tip. The string in tipText is what setBack shows again when
     * the connection did not fail.
     */
    public TipsView setTip(CharSequence text) {
        if (text != null) {
            tipText = text.toString();
            tipTextView.setText(text);
        }
        return this;
    }

    /**
     * The panel reuses the container's own layout params. If anything in the second block throws,
     * the trace is printed, and attached stays false unless it was already set. With isLoading
     * true, the front view keeps its inflated visibility.
     */
    public TipsView attachTo(ViewGroup container, boolean isLoading) {
        try {
            container.removeAllViews();
        } catch (Exception e) {

        }
        try {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            rootView.setLayoutParams(params);
            container.addView(rootView);
            attached = true;
            if (!isLoading) {
                frontView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Behaves like attachTo(container, false): the front view is always hidden.
     */
    public TipsView attachTo(ViewGroup container) {
        try {
            container.removeAllViews();
        } catch (Exception e) {

        }
        try {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            rootView.setLayoutParams(params);
            container.addView(rootView);
            attached = true;
            frontView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Cancels any fade started by setBack before showing the front view, and resets alpha because
     * that fade ends at 0.
     */
    public void setLoading() {
        if (attached) {
            frontView.clearAnimation();
            frontView.animate().cancel();
            frontView.setVisibility(View.VISIBLE);
            frontView.setAlpha(1f);
        }
    }

    public void setBack(boolean connectFailed) {
        if (attached) {
            // Fades over 200 ms and sets GONE only when the fade ends. A front view that is
            // already hidden is left alone.
            if (frontView.getVisibility() == View.VISIBLE) {
                frontView.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        frontView.setVisibility(View.GONE);
                    }
                });
            }
            // On failure, a fixed hard-coded message replaces the tip.
            if (connectFailed) {
                tipTextView.setText("网络不良");
            } else {
                tipTextView.setText(tipText);
            }
        }

    }
}
