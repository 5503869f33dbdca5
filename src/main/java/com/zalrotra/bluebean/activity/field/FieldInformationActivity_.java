/*
 * Adds view binding, a REST client, thread routing and intent building on top of
 * FieldInformationActivity. onCreate installs this activity's view-change notifier while init_ and
 * super.onCreate run, so the static registration in init_ attaches this activity to it. onCreate
 * then sets the layout, and the setContentView overrides fire onViewChanged, which fills the view
 * fields and calls setUpViews. The UI-updating overrides post the parent method to the main
 * looper, and getUnReadReplys runs the parent method on BackgroundExecutor. The static intent
 * methods return a builder that starts this class from a Context, a framework Fragment or a
 * support Fragment.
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
import android.widget.LinearLayout;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.widget.hsloadmore.LoadMoreListView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public final class FieldInformationActivity_
        extends FieldInformationActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the installed notifier (this activity, through
     * init_) and tells them each time the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whatever thread the
     * caller is on.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this instance's notifier first makes registrations made in init_ and during
        // super.onCreate attach to it. The previous notifier is put back right after, so later
        // registrations are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the view fields filled in onViewChanged
        // are still null during the parent's onCreate. This call triggers onViewChanged and,
        // through it, setUpViews.
        setContentView(R.layout.information_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before super.onCreate runs, so the parent's onCreate can already use the REST
        // client.
        urlClient = com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content-view change re-runs onViewChanged, so the view fields are looked up again
        // and setUpViews runs again.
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

    public static FieldInfoIntentBuilder intent(Context context) {
        return new FieldInfoIntentBuilder(context);
    }

    public static FieldInfoIntentBuilder intent(Fragment fragment) {
        return new FieldInfoIntentBuilder(fragment);
    }

    public static FieldInfoIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new FieldInfoIntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On API levels below 5, where the framework does not call onBackPressed, the first back
        // key press (repeat count 0) is forwarded to it. The event still goes on to super either
        // way.
        if ((SdkVersionHelper.getSdkInt() < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null, and a view of another type fails the cast with
        // ClassCastException.
        listView = ((LoadMoreListView) hasViews.findViewById(R.id.all_list));
        refreshLayout = ((PullToRefreshLayout) hasViews.findViewById(R.id.refreshlayout));
        titleBar = hasViews.findViewById(R.id.title_bar);
        tipDialog = ((LinearLayout) hasViews.findViewById(R.id.thetipdialog));
        // Runs only after all four fields are assigned, so setUpViews can rely on them.
        setUpViews();
    }

    @Override
    public void setrefreshLayout(final Boolean isRefreshing) {
        // Always posts, even when called on the UI thread, so the parent method runs on a later
        // turn of the main loop; posted calls keep their order.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches the parent body directly instead of re-entering
                // this override and posting again.
                FieldInformationActivity_.super.setrefreshLayout(isRefreshing);
            }


        }
        );
    }

    @Override
    public void notifyData(final List<ReplyProxy> result, final boolean refresh) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FieldInformationActivity_.super.notifyData(result, refresh);
            }


        }
        );
    }

    @Override
    public void onLoad() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FieldInformationActivity_.super.onLoad();
            }


        }
        );
    }

    @Override
    public void setLoading() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FieldInformationActivity_.super.setLoading();
            }


        }
        );
    }

    @Override
    public void isHidetipdialog(final boolean isHide) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FieldInformationActivity_.super.isHidetipdialog(isHide);
            }


        }
        );
    }

    @Override
    public void setback(final Boolean nonet) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FieldInformationActivity_.super.setback(nonet);
            }


        }
        );
    }

    @Override
    public void getUnReadReplys(final boolean refresh) {
        // The parent method runs on BackgroundExecutor with no delay. Id and serial are both
        // "getUnread", and the executor runs tasks that share a serial one after another.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getUnread", 0, "getUnread") {


                                       @Override
                                       public void execute() {
                                           try {
                                               FieldInformationActivity_.super.getUnReadReplys(refresh);
                                           }
                                           catch (Throwable e) {
                                               // Any Throwable is handed to the default
                                               // uncaught-exception handler instead of being
                                               // dropped inside the executor.
                                               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                                           }
                                       }


                                   }
        );
    }

    /**
     * Builds the intent for FieldInformationActivity_ and remembers which kind of caller created
     * it, so startForResult can send the result back to that caller.
     */
    public static class FieldInfoIntentBuilder
            extends ActivityIntentBuilder<FieldInfoIntentBuilder> {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public FieldInfoIntentBuilder(Context context) {
            super(context, FieldInformationActivity_.class);
        }

        public FieldInfoIntentBuilder(Fragment fragment) {
            // The fragment must be attached, because its activity becomes the intent's context.
            super(fragment.getActivity(), FieldInformationActivity_.class);
            this.fragment = fragment;
        }

        public FieldInfoIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FieldInformationActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Routing order is support fragment, then framework fragment, then an Activity
            // context. Only a non-Activity context falls back to startActivity, which drops the
            // request code: a builder made from such a context with code 7 starts the screen, but
            // no result comes back.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overload taking an options Bundle exists only from JELLY_BEAN on; older
                    // versions start without lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat picks the call that fits the running version, passing
                        // lastOptions where it is supported.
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
