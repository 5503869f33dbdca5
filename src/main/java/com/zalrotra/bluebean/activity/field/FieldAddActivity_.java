package com.zalrotra.bluebean.activity.field;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;
import com.zalrotra.bluebean.entity.im.Message;
import com.zalrotra.bluebean.event.MessageEnvelope;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FieldAddActivity_
    extends FieldAddActivity
    implements HasViews
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private void initUrlClient(android.os.Bundle savedInstanceState) {
        apiExecutor = MainThreadRestClient.getInstance_(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initUrlClient(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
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

    public static FieldAddActivity_ .FieldAddActivityIntentBuilder_ intent(Context context) {
        return new FieldAddActivity_ .FieldAddActivityIntentBuilder_(context);
    }

    public static FieldAddActivity_ .FieldAddActivityIntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FieldAddActivity_ .FieldAddActivityIntentBuilder_(supportFragment);
    }

    public static FieldAddActivity_ .FieldAddActivityIntentBuilder_ intent(android.app.Fragment fragment) {
        return new FieldAddActivity_ .FieldAddActivityIntentBuilder_(fragment);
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

    @Override
    @com.squareup.otto.Subscribe
    public void vidoeCompressError(final MessageEnvelope message) {
        super.vidoeCompressError(message);
    }

    @Override
    public void toast(final String text) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                FieldAddActivity_ .super.toast(text);
            }

        });
    }

    @Override
    public void videoBeginLoading(final int status, final int percent) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.videoBeginLoading(status, percent);
        } else {
            mainHandler.post(new Runnable() {


                @Override
                public void run() {
                    FieldAddActivity_ .super.videoBeginLoading(status, percent);
                }

            });
        }
    }

    @Override
    public void imageBeginLoading(final int status) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.imageBeginLoading(status);
        } else {
            mainHandler.post(new Runnable() {


                @Override
                public void run() {
                    FieldAddActivity_ .super.imageBeginLoading(status);
                }

            });
        }
    }

    @Override
    public void sendImageMessage(final List<String> listimg) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("image_update", 0, "imgae") {


            @Override
            public void execute() {
                try {
                    FieldAddActivity_ .super.sendImageMessage(listimg);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void addWhatsUpsPost(final Message msg) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FieldAddActivity_ .super.addWhatsUpsPost(msg);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void videoUpdateWithoutCompress(final String data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("videotest", 0, "") {


            @Override
            public void execute() {
                try {
                    FieldAddActivity_ .super.videoUpdateWithoutCompress(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void videoUpdateWithoutCompress(final Uri data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("videotest", 0, "") {


            @Override
            public void execute() {
                try {
                    FieldAddActivity_ .super.videoUpdateWithoutCompress(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void videoTestUpdate(final String data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("videotest", 0, "") {


            @Override
            public void execute() {
                try {
                    FieldAddActivity_ .super.videoTestUpdate(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FieldAddActivityIntentBuilder_
        extends ActivityIntentBuilder<FieldAddActivity_ .FieldAddActivityIntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public FieldAddActivityIntentBuilder_(Context context) {
            super(context, FieldAddActivity_ .class);
        }

        public FieldAddActivityIntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FieldAddActivity_ .class);
            supportFragment = fragment;
        }

        public FieldAddActivityIntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), FieldAddActivity_ .class);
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
