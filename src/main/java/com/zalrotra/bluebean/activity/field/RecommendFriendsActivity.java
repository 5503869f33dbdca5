/*
 * Shows recommended public contacts in a list with pull-to-refresh and load-more. loadData first
 * uploads contacts through a RequestCallback: success loads the first page, and failure shows a
 * toast and ends loading in the no-network state. loadRecommendFriends requests pages of 20 rows
 * and always hands the outcome to notifyAdatper. notifyAdatper updates the page counters, drops
 * the current user's own entry, fills the contacts list it shares with FriendsAdapter, and stops
 * the loading indicators. FriendsAdapter draws each contact's name, round photo and organization,
 * and opens the contact's screen on tap.
 */
package com.zalrotra.bluebean.activity.field;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.baseactivity.RequestCallback;
import com.zalrotra.bluebean.activity.field.network.AggregatePageRestClient;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;
import com.zalrotra.bluebean.widget.hsloadmore.OnLoadMoreListener;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity
public class RecommendFriendsActivity extends SwipeBackFragmentActivity {

    private LinearLayout tipDialog;
    private PullToRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    /**
     * The same list instance the adapter reads. notifyAdatper clears it and appends to it, so
     * replacing it after loadData would leave the adapter showing a stale list.
     */
    private List<NContactProxy> contacts;
    private TipsView tipDrawer;
    private FriendsAdapter friendsAdapter;
    private RequestCallback callback;
    /**
     * Created in initLayout and used by loadRecommendFriends on the worker thread.
     */
    RetrofitClientManager restExecutor;

    /**
     * The tip area is shown only while the list is empty, so an empty screen shows the loading tip
     * and a filled list keeps it hidden.
     */
    public void isLoading() {

        refreshLayout.setRefreshing(true);
        tipDrawer.setLoading();
        if (contacts != null && contacts.size() > 0) {
            tipDialog.setVisibility(View.GONE);
        } else {
            tipDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When nonet is true the list footer goes into its no-network state. Otherwise the footer
     * learns whether more pages exist through noMoreData, which notifyAdatper sets before calling
     * this.
     */
    public void stopLoading(boolean nonet) {
        refreshLayout.setRefreshComplete();
        tipDrawer.setBack(nonet);
        if(nonet){
            listView.onLoadMoreFinishNoNet();
        }else{
            listView.onLoadMoreFinish(noMoreData);
        }


        if (contacts != null && contacts.size() > 0) {
            tipDialog.setVisibility(View.GONE);
        } else {
            tipDialog.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initTitle() {
        titleText.setText(getString(R.string.recommend_friends));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.box_activity_layout);
        // Any load that runs before this line would find restExecutor still null.
        restExecutor = new RetrofitClientManager();
    }

    @Override
    protected void findViews() {
        tipDialog = (LinearLayout) findViewById(R.id.thetipdialog);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshlayout);
        listView = (LoadMoreListView) findViewById(R.id.mListView);
    }

    @Override
    protected void initBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initPullAndLoadMore() {
        // Pull-to-refresh reloads from offset 0 and replaces the list contents.
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        loadRecommendFriends(true);
                    }
                })
                .setup(refreshLayout);

        // tipDrawer must exist before loadData, because isLoading and stopLoading both call it.
        tipDrawer = new TipsView(this)
                .setTip(getString(R.string.no_friends))
                .attachTo(tipDialog, true);

        // Load-more appends the next page, starting at loadedCount.
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoad() {
                loadRecommendFriends(false);
            }
        });
    }

    @Override
    protected void loadData() {
        // findViews and initPullAndLoadMore must already have run, since isLoading touches
        // refreshLayout, tipDrawer and tipDialog.
        isLoading();

        contacts = new ArrayList<>();
        friendsAdapter = new FriendsAdapter(this, contacts);
        listView.setAdapter(friendsAdapter);

        // Both outcomes return early once the activity is finishing, so no load or toast starts
        // for a closing screen.
        callback = new RequestCallback() {
            @Override
            public void onstart() {
            }

            @Override
            public void onsuccess() {
                if (isFinishing()) return;
                loadRecommendFriends(true);
            }

            @Override
            public void onfail() {
                if (isFinishing()) return;
                Toast.makeText(RecommendFriendsActivity.this, getString(R.string.please_exit_and_try_again), Toast.LENGTH_LONG).show();
                stopLoading(true);
            }

            @Override
            public void onend() {
            }
        };

        // Contacts are uploaded before any recommendations are requested. The second argument is
        // the current time in milliseconds, as a decimal string.
        uploadContacts(false, System.currentTimeMillis()+"", callback);
    }

    @Override
    protected void onDestroy() {
        // With friendsAdapter cleared, a result that arrives after destroy skips
        // notifyDataSetChanged in notifyAdatper.
        callback = null;
        friendsAdapter = null;
        super.onDestroy();
    }

    @UiThread()
    public void notifyAdatper(boolean reget,boolean succed, List<NContactProxy> contactList) {
        // loadedCount counts raw server rows, before the user's own entry is filtered out, so it
        // stays in step with the server offset. Example: a refresh returning 20 rows, one of them
        // the current user, sets loadedCount to 20, adds 19 contacts and leaves noMoreData false;
        // the next load-more then asks for offset 20. A page under 20 rows sets noMoreData, and a
        // null list counts as an empty page.
        if (succed) {
            if (contactList == null) contactList = new ArrayList<>();
            if (reget)
                loadedCount = 0;
            loadedCount += contactList.size();
            if (contactList.size() < 20) {
                noMoreData = true;
            } else {

                noMoreData = false;
            }
            if (reget)
                contacts.clear();
            // Entries whose uid equals the current user's uid are dropped; entries with a null uid
            // are kept.
            String meuid = AppGlobals.getUSERPROXY(this).getUid();
            List<NContactProxy> nomeresult = new ArrayList<>();
            for(NContactProxy dcp : contactList){
                if(dcp.getuId() != null && dcp.getuId().equals(meuid)){

                }
                else{
                    nomeresult.add(dcp);
                }
            }
            contacts.addAll(nomeresult);

            // a refresh may have emptied the list, so the adapter has to be told then as well
            if ((reget || contactList.size() > 0) && friendsAdapter != null) {
                friendsAdapter.notifyDataSetChanged();
            }
            // Success ends loading normally; a failed request ends it in the no-network state.
            stopLoading(false);
        } else {
            stopLoading(true);
        }
        closeLoadingDialog();
    }
    /**
     * Volatile because loadRecommendFriends reads it on a worker thread while notifyAdatper writes
     * it on the UI thread.
     */
    private volatile int loadedCount =0;
    /**
     * Set from each page's size in notifyAdatper and read by stopLoading for the list footer.
     */
    private boolean noMoreData = false;
    @Background
    public void loadRecommendFriends(boolean reget) {
        // A refresh starts at 0; load-more continues after the rows already counted.
        int offset = reget ? 0 : loadedCount;
        List<NContactProxy> contactList = null;
        boolean succed = true;
        try {
            AggregatePageRestClient mRestClient = restExecutor.executeNormal(AggregatePageRestClient.class);
            // The page size 20 must match the end-of-data test (fewer than 20 rows) in
            // notifyAdatper.
            contactList = mRestClient.getPublicBizCards(offset,20);
        } catch (Exception cause) {
            cause.printStackTrace();
            succed = false;
        }finally {
            // Placed in finally so the UI is always told and the loading indicators stop. After an
            // exception, contactList is null and succed is false.
            notifyAdatper(reget,succed,contactList);
        }
    }


    /**
     * Renders the contacts list, holding the same list instance as the activity.
     */
    private class FriendsAdapter extends BaseAdapter {

        private List<NContactProxy> contacts;
        private BaseFragmentActivity activity;

        public FriendsAdapter(BaseFragmentActivity activity, List<NContactProxy> datas) {
            this.activity = activity;
            this.contacts = datas;
        }

        public List<NContactProxy> getList() {
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            return contacts;
        }

        @Override
        public int getCount() {
            return contacts == null ? 0 : contacts.size();
        }

        @Override
        public Object getItem(int i) {
            return contacts == null ? null : contacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Rows are reused through a ViewHolder kept in the view's tag, so every field a row shows
         * must be set or reset here.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_recommend_friends, null);
                mHolder = new ViewHolder();
                mHolder.photo = (ImageView) view.findViewById(R.id.item_photo);
                mHolder.name = (TextView) view.findViewById(R.id.item_name);
                mHolder.organization = (TextView) view.findViewById(R.id.item_remark);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            final NContactProxy bean = contacts.get(i);



            // Cleared first because a recycled row may still hold another contact's organization,
            // and the job branch below only sets it when a job exists.
            mHolder.organization.setText("");

            // 优先级 remark > name
            String name = "";
            // The nickname wins over the profile name. Empty, null and the literal string "null"
            // all count as missing, and when both are missing the no-name string is shown. A
            // NullPointerException from either lookup leaves that value empty.
            try {
                name = Profile.giveName(bean.getProfile());
            } catch (NullPointerException e) {
            }

            String remark = "";
            try {
                remark = bean.getNickName();
            } catch (NullPointerException e) {
            }
            if (remark == null || remark.isEmpty() || remark.equals("null")) {

            } else {
                name = remark;
            }

            if (name == null || name.isEmpty() || name.equals("null")) {

                mHolder.name.setText( activity.getString(R.string.HSTR_NO_NAME));
            } else {
                mHolder.name.setText(name);
            }

            String photo = null;
            try {
                String temp = "";

                // Photo paths under images/, with or without a leading slash, get the server base
                // URL prepended; other values are used as they are. Any failure, such as a missing
                // profile or photo, leaves no URL.
                photo = bean.getProfile().getPhoto().giveBestUrlForThum();
                if (photo.startsWith("/images/")) {
                    temp = "https://mobile.app-server.example:9443" + photo;
                } else if (photo.startsWith("images/")) {
                    temp = "https://mobile.app-server.example:9443/" + photo;
                }
                if (!temp.isEmpty())
                    photo = temp;
            } catch (Exception e) {
                photo = null;
            }
            String picastr = photo;
            // Picasso rejects an empty path, so a non-empty dummy string is loaded instead. It
            // does not resolve, so the placeholder drawable stays.
            if (picastr == null || picastr.isEmpty())
                picastr = "noPicassoUrl";

            Picasso.with(activity).load(picastr)
                    .placeholder(R.drawable.create_avatar_trans)
                    .resizeDimen(R.dimen.photo_box, R.dimen.photo_box)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(mHolder.photo);
            // The background behind the transparent placeholder is chosen from the uid, or from
            // the id when the uid is null.
            mHolder.photo.setBackgroundResource(ResourceUtils.resourceId(bean.getuId() == null ? bean.getId() : bean.getuId()));

            ProfileJob job = bean.getProfile() == null ? null : bean.getProfile().getJob();
            if (job != null) {
                String organization = job.getOrganization();
                if (TextUtils.isEmpty(organization))
                    organization = "";

                mHolder.organization.setText(organization);
            }

            // Taps that come too fast are ignored. Enterprise cards open the company contact
            // screen, and others open the personal one with the uid; both are fetched by
            // refBizCardId.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppContext.isClickTooFast()) {
                        if (bean.isIsEnterprise()) {
                            ContactLauncher.openComContactActivityByGet((Activity) v.getContext(),
                                    "contacts/MBGetContactProxyByBId/" + bean.getRefBizCardId() , false);
                        } else {
                            ContactLauncher.openContactActivityByGet((Activity) v.getContext(),
                                    "contacts/MBGetContactProxyByBId/" + bean.getRefBizCardId() , bean.getuId());
                        }
                    }
                }
            });

            return view;
        }

        private class ViewHolder {
            public ImageView photo; // 头像
            public TextView name; // 昵称或者姓名
            public TextView organization; // 备注
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
