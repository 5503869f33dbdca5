/*
 * Shows an about screen with the app name and installed version name, plus a tappable text that
 * opens DealActivity. The top-bar back arrow and a swipe-back gesture both close it, and finish
 * adds a slide-out exit animation to either path.
 */
package com.zalrotra.bluebean.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;
import com.zalrotra.bluebean.widget.swipe.SwipeBackLayout;

public class AboutActivity extends SwipeBackActivity{
    private TextView versionText;
    private TextView dealText;

    private SwipeBackLayout swipeBackLayout;

    @Override
    public void handleBizcardReceiver(Intent intent) {

    }

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.alpha_about);
    }

    @Override
    protected void bindTopBar() {
        titleText.setText(getString(R.string.L_about));
        backImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
               finish();
            }
        });
    }

    /**
     * Overriding finish puts the push2_right_out exit animation on every close, including the
     * top-bar back arrow, which calls finish.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.push2_right_out);
    }

    @Override
    protected void findViews() {

        versionText = (TextView) findViewById(R.id.text_version_about);
        dealText = (TextView) findViewById(R.id.tv_text_deal);
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void initData() {
        try {
            // The shown text is the app name, then " V", then the versionName from this package's
            // own PackageInfo; if that lookup throws NameNotFoundException, the deal link listener
            // after it is never attached because both sit in one try.
            versionText.setText(getString(R.string.app_name) + " V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            dealText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AboutActivity.this, DealActivity.class);
                    startActivity(intent);
                    // overridePendingTransition is called right after startActivity so the new
                    // transition applies to this launch.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void afterInit() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(1);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // swipe back may start anywhere across the screen width
        swipeBackLayout.setEdgeSize(dm.widthPixels / 1);
    }
}
