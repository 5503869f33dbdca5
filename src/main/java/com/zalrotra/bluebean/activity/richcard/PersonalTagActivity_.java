/*
 * Runs PersonalTagActivity with its annotations applied. In onCreate it swaps in its own
 * view-change notifier, injects urlClient and registers itself as a listener, runs the parent
 * onCreate, restores the previous notifier and then sets the layout. Every setContentView overload
 * notifies the listener, so onViewChanged calls initView right after the layout exists. saveTags
 * is overridden to run the parent's network call through BackgroundExecutor, and
 * PersonalTagIntentBuilder starts the screen from an activity, a context or either kind of
 * fragment.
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

public final class PersonalTagActivity_ extends PersonalTagActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must register this activity while this notifier is current; otherwise
        // setContentView below would notify no one and initView would never run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_job_tag);
    }

    private void init_(Bundle savedInstanceState) {
        // urlClient is set before the layout, so it is ready when initView and saveTags use it.
        urlClient = MainThreadRestClient.getInstance_(this);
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

    public static PersonalTagIntentBuilder intent(Context context) {
        return new PersonalTagIntentBuilder(context);
    }

    public static PersonalTagIntentBuilder intent(Fragment fragment) {
        return new PersonalTagIntentBuilder(fragment);
    }

    public static PersonalTagIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new PersonalTagIntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only below SDK 5 is the back key handled here, by calling onBackPressed on a
                // press that is not a repeat; the key is then always passed to super.
                if (SdkVersionHelper.getSdkInt() < 5) {
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initView();
    }

    public static class PersonalTagIntentBuilder
        extends ActivityIntentBuilder<PersonalTagIntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public PersonalTagIntentBuilder(Context context) {
            super(context, PersonalTagActivity_.class);
        }

        public PersonalTagIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), PersonalTagActivity_.class);
            fragment_ = fragment;
        }

        public PersonalTagIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PersonalTagActivity_.class);
            supportFragment_ = fragment;
        }

        /**
         * Tries the support fragment first, then the platform fragment (passing launch options
         * from JELLY_BEAN on), then an Activity context. Any other context starts the screen
         * without a result, so the request code is dropped.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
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

    /**
     * Runs the parent's saveTags on a background thread; anything it throws is handed to the
     * default uncaught exception handler.
     */
    @Override
    public void saveTags() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PersonalTagActivity_.super.saveTags();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
