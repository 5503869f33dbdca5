/*
 * Extends ReplyActivity so that its view fields and REST helpers are filled in and its callbacks
 * run on the right thread. onCreate makes this instance's OnViewChangedNotifier current, injects
 * restService and restExecutor, and registers this activity as a view listener before the parent's
 * onCreate runs. Every setContentView variant then fires the notifier, and onViewChanged looks up
 * videoContainer and progressBar. UI methods are re-dispatched to the main looper through
 * handler_, while data and media methods are wrapped in BackgroundExecutor tasks that call the
 * parent implementation off the main thread. ReplyIntentBuilder launches the activity from a
 * context or from either kind of fragment.
 */
package com.zalrotra.bluebean.activity.field;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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
import android.widget.LinearLayout;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.field.network.WhatsUpPraiseState;
import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.rest.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReplyActivity_
    extends ReplyActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's view listeners. It is the shared current notifier only while onCreate
     * runs, so registrations made during that span land here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread in the
     * order they were posted.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before. Keeping it lets the static
        // slot be restored once this activity's setup is done, so other creations are not
        // affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection has to come before super.onCreate. That way the parent can already use
        // restService and restExecutor, and the listener is registered before any setContentView
        // call in the parent fires notifyViewChanged.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whatever notifier was current before this activity was created.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // Registers with the notifier that is current at this point, which onCreate has just set
        // to onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restService = RestService_.getInstance_(this);
        restExecutor = MainThreadRestClient.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Re-binds the view fields after each content change. Without this, videoContainer and
        // progressBar would not be looked up in the new layout.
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
     * The returned builder targets ReplyActivity_, so the injected subclass is started rather than
     * the bare parent.
     */
    public static ReplyActivity_.ReplyIntentBuilder intent(Context context) {
        return new ReplyActivity_.ReplyIntentBuilder(context);
    }

    public static ReplyActivity_.ReplyIntentBuilder intent(Fragment fragment) {
        return new ReplyActivity_.ReplyIntentBuilder(fragment);
    }

    public static ReplyActivity_.ReplyIntentBuilder intent(android.support.v4.app.Fragment fragment) {
        return new ReplyActivity_.ReplyIntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 the framework does not route the back key to onBackPressed. A first,
        // non-repeated back press is therefore sent there by hand, and the event still goes on to
        // super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt() <5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume both ids are LinearLayouts in the current layout. If an id is missing,
        // findViewById gives null and so does the field.
        videoContainer = ((LinearLayout) hasViews.findViewById(R.id.video_container));
        progressBar = ((LinearLayout) hasViews.findViewById(R.id.progressbar));
    }

    @Override
    public void hideVideo() {
        // Posts even when called from the main thread. The parent's work runs after the current
        // message finishes, so the caller returns before the video is hidden.
        Runnable r = new Runnable() {


            @Override
            public void run() {
                ReplyActivity_.super.hideVideo();

            }
        }
        ;
        handler_.post(r);
    }

    @Override
    public void updateMyView() {
        Runnable r = new Runnable() {


            @Override
            public void run() {
                ReplyActivity_.super.updateMyView();

            }
        }
        ;
        handler_.post(r);
    }

    @Override
    public void destorySmallVideoUi() {
        // Unlike the always-posted methods, this runs synchronously when already on the main
        // thread and posts only when called from another thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.destorySmallVideoUi();
            return;
        }
        Runnable r = new Runnable() {


            @Override
            public void run() {
                ReplyActivity_.super.destorySmallVideoUi();

            }
        }
        ;
        handler_.post(r);
    }

    @Override
    public void resizeVideo(final int videoWidth, final int videoHeight) {
        // The size arguments are final so the runnable can capture them. They are applied later,
        // on the main thread, in the order the posts were made.
        Runnable r = new Runnable() {


            @Override
            public void run() {
                ReplyActivity_.super.resizeVideo(videoWidth, videoHeight);

            }
        }
        ;
        handler_.post(r);
    }

    @Override
    public void notifyPraiseUpdate(final int praiseoc, final WhatsUpPraiseState container, final ReplyProxy rPraise) {
        // All three arguments are captured by reference, so any change the caller makes to
        // container or rPraise before the runnable runs is what the parent sees.
        Runnable r = new Runnable() {


            @Override
            public void run() {
                ReplyActivity_.super.notifyPraiseUpdate(praiseoc, container, rPraise);

            }
        }
        ;
        handler_.post(r);
    }

    @Override
    public void addReportOver(final WhatsUpProxy backUp, final ReplyProxy replys) {
        Runnable r = new Runnable() {


            @Override
            public void run() {
                ReplyActivity_.super.addReportOver(backUp, replys);

            }
        }
        ;
        handler_.post(r);
    }

    @Override
    public void startSmallVideo() {
        Runnable r = new Runnable() {


            @Override
            public void run() {
                ReplyActivity_.super.startSmallVideo();

            }
        }
        ;
        handler_.post(r);
    }

    @Override
    public void setVideoSize(final int index) {
        // Same main-thread shortcut as destorySmallVideoUi: an immediate call on the UI thread, a
        // post from any other thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setVideoSize(index);
            return;
        }
        Runnable r = new Runnable() {


            @Override
            public void run() {
                ReplyActivity_.super.setVideoSize(index);

            }
        }
        ;
        handler_.post(r);
    }

    @Override
    public void setControllerVisible() {
        Runnable r = new Runnable() {


            @Override
            public void run() {
                ReplyActivity_.super.setControllerVisible();

            }
        }
        ;
        handler_.post(r);
    }

    @Override
    public void praiseAdd(final WhatsUpPraiseState container) {
        // Runs off the main thread. The serial name praiseAdd makes BackgroundExecutor queue these
        // tasks, so two praise calls never execute at the same time.
        BackgroundExecutor .execute(new BackgroundExecutor.Task("", 0, "praiseAdd") {


            @Override
            public void execute() {
                try {
                    ReplyActivity_.super.praiseAdd(container);
                } catch (Throwable e) {
                    // A failure is handed to the default uncaught exception handler along with the
                    // worker thread, so it is reported rather than lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void reportAdd(final String wid, final String msg, final WhatsUpProxy whatsUp) {
        // The caller returns at once, and the parent's reportAdd runs on a worker thread. Any UI
        // change it makes has to go through the posted methods.
        BackgroundExecutor .execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyActivity_.super.reportAdd(wid, msg, whatsUp);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void delectReply(final String id, final ReplyActivity.RemoveCallBack callBack) {
        // The parent's delete runs in the background. The method returns nothing, so any outcome
        // can only reach the caller through callBack.
        BackgroundExecutor .execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyActivity_.super.delectReply(id, callBack);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getReplysByTypeBackward(final String wid, final int type, final long cutoffTime, final ReplyActivity.ReplyCallBack callBack) {
        // The caller gets control back immediately. Replies older than cutoffTime are fetched on a
        // worker thread and can only come back through callBack.
        BackgroundExecutor .execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyActivity_.super.getReplysByTypeBackward(wid, type, cutoffTime, callBack);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void updateNewReport(final WhatsUpProxy backUp, final ReplyProxy replys) {
        BackgroundExecutor .execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyActivity_.super.updateNewReport(backUp, replys);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getWhatsUpById() {
        BackgroundExecutor .execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyActivity_.super.getWhatsUpById();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void initMediaPlayer(final Context baseCtx, final Uri uri, final Surface surface) {
        // The id mediaplayer tags this task, which lets BackgroundExecutor cancel pending media
        // player setup by that id. The Surface is handed across threads as it is.
        BackgroundExecutor .execute(new BackgroundExecutor.Task("mediaplayer", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyActivity_.super.initMediaPlayer(baseCtx, uri, surface);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void updateWhatsUp(final WhatsUpPraiseState container, final ReplyProxy replays) {
        BackgroundExecutor .execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyActivity_.super.updateWhatsUp(container, replays);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getReplysByTypeForward(final String wid, final String type, final long cutoffTime, final int count) {
        // Unlike the backward variant, this takes the type as a String and a count, and has no
        // callback. Results have to reach the UI by other means.
        BackgroundExecutor .execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyActivity_.super.getReplysByTypeForward(wid, type, cutoffTime, count);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Holds at most one launcher. The context constructor leaves both fragment fields null, and
     * each fragment constructor sets only its own field.
     */
    public static class ReplyIntentBuilder
        extends ActivityIntentBuilder<ReplyActivity_.ReplyIntentBuilder>
    {

        private Fragment fragment ;
        private android.support.v4.app.Fragment fragmentSupport_;

        public ReplyIntentBuilder(Context context) {
            super(context, ReplyActivity_.class);
        }

        public ReplyIntentBuilder(Fragment fragment) {
            // getActivity must be non-null here, so the fragment has to be attached to an activity
            // before the builder is made.
            super(fragment.getActivity(), ReplyActivity_.class);
            this.fragment = fragment;
        }

        public ReplyIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ReplyActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries the support fragment first, then the framework fragment, then an Activity
            // context. This way the result is delivered to whichever fragment asked for it.
            if (fragmentSupport_!= null) {
                fragmentSupport_ .startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // Fragment.startActivityForResult accepts an options bundle only from API 16.
                    // On older versions lastOptions is dropped.
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat takes the options bundle on every API level and leaves it
                        // out where the platform cannot use it.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is ignored and the activity is simply started.
                        if (Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

    }

}
