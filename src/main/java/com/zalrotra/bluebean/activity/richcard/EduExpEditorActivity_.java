/*
 * Subclass of EduExpEditorActivity that puts its own view-change notifier in place around the
 * parent's onCreate and sets the editor layout first. It reports every later setContentView call
 * to listeners registered with that notifier. addEduExp and updateEduExp are overridden so that
 * the parent's bodies run on a BackgroundExecutor worker, and the caller returns at once. The
 * static intent() factories return an IntentBuilder aimed at this subclass, which can start it
 * from a Context, a platform Fragment or a support Fragment.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotra.bluebean.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class EduExpEditorActivity_
    extends EduExpEditorActivity
    implements HasViews
{

    /**
     * Per-instance notifier. Listeners registered while it is the current notifier are told after
     * each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        // set before the parent's onCreate, which looks its views up at once
        setContentView(R.layout.activity_build_new_education_experience);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectExtras_(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified after super.setContentView, so the views they look up are already
        // inflated.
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

    /**
     * Typical use: intent(activity).startForResult(code), which reaches startForResult below with
     * the context set.
     */
    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static IntentBuilder intent(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    public static IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Below SDK 5 the first back press (repeat count 0) calls onBackPressed directly,
                // and held-key repeats are ignored; super.onKeyDown still runs afterwards in every
                // case.
                if (SdkVersionHelper.getSdkInt() < 5) {
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void addEduExp() {
        // The Task has id "add", no delay and an empty serial. The parent's addEduExp runs off the
        // main thread, and any Throwable goes to the default uncaught-exception handler rather
        // than ending inside the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("add", 0, "") {


            public void execute() {
                try {
                    EduExpEditorActivity_.super.addEduExp();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void updateEduExp() {
        // Same pattern as addEduExp under task id "update": the parent's body runs on a worker and
        // its failures are passed to the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("update", 0, "") {


            public void execute() {
                try {
                    EduExpEditorActivity_.super.updateEduExp();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Holds at most one fragment, set only by the matching constructor; startForResult uses it to
     * pick how the intent is launched.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, EduExpEditorActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), EduExpEditorActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EduExpEditorActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Launchers are tried in order: support fragment, platform fragment, Activity context,
            // then plain Context.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // Fragment.startActivityForResult accepts an options Bundle only from Jelly
                    // Bean (API 16) onward, so older devices drop lastOptions.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat takes the options and deals with API levels that cannot
                        // use them.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot get a result back, so requestCode is
                        // dropped and the activity is simply started.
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
