/*
 * Shows the companies kept in a local box cache as a list that is split into letter sections, and
 * brings that list up to date from the server in pages. The cache is read once when the activity
 * is created, and each resume starts an incremental fetch from the last saved time stamp. Each
 * page is merged into loadedContacts and into the cache. Full pages lead to the next request, and
 * the last page ends the run. When a run ends, the merged count is checked against the server's
 * total: a match saves the time stamp, and a mismatch clears everything and reloads once from
 * zero. applyContacts rebuilds the letter indexer, the sorted list and the adapter from whatever
 * list it is given.
 */
package com.zalrotra.bluebean.activity.tabmain.box;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.SectionCountIndexer;
import com.zalrotra.bluebean.adapter.SlimContactAdapter;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.ResultUserConnectedContacts;
import com.zalrotra.bluebean.fragments.BaseFragment;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.PinyinUtils;
import com.zalrotra.bluebean.widget.BladeView;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;
import com.zalrotra.bluebean.widget.drawer.TipsView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Lists the companies in the box, indexed by letter, cached locally and
 * refreshed incrementally from the server.
 */
public class BoxCompanyFragment extends BaseFragment {
    private PinnedHeaderListView listView;
    private BladeView letterView;
    private LinearLayout emptyTipView;
    private TipsView loadingTip;

    private PullToRefreshLayout refreshLayout;

    // Section titles of the letter index; the count per section is built in initIndexer
    private SectionCountIndexer indexer;
    /**
     * Per-section contact counts, indexed in parallel with sectionTitles; recomputed from scratch
     * on every initIndexer call.
     */
    private int[] sectionCounts;
    private String[] sectionTitles = {
            "☆",
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * The list handed to the adapter, holding the contacts of the last applyContacts call sorted
     * by PinyinUtils.
     */
    private List<ContactSlim> sortedContacts = null;
    private SlimContactAdapter contactAdapter;


    /**
     * Contacts read from the box cache in initBoxList; after that the working copy lives in
     * loadedContacts.
     */
    private List<ContactSlim> boxContacts = new ArrayList<ContactSlim>();
    /**
     * Working set: starts as a copy of the cache, then grows or is updated by mergeContacts, and
     * is cleared before a full reload. Its size is compared with the server's checkTotal.
     */
    private List<ContactSlim> loadedContacts = new ArrayList<ContactSlim>();



    /**
     * Time stamp from which contacts are fetched incrementally. It is saved
     * once the loaded contacts match the server's total. If they do not match,
     * the cache is cleared and everything is reloaded once from time stamp 0.
     */
    private long lastTimeStamp = 0;

    /**
     * Called from the request's onStart, so the pull-to-refresh bar and the tip view show progress
     * even when the fetch was not started by a pull.
     */
    public void isLoading() {
        refreshLayout.setRefreshing(true);
        loadingTip.setLoading();
    }

    /**
     * Ends the refresh indicator; nonet is passed to the tip view, true on failure paths and false
     * when the sync finished normally or returned no payload.
     */
    public void stopLoading(boolean nonet) {
        refreshLayout.setRefreshComplete();
        loadingTip.setBack(nonet);
    }

    public static BoxCompanyFragment newInstance() {
        BoxCompanyFragment fragment = new BoxCompanyFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.lvone_box_company, null);

        listView = (PinnedHeaderListView) view.findViewById(R.id.mListView);
        emptyTipView = (LinearLayout) view.findViewById(R.id.thetipdialog);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshlayout);
        letterView = (BladeView) view.findViewById(R.id.mLetterListView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tip view is attached to the empty-tip container and carries the "no liked company"
        // text shown when the list is empty.
        loadingTip =
                new TipsView(getActivity()).setTip(getString(R.string.tips_no_liked_company))
                        .attachTo(emptyTipView, true);
        // A pull on any child starts the same fetch that onResume starts.
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create().scrollDistance(0.4f).build())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        fetchRemoteContacts();
                    }
                })
                .setup(refreshLayout);
        // Restoring the saved time stamp makes the first request incremental, asking only for
        // changes since the last sync whose count matched the server total.
        lastTimeStamp =
                PreferenceStore.getSystemConfigSetInstance(getActivity())
                        .getBoxComTime();
        // Fresh lists each time the activity is created, so initBoxList copies the cache into an
        // empty loadedContacts.
        boxContacts = new ArrayList<ContactSlim>();
        loadedContacts = new ArrayList<ContactSlim>();
        initBoxList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the flag allows one full reload per resume if the counts do not match.
        needsReload = true;
        // Sets visibility from what the adapter already holds and wires the letter bar before the
        // network result arrives.
        setLetterListView();
        fetchRemoteContacts();
    }

    /**
     * Must run after the views are found and before any fetch result, because it creates the first
     * adapter that later calls reset or test for emptiness.
     */
    private void initBoxList() {
        boxContacts =
                BoxOperations.getBoxsCom(getActivity().getContentResolver());
        // A null result from the cache is treated as an empty list, so applyContacts still builds
        // an indexer and adapter and shows the empty tip.
        if (boxContacts == null) {
            boxContacts = new ArrayList<ContactSlim>();
        }
        for (ContactSlim c : boxContacts) {
            loadedContacts.add(c);
        }
        applyContacts(boxContacts, true);
        // The adapter is also the scroll listener, so it can follow the scroll position for the
        // pinned header.
        listView.setOnScrollListener(contactAdapter);
        listView.setPinnedHeaderView(LayoutInflater.from(
                getActivity().getApplicationContext()).inflate(
                R.layout.item_list_box_item, listView, false));
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(
                R.layout.a_gray_line, null));
    }

    /**
     * A null list only switches to the empty tip and leaves the indexer and adapter untouched. An
     * empty list shows the tip too, but still rebuilds them with zero entries. With reset true, or
     * with no adapter yet, a new adapter is created and attached; otherwise the existing adapter
     * is given the new list and indexer.
     */
    private synchronized void applyContacts(List<ContactSlim> contacts, boolean reset) {
        if (contacts == null) {
            letterView.setVisibility(View.INVISIBLE);
            emptyTipView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            if (contacts.size() <= 0) {
                letterView.setVisibility(View.INVISIBLE);
                emptyTipView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            } else {
                letterView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyTipView.setVisibility(View.GONE);
            }
            initIndexer(contacts);
            sortedContacts =
                    PinyinUtils.sortForSlimContact(contacts);
            if (contactAdapter == null || reset) {
                contactAdapter =
                        new SlimContactAdapter(getActivity(), indexer,
                        sortedContacts, sortedContacts);
                listView.setAdapter(contactAdapter);
                contactAdapter.notifyDataSetChanged();
            } else {
                contactAdapter.reset(sortedContacts, indexer);
            }
        }
    }

    /**
     * Each contact adds one to the bucket at the position of its initial in the letters string.
     * That string and sectionTitles both have 27 entries, so '#' lands in the first title and 'A'
     * to 'Z' land in their own letters. Example: names with initials B, B and Z give counts[2] = 2
     * and counts[26] = 1. A failing initial lookup leaves the contact under '#'.
     */
    public void initIndexer(List<ContactSlim> contacts) {
        sectionCounts = new int[sectionTitles.length];
        for (ContactSlim contact : contacts) {
            String sessionLetter = "#";
            try {
                sessionLetter =
                        PinyinUtils.getFirstChinese2(contact.getName());
            } catch (Exception e) {
            }
            String letters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            int pos = letters.indexOf(sessionLetter);
            sectionCounts[pos]++;
        }
        indexer = new SectionCountIndexer(sectionTitles, sectionCounts);
    }

    private long getLastTimeStamp() {
        return lastTimeStamp;
    }

    /**
     * Only moves the time stamp forward and reports whether it moved. Example: with lastTimeStamp
     * 100, a response stamp of 100 returns false and the paging loop stops even on a full page.
     */
    private boolean updateTimeStamp(long timeStamp) {
        boolean result = false;
        if (timeStamp > lastTimeStamp) {
            this.lastTimeStamp = timeStamp;
            result = true;
        }
        return result;
    }
    /**
     * Cleared when a count mismatch triggers the full reload, so a second mismatch in the same
     * resume ends with a retry toast instead of another reload.
     */
    private boolean needsReload = true;
    /**
     * Total reported by the last successful response; -1 until one arrives.
     */
    private int checkTotal = -1;

    /*
    HTTP REQUEST
     */
    private void fetchRemoteContacts() {
        // Skipped while the fragment is not attached, since getActivity would be null. The request
        // carries the current time stamp and a page size of 20.
        if (isAdded()) {
            String url =
                    "https://mobile.api.example:9443/mybiz/contacts/MBGetEnterpriseCnxContactsIncr/" +
                            getLastTimeStamp() + "/20";
            HttpManager.getInstance(getActivity())
                    .get(getActivity(),
                            url,
                            new RequestParams(),
                            new ResponseHandler(ResultBean.class) {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    isLoading();
                                }

                                @Override
                                public void onSuccess(Object t) {
                                    super.onSuccess(t);
                                    // A response may arrive after the fragment is detached; it is
                                    // then dropped without touching views.
                                    if (isAdded()) {
                                        ResultBean resultBean =
                                                (ResultBean) t;
                                        if (resultBean.getCode() == 0) {
                                            ResultUserConnectedContacts connectedContacts = JsonUtils
                                                    .getBean(resultBean.getResult(), ResultUserConnectedContacts.class);
                                            List<ContactSlim> contacts = connectedContacts == null
                                                    ? null : connectedContacts.getPayload();
                                            // A success code with no payload just ends the loading
                                            // state and leaves the list as it is.
                                            if (contacts == null) {
                                                stopLoading(false);
                                            } else {
                                                // checkTotal is stored before merging so the
                                                // end-of-run check compares against this response's
                                                // total.
                                                checkTotal = connectedContacts.getCheckTotal();
                                                mergeContacts(contacts);
                                                // Paging goes on only while the stamp advances and
                                                // the page is full. Example: 45 contacts from stamp
                                                // 0 come as pages of 20, 20 and 5; the third page is
                                                // short, so the run ends and 45 is compared with
                                                // checkTotal.
                                                if (updateTimeStamp(connectedContacts
                                                        .getTimeStamp()) && contacts.size() == 20) {
                                                    // Posting the next request queues it on the current
                                                    // thread's looper, so it starts after this callback
                                                    // returns instead of nesting inside it.
                                                    new Handler()
                                                            .post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    fetchRemoteContacts();
                                                                }
                                                            });
                                                } else {
                                                    // The run is complete; the merged count decides
                                                    // whether the incremental state can be trusted.
                                                    if (loadedContacts
                                                            .size() == checkTotal) {
                                                        // The time stamp is saved only when the counts
                                                        // match, so an incomplete sync is never recorded as
                                                        // the new starting point.
                                                        if (getActivity() != null) {
                                                            PreferenceStore
                                                                    .getSystemConfigSetInstance(
                                                                     getActivity())
                                                                    .setBoxComTime(
                                                                     getLastTimeStamp());
                                                        }
                                                        stopLoading(false);
                                                    } else {
                                                        // Mismatch: the first time in this resume, the
                                                        // cache, the in-memory list and the saved and
                                                        // current stamps are all reset, and a fetch from 0
                                                        // rebuilds everything. The second time, the loop
                                                        // stops and the user is asked to try again.
                                                        if (needsReload) {
                                                            needsReload = false;
                                                            if (isAdded()) {
                                                                BoxOperations
                                                                        .removeAllCom(
                                                                         getActivity()
                                                                          .getContentResolver());
                                                            }
                                                            // Clearing before the refetch keeps the reloaded
                                                            // pages from being merged into stale entries.
                                                            loadedContacts
                                                                    .clear();
                                                            PreferenceStore
                                                                    .getSystemConfigSetInstance(
                                                                     getActivity())
                                                                    .setBoxComTime(
                                                                     0L);
                                                            lastTimeStamp = 0L;
                                                            new Handler()
                                                                    .post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            fetchRemoteContacts();
                                                                        }
                                                                    });
                                                        } else {
                                                            stopLoading(true);
                                                            Toast.makeText(
                                                                    getActivity(),
                                                                    getString(
                                                                            R.string.please_try_again),
                                                                    Toast.LENGTH_LONG)
                                                                    .show();
                                                        }
                                                    }
                                                    // Runs at the end of each run branch, including just
                                                    // before a queued reload, where loadedContacts is
                                                    // empty and the list shows the empty tip until the
                                                    // pages arrive. It is not reached while more pages
                                                    // are queued, so the list is redrawn once per run.
                                                    applyContacts(
                                                            loadedContacts,
                                                            false);
                                                }
                                            }
                                        } else {
                                            // On a non-zero server code the reason is shown and
                                            // visibility follows whatever the adapter already
                                            // holds; cached data stays on screen.
                                            Toast.makeText(getActivity(),
                                                    resultBean.getErrorreason(),
                                                    Toast.LENGTH_SHORT).show();
                                            if (contactAdapter != null
                                                    && contactAdapter.getCount() > 0) {
                                                letterView
                                                        .setVisibility(View.VISIBLE);
                                                listView.setVisibility(View.VISIBLE);
                                                emptyTipView
                                                        .setVisibility(View.GONE);
                                            } else {
                                                letterView
                                                        .setVisibility(View.INVISIBLE);
                                                emptyTipView
                                                        .setVisibility(View.VISIBLE);
                                                listView.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }
                                }

                                // Transport or parsing failures arrive as an AppException;
                                // BaseFragment handles it, and the list keeps the cached contacts
                                // if there are any.
                                @Override
                                public void onFail(Object t) {
                                    super.onFail(t);
                                    if (isAdded()) {
                                        stopLoading(true);
                                        if (isAdded()) {
                                            AppException exception = (AppException) t;
                                            handleExpection(exception);
                                        }
                                        if (contactAdapter != null
                                                && contactAdapter.getCount() > 0) {
                                            letterView.setVisibility(View.VISIBLE);
                                            listView.setVisibility(View.VISIBLE);
                                            emptyTipView
                                                    .setVisibility(View.GONE);
                                        } else {
                                            letterView.setVisibility(View.INVISIBLE);
                                            emptyTipView
                                                    .setVisibility(View.VISIBLE);
                                            listView.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }

                                // The base end handling runs only while attached.
                                @Override
                                public void onEnd() {
                                    if (isAdded()) {
                                        super.onEnd();
                                    }
                                }
                            });
        }
    }

    /**
     * Also installs the letter-bar click handler; it reads the indexer field when a click occurs,
     * so it uses whatever indexer the last applyContacts built.
     */
    public void setLetterListView() {
        if (contactAdapter != null && contactAdapter.getCount() > 0) {
            letterView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.GONE);
        } else {
            letterView.setVisibility(View.INVISIBLE);
            emptyTipView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
        letterView.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                if (s != null) {
                    String letters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                    // The clicked letter is mapped through the same 27-character string as
                    // initIndexer, so section positions agree with the counted buckets.
                    int pos = letters.indexOf(s);
                    int position =
                            indexer.getPositionForSection(pos);
                    // A position of -1 from the indexer leaves the selection unchanged.
                    if (position != -1) {
                        // List headers come before the adapter rows, so the adapter position is
                        // shifted by their number.
                        if (listView.getHeaderViewsCount() > 0) {
                            position += listView.getHeaderViewsCount();
                        }
                        listView.setSelection(position);
                    }
                }
            }
        });
    }

    /**
     * Contacts already loaded (same cId) are updated, the others are added,
     * both in memory and in the box cache.
     */
    private void mergeContacts(List<ContactSlim> tmps) {
        // The cost is the page size times the loaded list size, because each incoming contact is
        // compared against every loaded one.
        if (isAdded()) {
            if (tmps == null || tmps.size() == 0) {
                return;
            }
            List<ContactSlim> appends =
                    new ArrayList<ContactSlim>();
            boolean appendIt;
            for (ContactSlim contact : tmps) {
                // Entries without a cId cannot be matched or stored by id and are dropped.
                if (contact == null || contact.getcId() == null) {
                    continue;
                }
                appendIt = true;
                // The scan does not stop at the first match, so every loaded entry with that cId
                // is updated in memory and in the cache.
                for (ContactSlim loaded : loadedContacts) {
                    if (loaded.getcId().equals(contact.getcId())) {
                        appendIt = false;
                        loaded.setContactSlim(contact);
                        BoxOperations.updateBox(contact, getActivity()
                                .getContentResolver(), getActivity());
                    }
                }
                if (appendIt) {
                    appends.add(contact);
                }
            }
            // New contacts go to the cache in one batch call and are then appended to
            // loadedContacts, so the in-memory list and the cache grow by the same items.
            BoxOperations.addBoxsCom(appends, getActivity()
                    .getContentResolver(), getActivity());
            loadedContacts.addAll(appends);
        }
    }

}
