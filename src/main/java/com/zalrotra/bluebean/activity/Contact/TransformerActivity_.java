/*
 * Subclass of TransformerActivity, built on the AndroidAnnotations API, that supplies the
 * RestService instance, reports content view changes and moves some superclass methods onto
 * specific threads. stopLoading, setComData and isLoading are posted to the main looper, while
 * updateComContactProxy runs on BackgroundExecutor, so callers on any thread can invoke them. In
 * each case the call returns before the superclass body has run. Static intent() factories return
 * a builder that launches this activity from a Context, a platform Fragment or a support Fragment.
 */
package com.zalrotra.bluebean.activity.Contact;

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

import com.zalrotra.bluebean.rest.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TransformerActivity_
    extends TransformerActivity
    implements HasViews
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables always run on the UI thread; posting also
     * defers them when the caller is already on that thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is installed only while super.onCreate runs, so view listeners
        // registered during creation attach to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        // restService is set before super.onCreate so that code running during creation can
        // already use it.
        initService(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void initService(Bundle savedInstanceState) {
        restService = RestService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified only after the superclass has installed the view, so they can
        // look up its child views.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each factory wraps its caller in a builder that targets this activity.
     */
    public static TransformerActivity_.TransformerActivityIntentBuilder intent(Context context) {
        return new TransformerActivity_.TransformerActivityIntentBuilder(context);
    }

    public static TransformerActivity_.TransformerActivityIntentBuilder intent(android.app.Fragment fragment) {
        return new TransformerActivity_.TransformerActivityIntentBuilder(fragment);
    }

    public static TransformerActivity_.TransformerActivityIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new TransformerActivity_.TransformerActivityIntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed exists only from SDK 5, so on older platforms the first, non-repeated back
        // press is routed to it by hand; the event still goes to super afterwards.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void stopLoading(final boolean nonet) {
        // nonet is captured as final for the runnable, and the superclass method runs later on the
        // main thread.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                TransformerActivity_
                    .super.stopLoading(nonet);
            }

        });
    }

    @Override
    public void setComData(final boolean finish) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                TransformerActivity_
                    .super.setComData(finish);
            }

        });
    }

    @Override
    public void isLoading() {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                TransformerActivity_
                    .super.isLoading();
            }

        });
    }

    @Override
    public void updateComContactProxy(final String uId) {
        // The superclass work runs off the main thread, and any Throwable goes to the default
        // uncaught exception handler instead of being swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TransformerActivity_.super.updateComContactProxy(uId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }


    public static class TransformerActivityIntentBuilder
        extends ActivityIntentBuilder<TransformerActivity_.TransformerActivityIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public TransformerActivityIntentBuilder(Context context) {
            super(context, TransformerActivity_.class);
        }

        public TransformerActivityIntentBuilder(Fragment fragment) {
            // The fragment's host activity becomes the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), TransformerActivity_.class);
            this.fragment = fragment;
        }

        public TransformerActivityIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), TransformerActivity_.class);
            supportFragment = fragment;
        }

        /**
         * The builder tries a support fragment first, then a platform fragment, then an Activity
         * context. A platform fragment passes lastOptions only on JELLY_BEAN and later, where that
         * overload exists. A non-Activity context cannot receive results, so it falls back to
         * startActivity and requestCode is dropped.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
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

    }

}
