/*
 * Adds pull-to-refresh and load-more to a list. The constructor builds a header whose inner
 * content starts at height 0 and a footer holding a hint, and adds both as unselectable list
 * items. onTouchEvent resizes the header while the list is dragged down at its top and counts
 * upward pulls at its end. On release it opens the header to full height and calls onRefresh,
 * collapses the header, or starts load more. refreshing and loading block repeat callbacks until
 * stopRefresh and stopLoadMore clear them.
 */
package com.zalrotra.bluebean.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.bluebean.activity.im.BlankListView;

/**
 * ListView with pull-down-to-refresh and load-more. Pulling the list down past the header's
 * height and letting go calls onRefresh, and the header stays open until stopRefresh. When load
 * more is enabled, tapping the footer or pulling up at the end of the list calls onLoadMore,
 * until stopLoadMore.
 */
public class XListView extends BlankListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The same listener under the other name some callers use.
     */
    public interface XListViewListener extends IXListViewListener {
    }

    /**
     * Finger movement is divided by this, so a 180 px drag grows the header by 100 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener listener;
    private final LinearLayout headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final LinearLayout footer;
    private final TextView footerHint;
    /**
     * Full header height, 60 dp; pulling beyond it arms the refresh.
     */
    private final int headerHeight;
    private final int loadMoreDistance;
    private boolean refreshing;
    private boolean loading;
    private boolean pullLoadEnable;
    private boolean footerRemoved;
    /**
     * -1 means no position is recorded yet; onTouchEvent then takes the current raw Y as the
     * start.
     */
    private float lastY = -1;
    /**
     * Total upward finger movement made while the last item is visible.
     */
    private float pullUp;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        loadMoreDistance = (int) (50 * density);

        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerTime = new TextView(context);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        // The content starts 0 high, so the header stays invisible until pulled; getHeaderHeight
        // and setHeaderHeight work on this height.
        header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerHint = new TextView(context);
        footerHint.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        footer.addView(footerHint);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);

        setHeaderState();
        // Load more starts off, with the footer hint hidden until setPullLoadEnable(true).
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    /**
     * Shows the header's texts at its left instead of centred.
     */
    public void setHeaderLeft() {
        headerContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerHint.setVisibility(enable ? VISIBLE : GONE);
        if (enable) {
            footerHint.setText("Load more");
        }
    }

    /**
     * Hides the footer until setPullLoadEnable(true) shows it again.
     */
    public void hideFooter() {
        // Only the hint is hidden; startLoadMore refuses to run while the hint is not visible.
        footerHint.setVisibility(GONE);
    }

    /**
     * Takes the footer out of the list for good; load more can then no longer start.
     */
    public void noFooter() {
        if (!footerRemoved) {
            footerRemoved = true;
            removeFooterView(footer);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        // Collapsing to 0 also resets the hint text, because refreshing is cleared first.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            // The text is reset only when a load was running.
            footerHint.setText("Load more");
        }
    }

    private void startLoadMore() {
        // Every guard must pass: no load running, load more enabled, footer still in the list and
        // its hint showing.
        if (loading || !pullLoadEnable || footerRemoved || footerHint.getVisibility() != VISIBLE) {
            return;
        }
        loading = true;
        footerHint.setText("Loading…");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Pushing the header back up can give a negative height, which is clamped to 0.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
        setHeaderState();
    }

    private void setHeaderState() {
        if (refreshing) {
            headerHint.setText("Refreshing…");
        } else if (getHeaderHeight() > headerHeight) {
            headerHint.setText("Release to refresh");
        } else {
            headerHint.setText("Pull down to refresh");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            // Covers gestures whose down event this method never received.
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // At the top and while not refreshing, the header grows on a downward pull and,
                // once open, shrinks on an upward one. Example: header 40 px, finger up 36 px
                // gives 40 + (int)(-20.0) = 20.
                if (getFirstVisiblePosition() == 0 && !refreshing && (getHeaderHeight() > 0 || dy > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (dy / PULL_RATIO));
                } else if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
                    pullUp -= dy;
                }
                break;
            // Up, cancel and every other action end the gesture, and lastY is cleared for the next
            // one.
            default:
                lastY = -1;
                // Released past full height, the header snaps to exactly 60 dp and a refresh
                // starts; released shorter, it collapses. While refreshing, it keeps its height.
                if (!refreshing && getHeaderHeight() > headerHeight) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                // An upward pull of more than 50 dp asks for more, still subject to the guards in
                // startLoadMore.
                if (pullUp > loadMoreDistance) {
                    startLoadMore();
                }
                pullUp = 0;
                break;
        }
        // The list still scrolls as usual; the header resizing happens alongside.
        return super.onTouchEvent(ev);
    }
}
