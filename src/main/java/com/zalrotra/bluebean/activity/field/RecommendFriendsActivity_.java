/*
 * Subclass of RecommendFriendsActivity that moves notifyAdatper onto the main thread and
 * loadRecommendFriends onto BackgroundExecutor, and offers intent builders that start it. The
 * parent calls both methods on itself, so its refresh, load-more and upload callbacks reach these
 * overrides: the network request leaves the UI thread, and its result comes back to it. onCreate
 * installs this instance's view-change notifier around init_ and super.onCreate, then restores the
 * previous one. init_ registers nothing, so the notifications fired by the setContentView
 * overrides reach no listener registered by this class.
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

import com.zalrotra.bluebean.entity.clash.NContactProxy;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecommendFriendsActivity_
        extends RecommendFriendsActivity
        implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * A main-looper handler that brings loader results back to the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap is undone right after super.onCreate, so only registrations made inside it
        // attach to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The parent's setContentView call in initLayout reaches this override.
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

    public static RecommendFriendsActivity_.RecommendFriendsIntentBuilder intent(Context context) {
        return new RecommendFriendsActivity_.RecommendFriendsIntentBuilder(context);
    }

    public static RecommendFriendsActivity_.RecommendFriendsIntentBuilder intent(Fragment fragment) {
        return new RecommendFriendsActivity_.RecommendFriendsIntentBuilder(fragment);
    }

    public static RecommendFriendsActivity_.RecommendFriendsIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new RecommendFriendsActivity_.RecommendFriendsIntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5, where the framework does not call onBackPressed, the first back key
        // press is forwarded to it; super still receives the event.
        if ((SdkVersionHelper.getSdkInt() < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyAdatper(final boolean reget,final boolean succed, final List<NContactProxy> contactList) {
        // Always posted, so even a call made on the UI thread is deferred. The parent body then
        // runs on the main thread, where it touches views and the shared contacts list.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RecommendFriendsActivity_.super.notifyAdatper(reget,succed, contactList);
            }


        }
        );
    }


    @Override
    public void loadRecommendFriends(final boolean reget) {
        // Each call queues a task with no delay. The parent's finally block then calls
        // notifyAdatper, which the override above sends back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


                                       @Override
                                       public void execute() {
                                           try {
                                               RecommendFriendsActivity_.super.loadRecommendFriends(reget);
                                           }
                                           catch (Throwable e) {
                                               // Throwables that escape the parent body go to the
                                               // default uncaught-exception handler. The parent
                                               // already catches Exception and reports it as a
                                               // failed load.
                                               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                                           }
                                       }


                                   }
        );
    }

    /**
     * Same routing as the builder in FieldInformationActivity_: support fragment, then framework
     * fragment, then Activity context. Any other context gets a plain start with no result.
     */
    public static class RecommendFriendsIntentBuilder
            extends ActivityIntentBuilder<RecommendFriendsIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public RecommendFriendsIntentBuilder(Context context) {
            super(context, RecommendFriendsActivity_.class);
        }

        public RecommendFriendsIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), RecommendFriendsActivity_.class);
            this.fragment = fragment;
        }

        public RecommendFriendsIntentBuilder(android.support.v4.app.Fragment fragment) {
            // Needs an attached fragment, because its activity becomes the intent's context.
            super(fragment.getActivity(), RecommendFriendsActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overload taking an options Bundle is used only from JELLY_BEAN on.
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
