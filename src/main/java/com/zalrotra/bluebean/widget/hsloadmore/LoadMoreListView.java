package com.zalrotra.bluebean.widget.hsloadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.zalrotra.bluebean.activity.im.BlankListView;

/**
 * List view that adds a progress bar as its last footer and calls OnLoadMoreListener when a scroll
 * reaches the end. Every onLoad must be answered with onLoadMoreFinish or onLoadMoreFinishNoNet,
 * because until then loading stays true and scrolling starts no further load.
 */
public class LoadMoreListView extends BlankListView implements AbsListView.OnScrollListener {

    private boolean loading = false;
    private boolean noMore = false;

    private boolean loadEnabled = true;

    private LoadMoreProgressBar loadMoreBar;

    private OnLoadMoreListener loadMoreListener;

    private OnScrollListener scrollListener;

    private int scrollState;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mLoadMoreListener) {
        this.loadMoreListener = mLoadMoreListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The caller's listener is only stored and then forwarded from onScrollStateChanged and
        // onScroll. This view must remain the real scroll listener, which init registers.
        this.scrollListener = l;
    }

    private void init(Context context){
        loadMoreBar = new LoadMoreProgressBar(context);
        // A list holds its footers with its own layout params; ListView casts to them in layout.
        AbsListView.LayoutParams params=new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        loadMoreBar.setLayoutParams(params);
        initFooter();

        // This goes through super, because the override above would only store the listener.
        super.setOnScrollListener(this);
    }

    // 添加footer，点击footer时加载更多
    private void initFooter(){
        if(loadMoreBar != null){
            addFooterView(loadMoreBar);
            //重新加载
            loadMoreBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap ignores loadEnabled. After onLoadMoreFinishNoNet it is the only way
                    // to start another load.
                    if(loadMoreListener!=null&&!loading&&!noMore){
                        loadMoreBar.setLoading();
                        loading=true;
                        loadMoreListener.onLoad();
                    }
                }
            });
        }
    }

    @Override
    public void addFooterView(View v) {
        // 保证他是最后一个
        super.addFooterView(v);
        // The bar must stay the last footer, so it is removed and added again after any new
        // footer. Without an adapter removeFooterView drops the bar yet returns false, so it is
        // then added again too; the bar itself is not taken out and put back.
        if (v != loadMoreBar && (removeFooterView(loadMoreBar) || getAdapter() == null)) {
            super.addFooterView(loadMoreBar);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollListener!=null)
            scrollListener.onScrollStateChanged(view, scrollState);
        // The state is stored after forwarding, so the onScroll calls that
        // follow see it.
        if(scrollState==SCROLL_STATE_IDLE){// 静止时刷新界面
            view.invalidateViews();
        }
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if(scrollListener!=null)
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        if(loadMoreBar!=null&&loadMoreListener!=null){
            // When every row fits on screen, scrolling never loads and only a tap on the bar can.
            // totalItemCount includes the footer. Example: 20 rows plus the bar make 21, and first
            // 15 with 6 visible gives 21 >= 21, which triggers a load.
            if(visibleItemCount!=totalItemCount){
                boolean loadMore=(firstVisibleItem+1-1+visibleItemCount>=totalItemCount)?true:false;

                // onScroll also fires without user scrolling, so the non-idle check limits
                // automatic loads to active scrolls.
                if(loadEnabled&&!noMore&&!loading&&loadMore&&scrollState!=SCROLL_STATE_IDLE&&loadMoreListener!=null){
                    loadMoreBar.setLoading();
                    loading=true;
                    loadMoreListener.onLoad();
                }
            }
        }
    }

    /**
     * 隐藏加载更多栏
     */
    public void onHide(){
        // This changes only what the bar shows. The loading and noMore flags are left as they are.
        loadMoreBar.setEnd();
    }

    //加更多 -无网络
    public void onLoadMoreFinishNoNet(){
        // Scroll loading stays off until the next onLoadMoreFinish. The bar shows the retry text
        // meanwhile.
        loadEnabled = false;
        if(loadMoreBar!=null){
            loading=false;
            loadMoreBar.setDisconnected();
        }
    }

    //加更多
    public void onLoadMoreFinish(boolean nomore){
        noMore=nomore;
        loadEnabled = true;
        if(loadMoreBar!=null){
            loading=false;
            if(noMore){
                loadMoreBar.setEnd();
            } else {
                loadMoreBar.setNormal();
            }
        }
    }

}
