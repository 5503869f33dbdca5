/*
 * Subclass of FarmerActivity that binds its view fields, wires the back arrow and starts its setup
 * once content is set, plus an IntentBuilder for launching it. onCreate installs its own
 * OnViewChangedNotifier, registers this activity as listener, runs the parent onCreate, restores
 * the previous notifier and then sets layout activity_farmer. Each setContentView override
 * notifies that notifier, which calls onViewChanged to look up views, attach the back click and
 * call loadEmployee, initTitle and initSwipeBack.
 */
package com.zalrotra.bluebean.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.widget.FlowLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public final class FarmerActivity_
    extends FarmerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as its listener; each setContentView call fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back once
        // the parent onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration goes to whichever notifier is current, which here is
        // onViewChangedNotifier_.
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before setContentView, which notifies onViewChangedNotifier_ directly and does
        // not need it to be current.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set only after the parent onCreate, so views and the setup calls in
        // onViewChanged are not available during it.
        setContentView(R.layout.activity_farmer);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static FarmerActivity_.IntentBuilder intent(Context context) {
        return new FarmerActivity_.IntentBuilder(context);
    }

    public static FarmerActivity_.IntentBuilder intent(Fragment fragment) {
        return new FarmerActivity_.IntentBuilder(fragment);
    }

    public static FarmerActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new FarmerActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only below API level 5 does this call onBackPressed for the first, non-repeated
                // back press; on newer levels the platform's default handling applies.
                if(SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
                if (event.getRepeatCount() ==0) {
                    onBackPressed();
                }
                }
                break;
        }
        // Reached for every key, including back after the branch above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for ids missing from the layout, so any of these fields may end
        // up null.
        emailContent = ((LinearLayout) hasViews.findViewById(R.id.email_content));
        titleText = ((TextView) hasViews.findViewById(R.id.top_title_textView1));
        accountContent = ((LinearLayout) hasViews.findViewById(R.id.account_content));
        profileContent = ((LinearLayout) hasViews.findViewById(R.id.profile_content));
        customText1 = ((TextView) hasViews.findViewById(R.id.biz_custom_text1));
        pathLayout = ((FlowLayout) hasViews.findViewById(R.id.flowlay));
        accountLayout = ((LinearLayout) hasViews.findViewById(R.id.account_layout));
        emailLayout = ((RelativeLayout) hasViews.findViewById(R.id.email_layout));
        nameText = ((TextView) hasViews.findViewById(R.id.biz_name));
        rightButton = ((Button) hasViews.findViewById(R.id.right_top_imageView1));
        remarkText = ((TextView) hasViews.findViewById(R.id.cp_remark));
        photoView = ((ImageView) hasViews.findViewById(R.id.biz_photo));
        numberAndEmailLayout = ((LinearLayout) hasViews.findViewById(R.id.number_and_email_layout));
        numberContent = ((LinearLayout) hasViews.findViewById(R.id.number_content));
        customText2 = ((TextView) hasViews.findViewById(R.id.biz_custom_text2));
        structureText = ((TextView) hasViews.findViewById(R.id.zuzhijiagou));
        backImage = ((ImageView) hasViews.findViewById(R.id.back_top_imageView1));
        profileLayout = ((LinearLayout) hasViews.findViewById(R.id.profile_layout));
        tipDialog = ((LinearLayout) hasViews.findViewById(R.id.thetipdialog));
        numberLayout = ((RelativeLayout) hasViews.findViewById(R.id.number_layout));
        refreshLayout = ((PullToRefreshLayout) hasViews.findViewById(R.id.refreshlayout));
        // The click listener is attached only when the back arrow exists in the layout.
        if ((backImage!= null)) {
            backImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FarmerActivity_.this.onBackClick();
                }

            }
            );
        }
        // Called after every field is bound, and again on each later setContentView call.
        loadEmployee();
        initTitle();
        initSwipeBack();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<FarmerActivity_.IntentBuilder>
    {

        /**
         * Set only by the Fragment constructor; both fragment fields stay null when built from a
         * Context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, FarmerActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // fragment.getActivity() is the context, so the fragment has to be attached to an
            // activity when the builder is created.
            super(fragment.getActivity(), FarmerActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), FarmerActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Precedence: support fragment, then platform fragment, then an Activity context, then
            // any other context.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The options bundle overload needs API level 16; older levels drop
                    // lastOptions.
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
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped and the activity is simply started.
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
