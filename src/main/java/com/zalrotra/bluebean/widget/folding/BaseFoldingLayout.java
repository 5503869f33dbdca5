package com.zalrotra.bluebean.widget.folding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotra.bluebean.widget.folding.listener.FoldListener;

/**
 * Holder of one child view that subclasses draw folded. It keeps the fold settings: orientation,
 * number of folds, fold factor (0 flat, 1 fully folded) and the unfolded height, and tells its
 * FoldListener when folding starts (the factor leaves 0) and ends (the factor reaches 1).
 */
public class BaseFoldingLayout extends ViewGroup {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    protected Orientation orientation = Orientation.HORIZONTAL;
    protected int numberOfFolds = 2;
    protected float foldFactor = 0;
    protected int beginHeight = 0;
    private FoldListener foldListener;

    public BaseFoldingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setNumberOfFolds(int numberOfFolds) {
        this.numberOfFolds = Math.max(1, numberOfFolds);
        invalidate();
    }

    public void setFoldFactor(float factor) {
        factor = Math.max(0f, Math.min(1f, factor));
        float old = foldFactor;
        foldFactor = factor;
        if (foldListener != null) {
            if (old == 0 && factor > 0) {
                foldListener.onStartFold();
            }
            if (old < 1 && factor == 1) {
                foldListener.onEndFold();
            }
        }
        invalidate();
    }

    /**
     * The unfolded size along the fold direction; 0 means the child's own size.
     */
    public void setBeginHeight(int beginHeight) {
        this.beginHeight = beginHeight;
        invalidate();
    }

    public void setFoldListener(FoldListener foldListener) {
        this.foldListener = foldListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
