/*
 * Extends RecoverPassTwoActivity so that the REST client factory is set before the base onCreate
 * runs, view listeners are notified after every setContentView, toast runs on the main thread, and
 * getValidateCode and changePassword run on BackgroundExecutor instead of the caller's thread.
 * onCreate installs this instance's OnViewChangedNotifier only for the duration of super.onCreate
 * and then puts the previous one back. The nested builder makes the Intent that opens this
 * subclass from a Context, a framework Fragment or a support Fragment, and chooses the matching
 * start call.
 */
package com.zalrotra.bluebean.activity.welcome;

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

import com.zalrotra.bluebean.entity.CheckNumSender;
import com.zalrotra.bluebean.rest.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecoverPassTwoActivity_ extends RecoverPassTwoActivity
    implements HasViews
{

    /**
     * Collects the HasViews listeners registered while super.onCreate runs; each setContentView
     * override notifies them once the content view exists.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whichever
     * thread calls toast.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap super.onCreate so that registrations made during it land on this
        // activity's notifier; restoring afterwards hands back whatever notifier was current
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Runs before super.onCreate, so restClientFactory is already set during the base class's
        // creation code.
        injectBeans(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectBeans(Bundle savedInstanceState) {
        restClientFactory = RestService_ .getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means listeners can look up views that now exist;
        // the same applies to the two overloads below.
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static RecoverPassTwoActivity_ .RecoverPassTwoIntentBuilder intent(Context context) {
        return new RecoverPassTwoActivity_ .RecoverPassTwoIntentBuilder(context);
    }

    public static RecoverPassTwoActivity_ .RecoverPassTwoIntentBuilder intent(Fragment fragment) {
        return new RecoverPassTwoActivity_ .RecoverPassTwoIntentBuilder(fragment);
    }

    public static RecoverPassTwoActivity_ .RecoverPassTwoIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new RecoverPassTwoActivity_ .RecoverPassTwoIntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below Eclair the platform does not dispatch onBackPressed, so a first,
        // non-repeated Back press is routed to it here; the event is still passed on to super.
        if ((SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void toast(final String message) {
        // Posted rather than called directly, so callers on background threads can show a message.
        mainHandler.post(
            new Runnable() {


                @Override
                public void run() {
                    RecoverPassTwoActivity_ .super.toast(message);
                }
            }
        );
    }

    @Override
    public void getValidateCode(final String url, final CheckNumSender phoneNum) {
        // Runs the base request off the calling thread; a Throwable goes to the default
        // uncaught-exception handler instead of being dropped silently.
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {


                @Override
                public void execute() {
                    try {
                        RecoverPassTwoActivity_ .super.getValidateCode(url, phoneNum);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    @Override
    public void changePassword(final String phoneNum, final String pwd, final String checknum) {
        // Same hand-off as getValidateCode: the base password change runs on BackgroundExecutor
        // with the same error handling.
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {


                @Override
                public void execute() {
                    try {
                        RecoverPassTwoActivity_ .super.changePassword(phoneNum, pwd, checknum);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    public static class RecoverPassTwoIntentBuilder
        extends ActivityIntentBuilder<RecoverPassTwoActivity_ .RecoverPassTwoIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public RecoverPassTwoIntentBuilder(Context context) {
            super(context, RecoverPassTwoActivity_ .class);
        }

        public RecoverPassTwoIntentBuilder(Fragment fragment) {
            // The fragment's host activity serves as the Context; the fragment itself is kept so
            // startForResult can route the result back to it.
            super(fragment.getActivity(), RecoverPassTwoActivity_ .class);
            this.fragment = fragment;
        }

        public RecoverPassTwoIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RecoverPassTwoActivity_ .class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Prefers the support fragment, then the framework fragment, then an Activity context;
            // a plain Context cannot receive a result, so it just starts the activity. lastOptions
            // is passed only from Jelly Bean on, where the Bundle overloads exist.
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
