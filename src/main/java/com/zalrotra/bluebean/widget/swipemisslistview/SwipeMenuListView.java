/*
 * Wraps the adapter it is given so that each row comes back as a MenuRow: the adapter's view, plus
 * a strip of buttons laid out past its right edge, shown by shifting both to the left.
 * onInterceptTouchEvent records the down point and the touched row, and closes an open menu on any
 * other touch. startDrag claims a mostly horizontal move, and onTouchEvent then moves the row and
 * snaps it open or shut on release. openRow names the row left open; getView and button clicks
 * clear it when that row closes or is rebound.
 */
package com.zalrotra.bluebean.widget.swipemisslistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left on a horizontal drag to uncover a menu of buttons made by the
 * MenuCreator. A drag released past half the menu's width leaves it open; tapping a button calls
 * the OnMenuItemClickListener, and the menu closes unless the listener returns true. A touch
 * anywhere else closes an open menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * Returns true to keep the menu open.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private MenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    /**
     * The row left open after the last drag, or null.
     */
    private MenuRow openRow;
    /**
     * The row under the current gesture's down point. It is null when the down missed every
     * MenuRow, and then startDrag never starts a drag.
     */
    private MenuRow touchRow;
    private float downX;
    private float downY;
    /**
     * The touched row's offset at the down, so that a drag on an open row continues from where the
     * menu stands.
     */
    private int downOffset;
    private boolean dragging;
    /**
     * Set when a down only closed an open menu; onTouchEvent then consumes the rest of that
     * gesture up to its up or cancel.
     */
    private boolean swallow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the previous adapter are no longer this list's, so none of them stays counted as
        // open.
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                swallow = false;
                touchRow = rowAt((int) downX, (int) downY);
                downOffset = touchRow == null ? 0 : touchRow.offset;
                // The menu shows over the row's rightmost offset pixels. Example: row width 1080
                // and offset 300, so a down at x 800 (at least 780) lands on the menu and leaves
                // it open.
                boolean onOpenMenu = touchRow != null && touchRow == openRow
                        && downX >= openRow.getWidth() - openRow.offset;
                // Any other down while a menu is open shuts the menu and takes the whole gesture
                // away from the children, so that tap does nothing else.
                if (openRow != null && !onOpenMenu) {
                    openRow.setOffset(0);
                    openRow = null;
                    swallow = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting here takes the gesture away from a child, such as a clickable view
                // inside the row, once the move is a horizontal drag.
                if (startDrag(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (swallow) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallow = false;
            }
            return true;
        }
        // A drag can also begin here, when no child took the down and the list itself gets the
        // events.
        if (action == MotionEvent.ACTION_MOVE && !dragging && startDrag(ev)) {
            // The list stops treating the gesture as a press or a scroll.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (dragging) {
            if (action == MotionEvent.ACTION_MOVE) {
                // The offset grows as the finger moves left. Example: downOffset 0 and the finger
                // 120 px left of the down point give offset 120; setOffset clamps it to the menu
                // width.
                touchRow.setOffset(downOffset - (int) (ev.getX() - downX));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragging = false;
                // Snap example: with a 300 px menu, a release at offset 160 (over 150) opens the
                // menu fully, and a release at 140 shuts it.
                boolean open = touchRow.offset > touchRow.menuWidth() / 2;
                touchRow.setOffset(open ? touchRow.menuWidth() : 0);
                openRow = open ? touchRow : null;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // A drag starts only on a MenuRow with a non-empty menu, after a move past the slop that
        // is more horizontal than vertical, so vertical moves stay list scrolls. Either direction
        // counts, so dragging right on an open row closes it.
        if (!dragging && touchRow != null && touchRow.menuWidth() > 0
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private MenuRow rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition gives an adapter position, while child indices count from the first
        // visible position. Headers or footers that are not MenuRows give null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private void onMenuClick(MenuRow row, int index) {
        // With no listener the answer is false, so the menu closes.
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.setOffset(0);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    /**
     * A row: the adapter's view, with the menu laid out just past its right edge. Both are
     * shifted left by offset pixels to show the menu.
     */
    private class MenuRow extends ViewGroup {

        final View content;
        final SwipeMenu menu;
        final LinearLayout menuView;
        int position;
        /**
         * Pixels the row is shifted left, kept between 0 and menuWidth by setOffset.
         */
        int offset;

        MenuRow(Context context, View content, SwipeMenu menu) {
            super(context);
            this.content = content;
            this.menu = menu;
            addView(content);
            menuView = new LinearLayout(context);
            // One centred TextView per item, in item order, each as wide as its item and as tall
            // as the row.
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(context);
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.setTextColor(item.getTitleColor());
                button.setGravity(Gravity.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClick(MenuRow.this, index);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        /**
         * Sum of the item widths. It is 0 for an empty menu, which startDrag treats as no menu.
         */
        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        void setOffset(int offset) {
            // Clamp example with a 300 px menu: -50 becomes 0 and 420 becomes 300.
            this.offset = Math.max(0, Math.min(offset, menuWidth()));
            // Only the translation changes, so layout stays put and the menu slides in exactly as
            // far as the content slides out.
            content.setTranslationX(-this.offset);
            menuView.setTranslationX(-this.offset);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            // Height is the content's fixed layout height when it sets one, and otherwise
            // unspecified so the content takes its own height; width is always the row's full
            // width.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            // The menu gets exactly its summed width and the content's height, so the buttons
            // match the row.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // The menu starts at the row's right edge and comes into view only as offset
            // translates it in.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /**
     * Hands the wrapped adapter's views back inside MenuRows; everything else passes through.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a recycled MenuRow is reused; its content goes to the wrapped adapter as that
            // adapter's convertView.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            // A new row is built when nothing was recycled, or when the wrapped adapter returned a
            // view other than the one offered. MenuCreator runs once per new row, so each row
            // holds its own SwipeMenu.
            if (row == null || row.content != content) {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(parent.getContext(), content, menu);
            }
            row.position = position;
            // A bound row always starts closed. If it was the open row, it now shows another
            // position, so openRow forgets it.
            row.setOffset(0);
            if (openRow == row) {
                openRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass straight through, so the list recycles a MenuRow only into a
            // position whose content has the same type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
