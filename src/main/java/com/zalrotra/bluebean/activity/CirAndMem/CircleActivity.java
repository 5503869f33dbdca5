/*
 * Shows a one-page ViewPager holding a circle list fragment. The title bar's right image opens a
 * two-item menu. The first item opens the new-circle screen, and the second opens the QR scanner
 * with "isjoin" set to true. Because the swipe-back edge size is the full display width, a back
 * swipe can begin anywhere on screen.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.ScanQrCodeActivity;
import com.zalrotra.bluebean.activity.welcome.pager.IndicatorPagerAdapter;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;
import com.zalrotra.bluebean.widget.swipe.SwipeBackLayout;

import java.util.ArrayList;
import java.util.List;

public class CircleActivity extends SwipeBackFragmentActivity{

	private ViewPager pager;
	
	private IndicatorPagerAdapter adapter;
	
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
		setContentView(R.layout.cir_activity);
		
	}

	@Override
	protected void initData() {
		rightImageView.setImageResource(R.drawable.new_box_add);
		titleView.setText(getString(R.string.hbox_circle));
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
	}

	@Override
	protected void initListeners() {
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reports the tapped row as which, so indices 0 and 1 map to these two
				// strings in this order.
				String[] arrays = new String[] { getString(R.string.create_new_circle)
						, getString(R.string.scan_to_join_circle)  };
				AlertDialog.Builder builder = new AlertDialog.Builder(CircleActivity.this);
				builder.setItems(arrays,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int which) {
								Intent intent = null;
								// An index other than 0 or 1 starts nothing. Both handled cases
								// start the screen and then apply the same left push animation.
								switch (which) {
								case 0:
									intent = new Intent(
											CircleActivity.this,
											NewMomentActivity.class);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in,
											R.anim.push_left_out);
									break;
								case 1:
									intent = new Intent(CircleActivity.this,
											ScanQrCodeActivity.class);
									intent.putExtra("isjoin", true);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in,
											R.anim.push_left_out);
									break;

								}
							}

						});

				AlertDialog dialog = builder.show();
				// Touching outside the list dismisses the menu without picking an item.
				dialog.setCanceledOnTouchOutside(true);
			}
		});
	}

	@Override
	protected void initPageListener() {

	}

	@Override
	protected void initAdapter() {
		 // The adapter gets a one-element list, so the pager has a single page to show.
		 List<Fragment> list = new ArrayList();
		 list.add(CircleListFragment.newInstance());
		 adapter = new IndicatorPagerAdapter(getSupportFragmentManager(), list);
		 pager.setAdapter(adapter);
	}

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(1);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The edge size equals the whole screen width, for example 1080 on a 1080-pixel-wide
        // display, so a back swipe can start at any x position.
        mSwipeBackLayout.setEdgeSize(dm.widthPixels);
    }

}
