/*
 * Subclass that the parent's starters launch, supplying view binding, the REST client, background
 * execution and an intent builder. onCreate swaps in its own view-change notifier, registers
 * itself and assigns urlClient, runs super.onCreate, restores the previous notifier and then sets
 * the layout. Each setContentView override notifies listeners, so onViewChanged binds
 * confirmButton and calls initView. save is overridden to run the parent's save on
 * BackgroundExecutor, and IntentBuilder starts the activity from a context, a framework fragment
 * or a support fragment.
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
import android.widget.Button;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;
import com.zalrotra.bluebean.entity.richcard.WorkExperience;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditWorkExperienceActivity_
        extends EditWorkExperienceActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_ and super.onCreate, so the listener registered
        // in init_ attaches to this activity's notifier; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate is what triggers onViewChanged and so initView;
        // each later setContentView call would run initView again.
        setContentView(R.layout.edit_work_experience);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // urlClient has to be set before any save runs; here it gets a MainThreadRestClient
        // instance.
        urlClient = MainThreadRestClient.getInstance_(this);
    }

    /**
     * @see android.app.Activity#setContentView(int)
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * @see android.app.Activity#setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * @see android.app.Activity#setContentView(android.view.View)
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, a first press of the back key is routed to onBackPressed, and the
        // default handling still runs afterwards.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // confirmButton is bound here before initView, which looks it up again by the same id.
        confirmButton = ((Button) hasViews.findViewById(R.id.confirm_button));
        initView();
    }

    @Override
    public void save(final WorkExperience ee) {
        // The parent's save body runs on an executor thread; any Throwable that escapes it is
        // handed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditWorkExperienceActivity_.super.save(ee);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static EditWorkExperienceActivity_.IntentBuilder intent(Context context) {
        return new EditWorkExperienceActivity_.IntentBuilder(context);
    }

    public static EditWorkExperienceActivity_.IntentBuilder intent(Fragment fragment) {
        return new EditWorkExperienceActivity_.IntentBuilder(fragment);
    }

    public static EditWorkExperienceActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new EditWorkExperienceActivity_.IntentBuilder(supportFragment);
    }

    /**
     * Each constructor records the kind of caller: a plain context sets neither fragment field,
     * and the fragment constructors set one of them.
     */
    public static class IntentBuilder
            extends ActivityIntentBuilder<EditWorkExperienceActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, EditWorkExperienceActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), EditWorkExperienceActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EditWorkExperienceActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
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
