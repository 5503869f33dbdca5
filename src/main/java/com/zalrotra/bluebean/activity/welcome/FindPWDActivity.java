/*
 * Screen that asks for a phone number and requests a password reset for it. The number field
 * starts with the saved username. The country row opens CountryListActivity, and the chosen
 * country is read back from AppGlobals in onResume. The OK button validates the number before the
 * reset request is sent, the server reply becomes a toast, and a loading dialog spans both the
 * country pick and the request.
 */
package com.zalrotra.bluebean.activity.welcome;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.CountryListActivity;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseActivity;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.ResetPwd;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.PhoneNumberHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPWDActivity extends TopBackBaseActivity implements
		View.OnClickListener {

	private EditText phoneEdit;

	private Button okBtn;
	private TextView countryCodeText;
	private TextView countryNameText;
	private View countryCodeView;

	@Override
	protected void initData() {
		setContentView(R.layout.activity_findpwd);
	}

	@Override
	protected void bindTopBar() {

	}

	@Override
	protected void initBodyViews() {
		phoneEdit = (EditText) findViewById(R.id.phone_edt);
		okBtn = (Button) findViewById(R.id.ok_button1);
		countryCodeText = (TextView) findViewById(R.id.countrycode_tv);
		countryNameText = (TextView) findViewById(R.id.countryname);
		countryCodeView = findViewById(R.id.countrycode);

	}

	@Override
	protected void bindListeners() {
		backImage.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		countryCodeView.setOnClickListener(this);
	}

	@Override
	protected void initFragments() {
		titleText.setText(getResources().getString(R.string.reset_pwd));

	}

	@Override
	protected void afterInit() {
		phoneEdit.setText(appPrefs.getUsername());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_top_imageView1:
			finish();
			overridePendingTransition(0, R.anim.push_left_out);
			break;

		case R.id.countrycode:
			// Shown before leaving for the country list and closed by onResume when this screen
			// comes back.
			showLoadingDialog("", this);
			openActivity(CountryListActivity.class, false, 1);
			break;

		case R.id.ok_button1:
			checkAndSubmit();
			break;

		default:
			break;

		}
	}

	private void resetPassword(String username) {
		// The account key is the country code label text followed by the number, e.g. "(+86)" and
		// "5551234" give "(+86)5551234".
		ResetPwd mResetPwd = new ResetPwd(countryCodeText.getText().toString()
				.trim() + username);
		HttpManager.getInstance(this).putJson(this,
				"https://app.example:9443/mybiz/users/MBResetPassword", mResetPwd,
				new ResponseHandler(String.class) {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog(getString(R.string.HSTR_HOLDING),
								FindPWDActivity.this);
					}

					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						String result = (String) obj;
						try {
							JSONObject resultObject = new JSONObject(result);
							int code = resultObject.getInt("code");
							// Only code -201 gives the no-such-user message. Every other code in a
							// parseable reply, including other errors, shows the already-sent
							// message, and an unparseable body only prints a stack trace.
							if (code == -201) {
								Toast.makeText(
										FindPWDActivity.this,
										getString(R.string.HSTR_NO_USER),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										FindPWDActivity.this,
										getString(R.string.HSTR_ALREADY_SEND),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(Object obj) {
						super.onFail(obj);
						AppException appex = (AppException) obj;
						handleExpection(appex);
					}

					@Override
					public void onEnd() {
						super.onEnd();
						// Closes the dialog that onStart opened.
						closeLoadingDialog();
					}

				});
	}

	/**
	 * Stops at the first failed check: an empty number, then a number that doesn't fit the region.
	 * The region is "CH" when the code label contains "+86" and "US" for any other label, so
	 * "(+1)" and "(+44)" both validate as US numbers.
	 */
	private void checkAndSubmit() {

		if (phoneEdit != null) {
			// 检查用户名是否为空
			if (phoneEdit.getText().toString().trim().equals("")) {
				Toast.makeText(this, getString(R.string.HSTR_PHONE_PLS),
						Toast.LENGTH_LONG).show();
				return;
			}
		}

		// 检测用户输入的电话号码是否和国码匹配
		if (!PhoneNumberHelper.checkPhoneNumber(phoneEdit.getText().toString()
				.trim(), countryCodeText.getText().toString().trim()
				.contains("+86") ? "CH" : "US")) {
			Toast.makeText(this, getString(R.string.HSTR_PHONE_WRONG_NUMBER),
					Toast.LENGTH_LONG).show();
			return;
		}

		resetPassword(phoneEdit.getText().toString().trim());

	}

	@Override
	public void onResume() {
		super.onResume();
		// AppGlobals holds the country chosen in CountryListActivity; while it is null the labels
		// keep their layout text. The code is wrapped as "(+86)", which still contains "+86" for
		// the region check.
		if (AppGlobals.getCURRENT_COUNTRYBEAN() != null) {
			countryCodeText.setText("(+" + AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode() + ")");
			countryNameText.setText(AppGlobals.getCURRENT_COUNTRYBEAN().getCountryName());
		}
		// Closes the dialog shown when the country list was opened; this also runs on the first
		// display.
		closeLoadingDialog();
	}
}
