/*
 * Shows a feed of posts (WhatsUpProxy items) that are merged from a local Couchbase Lite cache and
 * from paged REST calls, and for type 1 adds a list header with a promotion carousel, a pager of
 * recommended contacts and up to three "probable known" people. Loading runs in a fixed order: a
 * background method reads cached posts, hands them to a UI-thread method, then fetches a page of
 * 20 from the server on the same worker thread. Each fetched batch replaces the cache over its
 * time range, and WhatsUpListSyncer merges it into the adapter list by comparing sentTime values.
 * The cursors, the claimLoad gate, the isLoading and headEmpty flags and the dataLock monitor are
 * shared by the background and UI methods and decide which load may run. Replies and praises go to
 * the REST clients first, then update ObserverHub and the cache, and an inline video player driven
 * by one static PausableMediaPlayer can switch to full screen.
 */
package com.zalrotra.bluebean.activity.field;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.activity.ChangeCardByShareActivity;
import com.zalrotra.bluebean.activity.CirAndMem.MeetingDetailActivity;
import com.zalrotra.bluebean.activity.WebLauncher;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.field.media.PausableMediaPlayer;
import com.zalrotra.bluebean.activity.field.network.AggregatePageRestClient;
import com.zalrotra.bluebean.activity.field.network.ReplyRestClient;
import com.zalrotra.bluebean.activity.field.network.WhatsUpPraiseState;
import com.zalrotra.bluebean.activity.field.network.WhatsUpRestClient;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.activity.richcard.video.VideoController;
import com.zalrotra.bluebean.activity.richcard.video.record.VideoRotation;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity;
import com.zalrotra.bluebean.activity.tabmain.box.InviteActivity;
import com.zalrotra.bluebean.activity.tabmain.field.FieldListAdapter;
import com.zalrotra.bluebean.cache.document.ReplyCache;
import com.zalrotra.bluebean.cache.document.WhatsUpProxyCache;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.config.UnreadCounts;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.DeviceContactProxy;
import com.zalrotra.bluebean.entity.DuanBean;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.PolymerizeMeeting;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.PromotionProxy;
import com.zalrotra.bluebean.entity.ReplyPostData;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.event.PostsLoadedEvent;
import com.zalrotra.bluebean.event.EventBusHelper;
import com.zalrotra.bluebean.fragments.BaseFragment;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.rest.service.RestService;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.ObserverHub;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.LinearLayoutPreIme;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;
import com.zalrotra.bluebean.widget.hsloadmore.OnLoadMoreListener;
import com.zalrotra.bluebean.widget.vpindicator.CirclePageIndicator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EFragment
public class FieldFragment extends BaseFragment {

    public static String fieldConfigKey = "fieldConfig";
    public Button replySendButton;
    @Bean
    RetrofitClientManager restExecutor;
    @Bean
    RestService restServiceFactory;
    /**
     * Holds the oldest post of the last server batch merged into the list. flushNewData uses it to
     * set the merge boundary for downward pages, and loadDataByCurrentTime clears it so a fresh
     * load starts without a boundary.
     */
    public WhatsUpProxy lastWhatsUpProxy;
    LinearLayout probableKnowLayout;
    ViewPager recommendPager;
    ViewPager promotePager;
    View recommendTop;
    View recommendTitle;
    View promoteTop;
    CirclePageIndicator pageIndicator;
    View probableTitle;
    View headerView;
    View firstTitleView;
    @ViewById(R.id.video_container)
    protected LinearLayout videoContainer;
    @ViewById(R.id.progressbar)
    protected LinearLayout progressBar;
    protected View smallVideoView;
    private boolean hasData = false;
    /**
     * Shared registry of pending edits, keyed by boardId(). boardSync reads the posts queued for
     * modification or deletion while this fragment was not visible.
     */
    private ActivityRegistry whatsUpChangeStore = ActivityRegistry.getINSTANCE();
    /**
     * Handed to the adapter in onActivityCreated. onAttach subscribes to it, so setmOb must be
     * called before attach for a replacement to receive those notifications.
     */
    public ObservableValue observer = new ObservableValue("");
    /**
     * Chooses the filter for type 3. Only 7 (by BId) and 14 (by CId) have their own branches, and
     * any other value, including this initial one, takes the same CId calls as 14.
     */
    private int otherType = -9999;
    /**
     * Feed kind: 1 is the general feed with the aggregate header, 2 is the user's own posts (cache
     * queries scoped to userId), 3 is posts of otherId filtered by otherType. onCreateView
     * overwrites it from the arguments.
     */
    private int whatsupType = 1;
    private int pageNumber = 1;
    /**
     * Set true when the last backward page held fewer than 20 posts. It is passed to
     * listView.onLoadMoreFinish so the list stops offering more pages.
     */
    private boolean reachedEnd = false;
    private long lastRequestTime = -1;
    /**
     * Read and written through the adapter's listener while a praise request runs. praiseAdd
     * clears it in its finally block, so it is reset after success and after failure.
     */
    public boolean praiseInProgress = false;
    Type replyMapType = new TypeToken<Map<String, String>>() {
    }.getType();
    /**
     * Pending praise states keyed by post id. A second tap on the same post reuses the stored
     * entry, and notifyPraiseUpdate removes it once the server answers.
     */
    public Map<String, WhatsUpPraiseState> praiseRequests = new HashMap<String, WhatsUpPraiseState>();
    private String userId = "";
    /**
     * Each of these three flags starts true and is cleared after its fetch returns, even when the
     * fetch threw. onActivityResult, the invite callback and pull-to-refresh start a fetch only
     * when its flag is false, so the same section is never requested twice at once.
     */
    private boolean probableFetchPending = true;
    private boolean promoteFetchPending = true;
    private boolean recommendFetchPending = true;
    /**
     * Advances the promotion carousel by one page and reschedules itself after 4000 ms, wrapping
     * from the last page to the first. For example, with 3 pages and page 2 showing, it moves to
     * page 0. It stops rescheduling once the pager or its adapter is gone.
     */
    Handler promoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (promotePager == null || promotePager.getAdapter() == null) {
                promoteHandler.removeMessages(0);
            } else {
                if (promotePager.getCurrentItem() == promotePager.getAdapter().getCount() - 1) {
                    promotePager.setCurrentItem(0);
                } else {
                    promotePager.setCurrentItem(promotePager.getCurrentItem() + 1);
                }
                promoteHandler.sendEmptyMessageDelayed(0, 4000);
            }

        }

    };
    private BaseFragmentActivity activity;
    private LoadMoreListView listView;
    private LinearLayout tipDialogLayout;
    private WhatsUpProxyCache cacheStore;
    private FieldListAdapter promotionAdapter;
    private WhatsUpRestClient whatsUpRestClient;
    private PullToRefreshLayout pullToRefreshLayout;
    private LinearLayoutPreIme commentWindow;
    private EditText commentEdit;
    private int smallVideoHeight;
    private int screenWidth;
    private VideoProxy currentVideo;
    private RelativeLayout newReplyTab;
    private TextView newReplyText;
    private LinearLayout closeLayout;
    private InputMethodManager inputMethodManager;
    public boolean replyPanelOpen = false;
    private String replyPanelId = null;
    boolean pendingFirstLoad = true;
    /**
     * -1 means start from the newest post. After each backward page it holds the sentTime of that
     * page's oldest post, and the next page is requested from there.
     */
    private long backwardCursor = -1;
    /**
     * sentTime of the newest post known to this list, used for forward fetches. It starts at the
     * current time in onCreateView and is advanced by prepareHeadSync and getWhatsUpsForwardFrom.
     */
    private long forwardCursor = 0;
    /**
     * Gate for network loads, taken by claimLoad and set back to true by every load path once it
     * ends. It is volatile because worker threads set it and other threads read it.
     */
    private volatile boolean canLoadForward = true;
    /**
     * While true, the next prepareHeadSync clears cached posts newer than the batch head and marks
     * the shown list's head for trimming, then sets this to false.
     */
    private boolean headEmpty = true;
    /**
     * One-shot guard for removeFooterData. It starts true and is set true again only by
     * prepareHeadSync after a short first page.
     */
    private boolean footerLoadReady = true;
    /**
     * The proxies and flags below are recorded on the worker thread inside dataLock and consumed
     * by flushNewData on the UI thread, which trims the list at the header or footer before
     * merging.
     */
    private WhatsUpProxy footerProxy = null;
    private boolean pendingFooterRemoval = false;
    private boolean pendingHeaderRemoval = false;
    private WhatsUpProxy headerProxy = null;
    /**
     * Monitor that serializes cache queries, range deletions and batch writes among the load
     * methods, so a database read never sees a half-replaced range.
     */
    private Object dataLock = new Object();
    /**
     * True while a cache load is running. It is set on the worker thread and cleared on the UI
     * thread in clearOldData or fromDataBaseLoadOver, so a second load request in between returns
     * early.
     */
    private volatile boolean isLoading = false;
    /**
     * Upper time passed to cache queries in loadDataFromDatabase. After each cache read it is
     * lowered to the oldest loaded post, so the next load-more continues below what is shown.
     */
    private long latestTime = 0;
    /**
     * Guard for loadDataByCurrentTime. It is released by loadNewData when a cache load is already
     * running, or at the end of getNewWhatsUpsBackwardFromNet.
     */
    boolean dataLoadActive = false;
    private int seekPosition = 0;
    /**
     * Set by playVideo when the TextureView has no surface yet. onSurfaceTextureAvailable then
     * starts playback.
     */
    private boolean pendingSmallVideoStart = false;
    private boolean skipStart = false;
    private boolean fullScreen = false;
    /**
     * Current video container size: 1 is the small, scaled-down state, 2 is full screen, 3 is
     * inline at 234dp high. The starting value matches none of these, so the first setVideoSize
     * call always applies.
     */
    private int videoSizeType = -323;
    private VideoController videoCardView;
    private Uri videoUri;
    private Surface videoSurface;
    private TipsView tipDrawer;
    protected Timer videoTimer;
    private WhatsUpAdapter whatsUpAdapter;
    /**
     * Static, so it is shared by every instance of this class. releasePlayer and the completion
     * listener release it and set it to null, and initVideoPlayer creates a new one when it is
     * null.
     */
    private static PausableMediaPlayer mediaPlayer;
    private String otherId;

    /**
     * Replaces the observable passed to the adapter. Call it before onAttach, which subscribes to
     * whatever instance is set at that time.
     */
    public void setmOb(ObservableValue observer) {
        this.observer = observer;
    }

    public int getOtherType() {
        return otherType;
    }

    public void setOtherType(int otherType) {
        this.otherType = otherType;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public int getWhatsupType() {
        return whatsupType;
    }

    public void setWhatsupType(int whatsupType) {
        this.whatsupType = whatsupType;
    }

    /**
     * Fixed key under which this list registers in ActivityRegistry. Every instance uses the same
     * key, whatever its whatsupType.
     */
    public String boardId() {
        return "allfieldfragment";
    }

    public void boardRegist() {
        whatsUpChangeStore.register(boardId());
    }

    public void boardUnregist() {
        whatsUpChangeStore.unRegister(boardId());
    }

    /**
     * Applies queued edits to the shown list: each modified post replaces the element found by
     * indexOf, which relies on WhatsUpProxy equality, and posts not found are skipped. The queued
     * deletions are then removed in one call. Nothing happens when there is no entry or no adapter
     * list yet.
     */
    public synchronized void boardSync() {
        ActivityRegistry.ActivityEntry result = boardReadChange();

        if (result != null && whatsUpAdapter != null && whatsUpAdapter.getmWhatsupDatas() != null) {
            List<WhatsUpProxy> toModify = result.toModify;
            for (int i1 = 0; i1 < toModify.size(); i1++) {
                int index = whatsUpAdapter.getmWhatsupDatas().indexOf(toModify.get(i1));
                if (index >= 0) {
                    whatsUpAdapter.listSet(index, toModify.get(i1));
                }
            }
            List<WhatsUpProxy> toDelete = result.toDelete;
            whatsUpAdapter.listRemoveAll(toDelete);
            notifyAdapter();
        }
    }

    public ActivityRegistry.ActivityEntry boardReadChange() {
        return whatsUpChangeStore.getById(boardId());
    }

    /**
     * Returns a WhatsUpFragment whose feed type is stored under the key "type32". onCreateView
     * reads the same key back into whatsupType.
     */
    public static WhatsUpFragment newInstance(int type) {
        WhatsUpFragment fragment = new WhatsUpFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type32", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Deletes the cached document on a worker thread, so the UI-thread caller is not blocked by
     * database I/O.
     */
    @Background
    protected void removeWhatsupInDatabases(String id) {
        WhatsUpProxyCache.deleteDocumentById(getDatabase(), id);
    }

    /**
     * Posts the work to a Handler bound to the calling thread's Looper, so the list is read after
     * the current message finishes. The post is found by a linear id search. ObserverHub removes
     * it from every registered list, and the cache copy is deleted; the empty-state tip appears
     * only when the list is empty and no header section has data.
     */
    private void removeWhatsupById(final String wid) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (wid == null || wid.isEmpty()) {
                    return;
                }
                WhatsUpProxy find = null;
                for (WhatsUpProxy wp : whatsUpAdapter.getmWhatsupDatas()) {
                    if (wp.getId().equals(wid)) {
                        find = wp;
                        break;
                    }
                }
                if (find != null) {
                    ObserverHub.getObserver().removeWhatsUp(find);
                    removeWhatsupInDatabases(find.getId());

                    if (whatsUpAdapter.getCount() == 0 && !hasData) {

                        tipDialogLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Shows the empty-state tip only when the list has no rows and no header section loaded data.
     * It hides the tip whenever rows exist.
     */
    @UiThread
    protected void checkTipDialog() {
        if (whatsUpAdapter.getCount() <= 0) {
            if (!hasData) {
                tipDialogLayout.setVisibility(View.VISIBLE);
            }

        } else {
            tipDialogLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a detached copy carrying the fields the list needs, with new praise and reply lists,
     * so later changes to the source lists do not reach the inserted row. The copy is made on the
     * calling thread and inserted at position 0 on the Handler's thread.
     */
    private void insertWhatsUpAtHead(final WhatsUpProxy what) {
        final WhatsUpProxy oriWhatsUpProxyState = new WhatsUpProxy();
        oriWhatsUpProxyState.setId(what.getId());
        oriWhatsUpProxyState.setisIsPraised(what.isIsPraised());
        oriWhatsUpProxyState.setPraiseCount(what.getPraiseCount());
        oriWhatsUpProxyState.setPraiseProxys(new ArrayList<>());
        oriWhatsUpProxyState.getPraiseProxys().addAll(what.getPraiseProxys());
        oriWhatsUpProxyState.setSenderProfile(what.getSenderProfile());
        oriWhatsUpProxyState.setReplyCount(what.getReplyCount());
        oriWhatsUpProxyState.setMessage(what.getMessage());
        oriWhatsUpProxyState.setbIdStr(what.getbIdStr());
        oriWhatsUpProxyState.setReplyProxys(new ArrayList<>());
        oriWhatsUpProxyState.getReplyProxys().addAll(what.getReplyProxys());
        oriWhatsUpProxyState.setcIdStr(what.getcIdStr());
        oriWhatsUpProxyState.setType(what.getType());
        oriWhatsUpProxyState.setSenderId(what.getSenderId());
        oriWhatsUpProxyState.setSentTime(what.getSentTime());
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (what != null) {
                    whatsUpAdapter.listAdd(0, oriWhatsUpProxyState);
                    checkTipDialog();
                    whatsUpAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Subscribes to the shared observable: a String payload is taken as a post id to remove, and a
     * WhatsUpProxy payload is inserted at the top. Updates are ignored once the fragment is no
     * longer added.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.activity = (BaseFragmentActivity) activity;
            Observer to = new Observer() {

                @Override
                public void update(final Observable obs, final Object obj) {
                    if (isAdded()) {
                        String wid = null;
                        if (obj instanceof String) {
                            try {
                                wid = (String) obj;

                            } catch (Exception e1) {
                            } finally {
                                removeWhatsupById(wid);
                            }
                        }
                        if (obj instanceof WhatsUpProxy) {
                            WhatsUpProxy what = null;
                            try {
                                what = (WhatsUpProxy) obj;

                            } catch (Exception e1) {
                                return;
                            } finally {
                                insertWhatsUpAtHead(what);
                            }
                        }
                    }
                }
            };
            observer.addObserver(to);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The input method manager is fetched here because closePanel and openReplyPanel use it to
        // hide or show the keyboard for the comment window.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Registers with ActivityRegistry at attach time. onDetach unregisters, so queued edits
        // are collected only while the fragment is attached.
        boardRegist();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        boardUnregist();
    }

    /**
     * Reads the feed type from the "type32" argument. When there are no arguments the exception is
     * caught and the type stays 0, which matches none of the load branches. The aggregate header
     * is added here, before onActivityCreated sets the adapter. latestTime and forwardCursor are
     * seeded with the current time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Paired with the unregister in onDestroyView.
        EventBusHelper.register(this);

        int type = 0;
        try {
            type = getArguments().getInt("type32");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setWhatsupType(type);
        View view = inflater.inflate(R.layout.field_all_fragment, null);
        listView = (LoadMoreListView) view.findViewById(R.id.all_list);
        listView.setDividerHeight(0);
        firstTitleView = inflater.inflate(R.layout.listview_item_whatsup_title, null);
        if (whatsupType == 1) {
            addListHeader(inflater);
        }
        tipDialogLayout = (LinearLayout) view.findViewById(R.id.thetipdialog);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshlayout);
        commentWindow = (LinearLayoutPreIme) view.findViewById(R.id.ll_comment_window);
        commentEdit = (EditText) view.findViewById(R.id.et_comment_pull);
        replySendButton = (Button) view.findViewById(R.id.bt_reply_send);
        newReplyTab = (RelativeLayout) view.findViewById(R.id.ll_new_reply_tab);
        newReplyText = (TextView) view.findViewById(R.id.tv_new_reply);
        closeLayout = (LinearLayout) view.findViewById(R.id.iv_close);
        try {
            userId = AppGlobals.getUSERPROXY(getActivity()).getUid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        latestTime = System.currentTimeMillis();
        forwardCursor = latestTime;
        return view;
    }

    /**
     * 24 and 1090 are the request codes this class uses for the card-exchange and invite screens.
     * After any of the listed codes, the probable-known section is reloaded unless a fetch for it
     * is already running.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 12
                || requestCode == 24
                || requestCode == 199842
                || requestCode == 1090) {
            if (!probableFetchPending) {
                getProbableKnowPerosonFromNet();
            }
        }
    }


    /**
     * Restarts the carousel timer that onPause stopped, applies edits queued while paused, and
     * refreshes the unread-reply banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        setPromoteViewPagerTimer(false);
        boardSync();
        getUserUnReadReplys();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the carousel and fully releases the video player and its UI, so nothing plays
        // while the fragment is hidden.
        setPromoteViewPagerTimer(true);
        releasePlayer(true);
    }

    /**
     * Runs on a worker thread and asks the aggregate endpoint with arguments 0 and 3. The layout
     * has three person slots. The pending flag is cleared after the try, so it is reset even when
     * the call fails.
     */
    @Background
    public void getProbableKnowPerosonFromNet() {
        List<DeviceContactProxy> deviceContactProxyList = null;
        try {
            deviceContactProxyList = restExecutor.executeNormal(AggregatePageRestClient.class).getDeviceContacts(0, 3);
            updateProbableKnowPeroson(deviceContactProxyList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        probableFetchPending = false;
    }

    @Background
    public void getPromoteFromNet() {
        List<PolymerizeMeeting> promoteList = null;
        try {
            promoteList = restExecutor.executeNormal(AggregatePageRestClient.class).getPolymerizeMeetings();
            updatePromote(promoteList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        promoteFetchPending = false;
    }

    @Background
    public void getRecommendFriendsFromNet() {
        List<NContactProxy> contactList = null;
        try {
            contactList = restExecutor.executeNormal(AggregatePageRestClient.class).getPublicBizCards(0, 20);
            updateRecommendFriends(contactList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recommendFetchPending = false;
    }

    /**
     * A null list leaves the section unchanged. An empty list hides the promotion section and its
     * divider lines. Otherwise the section data counts as content, the tip is hidden and a new
     * adapter is set. The timer is stopped and then started so only one advance message is queued.
     */
    @UiThread
    public void updatePromote(List<PolymerizeMeeting> promoteList) {
        if (promoteList != null) {
            if (promoteList.size() == 0) {
                headerView.findViewById(R.id.promote_top_line).setVisibility(View.GONE);
                headerView.findViewById(R.id.promote_bottom_line).setVisibility(View.GONE);
                promoteTop.setVisibility(View.GONE);
                promotePager.setVisibility(View.GONE);
            } else {
                hasData = true;
                tipDrawer.setBack(false);
                tipDialogLayout.setVisibility(View.GONE);
                headerView.findViewById(R.id.promote_top_line).setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.promote_bottom_line).setVisibility(View.VISIBLE);
                promoteTop.setVisibility(View.VISIBLE);
                promotePager.setVisibility(View.VISIBLE);
                PromotePagerAdapter adapter = new PromotePagerAdapter(promoteList, getActivity());
                promotePager.setAdapter(adapter);
                pageIndicator.setViewPager(promotePager);
                pageIndicator.setVisibility(View.VISIBLE);
                pageIndicator.setPageColor(Integer.MAX_VALUE);
                setPromoteViewPagerTimer(true);
                setPromoteViewPagerTimer(false);
            }
        }
    }

    /**
     * Stopping removes any queued advance message. Starting schedules the first advance after 4000
     * ms, but only when the pager has an adapter with more than one page.
     */
    public void setPromoteViewPagerTimer(boolean stop) {
        if (stop == true) {
            promoteHandler.removeMessages(0);
            promoteHandler.removeMessages(0);
        } else {
            if (promotePager != null && promotePager.getAdapter() != null && promotePager.getAdapter().getCount() > 1) {
                promoteHandler.sendEmptyMessageDelayed(0, 4000);
            }
        }
    }

    /**
     * Hides all three person slots and both dividers, then fills slots in list order, with every
     * index from 2 upward going to the third slot. The divider after the last filled slot is
     * hidden again: with 2 people, divider one stays visible and divider two is hidden. A null
     * list changes nothing, and an empty list hides the section.
     */
    @UiThread
    public void updateProbableKnowPeroson(List<DeviceContactProxy> deviceContactProxyList) {
        if (deviceContactProxyList != null) {
            if (deviceContactProxyList.size() == 0) {
                headerView.findViewById(R.id.probableknowperoson_top_line).setVisibility(View.GONE);
                probableKnowLayout.setVisibility(View.GONE);
            } else {
                tipDrawer.setBack(false);
                tipDialogLayout.setVisibility(View.GONE);
                hasData = true;
                headerView.findViewById(R.id.probableknowperoson_top_line).setVisibility(View.VISIBLE);
                probableKnowLayout.setVisibility(View.VISIBLE);
                probableKnowLayout.findViewById(R.id.probableknowperson_layout1).setVisibility(View.GONE);
                probableKnowLayout.findViewById(R.id.probableknowperson_layout2).setVisibility(View.GONE);
                probableKnowLayout.findViewById(R.id.probableknowperson_layout3).setVisibility(View.GONE);
                probableKnowLayout.findViewById(R.id.v_person_one_line).setVisibility(View.GONE);
                probableKnowLayout.findViewById(R.id.v_person_two_line).setVisibility(View.GONE);
                // The title opens the invite screen with request code 1090, which onActivityResult
                // treats as a cue to reload this section.
                probableTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent tI = new Intent(v.getContext(), InviteActivity.class);
                        getActivity().startActivityForResult(tI, 1090);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
                int dSize = deviceContactProxyList.size();
                for (int i = 0; i < deviceContactProxyList.size(); i++) {
                    DeviceContactProxy proxy = deviceContactProxyList.get(i);
                    if (i == 0) {
                        LinearLayout llProbableKnowPerosonOne = (LinearLayout) probableKnowLayout
                                .findViewById(R.id.probableknowperson_layout1);
                        bindKnownPerson(llProbableKnowPerosonOne, proxy);
                        View line = probableKnowLayout.findViewById(R.id.v_person_one_line);
                        line.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        LinearLayout llProbableKnowPerosonOne = (LinearLayout) probableKnowLayout
                                .findViewById(R.id.probableknowperson_layout2);
                        bindKnownPerson(llProbableKnowPerosonOne, proxy);
                        View line = probableKnowLayout.findViewById(R.id.v_person_two_line);
                        line.setVisibility(View.VISIBLE);
                    } else {
                        LinearLayout llProbableKnowPerosonOne = (LinearLayout) probableKnowLayout
                                .findViewById(R.id.probableknowperson_layout3);
                        bindKnownPerson(llProbableKnowPerosonOne, proxy);
                    }
                }
                if (dSize == 1) {
                    probableKnowLayout.findViewById(R.id.v_person_one_line).setVisibility(View.GONE);
                } else if (dSize == 2) {
                    probableKnowLayout.findViewById(R.id.v_person_two_line).setVisibility(View.GONE);
                }
                probableKnowLayout.findViewById(R.id.v_person_bottom).setVisibility(View.VISIBLE);

            }

        }
    }


    /**
     * Fills one person slot. Tapping the slot opens the saved contact when the entry is marked
     * local and has a contact id, otherwise the device contact. The right button has two modes: an
     * SMS invite for entries without a user id, and a card exchange for registered users.
     */
    private void bindKnownPerson(LinearLayout ll, final DeviceContactProxy bean) {
        ImageView photo = (ImageView) ll.findViewById(R.id.iv_knownperson_one);
        TextView name = (TextView) ll.findViewById(R.id.iv_knownperson_name_one);
        TextView tvTitle = (TextView) ll.findViewById(R.id.iv_knownperson_title_one);
        TextView department = (TextView) ll.findViewById(R.id.iv_knownperson_department_one);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppContext.isClickTooFast()) {
                    return;
                }
                if (bean.localsetted && !TextUtils.isEmpty(bean.getContactId())) {
                    ContactLauncher.openContactActivityByGet(activity, "contacts/MBGetContact/" + bean.getContactId(), true, bean.getUserId());
                } else {
                    ContactLauncher.openContactActivityWithDevice(activity, "devicecontacts/MBGetDeviceContactProxyById/" + bean.getId(), true, bean.getUserId());
                }
            }
        });
        final Button btn = (Button) ll.findViewById(R.id.rightbtn);

        // The background drawable is picked from the user id, or from the entry id when there is
        // no user id, and shows behind the avatar while Picasso loads it.
        photo.setBackgroundResource(ResourceUtils.resourceId(((bean.getUserId() == null) ? bean.getId() : bean.getUserId())));
        Profile profile = bean.getProfile();
        // Picasso loads a 110x110 circular thumbnail. An exception while getting the photo URL is
        // caught and printed, and the slot keeps its background.
        try {
            String photoThum = profile.getPhoto().giveBestUrlForThum();
            Picasso.with(activity).load(ImageFileUtils.getValidPicassoStr(photoThum))
                    .placeholder(R.drawable.create_avatar_trans)
                    .centerCrop()
                    .resize(110, 110)
                    .transform(new CircleTransform())
                    .into(photo);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        department.setText("");
        // Builds the subtitle from job title and department. For example, "Manager" and "Sales"
        // give "Manager | Sales", while an empty title with "Sales" gives just "Sales". The
        // organization goes into the department view.
        String title = "";
        String organization = "";

        ProfileJob job = profile.getJob();
        if (job != null) {
            organization = job.getOrganization();
            if (TextUtils.isEmpty(organization)) {
                organization = "";
            }
            title = job.getTitle();
            if (title == null) {
                title = "";
            }

            String senderDerpartment = job.getDepartment();
            if (!TextUtils.isEmpty(senderDerpartment)) {
                if (title.equals("")) {
                    title = title + senderDerpartment;
                } else {
                    title = title + " | " + senderDerpartment;
                }
            }
        }
        String nameText = Profile.giveName(profile);
        name.setText(nameText);
        tvTitle.setText(title);
        department.setText(organization);
        // Entries without a user id cannot exchange cards, so the button becomes an invite action
        // that uses the first mobile number.
        if (bean.getUserId() == null) {
            MobileNumber mobileNumber = null;
            if (bean.getMobileNumbers() != null && bean.getMobileNumbers().size() > 0) {
                mobileNumber = bean.getMobileNumbers().get(0);
            }
            final MobileNumber mn = mobileNumber;
            // With no phone number there is nothing to invite, so the button is disabled and
            // blank. When the entry cannot be invited, the button is hidden.
            if (mobileNumber == null) {
                btn.setEnabled(false);
                btn.setText("");
            } else {
                if (bean.isCanInvit()) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setEnabled(true);// 可以点击邀请
                    btn.setText(activity.getString(R.string.invite));
                } else {
                    btn.setVisibility(View.GONE);
                }

            }

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppContext.isClickTooFast()) {
                        return;
                    }

                    // Opens a dialog prefilled with the default invite text. A blank entry falls
                    // back to that default before the SMS request is posted with the number's
                    // region and country code.
                    if (mn != null) {
                        final EditText editText = new EditText(activity);
                        editText.setText(activity.getString(R.string.invite_message));
                        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.enter_invite_message))
                                .setView(editText)
                                .setPositiveButton(activity.getString(R.string.button_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String str = editText.getText().toString().trim();
                                                if (str.isEmpty()) {
                                                    str = activity.getString(R.string.invite_message);
                                                }
                                                DuanBean duanBean = new DuanBean(mn.getAlpha2Code(), mn.getCountryCode(), mn.getMobileNumber(), str);
                                                HttpManager.getInstance(activity).postJson(activity, "https://mobile.app.example:9443/sms/sendInvitationSMS", duanBean, new ResponseHandler(ResultBean.class) {
                                                    @Override
                                                    public void onSuccess(Object obj) {
                                                        super.onSuccess(obj);
                                                        ResultBean rb = (ResultBean) obj;
                                                        // Result code 0 means the SMS was sent: the section
                                                        // is refreshed unless a fetch is pending, and the
                                                        // button is locked showing the "invited" text. Any
                                                        // other code shows the server's error reason.
                                                        if (rb.getCode() == 0) {
                                                            if (!probableFetchPending) {
                                                                getProbableKnowPerosonFromNet();
                                                            }
                                                            btn.setVisibility(View.VISIBLE);
                                                            btn.setEnabled(false);
                                                            btn.setText(activity.getString(R.string.invited));
                                                        } else {
                                                            Toast.makeText(activity, rb.getErrorreason() + "", Toast.LENGTH_LONG).show();
                                                        }

                                                    }

                                                    @Override
                                                    public void onFail(Object obj) {
                                                        super.onFail(obj);
                                                        // The failure payload is cast to AppException and
                                                        // passed to the activity's handler.
                                                        activity.handleExpection((AppException) obj);
                                                    }
                                                });
                                            }
                                        }).setNegativeButton(activity.getString(R.string.cancel), null).show();

                    }
                }
            });
        } else {
            // Registered users get a card-exchange screen opened with request code 24.
            // onActivityResult reacts to that code by reloading the section.
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppContext.isClickTooFast()) {
                        return;
                    }
                    Intent intent = new Intent(activity, ChangeCardByShareActivity.class);
                    intent.putExtra("uid", bean.getUserId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivityForResult(intent, 24);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
                }
            });

            // The current user's own entry gets a disabled, empty button.
            if (AppGlobals.getUSERPROXY(activity).getUid().equals(bean.getUserId())) {
                btn.setEnabled(false);
                btn.setText("");
            } else {
                // Status 0 offers to start an exchange, 1 offers to accept one, and 2 shows a
                // disabled "exchanged" label. Any other status disables the button and clears its
                // text.
                if (bean.getStatus() == 0) {
                    btn.setEnabled(true);
                    btn.setText(activity.getString(R.string.hey_exchange));
                } else if (bean.getStatus() == 1) {
                    btn.setEnabled(true);
                    btn.setText(activity.getString(R.string.agree_to_exchange));

                } else if (bean.getStatus() == 2) {
                    btn.setEnabled(false);
                    btn.setText(activity.getString(R.string.T_exchanged));
                } else {
                    btn.setEnabled(false);
                    btn.setText("");
                }
            }
        }
        ll.setVisibility(View.VISIBLE);
    }

    /**
     * A null list is ignored, and an empty list hides the section. Otherwise the title is wired to
     * the full recommendation screen and the contacts are split into pages of four for the pager.
     */
    @UiThread
    public void updateRecommendFriends(List<NContactProxy> contacts) {
        if (contacts != null) {
            if (contacts.size() == 0) {
                headerView.findViewById(R.id.aggregatepage_top_line).setVisibility(View.GONE);
                recommendTop.setVisibility(View.GONE);
            } else {
                tipDrawer.setBack(false);
                tipDialogLayout.setVisibility(View.GONE);
                hasData = true;
                headerView.findViewById(R.id.aggregatepage_top_line).setVisibility(View.VISIBLE);
                recommendTop.setVisibility(View.VISIBLE);
                recommendTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), RecommendFriendsActivity_.class);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
                    }
                });

                List<List<NContactProxy>> list = new ArrayList<List<NContactProxy>>(0);
                List<NContactProxy> gard = null;
                // A new page list starts whenever the index is a multiple of 4. For example, 10
                // contacts become pages of 4, 4 and 2.
                for (int i = 0; i < contacts.size(); i++) {
                    if (i % 4 == 0) {
                        gard = new ArrayList<NContactProxy>();
                        list.add(gard);
                    }
                    gard.add(contacts.get(i));
                }
                FriendPagerAdapter adapter = new FriendPagerAdapter(list, getActivity());
                recommendPager.setVisibility(View.VISIBLE);
                recommendPager.setAdapter(adapter);
            }

        }
    }

    /**
     * Hides the keyboard before hiding the window, using the window's token. It does nothing once
     * the fragment is detached.
     */
    public void closePanel() {
        if (isAdded()) {
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(commentWindow.getWindowToken(), 0);
            }
            commentWindow.setVisibility(View.GONE);
            replyPanelOpen = false;
        }
    }

    /**
     * Wires the list once the activity exists: it creates the REST client and cache helper, the
     * adapter and its action listener, pull-to-refresh, load-more and the first cache load. For
     * type 1 it also starts the header fetches. The adapter list is registered with ObserverHub so
     * changes made elsewhere reach it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        whatsUpRestClient = restServiceFactory.whatUpRestClient();
        cacheStore = new WhatsUpProxyCache(getActivity());
        FieldAdapter.FieldActionListener mListener = new FieldAdapter.FieldActionListener() {
            @Override
            public void onStartVideo(VideoProxy video) {
                if (video != null) {
                    // The small player height is 234dp converted to pixels, and its width is the
                    // screen width. Both are read by setVideoSize when it builds the small layout.
                    smallVideoHeight = DensityUtils.dip2px(getActivity(), 234.0F);
                    screenWidth = getResources().getDisplayMetrics().widthPixels;
                    currentVideo = video;
                    FieldFragment.this.onStartVideo("http://video.app.example" + video.getUrlOrigin());
                }
            }

            @Override
            public void addReply(String receiverId, String message, WhatsUpProxy proxy) {
                reportAdd(receiverId, message, proxy);
            }

            @Override
            public void addPraise(WhatsUpProxy proxy) {
                // Reuses a pending state for the same post, or creates one. If errorCheck passes,
                // the praise is shown at once and the request is sent. If it fails, no request is
                // made and praiseInProgress is cleared so the adapter accepts taps again.
                WhatsUpPraiseState orWUC = praiseRequests.get(proxy.getId());
                if (orWUC == null) {
                    orWUC = new WhatsUpPraiseState(proxy);
                    praiseRequests.put(proxy.getId(), orWUC);
                }
                if (!orWUC.errorCheck()) {
                    orWUC.temporaryUpdatePraiseState();
                    praiseAdd(orWUC);
                } else {
                    praiseInProgress = false;
                }
            }

            @Override
            public boolean isSendingPraise() {
                return praiseInProgress;
            }

            @Override
            public void setSendingPraise(boolean isdoing) {
                praiseInProgress = isdoing;
            }

            @Override
            public void openReplyPanel(String message, final WhatsUpProxy proxy, final String receiverid) {
                if (!replyPanelOpen) {
                    String id = proxy.getId() + receiverid;
                    if (isAdded()) {
                        if (getActivity() instanceof TabMainActivity) {
                            TabMainActivity tabactivity = (TabMainActivity) getActivity();
                            tabactivity.hideTab();
                            while (!tabactivity.isGone()) {
                            }
                        }
                        if (commentWindow.getVisibility() != View.VISIBLE) {
                            commentWindow.setVisibility(View.VISIBLE);
                        }
                        if (!id.equals(replyPanelId)) {
                            commentEdit.setText("");
                            replyPanelId = id;
                        }
                        commentEdit.setHint(message);
                        commentEdit.requestFocus();
                        // Toggles the soft keyboard so it appears for the focused comment field.
                        // The check is still false here because the flag is set only at the end.
                        if (!replyPanelOpen)
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        replySendButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                                    reportAdd(receiverid, commentEdit.getText().toString().trim(), proxy);
                                }
                                closeReplyPanel();
                            }
                        });
                        replyPanelOpen = true;
                    }
                }
            }

            @Override
            public void closeReplyPanel() {
                closePanel();
            }

            @Override
            public void deleteReply(WhatsUpProxy whatsup, ReplyProxy reply) {
                undoReply(whatsup, reply);
            }
        };

        // The adapter shares the observable, so its rows can publish removals and insertions that
        // onAttach's observer handles.
        whatsUpAdapter = new FieldAdapter(activity, observer, mListener);
        tipDrawer = new TipsView(getActivity()).setTip(getString(R.string.Tp_nownofield)).attachTo(tipDialogLayout, true);
        // Called when the row count changes: the tip shows only for zero rows with no header
        // content, and it is hidden whenever a header section has data.
        whatsUpAdapter.setNotifyListener(new WhatsUpAdapter.DataCountListener() {

            @Override
            public void checkDataCount(int count) {
                if (count == 0) {
                    if (!hasData) {
                        tipDialogLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (hasData) {
                    tipDialogLayout.setVisibility(View.GONE);
                }
            }
        });
        // A pull of 40% of the scroll distance triggers refresh. Type 1 reloads promotions,
        // restarts the feed from the current time, and refetches each header section whose last
        // fetch finished. Type 2 only restarts the feed. Other types fetch newer posts.
        ActionBarPullToRefresh.from(getActivity()).options(Options.create().scrollDistance(0.4f).build()).allChildrenArePullable()
                .listener(new OnRefreshListener() {

                    @Override
                    public void onRefreshStarted(View view) {
                        pageNumber = 1;
                        if (whatsupType == 1) {
                            loadPromotions();
                            loadDataByCurrentTime();
                            if (!recommendFetchPending) {
                                recommendFetchPending = true;
                                getRecommendFriendsFromNet();
                            }
                            if (!probableFetchPending) {
                                probableFetchPending = true;
                                getProbableKnowPerosonFromNet();
                            }

                            if (!promoteFetchPending) {
                                promoteFetchPending = true;
                                getPromoteFromNet();
                            }
                        } else if (whatsupType == 2) {
                            loadDataByCurrentTime();
                        } else {
                            getWhatsUpsForwardFrom();
                        }
                    }
                }).setup(pullToRefreshLayout);
        // Load-more reads the next cache page, then chains into a backward server fetch on the
        // same worker thread.
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoad() {
                loadDataFromDatabase();
            }
        });
        if (whatsupType == 1) {
            whatsUpAdapter.setFirstTitleView(firstTitleView);
        }
        listView.setAdapter(whatsUpAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.v("TAG", "scrollState" + scrollState);
                // Starting a touch scroll closes an open reply panel.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    if (replyPanelOpen) {
                        closePanel();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Closing the banner hides it at once and clears the unread replies on the server in the
        // background.
        closeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newReplyTab.setVisibility(View.GONE);
                removeUnread();
            }
        });
        // First load: cached posts appear first, then the newest server page is merged.
        loadDataFromDatabase();
        newReplyTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FieldInformationActivity_.class);
                getActivity().startActivity(intent);
            }
        });
        // The indicator stays hidden until promotions arrive and updatePromote shows it.
        if (whatsupType == 1) {
            pageIndicator.setVisibility(View.GONE);
            getRecommendFriendsFromNet();
            getProbableKnowPerosonFromNet();
            getPromoteFromNet();
        }
        // The key combines feed type, otherId and the host activity's class name, so lists of
        // different kinds do not collide. onDestroy uses the same key.
        ObserverHub.getObserver().registerWhatsUpList(String.valueOf(whatsupType) + otherId + getActivity().getClass().getName(), whatsUpAdapter.getmWhatsupDatas(), whatsUpAdapter);
    }

    /**
     * Fetches promotions through HttpManager. A code-0 result is parsed into PromotionProxy
     * objects and stored on systemConfig and on promotionAdapter when one exists. onEnd runs after
     * both success and failure, so the pull-to-refresh spinner is stopped in either case.
     */
    private void loadPromotions() {
        if (isAdded()) {
            RequestParams params = new RequestParams();
            HttpManager.getInstance(getActivity()).get(getActivity(), "https://mobile.app.example:9443/promotion/getPromotions/0/-1", params, new ResponseHandler(ResultBean.class) {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(Object obj) {
                    super.onSuccess(obj);
                    ResultBean rb = (ResultBean) obj;
                    if (rb.getCode() == 0) {
                        List<PromotionProxy> result = JsonUtils.getListBean(rb.getResult(), PromotionProxy.class);
                        if (result != null) {
                            systemConfig.setPromoList(result);
                            if (promotionAdapter != null) {
                                promotionAdapter.setmPromotionList(result);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), rb.getErrorreason() + "", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFail(Object obj) {
                    super.onFail(obj);
                    FieldFragment.this.handleExpection((AppException) obj);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    pullToRefreshLayout.setRefreshComplete();
                }
            });
        }
    }


    /**
     * Unregisters before the view is destroyed, which pairs with the register call in
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        EventBusHelper.unregister(this);
        super.onDestroyView();
    }

    /**
     * Unregisters with the same key that onActivityCreated built, which needs whatsupType and
     * otherId to be unchanged since then.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ObserverHub.getObserver().unregisterReplyList(String.valueOf(whatsupType) + otherId + getActivity().getClass().getName(), whatsUpAdapter);
    }

    //评论
    @UiThread
    public void deleteReplyOver(WhatsUpProxy proxy, ReplyProxy rp) {
        ObserverHub.getObserver().removeComment(proxy, rp);
        deleteReplyInDatabases(proxy, rp);
    }

    @Background
    public void deleteReplyInDatabases(WhatsUpProxy proxy, ReplyProxy rp) {
        try {
            ReplyCache.deleteDocumentByReplyProxyId(getDatabase(), rp.getId());

        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        try {
            WhatsUpProxyCache.updateWhatsUpProxy(getDatabase(), proxy);

        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Background
    public void undoReply(WhatsUpProxy whatsup, ReplyProxy reply) {
        if (reply != null) {
            boolean successed = false;
            try {
                restExecutor.executeNormal(ReplyRestClient.class).undoReply((reply).getId());
                successed = true;
            } catch (Exception e) {
                e.printStackTrace();
                successed = false;
            } finally {
                if (successed) {
                    deleteReplyOver(whatsup, reply);
                }
            }
        }
    }

    @Background
    public void removeUnread() {
        try {
            restExecutor.executeNormal(ReplyRestClient.class).removeUserUnreadReplys();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Background
    public void updateNewReport(WhatsUpProxy proxy, ReplyProxy rp) {
        try {
            WhatsUpProxyCache.updateWhatsUpProxy(getDatabase(), proxy);
            ReplyCache.updateReplyProxy(getDatabase(), rp, proxy.getId());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    //添加评论后回调
    @UiThread
    public void addReportOver(WhatsUpProxy proxy, ReplyProxy rp) {
        ObserverHub.getObserver().addComment(proxy, rp);
        commentEdit.setText("");
        updateNewReport(proxy, rp);
    }

    //添加评论
    @Background
    public void reportAdd(String receiverId, String sms, WhatsUpProxy proxy) {
        if (proxy != null) {
            com.zalrotra.bluebean.entity.im.Message message = new com.zalrotra.bluebean.entity.im.Message();
            message.setTextMsg(sms);
            ReplyPostData replyPostData = new ReplyPostData(proxy.getId(), receiverId, message);
            try {
                ReplyProxy replyProxylist = restExecutor.executeNormal(ReplyRestClient.class).replyAdd(replyPostData);
                addReportOver(proxy, replyProxylist);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                closeLoadingDialog();
            } finally {
                notifyAdapter();
            }
        }
    }


    @Background
    protected void updateWhatsUp(WhatsUpProxy proxy) {
        try {
            WhatsUpProxyCache.updateWhatsUpProxy(getDatabase(), proxy);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    //给点赞回调
    @UiThread
    protected void notifyPraiseUpdate(int type, WhatsUpPraiseState container, ReplyProxy rPraise) {
        if (type == 0) {
            container.updatePraiseState(rPraise);
        } else {
            container.rollbackPraiseState();
        }
        praiseRequests.remove(container.getProxy().getId());
        ObserverHub.getObserver().syncPraiseStatesWhatsUpListMap(container.getProxy());
        ObserverHub.getObserver().addedOrRemoveedMyPraise(ObserverHub.getPraiseKey(container.getProxy().getId()), rPraise, container.getProxy().isIsPraised());
        updateWhatsUp(container.getProxy());
    }

    //给某条whatsup点赞
    @Background(serial = "praiseAdd")
    public void praiseAdd(WhatsUpPraiseState container) {
        try {
            ReplyProxy rPraise = restExecutor.executeNormal(ReplyRestClient.class).addPraise(container.getProxy().getId());
            notifyPraiseUpdate(0, container, rPraise);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            closeLoadingDialog();
            notifyPraiseUpdate(1, container, null);
        } finally {
            praiseInProgress = false;
        }
    }

    @UiThread
    protected void updateUserUnReadUI() {
        if (UnreadCounts.unreadReplyCount > 0) {
            newReplyTab.setVisibility(View.VISIBLE);
            newReplyText.setText(getString(R.string.news_text1) + UnreadCounts.unreadReplyCount + getString(R.string.news_text2));
        } else {
            newReplyTab.setVisibility(View.GONE);
        }
    }

    @Background
    public void getUserUnReadReplys() {
        try {
            UnreadCounts.unreadReplyCount = restExecutor.executeNormal(ReplyRestClient.class).getUserUnReadReplys();
            updateUserUnReadUI();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            closeLoadingDialog();
        }
    }

    /**
     * Hides the comment window and drops its text and focus, without touching the keyboard or
     * replyPanelOpen.
     */
    public void handlePanel() {
        commentEdit.clearFocus();
        commentEdit.setText("");
        commentWindow.setVisibility(View.GONE);
    }

    @UiThread
    public void setStateTrue() {
        pullToRefreshLayout.setRefreshing(true);
        tipDrawer.setLoading();
    }

    @UiThread
    public void setStateFalse() {
        pullToRefreshLayout.setRefreshing(false);
        tipDrawer.setBack(false);
        onLoad();
    }

    @UiThread
    public void setDialogVisible(int visible) {
        if (hasData) {
            tipDialogLayout.setVisibility(View.GONE);
        } else {
            tipDialogLayout.setVisibility(visible);
        }
    }

    @UiThread
    public void notifyAdapter() {
        whatsUpAdapter.notifyDataSetChanged();
    }

    /**
     * Inserts a whole batch at the top, refreshes the list and updates the tip from the new row
     * count.
     */
    @UiThread
    public void addNewWhatsUpToHead(WhatsUpProxy.AList tList) {
        whatsUpAdapter.listAdd(0, tList);
        whatsUpAdapter.notifyDataSetChanged();
        if (whatsUpAdapter.getCount() > 0) {
            setDialogVisible(View.GONE);
        } else {
            setDialogVisible(View.VISIBLE);
        }
        onLoad();
    }

    @UiThread
    public void addNewWhatsUpToFoot(WhatsUpProxy.AList tList) {
        whatsUpAdapter.listAdd(tList);
        whatsUpAdapter.notifyDataSetChanged();
        if (whatsUpAdapter.getCount() > 0) {
            setDialogVisible(View.GONE);
        } else {
            setDialogVisible(View.VISIBLE);
        }
        onLoad();
    }

    /**
     * Fetches up to 20 posts newer than forwardCursor. Type 2 has no forward endpoint and only
     * ends the refresh. When claimLoad fails, another network load is running and nothing happens.
     * Success and failure both release the gate.
     */
    @Background
    public void getWhatsUpsForwardFrom() {
        if (whatsupType == 2) {
            setStateFalse();
        } else {
            if (claimLoad()) {
                canLoadForward = false;
                setStateTrue();
                boolean success = true;
                WhatsUpProxy.AList resultList = null;
                try {
                    if (whatsupType == 1) {
                        resultList = whatsUpRestClient.getWhatsUpsForward(forwardCursor, 20);
                    } else if (whatsupType == 3) {
                        switch (otherType) {

                            case 7:
                                resultList = whatsUpRestClient.getWhatsUpsForwardByBId(otherId, forwardCursor, 20);
                                break;
                            case 14:
                                resultList = whatsUpRestClient.getMBGetWhatsUpsForwardByCId(otherId, forwardCursor, 20);
                                break;
                            default:
                                resultList = whatsUpRestClient.getMBGetWhatsUpsForwardByCId(otherId, forwardCursor, 20);

                                break;
                        }
                    }
                    try {
                        // Announces that posts were loaded. A failure to post the event is only
                        // printed and does not count as a failed load.
                        EventBusHelper.post(new PostsLoadedEvent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    success = false;
                    e.printStackTrace();
                }
                if (!success) {
                    setStateFalse();
                    canLoadForward = true;
                } else {
                    int resultSize = 0;
                    if (resultList != null) {
                        resultSize = resultList.size();
                    }
                    try {
                        // Under the lock: the head is trimmed if needed, forwardCursor moves to
                        // the batch's first post (the batch is taken as newest first), the cache
                        // range from the batch's oldest to newest is replaced with the batch, and
                        // the batch is merged with down=false.
                        synchronized (dataLock) {
                            prepareHeadSync(resultList);//删除缓存中比resultlist中数据sendtime大的
                            if (resultSize > 0) {
                                forwardCursor = resultList.get(0).getSentTime();
                                deleteDocumentsInRange(resultList.get(resultSize - 1).getSentTime(), forwardCursor);
                                WhatsUpProxyCache.updateWhatsUpProxyList(getDatabase(), resultList);
                            }
                            flushNewData(resultList, false);//把加载的数据更新到显示界面
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    } finally {
                        setStateFalse();
                        canLoadForward = true;
                    }
                }
            }
        }
    }

    /**
     * Runs on the caller's thread, which is the worker started by loadDataFromDatabase. It fetches
     * 20 posts older than backwardCursor. A busy gate only ends the refresh state.
     */
    public void getWhatsUpsBackwardFromNet() {
        if (!claimLoad()) {
            setStateFalse();
        } else {
            canLoadForward = false;
            boolean success = true;
            WhatsUpProxy.AList resultList = null;
            try {
                if (whatsupType == 1) {
                    resultList = whatsUpRestClient.getWhatsUpsBackward(backwardCursor, 20);
                } else if (whatsupType == 2) {
                    resultList = whatsUpRestClient.getMyWhatsUp(backwardCursor, 20);
                } else if (whatsupType == 3) {

                    switch (otherType) {

                        case 7:
                            resultList = whatsUpRestClient.getWhatsUpsBackwardByBId(otherId, backwardCursor, 20);
                            break;
                        case 14:
                            resultList = whatsUpRestClient.getMBGetWhatsUpsBackwardByCId(otherId, backwardCursor, 20);
                            break;
                        default:
                            resultList = whatsUpRestClient.getMBGetWhatsUpsBackwardByCId(otherId, backwardCursor, 20);

                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            if (!success) {
                setStateFalse();
                canLoadForward = true;
            } else {
                int resultSize = 0;
                if (resultList != null) {
                    resultSize = resultList.size();
                }

                // A page shorter than 20 means the server has no older posts.
                if (resultSize < 20) {
                    reachedEnd = true;
                } else {
                    reachedEnd = false;
                }
                synchronized (dataLock) {
                    try {
                        prepareHeadSync(resultList);//删除本地类型中存在切和新接收到的相互重合时间段的数据库中的数据
                        // A short, non-empty page is the oldest data, so cached posts older than
                        // it are deleted and the list footer is marked for trimming.
                        if (resultSize > 0 && resultSize < 20) {
                            removeFooterData(resultList);
                        }
                        if (resultSize > 0) {
                            // When paging continues, the cache between the previous cursor and
                            // this batch's newest post is deleted before the cursor moves. For
                            // example, with a cursor of 1000 and a batch from 950 down to 800, the
                            // cache [950, 999] is cleared, the cursor becomes 800, [800, 950] is
                            // replaced with the batch, and posts missing from the server vanish
                            // from the cache.
                            if (backwardCursor != -1) {
                                deleteDocumentsInRange(resultList.get(0).getSentTime(), backwardCursor - 1);//如果backcorsor不为-1，清除backwardCursor到resultlist的sendtime数据库数据，便于刷新
                            }
                            backwardCursor = resultList.get(resultSize - 1).getSentTime();
                            deleteDocumentsInRange(backwardCursor, resultList.get(0).getSentTime());
                            WhatsUpProxyCache.updateWhatsUpProxyList(getDatabase(), resultList);
                        }
                        flushNewData(resultList, true);//把加载的数据更新到显示界面
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {

                        setStateFalse();
                        canLoadForward = true;
                        onLoad();
                    }
                }
            }
        }
    }

    @UiThread
    protected void flushNewData(List<WhatsUpProxy> newList, boolean down) {
        Log.w("eeeeeeeeeee", "55555555555555555555555555555555555");
        boolean needFlush = false;
        if (pendingHeaderRemoval) {
            needFlush = true;
            pendingHeaderRemoval = false;
            whatsUpAdapter.setmWhatsupDatas(WhatsUpListSyncer.getInstance().removeFromHeader(whatsUpAdapter.getmWhatsupDatas(), headerProxy));
        }
        if (pendingFooterRemoval) {
            needFlush = true;
            pendingFooterRemoval = false;
            whatsUpAdapter.setmWhatsupDatas(WhatsUpListSyncer.getInstance().removeFromFooter(whatsUpAdapter.getmWhatsupDatas(), footerProxy));
        }
        if (newList != null && newList.size() > 0) {
            needFlush = true;
            long firstSendTime;
            // For downward pages the merge boundary sits just below the previous batch's oldest
            // post, so the boundary post is kept. For example, a previous oldest post at 800 gives
            // 799: shown posts at 800 or newer stay, and older ones down to the batch's oldest are
            // replaced.
            if (down) {
                if (lastWhatsUpProxy != null) {
                    firstSendTime = lastWhatsUpProxy.getSentTime() - 1;
                } else {
                    firstSendTime = newList.get(0).getSentTime();
                }
            } else {
                firstSendTime = newList.get(0).getSentTime();
            }
            whatsUpAdapter.setmWhatsupDatas(WhatsUpListSyncer.getInstance().syncListWithServerData(whatsUpAdapter.getmWhatsupDatas(), newList, firstSendTime));
            lastWhatsUpProxy = newList.get(newList.size() - 1);
            // latestTime is raised to the list's last post when that post is newer than the stored
            // value.
            int currentSize = whatsUpAdapter.getmWhatsupDatas().size();
            if (currentSize > 0) {
                long sendTime = whatsUpAdapter.getmWhatsupDatas().get(currentSize - 1).getSentTime();
                if (sendTime > latestTime) {
                    latestTime = sendTime;
                }
            }
        }
        checkTipDialog();
        if (needFlush) {
            whatsUpAdapter.sync();
            whatsUpAdapter.notifyDataSetChanged();
        } else if (whatsUpAdapter.getCount() <= 0) {
            if (tipDialogLayout.getVisibility() == View.GONE && !hasData) {
                tipDialogLayout.setVisibility(View.VISIBLE);
            }
        } else if (tipDialogLayout.getVisibility() == View.VISIBLE) {
            tipDialogLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One-shot: cached posts from time 0 up to the oldest post of the batch are deleted, and the
     * list footer is marked so flushNewData removes shown posts at or before that post. It does
     * nothing until footerLoadReady is set again.
     */
    public void removeFooterData(List<WhatsUpProxy> newList) {
        if (footerLoadReady) {
            footerLoadReady = false;
            int newSize = 0;
            try {
                if (newList != null) {
                    newSize = newList.size();
                }
                if (newSize != 0) {
                    long endTime = newList.get(newSize - 1).getSentTime();
                    pendingFooterRemoval = true;
                    footerProxy = newList.get(newSize - 1);
                    deleteDocumentsInRange(0, endTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 首次同步时删除数据库中比新数据第一条更新的记录，并标记列表头部待清理
    private void prepareHeadSync(List<WhatsUpProxy> newList) {
        // It runs only while headEmpty is true. The deleted range starts one past the head's time,
        // so the head itself stays cached, and it ends at a far-future bound parsed from a fixed
        // date string. With an empty batch the range starts at 1, so every cached post of this
        // feed above that point goes. forwardCursor is moved to the head, and a short batch also
        // arms the footer trim.
        if (headEmpty) {
            headEmpty = false;
            try {
                int newSize = 0;
                if (newList != null) {
                    newSize = newList.size();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String end = "2300-0-0 0:00:00";
                long tEndTime = sdf.parse(end).getTime();
                long tStartTime;
                if (newSize == 0) {
                    tStartTime = 0;
                } else {
                    headerProxy = newList.get(0);
                    tStartTime = headerProxy.getSentTime();
                    forwardCursor = tStartTime;
                }
                deleteDocumentsInRange(1 + tStartTime, tEndTime);
                pendingHeaderRemoval = true;
                if (newSize > 0 && newSize < 20) {
                    footerLoadReady = true;
                    removeFooterData(newList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 按当前类型删除数据库中该时间段内的whatsup
    private void deleteDocumentsInRange(long startTime, long endTime) throws Exception {
        // Type 2 is limited to the current user's id. Types with no branch, such as 0, delete
        // nothing. Callers must hold dataLock so a concurrent query does not see a half-replaced
        // range.
        if (whatsupType == 1) {
            WhatsUpProxyCache.deleteDcoumentsByTime(getDatabase(), startTime, endTime);
        } else if (whatsupType == 2) {
            WhatsUpProxyCache.deleteDcoumentsBySenderId(getDatabase(), userId, startTime, endTime);
        } else if (whatsupType == 3) {
            switch (otherType) {
                case 7:
                    WhatsUpProxyCache.deleteDcoumentsByBId(getDatabase(), otherId, startTime, endTime);
                    break;
                case 14:
                    WhatsUpProxyCache.deleteDcoumentsByCId(getDatabase(), otherId, startTime, endTime);
                    break;
                default:
                    WhatsUpProxyCache.deleteDcoumentsByCId(getDatabase(), otherId, startTime, endTime);
                    break;
            }
        }
    }

    /**
     * Picks the cache query matching the feed kind and filter. A null result, or a type without a
     * branch, becomes an empty list, so callers can read size() without a null check.
     */
    private List<WhatsUpProxy> queryWhatsUpsFromDatabase(long time) throws Exception {
        WhatsUpProxy.AList resultList = null;
        if (whatsupType == 1) {
            resultList = WhatsUpProxyCache.getAllWhatsUpProxy(getDatabase(), time);
        } else if (whatsupType == 2) {
            resultList = WhatsUpProxyCache.getWhatsUpProxyBySenderId(getDatabase(), userId, time);
        } else if (whatsupType == 3) {
            switch (otherType) {
                case 7:
                    resultList = WhatsUpProxyCache.getWhatsUpProxyByBId(getDatabase(), otherId, time);
                    break;
                case 14:
                    resultList = WhatsUpProxyCache.getWhatsUpProxyByCId(getDatabase(), otherId, time);
                    break;
                default:
                    resultList = WhatsUpProxyCache.getWhatsUpProxyByCId(getDatabase(), otherId, time);
                    break;
            }
        }
        if (resultList == null) {
            resultList = new WhatsUpProxy.AList();
        }
        return resultList;
    }

    /**
     * Restarts the feed from now: the backward cursor returns to -1 (newest) and the merge
     * boundary is cleared. dataLoadActive drops repeated refreshes until this load chain ends.
     */
    public void loadDataByCurrentTime() {
        if (!dataLoadActive) {
            dataLoadActive = true;
            latestTime = System.currentTimeMillis();
            backwardCursor = -1;
            lastWhatsUpProxy = null;
            loadNewData();
        }
    }

    /**
     * Unlike fromDataBaseLoadOver, this clears the shown list before filling it from the cache.
     * latestTime is lowered to the oldest cached post. A null list throws inside the try and is
     * caught, so the finally block still clears isLoading and stops the spinners.
     */
    @UiThread
    public void clearOldData(List<WhatsUpProxy> newlist) {
        whatsUpAdapter.listClear();
        try {
            int newSize = newlist.size();
            if (newSize > 0) {
                long lastTime = newlist.get(newSize - 1).getSentTime();
                if (lastTime < latestTime) {
                    latestTime = lastTime;
                }
                whatsUpAdapter.setmWhatsupDatas(WhatsUpListSyncer.getInstance().syncListWithDBData(whatsUpAdapter.getmWhatsupDatas(), newlist));
                checkTipDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isLoading = false;
            whatsUpAdapter.notifyDataSetChanged();
            pullToRefreshLayout.setRefreshing(false);
            tipDrawer.setBack(false);
            listView.onLoadMoreFinish(reachedEnd);
        }
    }

    /**
     * Queries the cache with the current time, hands the result to clearOldData on the UI thread,
     * and then runs the network fetch on this same worker thread. When a cache load is already
     * running it only ends load-more and releases dataLoadActive.
     */
    @Background
    public void loadNewData() {
        if (isLoading) {
            onLoad();
            dataLoadActive = false;
        } else {
            setStateTrue();
            isLoading = true;
            List<WhatsUpProxy> dataFromDatabasesList = null;
            try {
                synchronized (dataLock) {
                    long tempDatabaseQueryTime = System.currentTimeMillis();
                    dataFromDatabasesList = queryWhatsUpsFromDatabase(tempDatabaseQueryTime);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                clearOldData(dataFromDatabasesList);
                getNewWhatsUpsBackwardFromNet();
            }
        }
    }

    /**
     * Same flow as getWhatsUpsBackwardFromNet, except that a short page sets headEmpty so
     * prepareHeadSync runs again, there is no gap deletion because the cursor was just reset to
     * -1, and dataLoadActive is released on every exit.
     */
    public void getNewWhatsUpsBackwardFromNet() {
        if (!claimLoad()) {
            setStateFalse();
            dataLoadActive = false;
        } else {
            Log.w("eeeeeeeeeee", "444444444444444444444444444444");
            canLoadForward = false;
            boolean success = true;
            WhatsUpProxy.AList resultList = null;
            try {
                if (whatsupType == 1) {
                    resultList = whatsUpRestClient.getWhatsUpsBackward(backwardCursor, 20);
                } else if (whatsupType == 2) {
                    resultList = whatsUpRestClient.getMyWhatsUp(backwardCursor, 20);
                } else if (whatsupType == 3) {
                    switch (otherType) {
                        case 7:
                            resultList = whatsUpRestClient.getWhatsUpsBackwardByBId(otherId, backwardCursor, 20);
                            break;
                        case 14:
                            resultList = whatsUpRestClient.getMBGetWhatsUpsBackwardByCId(otherId, backwardCursor, 20);
                            break;
                        default:
                            resultList = whatsUpRestClient.getMBGetWhatsUpsBackwardByCId(otherId, backwardCursor, 20);
                            break;
                    }
                }
                try {
                    EventBusHelper.post(new PostsLoadedEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            if (!success) {
                setStateFalse();
                canLoadForward = true;
                dataLoadActive = false;
            } else {
                int resultSize = 0;
                if (resultList != null) {
                    resultSize = resultList.size();
                }
                if (resultSize < 20) {
                    reachedEnd = true;
                } else {
                    reachedEnd = false;
                }
                synchronized (dataLock) {
                    try {
                        if (resultSize < 20) {
                            headEmpty = true;
                        }
                        prepareHeadSync(resultList);
                        if (resultSize > 0 && resultSize < 20) {
                            removeFooterData(resultList);
                        }
                        if (resultSize > 0) {
                            backwardCursor = resultList.get(resultSize - 1).getSentTime();
                            deleteDocumentsInRange(backwardCursor, resultList.get(0).getSentTime());
                            WhatsUpProxyCache.updateWhatsUpProxyList(getDatabase(), resultList);
                        }
                        flushNewData(resultList, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        setStateFalse();
                        canLoadForward = true;
                        onLoad();
                        dataLoadActive = false;
                    }
                }
            }
        }
    }

    /**
     * Load-more entry: queries the cache with latestTime as its time argument, merges the result
     * on the UI thread, then continues with a backward server page on this same worker thread.
     */
    @Background
    public void loadDataFromDatabase() {
        if (isLoading) {
            onLoad();
        } else {
            setStateTrue();
            isLoading = true;
            List<WhatsUpProxy> dataFromDatabasesList = null;
            try {
                synchronized (dataLock) {
                    long tempDatabaseQueryTime = latestTime;
                    dataFromDatabasesList = queryWhatsUpsFromDatabase(tempDatabaseQueryTime);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                fromDataBaseLoadOver(dataFromDatabasesList);
                getWhatsUpsBackwardFromNet();
            }
        }
    }

    /**
     * Merges cached posts into the existing list without clearing it, and lowers latestTime to the
     * oldest loaded post. For example, cached posts ending at 700 with latestTime 900 set it to
     * 700 for the next page. The finally block releases isLoading even when the list is null.
     */
    @UiThread
    public void fromDataBaseLoadOver(List<WhatsUpProxy> newlist) {
        try {
            int newSize = newlist.size();
            if (newSize > 0) {
                long lastTime = newlist.get(newSize - 1).getSentTime();
                if (lastTime < latestTime) {
                    latestTime = lastTime;
                }
                whatsUpAdapter.setmWhatsupDatas(WhatsUpListSyncer.getInstance().syncListWithDBData(whatsUpAdapter.getmWhatsupDatas(), newlist));
                checkTipDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isLoading = false;
            whatsUpAdapter.notifyDataSetChanged();
            pullToRefreshLayout.setRefreshing(false);
            tipDrawer.setBack(false);
            listView.onLoadMoreFinish(reachedEnd);
        }
    }

    @UiThread
    protected void onLoad() {
        finishLoadMore();
    }

    private void finishLoadMore() {
        listView.onLoadMoreFinish(reachedEnd);
    }

    /**
     * Synchronized test-and-set of the network gate. Every caller that gets true must set
     * canLoadForward back to true on both its success and failure paths, or later network loads
     * are refused.
     */
    private synchronized boolean claimLoad() {
        if (!canLoadForward) {
            return false;
        }
        canLoadForward = false;
        return true;
    }


    /**
     * Inflates the aggregate header and keeps references to its sections. The indicator radius is
     * 3.34dp in pixels, so a density of 2 gives 6.68px. The background 0xFFFFFF has zero alpha and
     * is transparent.
     */
    private void addListHeader(LayoutInflater inflater) {
        View aView = inflater.inflate(R.layout.listview_header_aggregatepage, null);
        headerView = aView;
        recommendTop = aView.findViewById(R.id.ll_recommend_friend_top);
        recommendTitle = aView.findViewById(R.id.ll_recommend_friend_title);
        probableTitle = aView.findViewById(R.id.ll_probableknowperoson_title);
        promoteTop = aView.findViewById(R.id.ll_promote_top);
        promotePager = (ViewPager) aView.findViewById(R.id.vp_promote);
        recommendPager = (ViewPager) aView.findViewById(R.id.vp_recommended_friends);
        probableKnowLayout = (LinearLayout) aView.findViewById(R.id.ll_probableknowperoson_top);
        pageIndicator = (CirclePageIndicator) aView.findViewById(R.id.imageindicator);
        float density = getResources().getDisplayMetrics().density;
        pageIndicator.setBackgroundColor(0xFFFFFF);
        pageIndicator.setRadius(3.34f * density);
        pageIndicator.setStrokeColor(0xFFFFFFFF);
        pageIndicator.setStrokeWidth(0);
        listView.addHeaderView(aView);
    }

    /**
     * Builds a new player and controller when either is missing. The ViewStub is inflated only
     * once, because smallVideoView is kept afterwards. The listeners set here connect the surface,
     * buffering, completion and prepare events to the sizing and teardown methods below.
     */
    private void initVideoPlayer() {
        if (mediaPlayer == null || videoCardView == null) {
            mediaPlayer = new PausableMediaPlayer();
            if (isAdded() && smallVideoView == null) {
                final View v = getView();
                if (v == null) {
                    return;
                }
                ViewStub videoUI = (ViewStub) v.findViewById(R.id.smart_videopart);
                smallVideoView = videoUI.inflate();
                smallVideoView.setVisibility(View.GONE);
            }
            videoCardView = new VideoController(smallVideoView, mediaPlayer);
            videoCardView.setOnCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        releasePlayer(true);
                    }
                }
            });
            videoCardView.setFullScreenBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        // Leaving full screen restores portrait and the inline size 3. Entering it
                        // requests landscape and size 2. The player is resized only when it is
                        // playing, because the video dimensions are read from it.
                        if (fullScreen) {
                            if (!skipStart) {
                                getActivity().setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                try {
                                    videoCardView.start(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            videoCardView.setShadow(true);
                            setVideoSize(3);
                            fullScreen = false;


                        } else {
                            if (!skipStart) {
                                getActivity().setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                try {
                                    videoCardView.start(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            videoCardView.setShadow(false);
                            setVideoSize(2);
                            fullScreen = true;
                        }
                        boolean isplaying = false;
                        try {
                            isplaying = mediaPlayer.isPlaying();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isplaying)
                            resizeVideo(mediaPlayer.getVideoWidth(),
                                    mediaPlayer.getVideoHeight());
                    }
                }
            });
            videoCardView.setSurfaceHolder(new TextureView.SurfaceTextureListener() {

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    resizeVideo();
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // The controller is torn down when its surface goes away. Returning true lets
                    // the TextureView release the SurfaceTexture itself.
                    if (isAdded()) {
                        destorySmallVideoUi();
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // Starts playback that playVideo deferred because the surface was not ready.
                    if (isAdded() && pendingSmallVideoStart) {


                        startSmallVideo();

                    }
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    resizeVideo(width, height);
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                    if (isAdded()) {
                        videoCardView.setCurrentPer(i);

                        // Any buffering progress of at least 1% checks whether the container size
                        // still matches the full-screen flag.
                        if (i >= 1) {
                            updateVideoLayout();
                        }
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer completedPlayer) {
                    // On completion the player is released and the static field set to null, so
                    // the next video builds a new one, and the progress timer is cancelled.
                    if (isAdded()) {
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        try {
                            completedPlayer.release();
                            mediaPlayer = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        destorySmallVideoUi();
                        if (videoTimer != null) {
                            videoTimer.cancel();
                            videoTimer = null;
                        }
                    }
                }
            });
            mediaPlayer.setOnErrorListener(
                    new android.media.MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            // Returning false reports the error as unhandled. Android then calls
                            // the completion listener, which tears the player down.
                            return false;
                        }
                    });
            // Once prepared, the video is sized, started and moved to seekPosition when that is
            // nonzero. A Timer then refreshes the controller every 500 ms on its own thread, and
            // updateVideoLayout moves any view changes to the main thread.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer preparedPlayer) {
                    resizeVideo(preparedPlayer.getVideoWidth(), preparedPlayer.getVideoHeight());
                    mediaPlayer.start();
                    if (seekPosition != 0) {
                        mediaPlayer.seekTo(seekPosition);
                    }
                    int duration = -1;
                    try {
                        duration = mediaPlayer.getDuration();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    videoCardView.setDuration(duration);

                    videoTimer = new Timer();
                    videoTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (videoCardView != null) {
                                boolean isplaying = false;
                                try {
                                    isplaying = mediaPlayer.isPlaying();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (isplaying) {
                                    updateVideoLayout();
                                }
                                videoCardView.updateUi();
                            }
                        }
                    }, 0, 500);
                }
            });
        }
    }

    /**
     * May run on the Timer or buffering thread, so layout changes are posted to the main Looper. A
     * post happens only when the stored size type differs from the one the flag calls for (2 for
     * full screen, 3 for inline). Playback is checked again inside the runnable because it may
     * have stopped in between.
     */
    private void updateVideoLayout() {

        boolean isplaying = false;
        try {
            isplaying = mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isplaying) {
            if (fullScreen) {
                if (videoSizeType != 2) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            boolean isplaying = false;
                            try {
                                isplaying = mediaPlayer.isPlaying();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isplaying) {
                                if (fullScreen)
                                    setVideoSize(2);
                                resizeVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                            }
                        }
                    });
                }

            } else {
                if (videoSizeType != 3) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            boolean isplaying = false;
                            try {
                                isplaying = mediaPlayer.isPlaying();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isplaying) {
                                if (!fullScreen)
                                    setVideoSize(3);
                                resizeVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * Releases any previous player but keeps the controller UI, then builds a new player. If a
     * network reported as "WIFI" is present but not connected, a dialog asks before playing.
     * Otherwise it plays at once.
     */
    public void onStartVideo(final String videourl) {
        if (videourl != null && isAdded()) {
            releasePlayer(false);
            initVideoPlayer();

            ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] infos = connectivity.getAllNetworkInfo();
                if (infos != null) {
                    for (NetworkInfo ni : infos) {
                        if (ni.getTypeName().equals("WIFI")) {
                            if (!ni.isConnected()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(R.string.wifi_unopened)).setMessage(getString(R.string.waste_money))
                                        .setPositiveButton(getString(R.string.continue_), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                playVideo(videourl);
                                            }
                                        }).setNegativeButton(getString(R.string.cancel), null).create().show();
                                return;
                            }
                        }
                    }
                }
            }
            playVideo(videourl);
        }
    }

    /**
     * Forces portrait and stops the progress timer. Each teardown call has its own try, so an
     * exception from reset or stop does not skip the release. With all=true the controller UI is
     * also torn down.
     */
    public void releasePlayer(boolean all) {
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (videoTimer != null) {
            videoTimer.cancel();
            videoTimer = null;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(null);
                mediaPlayer.setDisplay(null);
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        if (all && videoCardView != null) {
            destorySmallVideoUi();

        }
    }

    /**
     * REUSE runs the body directly when already on the UI thread. The size drops to 1 before the
     * controller is finished and set to null.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void destorySmallVideoUi() {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            fullScreen = false;
            if (isAdded())
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (videoCardView != null) {
                setVideoSize(1);
                videoCardView.setVisible(View.GONE);
                videoCardView.finish();
                videoCardView.reset();
                videoCardView = null;
            }
        }
    }

    /**
     * Does nothing when the size is unchanged. Leaving state 1 plays a 200 ms animation from a
     * near-zero scale at the current position to full scale at (0,0), without changing layout
     * params. The UI is torn down at the end if the player has no positive duration. The other
     * transitions set layout params directly: 1 is screen width by the small height at near-zero
     * scale, 2 fills the parent, and 3 is full width by 234dp.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setVideoSize(int type) {
        if (isAdded()) {
            if (!(videoSizeType == type)) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
                if (videoSizeType == 1) {
                    videoContainer.setScaleX(0.00005f);
                    videoContainer.setScaleY(0.00005f);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(
                            ObjectAnimator.ofFloat(videoContainer, "X", videoContainer.getX(), 0),
                            ObjectAnimator.ofFloat(videoContainer, "Y", videoContainer.getY(), 0),
                            ObjectAnimator.ofFloat(videoContainer, "scaleX", 0.00005f, 1f),
                            ObjectAnimator.ofFloat(videoContainer, "scaleY", 0.00005f, 1f)
                    );
                    set.setDuration(200);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            progressBar.setVisibility(View.VISIBLE);
                            setControllerVisible();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressBar.setVisibility(View.GONE);
                            if (videoCardView != null)
                                videoCardView.setVisible(View.VISIBLE);
                            int duration = -1;
                            try {
                                duration = mediaPlayer.getDuration();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mediaPlayer == null || duration <= 0) {
                                destorySmallVideoUi();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    set.start();
                    videoSizeType = type;
                    return;
                }
                switch (type) {
                    case 1: {
                        layoutParams.width = screenWidth;
                        layoutParams.height = smallVideoHeight;
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        videoContainer.setScaleX(0.00005f);
                        videoContainer.setScaleY(0.00005f);
                        break;
                    }
                    case 2: {
                        int duration = -1;
                        try {
                            duration = mediaPlayer.getDuration();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mediaPlayer == null || duration <= 0) {
                            destorySmallVideoUi();
                        }
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        videoContainer.setScaleX(1f);
                        videoContainer.setScaleY(1f);
                        break;
                    }
                    case 3: {
                        int duration = -1;
                        try {
                            duration = mediaPlayer.getDuration();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mediaPlayer == null || duration <= 0) {
                            destorySmallVideoUi();
                        }
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = DensityUtils.dip2px(getActivity(), 234.0F);
                        videoContainer.setScaleX(1f);
                        videoContainer.setScaleY(1f);
                        break;
                    }
                    default:
                        break;
                }
                videoSizeType = type;
                videoContainer.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Passing zeros makes the two-argument version read the dimensions from the player.
     */
    public void resizeVideo() {
        if (mediaPlayer != null)
            resizeVideo(0, 0);

    }

    /**
     * ENQUEUE always posts to the UI thread, even from it. The rotation test multiplies (1 -
     * width/height) for the decoded size and for the stored video size. For example, 1280x720
     * gives -0.78 and 720x1280 gives 0.44, so the product is negative: one is landscape and one
     * portrait, and angle 0 is used instead of the stored rotation. The transform is applied only
     * when the surface has a non-zero size.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    public void resizeVideo(int width, int height) {
        boolean haverotation = false;
        if (videoCardView != null) {
            if (width * height == 0) {
                try {
                    width = mediaPlayer.getVideoWidth();
                    height = mediaPlayer.getVideoHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (currentVideo != null) {
                haverotation = ((1f - width / Math.max(height, 1f)) * (1f - currentVideo.getWidth() / Math.max(currentVideo.getHeight(), 1f))) < 0;
                int orientation = getResources().getConfiguration().orientation;
                try {
                    TextureView small = videoCardView.getViewSurface();
                    if (small.isAvailable() && small.getWidth() * small.getHeight() != 0) {
                        if (haverotation == true) {
                            small.setTransform(VideoRotation.getRotationMatrix(small.getWidth(), small.getHeight(), width, height, 0));
                        } else {
                            small.setTransform(VideoRotation.getRotationMatrix(small.getWidth(), small.getHeight(), width, height, currentVideo.getRotate()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Releases the previous Surface before wrapping the controller's current texture in a new one,
     * then prepares the player on the "mediaplayer" background id.
     */
    @UiThread
    protected void startSmallVideo() {
        if (isAdded() && videoCardView != null) {

            fullScreen = false;

            if (videoSurface != null)
                videoSurface.release();
            Surface s = new Surface(videoCardView.getViewSurface().getSurfaceTexture());
            videoSurface = s;
            videoCardView.setShadow(true);
            initMediaPlayer(getActivity(), videoUri, s);
        }
    }

    /**
     * If the player is already running it only switches to the new surface. Otherwise, once the
     * controller's surface view is visible, it resets the player, sets the source and prepares it
     * asynchronously, and onPrepared continues from there. Until the view is visible it calls
     * itself again. An IllegalStateException releases everything, while I/O, argument and security
     * errors only hide the video.
     */
    @Background(id = "mediaplayer")
    protected void initMediaPlayer(Context context, Uri uri, Surface surface) {
        if (mediaPlayer != null) {
            boolean isplaying = false;
            try {
                isplaying = mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isplaying) {
                mediaPlayer.setSurface(surface);

            } else if (videoCardView != null) {
                if (videoCardView.getViewSurface().getVisibility() == View.VISIBLE) {
                    try {
                        mediaPlayer.setDisplay(null);
                        mediaPlayer.reset();
                        if (surface != null)
                            mediaPlayer.setSurface(surface);
                        mediaPlayer.setDataSource(context, uri);
                        mediaPlayer.prepareAsync();
                    } catch (IOException ex) {
                        hideVideo();
                        ex.printStackTrace();
                    } catch (IllegalArgumentException ex) {
                        hideVideo();
                        ex.printStackTrace();
                    } catch (SecurityException ex) {
                        hideVideo();
                        ex.printStackTrace();
                    } catch (IllegalStateException ex) {
                        releasePlayer(true);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                } else {
                    initMediaPlayer(context, uri, surface);
                }
            }
        }
    }

    /**
     * Hides the controller before tearing down the video UI.
     */
    @UiThread
    protected void hideVideo() {
        videoCardView.setVisible(View.GONE);
        destorySmallVideoUi();
    }

    /**
     * Works only after initVideoPlayer has created the controller. It stores the URI for
     * startSmallVideo and either starts at once or sets pendingSmallVideoStart until the
     * TextureView reports its surface. The container then grows from the small state with the
     * progress bar showing.
     */
    private void playVideo(String videourl) {
        if (videoCardView != null) {
            videoUri = Uri.parse(videourl);
            videoCardView.setVisible(View.GONE);
            videoCardView.paused = false;
            videoCardView.setPlayIcon(true);
            if (videoCardView.getViewSurface().isAvailable()) {
                startSmallVideo();
            } else {
                pendingSmallVideoStart = true;
            }
            setVideoSize(1);
            setControllerVisible();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    protected void setControllerVisible() {
        videoCardView.setVisible(View.VISIBLE);
    }

    /**
     * Returns false when the comment window is showing and the touch point lies outside its
     * visible rectangle. In every other case it returns true.
     */
    public boolean dispatchTouchEvent(View v, MotionEvent ev) {
        boolean result = true;
        if (commentWindow.getVisibility() == View.VISIBLE) {
            float x = ev.getX();
            float y = ev.getY();
            Rect rect = new Rect();
            commentWindow.getGlobalVisibleRect(rect);
            if (!rect.contains((int) x, (int) y)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Builds one page view per promotion up front and hands out the cached views. A null list
     * yields a single default page.
     */
    private static class PromotePagerAdapter extends PagerAdapter {
        private List<PolymerizeMeeting> promotions;
        private LayoutInflater inflater;
        private Activity activity;
        private List<View> views = new ArrayList<View>();

        public PromotePagerAdapter(List<PolymerizeMeeting> promotes, Activity context) {
            activity = context;
            inflater = LayoutInflater.from(context);
            promotions = promotes;
            if (promotions == null) {
                View v = createPromoteView(null);
                views.add(v);
            } else {
                for (int i = 0; i < promotes.size(); i++) {
                    View v = createPromoteView(promotes.get(i));
                    views.add(v);
                }
            }

        }

        /**
         * A null entry gives a default image with no click action. Entries of type "PROMOTION"
         * open a web page, and all others open the meeting detail screen with request code 7.
         */
        private View createPromoteView(final PolymerizeMeeting poly) {


            ImageView iv = new ImageView(activity);
            ViewPager.LayoutParams vlp = new ViewPager.LayoutParams();
            iv.setLayoutParams(vlp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (poly != null) {
                if (poly.getPhoto() != null) {
                    try {
                        String photoThum = poly.getPhoto().getUrlOrigin();
                        Picasso.with(activity).load(ImageFileUtils.getValidPicassoStr(photoThum))
                                .placeholder(R.drawable.promote_default)
                                .into(iv);

                    } catch (Exception e) {
                        e.printStackTrace();
                        iv.setImageResource(R.drawable.promote_default);
                    }

                } else {
                    iv.setImageResource(R.drawable.promote_default);
                }
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (poly.getType().equals("PROMOTION")) {
                            WebLauncher.startWebActivtiy(poly.getName(), activity, poly.getUrl(), poly.getId());
                        } else {
                            Intent intent = new Intent(activity, MeetingDetailActivity.class);
                            intent.putExtra("midstr", poly.getId());
                            intent.putExtra("actname", poly.getName());
                            intent.putExtra("unpub", false);
                            intent.putExtra("needjoin", true);
                            activity.startActivityForResult(intent, 7);
                        }
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
                    }
                });
            } else {
                iv.setImageResource(R.drawable.promote_default);
            }
            return iv;
        }


        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * One pager page per group of up to four contacts, with all views built in the constructor.
     */
    private static class FriendPagerAdapter extends PagerAdapter {
        private Context hostContext;
        private LayoutInflater inflater;
        private List<List<NContactProxy>> friendGroups;
        private List<View> views = new ArrayList<View>();

        public FriendPagerAdapter(List<List<NContactProxy>> friends, Context context) {
            hostContext = context;
            inflater = LayoutInflater.from(context);

            friendGroups = friends;
            for (int i = 0; i < friends.size(); i++) {
                List<NContactProxy> list = friends.get(i);
                View v = createFriendGroupView(list);
                views.add(v);
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Hides all four slots, then shows one per contact in order. The spacers start INVISIBLE
         * so they keep their width. One contact removes the first spacer and three contacts remove
         * the second, so 2 contacts show slots one and two with both spacers still taking space.
         */
        private View createFriendGroupView(List<NContactProxy> fourFriends) {
            View v = inflater.inflate(R.layout.listview_header_recommend_friend_ltem, null);
            v.setVisibility(View.VISIBLE);
            v.findViewById(R.id.one).setVisibility(View.GONE);
            v.findViewById(R.id.space_one).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.two).setVisibility(View.GONE);
            v.findViewById(R.id.three).setVisibility(View.GONE);
            v.findViewById(R.id.space_two).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.four).setVisibility(View.GONE);
            int count = fourFriends.size();
            for (int i = 0; i < count; i++) {
                ViewGroup group = null;
                NContactProxy dcProxy = fourFriends.get(i);
                if (i == 0) {
                    group = (ViewGroup) v.findViewById(R.id.one);
                } else if (i == 1) {
                    group = (ViewGroup) v.findViewById(R.id.two);
                } else if (i == 2) {
                    group = (ViewGroup) v.findViewById(R.id.three);
                } else {
                    group = (ViewGroup) v.findViewById(R.id.four);
                }
                bindFriend(group, dcProxy);
            }

            if (count == 1) {
                v.findViewById(R.id.space_one).setVisibility(View.GONE);
            } else if (count == 3) {
                v.findViewById(R.id.space_two).setVisibility(View.GONE);
            }
            return v;
        }

        /**
         * Tapping opens the company contact screen for enterprise entries and the personal one
         * otherwise, both by referenced card id. The avatar falls back to a placeholder when there
         * is no thumbnail URL, and the description shows only the organization.
         */
        private void bindFriend(ViewGroup vg, final NContactProxy dcProxy) {
            vg.setVisibility(View.VISIBLE);
            ImageView photo = (ImageView) vg.findViewById(R.id.tv_recommend_friend_photo);
            TextView name = (TextView) vg.findViewById(R.id.tv_recommend_friend_name);
            TextView desc = (TextView) vg.findViewById(R.id.tv_recommend_friend_desc);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (dcProxy.isIsEnterprise()) {
                        ContactLauncher.openComContactActivityByGet((Activity) hostContext, "contacts/MBGetContactProxyByBId/" + dcProxy.getRefBizCardId(), false);
                    } else {
                        ContactLauncher.openContactActivityByGet((Activity) hostContext, "contacts/MBGetContactProxyByBId/" + dcProxy.getRefBizCardId(), dcProxy.getuId());
                    }
                }
            });

            Profile profile = dcProxy.getProfile();
            String photoThum = profile.getPhoto().giveBestUrlForThum();


            photo.setBackgroundResource(ResourceUtils.resourceId(((dcProxy.getuId() == null) ? dcProxy.getId() : dcProxy.getuId())));
            try {
                if (photoThum != null && !photoThum.equals("")) {
                    Picasso.with(hostContext).load(ImageFileUtils.getValidPicassoStr(photoThum))
                            .placeholder(R.drawable.create_avatar_trans)
                            .centerCrop()
                            .resize(110, 110)
                            .transform(new CircleTransform())
                            .into(photo);

                } else {
                    photo.setImageResource(R.drawable.create_avatar_trans);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            desc.setText("");
            ProfileJob job = profile.getJob();
            if (job != null) {
                String organization = job.getOrganization();
                String title = job.getTitle();
                String senderDerpartment = job.getDepartment();

                if (TextUtils.isEmpty(organization)) {
                    organization = "";
                }
                if (TextUtils.isEmpty(title)) {
                    title = senderDerpartment;
                    if (TextUtils.isEmpty(title)) {

                    }
                }
                desc.setText(organization);
            }
            String nameText = Profile.giveName(profile);
            name.setText(nameText);

        }
    }

    /**
     * A stateless singleton whose merge methods are synchronized, so merges run one at a time.
     * Each method changes the list passed in and returns that same object. The lists are expected
     * to be ordered newest first by sentTime.
     */
    public static class WhatsUpListSyncer {

        private static WhatsUpListSyncer instance;
        private int pageSize = 20;

        private WhatsUpListSyncer() {
        }

        public static synchronized WhatsUpListSyncer getInstance() {
            if (instance == null) {
                instance = new WhatsUpListSyncer();
            }
            return instance;
        }


        public List<WhatsUpProxy> getList(List<WhatsUpProxy> list) {
            return list;
        }

        /**
         * Merges cache rows into the shown list, keeping only new posts outside its time span. For
         * example, current [900,800,700] and new [1000,950,850,600] give
         * [1000,950,900,800,700,600], and 850 is dropped because it falls inside. An empty current
         * list takes every new post. New posts that are all newer than the head are prepended, and
         * new posts all older than the tail are appended.
         */
        public synchronized List<WhatsUpProxy> syncListWithDBData(List<WhatsUpProxy> currentList, List<WhatsUpProxy> newList) {


            List<WhatsUpProxy> rpList = getList(currentList);
            //对空对象的检查
            if (currentList.size() == 0) {
                rpList.addAll(newList);
                return rpList;
            }
            int newListDeleteStartIndex = -1;
            int newListDeleteEndIndex = -1;
            int newListSize = newList.size();
            WhatsUpProxy firstCurrentWhatsUpProxy = rpList.get(0), newWhatsUpProxy;
            WhatsUpProxy endCurrentWhatsUpProxy = rpList.get(rpList.size() - 1);
            //获取replylist中时间晚于currentlist中的数据
            for (int i = 0; i < newListSize; i++) {
                newWhatsUpProxy = newList.get(i);
                long currentSendTime = firstCurrentWhatsUpProxy.getSentTime();
                long newSendTime = newWhatsUpProxy.getSentTime();
                if (currentSendTime >= newSendTime) {
                    newListDeleteStartIndex = i;
                    break;
                }
            }

            //如果所有replyproxy都要添加
            if (newListDeleteStartIndex == -1) {
                rpList.addAll(0, newList);
                return rpList;
            }

            for (int i = newListSize - 1; i > -1; i--) {
                newWhatsUpProxy = newList.get(i);
                long currentSendTime = endCurrentWhatsUpProxy.getSentTime();
                long newSendTime = newWhatsUpProxy.getSentTime();
                if (currentSendTime <= newSendTime) {
                    newListDeleteEndIndex = i;
                    break;
                }
            }

            if (newListDeleteEndIndex == -1) {
                rpList.addAll(newList);
                return rpList;
            }
            if (newListDeleteStartIndex != 0) {
                List<WhatsUpProxy> firstNewList = newList.subList(0, newListDeleteStartIndex);
                rpList.addAll(0, firstNewList);
            }

            newListDeleteEndIndex++;
            if (newListDeleteEndIndex != newListSize) {
                List<WhatsUpProxy> endNewList = newList.subList(newListDeleteEndIndex, newListSize);
                rpList.addAll(endNewList);
            }
            return rpList;


        }

        /**
         * The new list must not be empty. The replaced region runs from the first current post at
         * or before firstSendTime to the last current post at or after the new tail. For example,
         * current [1000,900,800,700,600], new [850,750,720] and firstSendTime 850 remove 800 and
         * insert the batch at index 2. When every current post is newer, the batch is appended.
         * When every post is older than the tail, the batch is prepended.
         */
        public synchronized List<WhatsUpProxy> syncListWithServerData(List<WhatsUpProxy> currentList,
                                                                      List<WhatsUpProxy> newList, long firstSendTime) {
            List<WhatsUpProxy> rpList = getList(currentList);
            if (pageSize > newList.size()) {
            }
            int currentListDeleteStartIndex = -1;
            int currentListDeleteEndIndex = -1;
            int currentListSize = rpList.size();
            WhatsUpProxy currentReply, endNewWhatsUpProxy = newList.get(newList.size() - 1);
            //获取replylist中时间晚于currentlist中的数据
            for (int i = 0; i < currentListSize; i++) {
                currentReply = rpList.get(i);
                long currentSendTime = currentReply.getSentTime();
                long newSendTime = firstSendTime;
                if (currentSendTime <= newSendTime) {
                    currentListDeleteStartIndex = i;
                    break;
                }
            }

            if (currentListDeleteStartIndex != -1) {
                for (int i = currentListSize - 1; i > -1; i--) {
                    WhatsUpProxy currentWhatsUpProxy = rpList.get(i);
                    long currentSendTime = currentWhatsUpProxy.getSentTime();
                    long newSendTime = endNewWhatsUpProxy.getSentTime();
                    if (currentSendTime >= newSendTime) {
                        currentListDeleteEndIndex = i;
                        break;
                    }
                }

                if (currentListDeleteEndIndex == -1) {
                    rpList.addAll(0, newList);
                    return rpList;
                }
                int deleteCount = currentListDeleteEndIndex - currentListDeleteStartIndex + 1;
                for (int i = 0; i < deleteCount; i++) {
                    rpList.remove(currentListDeleteStartIndex);
                }
                rpList.addAll(currentListDeleteStartIndex, newList);

            } else {
                rpList.addAll(newList);
            }
            return rpList;
        }

        /**
         * A null header clears the whole list. Otherwise every post at or after the header's time
         * is removed, including the header's own entry.
         */
        public synchronized List<WhatsUpProxy> removeFromHeader(List<WhatsUpProxy> currentList, WhatsUpProxy header) {
            List<WhatsUpProxy> rpList = getList(currentList);
            Iterator<WhatsUpProxy> it = rpList.iterator();
            if (header == null) {
                while (it.hasNext()) {
                    it.next();
                    it.remove();
                }
            } else {
                long sendTime = header.getSentTime();
                ArrayList<WhatsUpProxy> links = new ArrayList<>();
                while (it.hasNext()) {
                    WhatsUpProxy rp = it.next();
                    long tSendTime = rp.getSentTime();
                    if (tSendTime >= sendTime) {
                        it.remove();
                    }
                }
            }
            return rpList;
        }

        /**
         * Removes every post at or before the footer's time. The footer must be non-null because
         * its time is read first.
         */
        public synchronized List<WhatsUpProxy> removeFromFooter(List<WhatsUpProxy> currentList, WhatsUpProxy footer) {

            List<WhatsUpProxy> rpList = getList(currentList);
            Iterator<WhatsUpProxy> it = rpList.iterator();
            long sendTime = footer.getSentTime();
            ArrayList<WhatsUpProxy> links = new ArrayList<>();
            while (it.hasNext()) {
                WhatsUpProxy rp = it.next();
                long tSendTime = rp.getSentTime();
                if (tSendTime <= sendTime) {
                    it.remove();
                }

            }
            return rpList;
        }
    }
}
