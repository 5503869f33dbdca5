/*
 * Hosts a two-page pager that switches between a meeting list and a circle list, with a tab header
 * and an underline indicator showing the current page. Views are looked up in initBodyViews, and
 * afterInit then uses them to build the adapter, so afterInit depends on those fields already
 * being set. Page changes drive the tab styling and whether the top-bar add icon is visible. The
 * add icon only appears on the circle page. Tapping it offers two choices: creating a new circle,
 * or scanning a QR code to join one.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.ScanQrCodeActivity;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseFragmentActivity;
import com.zalrotra.bluebean.activity.welcome.pager.IndicatorPagerAdapter;
import com.zalrotra.bluebean.widget.vpindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MomemtsActivity extends TopBackBaseFragmentActivity {

    private ViewPager viewPager;
    private View rightTab, leftTab;
    private UnderlinePageIndicator indicator;
    private IndicatorPagerAdapter pagerAdapter;
    private MeetingListFragment firstFragment;
    private CircleListFragment secondFragment;

    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to that thread's looper. Anything posted through getHandler therefore runs on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    public Handler getHandler() {
        return handler;
    }


    @Override
    protected void initData() {
        setContentView(R.layout.tab_lv2_candm_activity);
    }

    @Override
    protected void bindTopBar() {
        // Only the icon is set here; whether the icon is shown is decided in afterInit and
        // onPageSelected.
        rightImage.setImageResource(R.drawable.new_box_add);
        titleText.setText(getString(R.string.acts_and_cirs));
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initBodyViews() {
        viewPager = (ViewPager) findViewById(R.id.double_viewpager);
        indicator = (UnderlinePageIndicator) findViewById(R.id.double_indicator);
        rightTab = findViewById(R.id.double_right);
        leftTab = findViewById(R.id.double_left);
    }

    @Override
    protected void bindListeners() {
        // The left tab maps to page 0 (meetings) and the right tab to page 1 (circles). Whichever
        // tab is current is disabled, so tapping it does nothing.
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order of these labels fixes the dialog indices. Index 0 creates a circle and
                // index 1 scans to join, matching the switch below.
                String[] addMeetingTypes = {
                        getString(R.string.create_new_circle),
                        getString(R.string.scan_to_join_circle)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(MomemtsActivity.this);
                builder.setItems(addMeetingTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                Intent newCirIntent= new Intent(MomemtsActivity.this,NewMomentActivity.class);
                                startActivity(newCirIntent);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                break;
                            case 1:
                                Intent scanIntent = new Intent(MomemtsActivity.this, ScanQrCodeActivity.class);
                                // The flag tells the scanner screen that the scan is meant to join
                                // a circle.
                                scanIntent.putExtra("isjoin",true);
                                startActivity(scanIntent);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                break;
                            default:
                                break;
                        }
                    }
                });
                AlertDialog ad = builder.show();
                // A tap outside the list closes the dialog without starting any activity.
                ad.setCanceledOnTouchOutside(true);
            }
        });
    }

    @Override
    protected void initFragments() {
        indicator.setSelectedColor(0x19a0f4);
    }

    @Override
    protected void afterInit() {
        List<Fragment> fragments = new ArrayList<>();
        firstFragment = MeetingListFragment.newInstance();
        secondFragment = CircleListFragment.newInstance();
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        pagerAdapter = new IndicatorPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The starting state mirrors page 0. The add icon is hidden, the left tab is disabled at
        // full opacity, and the right tab is enabled and dimmed to 0.8, the same as the
        // fallthrough branch of onPageSelected.
        rightImage.setVisibility(View.GONE);
        rightTab.setEnabled(true);
        leftTab.setEnabled(false);
        rightTab.setAlpha(0.8f);
        leftTab.setAlpha(1f);

        indicator.setViewPager(viewPager);
        indicator.setFades(false);
        // Page changes are listened for through the indicator, after it has been bound to the
        // pager.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 1 shows the add icon and swaps the tab states. Any other index, which in
                // practice means page 0, falls through to restore the starting state.
                if (i == 1) {
                    rightImage.setVisibility(View.VISIBLE);
                    rightTab.setEnabled(false);
                    leftTab.setEnabled(true);
                    rightTab.setAlpha(1f);
                    leftTab.setAlpha(0.8f);
                    return;
                }
                rightImage.setVisibility(View.GONE);
                rightTab.setEnabled(true);
                leftTab.setEnabled(false);
                rightTab.setAlpha(0.8f);
                leftTab.setAlpha(1f);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

}
