/*
 * First-launch welcome screen: a one-page image pager with page indicator dots, and a bottom bar
 * with register and login buttons. Page changes enable only the dot of the selected page. When
 * AppGlobals.isNotifyOn is false, the button bar is replaced by a tip view and neither button gets
 * a listener. After the UI is built, it starts an upgrade check.
 */
package com.zalrotra.bluebean.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.welcome.pager.IndicatorPagerAdapter;
import com.zalrotra.bluebean.activity.welcome.pager.PageFragment;
import com.zalrotra.bluebean.config.AppGlobals;

import java.util.ArrayList;
import java.util.List;

public class FirstTimeActivity extends BaseFragmentActivity {
	private ViewPager viewPager;
	private IndicatorPagerAdapter pagerAdapter;
	private List<ImageView> indicators;
	private Button registButton;
	private Button loginButton;
	
	
	private View bottomPanel;
	private View emuTipView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alpha_firsttime);
		viewPager = (ViewPager) findViewById(R.id.vp_first);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);

		// 添加图片
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(PageFragment.newInstance(R.drawable.pager_first1));
		pagerAdapter = new IndicatorPagerAdapter(getSupportFragmentManager(),
				list);
		viewPager.setAdapter(pagerAdapter);

		indicators = new ArrayList<ImageView>();
		indicators.add((ImageView) findViewById(R.id.vp_first_i1));
		// Enables the first dot and disables the rest; with the single dot added above, only index
		// 0 exists.
		for (int i = 0; i < indicators.size(); i++) {
			if (i != 0)
				indicators.get(i).setEnabled(false);
			else
				indicators.get(i).setEnabled(true);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				updateIndicators(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		initBottomButtons();
		checkUpgrade(false, false);
	}
	
	private void initBottomButtons()
	{
		registButton = (Button)findViewById(R.id.regist_btn);
		loginButton = (Button)findViewById(R.id.login_btn);
		
		// The bottom panel views are looked up only on this path, so bottomPanel and emuTipView
		// stay null when notifications are on.
		if(!AppGlobals.isNotifyOn)
		{
			bottomPanel = findViewById(R.id.bottom_panel);
			emuTipView = findViewById(R.id.bottom_emu_tip);
			bottomPanel.setVisibility(View.GONE);
			emuTipView.setVisibility(View.VISIBLE);
		}
		else
		{
			registButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					// Registration is reached through an implicit action built from the package
					// name, while login below names NewLoginActivity directly. SINGLE_TOP avoids a
					// second copy if the target is already on top.
					Intent intent = new Intent(getPackageName() + ".regist");
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.new_bottom_push, 0);
				}
			});
			
			loginButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(FirstTimeActivity.this, NewLoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.new_bottom_push, 0);
				}
			});
		}
	}

	/**
	 * Exactly one dot ends up enabled when pos is in range. For pos 2 of three dots, indices 0 and
	 * 1 are disabled and 2 is enabled; an out-of-range pos disables them all.
	 */
	private void updateIndicators(int pos) {
		for (int i = 0; i < indicators.size(); i++) {
			if (i != pos)
				indicators.get(i).setEnabled(false);
			else
				indicators.get(i).setEnabled(true);
		}
	}

}
