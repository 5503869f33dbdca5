/*
 * Phone and password login screen. initFragments fills the country labels from the device locale
 * and, when notifications are on, the saved credentials. The country row hands off to
 * CountryListActivity, and onResume reads the pick back from AppGlobals. attemptLogin validates
 * the fields, makes sure a current country bean exists and calls login, which posts the request;
 * on success it stores the user, token and credentials, switches the database to that user and
 * starts cache and account sync. onPause saves the typed number as the username that
 * FindPWDActivity shows.
 */
package com.zalrotra.bluebean.activity.welcome;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.CountryListActivity;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseFragmentActivity;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.CountryBean;
import com.zalrotra.bluebean.entity.LoginBean;
import com.zalrotra.bluebean.entity.LoginMobileNumber;
import com.zalrotra.bluebean.entity.NewLoginResult;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.PhoneNumberHelper;
import com.zalrotra.bluebean.widget.ClearEditText;

public class NewLoginActivity extends TopBackBaseFragmentActivity
{
	private ClearEditText phoneEdit = null;
	private ClearEditText passwordEdit = null;
	private Button loginButton = null;
	private Button showPwButton;
	private TextView countryCodeText = null;
	private TextView countryNameText = null;
	private TextView findPwdText = null;
	private RelativeLayout countrySelectLayout = null;

	@Override
	protected void initData()
	{
		setContentView(R.layout.activity_newlogin);
	}

	@Override
	protected void bindTopBar()
	{
		titleText.setText(getString(R.string.login));
	}
	  
	/**
	 * Every finish, including the back arrow, uses the pull-down exit animation that matches the
	 * push-up entry from the welcome screen.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.new_bottom_pull);
	}

	@Override
	protected void initBodyViews()
	{
		phoneEdit = (ClearEditText)findViewById(R.id.phonenumner_login_editText1);
		passwordEdit = (ClearEditText)findViewById(R.id.password_login_editText1);
		loginButton = (Button)findViewById(R.id.login_button1);
	
		countrySelectLayout = (RelativeLayout)findViewById(R.id.country_select_layout);
		countryCodeText = (TextView)findViewById(R.id.country_textView2);
		countryNameText = (TextView)findViewById(R.id.countryname_textView2);
		findPwdText = (TextView)findViewById(R.id.find_pwd_textView2);
		showPwButton = (Button)findViewById(R.id.showpw);
	}

	@Override
	protected void bindListeners()
	{
		backImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				NewLoginActivity.this.finish();
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				attemptLogin();
			}
		});
		
		countrySelectLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showLoadingDialog(getString(R.string.HSTR_HOLDING), NewLoginActivity.this);
				openActivity(CountryListActivity.class, false, 1);
			}
		});
		
		findPwdText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Opens the find-password screen by implicit action and passes the typed number as
				// the phone extra.
				Intent intent = new Intent(getPackageName() + ".findpassword");
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
				intent.putExtra("phone", phoneEdit.getText().toString());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_stay2);
			}
			
		});
		
		//用来显示或者隐藏密码
		showPwButton.setOnClickListener(new View.OnClickListener()//显示密码可见按钮
		{
			@Override
			public void onClick(View v)
			{
				// Only the exact hidden-text type flips to visible; any other type, including the
				// visible one, flips back to hidden. The button label names the next action.
				if (passwordEdit.getInputType()==(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))//如果是显示隐藏密码
				{
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					showPwButton.setText(getString(R.string.hide));
				}
				else
				{
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
					showPwButton.setText(getString(R.string.show));
				}
				// Changing the input type can move the caret, so it is put back after the last
				// character.
				Editable etext = passwordEdit.getText();
				Selection.setSelection(etext, etext.length());
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppGlobals.getCURRENT_COUNTRYBEAN()!=null) {
			countryNameText.setText(AppGlobals.getCURRENT_COUNTRYBEAN().getCountryName());
			countryCodeText.setText("(+"+AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode()+")");
		}
		closeLoadingDialog();
	}

	/**
	 * Checks stop at the first failure: an empty number, a blank password, then a number that
	 * doesn't match the region. A code label containing "+86" means "CH" and any other means "US".
	 * The password is checked for blankness after trimming but is sent untrimmed.
	 */
	private void attemptLogin(){
		if (phoneEdit!=null){
			// 检查用户名是否为空
			if(phoneEdit.getText().toString().trim().equals("")){
				Toast.makeText(this,getString(R.string.HSTR_PHONE_PLS), Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		if (passwordEdit!=null){
			// 检查密码是否为空
			if(passwordEdit.getText().toString().trim().equals("")){
				Toast.makeText(this,getString(R.string.HSTR_PWD_PLS), Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		//检测用户输入的电话号码是否和国码匹配
		if(!PhoneNumberHelper.checkPhoneNumber(phoneEdit
				.getText().toString().trim(),
				countryCodeText.getText().toString().trim()
						.contains("+86") ? "CH" : "US"))
		{
			Toast.makeText(this,getString(R.string.HSTR_PHONE_WRONG_NUMBER), Toast.LENGTH_LONG).show();
			return;
		}
		// login reads the country bean without a null check, so a default is set here when none
		// was picked. Any non-null locale other than "CN" gives the US bean with code "1"; a null
		// or "CN" locale gives the China bean with code "86".
		if (AppGlobals.getCURRENT_COUNTRYBEAN()==null)
		{
			String defaultCountry = AppGlobals.getDefaultLocale(this);
			if(defaultCountry != null && !defaultCountry.equals("CN"))
			{
				AppGlobals.setCURRENT_COUNTRYBEAN(new CountryBean(
						getResources().getString(R.string.american), "1", "us",
						"M"));
			}
			else
			{
				AppGlobals.setCURRENT_COUNTRYBEAN(new CountryBean(
						getResources().getString(R.string.china), "86", "cn",
						"Z"));
			}
		}
		login(phoneEdit.getText().toString().trim(), "", passwordEdit
				.getText().toString());
	}
	
	private void login(final String phone, final String email, final String password) {
		
		LoginBean mLoginBean = new LoginBean(new LoginMobileNumber(
				AppGlobals.getCURRENT_COUNTRYBEAN()
						.getCountryShortName(), AppGlobals
						.getCURRENT_COUNTRYBEAN().getCountryCode(),
				phone), email, password);
		// The request body is also serialized here because the same JSON is handed to cache and
		// account sync on success.
		final String json=JsonUtils.creatJsonString(mLoginBean);
		HttpManager.getInstance(this).postJsonWithDeviceData(this, "https://app.example:9443/mybiz/users/MBLogin", mLoginBean, new ResponseHandler(ResultBean.class){
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog(getString(R.string.HSTR_HOLDING), NewLoginActivity.this);
			}
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				ResultBean mResultBean = (ResultBean)obj;
				switch (mResultBean.getCode()) {
					case 0:
						// Removing the click listener keeps a second tap from sending another
						// login once this one has succeeded.
						loginButton.setOnClickListener(null);
						NewLoginResult nlr = JsonUtils.getBean(mResultBean.getResult(),NewLoginResult.class);
						// The user proxy is set only when the result parses and carries a user;
						// the uid lookup below reads the proxy back from AppGlobals.
						if(nlr!=null&&nlr.getUser()!=null)
							AppGlobals.setUSERPROXY(nlr.getUser(),getApplicationContext());
						// 保存用户数据
						appPrefs.setToken(AppGlobals.token);
						appPrefs.setUsername(phone);
						appPrefs.setPassword(password);
						AppContext app=(AppContext) getApplication();
						// Switches the app database to one named by the user's uid, so each
						// account keeps its own data.
						app.setDatabaseForName(AppGlobals.getUSERPROXY(NewLoginActivity.this).getUid());
						//开启缓存并同步账号
						setupCacheAndSycAccount(getApplicationContext(), json, mResultBean.getResult(), appPrefs.getToken(), NewLoginActivity.this.getClass().getName());
						
						break;
					// Codes -200 and -201 show the server's error text, -301 shows a local
					// message, and any other nonzero code shows nothing. The empty-string prefix
					// turns a null reason into "null".
					case -200:
						toast.setText(""+mResultBean.getErrorreason());
	 					toast.show();
						break;
					case -201:
						toast.setText(""+mResultBean.getErrorreason());
	 					toast.show();
						break;
					case -301:
						toast.setText(getString(R.string.HSTR_KEY_ERR));
	 					toast.show();
						break;
		}
				
			}
			@Override
			public void onFail(Object obj) {
				super.onFail(obj);
				AppException appex = (AppException)obj;
				handleExpection(appex);
			}
			@Override
			public void onEnd() {
				super.onEnd();
				closeLoadingDialog();
			}			
		});
	}


	@Override
	protected void initFragments()
	{
		//手机字段初始化，国码初始化
		String defaultCountry = AppGlobals.getDefaultLocale(this);
		// A null locale falls to the China branch. These labels use "+86" without parentheses,
		// while onResume rewrites them as "(+86)" once a country is picked; both contain "+86" for
		// the region check.
		if(defaultCountry != null && !defaultCountry.equals("CN"))
		{
			countryCodeText.setText("+1");
			countryNameText.setText(getString(R.string.american));
		}
		else
		{
			countryCodeText.setText("+86");
			countryNameText.setText(getString(R.string.china));
		}
		
		// Saved credentials are filled in only when notifications are on, the same flag that
		// decides whether the welcome screen offers login at all.
		if(AppGlobals.isNotifyOn)
		{
			phoneEdit.setText(appPrefs.getUsername());
			passwordEdit.setText(appPrefs.getPassword());
		}
	}


	@Override
	protected void afterInit() {
		
	}	
	@Override
	protected void onPause() {
		super.onPause();
		// Persists whatever is typed, even an empty field, so FindPWDActivity's afterInit shows
		// it.
		appPrefs.setUsername(phoneEdit.getText().toString());
		
	}
	
	

}
