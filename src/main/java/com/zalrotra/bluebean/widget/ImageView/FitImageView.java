package com.zalrotra.bluebean.widget.ImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width. fitValue is the width-to-height ratio times 100:
 * a subclass setting 168 gets a view 168 wide for every 100 high. 0 leaves measuring to
 * ImageView.
 */
public class FitImageView extends ImageView {

    protected int fitValue = 0;

    public FitImageView(Context context) {
        super(context);
    }

    public FitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fitValue > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * 100 / fitValue);
        }
    }
}
