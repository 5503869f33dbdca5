/*
 * Wraps CommentFieldFragment so its UI callbacks run on the main thread and its database work runs
 * in the background. onCreate injects restClientProvider from the host activity while this
 * fragment's notifier is current. onCreateView keeps the returned root so findViewById can search
 * it, and onDestroyView drops that root. Methods that touch views, dialogs or toasts are posted
 * through handler_ to the main looper, while the database methods are wrapped in
 * BackgroundExecutor tasks. FragmentBuilder_ creates instances and passes them the argument
 * bundle.
 */
package com.zalrotra.bluebean.activity.field;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;
import com.zalrotra.bluebean.entity.ReplyProxy;
import com.zalrotra.bluebean.utils.AppException;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReplyFragment extends CommentFieldFragment implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler; runnables posted to it run one at a time, first in first out.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Root view returned by the parent's onCreateView. It is null before the view exists and again
     * after it is destroyed.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current only for the length of setup, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null instead of throwing when asked before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent tears the view down, so later lookups get null instead of
        // views from a destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // A fragment is attached before onCreate in the normal lifecycle, so getActivity is
        // non-null here.
        restClientProvider = MainThreadRestClient.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, so listeners see a view the parent has already
        // finished setting up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Declared to build a CommentFieldFragment, but build always returns a ReplyFragment.
     */
    public static ReplyFragment.FragmentBuilder_ builder() {
        return new ReplyFragment.FragmentBuilder_();
    }

    @Override
    public void closeLoadingDialog() {
        // Posted even from the main thread. Because the handler is first in first out, a close
        // requested after a show runs after that show.
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.closeLoadingDialog();

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void showLoadingDialog(final String infoString, final Context context) {
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.showLoadingDialog(infoString, context);

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void handleExpection(final AppException e) {
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.handleExpection(e);

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void setFieldDate() {
        // Runs at once on the main thread and posts only when called from another thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setFieldDate();
            return;
        }
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.setFieldDate();

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void isHidetipdialog(final boolean isHide) {
        Runnable r = new Runnable()  {

            @Override
            public void run() {
                ReplyFragment.super.isHidetipdialog(isHide);

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void flushCounts() {
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.flushCounts();

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void toast(final String sms) {
        // The message is posted to the main looper, so toast may be called from a worker thread.
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.toast(sms);

            }
        }
        ;
        handler_.post(r);
    }

    @Override
    public void deleteReplyOver(final ReplyProxy rp) {
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.deleteReplyOver(rp);

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void changeCommentsCount() {
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.changeCommentsCount();

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void fromDataBaseLoadOver(final List<ReplyProxy> replyProxyListFromDatabase) {
        // The list is captured by reference. Changes the caller makes to it before the runnable
        // runs are seen by the parent.
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.fromDataBaseLoadOver(replyProxyListFromDatabase);

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void notifyAdapter() {
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.notifyAdapter();

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void notifyDataAndMoveToLast() {
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.notifyDataAndMoveToLast();

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void setback() {
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.setback();

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void notifyData() {
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.notifyData();

            }
        }
        ;
        handler_.post(r);
    }

    @Override
    public void setrefreshLayout(final Boolean isRefreshing) {
        // Takes a boxed Boolean, and the posted runnable passes it through unchanged, including
        // null.
        Runnable r = new Runnable()  {


            @Override
            public void run() {
                ReplyFragment.super.setrefreshLayout(isRefreshing);

            }
        }
        ;
        handler_ .post(r);
    }

    @Override
    public void removeWhatsupInDatabases(final String id) {
        // Runs on a worker thread. Any exception goes to the default uncaught exception handler
        // instead of being dropped.
        BackgroundExecutor .execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyFragment.super.removeWhatsupInDatabases(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void undoReply(final ReplyProxy reply) {
        // The undo runs in the background, and this method returns before it is done.
        BackgroundExecutor .execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyFragment.super.undoReply(reply);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void deleteReplyInDatabases(final ReplyProxy rp) {
        BackgroundExecutor .execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyFragment.super.deleteReplyInDatabases(rp);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loadDataFromDatabase() {
        // Loading runs off the main thread, so any view updates it leads to must go through the
        // posted methods above.
        BackgroundExecutor .execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyFragment.super.loadDataFromDatabase();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * args is the Bundle collected by FragmentBuilder. build hands it to a new ReplyFragment
     * through setArguments, so the values survive re-creation of the fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ReplyFragment.FragmentBuilder_, CommentFieldFragment>
    {


        @Override
        public CommentFieldFragment build() {
            ReplyFragment fragment_ = new ReplyFragment();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
