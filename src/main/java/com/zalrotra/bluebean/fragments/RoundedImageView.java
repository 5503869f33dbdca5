package com.zalrotra.bluebean.fragments;

import android.content.Context;
import android.util.AttributeSet;

import com.zalrotra.bluebean.widget.ImageView.RoundCornerImageView;

/**
 * Round avatar: a RoundCornerImageView whose corner radius is half its shorter side.
 */
public class RoundedImageView extends RoundCornerImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cornerRadius = Math.min(w, h) / 2f;
    }
}
