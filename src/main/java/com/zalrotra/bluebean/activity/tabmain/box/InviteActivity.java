/*
 * Shows a paged list of device contacts from the server, leaving out the current user, with
 * pull-to-refresh and load-more paging. initData loads the saved invite set and builds the adapter
 * over the shared contacts list, then calls syncDeviceContacts. The first page of 20 is requested
 * only when that sync reports success. Refresh and load-more both go through loadContacts, which
 * moves the offset and calls stopLoading so the list footer and the empty tip match the data.
 * Results returned from other screens update one adapter row, and the invite set is written back
 * to prefs in onDestroy.
 */
package com.zalrotra.bluebean.activity.tabmain.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.RequestCallback;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.DeviceContactProxy;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;
import com.zalrotra.bluebean.widget.hsloadmore.OnLoadMoreListener;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class InviteActivity extends SwipeBackFragmentActivity {

    /**
     * The same list instance is handed to the adapter in initData, so loadContacts changes it in
     * place with clear and addAll and then notifies the adapter.
     */
    private List<DeviceContactProxy> contacts;
    private InviteFriendAdapter inviteAdapter;
    private RequestCallback requestCallback;

    private LinearLayout tipLayout;
    private PullToRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    /**
     * Read from appPrefs in initData, shared with the adapter, and stored back in onDestroy.
     */
    private Set<String> inviteSet;

    private TipsView tipsView;

    /**
     * Counts rows the server has returned so far, and becomes the next page's start index in the
     * request URL; reset to 0 on every refresh.
     */
    private int offset = 0;
    private boolean hasMore = false;

    /**
     * The tip layout is shown whenever contacts is null or empty; initData calls this before
     * contacts is created, so the first call always shows it.
     */
    public void isLoading() {
        refreshLayout.setRefreshing(true);
        tipsView.setLoading();
        if (contacts != null && contacts.size() > 0)
            tipLayout.setVisibility(View.GONE);
        else
            tipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * nonet true puts the list footer into its no-network state; otherwise onLoadMoreFinish gets
     * the current hasMore.
     */
    public void stopLoading(boolean nonet) {
        refreshLayout.setRefreshComplete();
        tipsView.setBack(nonet);
        if(nonet) listView.onLoadMoreFinishNoNet();
        else listView.onLoadMoreFinish(hasMore);
        if (contacts != null && contacts.size() > 0)
            tipLayout.setVisibility(View.GONE);
        else
            tipLayout.setVisibility(View.VISIBLE);
    }

    @Override protected void initLayout() {
        setContentView(R.layout.box_activity_layout);
    }

    @Override protected void initTitle() {
        titleTextView.setText(getString(R.string.hbox_friend));
    }

    @Override protected void initViews() {
        tipLayout = (LinearLayout) findViewById(R.id.thetipdialog);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshlayout);
        listView = (LoadMoreListView) findViewById(R.id.mListView);
    }


    @Override protected void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                InviteActivity.this.finish();
            }
        });
    }

    @Override protected void onResume() {
        // Reset before super.onResume, so the retry count starts from zero each time the screen
        // comes back.
        AppGlobals.retryTotal = 0;
        super.onResume();
    }

    @Override protected void initRefresh() {
        ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(new OnRefreshListener() {
            @Override public void onRefreshStarted(View view) {
                loadContacts(true, 20);
            }
        }).setup(refreshLayout);

        // Tip text shown in tipLayout while there is nothing to list.
        tipsView = new TipsView(this).setTip(getString(R.string.no_friends)).attachTo(tipLayout, true);
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoad() {
                loadContacts(false, 20);
            }
        });
    }



    /**
     * Runs in order: load invite set, show loading, create the list and adapter, then start the
     * sync. The callback below only loads contacts after the sync succeeds.
     */
    @Override protected void initData() {
        inviteSet = appPrefs.getInviteSet();
        isLoading();
        contacts = new ArrayList<DeviceContactProxy>();
        inviteAdapter = new InviteFriendAdapter(this, contacts, inviteSet);
        listView.setAdapter(inviteAdapter);
        requestCallback = new RequestCallback() {
            @Override public void onstart() {}
            @Override public void onsuccess() {
                // Skipped while the activity is finishing, so a late callback does not start a
                // request for a closing screen.
                if (!InviteActivity.this.isFinishing()) loadContacts(true, 20);
            }
            @Override public void onfail() {
                if (!InviteActivity.this.isFinishing()) {
                    Toast.makeText(InviteActivity.this,
                            getString(R.string.please_exit_and_try_again), Toast.LENGTH_LONG).show();
                    // true selects the no-network footer and keeps the tip visible if nothing has
                    // loaded yet.
                    stopLoading(true);
                }
            }
            @Override public void onend() {}
        };
            // Passes the current time in milliseconds as a string along with the callback.
            syncDeviceContacts(false, System.currentTimeMillis() + "", requestCallback);
    }

    @Override
    protected void onDestroy() {
        // Cleared so a response that arrives after destruction finds a null adapter and the null
        // check in loadContacts skips the notify.
        requestCallback = null;
        inviteAdapter = null;
        appPrefs.setInviteSet(inviteSet);
        super.onDestroy();
    }

    /**
     * reget true restarts from offset 0 and replaces the list; false appends the next page. num is
     * the page size put in the URL.
     */
    private void loadContacts(final boolean reget, final int num) {
        if (reget) offset = 0;
        // offset and num become the last two path segments, e.g. offset 40 and num 20 end the URL
        // with /40/20.
        HttpManager.getInstance(this).get(this, "https://mobile.service.example:9443/mybiz/devicecontacts/MBGetDeviceContacts/" + offset +
                "/" + num, new RequestParams(), new ResponseHandler(ResultBean.class) {
            @Override public void onStart() {
                super.onStart();
                isLoading();
            }

            @Override public void onSuccess(Object obj) {
                super.onSuccess(obj);
                ResultBean rb = (ResultBean) obj;
                if (rb.getCode() == 0) {
                    List<DeviceContactProxy> result = JsonUtils.getListBean(rb.getResult(), DeviceContactProxy.class);
                    if (result == null) result = new ArrayList<DeviceContactProxy>();
                    // Moved by the raw result size, before the current user is filtered out. A
                    // page of 20 that contains the user adds 19 rows but still moves offset by 20,
                    // so the next page does not repeat rows.
                    offset += result.size();
                    if (result.size() < num)
                        hasMore = true;
                    else hasMore = false;
                    // The clear happens only after a successful response, so a failed refresh
                    // keeps the rows already shown.
                    if (reget) contacts.clear();
                    String meuid = AppGlobals.getUSERPROXY(InviteActivity.this).getUid();
                    List<DeviceContactProxy> nomeresult = new ArrayList<DeviceContactProxy>();
                    for(DeviceContactProxy dcp:result) {
                        // Entries with a null userId are kept; only an exact match with the
                        // signed-in uid is dropped.
                        if(dcp.getUserId() != null && dcp.getUserId().equals(meuid)) continue;
                        nomeresult.add(dcp);
                    }
                    contacts.addAll(nomeresult);
                    // No notify when a load-more page came back empty, since the list did not
                    // change; on refresh the notify runs even for an empty result because clear
                    // may have emptied the list.
                    if ((reget || result.size() > 0) && inviteAdapter != null)
                        inviteAdapter.notifyDataSetChanged();
                    stopLoading(false);
                } else {
                    stopLoading(true);
                    // String concatenation turns a null error reason into the text "null" rather
                    // than failing.
                    Toast.makeText(InviteActivity.this,
                            ""+rb.getErrorreason(), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            @Override public void onFail(Object obj) {
                super.onFail(obj);
                // Failure objects are cast to AppException; any other type would throw a
                // ClassCastException here.
                handleExpection((AppException) obj);
                stopLoading(true);
            }

            @Override public void onEnd() {
                super.onEnd();
                closeLoadingDialog();
            }
        });
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // track swipes from the left edge
        getSwipeBackLayout().setEdgeTrackingEnabled(1);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The swipe-back edge is set to the full screen width, so a swipe from anywhere across the
        // screen can start it.
        getSwipeBackLayout().setEdgeSize(metric.widthPixels);

    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12 reads lowercase extras and ignores resultCode; a missing status becomes -1.
        if (requestCode == 12 && data != null) {
            inviteAdapter.resetMember(data.getStringExtra("uid"),
                    data.getIntExtra("status", -1));

        }
        if (requestCode == 24) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String cid = null;
                // A failure while reading the extra leaves cid null, which falls through to the
                // two-argument resetMember.
                try {
                    cid = data.getStringExtra("dcontact");
                } catch (Exception x) {
                    x.printStackTrace();
                }
                // An empty or null cid updates the member by uid and status only; otherwise the
                // contact id is passed as well.
                if (TextUtils.isEmpty(cid))
                    inviteAdapter.resetMember(data.getStringExtra("UID"),
                            data.getIntExtra("STATUS", -1));
                else
                    inviteAdapter.resetMember(data.getStringExtra("UID"),
                            data.getIntExtra("STATUS", -1), cid);
            }
        }
    }

}
