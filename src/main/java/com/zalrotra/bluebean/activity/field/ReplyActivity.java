/*
 * Shows one post with two switchable tab fragments, one for praises and one for replies, a bottom
 * bar for commenting and praising, and an inline video player. The post arrives through a static
 * adapter field or an intent extra. Startup picks a tab, registers with ActivityRegistry, and
 * refreshes the post's counts in the background. Network and cache work runs on AndroidAnnotations
 * worker threads, and results return through @UiThread methods or callbacks that run on the worker
 * thread. Video playback runs onStartVideo, stopVideo, initVideoPlayer, playVideo,
 * startSmallVideo, then initMediaPlayer, and the prepared listener starts a 500 ms UI timer. The
 * player is a static field that every instance shares.
 */
package com.zalrotra.bluebean.activity.field;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.field.media.PausableMediaPlayer;
import com.zalrotra.bluebean.activity.field.network.PraiseManager;
import com.zalrotra.bluebean.activity.field.network.ReplyRestClient;
import com.zalrotra.bluebean.activity.field.network.WhatsUpPraiseState;
import com.zalrotra.bluebean.activity.field.network.WhatsUpRestClient;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.activity.richcard.video.VideoController;
import com.zalrotra.bluebean.activity.richcard.video.record.VideoRotation;
import com.zalrotra.bluebean.cache.document.ReplyCache;
import com.zalrotra.bluebean.cache.document.WhatsUpProxyCache;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.ReplyPostData;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.entity.im.Message;
import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.rest.service.RestService;
import com.zalrotra.bluebean.utils.AppManagerProvider;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.utils.ObserverHub;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.UiThread.Propagation;
import org.androidannotations.annotations.ViewById;

@SuppressLint("NewApi")
@EActivity
@SuppressWarnings("deprecation")
public class ReplyActivity extends SwipeBackFragmentActivity implements OnClickListener {

    // UI and Views
    private View titleBar;

    /**
     * Draft text for the reply panel. It is cleared when the panel opens for a different target,
     * and again after a reply has been posted and handled by addReportOver.
     */
    private EditText commentInput;

    /**
     * This button gets a fresh click listener on every openReplyPanel call, so Send always posts
     * to the most recently opened target.
     */
    private Button sendButton;

    /**
     * Obtained in findViews and used by openReplyPanel to toggle the soft keyboard.
     */
    private InputMethodManager inputMethodManager;

    /**
     * The reply panel itself. It is shown by openReplyPanel and hidden by closePanel, and its
     * visibility tracks replyPanelOpen.
     */
    private LinearLayout bottomLayout;

    /**
     * replyButtons holds the comment and praise buttons and is hidden while the reply panel covers
     * the same area.
     */
    private View commentButton, praiseButton, replyButtons;

    /**
     * The icon and its label below switch between red/pressed and brown/plain according to
     * whatsUp.isIsPraised(), here, in updateMyView and in the praise click handler.
     */
    private ImageView praiseIcon;

    private TextView praiseText;

    /**
     * Static, so it is shared by every instance of this activity. 1 is the praise tab and 2 is the
     * reply tab. It is set from the "type" extra and by setSelection.
     */
    public static int currentTab = 2;

    // Reply Type: Reply OR Praise
    public String replyType = "REPLY";

    /**
     * Query value sent when getReplysByTypeBackward is asked for type 1. The replyType field above
     * is sent for type 2.
     */
    public String praiseType = "PRAISE";

    public String otherType = "OTHER";

    // Replies And WhatsUp
    public WhatsUpProxy whatsUp;

    /**
     * These hold the last lists fetched for each tab. replies also gates reportAdd, which only
     * passes a posted reply on to addReportOver while replies is non-null.
     */
    public List<ReplyProxy> replies, praiseReplies;

    public int pageSize = 10;

    /**
     * Holds one pending praise state per post id. addPraise creates an entry, and
     * notifyPraiseUpdate removes it once the request has finished, so the next praise starts from
     * a fresh state.
     */
    public Map<String, WhatsUpPraiseState> praiseContainers = new HashMap<String, WhatsUpPraiseState>();

    /**
     * Cleared in praiseAdd's finally block, and in addPraise when errorCheck rejects the praise.
     */
    public boolean praising = false;

    // reply panel flag.
    public boolean replyPanelOpen = false;

    // Current selection.
    public int currentSelection;

    // My reply fragment and praise fragment.
    private ReplyFragment replyFragment, praiseFragment;

    /**
     * Every network method writes this flag from its worker thread, so it only reflects whichever
     * call finished last.
     */
    public boolean requestSuccess;

    /**
     * The tab fragment that setSelection hides before showing or adding the next one.
     */
    private Fragment currentFragment;

    /**
     * Holds the post id and receiver id of the last reply target, joined as one string. Reopening
     * the panel for the same key keeps the draft. For example, post "a1" with a null receiver
     * gives "a1null", because Java concatenation writes null as "null".
     */
    private String lastReceiverKey = null;

    /**
     * Supplies the WhatsUpRestClient used by getWhatsUpById.
     */
    @Bean
    RestService restService;

    /**
     * executeNormal builds the ReplyRestClient used by every reply, praise and delete request
     * here.
     */
    @Bean
    RetrofitClientManager restExecutor;

    /**
     * getReplysByTypeBackward calls these on its worker thread, so any implementation that touches
     * views must switch to the main thread itself.
     */
    public static interface ReplyCallBack {
        void onSuccess(List<ReplyProxy> replies);

        void onFailure(String msg);
    }

    /**
     * delectReply calls these on its worker thread. If onSuccess throws, the catch block then
     * calls onFailure as well.
     */
    public static interface RemoveCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    /**
     * A singleton through which other screens queue edits and deletions for this activity under
     * boardId(). The queue is read in onResume.
     */
    private ActivityRegistry boardManager = ActivityRegistry.getINSTANCE();

    /**
     * AndroidAnnotations injects this container. setVideoSize rewrites its layout params, position
     * and scale for each size mode.
     */
    @ViewById(R.id.video_container)
    protected LinearLayout videoContainer;

    /**
     * The loading indicator. It is shown while playback starts and during the grow animation, and
     * hidden when the video UI is torn down.
     */
    @ViewById(R.id.progressbar)
    protected LinearLayout progressBar;

    /**
     * Inflated from the ViewStub once and then reused. A ViewStub removes itself from the layout
     * when inflated, so it cannot be found a second time.
     */
    protected View videoPartView;

    /**
     * Set to null by destorySmallVideoUi, which makes initVideoPlayer build a new controller for
     * the next video.
     */
    protected VideoController videoController;

    /**
     * Started in onPrepared with a 500 ms period. It is cancelled and set to null by stopVideo and
     * on completion.
     */
    protected Timer progressTimer;

    /**
     * A nonzero value makes onPrepared seek to this position after starting. Zero skips the seek.
     */
    private int seekPosition = 0;

    /**
     * Static, so it outlives a single activity instance. Every release path also sets it to null,
     * so initVideoPlayer knows to create a new player.
     */
    private static PausableMediaPlayer videoPlayer;

    /**
     * Set when playVideo finds the TextureView not yet available. onSurfaceTextureAvailable then
     * calls startSmallVideo.
     */
    private boolean startOnSurfaceReady = false;

    /**
     * Height of the small player, 234 dp converted to pixels in onStartVideo(VideoProxy).
     */
    private int smallVideoHeight;

    /**
     * Display width in pixels, captured in onStartVideo(VideoProxy) and used as the small player's
     * width.
     */
    private int screenWidth;

    /**
     * Set by playVideo and handed to initMediaPlayer through startSmallVideo.
     */
    private Uri videoUri;

    /**
     * Wraps the TextureView's SurfaceTexture. startSmallVideo releases the previous one before
     * creating a replacement.
     */
    private Surface videoSurface;

    /**
     * Source metadata: original width, height and rotation. resizeVideo compares it with the
     * decoded frame size.
     */
    private VideoProxy videoProxy;

    /**
     * While true, the full-screen button only changes layout mode and skips the orientation
     * request and restart.
     */
    private boolean rotating = false;

    /**
     * True after the full-screen button has switched to landscape. It is reset by startSmallVideo
     * and destorySmallVideoUi.
     */
    private boolean fullScreen = false;

    /**
     * Starts at the unknown sentinel, so the first setVideoSize call always changes the layout.
     */
    private int videoSizeMode = siz_unkown;

    /**
     * Sentinel that matches none of the three real modes.
     */
    private static final int siz_unkown = -323;

    /**
     * Container fills its parent both ways. This mode is used in landscape.
     */
    private static final int siz_fsize = 2;

    /**
     * Container is screen width by smallVideoHeight, centred and scaled almost to zero. The next
     * change out of this mode animates the container into view.
     */
    private static final int siz_smallsize = 1;

    /**
     * Container is full width by 234 dp at normal scale. This mode is used in portrait while
     * playing.
     */
    private static final int siz_fullscreen = 3;

    /**
     * Fills whatsUp from, in order, the value already set, the "praise" extra, then
     * FieldAdapter.pendingProxy. It then registers this activity with the app manager under the
     * post id, which it dereferences, so one of these sources must supply a post.
     */
    @Override
    public boolean addActivity() {
        if (whatsUp == null)
            whatsUp = (WhatsUpProxy) getIntent().getSerializableExtra("praise");
        if (whatsUp == null)
            whatsUp = FieldAdapter.pendingProxy;
        return AppManagerProvider.getAppManager().addActivity(this, whatsUp.getId());
    }

    @Override
    protected void removeActivity() {
        // Unregisters with the same post id key that addActivity used.
        AppManagerProvider.getAppManager().finishActivity(this, whatsUp.getId());
    }

    public String boardId() {
        // The key used by register, unregister and getById alike. For example, post id "p7" gives
        // "p7replyactivity".
        return whatsUp.getId() + "replyactivity";
    }

    public void boardRegist() {
        boardManager.register(this.boardId());
    }

    public void boardUnregist() {
        boardManager.unRegister(this.boardId());
    }

    /**
     * Applies changes that other screens queued for this post. A match in toModify makes both
     * fragments reload their field data, and a match in toDelete closes the activity. Matching
     * relies on WhatsUpProxy.equals.
     */
    public void boardSync() {
        ActivityRegistry.ActivityEntry result = boardReadChange();
        if (result == null || whatsUp == null)
            return;
        List<WhatsUpProxy> tomod = result.toModify;
        int i = 0;
        // The index only advances on a mismatch, and the loop breaks at the first match, so both
        // fragments refresh at most once.
        while (i < tomod.size()) {
            if (!this.whatsUp.equals(tomod.get(i)))
                i++;
            else {
                if (this.praiseFragment != null)
                    praiseFragment.setFieldDate();
                if (this.replyFragment != null)
                    replyFragment.setFieldDate();
                break;
            }
        }
        List<WhatsUpProxy> todel = result.toDelete;
        // Deletion is checked even after a modification was applied, so a post that is both
        // modified and deleted still closes the screen.
        if (todel.contains(whatsUp))
            finish();
    }

    public ActivityRegistry.ActivityEntry boardReadChange() {
        return boardManager.getById(this.boardId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the main thread because getWhatsUpById calls it from a worker. It publishes the post
     * to ObserverHub, refreshes counts in the fragments that are attached, then recolours the
     * praise button.
     */
    @UiThread
    protected void updateMyView() {
        // update the whatsup model
        ObserverHub.getObserver().updateWhatsUp(whatsUp);
        if (praiseFragment != null && praiseFragment.isAdded())
            praiseFragment.flushCounts();
        if (replyFragment != null && replyFragment.isAdded())
            replyFragment.flushCounts();
        // change view
        if (whatsUp.isIsPraised()) {
            // Uses the same colour and icon pair as bindClickListeners: red with the pressed icon
            // means praised.
            praiseText.setTextColor(getResources().getColor(R.color.del_red));
            praiseIcon.setImageResource(R.drawable.field_parise_pressed);
        } else {
            praiseText.setTextColor(getResources().getColor(R.color.dark_brown));
            praiseIcon.setImageResource(R.drawable.field_parise);
        }
    }

    /**
     * Refreshes counts and lists for this post by asking for a single post, with a cutoff one unit
     * past its sent time. The result is copied into whatsUp only when exactly one post comes back
     * with the same id, so any other result leaves the model untouched.
     */
    @Background
    protected void getWhatsUpById() {
        WhatsUpRestClient whatsUpRestClient = this.restService.whatUpRestClient();
        try {
            List<WhatsUpProxy> list = whatsUpRestClient.getWhatsUpsBackward((this.whatsUp.getSentTime() + 1L), 1);
            if (list != null && list.size() == 1) {
                WhatsUpProxy tProxy = list.get(0);
                if (tProxy.getId().equals(this.whatsUp.getId())) {
                    this.whatsUp.setReplyCount(tProxy.getReplyCount());
                    this.whatsUp.setPraiseCount(tProxy.getPraiseCount());
                    this.whatsUp.setReplyProxys(tProxy.getReplyProxys());
                    this.whatsUp.setPraiseProxys(tProxy.getPraiseProxys());
                    this.updateMyView();
                }
            }
        } catch (Exception e) {
            // A failed refresh is only logged, and the counts already shown stay as they are.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing true tears down the video UI as well, so leaving the screen always ends playback
        // and releases the player.
        this.stopVideo(true);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.reply_activity);
    }

    @Override
    protected void preInit() {
        super.preInit();
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected void initSubViews() {
        // bindClickListeners uses the views found here, so this must run before initTitleBar.
        findViews();
    }

    @Override
    protected void initTitleBar() {
        // Needs whatsUp to be non-null, because bindClickListeners reads its praise state before
        // attaching any listener.
        bindClickListeners();
        titleBar = findViewById(R.id.titletitle);
    }

    @Override
    protected void initData() {

        titleText.setText(getResources().getString(R.string.activity_content));
        // With no "type" extra this is 0. That equals the initial currentSelection, so
        // setSelection does nothing and no tab fragment is added.
        currentTab = this.getIntent().getIntExtra("type", 0);
        if (whatsUp == null)
            whatsUp = (WhatsUpProxy) getIntent().getSerializableExtra("praise");
        setSelection(currentTab);
        boardRegist();
        // Runs on a worker thread after registration, and updates the view later through
        // updateMyView.
        getWhatsUpById();
    }

    @Override
    protected void initOther() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up edits and deletions that other screens queued while this one was in the
        // background.
        boardSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's key so the registry no longer queues changes for it.
        boardUnregist();
    }

    /**
     * 1. SET TAB SELECTED
     */
    public void setSelection(int index) {
        // The static tab is recorded even when the selection does not change.
        currentTab = index;
        // Each fragment is created only on its first visit and afterwards just hidden or shown, so
        // each tab keeps its instance. An index other than 1 or 2 hides the current fragment,
        // shows nothing, and is still stored as currentSelection.
        if (this.currentSelection != index) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (currentFragment != null)
                fragmentTransaction.hide(currentFragment);
            switch (index) {
                case 1:
                    if (praiseFragment != null && praiseFragment.isAdded())
                        fragmentTransaction.show(praiseFragment);
                    else {
                        praiseFragment = ReplyFragment.newInstance(whatsUp);
                        // The second argument matches the tab index that changeNewPraiseViewState
                        // and getReplysByTypeBackward use for praises.
                        praiseFragment.setReplyType("PRAISE", 1);
                        fragmentTransaction.add(R.id.fl_change_reply, praiseFragment);
                    }
                    currentFragment = praiseFragment;
                    break;
                case 2:
                    if (replyFragment != null && replyFragment.isAdded())
                        fragmentTransaction.show(replyFragment);
                    else {
                        replyFragment = ReplyFragment.newInstance(whatsUp);
                        replyFragment.setReplyType("REPLY", 2);
                        fragmentTransaction.add(R.id.fl_change_reply, replyFragment);
                    }
                    currentFragment = replyFragment;
                    break;
            }
            this.currentSelection = index;
            // Allows the switch to commit even after the activity state has been saved, at the
            // cost that this transaction may be lost if state is restored later.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    protected void bindClickListeners() {
        // Paints the initial praise state before any click can change it.
        if (whatsUp.isIsPraised()) {
            praiseText.setTextColor(getResources().getColor(R.color.del_red));
            praiseIcon.setImageResource(R.drawable.field_parise_pressed);
        } else {
            praiseText.setTextColor(getResources().getColor(R.color.dark_brown));
            praiseIcon.setImageResource(R.drawable.field_parise);
        }

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        commentButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null receiver means a comment on the post itself rather than a reply to a
                // person.
                openReplyPanel(getResources().getString(R.string.add_comment), whatsUp, null);
            }
        });
        praiseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks arriving too quickly in a row are ignored.
                if (!AppContext.isClickTooFast()) {
                    // The button flips at once, before any response, and only a new praise gets
                    // the grow animation.
                    if (!whatsUp.isIsPraised()) {
                        praiseText.setTextColor(getResources().getColor(R.color.del_red));
                        praiseIcon.setImageResource(R.drawable.field_parise_pressed);
                        // The icon scales from 1.4 down to 1 around its centre over 1000 ms.
                        ScaleAnimation scaleAnimat = new ScaleAnimation(1.4f, 1, 1.4f, 1,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimat.setDuration(1000);
                        praiseIcon.startAnimation(scaleAnimat);
                    } else {
                        praiseText.setTextColor(getResources().getColor(R.color.dark_brown));
                        praiseIcon.setImageResource(R.drawable.field_parise);
                    }
                    // The request goes through the PraiseManager singleton, not this class's
                    // addPraise.
                    PraiseManager.getInstance().addPraise(whatsUp);
                    changeNewPraiseViewState();
                }
            }
        });
    }

    /**
     * The visible tab plays the praise animation, and the other tab, if attached, only updates its
     * praise views. This assumes the fragment for currentSelection exists, which setSelection
     * ensures for 1 and 2.
     */
    public void changeNewPraiseViewState() {
        if (this.currentSelection == 1) {
            praiseFragment.startAnimate();
            if (replyFragment != null && replyFragment.isAdded())
                replyFragment.changePraiseViews();
        } else if (this.currentSelection == 2) {
            replyFragment.startAnimate();
            if (praiseFragment != null && praiseFragment.isAdded())
                praiseFragment.changePraiseViews();
        }
    }

    protected void findViews() {
        sendButton = (Button) findViewById(R.id.bt_reply_send);
        commentInput = (EditText) findViewById(R.id.et_comment_pull);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        commentButton = findViewById(R.id.setComment_btn);
        praiseButton = findViewById(R.id.setPraise_btn);
        replyButtons = findViewById(R.id.reply_btns_ll);
        praiseIcon = (ImageView) findViewById(R.id.setPraise_iv);
        praiseText = (TextView) findViewById(R.id.setPraise_tv);
        // Obtained here together with the views, so openReplyPanel and closePanel can rely on it.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Background
    public void getReplysByTypeBackward(String whatsId, int type, long cutOffTime, final ReplyCallBack iReplyCallBack) {
        try {
            ReplyRestClient client;
            int psize = 20;
            switch (type) {
                case 1:
                    client = restExecutor.executeNormal(ReplyRestClient.class);
                    praiseReplies = client.getReplysByTypeForward(whatsId, praiseType, cutOffTime, psize);
                    iReplyCallBack.onSuccess(praiseReplies);
                    break;
                case 2:
                    client = restExecutor.executeNormal(ReplyRestClient.class);
                    replies = client.getReplysByTypeForward(whatsId, replyType, cutOffTime, psize);
                    iReplyCallBack.onSuccess(replies);
                    break;
            }
            this.requestSuccess = true;
        } catch (Throwable e) {
            // This also catches exceptions thrown by onSuccess, so a callback that fails can
            // receive onFailure after onSuccess.
            iReplyCallBack.onFailure(e.toString());
            e.printStackTrace();
            this.closeLoadingDialog();
            this.requestSuccess = false;
        }
    }

    @Background
    public void getReplysByTypeForward(String whatsupId, String type, long cutOffTime, int pagesize) {
        try {
            ReplyRestClient client = restExecutor.executeNormal(ReplyRestClient.class);
            replies = client.getReplysByTypeBackward(whatsupId, type, cutOffTime, pagesize);
            requestSuccess = true;
        } catch (Throwable e) {
            requestSuccess = false;
            e.printStackTrace();
            this.closeLoadingDialog();
        }
    }

    @Background
    protected void updateWhatsUp(WhatsUpPraiseState container, ReplyProxy rp) {
        try {
            WhatsUpProxyCache.updateWhatsUpProxy(getDatabase(), this.whatsUp);
            // The uid is trimmed before use as a cache key, so stray whitespace does not cause a
            // mismatch.
            ReplyCache.deleteMyDocumentByWhatsUpId(getDatabase(), whatsUp.getId(), AppGlobals.currentUser.getUid()
                    .trim());
            if (whatsUp.isIsPraised())
                ReplyCache.updateReplyProxy(getDatabase(), rp, whatsUp.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    protected void notifyPraiseUpdate(int type, WhatsUpPraiseState container, ReplyProxy rPraise) {
        if (type == 0)
            container.updatePraiseState(rPraise);
        else
            container.rollbackPraiseState();
        praiseContainers.remove(container.getProxy().getId());
        // update the whatsup model
        updateWhatsUp(container, rPraise);
        // notify.. Update the whatsup if is at its list
        ObserverHub.getObserver().syncPraiseStatesWhatsUpListMap(whatsUp);
        ObserverHub.getObserver().addedOrRemoveedMyPraise(ObserverHub.getPraiseKey(whatsUp.getId()), rPraise,
                whatsUp.isIsPraised());
    }

    /**
     * Reuses the pending state for this post or creates one. If errorCheck passes, the praise is
     * shown at once through temporaryUpdatePraiseState and the request is queued. Otherwise
     * nothing is sent and praising is cleared.
     */
    public void addPraise(WhatsUpProxy proxy) {
        WhatsUpPraiseState container = this.praiseContainers.get(proxy.getId());
        if (container == null) {
            container = new WhatsUpPraiseState(proxy);
            this.praiseContainers.put(proxy.getId(), container);
        }
        if (!container.errorCheck()) {
            container.temporaryUpdatePraiseState();
            praiseAdd(container);
        } else {
            this.praising = false;
        }
    }

    /**
     * Tasks with the same serial name run one at a time in submission order, so praise requests
     * never overlap.
     */
    @Background(serial = "praiseAdd")
    public void praiseAdd(WhatsUpPraiseState container) {
        try {
            ReplyRestClient replyClient = restExecutor.executeNormal(ReplyRestClient.class);
            ReplyProxy rPraise = replyClient.addPraise(container.getProxy().getId());
            notifyPraiseUpdate(0, container, rPraise);
        } catch (Throwable e) {
            e.printStackTrace();
            this.closeLoadingDialog();
            // A failure passes a null praise, so notifyPraiseUpdate rolls back the temporary
            // state.
            notifyPraiseUpdate(1, container, null);
        } finally {
            // Runs after success and failure alike.
            this.praising = false;
        }
    }

    /**
     * Opens the bottom panel for a reply. A null receiverid targets the post itself. The hint
     * shows s, the send listener is rebound to this target, and the draft is kept only when the
     * target matches the last one.
     */
    public void openReplyPanel(String s, final WhatsUpProxy proxy, final String receiverid) {
        replyButtons.setVisibility(View.INVISIBLE);
        // Compute new Key
        String key = proxy.getId() + receiverid;
        if (!key.equals(this.lastReceiverKey)) {
            this.commentInput.setText("");
            lastReceiverKey = key;
        }
        commentInput.setHint(s);
        bottomLayout.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        // This toggles the keyboard, so it shows the keyboard when hidden but would hide it if it
        // were already showing.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace is not sent, but the panel still closes.
                String commentString = commentInput.getText().toString().trim();
                if (!TextUtils.isEmpty(commentString)) {
                    reportAdd(receiverid, commentInput.getText().toString().trim(), proxy);
                }
                // The panel closes immediately while posting continues in the background. The
                // draft is cleared only by addReportOver, so it survives a failed post.
                closeReplyPanel();
            }
        });

        replyPanelOpen = true;
    }

    /**
     * Refreshes the comment count in each tab fragment that is attached.
     */
    public void changeCommentsCount() {
        if (replyFragment != null && replyFragment.isAdded())
            replyFragment.changeCommentsCount();
        if (praiseFragment != null && praiseFragment.isAdded())
            praiseFragment.changeCommentsCount();
    }

    @UiThread
    public void addReportOver(WhatsUpProxy whatsup, ReplyProxy reply) {
        ObserverHub.getObserver().addComment(whatsup, reply);
        changeCommentsCount();
        this.commentInput.setText("");
        updateNewReport(whatsup, reply);
    }

    @Background
    public void updateNewReport(WhatsUpProxy whatsup, ReplyProxy reply) {
        try {
            WhatsUpProxyCache.updateWhatsUpProxy(getDatabase(), whatsup);
            ReplyCache.updateReplyProxy(getDatabase(), reply, whatsup.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Background
    public void reportAdd(String receiverId, String sms, WhatsUpProxy whatsup) {
        if (whatsup != null) {
            Message message = new Message();
            message.setTextMsg(sms);
            ReplyPostData replyPostData = new ReplyPostData(whatsup.getId(), receiverId, message);
            try {
                ReplyRestClient replyClient = restExecutor.executeNormal(ReplyRestClient.class);
                ReplyProxy rp = replyClient.replyAdd(replyPostData);
                // The new reply reaches the UI only when a reply list has been loaded into
                // replies.
                if (replies != null)
                    addReportOver(whatsup, rp);
                requestSuccess = true;
            } catch (Throwable e) {
                e.printStackTrace();
                this.closeLoadingDialog();
                requestSuccess = false;
            }
        }
    }

    public void closeReplyPanel() {
        closePanel();
    }

    public void closePanel() {
        // The flag is cleared first, so a back press or touch arriving while the panel closes does
        // not try to close it again.
        replyPanelOpen = false;
        hiddenKb(bottomLayout);
        bottomLayout.setVisibility(View.GONE);
        replyButtons.setVisibility(View.VISIBLE);
    }

    @Background
    public void delectReply(String replyId, final RemoveCallBack iRemoveCallBack) {
        try {
            ReplyRestClient replyClient = restExecutor.executeNormal(ReplyRestClient.class);
            replyClient.undoReply(replyId);
            iRemoveCallBack.onSuccess();
        } catch (Throwable e) {
            iRemoveCallBack.onFailure(e.toString());
            e.printStackTrace();
            this.closeLoadingDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // The two tab headers map to praise tab 1 and reply tab 2.
        switch (v.getId()) {
            case R.id.ll_praise_dynamic:
                setSelection(1);
                break;

            case R.id.ll_comment_dynamic:
                setSelection(2);
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // While the panel is open, Back closes the panel and consumes the event instead of leaving
        // the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.replyPanelOpen) {
            this.replyPanelOpen = false;
            closePanel();
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // A tap outside both the focused text field and the Send button closes an open panel.
        // Returning false keeps that tap from reaching the views beneath.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // If the focused view is null or neither an EditText nor a Button, isTouchOutsideInput
            // returns false and the panel stays open.
            if (isTouchOutsideInput(v, motionEvent) && (isTouchOutsideInput(sendButton, motionEvent))) {
                if (this.replyPanelOpen) {
                    closePanel();
                    return false;
                }
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    // Tools Definations.
    private boolean isTouchOutsideInput(View view, MotionEvent motionEvent) {
        // True only for an EditText or Button and a touch outside its window bounds. The
        // comparisons are strict, so an edge counts as outside. For example, a view spanning x 100
        // to 150 treats x = 100 as outside and x = 101 as inside.
        boolean res = false;
        if (view != null && (view instanceof EditText | view instanceof Button)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], right = left + view.getWidth(), bottom = top + view.getHeight();
            if (motionEvent.getX() > left && motionEvent.getX() < right && motionEvent.getY() > top
                    && motionEvent.getY() < bottom) {

            } else {
                res = true;
            }
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the post is available to anything the base class runs
        // during creation. addActivity and bindClickListeners both dereference it.
        whatsUp = FieldAdapter.getSataicWhatsUpProxy();
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEdgeTrackingEnabled(1); // 设置滑动关闭的区域

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        // For example, a display 1080 px wide gives a 270 px edge zone.
        getSwipeBackLayout().setEdgeSize(width / 4); // 四分之一

    }

    private void initVideoPlayer() {
        // Builds a player and controller only when either one is missing, then wires every
        // controller and player listener to this activity.
        if (videoPlayer == null || videoController == null) {
            videoPlayer = new PausableMediaPlayer();
            if (videoPartView == null) {
                ViewStub s = (ViewStub) findViewById(R.id.smart_videopart);
                videoPartView = s.inflate();
                videoPartView.setVisibility(View.GONE);
            }
            videoController = new VideoController(videoPartView, videoPlayer);
            videoController.setOnCloseListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    stopVideo(true);
                }
            });

            // Toggles between landscape, which fills the parent, and portrait, which uses the 234
            // dp strip. When the video is playing it refits the frame to the new container
            // afterwards.
            videoController.setFullScreenBtn(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (fullScreen) {
                        // 当前为横屏，切换到竖屏
                        if (!rotating) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            try {
                                videoController.start(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        videoController.setShadow(true);
                        setVideoSize(siz_fullscreen);
                        fullScreen = false;
                    } else {
                        // 当前为竖屏，切换到横屏
                        if (!rotating) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            try {
                                videoController.start(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        videoController.setShadow(false);
                        setVideoSize(siz_fsize);
                        fullScreen = true;
                    }
                    boolean isplaying = false;
                    try {
                        isplaying = videoPlayer.isPlaying();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isplaying)
                        resizeVideo(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
                }
            });
            // Size changes refit the frame, and destruction tears down the video UI. Returning
            // true lets the TextureView release its SurfaceTexture. Availability starts playback
            // only if playVideo deferred it.
            videoController.setSurfaceHolder(new SurfaceTextureListener() {

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
                    resizeVideo();
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
                    destorySmallVideoUi();
                    return true;
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
                    if (startOnSurfaceReady)
                        startSmallVideo();
                }
            });
            videoPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(MediaPlayer arg0, int arg1, int arg2) {
                    resizeVideo(arg1, arg2);
                }
            });

            // The percentage goes to the controller's buffer bar. From 1% onward the layout is
            // checked against the current orientation.
            videoPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
                    videoController.setCurrentPer(arg1);
                    if (arg1 >= 1) {
                        adjustVideoLayout();
                    }

                }
            });
            // Back to portrait, then the player is released and the static field set to null, so
            // the next play creates a fresh player. The UI is then removed and the timer stopped.
            videoPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    try {
                        arg0.release();
                        videoPlayer = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    destorySmallVideoUi();
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }

                }
            });
            videoPlayer.setOnErrorListener(new OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                    // Returning false makes MediaPlayer go on to call the completion listener,
                    // which performs the full teardown.
                    return false;
                }
            });
            videoPlayer.setOnPreparedListener(new OnPreparedListener() {

                // Fits the frame, starts playback and applies any saved seek. The duration falls
                // back to -1 if it cannot be read. A timer then refreshes the controller every 500
                // ms with no initial delay.
                @Override
                public void onPrepared(MediaPlayer mp) {
                    resizeVideo(mp.getVideoWidth(), mp.getVideoHeight());
                    videoPlayer.start();
                    if (seekPosition != 0)
                        videoPlayer.seekTo(seekPosition);
                    int duration = -1;
                    try {
                        duration = videoPlayer.getDuration();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    videoController.setDuration(duration);
                    progressTimer = new Timer();
                    progressTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            if (videoController != null) {
                                boolean isplaying = false;
                                try {
                                    if (videoPlayer.isPlaying()) {
                                        isplaying = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (isplaying)
                                    adjustVideoLayout();
                                if (videoController != null)
                                    videoController.updateUi();
                            }
                        }
                    }, 0, 500);
                }
            });
        }
    }

    /**
     * When playing, checks that the layout mode matches the orientation: fullScreen expects
     * siz_fsize, portrait expects siz_fullscreen. On a mismatch it posts a correction to the main
     * thread. For example, after switching to landscape in siz_fullscreen mode, it posts
     * setVideoSize(siz_fsize).
     */
    private void adjustVideoLayout() {

        boolean isplaying = false;
        try {
            isplaying = videoPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isplaying) {
            if (fullScreen) {
                if (videoSizeMode != siz_fsize) {
                    // A Handler on the main looper is used because callers include the timer
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            // Playback state is read again because the runnable runs later, when
                            // the video may have stopped.
                            boolean isplaying = false;
                            try {
                                isplaying = videoPlayer.isPlaying();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isplaying) {
                                if (fullScreen)
                                    setVideoSize(siz_fsize);
                                resizeVideo(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
                            }
                        }
                    });
                }
            } else {
                if (videoSizeMode != siz_fullscreen) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            boolean isplaying = false;
                            try {
                                isplaying = videoPlayer.isPlaying();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isplaying) {
                                if (!fullScreen)
                                    setVideoSize(siz_fullscreen);
                                resizeVideo(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Sizes the small player, keeps the metadata for rotation checks, and builds the stream
     * address from the proxy's origin path. A null video does nothing.
     */
    public void onStartVideo(VideoProxy video) {
        if (video != null) {
            this.smallVideoHeight = DensityUtils.dip2px(this, 234);
            this.screenWidth = getResources().getDisplayMetrics().widthPixels;
            videoProxy = video;
            onStartVideo("http://video.host.example" + video.getUrlOrigin());

        }
    }

    public void onStartVideo(final String videourl) {
        if (videourl != null) {
            // Passing false keeps the controller UI, so only the old player and timer are released
            // before initVideoPlayer builds anew.
            this.stopVideo(false);
            initVideoPlayer();
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo ni : info) {
                        // Any network named "WIFI" that is not connected triggers a confirmation
                        // dialog. Continue plays the video, and Cancel does nothing. If no such
                        // entry exists, playback starts directly.
                        if (ni.getTypeName().equals("WIFI") && !ni.isConnected()) {
                            new AlertDialog.Builder(this).setTitle(getString(R.string.wifi_unopened))
                                    .setMessage(getString(R.string.waste_money))
                                    .setPositiveButton(getString(R.string.continue_), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            playVideo(videourl);
                                        }
                                    }).setNegativeButton(getString(R.string.cancel), null).create().show();
                            return;
                        }
                    }
                }
            }
            playVideo(videourl);

        }
    }

    @SuppressWarnings("deprecation")
    private void stopVideo(boolean stopAll) {
        // Portrait is requested every time, even when nothing is playing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (stopAll && videoController != null) {
            destorySmallVideoUi();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (videoPlayer != null) {
            // stop and release use separate try blocks, so release still runs when stop throws,
            // for example on a player that was never prepared.
            try {
                videoPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                videoPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoPlayer = null;
        }
    }

    /**
     * REUSE runs the method directly when already on the main thread and posts it otherwise.
     * Shrinking to small mode and setting the controller to null mean the next video needs
     * initVideoPlayer again.
     */
    @UiThread(propagation = Propagation.REUSE)
    protected void destorySmallVideoUi() {
        progressBar.setVisibility(View.GONE);
        fullScreen = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (videoController != null) {
            setVideoSize(siz_smallsize);
            videoController.setVisible(View.GONE);
            videoController.finish();
            videoController.reset();
            videoController = null;
        }
    }

    /**
     * Does nothing when the mode is unchanged. Leaving small mode animates the container from its
     * current position to (0,0) and from near-zero to full scale over 200 ms, and does not apply
     * the new mode's layout params. Other changes write width, height and scale directly.
     */
    @UiThread(propagation = Propagation.REUSE)
    protected void setVideoSize(final int thetype) {
        if (videoSizeMode != thetype) {
            FrameLayout.LayoutParams lp = (LayoutParams) videoContainer.getLayoutParams();
            if (videoSizeMode == siz_smallsize) {// CHANGE TO ANIMATION
                videoContainer.setScaleX((float) 0.00005);
                videoContainer.setScaleY((float) 0.00005);
                AnimatorSet mAnimSet = new AnimatorSet();
                mAnimSet.playTogether(ObjectAnimator.ofFloat(videoContainer, "X",
                        new float[]{videoContainer.getX(), 0f}), ObjectAnimator.ofFloat(videoContainer, "Y", new float[]{
                        videoContainer.getY(), 0f}), ObjectAnimator.ofFloat(videoContainer, "scaleX", new float[]{0.00005f,
                        1f}), ObjectAnimator.ofFloat(videoContainer, "scaleY", new float[]{0.00005f, 1f}));
                mAnimSet.setDuration(200);
                mAnimSet.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                        progressBar.setVisibility(View.VISIBLE);
                        setControllerVisible();
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        progressBar.setVisibility(View.GONE);
                        if (videoController != null)
                            videoController.setVisible(View.VISIBLE);
                        int duration = -1;
                        try {
                            duration = videoPlayer.getDuration();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (videoPlayer == null || duration <= 0) {
                            destorySmallVideoUi();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                mAnimSet.start();
                videoSizeMode = thetype;
            } else {
                switch (thetype) {
                    case siz_smallsize:
                        // The near-zero scale keeps the container effectively invisible until the
                        // next mode change animates it in. For example, playVideo sets this mode,
                        // then adjustVideoLayout's switch to siz_fullscreen triggers the grow
                        // animation.
                        lp.width = screenWidth;
                        lp.height = smallVideoHeight;
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                        videoContainer.setScaleX((float) 0.00005);
                        videoContainer.setScaleY((float) 0.00005);
                        break;
                    case siz_fsize:
                        // The same readiness check as after the animation. An unprepared player
                        // ends the video UI.
                        int duration = -1;
                        try {
                            duration = videoPlayer.getDuration();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (videoPlayer == null || duration <= 0) {
                            destorySmallVideoUi();
                        }
                        lp.width = LayoutParams.MATCH_PARENT;
                        lp.height = LayoutParams.MATCH_PARENT;
                        videoContainer.setScaleX(1);
                        videoContainer.setScaleY(1);
                        break;
                    case siz_fullscreen:
                        int duration1 = -1;
                        try {
                            duration1 = videoPlayer.getDuration();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (videoPlayer == null || duration1 <= 0) {
                            destorySmallVideoUi();
                        }
                        lp.width = LayoutParams.MATCH_PARENT;
                        lp.height = DensityUtils.dip2px(this, 234);
                        videoContainer.setScaleX(1);
                        videoContainer.setScaleY(1);
                        break;
                }
                videoSizeMode = thetype;
                videoContainer.setLayoutParams(lp);
            }
        }
    }

    /**
     * Zeros tell the overload to read the frame size from the player.
     */
    public void resizeVideo() {
        if (videoPlayer != null)
            resizeVideo(0, 0);
    }

    /**
     * ENQUEUE always posts to the main thread, even when the caller is already on it.
     */
    @UiThread(propagation = Propagation.ENQUEUE)
    public void resizeVideo(int width, int height) {

        if (videoController != null) {
            // The product is zero when either dimension is zero. For example, 0×720 makes the
            // method re-read both values from the player.
            if (width * height == 0) {
                try {
                    width = videoPlayer.getVideoWidth();
                    height = videoPlayer.getVideoHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (videoProxy != null) {
                boolean haverotation = false;
                // A negative value of 1 − w/h means landscape, and a positive one means portrait.
                // The product is negative when the decoded frame and the original metadata
                // disagree. For example, 1280×720 gives −0.78 and metadata 720×1280 gives 0.44, so
                // the product is negative and angle 0 is used instead of the stored rotation.
                // Math.max avoids dividing by zero.
                if ((1 - (float) width / (float) Math.max(height, 1)) * (1 - (float)
                        videoProxy.getWidth() / (float) Math.max(videoProxy.getHeight(), 1)) < 0) { // 当前视频在此设备上横竖与原视频差别巨大
                    haverotation = true;
                }

                int orientation = getResources().getConfiguration().orientation;
                try {
                    TextureView small = videoController.getViewSurface();
                    // A transform is applied only to an available texture with a nonzero area.
                    if (small.isAvailable() && small.getWidth() * small.getHeight() != 0) {
                        if (haverotation) {
                            small.setTransform(VideoRotation.getRotationMatrix(small.getWidth(), small.getHeight(),
                                    width, height, 0));
                        } else {
                            small.setTransform(VideoRotation.getRotationMatrix(small.getWidth(), small.getHeight(),
                                    width, height, videoProxy.getRotate()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @UiThread
    protected void startSmallVideo() {
        if (videoController != null) {
            fullScreen = false;
            if (videoSurface != null)
                videoSurface.release();
            final Surface s = new Surface(videoController.getViewSurface().getSurfaceTexture());
            videoSurface = s;
            videoController.setShadow(true);
            initMediaPlayer(ReplyActivity.this, videoUri, s);
        }
    }

    @Background(id = "mediaplayer")
    protected void initMediaPlayer(Context context, Uri uri, Surface surface) {
        if (videoPlayer != null) {
            boolean isplaying = false;
            try {
                isplaying = videoPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isplaying) {
                videoPlayer.setSurface(surface);
            } else if (videoController != null) {
                if (videoController.getViewSurface().getVisibility() == View.VISIBLE) {
                    try {
                        videoPlayer.reset();
                        if (surface != null) {
                            videoPlayer.setSurface(surface);
                        }
                        videoPlayer.setDataSource(context, uri);
                        videoPlayer.prepareAsync();
                    } catch (IOException | IllegalArgumentException | SecurityException e) {
                        hideVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The call goes through the generated override, so it queues another
                    // background run rather than recursing in place. This repeats until the view
                    // is visible or the player or controller is gone.
                    initMediaPlayer(context, uri, surface);
                }
            }
        }
    }

    @UiThread
    protected void hideVideo() {
        // Hides the controller first, then tears down the rest of the video UI.
        videoController.setVisible(View.GONE);
        destorySmallVideoUi();
    }

    private void playVideo(String videourl) {
        // Does nothing until initVideoPlayer has created a controller. Playback starts now if the
        // surface is ready, or later from onSurfaceTextureAvailable. The container is set to the
        // near-zero small mode, with the spinner shown, until the layout check grows it.
        if (videoController != null) {
            videoUri = Uri.parse(videourl);
            videoController.setVisible(View.GONE);
            videoController.paused = false;
            videoController.setPlayIcon(true);
            if (videoController.getViewSurface().isAvailable()) {
                startSmallVideo();
            } else {
                startOnSurfaceReady = true;
            }
            setVideoSize(siz_smallsize);
            setControllerVisible();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    protected void setControllerVisible() {
        videoController.setVisible(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        int mCurrentOrientation = getResources().getConfiguration().orientation;
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBar.setVisibility(View.VISIBLE);
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleBar.setVisibility(View.GONE);
        }

    }
}
