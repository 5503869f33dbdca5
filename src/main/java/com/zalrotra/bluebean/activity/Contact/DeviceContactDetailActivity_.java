/*
 * Subclass that sets up DeviceContactDetailActivity at run time. Before super.onCreate it fills
 * restClientBean from RestService_.getInstance_, and each setContentView overload notifies its
 * notifier. Three overrides (stopLoading, setMybizData and isLoading) defer the base method to the
 * main thread through a Handler. getContactByGet runs the base method on BackgroundExecutor, so a
 * network fetch can report through those three overrides, which then reach the UI thread. The
 * static intent methods and IntentBuilder start this class from a Context, a framework Fragment or
 * a support Fragment.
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

public final class DeviceContactDetailActivity_
    extends DeviceContactDetailActivity
    implements HasViews
{

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        // Done before super.onCreate, so base code that runs during onCreate can already use
        // restClientBean.
        initService(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void initService(Bundle savedInstanceState) {
        restClientBean = RestService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    public static DeviceContactDetailActivity_.IntentBuilder intent(Context context) {
        return new DeviceContactDetailActivity_.IntentBuilder(context);
    }

    public static DeviceContactDetailActivity_.IntentBuilder intent(Fragment fragment) {
        return new DeviceContactDetailActivity_.IntentBuilder(fragment);
    }

    public static DeviceContactDetailActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new DeviceContactDetailActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 only, a first back key press is routed to onBackPressed; super
        // still receives the event.
        if (SdkVersionHelper.getSdkInt()< 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void stopLoading(final boolean nonet) {
        // The post happens even on the main thread, so the base method runs on a later pass of the
        // loop and this call returns at once.
        handler.post(new Runnable() {


            @Override
            public void run() {
                // Qualified super calls the base implementation and skips this override; a plain
                // call would post again.
                DeviceContactDetailActivity_.super.stopLoading(nonet);
            }

        });
    }

    @Override
    public void setMybizData() {
        handler.post(new Runnable() {


            @Override
            public void run() {
                DeviceContactDetailActivity_.super.setMybizData();
            }

        });
    }

    @Override
    public void isLoading() {
        handler.post(new Runnable() {


            @Override
            public void run() {
                DeviceContactDetailActivity_.super.isLoading();
            }

        });
    }

    @Override
    public void getContactByGet(final String url) {
        // getContactByGet returns at once; the base method runs on BackgroundExecutor off the
        // caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DeviceContactDetailActivity_.super.getContactByGet(url);
                } catch (Throwable e) {
                    // Any Throwable from the base call goes to the thread's default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<DeviceContactDetailActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, DeviceContactDetailActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), DeviceContactDetailActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DeviceContactDetailActivity_.class);
            supportFragment = fragment;
        }

        /**
         * The launcher is chosen in this order: support fragment, then framework fragment (options
         * passed on JELLY_BEAN and up), then an Activity context through ActivityCompat. A plain
         * Context falls back to startActivity and ignores requestCode.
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
                        ActivityCompat.startActivityForResult(activity, intent, requestCode,
                                lastOptions);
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
