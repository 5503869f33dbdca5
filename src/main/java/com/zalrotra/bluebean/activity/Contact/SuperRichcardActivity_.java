/*
 * Subclass of SuperRichcardActivity that wires it up through the AndroidAnnotations runtime.
 * Before the parent's onCreate it injects the REST client and service and copies intent extras
 * into the parent's fields. Setting the layout triggers onViewChanged, which binds the views and
 * calls initViews. Many parent methods are overridden only to change the thread they run on. UI
 * work is posted to a main-looper Handler, sometimes only when called from another thread. Network
 * and media work runs on BackgroundExecutor. IntentBuilder writes the extras under the same keys
 * initVideoPlayer reads.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;
import com.zalrotra.bluebean.entity.ChangeCardBean;
import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.entity.tag.AddTagsArgument;
import com.zalrotra.bluebean.rest.service.RestService_;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public final class SuperRichcardActivity_
    extends SuperRichcardActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Bound to the main looper in the constructor, so every post lands on the UI thread whichever
     * thread calls the overridden method.
     */
    private Handler mainHandler;
    /**
     * Per-activity notifier. Its notifyViewChanged calls reach this activity because init_
     * registers it while this notifier is current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SuperRichcardActivity_() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while fields are injected and the parent creates
        // itself, so any HasViews listener registered in that window attaches here. The previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent already sees the injected clients and the
        // extras when its own onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which fires onViewChanged. The view fields
        // are therefore null until this line runs.
        setContentView(com.zalrotra.bluebean.R.layout.activity_superrichcard);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        clientExecutor = MainThreadRestClient.getInstance_(this);
        restService = RestService_.getInstance_(this);
        initVideoPlayer();
    }

    /**
     * Each setContentView overload notifies after inflating, so views are re-bound whenever the
     * content is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The three entry points differ only in who starts the activity, which decides where the
     * result is delivered.
     */
    public static SuperRichcardActivity_.IntentBuilder intent(Context context) {
        return new SuperRichcardActivity_.IntentBuilder(context);
    }

    public static SuperRichcardActivity_.IntentBuilder intent(android.app.Fragment fragment) {
        return new SuperRichcardActivity_.IntentBuilder(fragment);
    }

    public static SuperRichcardActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new SuperRichcardActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only below API level 5, where onBackPressed is not called by the platform, is it
                // triggered by hand. A repeat count of 0 ignores the auto-repeat events of a held
                // key. The event still goes to super afterwards.
                if (SdkVersionHelper.getSdkInt()< 5) {
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Assigns every view field before initViews, so initViews can use all of them. An id missing
     * from the layout leaves that field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleBarBackground = ((LinearLayout) hasViews.findViewById(com.zalrotra.bluebean.R.id.titlebar_background));
        titleOptionBtn = ((ImageView) hasViews.findViewById(com.zalrotra.bluebean.R.id.title_option_btn));
        refreshLayout = ((PullToRefreshLayout) hasViews.findViewById(com.zalrotra.bluebean.R.id.refreshlayout));
        titleText = ((TextView) hasViews.findViewById(com.zalrotra.bluebean.R.id.titletext));
        titleQrcodeBtn = ((ImageView) hasViews.findViewById(com.zalrotra.bluebean.R.id.title_qrcode_btn));
        tipDialog = ((LinearLayout) hasViews.findViewById(com.zalrotra.bluebean.R.id.thetipdialog));
        detailList = ((ListView) hasViews.findViewById(com.zalrotra.bluebean.R.id.detaillist));
        videoContainer = ((LinearLayout) hasViews.findViewById(com.zalrotra.bluebean.R.id.video_container));
        progressBar = ((LinearLayout) hasViews.findViewById(com.zalrotra.bluebean.R.id.progressbar));
        initViews();
    }

    // Reads the intent extras into the activity's fields.
    private void initVideoPlayer() {
        Bundle extras_ = getIntent().getExtras();
        // Each key is checked with containsKey, so a field whose key is absent keeps its current
        // value instead of being reset.
        if (extras_!= null) {
            if (extras_.containsKey("device")) {
                isDevice = extras_.getBoolean("device");
            }
            if (extras_.containsKey("mid")) {
                circleId = extras_.getString("mid");
            }
            if (extras_.containsKey("bean")) {
                beanData = extras_.getSerializable("bean");
            }
            if (extras_.containsKey("url")) {
                contactUrl = extras_.getString("url");
            }
            if (extras_.containsKey("contactproxy")) {
                contact = ((NContactProxy) extras_.getSerializable("contactproxy"));
            }
            if (extras_.containsKey("uid")) {
                userId = extras_.getString("uid");
            }
            if (extras_.containsKey("post")) {
                isPost = extras_.getBoolean("post");
            }
        }
    }

    /**
     * Re-reads the extras whenever the intent is replaced. Keys missing from the new intent leave
     * the earlier values in place.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        initVideoPlayer();
    }

    @Override
    public void openTagWin(final String[] tags, final boolean[] checks) {
        // Always posts, even on the main thread. The parent method therefore runs on a later loop
        // turn, after the current message, and posted calls keep their submission order.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.openTagWin(tags, checks);
            }

        });
    }

    @Override
    public void initVidFragment(final VideoProxy video) {
        // Runs at once when already on the main thread and posts only from other threads. Callers
        // on the UI thread see the effect before the call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.initVidFragment(video);
        } else {
            mainHandler.post(new Runnable() {


                @Override
                public void run() {
                    SuperRichcardActivity_.super.initVidFragment(video);
                }

            });
        }
    }

    @Override
    public void stopLoading(final boolean nonet) {
        // Deferred to the main thread like openTagWin, with the argument captured as a final
        // parameter.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.stopLoading(nonet);
            }

        });
    }

    @Override
    public void setRichData() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setRichData();
        } else {
            mainHandler.post(new Runnable() {


                @Override
                public void run() {
                    SuperRichcardActivity_.super.setRichData();
                }

            });
        }
    }

    /**
     * Showing and hiding the loading dialog are both posted through mainHandler. A show followed
     * by a hide therefore runs in that order.
     */
    @Override
    public void showLoadingDialog() {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.showLoadingDialog();
            }

        });
    }

    @Override
    public void setContactData() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setContactData();
        } else {
            mainHandler.post(new Runnable() {


                @Override
                public void run() {
                    SuperRichcardActivity_.super.setContactData();
                }

            });
        }
    }

    /**
     * Posted unconditionally, so it is safe to call from a background task such as
     * updateContactTag.
     */
    @Override
    public void updateTagUi() {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.updateTagUi();
            }

        });
    }

    @Override
    public void isLoading() {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.isLoading();
            }

        });
    }

    @Override
    public void hideLoadingDialog() {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.hideLoadingDialog();
            }

        });
    }

    @Override
    public void getNotificationUnreadNumSuccess(final int notificationUnReadNum, final int type) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.getNotificationUnreadNumSuccess(notificationUnReadNum, type);
            }

        });
    }

    @Override
    public void resizeVideo(final int width, final int height) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.resizeVideo(width, height);
            }

        });
    }

    @Override
    public void initImgFragment(final List<PhotoProxy> list) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.initImgFragment(list);
        } else {
            mainHandler.post(new Runnable() {


                @Override
                public void run() {
                    SuperRichcardActivity_.super.initImgFragment(list);
                }

            });
        }
    }

    @Override
    public void hideVideo() {
        // The video methods from here through destorySmallVideo are all posted, so they run on the
        // UI thread in the order they were called.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.hideVideo();
            }

        });
    }

    @Override
    public void startSmallVideo() {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.startSmallVideo();
            }

        });
    }

    @Override
    public void setVideoSize(final int type) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.setVideoSize(type);
            }

        });
    }

    @Override
    public void destorySmallVideo() {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.destorySmallVideo();
            }

        });
    }

    @Override
    public void toast(final String str) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                SuperRichcardActivity_.super.toast(str);
            }

        });
    }

    @Override
    public void getUserTag() {
        // Empty id and serial with no delay hand the work to the executor without tying it to
        // other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SuperRichcardActivity_.super.getUserTag();
                } catch (Throwable e) {
                    // Any exception or error from the parent call goes to the process's default
                    // uncaught-exception handler, the same one a crash on any thread reaches,
                    // instead of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void getNotificationUnreadNum(final int type) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SuperRichcardActivity_.super.getNotificationUnreadNum(type);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void reqToConnect() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SuperRichcardActivity_.super.reqToConnect();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void initMediaPlayer(final Context context, final Uri uri, final Surface surface) {
        // Unlike the other background tasks, this one has a named id and serial. Tasks sharing the
        // serial "initmediaplayer" run one at a time in submission order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("mediaplayer", 0, "initmediaplayer") {


            @Override
            public void execute() {
                try {
                    SuperRichcardActivity_.super.initMediaPlayer(context, uri, surface);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Runs the parent's delete request off the main thread. Any UI feedback must come back through
     * the posted methods above.
     */
    @Override
    public void requestToDel(final String cid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SuperRichcardActivity_.super.requestToDel(cid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The remaining network calls follow the same pattern, with parameters captured as finals so
     * the background task can read them.
     */
    @Override
    public void getRichCard(final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SuperRichcardActivity_.super.getRichCard(uid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void getContactByGet(final String url, final boolean getrich) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SuperRichcardActivity_.super.getContactByGet(url, getrich);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void updateContactTag(final AddTagsArgument ada) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SuperRichcardActivity_.super.updateContactTag(ada);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Both the bean and the uid are captured for the background call.
     */
    @Override
    public void reqToConnectByBid(final ChangeCardBean bidbean, final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SuperRichcardActivity_.super.reqToConnectByBid(bidbean, uid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Fluent builder whose extra setters return the builder. Each key matches what initVideoPlayer
     * reads.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<SuperRichcardActivity_.IntentBuilder>
    {

        /**
         * At most one of the two fragments is set, depending on the constructor used. It decides
         * which component receives the result.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, SuperRichcardActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), SuperRichcardActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SuperRichcardActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment takes priority, then a platform fragment, then an Activity
            // context. A plain context cannot receive results, so it just starts the activity and
            // ignores requestCode.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // Starting an activity with an options bundle needs API 16 (Jelly Bean), so
                    // older versions drop lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        /**
         * Stored under "device", read back into isDevice.
         */
        public SuperRichcardActivity_.IntentBuilder isdevice(boolean isdevice) {
            return super.extra("device", isdevice);
        }

        public SuperRichcardActivity_.IntentBuilder mid(String mid) {
            return super.extra("mid", mid);
        }

        /**
         * Stored under "bean", read back into beanData.
         */
        public SuperRichcardActivity_.IntentBuilder json(Serializable json) {
            return super.extra("bean", json);
        }

        public SuperRichcardActivity_.IntentBuilder url(String url) {
            return super.extra("url", url);
        }

        /**
         * Stored under "contactproxy". initVideoPlayer casts it back to NContactProxy.
         */
        public SuperRichcardActivity_.IntentBuilder mContactProxy(NContactProxy mContactProxy) {
            return super.extra("contactproxy", mContactProxy);
        }

        public SuperRichcardActivity_.IntentBuilder uid(String uid) {
            return super.extra("uid", uid);
        }

        /**
         * Stored under "post", read back into isPost.
         */
        public SuperRichcardActivity_.IntentBuilder ispost(boolean ispost) {
            return super.extra("post", ispost);
        }

    }

}
