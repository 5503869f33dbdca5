/*
 * Extends CheckActivity so that its work runs on the right thread and its views and REST client
 * are wired in. onCreate installs the REST client holder and a view-change notifier around the
 * base onCreate. Each setContentView fires that notifier once the layout is in place. UI methods
 * such as toast, showLoadingDia and runIntent are reposted to the main looper, while getPicNumBG,
 * getValidateType and verifyRegistry hand the base work to BackgroundExecutor. The nested
 * IntentBuilder starts this activity from a context or from either kind of fragment.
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

import com.zalrotra.bluebean.rest.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CheckActivity_ extends CheckActivity
    implements HasViews
{

    /**
     * Collects the view listeners registered while the base onCreate runs; it is made current only
     * for that span and is told about every later content view change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whatever thread
     * calls the wrapper methods.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public CheckActivity_()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Swaps in this instance's notifier and keeps the previous one, so registrations made
        // during creation land here; restoring it afterwards leaves the process-wide current
        // notifier as it was.
        OnViewChangedNotifier _origNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so restClientHolder is already set when the base creation
        // code runs.
        initService(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(_origNotifier);
    }

    private void initService(Bundle savedInstanceState)
    {
        restClientHolder = RestService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Notifying after the super call means listeners see the new view hierarchy; before it,
        // the views would not yet exist.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder intent(Context context)
    {
        return new IntentBuilder(context);
    }

    public static IntentBuilder intent(Fragment fragment)
    {
        return new IntentBuilder(fragment);
    }

    public static IntentBuilder intent(android.support.v4.app.Fragment supportFragment)
    {
        return new IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {

        case KeyEvent.KEYCODE_BACK:
            // Below platform level 5, a first (non-repeat) back press is routed to onBackPressed
            // by hand. Either way the event still goes on to super.onKeyDown, and repeated presses
            // only go to super.
            if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == android.view.KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
            {
                onBackPressed();
            }
            return super.onKeyDown(keyCode, event);

        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void failedImageNum()
    {
        // post queues the base call even when already on the main thread, so it runs after the
        // caller returns rather than inline; the same holds for the other UI wrappers below.
        handler_.post(new Runnable() {


            public void run() {
                CheckActivity_.super.failedImageNum();
            }
        }
        );
    }

    @Override
    public void toast(final String info)
    {
        handler_.post(new Runnable() {


            public void run() {
                CheckActivity_.super.toast(info);
            }
        }
        );
    }

    @Override
    public void showLoadingDia()
    {
        handler_.post(new Runnable() {


            public void run() {
                CheckActivity_.super.showLoadingDia();
            }
        }
        );
    }

    @Override
    public void closeLoadingDia()
    {
        handler_.post(new Runnable() {


            public void run() {
                CheckActivity_.super.closeLoadingDia();
            }
        }
        );
    }

    @Override
    public void runIntent(final CheckRequest pre)
    {
        handler_.post(new Runnable() {


            public void run() {
                CheckActivity_.super.runIntent(pre);
            }
        }
        );
    }

    @Override
    public void setImageNum(final String imageurl)
    {
        handler_.post(new Runnable() {


            public void run() {
                CheckActivity_.super.setImageNum(imageurl);
            }
        }
        );
    }

    @Override
    public void getPicNumBG()
    {
        // The base method runs on a BackgroundExecutor worker with zero delay, so this call
        // returns at once. Any Throwable is passed to the default uncaught handler instead of
        // dying on the worker. getValidateType and verifyRegistry follow the same pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    CheckActivity_.super.getPicNumBG();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void getValidateType()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    CheckActivity_.super.getValidateType();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void verifyRegistry(final CheckRequest check)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    CheckActivity_.super.verifyRegistry(check);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Holds at most one fragment; the constructor used decides which start path startForResult
     * takes.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, CheckActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment's host activity becomes the builder context, so the fragment must
            // already be attached when the builder is made.
            super(fragment.getActivity(), CheckActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CheckActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Chooses the starter by priority: support fragment, then framework fragment, then an
            // Activity context, and last a plain context. In that last case requestCode is
            // dropped, because startActivity returns no result.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overload that takes an options bundle exists only from API 16, so older
                    // platforms start without lastOptions.
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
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
    }

}
