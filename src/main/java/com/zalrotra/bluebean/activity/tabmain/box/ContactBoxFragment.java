/*
 * Adds view binding, a rest client and thread routing on top of BoxContactFragment. onCreate swaps
 * in this fragment's own OnViewChangedNotifier while init_ registers the fragment and fetches the
 * client. onViewCreated later fires onViewChanged, which looks up the list, tip and refresh views
 * before calling afterview. Overrides that touch the UI reach the superclass through handler2 on
 * the main looper, some running inline when already there. Request methods instead run their
 * superclass versions on BackgroundExecutor.
 */
package com.zalrotra.bluebean.activity.tabmain.box;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;
import com.zalrotra.bluebean.event.FunctionHolder;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.widget.PinnedHeaderListView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public final class ContactBoxFragment
  extends BoxContactFragment
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so every Runnable posted here runs on the UI thread whatever thread
   * posts it.
   */
  private Handler handler2 = new Handler(Looper.getMainLooper());
  private View rootView;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // registerOnViewChangedListener adds to whichever notifier is current, so the swap puts this
    // fragment into viewChangedNotifier; the previous notifier is restored afterwards so later
    // registrations elsewhere go back to it.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
    init_(savedInstanceState);
    // init_ runs first, so clientExecutor is already assigned when the superclass onCreate
    // executes.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public View findViewById(int id)
  {
    // Null before onCreateView and after onDestroyView, so lookups made outside that window return
    // null instead of searching a stale hierarchy.
    if (this.rootView == null) {
      return null;
    }
    return this.rootView.findViewById(id);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The superclass gets the first chance to supply the view; lvone_box_contact is inflated only
    // when it returns null, with attachToRoot false because the fragment manager attaches the
    // returned view itself.
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.lvone_box_contact, container, false);
    }
    return this.rootView;
  }
  
  @Override
  public void onDestroyView()
  {
    // Cleared before super.onDestroyView so findViewById stops resolving ids against the detached
    // hierarchy.
    this.rootView = null;
    super.onDestroyView();
  }
  
  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.clientExecutor = MainThreadRestClient.getInstance_(getActivity());
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Notifies the listener registered in init_, which is this fragment, so onViewChanged runs
    // once per created view.
    this.viewChangedNotifier.notifyViewChanged(this);
  }
  
  public static ContactBoxFragmentBuilder builder()
  {
    return new ContactBoxFragmentBuilder();
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // The casts throw ClassCastException if the layout holds other widget types under these ids;
    // afterview runs only after all three fields are set.
    this.contactListView = ((PinnedHeaderListView)hasViews.findViewById(R.id.mListView));
    this.tipLayout = ((LinearLayout)hasViews.findViewById(R.id.thetipdialog));
    this.refreshLayout = ((PullToRefreshLayout)hasViews.findViewById(R.id.refreshlayout));
    afterview();
  }
  
  @Override
  @Subscribe
  public void getFunctionFromPanel(FunctionHolder closePanel)
  {
    super.getFunctionFromPanel(closePanel);
  }
  
  public static class ContactBoxFragmentBuilder
    extends FragmentBuilder<ContactBoxFragmentBuilder, BoxContactFragment>
  {
    @Override
    public BoxContactFragment build()
    {
      // The arguments collected by the builder become the fragment's arguments before it is
      // returned.
      ContactBoxFragment fragment_ = new ContactBoxFragment();
      fragment_.setArguments(this.args);
      return fragment_;
    }
  }
  
  @Override
  public void closeLoadingDialog()
  {
    // Posted even when already on the main thread, so the superclass call runs after the current
    // message finishes rather than immediately.
    this.handler2.post(new Runnable()
    {
      @Override
      public void run()
      {
        ContactBoxFragment.super.closeLoadingDialog();
      }
    });
  }
  
  @Override
  public void handleExpection(final AppException appEx)
  {
    this.handler2.post(new Runnable()
    {
      @Override
      public void run()
      {
        ContactBoxFragment.super.handleExpection(appEx);
      }
    });
  }
  
  @Override
  public void showLoadingDialog(final String message, final Context context)
  {
    this.handler2.post(new Runnable()
    {
      @Override
      public void run()
      {
        ContactBoxFragment.super.showLoadingDialog(message, context);
      }
    });
  }
  
  @Override
  public void stopLoading(final boolean nonet)
  {
    // On the main thread the superclass runs synchronously; from any other thread it is queued, so
    // the caller returns before loading actually stops.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.stopLoading(nonet);
    } else {
      this.handler2.post(new Runnable()
      {
        @Override
        public void run()
        {
          ContactBoxFragment.super.stopLoading(nonet);
        }
      });
    }
  }
  
  @Override
  public void syncAdapter(final List<String> listDel)
  {
    // The captured listDel is the same list reference the caller passed, so changes made before
    // the Runnable runs are visible to syncAdapter.
    this.handler2.post(new Runnable()
    {
      @Override
      public void run()
      {
        ContactBoxFragment.super.syncAdapter(listDel);
      }
    });
  }
  
  @Override
  public void tipdialogCheck()
  {
    this.handler2.post(new Runnable()
    {
      @Override
      public void run()
      {
        ContactBoxFragment.super.tipdialogCheck();
      }
    });
  }
  
  @Override
  public void updateTipLoading()
  {
    // Same inline-or-post choice as stopLoading: immediate on the UI thread, deferred otherwise.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.updateTipLoading();
    } else {
      this.handler2.post(new Runnable()
      {
        @Override
        public void run()
        {
          ContactBoxFragment.super.updateTipLoading();
        }
      });
    }
  }
  
  @Override
  public void toast(final String str)
  {
    this.handler2.post(new Runnable()
    {
      @Override
      public void run()
      {
        ContactBoxFragment.super.toast(str);
      }
    });
  }
  
  @Override
  public void updateData()
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.updateData();
    } else {
      this.handler2.post(new Runnable()
      {
        @Override
        public void run()
        {
          ContactBoxFragment.super.updateData();
        }
      });
    }
  }
  
  @Override
  public void fallCheck()
  {
    this.handler2.post(new Runnable()
    {
      @Override
      public void run()
      {
        ContactBoxFragment.super.fallCheck();
      }
    });
  }
  
  @Override
  public void isLoading()
  {
    // Like updateData, the superclass call is run directly on the UI thread and only posted from
    // background threads.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.isLoading();
    } else {
      this.handler2.post(new Runnable()
      {
        @Override
        public void run()
        {
          ContactBoxFragment.super.isLoading();
        }
      });
    }
  }
  
  @Override
  public void getBoxsFromStart()
  {
    // The task has no delay and serial "getboxes"; BackgroundExecutor runs tasks that share a
    // serial one after another, so repeated refreshes do not overlap.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "getboxes")
    {
      @Override
      public void execute()
      {
        try
        {
          ContactBoxFragment.super.getBoxsFromStart();
        }
        catch (Throwable e)
        {
          // Any failure is handed to the default uncaught exception handler with the worker
          // thread, the same path an uncaught exception on a plain thread would take.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void requestToAddNPIM(final List<String> listslim)
  {
    // Empty id and serial with no delay; the superclass request runs on a pool thread, so its UI
    // callbacks come back through the posting overrides above.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          ContactBoxFragment.super.requestToAddNPIM(listslim);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void getBizs(final List<String> cids)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          ContactBoxFragment.super.getBizs(cids);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  /**
   * listDel is the list also passed to syncAdapter by the superclass elsewhere; here only the
   * deletion request is moved off the calling thread.
   */
  @Override
  public void requestToDel(final List<String> listDel)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          ContactBoxFragment.super.requestToDel(listDel);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
