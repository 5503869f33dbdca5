/*
 * Runs WorkExperienceActivity's annotated behaviour. It is the class the launch intent names, and
 * it supplies the client, view callbacks and thread switches that the base class relies on. During
 * onCreate it makes its own view-change notifier current, fills the client and registers itself,
 * so each setContentView call triggers initViews through onViewChanged. notiChanged is moved onto
 * the main looper and deleteWorkExp onto a background executor, in each case by running the base
 * method inside a posted task. IntentBuilder starts the screen from a context, a platform fragment
 * or a support fragment.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.app.Activity;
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

public final class WorkExperienceActivity_
    extends WorkExperienceActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private android.os.Handler handler_ = new android.os.Handler(android.os.Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made in init_ land on viewChangedNotifier_ while it is current; the
        // previous notifier is restored once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        // Runs before the base onCreate so the client is set and the listener registered before
        // the base class sets content and looks up views.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout again fires the notifier once more, so initViews runs again here.
        setContentView(R.layout.activity_education_experience);
    }

    private void init_(Bundle savedInstanceState) {
        workExpClient = MainThreadRestClient.getInstance_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each content change notifies the registered listener, which is this activity, and that
        // leads to initViews.
        super.setContentView(layoutResID);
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

    public static WorkExperienceActivity_ .IntentBuilder intent(Context context) {
        return new WorkExperienceActivity_ .IntentBuilder(context);
    }

    public static WorkExperienceActivity_ .IntentBuilder intent(android.app.Fragment fragment) {
        return new WorkExperienceActivity_ .IntentBuilder(fragment);
    }

    public static WorkExperienceActivity_ .IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new WorkExperienceActivity_ .IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK levels below 5 is the back key turned into onBackPressed here, and only on
        // its first press, not on repeats.
        if (SdkVersionHelper.getSdkInt()< 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initViews();
    }

    @Override
    public void notiChanged() {
        // Posting defers the base method to the main looper even when already on the main thread,
        // so it runs after the current work finishes.
        handler_.post(new Runnable() {


            public void run() {
                WorkExperienceActivity_ .super.notiChanged();
            }

        }
        );
    }

    @Override
    public void deleteWorkExp(
        final String seqNo) {
        // The base method runs on BackgroundExecutor. It catches Exception itself, so only other
        // Throwables, such as Errors, reach the default uncaught-exception handler here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("",0,"") {


            public void execute() {
                try {
                    WorkExperienceActivity_ .super.deleteWorkExp(seqNo);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Each constructor sets at most one of the two fragment fields; the context-only constructor
     * leaves both null.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<WorkExperienceActivity_ .IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public IntentBuilder(android.app.Fragment fragment) {
            // The fragment's activity serves as the context the intent is built with.
            super(fragment.getActivity(), WorkExperienceActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), WorkExperienceActivity_.class);
            this.supportFragment = supportFragment;
        }

        public IntentBuilder(Context context) {
            super(context, WorkExperienceActivity_.class);
        }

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
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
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
