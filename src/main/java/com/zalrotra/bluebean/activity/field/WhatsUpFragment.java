/*
 * A final FieldFragment subclass that binds its views and services through the AndroidAnnotations
 * runtime and moves many FieldFragment methods to another thread. UI-facing overrides post the
 * matching super call to a Handler on the main looper. They can be called from any thread and run
 * later on the UI thread in the order they were posted. Data and network overrides hand the super
 * call to BackgroundExecutor and return at once. onCreate registers the view listener and
 * services, onCreateView keeps the root view, and onViewCreated triggers onViewChanged, which
 * looks up the video container and the progress bar.
 */
package com.zalrotra.bluebean.activity.field;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.field.network.WhatsUpPraiseState;
import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;
import com.zalrotra.bluebean.entity.DeviceContactProxy;
import com.zalrotra.bluebean.entity.PolymerizeMeeting;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.rest.service.RestService_;
import com.zalrotra.bluebean.utils.AppException;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WhatsUpFragment extends FieldFragment
        implements HasViews, OnViewChangedListener {


    /**
     * Collects this fragment's OnViewChangedListener registrations. onCreate makes it the current
     * notifier only while init_ runs.
     */
    private final OnViewChangedNotifier
            onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. findViewById searches only inside it, and onDestroyView clears
     * it.
     */
    private View contentView_;
    /**
     * Tied to the main looper, so every posted Runnable below runs on the UI thread, one at a time
     * in the order it was posted, whichever thread called.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registerOnViewChangedListener call in
        // init_ land here. The previous notifier is put back afterwards so other components keep
        // theirs.
        OnViewChangedNotifier previousNotifier_ =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);

        // init_ runs before super.onCreate, so restServiceFactory and restExecutor are already set
        // when FieldFragment's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public View findViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so lookups outside that window
        // get null instead of a stale view.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // FieldFragment builds the root view; this override only remembers it for findViewById.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference lets the destroyed view tree be collected and makes findViewById
        // return null again.
        contentView_ = null;
        super.onDestroyView();
    }


    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fields inherited from FieldFragment, filled from the host activity during onCreate.
        restServiceFactory = RestService_.getInstance_(getActivity());
        restExecutor = MainThreadRestClient.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so onViewChanged assigns videoContainer and progressBar
        // only once FieldFragment's own onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }


    public static WhatsUpFragmentBuilder builder() {
        return new WhatsUpFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups are cast to LinearLayout, so the layout must declare these ids as
        // LinearLayouts or the cast throws ClassCastException. An id that is not found gives null.
        videoContainer = (LinearLayout) hasViews.findViewById(R.id.video_container);
        progressBar = (LinearLayout) hasViews.findViewById(R.id.progressbar);
    }

    @Override
    public void showLoadingDialog(final String message, final Context context) {
        // The message and context are captured by the Runnable. The dialog appears when the UI
        // thread handles the post, not when this method returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // WhatsUpFragment.super names FieldFragment's implementation from inside the
                // anonymous Runnable. A plain call would enter this override again and post again
                // without end.
                WhatsUpFragment.super.showLoadingDialog(message, context);
            }
        });


    }

    @Override
    public void handleExpection(final AppException appEx) {
        // Error handling is moved to the UI thread, so code on any thread can pass an AppException
        // here directly.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.handleExpection(appEx);
            }
        });


    }

    @Override
    public void closeLoadingDialog() {
        // A close is queued behind any earlier showLoadingDialog post on the same Handler, so show
        // and close run in the order they were called.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.closeLoadingDialog();
            }
        });


    }

    @Override
    public void updateUserUnReadUI() {
        // Can be called from a BackgroundExecutor task; the unread UI update itself runs later on
        // the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.updateUserUnReadUI();
            }
        });


    }

    /**
     * The list is captured by reference, so any change made to tList before the UI thread runs the
     * post is what FieldFragment sees.
     */
    @Override
    public void addNewWhatsUpToFoot(final WhatsUpProxy.AList tList) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.addNewWhatsUpToFoot(tList);
            }
        });


    }

    @Override
    public void startSmallVideo() {
        // Even a caller on the main thread gets deferred execution here, unlike
        // destorySmallVideoUi and setVideoSize, which run at once on that thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.startSmallVideo();
            }
        });


    }

    @Override
    public void fromDataBaseLoadOver(final List<WhatsUpProxy> newlist) {
        // Can be called from a BackgroundExecutor task; the loaded list reaches FieldFragment on
        // the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.fromDataBaseLoadOver(newlist);
            }
        });


    }

    @Override
    public void setStateFalse() {
        // Always posted, so a setStateTrue posted earlier is still applied first and this call,
        // made later, wins.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.setStateFalse();
            }
        });


    }

    @Override
    public void addReportOver(final WhatsUpProxy proxy, final ReplyProxy rp) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // Runs after any UI post queued earlier, such as a pending flushNewData, because
                // one Handler serves all of them.
                WhatsUpFragment.super.addReportOver(proxy, rp);
            }
        });


    }

    @Override
    public void setControllerVisible() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.setControllerVisible();
            }
        });


    }

    @Override
    public void resizeVideo(final int width, final int height) {
        // Width and height are copied into the Runnable as ints. Each call posts its own resize,
        // and later calls cannot change one that is already pending.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.resizeVideo(width, height);
            }
        });


    }

    @Override
    public void addNewWhatsUpToHead(final WhatsUpProxy.AList tList) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // Head and foot additions share the one main-looper queue, so a mix of calls is
                // applied in the order the calls were made.
                WhatsUpFragment.super.addNewWhatsUpToHead(tList);
            }
        });


    }

    @Override
    public void hideVideo() {
        // Posted even from the UI thread, so a hideVideo queued after a pending startSmallVideo
        // runs after it.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.hideVideo();
            }
        });


    }

    @Override
    public void destorySmallVideoUi() {
        // Compares the calling thread with the main looper's thread. On the UI thread the super
        // call runs at once and has finished when this returns; from any other thread it is
        // posted.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.destorySmallVideoUi();
        } else {

            // This branch returns before the UI work is done, so a caller off the main thread
            // cannot assume the small video UI is already gone.
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    WhatsUpFragment.super.destorySmallVideoUi();
                }
            });


        }
    }

    @Override
    public void updatePromote(final List<PolymerizeMeeting> promoteList) {
        // The promote list is handed by reference to FieldFragment on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.updatePromote(promoteList);
            }
        });


    }

    @Override
    public void checkTipDialog() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.checkTipDialog();
            }
        });


    }

    @Override
    public void updateRecommendFriends(final List<NContactProxy> contacts) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.updateRecommendFriends(contacts);
            }
        });


    }

    @Override
    public void setDialogVisible(final int visible) {
        // The int is copied when the method is called, so the posted call uses this visibility
        // value even if later calls pass another one.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.setDialogVisible(visible);
            }
        });


    }

    @Override
    public void updateProbableKnowPeroson(final List<DeviceContactProxy> deviceContactProxyList) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.updateProbableKnowPeroson(deviceContactProxyList);
            }
        });


    }

    @Override
    public void notifyAdapter() {
        // Queued behind any earlier posts on the same Handler, so it runs after them.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.notifyAdapter();
            }
        });


    }

    @Override
    public void setStateTrue() {
        // Pairs with setStateFalse. Both always post, so whichever was called last is applied
        // last.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.setStateTrue();
            }
        });


    }

    @Override
    public void setVideoSize(final int type) {
        // Same thread check as destorySmallVideoUi, so a caller on the UI thread gets the size
        // applied before this returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setVideoSize(type);
        } else {

            handler_.post(new Runnable() {

                @Override
                public void run() {
                    WhatsUpFragment.super.setVideoSize(type);
                }
            });


        }
    }

    @Override
    public void onLoad() {
        // Deferred to the UI thread; FieldFragment.onLoad has not run yet when this returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.onLoad();
            }
        });


    }

    @Override
    public void flushNewData(final List<WhatsUpProxy> newList, final boolean down) {
        // The down flag is captured together with the list and passed on unchanged.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.flushNewData(newList, down);
            }
        });


    }

    @Override
    public void deleteReplyOver(final WhatsUpProxy proxy, final ReplyProxy rp) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.deleteReplyOver(proxy, rp);
            }
        });


    }

    @Override
    public void notifyPraiseUpdate(final int type, final WhatsUpPraiseState container, final ReplyProxy rPraise) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.notifyPraiseUpdate(type, container, rPraise);
            }
        });


    }

    @Override
    public void clearOldData(final List<WhatsUpProxy> newlist) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                WhatsUpFragment.super.clearOldData(newlist);
            }
        });


    }

    @Override
    public void reportAdd(final String receiverId, final String sms, final WhatsUpProxy proxy) {
        // The Task arguments are id, delay in milliseconds and serial key. A delay of 0 starts the
        // work as soon as a worker is free, and the caller gets back neither a result nor an
        // exception.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // The qualified super call keeps the real work in FieldFragment; this override
                    // only changes the thread it runs on.
                    WhatsUpFragment.super.reportAdd(receiverId, sms, proxy);
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler on the
                    // worker thread, so failures reach the app's crash handling instead of being
                    // lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void getWhatsUpsForwardFrom() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.getWhatsUpsForwardFrom();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void updateWhatsUp(final WhatsUpProxy proxy) {
        // The proxy is shared with the background thread, not copied, so changes the caller makes
        // after this call may be seen by the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.updateWhatsUp(proxy);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void undoReply(final WhatsUpProxy whatsup, final ReplyProxy reply) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.undoReply(whatsup, reply);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void getPromoteFromNet() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.getPromoteFromNet();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void getProbableKnowPerosonFromNet() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.getProbableKnowPerosonFromNet();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void removeWhatsupInDatabases(final String id) {
        // Only the id string is captured, so the task holds no reference to the proxy being
        // removed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.removeWhatsupInDatabases(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void getUserUnReadReplys() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.getUserUnReadReplys();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void praiseAdd(final WhatsUpPraiseState container) {
        // The serial key "praiseAdd" makes BackgroundExecutor run these tasks one at a time in the
        // order they were submitted, so quick repeated praises do not overlap.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "praiseAdd") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.praiseAdd(container);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void loadDataFromDatabase() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.loadDataFromDatabase();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void deleteReplyInDatabases(final WhatsUpProxy proxy, final ReplyProxy rp) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.deleteReplyInDatabases(proxy, rp);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void removeUnread() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.removeUnread();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void loadNewData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.loadNewData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void initMediaPlayer(final Context context, final Uri uri, final Surface surface) {
        // The id "mediaplayer" tags this task, so it can be cancelled by that id through
        // BackgroundExecutor.cancelAll.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("mediaplayer", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.initMediaPlayer(context, uri, surface);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void getRecommendFriendsFromNet() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.getRecommendFriendsFromNet();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }

    @Override
    public void updateNewReport(final WhatsUpProxy proxy, final ReplyProxy rp) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WhatsUpFragment.super.updateNewReport(proxy, rp);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });


    }


    /**
     * Built on the AndroidAnnotations FragmentBuilder, whose args bundle collects arguments before
     * build.
     */
    public static class WhatsUpFragmentBuilder
            extends FragmentBuilder<WhatsUpFragmentBuilder, FieldFragment> {


        @Override
        public FieldFragment build() {
            // Each build call makes a new fragment carrying the builder's args bundle, returned
            // typed as FieldFragment.
            WhatsUpFragment fragment_ = new WhatsUpFragment();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
