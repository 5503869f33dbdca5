/*
 * Subclass of ImAddActivity that fills restService before the base onCreate, and tells view
 * listeners whenever content is set. It runs quitFromGroup on a background executor and posts
 * quitSuccess to the main looper. IntentBuilder_ starts the activity from a Context, a support
 * Fragment or a platform Fragment.
 */
package com.zalrotra.bluebean.activity.im;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotra.bluebean.rest.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImAddActivity_ extends ImAddActivity implements HasViews {

  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs this activity's notifier for the span of onCreate so view listeners register with
    // it, then puts back the earlier one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
    // Injected before super.onCreate so restService is already set for anything onCreate triggers.
    injectBeans(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  private void injectBeans(Bundle savedInstanceState) {
    restService = RestService_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifies after the layout is set so listeners can find their views.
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

  public static ImAddActivity_.IntentBuilder_ intent(Context context) {
    return new ImAddActivity_.IntentBuilder_(context);
  }

  public static ImAddActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new ImAddActivity_.IntentBuilder_(supportFragment);
  }

  public static ImAddActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new ImAddActivity_.IntentBuilder_(fragment);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Below SDK 5 the back key is routed to onBackPressed here; later platforms do this
    // themselves.
    if ((SdkVersionHelper.getSdkInt()< 5)
      && (keyCode == KeyEvent.KEYCODE_BACK)
      && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);

  }

  @Override
  public void quitSuccess() {
    // Posting lets the background task call quitSuccess while the toast and finish still run on
    // the UI thread.
    handler_.post(new Runnable() {

      @Override
      public void run() {
        ImAddActivity_.super.quitSuccess();
      }

    }
    );
  }

  @Override
  public void quitFromGroup() {
    // The task has an empty id and serial and no delay. Any Throwable from the base method goes to
    // the default uncaught handler instead of being lost on the worker thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          ImAddActivity_.super.quitFromGroup();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<ImAddActivity_.IntentBuilder_> {

    private android.app.Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ImAddActivity_.class);
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), ImAddActivity_.class);
      fragmentSupport_ = fragment;
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      super(fragment.getActivity(), ImAddActivity_.class);
      fragment_ = fragment;
    }

    @Override
    public void startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_ == null) {
          if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          }
          else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              context.startActivity(intent, lastOptions);
            } else {
              context.startActivity(intent);
            }
          }
        } else {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fragment_.startActivityForResult(intent, requestCode, lastOptions);
          } else {
            fragment_.startActivityForResult(intent, requestCode);
          }
        }
      }
    }

  }

}
