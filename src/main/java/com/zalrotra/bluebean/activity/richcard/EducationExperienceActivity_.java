/*
 * Subclass of EducationExperienceActivity that injects requestExecutor and registers itself as a
 * view-change listener before the parent's onCreate. As a result, initViews runs after every
 * setContentView. showTipdialog and notiChanged are reposted to a main-looper Handler, and
 * deleteEduExp runs the parent's body on a BackgroundExecutor worker. The static intent()
 * factories return an IntentBuilder aimed at this subclass.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public final class EducationExperienceActivity_
    extends EducationExperienceActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here always run on the UI thread, whatever
     * thread posts them.
     */
    private Handler mainHandler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this instance's notifier is current, the registration in injectBeans_ attaches
        // this activity to it; the previous notifier is restored right after the parent's
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectBeans_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notifier field still holds this listener, so this call runs initViews again. By this
        // point initViews has run from the parent's direct call and from the parent's
        // setContentView.
        setContentView(R.layout.activity_education_experience);
    }

    private void injectBeans_(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so requestExecutor is set before any delete can be
        // started.
        requestExecutor = MainThreadRestClient.getInstance_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static EducationExperienceActivity_.IntentBuilder intent(Context context) {
        return new EducationExperienceActivity_.IntentBuilder(context);
    }

    public static EducationExperienceActivity_.IntentBuilder intent(Fragment fragment) {
        return new EducationExperienceActivity_.IntentBuilder(fragment);
    }

    public static EducationExperienceActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new EducationExperienceActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Below SDK 5 the first back press calls onBackPressed directly; super.onKeyDown
                // still runs for every key afterwards.
                if (SdkVersionHelper.getSdkInt() < 5) {
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by onViewChangedNotifier_ after each setContentView override.
     */
    public void onViewChanged(HasViews hasViews) {
        initViews();
    }

    @Override
    public void showTipdialog() {
        // Always posted, even from the main thread, so it runs after the current message. From
        // deleteEduExp's runnable, for example, showTipdialog and then notiChanged run in the
        // order they were posted.
        mainHandler_.post(new Runnable() {
            @Override
            public void run() {
                EducationExperienceActivity_.super.showTipdialog();
            }
        });
    }

    @Override
    public void notiChanged() {
        mainHandler_.post(new Runnable() {
            @Override
            public void run() {
                EducationExperienceActivity_.super.notiChanged();
            }
        });
    }

    @Override
    public void deleteEduExp(final String eduseqno) {
        // The Task has an empty id and serial and no delay. The parent catches Exception itself,
        // so only other Throwables, such as Errors, reach the default handler here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EducationExperienceActivity_.super.deleteEduExp(eduseqno);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Holds at most one fragment, set only by the matching constructor; used by startForResult.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<EducationExperienceActivity_.IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, EducationExperienceActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), EducationExperienceActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EducationExperienceActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Launchers are tried in order: support fragment, platform fragment, Activity context,
            // plain Context. Only the platform-fragment path on Jelly Bean and later, and the
            // Activity path through ActivityCompat, pass lastOptions.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive results, so requestCode is ignored and
                        // options are sent only from API 16 onward.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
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
