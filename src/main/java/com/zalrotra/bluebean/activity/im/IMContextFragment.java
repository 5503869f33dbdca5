/*
 * Subclass of MessageFragment that runs each call on the right thread. UI-facing callbacks
 * (dialogs, toasts, error handling, request results) are posted to the main looper through one
 * shared Handler. Request-style operations (unread update, message list fetch, group rename, item
 * delete) run as BackgroundExecutor tasks, and any Throwable they raise goes to the default
 * uncaught exception handler. The fragment also keeps its own reference to the root view, sets
 * restService before the superclass onCreate runs, and notifies view-changed listeners once the
 * view exists. Instances come from the nested builder, which copies the builder's arguments onto
 * the fragment.
 */
package com.zalrotra.bluebean.activity.im;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.zalrotra.bluebean.event.QuitGroupSuccessEvent;
import com.zalrotra.bluebean.event.UnreadEvent;
import com.zalrotra.bluebean.entity.im.IMContextProxy;
import com.zalrotra.bluebean.entity.im.UpdataNamePostDataBody;
import com.zalrotra.bluebean.rest.service.RestService_;
import com.zalrotra.bluebean.utils.AppException;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Posts UI callbacks to the main thread and runs requests on background threads.
 */
public final class IMContextFragment extends MessageFragment
        implements HasViews
{

    /**
     * Root view returned by the superclass onCreateView. It is null before creation and after
     * onDestroyView, and findViewById returns null in both of those windows.
     */
    private View contentView2;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every posted wrapper runs on the UI thread in posting order,
     * after the caller has already returned.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only the stored root view and yields null instead of failing when no view
        // exists yet.
        return ((contentView2 == null)?null:contentView2.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView2 = super.onCreateView(inflater, container, savedInstanceState);
        return contentView2;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so lookups made during teardown already get null.
        contentView2 = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the superclass onCreate can already use restService.
        restService = RestService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated so the superclass finishes its view setup before
        // listeners are told the views exist.
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static IMContextFragmentBuilder builder() {
        return new IMContextFragmentBuilder();
    }

    @Override
    @Subscribe
    public void quitGroupSuccess(QuitGroupSuccessEvent mEvent) {
        super.quitGroupSuccess(mEvent);
    }

    @Override
    @Subscribe
    public void getUnread(UnreadEvent mC) {
        super.getUnread(mC);
    }

    @Override
    public void showLoadingDialog(final String msg, final Context mContext) {
        // Posted even when called on the main thread, so the dialog appears only after the current
        // callback finishes. notifyDataSetChanged is the only wrapper that can run immediately.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IMContextFragment.super.showLoadingDialog(msg, mContext);
            }
        });
    }

    @Override
    public void handleExpection(final AppException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IMContextFragment.super.handleExpection(e);
            }
        });
    }

    @Override
    public void closeLoadingDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IMContextFragment.super.closeLoadingDialog();
            }
        });
    }

    @Override
    public void iMContextForwardRequestBefore(final boolean openactivity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IMContextFragment.super.iMContextForwardRequestBefore(openactivity);
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        // If the calling thread is the main looper's thread, the superclass method runs
        // synchronously. From any other thread it is posted, as the other UI wrappers are.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

            IMContextFragment.super.notifyDataSetChanged();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    IMContextFragment.super.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void toast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IMContextFragment.super.toast(msg);
            }
        });
    }

    @Override
    public void iMContextForwardRequestAfter() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IMContextFragment.super.iMContextForwardRequestAfter();
            }
        });
    }

    @Override
    public void onRequestSuccess(final boolean openactivity, final String child_cid, final int type, final List<IMContextProxy> resultArr) {
        // The Runnable captures the list reference, not a copy, so changes the caller makes before
        // the post runs are visible to the superclass.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IMContextFragment.super.onRequestSuccess(openactivity, child_cid, type, resultArr);
            }
        });
    }

    @Override
    public void getIMContextProxySuccess(final IMContextProxy result, final String last) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IMContextFragment.super.getIMContextProxySuccess(result, last);
            }
        });
    }

    @Override
    public void updateUnreadIm(final String last) {
        // The task has no id and no delay. Its empty serial leaves it free to run alongside other
        // tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, ""){
            @Override
            public void execute() {
                try {
                    IMContextFragment.super.updateUnreadIm(last);
                } catch (Throwable e) {
                    // Failures are not dropped. They go to the default handler together with the
                    // worker thread they occurred on.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getIMMessageList(final boolean openactivity, final String child_cid, final int type) {
        // Tasks sharing the serial "getimm" run one at a time in submission order, so overlapping
        // message-list requests do not execute concurrently.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "getimm"){
            @Override
            public void execute() {
                try {
                    IMContextFragment.super.getIMMessageList(openactivity, child_cid, type);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateGroupName(final IMContextProxy imContextProxy, final UpdataNamePostDataBody body) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, ""){
            @Override
            public void execute() {
                try {
                    IMContextFragment.super.updateGroupName(imContextProxy, body);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void deleteMessageItem(final IMContextProxy imContextProxy) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, ""){
            @Override
            public void execute() {
                try {
                    IMContextFragment.super.deleteMessageItem(imContextProxy);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IMContextFragmentBuilder
        extends FragmentBuilder<IMContextFragment.IMContextFragmentBuilder, MessageFragment> {


        @Override
        public MessageFragment build() {
            // Returns a fresh IMContextFragment typed as MessageFragment, with the builder's
            // accumulated args bundle set as its arguments.
            IMContextFragment fragment_ = new IMContextFragment();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
