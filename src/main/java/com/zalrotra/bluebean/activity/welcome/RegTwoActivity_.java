/*
 * Adds dependency injection, view-change notification and thread dispatch on top of
 * RegTwoActivity. During onCreate it installs its own notifier and sets restClientFactory before
 * the parent's onCreate runs. Each setContentView overload then fires that notifier so listeners
 * can bind views once a layout exists. toast is posted to the main thread, and the registration
 * and validation-code calls are queued on BackgroundExecutor so callers return at once. The nested
 * builder opens this activity from a Context or either kind of Fragment and routes any result back
 * to the caller.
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

import com.zalrotra.bluebean.entity.CheckNumSender;
import com.zalrotra.bluebean.rest.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegTwoActivity_
        extends RegTwoActivity
        implements HasViews {

  /**
   * Gathers the view-change listeners registered while onCreate runs; the setContentView overloads
   * below trigger it.
   */
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so toast can be called from the background tasks below and still
   * show on the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this notifier the current one while the parent's onCreate runs, so registrations made
    // there land on it; the previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
    // Runs before super.onCreate, so restClientFactory is already set for any code in the parent's
    // onCreate.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  private void init_(Bundle savedInstanceState) {
    restClientFactory = RestService_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    notifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    notifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    notifier.notifyViewChanged(this);
  }

  public static RegTwoActivity_.RegTwoIntentBuilder intent(Context context) {
    return new RegTwoActivity_.RegTwoIntentBuilder(context);
  }

  public static RegTwoActivity_.RegTwoIntentBuilder intent(android.app.Fragment fragment) {
    return new RegTwoActivity_.RegTwoIntentBuilder(fragment);
  }

  public static RegTwoActivity_.RegTwoIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
    return new RegTwoActivity_.RegTwoIntentBuilder(supportFragment);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      default:
        // Only on SDK levels below 5, and only for the first back-key event rather than repeats,
        // is onBackPressed called by hand. The key event is always passed on to super as well.
        if (((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
          this.onBackPressed();
        }
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void toast(final String str) {
    // Whatever thread calls toast, the parent's toast runs later on the main thread.
    handler.post(new Runnable() {

      @Override
      public void run() {
        RegTwoActivity_.super.toast(str);
      }
    });
  }

  @Override
  public void setRunnableForRegister(final String name, final String phoneNumber, final String password, final String checknum) {
    // The task has an empty id, zero delay and an empty serial, so it is queued at once without
    // serializing against other tasks. The caller returns before registration finishes.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          RegTwoActivity_.super.setRunnableForRegister(name, phoneNumber, password, checknum);
        } catch (Throwable e) {
          // Throwables from the parent method go to the process's default uncaught-exception
          // handler instead of ending inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void getValidateCode(final String url, final CheckNumSender phoneNum) {
    // Runs the parent's validation-code request off the calling thread in the same way as
    // registration.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          RegTwoActivity_.super.getValidateCode(url, phoneNum);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Remembers which Fragment started the activity so that a result comes back to that fragment
   * instead of its host activity.
   */
  public static class RegTwoIntentBuilder
      extends ActivityIntentBuilder<RegTwoActivity_.RegTwoIntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public RegTwoIntentBuilder(Context context) {
      super(context, RegTwoActivity_.class);
    }

    public RegTwoIntentBuilder(android.app.Fragment fragment) {
      super(fragment.getActivity(), RegTwoActivity_.class);
      this.fragment = fragment;
    }

    public RegTwoIntentBuilder(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), RegTwoActivity_.class);
      supportFragment = fragment;
    }

    @Override
    public void startForResult(int requestCode) {
      // Priority order: support fragment, then platform fragment, then an Activity context, then a
      // plain startActivity.
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment!= null) {
          // The overload that takes an options bundle exists only from API 16 on, so older devices
          // drop lastOptions.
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
              // A Context that is not an Activity cannot receive results, so requestCode is
              // ignored here.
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
