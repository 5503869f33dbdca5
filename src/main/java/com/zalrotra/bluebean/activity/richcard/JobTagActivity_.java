/*
 * Subclass of JobTagActivity that wires it up: it injects urlClient, runs initView once the layout
 * is set, moves saveTags onto a background executor, and offers an IntentBuilder for starting the
 * screen. In onCreate, its own notifier is made current while init_ registers the activity as a
 * view-change listener, and the previous notifier is then restored. The later setContentView call
 * fires that notifier, which calls onViewChanged and so initView. Because of this order, every
 * view lookup in initView happens after activity_job_tag is inflated.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JobTagActivity_
    extends JobTagActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity's registration in init_ and calls onViewChanged whenever
     * setContentView runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs while this notifier is still current, so any listener registered
        // during it also lands here.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_job_tag);
    }

    private void init_(Bundle savedInstanceState) {
        urlClient = MainThreadRestClient.getInstance_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies listeners after the content is set, so any later call
     * would run initView again.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static JobTagActivity_ .IntentBuilder intent(Context context) {
        return new JobTagActivity_ .IntentBuilder(context);
    }

    public static JobTagActivity_ .IntentBuilder intent(Fragment fragment) {
        return new JobTagActivity_ .IntentBuilder(fragment);
    }

    public static JobTagActivity_ .IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new JobTagActivity_ .IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, the first back press (not a repeat) goes to onBackPressed. The
        // key is passed on to the superclass in every case.
        if ((SdkVersionHelper.getSdkInt()< 5)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(HasViews hasViews) {
        initView();
    }

    @Override
    public void saveTags() {
        // Queues the parent's saveTags on BackgroundExecutor so the network call stays off the
        // main thread. Any Throwable goes to the default uncaught-exception handler instead of
        // being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    JobTagActivity_.super.saveTags();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<JobTagActivity_ .IntentBuilder>
    {

        /**
         * At most one of these is set, by whichever constructor was used; startForResult checks
         * them in order.
         */
        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, JobTagActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), JobTagActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), JobTagActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Start targets are tried in order: a support fragment, then a platform fragment (with
            // launch options on Jelly Bean and later), then an Activity context through
            // ActivityCompat. A plain Context cannot receive results, so it falls back to
            // startActivity and the request code is not used.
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
