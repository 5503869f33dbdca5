/*
 * Extends FieldActivity with the injection and threading its annotations ask for. urlClient is
 * injected before the parent's onCreate, and every setContentView is reported to the view-change
 * notifier. notifyPraiseUpdate and notifyAdapter are posted to a main-looper Handler so background
 * callers can use them, while undoReply, praiseAdd and reportAdd run as BackgroundExecutor tasks.
 * praiseAdd uses the serial id "praiseAdd", so its tasks run one at a time in submission order.
 * IntentBuilder creates intents aimed at this class and starts them from a context, a platform
 * fragment or a support fragment.
 */
package com.zalrotra.bluebean.activity.field;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotra.bluebean.activity.field.network.WhatsUpPraiseState;
import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.entity.WhatsUpProxy;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class FieldActivity_ extends FieldActivity
    implements HasViews
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Created in the constructor, so posts to the main thread work from any thread.
     */
    private Handler mainHandler;

    public FieldActivity_() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes viewNotifier the current notifier during injection and super.onCreate, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        injectBeans(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectBeans(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so code triggered from there already finds urlClient.
        urlClient = MainThreadRestClient.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views exist only after the layout is set, so listeners are told here.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static IntentBuilder intent(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    public static IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, back is routed to onBackPressed; the
        // event is still passed to super.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyPraiseUpdate(final int type, final WhatsUpPraiseState container, final ReplyProxy rPraise) {
        // Posting lets background callers such as praiseAdd use this; the parent body runs later
        // on the main thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                FieldActivity_.super.notifyPraiseUpdate(type, container, rPraise);
            }

        }
);
    }

    @Override
    public void notifyAdapter() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                FieldActivity_.super.notifyAdapter();
            }

        }
);
    }

    @Override
    public void undoReply(final WhatsUpProxy whatsup, final ReplyProxy reply) {
        // Any throwable escaping the parent body goes to the default uncaught-exception handler
        // instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    FieldActivity_.super.undoReply(whatsup, reply);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        }
);
    }

    @Override
    public void praiseAdd(final WhatsUpPraiseState container) {
        // The serial id "praiseAdd" queues this behind any earlier praise task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "praiseAdd") {

            @Override
            public void execute() {
                try {
                    FieldActivity_.super.praiseAdd(container);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        }
);
    }

    @Override
    public void reportAdd(final String SenderId, final String sms, final WhatsUpProxy proxy) {
        // No serial id, so reply posts are not queued behind other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    FieldActivity_.super.reportAdd(SenderId, sms, proxy);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }




    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {



        /**
         * Prefers the support fragment, then the platform fragment, then an Activity context, so
         * the result returns to the caller. A plain Context cannot receive results, so it just
         * starts the activity. Options are passed to fragments and plain contexts only on SDK 16
         * and up.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, FieldActivity_.class);
        }

        /**
         * The fragment's activity supplies the context, and the fragment is kept so that results
         * go back to it.
         */
        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), FieldActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FieldActivity_.class);
            this.supportFragment = fragment;
        }
    }

}
