/*
 * Shows one contact's timeline events in a list. Cached items from TimeLineRepository go into
 * timelines and are sorted newest first. Pages of up to 30 are then fetched from the server, with
 * pageTime as the cursor. Each page is filtered against the items already held by itemId, written
 * to the repository, merged in and re-sorted, and pageTime becomes the newest item's time. The
 * adapter shares the timelines list itself, so every change is made in place and followed by
 * notifyDataSetChanged.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.CardHistoryAdapter;
import com.zalrotra.bluebean.cache.history.TimeLineRepository;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.TimelineItemProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ContactEventActivity extends SwipeBackActivity {

    private List<TimelineItemProxy> timelines;

    private ListView listView;

    private ProgressBar progressBar;

    private String contactUid;

    private CardHistoryAdapter adapter;

    /**
     * -1 means unset; getPageTime turns any negative value into the current time on first use.
     */
    private long pageTime = -1;

    /**
     * Set true in onStart and false in onEnd of each request.
     */
    private boolean loading = false;

    /**
     * Set false once a page comes back with fewer than 30 items.
     */
    private boolean hasMore = true; // 是否有更多数据

    @Override
    protected void setupLayout() {
        setContentView(R.layout.contact_detail_event_activity);
    }

    @Override
    protected void initTitleBar() {
        titleTextView.setText(getString(R.string.socialty));
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void findViews() {
        listView = (ListView) findViewById(R.id.thelistview);
        progressBar = (ProgressBar) findViewById(R.id.pross);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        // A fresh list is made here; the adapter later receives this same instance.
        timelines = new ArrayList<TimelineItemProxy>();
        List<TimelineItemProxy> lt = TimeLineRepository.getTimeLineByUid(contactUid, getContentResolver());
        if (lt != null) {
            timelines.addAll(lt);
        }
        sortTimelines();

        // Without a "uid" extra the activity finishes; nothing after this line in loadData depends
        // on the value.
        contactUid = getIntent().getStringExtra("uid");
        if (contactUid == null) {
            finish();
        }
    }

    @Override
    protected void setupAdapter() {
        // The adapter holds the same list that sortTimelines clears and refills, so
        // notifyDataSetChanged is enough to show later changes.
        adapter = new CardHistoryAdapter(this, timelines);
        listView.setAdapter(adapter);
        List<TimelineItemProxy> lt = TimeLineRepository.getTimeLineByUid(contactUid, getContentResolver());
        if (lt != null) {
            timelines.addAll(lt);
        }
        sortTimelines();
        adapter.notifyDataSetChanged();
        requestEvents();
    }

    /**
     * Sorts newest first by keying on the negated time, and returns the newest item's time, or -1
     * when the list is empty. On a key tie, the later item's key is bumped by 1 until free. Example: times
     * 1000, 2000, 1000 give keys -1000, -2000, -999, so the order is 2000, 1000, 1000.
     */
    private long sortTimelines() {
        long temp = -1;
        if (timelines != null) {
            HashMap<Long, TimelineItemProxy> hashmap = new HashMap<Long, TimelineItemProxy>();
            long[] time = new long[timelines.size()];
            for (int i = 0; i < timelines.size(); i++) {
                Long t = -timelines.get(i).getTimeLineTime();
                while (hashmap.containsKey(t)) {
                    t = t + 1;
                }
                hashmap.put(t, timelines.get(i));
                time[i] = t;
            }
            Arrays.sort(time);
            try {
                temp = hashmap.get(time[0]).getTimeLineTime();
            } catch (Exception e) {

            }
            List<TimelineItemProxy> resultlist = new ArrayList<TimelineItemProxy>();
            for (int i = 0; i < time.length; i++) {
                resultlist.add(hashmap.get(time[i]));
            }
            // Refilled in place rather than reassigned, so the adapter's reference stays valid.
            timelines.clear();
            timelines.addAll(resultlist);
        }
        return temp;
    }

    private void requestEvents() {
        // GET path built from contactUid, the page time and a page size of 30; on the first
        // request the page time is the current time.
        HttpManager.getInstance(this).get(this, "https://api.service.example:9443/mybiz/contacts/MBGetEventsByUId/" + contactUid + "/" + getPageTime() + "/" + 30,
                new RequestParams(), new ResponseHandler(ResultBean.class) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loading = true;
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        ResultBean rb = (ResultBean) obj;
                        if (rb.getCode() == 0) {
                            List<TimelineItemProxy> timetemp = JsonUtils.getListBean(rb.getResult(), TimelineItemProxy.class);
                            // A page of 29 or fewer ends paging; exactly 30 keeps hasMore true.
                            if (timetemp.size() < 30) {
                                hasMore = false;
                            }
                            addNewTimelines(timetemp);
                            // pageTime becomes the newest time in the merged list. If the list is
                            // empty, sortTimelines returns -1, and getPageTime turns that back
                            // into the current time on the next request.
                            setPageTime(sortTimelines());
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(ContactEventActivity.this, rb.getErrorreason(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        super.onFail(obj);
                        // Assumes the failure object is an AppException; any other type throws
                        // ClassCastException here.
                        handleExpection((AppException) obj);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private long getPageTime() {
        // Any negative value, including the initial -1, is replaced by the current time and kept
        // for later calls.
        if (pageTime < 0) {
            pageTime = System.currentTimeMillis();
        }
        return pageTime;
    }

    private void setPageTime(long time) {
        pageTime = time;
    }

    /**
     * Drops null items and items with a null contactId, plus any item whose itemId equals one
     * already in timelines. Items within the same incoming page are not compared with each other,
     * so two with the same itemId are both kept.
     */
    private void addNewTimelines(List<TimelineItemProxy> list) {
        List<TimelineItemProxy> toAdd = new ArrayList<TimelineItemProxy>();
        boolean add;
        for (TimelineItemProxy sadd : list) {
            if (sadd != null && sadd.getContactId() != null) {
                add = true;
                if (timelines != null) {
                    for (TimelineItemProxy snew : timelines) {
                        if (snew.getItemId().equals(sadd.getItemId())) {
                            add = false;
                        }
                    }
                }
                if (add) {
                    toAdd.add(sadd);
                }
            }
        }
        // New items are written to the repository under contactUid before joining the in-memory
        // list; an empty toAdd is still passed.
        TimeLineRepository.addTimeLine(toAdd, contactUid, getContentResolver(), getApplicationContext());
        timelines.addAll(toAdd);
    }
}
