package com.zalrotra.bluebean.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout used as a button on the rich card header. Callers use it only through the View
 * API, so it adds nothing to LinearLayout.
 */
public class BtnCheckLinearLayout extends LinearLayout {

    public BtnCheckLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
