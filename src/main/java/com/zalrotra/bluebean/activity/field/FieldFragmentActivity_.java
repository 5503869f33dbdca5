package com.zalrotra.bluebean.activity.field;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FieldFragmentActivity_
    extends FieldFragmentActivity
    implements HasViews
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        readSavedState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void readSavedState(final Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    public static FieldFragmentActivity_ .FieldFragmentActivityIntentBuilder_ intent(Context context) {
        return new FieldFragmentActivity_ .FieldFragmentActivityIntentBuilder_(context);
    }

    public static FieldFragmentActivity_ .FieldFragmentActivityIntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FieldFragmentActivity_ .FieldFragmentActivityIntentBuilder_(supportFragment);
    }

    public static FieldFragmentActivity_ .FieldFragmentActivityIntentBuilder_ intent(android.app.Fragment fragment) {
        return new FieldFragmentActivity_ .FieldFragmentActivityIntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class FieldFragmentActivityIntentBuilder_
        extends ActivityIntentBuilder<FieldFragmentActivity_ .FieldFragmentActivityIntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public FieldFragmentActivityIntentBuilder_(Context context) {
            super(context, FieldFragmentActivity_ .class);
        }

        public FieldFragmentActivityIntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FieldFragmentActivity_ .class);
            supportFragment = fragment;
        }

        public FieldFragmentActivityIntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), FieldFragmentActivity_ .class);
            this.fragment = fragment;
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
