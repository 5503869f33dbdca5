/*
 * Extends IMActivity to supply its rest service, to report content-view changes to a view-change
 * notifier, and to move chosen methods onto other threads. Callback-style methods are posted to a
 * main-thread Handler, so the inherited body runs on the UI thread. Loading and sending methods
 * run the inherited body on BackgroundExecutor instead. The static intent factories return a
 * builder that starts this activity from a context, a framework fragment or a support fragment.
 * onCreate sets up the service and the notifier before the inherited onCreate runs.
 */
package com.zalrotra.bluebean.activity.im;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.zalrotra.bluebean.event.QuitGroupSuccessEvent;
import com.zalrotra.bluebean.entity.im.IMContextProxy;
import com.zalrotra.bluebean.entity.im.IMMessageProxy;
import com.zalrotra.bluebean.rest.service.RestService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IMActivity_ extends IMActivity
    implements HasViews
{

    /**
     * Receives notifyViewChanged after each setContentView; it is the current notifier only while
     * onCreate runs.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
    private Handler uiHandler;

    public IMActivity_() {
        // Bound to the main looper, so a post from any thread runs on the UI thread.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public void onCreate(Bundle savedInstanceState) {
        // Puts this activity's notifier in place for the length of super.onCreate, then puts back
        // the notifier that was current before, so that one is in place again afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Runs before super.onCreate, so restService is already set before any inherited onCreate
        // code runs.
        initService(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void initService(Bundle savedInstanceState) {
        // restService is assigned the instance that RestService_.getInstance_ returns for this
        // context.
        restService = RestService_.getInstance_(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires only after the content is set, so listeners see the new view tree;
        // the other two overloads follow the same order.
        viewChangedNotifier.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * A builder made from a plain context gets a result back from startForResult only if that
     * context is an Activity.
     */
    public static com.zalrotra.bluebean.activity.im.IMActivity_.IMActivityIntentBuilder intent(Context context) {
        return new com.zalrotra.bluebean.activity.im.IMActivity_.IMActivityIntentBuilder(context);
    }

    /**
     * The builder keeps this framework fragment, so a result goes back to it.
     */
    public static com.zalrotra.bluebean.activity.im.IMActivity_.IMActivityIntentBuilder intent(Fragment fragment) {
        return new com.zalrotra.bluebean.activity.im.IMActivity_.IMActivityIntentBuilder(fragment);
    }

    /**
     * The builder keeps this support fragment, which takes priority when the activity is started.
     */
    public static com.zalrotra.bluebean.activity.im.IMActivity_.IMActivityIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new com.zalrotra.bluebean.activity.im.IMActivity_.IMActivityIntentBuilder(supportFragment);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the back key does not reach onBackPressed, so the first press calls
        // it directly. The key event is still passed to super.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void isQuitGroup(QuitGroupSuccessEvent evQuitGroupSuccess) {
        super.isQuitGroup(evQuitGroupSuccess);
    }

    /**
     * Each callback override below posts the inherited method instead of calling it, so even a
     * call made on the main thread runs later, after the current message has finished.
     */
    public void sendNewMessageBefore(final IMMessageProxy imm) {
        uiHandler.post(new Runnable() {

            public void run() {
                com.zalrotra.bluebean.activity.im.IMActivity_.super.sendNewMessageBefore(imm);
            }

        }
);
    }

    /**
     * The same list reference is handed to the inherited method once the post runs on the UI
     * thread.
     */
    public void getImMessageNewCallBackSuccess(final List result) {
        uiHandler.post(new Runnable() {

            public void run() {
                com.zalrotra.bluebean.activity.im.IMActivity_.super.getImMessageNewCallBackSuccess(result);
            }

        }
);
    }

    public void getDataBeforeCallBackAfterRequest() {
        uiHandler.post(new Runnable() {

            public void run() {
                com.zalrotra.bluebean.activity.im.IMActivity_.super.getDataBeforeCallBackAfterRequest();
            }

        }
);
    }

    public void setGetDataBeforeCallBackBeforeRequest() {
        uiHandler.post(new Runnable() {

            public void run() {
                com.zalrotra.bluebean.activity.im.IMActivity_.super.setGetDataBeforeCallBackBeforeRequest();
            }

        }
);
    }

    public void getIMContextProxySuccess(final IMContextProxy result) {
        uiHandler.post(new Runnable() {

            public void run() {
                com.zalrotra.bluebean.activity.im.IMActivity_.super.getIMContextProxySuccess(result);
            }

        }
);
    }

    public void sendNewMessageSuccess(final IMMessageProxy imm, final IMMessageProxy result) {
        uiHandler.post(new Runnable() {

            public void run() {
                com.zalrotra.bluebean.activity.im.IMActivity_.super.sendNewMessageSuccess(imm, result);
            }

        }
);
    }

    public void getImMessageNewCallBackAfterRequest() {
        uiHandler.post(new Runnable() {

            public void run() {
                com.zalrotra.bluebean.activity.im.IMActivity_.super.getImMessageNewCallBackAfterRequest();
            }

        }
);
    }

    public void updateImContext() {
        uiHandler.post(new Runnable() {

            public void run() {
                com.zalrotra.bluebean.activity.im.IMActivity_.super.updateImContext();
            }

        }
);
    }

    /**
     * Both arguments are captured and passed unchanged to the inherited method on the UI thread.
     */
    public void getDataBeforeCallBackSuccess(final IMMessageProxy.AList result, final boolean scrollToBottom) {
        uiHandler.post(new Runnable() {

            public void run() {
                com.zalrotra.bluebean.activity.im.IMActivity_.super.getDataBeforeCallBackSuccess(result, scrollToBottom);
            }

        }
);
    }

    public void getIMContextProxyBefore() {
        uiHandler.post(new Runnable() {

            public void run() {
                com.zalrotra.bluebean.activity.im.IMActivity_.super.getIMContextProxyBefore();
            }

        }
);
    }

    public void sendNewMessageAfter(final IMMessageProxy imm) {
        uiHandler.post(new Runnable() {

            public void run() {
                com.zalrotra.bluebean.activity.im.IMActivity_.super.sendNewMessageAfter(imm);
            }

        }
);
    }

    public void getImMessageNewCallBackBeforeRequest() {
        uiHandler.post(new Runnable() {

            public void run() {
                com.zalrotra.bluebean.activity.im.IMActivity_.super.getImMessageNewCallBackBeforeRequest();
            }

        }
);
    }

    /**
     * Each method below returns at once, and the inherited body runs later on the background
     * executor; view work inside it has to go through a main-thread method such as the posted
     * callbacks above.
     */
    public void sendNewMessage(final IMMessageProxy imm) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    com.zalrotra.bluebean.activity.im.IMActivity_.super.sendNewMessage(imm);
                } catch (Throwable e) {
                    // Any Throwable, errors included, goes to the default uncaught-exception
                    // handler, so a failure is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    public void getImMessageBefore(final boolean scrollToBottom) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    com.zalrotra.bluebean.activity.im.IMActivity_.super.getImMessageBefore(scrollToBottom);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    public void setIMTitle(final String channelid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    com.zalrotra.bluebean.activity.im.IMActivity_.super.setIMTitle(channelid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * count is passed unchanged to the inherited getImMessageNew on the background thread.
     */
    public void getImMessageNew(final int count) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    com.zalrotra.bluebean.activity.im.IMActivity_.super.getImMessageNew(count);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * The same background pattern, with no arguments to capture.
     */
    public void getImContext() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    com.zalrotra.bluebean.activity.im.IMActivity_.super.getImContext();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Holds at most one fragment, set by the constructor used; startForResult uses it to choose
     * which component launches the activity and receives the result.
     */
    public static class IMActivityIntentBuilder
        extends ActivityIntentBuilder<com.zalrotra.bluebean.activity.im.IMActivity_.IMActivityIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IMActivityIntentBuilder(Context context) {
            super(context, com.zalrotra.bluebean.activity.im.IMActivity_.class);
        }

        public IMActivityIntentBuilder(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must be
            // attached when the builder is made.
            super(fragment.getActivity(), com.zalrotra.bluebean.activity.im.IMActivity_.class);
            this.fragment = fragment;
        }

        public IMActivityIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), com.zalrotra.bluebean.activity.im.IMActivity_.class);
            supportFragment = fragment;
        }

        /**
         * Order of choice: support fragment, then framework fragment, then an Activity context;
         * only the last fallback starts without a request code, since a non-Activity context
         * cannot receive a result.
         */
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else
            if (fragment!= null) {
                // Launch options are passed only from API 16, the first level whose
                // startActivityForResult accepts them.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // ActivityCompat covers the options on platform levels that lack them.
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                // Same API 16 check as above; below it, lastOptions is dropped.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    context.startActivity(intent, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

    }

}
