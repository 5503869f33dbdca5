package com.zalrotra.bluebean.activity.field;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseFragmentActivity;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.EmployeeProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.entity.clash.ComContactProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.utils.AppManagerProvider;

import org.androidannotations.annotations.EActivity;

@EActivity
public class FieldFragmentActivity extends TopBackBaseFragmentActivity {

	private FieldFragment whatsUpFragment;
	public ObservableValue observer = new ObservableValue("");

	private boolean isMine = false;
	private View titleBar;
	public int proxyType;
	public String contactId;
	private Object proxy;

	@Override
	protected void initData() {
		setContentView(R.layout.field_fragment_activity);
	}

	@Override
	protected void initFragments() {
		switch (proxyType) {
		// 个人信息 -- 个人卡片
		case 7:
			if (isMine) {

			}
			String name = Profile.giveName(((BizCardProxy) proxy).getProfile());
			if (name != null)
				titleText.setText(name);
			break;
		// 个人联系人 --个人联系人
		case 14:
			String contactName = Profile.giveName(((NContactProxy) proxy)
					.getProfile());
			if (contactName != null)
				titleText.setText(contactName);
			break;
		// 公司员工 -- 公司员工
		case 21:
			String employeeName = Profile.giveName(((EmployeeProxy) proxy)
					.getProfile());
			if (employeeName != null)
				titleText.setText(employeeName);
			break;
		default:
			break;

		}
		initFragment();
	}

	/**
	 * 初始化Fragment
	 */
	protected void initFragment() {

		// launchers send FieldActivity's "mine": mine is type 2, another's posts type 3
		int whatSupType = getIntent().getBooleanExtra("mine", false) ? 2 : 3;
		whatsUpFragment = FieldFragment.newInstance(whatSupType);
		if (whatSupType == 3) {

			whatsUpFragment.setOtherType(proxyType);
			whatsUpFragment.setOtherId(contactId);

		} else if (whatSupType == 2) {
			isMine = true;
			titleText.setText(getString(R.string.my_fields));
			ImageView addView = (ImageView) findViewById(R.id.right_top_imageView2);
			addView.setImageResource(R.drawable.field_add);
			addView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// guard against opening the add screen twice
					if (AppGlobals.retryTotal <= 0) {
						AppGlobals.retryTotal = 1;
						Intent add = new Intent(v.getContext(),
								FieldAddActivity_.class);
						// 87: request code for adding a field
						startActivityForResult(add, 87);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			});

			whatsUpFragment.setmOb(observer);
		}

		// 获取支持包里的fragmentmanager,3.0以上的获取方法为:getFragmentManager()
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// 向容器内加入碎片
		fragmentTransaction.add(R.id.fragment_fl, whatsUpFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void bindTopBar() {
		if (isMine) {
			titleText.setText(getString(R.string.my_fields));
		} else {
			titleText.setText(getString(R.string.other_fields));
		}
	}

	@Override
	protected void bindListeners() {
		titleBar = findViewById(R.id.titletitle);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (isMine) {
		} else {
		}
	}

	@Override
	public boolean addActivity() {
		contactId = getIntent().getStringExtra("theid");
		if (getIntent().getExtras() != null)
			proxy = getIntent().getExtras().getSerializable("proxy");

		if (proxy instanceof NContactProxy || proxy instanceof ComContactProxy) {
			proxyType = 14;
		} else if (proxy instanceof BizCardProxy) {
			proxyType = 7;
		} else if (proxy instanceof EmployeeProxy) {
			proxyType = 21;
		}

		return AppManagerProvider.getAppManager().addActivity(this,
				proxyType + contactId);

	}

	@Override
	protected void removeFromStack() {
		AppManagerProvider.getAppManager().finishActivity(this,
				proxyType + contactId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppGlobals.retryTotal = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 87
				&& resultCode == Activity.RESULT_OK) {
			boolean isNone = true;
			WhatsUpProxy postback = null;
			try {
				postback = (WhatsUpProxy) data.getExtras().getSerializable(
						"ADDRESULT");
				if (postback == null) {
					return;
				}
				isNone = false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (!isNone)
					observer.setAdd(postback);
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		if (mCurrentOrientation == newConfig.ORIENTATION_PORTRAIT) {
			titleBar.setVisibility(View.VISIBLE);
		} else if (mCurrentOrientation == newConfig.ORIENTATION_LANDSCAPE) {
			titleBar.setVisibility(View.GONE);
		}
	}
}
