package com.zalrotra.bluebean.widget.folding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws its child like a folded strip of paper: the child is cut into numberOfFolds equal
 * segments along the fold direction, each squeezed by (1 - foldFactor), with every other segment
 * shaded darker the further it is folded.
 */
public class FoldingLayout extends BaseFoldingLayout {

    private final Paint shadePaint = new Paint();

    public FoldingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(Color.BLACK);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() == 0 || foldFactor == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        if (foldFactor == 1) {
            return;
        }
        View child = getChildAt(0);
        boolean vertical = orientation == Orientation.VERTICAL;
        int full = vertical ? (beginHeight > 0 ? beginHeight : child.getHeight()) : child.getWidth();
        float src = (float) full / numberOfFolds;
        float dst = src * (1 - foldFactor);
        for (int i = 0; i < numberOfFolds; i++) {
            int save = canvas.save();
            if (vertical) {
                canvas.clipRect(0, i * dst, getWidth(), (i + 1) * dst);
                canvas.translate(0, i * dst);
                canvas.scale(1, dst / src);
                canvas.translate(0, -i * src);
            } else {
                canvas.clipRect(i * dst, 0, (i + 1) * dst, getHeight());
                canvas.translate(i * dst, 0);
                canvas.scale(dst / src, 1);
                canvas.translate(-i * src, 0);
            }
            drawChild(canvas, child, getDrawingTime());
            canvas.restoreToCount(save);
            shadePaint.setAlpha((int) (foldFactor * (i % 2 == 0 ? 60 : 140)));
            if (vertical) {
                canvas.drawRect(0, i * dst, getWidth(), (i + 1) * dst, shadePaint);
            } else {
                canvas.drawRect(i * dst, 0, (i + 1) * dst, getHeight(), shadePaint);
            }
        }
    }
}
