/*
 * Draws a two-state switch itself instead of using a button drawable. onMeasure asks for 50 by 30
 * dp, and onDraw paints a pill track whose color and thumb side follow isChecked. setChecked
 * repaints after CompoundButton has stored the new state.
 */
package com.zalrotra.bluebean.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb; a tap toggles it and
 * CompoundButton reports the change to its OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final float density;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setClickable(true);
        // With no background and no button drawable, only the track and thumb from onDraw show.
        setBackground(null);
        setButtonDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 50 by 30 dp size is used unless the parent sets a size or allows a smaller maximum.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = 2 * density;
        track.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Half the track height makes the ends fully round. Example: 60 px high at density 2 with
        // an inset of 4 gives a 52 px track, radius 26 and a thumb radius of 22.
        float radius = track.height() / 2;
        paint.setColor(isChecked() ? 0xFF4CD964 : 0xFFD9D9D9);
        canvas.drawRoundRect(track, radius, radius, paint);
        float cx = isChecked() ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), radius - inset, paint);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws for the new state; a tap reaches here too, since CompoundButton toggles through
        // setChecked.
        invalidate();
    }
}
