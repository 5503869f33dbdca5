/*
 * EditText that draws dashed, notepad-style rules behind its text. It draws three rules beyond the
 * current line count so the area below the last line is ruled too.
 */
package com.zalrotra.bluebean.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalrotra.bluebean.R;

public class LineEditText extends EditText {
	private Paint linePaint = new Paint();
	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(context.getResources().getColor(R.color.gray_smoke));
        // Dashes 10 px on and 10 px off, with a phase of 10.
        PathEffect effects = new DashPathEffect(new float[] { 10, 10, 10, 10}, 10);
        linePaint.setPathEffect(effects);
	}
	@SuppressLint("NewApi")
	@Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int rigth = getPaddingRight();
        int top = getPaddingTop();

        int lineCount = this.getLineCount()+3;
        float txtSize = this.getTextSize();
        // Example: top padding 20 and text size 36 give baseDis 26. With line height 48, the first
        // rule lies at 13 + 48 = 61.
        float baseDis =  top + txtSize / 6;
        float height = this.getLineHeight();
        for(int i=1;i<=lineCount;i++){
        	canvas.drawLine(left, baseDis/2+i * height, this.getWidth() - rigth, baseDis/2 + i * height, linePaint);
        }
        // Called after the rules are drawn, so the text paints over them.
        super.onDraw(canvas);
    }
}
