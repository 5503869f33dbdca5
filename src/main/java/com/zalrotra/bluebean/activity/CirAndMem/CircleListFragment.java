/*
 * Shows the user's circles in a pull-to-refresh list that loads more entries as the user scrolls
 * down. Entries cached in the host activity's preferences appear first, and onActivityCreated then
 * starts a refresh through loadCircles. The response handler appends results to the shared circles
 * list, writes them back to the cache and switches between the list and the empty tip view. offset
 * counts entries appended since the last reset and, with the last entry's start time, sets the
 * time cursor that getLoadTime puts in each request. isLoading and stopLoading bracket every
 * request, and setHeaderVisible shows the gray header and footer only while entries exist.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseFragmentActivity;
import com.zalrotra.bluebean.entity.CircleProxy;
import com.zalrotra.bluebean.entity.HistoryResult;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;
import com.zalrotra.bluebean.widget.hsloadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class CircleListFragment extends Fragment {
    

    /**
     * Stays null when the host is not a TopBackBaseFragmentActivity, because onAttach swallows the
     * failed cast; every use checks for null first.
     */
    private TopBackBaseFragmentActivity activity;

    private LoadMoreListView listView;
    private CircleListAdapter adapter;

    private LinearLayout emptyView;
    private TipsView loadingTip;
    private PullToRefreshLayout refreshLayout;
    /**
     * Number of entries appended since the last reset to zero; zero makes getLoadTime use the
     * current time instead of the last entry's start time.
     */
    private int offset = 0;
    /**
     * Handed to the list's load-more footer in stopLoading; only a successful response with code 0
     * sets it.
     */
    private boolean hasMore = false;
    /**
     * Passed to each adapter and to the cache. onActivityCreated replaces it with the cached list,
     * and a refresh clears it instead of replacing it.
     */
    private List<CircleProxy> circles = new ArrayList<CircleProxy>();

    private int scrollX, scrollY;

    /**
     * Called from each request's onStart. It shows the pull-to-refresh spinner and, only while no
     * entries exist, puts the loading tip in the empty view and hides the header and footer.
     */
    public void isLoading() {
        refreshLayout.setRefreshing(true);
        if (circles == null || circles.size() <=0) {
            emptyView.setVisibility(View.VISIBLE);
            setHeaderVisible(false);
            loadingTip.setLoading();
        }
    }
    /**
     * nonet is true only when called from onFail, so the list can show its no-network footer;
     * otherwise the footer is told through hasMore whether to offer more. With no entries, the tip
     * view gets the same flag and the list's onHide is called.
     */
    public void stopLoading(boolean nonet) {
        if (nonet) {
            listView.onLoadMoreFinishNoNet();
        } else {
            listView.onLoadMoreFinish(hasMore);
        }
        refreshLayout.setRefreshComplete();
        if (circles != null && circles.size() > 0) {
            emptyView.setVisibility(View.GONE);
            setHeaderVisible(true);

        } else {
            loadingTip.setBack(nonet);
            listView.onHide();
        }
    }


    private View headerView;
    private View footerView;

    public static CircleListFragment newInstance() {
        CircleListFragment mC = new CircleListFragment();

        return mC;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host of another type leaves activity null, and caching and error reporting are then
        // skipped.
        try {
            this.activity = (TopBackBaseFragmentActivity) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.activity_forlist,null);

        listView = (LoadMoreListView) view.findViewById(R.id.forlist_list);
        emptyView = (LinearLayout) view.findViewById(R.id.thetipdialog);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshlayout);

        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // Resetting offset first makes getLoadTime start from the current time and
                        // lets the success handler count appended entries from zero.
                        offset = 0;
                        loadCircles(true, 10);
                    }
                })
                .setup(refreshLayout);
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoad() {
                // Asks for five more entries than are shown. After a successful refresh, offset
                // equals circles.size(), so with 20 entries tsize is 25 and the hasMore check
                // compares the result size with 25 - 20 = 5.
                loadCircles(false, circles.size()+5);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // These are the view's own scroll offsets, not an item
                // position.
                if (i == SCROLL_STATE_IDLE) {
                    scrollX = absListView.getScrollX();
                    scrollY = absListView.getScrollY();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // Header and footer are attached once here, before any adapter is set. setHeaderVisible
        // later only hides or re-adds them.
        headerView = inflater.inflate(R.layout.a_gray_bar, null);
        listView.addHeaderView(headerView);
        footerView = inflater.inflate(R.layout.a_gray_line, null);
        listView.addFooterView(footerView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is written back as false on every resume, whichever branch runs, so setting it
        // causes exactly one reload from the first page.
        SharedPreferences sp=getActivity().getSharedPreferences("BeanCofig", Context.MODE_PRIVATE);
        boolean isNewMonment = sp.getBoolean("isNewMonment", false);
        if(isNewMonment){
            // 刷新
            sp.edit().putBoolean("isNewMonment", false).commit();
            offset = 0;
            loadCircles(true, 10);
        }else{
            sp.edit().putBoolean("isNewMonment", false).commit();
        }
        // Restores the offsets that were saved when scrolling last went idle.
        listView.scrollTo(scrollX, scrollY);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The tip lives inside emptyView; isLoading and stopLoading drive its state from then on.
        loadingTip = new TipsView(getActivity())
                .setTip(getString(R.string.Tp_nownocircle)).attachTo(emptyView, true);

        if (activity != null) {
            circles = activity.appPrefs.getCircles();
        }
        // A null or empty cache becomes a new list, so later add and clear calls have a list to
        // work on.
        if (circles == null || circles.size()<=0) {
            circles = new ArrayList<CircleProxy>();
        }
        // The cached circles show until loadCircles' onEnd sets a new adapter.
        adapter = new CircleListAdapter(getActivity(), 920, circles);
        listView.setAdapter(adapter);

        if (adapter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            setHeaderVisible(false);
        } else {
            emptyView.setVisibility(View.GONE);
            setHeaderVisible(true);
        }
        adapter.notifyDataSetChanged();

        // Starts a refresh only after the cached entries are already on screen.
        this.loadCircles(true, 10);

    }

    /**
     * Hiding leaves the header attached but gone and removes the footer. getHeaderViewsCount
     * therefore stays above zero, so showing again only changes the header's visibility; the
     * footer is re-added only when it is missing.
     */
    private void setHeaderVisible(boolean visible) {
        if (visible) {
            if (listView.getHeaderViewsCount() <= 0) {
                listView.addHeaderView(headerView);
            } else {
                headerView.setVisibility(View.VISIBLE);
            }
            if (listView.getFooterViewsCount() <= 0) {
                listView.addFooterView(footerView);
            }
        } else {
            headerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
        }
    }
    /**
     * When refresh is true, the response replaces the list and onEnd installs a new adapter; when
     * false, results are appended and the list goes to the existing adapter through setData. tsize
     * is the count sent in the request path.
     */
    private void loadCircles(final boolean refresh, final int tsize) {
        ResponseHandler circlesHandler = new ResponseHandler(HistoryResult.class) {

            @Override
            public void onStart() {
                super.onStart();
                isLoading();
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                HistoryResult mHistoryResult = (HistoryResult) obj;
                // Only code 0 updates the list; responses with any other code only end the loading state.
                switch (mHistoryResult.getCode()) {
                    case 0:

                        List<CircleProxy> cacheTimes = mHistoryResult
                                .getResult();

                        if (cacheTimes == null) {
                            cacheTimes = new ArrayList<CircleProxy>();
                        }
                        // Example: a refresh with tsize 10 and offset 0 that returns 7 entries
                        // gives 7 < 10, so hasMore is true; 10 entries give false.
                        if (cacheTimes.size() < tsize - offset) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }

                        // The list is cleared only after a code 0 response, so a failed refresh
                        // keeps the old entries on screen.
                        if (refresh && circles != null) {
                            circles.clear();
                        }
                        for (int i = 0; i < cacheTimes.size(); i++) {
                            circles.add(cacheTimes.get(i));
                            // offset follows the appended count, so after a refresh it equals
                            // circles.size().
                            offset++;
                        }
                        if (activity != null) {
                            // Writes the merged list back so that the next onActivityCreated
                            // starts from it.
                            activity.appPrefs.setCircles(circles);
                        }
                        if (adapter.getCount() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            setHeaderVisible(false);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            setHeaderVisible(true);
                        }

                        stopLoading(false);

                        break;
                    default:
                        stopLoading(false);
                        break;
                }
            }

            @Override
            public void onFail(Object obj) {
                super.onFail(obj);
                AppException appex = (AppException) obj;
                if (activity != null) {
                    activity.handleExpection(appex);
                }
                stopLoading(true);
            }
            @Override
            public void onEnd() {
                super.onEnd();
                // The choice depends only on refresh, not on the response: a load-more hands the
                // list to the current adapter, and a refresh builds and installs a new one.
                if (!refresh && adapter != null) {
                    adapter.setData(circles);
                } else {
                    // Any exception while building or installing the adapter is printed, and the
                    // previous adapter stays in place.
                    try {
                        adapter = new CircleListAdapter(getActivity(), 920,
                                circles);

                        if (adapter.getCount() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            setHeaderVisible(false);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            setHeaderVisible(true);
                        }
                        listView.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // The path carries the time cursor from getLoadTime followed by the requested count tsize.
        HttpManager.getInstance(getActivity()).get(getActivity(),
                "https://server.example:9443/mybiz/circles/MBGetUserCircles/"
                        + getLoadTime() + "/" + tsize, new RequestParams(), circlesHandler);

    }
    /**
     * Returns the request's time cursor. With offset zero, it is the current time plus a fixed
     * amount; otherwise it is the start time of the last entry in circles. If that lookup throws,
     * as on an empty list, the current time plus a different fixed amount is used.
     */
    private long getLoadTime() {
        long loadTime = 0;
        if (offset == 0) {
            loadTime = System.currentTimeMillis() + 1827387392L;
        } else {
            try {
                loadTime = circles.get(circles.size() - 1).getStartTime();
            } catch (Exception e) {
                loadTime = System.currentTimeMillis() + -1233789952L;
            }
        }
        return loadTime;
    }
}
