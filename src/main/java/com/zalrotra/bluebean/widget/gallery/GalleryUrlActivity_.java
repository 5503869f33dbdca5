/*
 * Subclass that carries out the AndroidAnnotations annotations of GalleryUrlActivity. It injects
 * the REST client before onCreate, runs every @UiThread method through a main-looper Handler and
 * @Background methods through BackgroundExecutor, and notifies view listeners whenever content is
 * set. Its IntentBuilder starts the activity from a Context, a platform Fragment or a support
 * Fragment.
 */
package com.zalrotra.bluebean.widget.gallery;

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

import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;
import com.zalrotra.bluebean.entity.richcard.RichCardProxy;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GalleryUrlActivity_
    extends GalleryUrlActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so the wrapper methods below may be called from the background
     * save.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier stays installed only while injection and super.onCreate run; the previous
        // one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so richCardClient is set before any click can start a save.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        richCardClient = MainThreadRestClient.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are told of the change only after the parent has set the new content.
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

    public static GalleryUrlActivity_.IntentBuilder intent(Context context) {
        return new GalleryUrlActivity_.IntentBuilder(context);
    }

    public static GalleryUrlActivity_.IntentBuilder intent(Fragment fragment) {
        return new GalleryUrlActivity_.IntentBuilder(fragment);
    }

    public static GalleryUrlActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new GalleryUrlActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before Eclair, a back key press is turned into onBackPressed here. Held-key repeats,
        // with a repeat count above 0, are skipped.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        this.onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showLoadingDialog(final String waitString, final Context context) {
        // Posting defers the work even when already on the main thread, so it runs in queue order
        // after the current task.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GalleryUrlActivity_.super.showLoadingDialog(waitString, context);
            }
        });
    }

    @Override
    public void notifiAdapter() {
        // In saveDescriptDirect the closeLoadingDialog post comes first on this same handler. The
        // dialog therefore closes before the page is removed.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GalleryUrlActivity_.super.notifiAdapter();
            }
        });
    }

    @Override
    public void closeLoadingDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GalleryUrlActivity_.super.closeLoadingDialog();
            }
        });
    }

    @Override
    public void toast(final String str) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GalleryUrlActivity_.super.toast(str);
            }
        });
    }

    @Override
    public void saveDescriptDirect(final RichCardProxy rich) {
        // Runs the save on the library's background executor, off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GalleryUrlActivity_.super.saveDescriptDirect(rich);
                } catch (Throwable e) {
                    // A Throwable escaping the save is passed to the default uncaught-exception
                    // handler rather than lost on the pool thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<GalleryUrlActivity_.IntentBuilder>
    {

        /**
         * At most one of these is set, by the matching constructor, and startForResult uses it to
         * choose who launches.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder(Context context) {
            super(context, GalleryUrlActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), GalleryUrlActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GalleryUrlActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order of choice: support Fragment, then platform Fragment, then an Activity context,
            // so the result returns to the caller. A plain Context cannot receive a result and
            // simply starts the activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Launch options are passed only on API 16 and above, where the overload
                    // taking a Bundle exists.
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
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
