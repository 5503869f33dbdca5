/*
 * Draws a column of index labels spaced evenly over the padded height and maps the y position of
 * each touch to a label. While the finger is down, it reports a label to the listener only when
 * the index differs from the last one, and draws the chosen label in bold. Lifting or cancelling
 * the touch clears the choice.
 */
package com.zalrotra.bluebean.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A–Z index bar. Touching or dragging over it reports the letter under the finger, once
 * per change of letter.
 */
public class BladeView extends View {

    public interface OnItemClickListener {
        void onItemClick(String s);
    }

    /**
     * There are 27 entries, "#" followed by A to Z. Entry 0 can be replaced through putDef; the
     * rest never change.
     */
    private String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private OnItemClickListener listener;
    /**
     * Index of the label under the finger, or -1 when nothing is held. It stops repeated reports
     * while the finger drags within one label.
     */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Sets the label of the first entry, the one for names that start with no letter ("#" by
     * default).
     */
    public void putDef(String def) {
        letters[0] = def;
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.length; i++) {
            // Centres each label vertically in its slot: ascent is negative, so subtracting half
            // of ascent plus descent moves the baseline down to the middle of the text.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (paint.ascent() + paint.descent()) / 2;
            paint.setFakeBoldText(i == choose);
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example with a 540-pixel bar, no padding and 27 labels: y = 100 gives 100/540*27 = 5,
        // which is "E". A y below the bar gives 27 or more and is ignored, and a zero height gives
        // -1.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * letters.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Containers that slide sideways must not take a drag along the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
            // ACTION_DOWN falls through to this case, so the first touch reports its label too.
            case MotionEvent.ACTION_MOVE:
                if (index != choose && index >= 0 && index < letters.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onItemClick(letters[index]);
                    }
                    invalidate();
                }
                // Returning true on the down event keeps the following move and up events coming
                // to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 means that touching the same label again reports it again.
                choose = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
