// Stand-in for ActionBar-PullToRefresh (not served by any registry): a FrameLayout that starts a
// refresh when it is pulled down: a downward drag that begins while none of its children can
// scroll further up and that covers the options' fraction of the layout's height. The refresh
// state then stays on until setRefreshComplete(); no pull starts while it is on.
// setRefreshing(true) sets the state without calling the listener.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private Options options = Options.create().build();
    private boolean pullable;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY = Float.NaN;  // NaN: no pull being tracked
    private boolean pulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setup(Options options, boolean pullable, OnRefreshListener listener) {
        this.options = options;
        this.pullable = pullable;
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return !Float.isNaN(downY);
    }

    // true while the gesture is a pull, so the layout takes it from its children
    private boolean track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = pullable && !refreshing && contentAtTop() ? event.getY() : Float.NaN;
                pulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(downY)) {
                    return false;
                }
                float dy = event.getY() - downY;
                if (dy > touchSlop) {
                    pulling = true;
                }
                if (pulling && dy >= options.refreshScrollDistance * getHeight()) {
                    downY = Float.NaN;
                    pulling = false;
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefreshStarted(this);
                    }
                    return true;
                }
                return pulling;
            default:
                downY = Float.NaN;
                pulling = false;
                return false;
        }
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }
}
