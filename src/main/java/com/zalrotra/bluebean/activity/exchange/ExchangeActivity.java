/*
 * Hosts two tabs over one fragment container: the left tab shows ExchangeFragment and the right
 * shows ScanExchangeFragment, with currentTab holding 0 or 1 and currentFragment holding the
 * instance on screen. A switch builds a fresh fragment and replaces the container, but only when
 * the tab actually changes. Activity results and biz-card broadcasts are forwarded to the current
 * fragment. Location callbacks merge every provider's last fix with the cached one into the
 * application object, and checkGPS tells the fragment whether location setup is still needed.
 */
package com.zalrotra.bluebean.activity.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.exchange.baseui.GpsOnTopActivity;
import com.zalrotra.bluebean.config.AppContext;

import java.util.List;

public class ExchangeActivity extends GpsOnTopActivity {

	private TextView tabLeft;
	private TextView tabRight;

	/**
	 * 0 is the list tab and 1 is the scan tab.
	 */
	private int currentTab = 0;

	private ExchangeBaseFragment currentFragment;

	@Override
	protected void initData() {
		setContentView(R.layout.activity_scan);
	}

	@Override
	protected void bindTopBar() {
	}

	@Override
	protected void initBodyViews() {
		tabRight = (TextView) findViewById(R.id.tab_right);
		tabLeft = (TextView) findViewById(R.id.tab_left);

	}

	@Override
	protected void bindListeners() {
		tabRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showScanTab();
			}
		});

		tabLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showListTab();
			}
		});
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.alpha_disappear_in, R.anim.push2_right_out);
			}
		});
	}

	private void showScanTab() {
		if (currentTab != 1) {

			// Hides the soft keyboard before showing the scan tab; peekDecorView returns null when
			// the window has no decor yet, so the check avoids asking for a token that does not
			// exist.
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			/* switch the colors */
			tabRight.setBackgroundResource(R.drawable.tab_dark_half_round);
			tabLeft.setBackgroundResource(R.drawable.tab_light_round_half);

			currentTab = 1;
			currentFragment = null;
			currentFragment = ScanExchangeFragment.newInstance((AppContext) getApplication(), this, this);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, currentFragment);
			// commitAllowingStateLoss lets the switch go through even after the state has been
			// saved, but then the change is not kept in that saved state.
			transaction.commitAllowingStateLoss();
		}
	}

	private void showListTab() {
		if (currentTab != 0) {
			/* switch the colors */
			tabRight.setBackgroundResource(R.drawable.tab_light_half_round);
			tabLeft.setBackgroundResource(R.drawable.tab_dark_round_half);

			currentTab = 0;
			currentFragment = null;
			currentFragment = ExchangeFragment.newInstance((AppContext) getApplication(), this, this);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, currentFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	protected void initFragments() {
		// Loads tab 0 directly instead of calling showListTab, whose currentTab != 0 guard would
		// skip the load because currentTab already starts at 0.
		currentTab = 0;
		currentFragment = ExchangeFragment.newInstance((AppContext) getApplication(), this, this);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, currentFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void afterInit() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for either request code, with the fragment still attached,
		// forwards the "id" extra; any other result is dropped.
		if ((requestCode == 98 || requestCode == 34)
				&& resultCode == Activity.RESULT_OK && currentFragment != null && currentFragment.isAdded() ) {
			currentFragment.sendCombinePosition(data.getExtras().getString("id"));
		}
	}

    @Override
    public void handleBizcardReceiver(Intent intent) {
        super.handleBizcardReceiver(intent);
        if (currentFragment != null && currentFragment.isAdded()) {
            // Calls init on whichever of the two known fragment types is showing; any other
            // ExchangeBaseFragment subclass gets nothing.
            if (currentFragment instanceof ScanExchangeFragment) {
                ((ScanExchangeFragment) currentFragment).init();
            } else if (currentFragment instanceof ExchangeFragment) {
                ((ExchangeFragment) currentFragment).init();
            }
        }
    }

	@Override
	public void afterLocationGet() {
		AppContext app = (AppContext) getApplication();
		/* 取系统最好的location */
		LocationManager lm = ((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
		List<String> matchingProviders = lm.getAllProviders();
		// Folds each provider's last known fix into app.location through getBestLocationResult; a
		// provider without a fix passes null, which keeps the current value.
		for (String provider : matchingProviders) {
			Location newLocation = lm.getLastKnownLocation(provider);
			app.location = ExchangeLocationHelper.getBestLocationResult(app.location, newLocation);
		}

		/* 取缓存的location，防止无法定位 */
		app.location = ExchangeLocationHelper.getBestLocationResult(app.location,
				ExchangeLocationHelper.getLocationInSP(this.getApplicationContext()));
		// Stores the merged result so the next call has a fallback; when app.location is null
		// nothing is written.
		ExchangeLocationHelper.setLocationInSP(this.getApplicationContext(), app.location);

		if (app.location != null) {
			// The coordinates are read back from the stored copy, not from app.location, so they
			// carry only float precision.
			app.longitude = ExchangeLocationHelper.getLocationInSP(this.getApplicationContext()).getLongitude();
			app.latitude = ExchangeLocationHelper.getLocationInSP(this.getApplicationContext()).getLatitude();
			app.altitude = ExchangeLocationHelper.getLocationInSP(this.getApplicationContext()).getAltitude();
		}
	}

	@Override
	public void checkGPS() {
		boolean gpsProviderEnabled = false;
		// The network provider counts as enabled when querying it throws, so only a network known
		// to be off counts against the check.
		boolean netProviderenable = true;
		try {
			netProviderenable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取定位GPS状态
		gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// Setup is needed unless both the GPS and network providers are on; for example, GPS on
		// with network off gives setNeedset(true).
		if (gpsProviderEnabled && netProviderenable) {
			currentFragment.setNeedset(false);
		} else {
			currentFragment.setNeedset(true);
		}
	}

}
