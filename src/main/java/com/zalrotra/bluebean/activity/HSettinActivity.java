/*
 * Settings screen. One onClick handler routes each row by view id to change the password, check
 * for upgrades, email support, open About or log out. A switch controls push, stored inverted:
 * checked means push is off, both when initView reads appPrefs and when the listener writes it
 * back. updatePercent and downloadEnded drive the progress dialog during an upgrade download.
 */
package com.zalrotra.bluebean.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.account.AccountHelper;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.utils.AppManagerProvider;
import com.zalrotra.bluebean.widget.SwitchButton;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

public class HSettinActivity extends SwipeBackActivity
		implements View.OnClickListener {

	private Button logoutButton = null;
	private View updateBar,changeBar;
	private View supportBar;
	private View aboutBar;
	private TextView versionText;
	private SwitchButton pushSwitch;
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initExtra() {
	}

	@Override
	protected void findViews() {
		logoutButton = (Button) findViewById(R.id.loginout);
		pushSwitch = (SwitchButton) findViewById(R.id.switch_bar);
		updateBar = findViewById(R.id.update_bar);
		changeBar = findViewById(R.id.change_bar);
		supportBar = findViewById(R.id.support_bar);
		aboutBar = findViewById(R.id.about_bar);
		versionText = (TextView)findViewById(R.id.version_textView1);
	}

	@Override
	protected void setListeners() {
		changeBar.setOnClickListener(this);
		updateBar.setOnClickListener(this);
		backImage.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		supportBar.setOnClickListener(this);
		aboutBar.setOnClickListener(this);
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean bol) {
				// When checked, push is stored as false. When unchecked, PushManager work is
				// resumed and push is stored as true.
				if(bol){
					appPrefs.setPush(false);
				}else{
					PushManager.resumeWork(getApplicationContext());
					appPrefs.setPush(true);
				}
			}
		});
	}
	@Override
	protected void initView() {
		titleText.setText(getResources().getString(R.string.title_setting));
		// Checks the switch when push is disabled, keeping the inverted mapping used by the
		// listener.
		if(appPrefs.isPush()){
			pushSwitch.setChecked(false);
		}else{
			pushSwitch.setChecked(true);
		}
		try {
			// Shows the installed package's version name; if the lookup throws, the trace is
			// printed and the text is left unset.
			versionText.setText(getString(R.string.version_is)+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updatePercent(Integer value) {
		// The first progress update opens the dialog; later ones only move its value.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setProgress(value);
	}

	@Override
	public void downloadEnded() {
		progressDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the counter lets the About row open again once this screen is back in front.
		AppGlobals.retryTotal = 0;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_top_imageView1: {
			finish();
		}
			break;
		case R.id.change_bar: {
			openActivity(ChangePWDialogInSettingActivity.class, false, 0);
		}
			break;
		case R.id.update_bar: {
			checkUpgrade(true, true);
		}
			break;
		case R.id.support_bar:{
			// Opens a mail chooser addressed to support; a device with no mail client gets a
			// toast.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@service.example"});
			try {
			    startActivity(Intent.createChooser(i, getString(R.string.T_emailbtn)));
			} catch (ActivityNotFoundException ex) {
			    Toast.makeText(this, getString(R.string.T_noemailclient), Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case R.id.about_bar:{
			// Opens About only while retryTotal is 0 or less and then sets it to 1, so repeated
			// taps cannot start it twice before onResume resets the counter.
			if(AppGlobals.retryTotal<=0){
				Intent ini = new Intent(this,AboutActivity.class);
				this.startActivity(ini);
				AppGlobals.retryTotal = 1;
				overridePendingTransition( R.anim.push_left_in, R.anim.push_stay);
				
			}
		}
		break;
		case R.id.loginout:{
			// Logout clears local cards and selection state, closes every activity, then removes
			// the sync account.
			cleanCards();
			setCurrentPosition(0);
			AppGlobals.selectedIndex=-1;
			
			AppManagerProvider.getAppManager().finishAllActivity();
			AccountHelper.removeSyncAccount(this, appPrefs);
		}
		break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // With the edge size at full screen width, a swipe back can start anywhere on the screen.
        getSwipeBackLayout().setEdgeSize(metric.widthPixels);
	}

	@Override
	public void handleBizcardReceiver(Intent intent) {
	}
}
