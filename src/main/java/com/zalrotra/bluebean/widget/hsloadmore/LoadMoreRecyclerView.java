/*
 * Asks an OnLoadMoreListener for the next page when a scroll reaches the end of a
 * LinearLayoutManager list or the footer bar is tapped. The loading and noMore flags block every
 * request, and loadEnabled blocks scroll requests. The caller must end each load with
 * onLoadMoreFinish or onLoadMoreFinishNoNet, because only these clear loading. The footer bar is
 * created here and fetched by LoadMoreAdapter, the only adapter setAdapter accepts. A caller's
 * scroll listener is wrapped: the internal listener forwards each event to it first, then checks
 * whether to load.
 */
package com.zalrotra.bluebean.widget.hsloadmore;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LoadMoreRecyclerView extends RecyclerView {

    private boolean loading = false;
    private boolean noMore = false;

    private boolean loadEnabled = true;

    private LoadMoreProgressBar loadMoreBar;

    private OnLoadMoreListener loadMoreListener;

    private OnScrollListener scrollListener;

    private int scrollState;
    private OnScrollListener internalScrollListener;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mLoadMoreListener) {
        this.loadMoreListener = mLoadMoreListener;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setOnScrollListener(OnScrollListener l) {
        // Replaces only the forwarded listener; the internal one registered in init stays in
        // place.
        this.scrollListener = l;
    }

    private void init(Context context) {
        loadMoreBar = new LoadMoreProgressBar(context);
        // Full width, with the height of whichever child is showing.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        loadMoreBar.setLayoutParams(params);
        initFooter();

        this.internalScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(recyclerView, newState);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 静止时刷新界面
                    recyclerView.invalidateItemDecorations();
                }
                // Stored after forwarding. The state starts as idle, so onScrolled calls made
                // while the list is neither dragging nor settling, such as after a layout, never
                // start a load.
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScrolled(recyclerView, dx, dy);
                }
                if (loadMoreBar != null) {
                    // Both counts include the footer. Example: 20 items plus the footer give 21,
                    // and with the first visible at 13 and 8 children, 13 + 8 >= 21, so the end is
                    // reached. When every row fits on screen the counts are equal, and only a tap
                    // can load.
                    int visibleItemCount = recyclerView.getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // The cast relies on setLayoutManager accepting only a LinearLayoutManager.
                    int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (loadMoreListener != null && visibleItemCount != totalItemCount) {
                        boolean loadMore = (firstVisibleItem + 1 - 1 + visibleItemCount >= totalItemCount) ? true : false;

                        if (loadEnabled && !noMore && !loading && loadMore && scrollState != SCROLL_STATE_IDLE && loadMoreListener != null) {
                            loadMoreBar.setLoading();
                            // Set before onLoad, so the scroll events that follow don't request
                            // the same page again.
                            loading = true;
                            loadMoreListener.onLoad();
                        }
                    }
                }
            }
        };
        super.setOnScrollListener(internalScrollListener);
    }

    /**
     * LoadMoreAdapter's constructor takes its footer from here.
     */
    public View getLoadMoreBar() {
        return loadMoreBar;
    }

    private void initFooter() {
        if (loadMoreBar != null) {
            //重新加载
            loadMoreBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap ignores loadEnabled, so it can retry after
                    // onLoadMoreFinishNoNet.
                    if (loadMoreListener != null && !loading && !noMore) {
                        loadMoreBar.setLoading();
                        loading = true;
                        loadMoreListener.onLoad();
                    }
                }
            });
        }
    }

    /**
     * 隐藏加载更多栏
     */
    public void onHide() {
        // Only the look changes; the flags stay, so a later scroll can still start a load.
        loadMoreBar.setEnd();
    }

    //加更多 -无网络
    public void onLoadMoreFinishNoNet() {
        loadEnabled = false;
        if (loadMoreBar != null) {
            loading = false;
            loadMoreBar.setDisconnected();
        }
    }

    //加更多
    public void onLoadMoreFinish(boolean nomore) {
        // While noMore is true, neither scrolling nor tapping loads, until this is called again
        // with false.
        noMore = nomore;
        loadEnabled = true;
        if (loadMoreBar != null) {
            loading = false;
            if (noMore) {
                loadMoreBar.setEnd();
            } else {
                loadMoreBar.setNormal();
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter fails this check too, so the adapter cannot be cleared through this
        // method.
        if (!(adapter instanceof LoadMoreAdapter)) {
            throw new RuntimeException("you need to use FooterListAdaper");
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // A null layout manager is rejected as well.
        if (!(layout instanceof LinearLayoutManager)) {
            throw new RuntimeException("you need to use linearlayoutmanager");
        }
        super.setLayoutManager(layout);
    }
}
