/*
 * Shows every adapter item side by side in one row that scrolls, without recycling views. The
 * DataSetObserver sets dataChanged and requests a layout. The next onMeasure then drops all child
 * views, asks the adapter for fresh ones and measures them, and onLayout places them end to end
 * and clamps the scroll to the new content width. A touch scrolls the row through scrollTo once it
 * moves past the touch slop. A tap without a drag goes to the item under it through
 * performItemClick, or else to the plain click listener.
 */
package com.zalrotra.bluebean.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * AdapterView that lays every item of its adapter out in one row and scrolls it sideways by
 * dragging. Items are not recycled: the lists shown in it are short.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private OnClickListener clickListener;
    /**
     * Starts true so the first measure pass builds the children from the adapter.
     */
    private boolean dataChanged = true;
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    /**
     * Both notifications rebuild every child on the next measure; no item view is kept across a
     * data change.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts scrolled to its first item.
        scrollTo(0, 0);
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Child index equals adapter position because items are added in order; a position out of
        // range gives null and is ignored.
        View child = getChildAt(position);
        if (child != null) {
            // Clamped so that choosing a late item cannot scroll past the end of the content.
            scrollTo(clampScroll(child.getLeft()), 0);
        }
    }

    /**
     * AdapterView refuses click listeners; this one is called for a tap that no item consumed.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            // The InLayout variants add and remove views without requesting another layout during
            // this pass.
            removeAllViewsInLayout();
            int count = adapter == null ? 0 : adapter.getCount();
            for (int i = 0; i < count; i++) {
                // No convertView is passed, so the adapter builds a new view for every position.
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // lp.height is not read when measuring; the height spec below comes from this
                    // view's own mode.
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
            dataChanged = false;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With an exact height every child gets that same exact spec; otherwise children measure
        // freely and the tallest sets the height.
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Only a positive pixel width is honoured; WRAP_CONTENT and MATCH_PARENT are negative
            // constants and both become UNSPECIFIED, so such items take their natural width.
            int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : tallest + getPaddingTop() + getPaddingBottom();
        // Width is the parent's size for AT_MOST or EXACTLY and the suggested minimum only when
        // unspecified; the items never widen it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit edge to edge at their measured size, with no gaps or margins.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Re-clamping keeps the scroll inside the content after a change: content shrinking from
        // 900 to 500 px in a 400 px view gives a max of 100, so a scroll of 300 drops to 100.
        scrollTo(clampScroll(getScrollX()), 0);
    }

    private int clampScroll(int x) {
        // The children run in order from the left padding, so the last one's right edge plus the
        // right padding is the content width.
        int contentWidth = getChildCount() == 0 ? 0
                : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
        // max is at least 0, so content narrower than the view stays at scroll 0.
        int max = Math.max(0, contentWidth - getWidth());
        return Math.max(0, Math.min(x, max));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture from children only after horizontal movement beyond the slop;
                // lastX is reset here so scrolling starts without a jump.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down event keeps the rest of the gesture coming here when
                // no child took it.
                downX = lastX = ev.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving left makes lastX - x positive, which raises scrollX and
                    // moves the content left.
                    scrollTo(clampScroll(getScrollX() + (int) (lastX - ev.getX())), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Children keep their unscrolled positions, so the scroll offset is added to
                    // turn the tap into content coordinates.
                    int x = (int) ev.getX() + getScrollX();
                    boolean consumed = false;
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (x >= child.getLeft() && x < child.getRight()) {
                            consumed = performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                    // A tap between or past the items, or on an item with no item click listener,
                    // falls through to the plain click listener.
                    if (!consumed && clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
