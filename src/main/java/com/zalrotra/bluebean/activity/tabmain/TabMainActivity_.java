/*
 * Two threading hops change how the parent's work runs: loadMyRichCard is moved onto the
 * BackgroundExecutor, and showMyRichPhotos is posted back to the main looper. onCreate runs init_
 * before the parent's onCreate, so the extras and richCardClient are already set when the parent
 * code runs. The layout is inflated only after that, and each setContentView fires the notifier
 * into onViewChanged. The nested IntentBuilder writes the same five extra keys that injectExtras_
 * reads back.
 */
package com.zalrotra.bluebean.activity.tabmain;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.richcard.UrlClient.MainThreadRestClient;
import com.zalrotra.bluebean.entity.richcard.RichCardProxy;
import com.zalrotra.bluebean.event.BizcardUploadedEvent;
import com.zalrotra.bluebean.event.GroupQuitEvent;
import com.zalrotra.bluebean.event.GroupMembersChangedEvent;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that reads the extras, sets the layout, binds the views and clicks, then runs
 * initTabs. Start this class rather than the parent.
 */
public final class TabMainActivity_ extends TabMainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners that init_ registers while this notifier is swapped in; each
     * setContentView override fires it, which calls onViewChanged.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so whatever thread calls showMyRichPhotos, the parent's version
     * runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so registerOnViewChangedListener in init_ adds to it.
        // The previous notifier is put back right after super.onCreate, so the swap lasts only for
        // these calls.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        // Must come before super.onCreate so that the parent already sees toFragment, circleId and
        // the rest, plus richCardClient.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the parent's onCreate. Its notifyViewChanged is what binds the view fields
        // and calls initTabs.
        setContentView(R.layout.activity_tab_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        richCardClient = MainThreadRestClient.getInstance_(this);
    }

    /**
     * Each overload notifies only after the parent has inflated the layout, so findViewById sees
     * the new views. Setting the content view a second time binds the fields again and runs
     * initTabs again.
     */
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

    /**
     * Entry points for starting this activity; the overloads differ only in who later receives an
     * activity result.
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
        // Only below SDK 5, and only on the first, non-repeated back press, is onBackPressed
        // called by hand. The key is then still passed to super.onKeyDown.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout, so these fields may be
        // null. The ViewPager and TextView casts throw if the layout holds another view type under
        // that id.
        tabBar = hasViews.findViewById(R.id.tab_bar);
        editPanel = hasViews.findViewById(R.id.edit_panel);
        cardPager = ((ViewPager) hasViews.findViewById(R.id.my_card_viewpager));
        richPhotos = hasViews.findViewById(R.id.my_rich_photos);
        richEntries = hasViews.findViewById(R.id.my_rich_entries);
        boxTab = ((TextView) hasViews.findViewById(R.id.tab_box));
        fieldTab = ((TextView) hasViews.findViewById(R.id.tab_field));
        imTab = ((TextView) hasViews.findViewById(R.id.tab_im));
        cardTab = ((TextView) hasViews.findViewById(R.id.tab_card));
        View.OnClickListener tabClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onTabClick(view);
            }

        };
        // The four tabs share one listener, and onTabClick tells them apart by the clicked view.
        // An id absent from the layout is skipped, not dereferenced.
        int[] tabIds = { R.id.tab_box, R.id.tab_field, R.id.tab_im, R.id.tab_card };
        for (int id : tabIds) {
            View view = hasViews.findViewById(id);
            if (view != null) {
                view.setOnClickListener(tabClick);
            }
        }
        View.OnClickListener panelClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onPanelClick(view);
            }

        };
        // The six edit-panel buttons share a single listener that forwards to onPanelClick.
        int[] panelIds = { R.id.panel_close, R.id.panel_select_all, R.id.panel_delete, R.id.panel_to_phone,
                R.id.panel_new_circle, R.id.panel_chat };
        for (int id : panelIds) {
            View view = hasViews.findViewById(id);
            if (view != null) {
                view.setOnClickListener(panelClick);
            }
        }
        View.OnClickListener richClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onRichEntryClick(view);
            }

        };
        // The four rich-card entries share a single listener that forwards to onRichEntryClick.
        int[] richIds = { R.id.rich_edu, R.id.rich_work, R.id.rich_job_tags, R.id.rich_personal_tags };
        for (int id : richIds) {
            View view = hasViews.findViewById(id);
            if (view != null) {
                view.setOnClickListener(richClick);
            }
        }
        // Called last, once every view field and click listener is in place.
        initTabs();
    }

    /** Only keys present in the extras overwrite the fields. */
    private void injectExtras_() {
        // With no extras at all, every field keeps the value it had before.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Bundle.getInt returns 0 if the key holds a value of another type. For example,
            // IntentBuilder.toFragment(2) stores the int 2 under "TOFRAGMENT", and this line reads
            // back 2.
            if (extras_.containsKey("TOFRAGMENT")) {
                toFragment = extras_.getInt("TOFRAGMENT");
            }
            if (extras_.containsKey("childwait")) {
                childWait = extras_.getString("childwait");
            }
            if (extras_.containsKey("childtype")) {
                childType = extras_.getInt("childtype");
            }
            if (extras_.containsKey("contact")) {
                contactUrl = extras_.getString("contact");
            }
            if (extras_.containsKey("circleid")) {
                circleId = extras_.getString("circleid");
            }
        }
    }

    /** Re-reads the extras whenever the intent is replaced (onNewIntent). */
    @Override
    public void setIntent(Intent newIntent) {
        // An intent delivered later that lacks, say, "circleid" leaves the earlier circleId in
        // place, because injectExtras_ only overwrites keys that are present.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    @Subscribe
    public void onCardsSynced(BizcardUploadedEvent event) {
        super.onCardsSynced(event);
    }

    @Override
    @Subscribe
    public void onQuitGroup(GroupQuitEvent event) {
        super.onQuitGroup(event);
    }

    @Override
    @Subscribe
    public void onMembersChanged(GroupMembersChangedEvent event) {
        super.onMembersChanged(event);
    }

    /**
     * Returns at once; the parent's loading runs on a BackgroundExecutor thread instead of the
     * caller's.
     */
    @Override
    public void loadMyRichCard() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                // Any Throwable from the parent's method goes to the default uncaught-exception
                // handler, so it is not lost inside the executor.
                try {
                    TabMainActivity_.super.loadMyRichCard();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void showMyRichPhotos(final RichCardProxy rich) {
        // Always posted, even when called on the main thread, so it runs after the current message
        // finishes. rich is final so that the Runnable can capture it.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                TabMainActivity_.super.showMyRichPhotos(rich);
            }
        });
    }

    /**
     * Chains extras onto the intent, for example
     * TabMainActivity_.intent(activity).toFragment(2).circleId(id).startForResult(1).
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        /**
         * At most one of these two is set, depending on the constructor used; both stay null for
         * the Context constructor.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, TabMainActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), TabMainActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), TabMainActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The result goes to a support fragment first, then to a platform fragment, then to an
            // Activity context. Any other Context cannot receive a result, so it starts the
            // activity without the request code.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,
                                lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

        /**
         * Each key written here must match the one checked in injectExtras_, or the field is never
         * filled.
         */
        public IntentBuilder toFragment(int toFragment) {
            return super.extra("TOFRAGMENT", toFragment);
        }

        public IntentBuilder childWait(String childWait) {
            return super.extra("childwait", childWait);
        }

        public IntentBuilder childType(int childType) {
            return super.extra("childtype", childType);
        }

        public IntentBuilder contactUrl(String contactUrl) {
            return super.extra("contact", contactUrl);
        }

        public IntentBuilder circleId(String circleId) {
            return super.extra("circleid", circleId);
        }

    }

}
