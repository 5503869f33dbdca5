/*
 * Shows the user's meetings as a pull-to-refresh list of cards with load-more paging, rendered by
 * MeetingCardAdapter. When the activity is created it first shows the meetings cached in the
 * host's appPrefs, then loadMeetings fetches a fresh first page. Pulling down repeats that fetch,
 * and reaching the end of the list fetches the next page, keyed by the last meeting's start time.
 * Each successful response is written back to the cache. onEnd then either rebuilds the adapter
 * after a refresh or notifies it after a page append. The meetings list, loadedCount and noMore
 * are shared by these callbacks and by removeCard.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.entity.MeetingSlim;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;
import com.zalrotra.bluebean.widget.hsloadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MeetingCardFragment extends Fragment {
    /**
     * Stays null when the host is not a BaseFragmentActivity; caching and error handling are then
     * skipped.
     */
    private BaseFragmentActivity activity;

    private LoadMoreListView listView;
    private LinearLayout emptyTip;
    private MeetingCardAdapter adapter;
    private PullToRefreshLayout refreshLayout;

    private TipsView tipDrawer;

    /**
     * The same list object the adapter reads, so adds, clears and removals here appear after
     * notifyDataSetChanged.
     */
    private List<MeetingSlim> meetings;

    /**
     * Counts meetings appended since the last refresh; it is subtracted from the requested size to
     * decide noMore.
     */
    private int loadedCount = 0;
    /**
     * finishLoading passes this to the list's load-more footer. Only a successful response sets
     * it, so a failed request keeps the previous value.
     */
    private boolean noMore = false;

    /**
     * Must run after onActivityCreated, because it uses emptyTip and adapter.
     */
    public void removeCard(String cardid) {
        if (meetings != null) {
            boolean removed = false;
            // Only the first meeting with a matching id is removed. The break stops the for-each
            // from stepping on over a list it just modified, which could throw
            // ConcurrentModificationException.
            for (MeetingSlim m : meetings) {
                if (m.getMeetingId()!=null&&m.getMeetingId().equals(cardid)) {
                    meetings.remove(m);
                    removed = true;
                    break;
                }
            }
            // No match means no change, so the cache and the views are left alone.
            if (!removed) {
                return;
            }
            if (meetings.isEmpty()) {
                emptyTip.setVisibility(View.VISIBLE);
            } else {
                emptyTip.setVisibility(View.GONE);
            }

            // Rewrites the cache, so the list read back in onActivityCreated no longer holds the
            // removed meeting.
            if (activity != null) {
                activity.appPrefs.setActMeets(meetings);
            }
            adapter.notifyDataSetChanged();

        }
    }


    public static MeetingCardFragment newInstance() {
        MeetingCardFragment fragment = new MeetingCardFragment();
        return fragment;
    }

    public MeetingCardFragment() {
        meetings = new ArrayList<MeetingSlim>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.activity = (BaseFragmentActivity) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclercard, null);
        listView = (LoadMoreListView) rootView.findViewById(R.id.recyclerview);
        emptyTip = (LinearLayout) rootView.findViewById(R.id.thetipdialog);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refreshlayout);

        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create().scrollDistance(0.4f).build()).allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // Resetting loadedCount makes the noMore threshold the full first page of
                        // 10.
                        loadedCount = 0;
                        loadMeetings(true, 10);
                    }
                })
                .setup(refreshLayout);

        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoad() {
                // Asks for five more than the number already held, starting after the last
                // meeting's start time.
                loadMeetings(false, meetings.size() + 5);
            }
        });

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

            // The tip drawer must exist before stopLoading below, which calls into it.
            tipDrawer = new TipsView(getActivity())
                    .setTip(getString(R.string.now_there_is_no_acts))
                    .attachTo(emptyTip, true);

            stopLoading(false);

            // Cached meetings show at once while the first network page is in flight.
            if(activity!=null) {
                meetings = activity.appPrefs.getActMeets();
            }
            if(meetings==null) {
                meetings = new ArrayList<MeetingSlim>();
            }
            if(meetings.size()<=0) {
                meetings = new ArrayList<MeetingSlim>();
            }
            adapter = new MeetingCardAdapter(getActivity(), meetings,true);
            if(adapter.getCount()<=0)
                emptyTip.setVisibility(View.VISIBLE);
            else {
                emptyTip.setVisibility(View.GONE);
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            loadedCount = 0;

            loadMeetings(true, 10);


    }

    /**
     * Shows the pull spinner and the tip's loading state. The empty tip stays visible only while
     * the list is empty.
     */
    public void isLoading() {
        refreshLayout.setRefreshing(true);
        tipDrawer.setLoading();
        if (meetings != null && meetings.size() > 0) {
            emptyTip.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * nonet goes to the tip drawer; it is true after a failed or rejected request.
     */
    public void stopLoading(boolean nonet) {
        refreshLayout.setRefreshComplete();
        tipDrawer.setBack(nonet);
        if (meetings != null && meetings.size() > 0) {
            emptyTip.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With refresh set, the fetch starts from time 0 and the reply replaces the list; otherwise
     * the reply is appended. tsize is the count requested from the server.
     */
    private void loadMeetings(final boolean refresh, final int tsize) {
        ResponseHandler handler = new ResponseHandler(ResultBean.class) {
            @Override
            public void onStart() {
                super.onStart();
                isLoading();
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);

                ResultBean rb = (ResultBean) obj;

                if (rb.getCode() == 0) {

                    List<MeetingSlim> cacheTimes = JsonUtils.getListBean(rb.getResult(), MeetingSlim.class);
                    if (cacheTimes == null) {
                        cacheTimes = new ArrayList<MeetingSlim>();
                    }
                    // Example: a refresh asks for 10 with loadedCount 0, and 7 results give 7 <
                    // 10, so noMore is set. With 10 held and loadedCount 10, a load-more asks for
                    // 15, and 3 results give 3 < 5, so noMore is set again.
                    if (cacheTimes.size() < (tsize - loadedCount)) {
                        noMore = true;
                    } else {
                        noMore = false;
                    }

                    // The list is cleared only once the reply is in hand, so the old cards stay
                    // visible during the request.
                    if (refresh && meetings != null) {
                        meetings.clear();
                        loadedCount = 0;
                    }

                    for (int i = 0; i < cacheTimes.size(); i++) {
                        meetings.add(cacheTimes.get(i));
                        loadedCount++;
                    }

                    if (activity != null) {
                        activity.appPrefs.setActMeets(meetings);
                    }

                    if(adapter.getCount()<=0)
                        emptyTip.setVisibility(View.VISIBLE);
                    else {
                        emptyTip.setVisibility(View.GONE);
                    }
                    stopLoading(false);

                } else {
                    // The isAdded check ensures getActivity has an activity for the toast.
                    if(isAdded()) {
                        Toast.makeText(getActivity(), "" + rb.getErrorreason(), Toast.LENGTH_LONG).show();
                        stopLoading(true);
                    }
                }
            }

            @Override
            public void onFail(Object obj) {
                super.onFail(obj);
                AppException appex = (AppException) obj;

                if(activity!=null) {
                    activity.handleExpection(appex);
                }
                stopLoading(true);
            }

            @Override
            public void onEnd() {
                super.onEnd();

                // A page append only needs the list reassigned and a redraw. A refresh or the
                // first load builds a fresh adapter and sets it on the list.
                if (!refresh && adapter != null) {
                    //更新了adapter的列表 唤醒刷新
                    adapter.meetingList = meetings;
                    adapter.notifyDataSetChanged();

                } else {
                    try {
                        //刷新或者第一次加载数据
                        adapter = new MeetingCardAdapter(getActivity(), meetings,true);
                        if(adapter.getCount()<=0)
                            emptyTip.setVisibility(View.VISIBLE);
                        else {
                            emptyTip.setVisibility(View.GONE);
                        }

                        listView.setAdapter(adapter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Runs on both branches, so the load-more footer always receives the current
                // noMore value.
                finishLoading();

            }
        };

        // The request path carries the last start time and the requested size. The start time is 0
        // for a refresh or an empty list.
        long lastStartID = getLastStartTime();
        if(refresh) lastStartID = 0;
        HttpManager.getInstance(getActivity()).get(
                getActivity(),
                "https://mobile.app.example:9443/mybiz/meetings/MBGetMeetingsForward/" + lastStartID + "/" + tsize ,
                new RequestParams(),
                handler
        );
    }
    /**
     * For an empty list the index is -1 and get throws. The exception is swallowed and 0 is
     * returned, the same value a refresh uses.
     */
    private long getLastStartTime() {
        long temp = 0;
        try {
            temp = meetings.get(meetings.size() - 1).getStartTime();
        } catch (Exception ex) {
        }
        return temp;
    }

    private void finishLoading() {
        finishLoadMore(noMore);
    }
    private void finishLoadMore(boolean nomore) {
        listView.onLoadMoreFinish(nomore);
    }
}
