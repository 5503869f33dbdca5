/*
 * Hosts two swipeable pages: a card fragment at index 0 and a list fragment at index 1. The left
 * and right tabs switch pages, and so does swiping the ViewPager. Both tab clicks and page changes
 * repaint the two tab backgrounds so the dark drawable marks the shown page. A drag that ends on
 * page 0 without the pager settling finishes the activity.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.welcome.pager.IndicatorPagerAdapter;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityActivity extends SwipeBackFragmentActivity{

	private ViewPager pager;
	
	private IndicatorPagerAdapter adapter;
	
	private TextView leftTab,rightTab;
	
	private MeetingListFragment memberFragment;
	
	private MeetingCardFragment circleFragment;
	
	/**
	 * Does nothing beyond the base Handler behaviour; getHandler hands it to other code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	public Handler getHandler(){
		return handler;
	}
	@Override
	protected void initLayout() {
		setContentView(R.layout.act_activity);
	}

	@Override
	protected void initData() {
		titleView.setText(getString(R.string.L_title_act));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initViews() {
		pager = (ViewPager)findViewById(R.id.double_viewpager);
		leftTab = (TextView)findViewById(R.id.tab_left);
		rightTab = (TextView)findViewById(R.id.tab_right);
	}

	@Override
	protected void initListeners() {
		leftTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AppContext.isClickTooFast throttles taps, so a rapid second tap changes neither
				// the backgrounds nor the page.
				if(!AppContext.isClickTooFast()){
					leftTab.setBackgroundResource(R.drawable.tab_dark_round_half);
					rightTab.setBackgroundResource(R.drawable.tab_light_half_round);
					pager.setCurrentItem(0);
				}
			}
		});
		rightTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppContext.isClickTooFast()){
					leftTab.setBackgroundResource(R.drawable.tab_light_round_half);
					rightTab.setBackgroundResource(R.drawable.tab_dark_half_round);
					pager.setCurrentItem(1);
				}
			}
		});
	}

	@Override
	protected void initPageListener() {

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// A SETTLING state clears this flag, and any later state other than a matching IDLE
			// sets it back to true.
			boolean notDragging = true;

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				
				if (position == 0) {
					leftTab.setBackgroundResource(R.drawable.tab_dark_round_half);
					rightTab.setBackgroundResource(R.drawable.tab_light_half_round);
				} else {
					leftTab.setBackgroundResource(R.drawable.tab_light_round_half);
					rightTab.setBackgroundResource(R.drawable.tab_dark_half_round);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// On page 0, a drag toward the edge gives DRAGGING (flag true) and then IDLE with
				// no SETTLING, so the activity finishes. A normal swipe gives DRAGGING, SETTLING
				// (flag false), then IDLE, which falls to the else branch and resets the flag
				// without finishing.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					notDragging = false;
				} else if (state == ViewPager.SCROLL_STATE_IDLE && notDragging) {
					if(pager.getCurrentItem()==0)
						finish();
				} else {
					notDragging = true;
				}
			}
		});

	}

	@Override
	protected void initAdapter() {
		 // The insertion order fixes the indices the tabs and onPageSelected use: the card
		 // fragment is page 0 and the list fragment is page 1.
		 List<Fragment> list = new ArrayList();
		 memberFragment = MeetingListFragment.newInstance();
		 circleFragment = MeetingCardFragment.newInstance();
		 list.add(circleFragment);
		 list.add(memberFragment);
		 adapter = new IndicatorPagerAdapter(getSupportFragmentManager(), list);
		 pager.setAdapter(adapter);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The swipe-back edge is a quarter of the screen width; for example, a display 1080 pixels
        // wide gives 270.
        getSwipeBackLayout().setEdgeSize(dm.widthPixels / 4);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 7 with a non-empty "mid" acts. It reloads the list and removes the
		// matching card, so both pages stay in step.
		if(requestCode == 7 && data != null){
			String mid = data.getStringExtra("mid");
			if(!TextUtils.isEmpty(mid)) {
				memberFragment.refresh();
				circleFragment.removeCard(mid);
			}
		}
	}

}
