/*
 * Places children in wrapping rows. onMeasure walks the visible children in order, adding up their
 * widths with margins, and starts a new row when the next child would pass the width left after
 * padding. onLayout repeats the same walk to position them. Both passes must break rows at the
 * same children, so they share one rule: a row always takes its first child, even one wider than
 * the row. The layout params overrides give every child MarginLayoutParams, which both passes cast
 * to.
 */
package com.zalrotra.bluebean.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit in the width. Child margins are honoured.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With UNSPECIFIED width there is no limit, so MAX_VALUE keeps the row break test from
        // firing in practice and all children share one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int lineMax = maxWidth - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Zero used space is passed, so each child may measure as wide as the whole row; its
            // margins are added into w and h just below.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // lineWidth > 0 puts a child wider than the row on a row of its own rather than after
            // an empty row. Example: lineMax 100, children 60 and 50: lineWidth is 60, and 60 + 50
            // > 100, so the second child opens a new row.
            if (lineWidth > 0 && lineWidth + w > lineMax) {
                widest = Math.max(widest, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The last row is never closed inside the loop, so it is added here; with no visible
        // children both stay 0 and the size comes from padding and minimums.
        widest = Math.max(widest, lineWidth);
        totalHeight += lineHeight;

        int width = widest + getPaddingLeft() + getPaddingRight();
        int height = totalHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize caps the content size at an AT_MOST limit and replaces it with an EXACTLY
        // size.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right content edge in this view's own coordinates; x starts at the left padding, so rows
        // get the same usable width onMeasure used.
        int lineMax = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same rule as onMeasure, breaking only once the row holds a child, so the rows match
            // the measured height.
            if (x > getPaddingLeft() && x + w > lineMax) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The margin-inclusive cell starts at x, and the child itself is shifted in by its
            // left and top margins.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get their margins read from the attributes.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams
                ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    /**
     * False here makes ViewGroup convert the params through generateLayoutParams(LayoutParams), so
     * the MarginLayoutParams casts above hold.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
