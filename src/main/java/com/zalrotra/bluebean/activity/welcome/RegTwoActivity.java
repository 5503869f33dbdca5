/*
 * Second registration screen: takes a user name, password and verification code, requests that
 * code by SMS or voice for the phone number passed in the launching Intent, and submits the
 * registration. initFragments reads INVALIDATE_TYPE (default 2), and setUiByType sets voiceMode
 * and shows or hides controls. The code button and the voice link call getCheckNum, which checks
 * the number and captcha extras and passes the request to getValidateCode on a background thread;
 * a successful request starts the 60-second CodeCountDownTimer. An SmsReceiver started in onStart
 * fills the code field from a matching message. The register button and Enter on the password
 * field run checkElement, then setRunnableForRegister posts the user and device data and, on
 * success, stores the token, user and credentials.
 */
package com.zalrotra.bluebean.activity.welcome;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.account.AccountHelper;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseActivity;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.config.PreferenceStore;
import com.zalrotra.bluebean.entity.CheckNumSender;
import com.zalrotra.bluebean.entity.LoginBean;
import com.zalrotra.bluebean.entity.LoginMobileNumber;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.NewLoginResult;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.UserProxy;
import com.zalrotra.bluebean.rest.converter.AuthTokenConversionException;
import com.zalrotra.bluebean.rest.converter.ErrorCodeConversionException;
import com.zalrotra.bluebean.rest.robospice.JsonBodies;
import com.zalrotra.bluebean.rest.service.RegisterRestClient;
import com.zalrotra.bluebean.rest.service.RestClientFactory;
import com.zalrotra.bluebean.rest.service.RestService;
import com.zalrotra.bluebean.rest.service.UserRestClient;
import com.zalrotra.bluebean.sms.SmsReceiver;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.PhoneNumberHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * 步骤二
 */
@EActivity
public class RegTwoActivity extends TopBackBaseActivity {

    private  ImageView marginTopImage;
    private  LinearLayout voiceValidateLayout;
    private  TextView voiceValidateText;


	/* 用户名 */
    private  EditText usernameEdit;
	/* 设置密码 */
    private  EditText passwordEdit;
	/* 设置验证码 */
    private  EditText checkNumEdit;
	/* 注册 */
    private  Button registButton;
	/* 获取验证码 */
    private  Button checkButton;
	/* 显示密码 */
    private  Button showPasswordButton;

    /**
     * Created from restClientFactory on the first getCheckNum that finds it null, then reused for
     * later code requests.
     */
    public  RegisterRestClient registerRestClient;
    /**
     * Created from restClientFactory on the first registration attempt that finds it null, then
     * reused.
     */
    public UserRestClient userRestClient;

    private  CodeCountDownTimer countDownTimer;
    /**
     * Counts ticks across all countdowns and is never reset, so after the first countdown onFinish
     * always shows the re-request label.
     */
    private  int tickCount = 0;
    private  String defaultText = "";
    /**
     * Stays -1 until initFragments reads the Intent; setUiByType does nothing for negative values.
     */
    public int invalidateType = -1;
    /**
     * When true, the timer labels the button for voice and type 2 requests a voice code; only
     * setUiByType changes it.
     */
    public boolean voiceMode = false;

    /**
     * Both REST clients are derived from this factory when first needed.
     */
    @Bean(RestService.class)
    public RestClientFactory restClientFactory;
    /**
     * Replaced on every onStart and stopped in onDestroy.
     */
    SmsReceiver smsReceiver;

    // 自动获取验证码
    private boolean fillCodeFromSms(String content) {
        boolean result = false;

        // The pattern must match the whole message: a fixed bracketed prefix, exactly six digits
        // captured as group 1, one non-digit, then any text containing the keyword. For example,
        // the prefix followed by 123456 and a sentence with the keyword fills 123456. Seven digits
        // fail because \D must follow the sixth digit, and a message with line breaks fails
        // because . does not match them.
        Pattern p = Pattern.compile("【示例科技】(\\d{6})\\D.*(验证码).*");
        Matcher m = p.matcher(content);
        String r = "";
        // Any exception while filling the field is swallowed and the method reports false; the
        // only caller ignores the result.
        try {
	        if (m.matches()) {
	            r = m.group(1);
	            if (r != null) {
	                checkNumEdit.setText(r);
	                result = true;
	            }
	        }
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public void finish() {
        super.finish();

        // Placed after super.finish so the activity leaves with push2_right_out and the screen
        // beneath gets no entering animation.
        overridePendingTransition(0, R.anim.push2_right_out);
    }

    @Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Stops the receiver left from an earlier onStart before making a new one, so only one
		// listener writes into the code field.
		if (smsReceiver != null) {
			smsReceiver.stopReceiving();
		}
		smsReceiver = new SmsReceiver(this);
		smsReceiver.startReceiving(new SmsReceiver.SmsListener(){

            @Override
            public void onReceived(String senderNum, String msg) {
                // The sender is not checked; only the message pattern decides whether the field is
                // filled.
                fillCodeFromSms(msg);
            }});

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Stopping the receiver and cancelling the timer here keeps callbacks from touching views
        // after the activity is destroyed.
        smsReceiver.stopReceiving();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }

    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
	protected void initData() {
        setContentView(R.layout.activity_regtwo);

	}

	@Override
	protected void bindTopBar() {
        titleText.setText(getString(R.string.title_str_regist));
	}

	@Override
	protected void initBodyViews() {
        usernameEdit = (EditText) findViewById(R.id.username_edt);// 用户账户
        passwordEdit = (EditText) findViewById(R.id.password_edt);// 设置密码
        checkNumEdit = (EditText) findViewById(R.id.checknum_edt);// 验证码部分
        checkButton = (Button) findViewById(R.id.check_btn);// 验证码按钮
        registButton = (Button) findViewById(R.id.regist_btn);// 注册按钮
        showPasswordButton = (Button)findViewById(R.id.showpw);
        voiceValidateLayout = (LinearLayout)findViewById(R.id.id_ll_voice_validate);
        voiceValidateText = (TextView)findViewById(R.id.id_tv_voice_validate);
        marginTopImage = (ImageView)findViewById(R.id.id_iv_margin_top);
	}

	@Override
	protected void bindListeners() {
		// 返回事件
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 获取验证码事件
		checkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Chooses the endpoint by invalidateType: 1 always voice, 0 always SMS, 2 follows
                // voiceMode; any other value sends no request. getValidateCode compares these
                // exact strings to pick the REST call, so both places must stay identical.
                if (invalidateType == 1)
                {
                    getCheckNum("https://mobile.service.example:9443/users/codeGeneration?voice=1");
                }
                else if (invalidateType == 0)
                {
                    getCheckNum("https://mobile.service.example:9443/users/codeGeneration");
                }
                else if (invalidateType == 2)
                {
                    if (voiceMode){
                        getCheckNum("https://mobile.service.example:9443/users/codeGeneration?voice=1");
                    }else{
                        getCheckNum("https://mobile.service.example:9443/users/codeGeneration");
                    }
                }
			}



		});
        voiceValidateText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The voice link always asks for a voice code, whatever invalidateType is, after
                // showing a progress toast.
                toast.setText(getResources().getString(R.string.getting_voice_code));
                toast.show();
                getCheckNum("https://mobile.service.example:9443/users/codeGeneration?voice=1");
            }});
		
		//注册事件
		if (registButton != null)
		{
            registButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean b = checkElement();
                    if (b) {
                        // The phone number is taken from the "tel" Intent extra, not from a field
                        // on this screen.
                        setRunnableForRegister(usernameEdit.getText().toString(),getIntent().getStringExtra("tel"), passwordEdit.getText().toString(), checkNumEdit.getText().toString());
                    }

                }
            });
		}
        passwordEdit.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on key-up means one Enter press triggers one attempt; returning
                // false still lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    boolean b = checkElement();
                    if (b) {
                        setRunnableForRegister(usernameEdit.getText().toString(),getIntent().getStringExtra("tel"), passwordEdit.getText().toString(), checkNumEdit.getText().toString());
                    }
                }
                return false;
            }});

        showPasswordButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Only the exact hidden-password type switches to visible; any other input type is
                // treated as visible and switched back to hidden.
                if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPasswordButton.setText(getString(R.string.hide));
                }
                else{
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordButton.setText(getString(R.string.show));
                }
                // Puts the cursor after the last character once the input type has changed.
                Editable etext = passwordEdit.getText();
                Selection.setSelection(etext, etext.length());
            }});

	}

	public boolean checkInputData() {

		// Always true; the real input checks live in checkElement.
		return true;
	}

	@Override
	protected void initFragments() {
        // A missing extra gives 2 (SMS with voice link). setUiByType uses checkButton and
        // marginTopImage, so the body views must already be bound.
        invalidateType = getIntent().getIntExtra("INVALIDATE_TYPE", 2);
        setUiByType();


		// Sixty seconds with a tick each second; it starts only in getValidateCode after a request
		// returns without an exception.
		countDownTimer = new CodeCountDownTimer(60*1000, 1000);
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // Drops every space character from the inserted range. Returning null keeps the
                // input unchanged; otherwise the shortened copy replaces it, keeping spans when
                // the source is Spanned. Pasting "ab c" gives "abc", and typing a lone space
                // inserts nothing.
                boolean keepOriginal = true;
                StringBuilder sb = new StringBuilder(end - start);
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isAllowedChar(c))
                        sb.append(c);
                    else
                        keepOriginal = false;
                }
                CharSequence filt_out;
                if (keepOriginal){
                    //如果没有非法字符的话返回空值
                    filt_out = null;
                }else{
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(sb);
                        filt_out = sp;
                        TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                    } else {
                        filt_out = sb;
                    }
                }
                return filt_out;
            }

            private boolean isAllowedChar(char c) {
                //只要不是空格的均接受
                if (Character.isSpaceChar(c))
                {
                    return false;
                }
                return true;
            }
        };
        // Replaces any filters set in the layout, so this is the field's only filter.
        passwordEdit.setFilters(new InputFilter[] { filter });
        // Starts hidden, which matches the first branch of the show-password toggle.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		usernameEdit.requestFocus();

	}

	@Override
	protected void afterInit() {

	}

	/**
	 * Checks run in order and only the first failure is shown: empty name after trimming, empty
	 * password, password under 6 characters, empty code, name over 20, password over 20. The
	 * password is not trimmed, so a 5-character password fails at the length check before the code
	 * is looked at.
	 */
	public boolean checkElement() {
		boolean result = false;
		String name = usernameEdit.getText().toString().trim();
		String pwd = passwordEdit.getText().toString();
		String checknum = checkNumEdit.getText().toString().trim(); // 随机数

		if (TextUtils.isEmpty(name)) {// 用户名不为空
			Toast.makeText(this, getString(R.string.HSTR_NAME_EMPTY),Toast.LENGTH_LONG)
					.show();
		} else if (TextUtils.isEmpty(pwd)) {// 密码不为空
			Toast.makeText(this, getString(R.string.HSTR_PWD_EMPTY),Toast.LENGTH_LONG)
					.show();
		} else if (pwd != null && pwd.length() < 6) {// 密码长度不少于6位
			Toast.makeText(this, getString(R.string.HSTR_SIX_LIMIT),Toast.LENGTH_LONG)
					.show();
		} else if (TextUtils.isEmpty(checknum)) {// 随机数不为空
			Toast.makeText(this, getString(R.string.input_random_code),Toast.LENGTH_LONG)
					.show();
		} else if (name.length() > 20)
		{
			Toast.makeText(this, getString(R.string.name_too_long),Toast.LENGTH_LONG)
					.show();
		} else if (pwd.length() > 20)
		{
			Toast.makeText(this, getString(R.string.password_too_long),Toast.LENGTH_LONG)
					.show();
		}
		else {
			result = true;
		}

		return result;
	}
	
	/**
	 *检测手机号码输入的是否正确
	 */
	public CheckNumSender checkPhoneNum()
	{
        CheckNumSender sender = null;
        // Prefixes "+" and the current country code to the "tel" extra; country code 44 and tel
        // 7700900000 give +447700900000.
        String phoneNumber="+"+AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode() + getIntent().getStringExtra("tel");
		if (TextUtils.isEmpty(phoneNumber)) {
			toast.setText(getString(R.string.HSTR_PHONE_EMPTY));
			toast.show();
		} else if (!PhoneNumberHelper.checkPhoneNumber(phoneNumber)) {
			toast.setText(getString(R.string.HSTR_PHONE_WRONG_TYPE));
			toast.show();
		} else {
             // The captcha answer and its id come from the launching Intent; a sender is built
             // only when both are non-empty.
             String picnum = getIntent().getStringExtra("capnum");
             String picid =  getIntent().getStringExtra("capid");

			if (TextUtils.isEmpty(picnum)||TextUtils.isEmpty(picid)){
				toast.setText(getString(R.string.HSTR_PICNUM_WRONG));
				toast.show();
			} else {
                sender = new CheckNumSender(phoneNumber, picid, picnum);
			}
		}
        return sender;
	}
	
	public void getCheckNum(String url)
	{
        // Returns without sending anything when a check fails; checkPhoneNum has already shown the
        // reason.
        if (checkPhoneNum() != null){
            CheckNumSender phoneNumber = checkPhoneNum();
            if (restClientFactory!=null&&registerRestClient==null){
                registerRestClient = restClientFactory.registerRestClient();
            }
                getValidateCode(url, phoneNumber);
        }
	}


    @Background
    public void getValidateCode(String url, CheckNumSender phoneNum)
    {
        // The URL string only chooses between the normal and the voice REST method.
        if (url!=null&&!TextUtils.isEmpty(url)){

            try {
                if (url.equals("https://mobile.service.example:9443/users/codeGeneration")) {
                    registerRestClient.getValidateCodeNormal(phoneNum);
                } else if (url.equals("https://mobile.service.example:9443/users/codeGeneration?voice=1")) {
                    registerRestClient.getValidateCodeByVoice(phoneNum);
                }
                // Reached only when the call did not throw; after an exception the weak-network
                // toast is shown and the button stays enabled for another try.
                countDownTimer.start();
            } catch (Exception e) {
                e.printStackTrace();
                toast(getString(R.string.weak_net_connect));
            }
        }
    }


    @Background
    public void setRunnableForRegister(String name, String phoneNumber, String password,String  checknum)
    {
        // This prefixed number is the identifier sent with the registration call; the bare
        // phoneNumber argument goes into the MobileNumber record and the saved LoginBean.
        String phoneNo="+"+AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode()+ getIntent().getStringExtra("tel");

        UserProxy mUserProxy = new UserProxy();
        Profile mProfile = new Profile();
        ProfileName mProfileName = new ProfileName();
        mProfileName.setOrientalName(name);

        mProfile.setName(mProfileName);
        mUserProxy.setProfile(mProfile);

        MobileNumber mMobileNumber = new MobileNumber();
        mMobileNumber.setMobileNumber(phoneNumber);
        // The second entry of phone_key_type is used as the number's type.
        mMobileNumber.setType(getResources().getStringArray(R.array.phone_key_type)[1]);
        mMobileNumber.setAlpha2Code(AppGlobals.getCURRENT_COUNTRYBEAN().getCountryShortName());
        mMobileNumber.setCountryCode(AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode());

        List<MobileNumber> mobileNumbers = new ArrayList<>();
        mobileNumbers.add(mMobileNumber);
        mUserProxy.setMobileNumbers(mobileNumbers);

        // The request parts are keyed "jsonData", holding the serialized UserProxy, and
        // "password", holding the plain text.
        Map<String, TypedOutput> request = new HashMap<String, TypedOutput>();
        TypedOutput jsonData = JsonBodies.toJsonBody(mUserProxy);
        request.put("jsonData", jsonData);
        request.put("password", new TypedString(password));


        TypedString passwordTypedOutput = new TypedString(password);

        String BOARD = android.os.Build.BOARD;
        String BOOTLOADER = android.os.Build.BOOTLOADER;
        String BRAND = android.os.Build.BRAND;
        String DEVICE = android.os.Build.DEVICE;
        String HARDWARE = android.os.Build.HARDWARE;
        String MODEL = android.os.Build.MODEL;
        String PRODUCT = android.os.Build.PRODUCT;
        // On Android, os.version is the kernel version string, not the platform release.
        String systemVersion = System.getProperty("os.version");

        TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        String imsi_ids = tm.getSubscriberId();
        String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // A null or empty subscriber id is sent as "empty", so that argument is never blank.
        if(TextUtils.isEmpty(imsi_ids))
        {
            imsi_ids = "empty";
        }
        if (restClientFactory!=null&&userRestClient==null) {
            userRestClient = restClientFactory.userRestClient();
        }
        Response result=null;
        // A failed call is only logged, and execution continues to the parsing step.
        try {
            result = userRestClient.register(request, phoneNo,
                    checknum, BOARD, BOOTLOADER, BRAND, DEVICE,
                    HARDWARE, MODEL, PRODUCT, imsi_ids, deviceid, systemVersion);
        }catch (Exception e){
            e.printStackTrace();
        }

        NewLoginResult nlr = null;

        try {
            nlr = JsonBodies.getJsonBodyAs(result, NewLoginResult.class);
        } catch (ConversionException e) {
            if (e instanceof AuthTokenConversionException){
                AccountHelper.removeSyncAccount(this, PreferenceStore.getSystemConfigSetInstance(this));
            }else if (e instanceof ErrorCodeConversionException){
                toast(e.getMessage());
            }else {
                toast(getString(R.string.weak_net_connect));
            }
            return;
        }

        // A response without a user counts as a failure, and nothing is stored.
        if (nlr == null || nlr.getUser() == null) {
            toast(getString(R.string.weak_net_connect));
            return;
        }
        // Detaching the listener once the server has returned a user stops further taps on the
        // button from sending another registration.
        registButton.setOnClickListener(null);

        if(nlr != null && nlr.getUser() != null)
        {
            AppGlobals.setUSERPROXY(nlr.getUser(),getApplicationContext());
        }
        // The session token is read from the "token" response header and kept both in AppGlobals
        // and in the preferences, along with the password.
        AppGlobals.token = JsonBodies.getHeader("token",result);
                appPrefs.setToken(AppGlobals.token);
                appPrefs.setPassword(password);
                // The LoginBean holds the short country name, country code, bare number and
                // password; it and the user are serialized to JSON for setupCacheAndSycAccount.
                LoginBean loginBean = new LoginBean(new LoginMobileNumber(AppGlobals.getCURRENT_COUNTRYBEAN().getCountryShortName(), AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode(), phoneNumber), "", password);

                String rebackAnnotation = JsonUtils.creatJsonString(loginBean);
                String userName = JsonUtils.creatJsonString(nlr.getUser());

        AppContext app =(AppContext) getApplication();
        // Switches the app database to one named by the new user's uid before the account and
        // cache are set up.
        app.setDatabaseForName(AppGlobals.getUSERPROXY(this).getUid());

        setupCacheAndSycAccount(getApplicationContext(),rebackAnnotation,userName,AppGlobals.getTOKEN(getApplicationContext()),getClass().getName());

    }



	/**
	 * Drives the code button during the wait: disabled with a seconds label on each tick, enabled
	 * again with a request label when the countdown ends.
	 */
	public class CodeCountDownTimer extends CountDownTimer {

	    CodeCountDownTimer(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }

		@Override
		public void onTick(long millisUntilFinished) {

			checkButton.setEnabled(false);
            if (voiceMode){
                // Shows remaining whole seconds rounded up: 59400 ms gives 59.4, ceil 60.0, plus
                // 0.1 is 60.1, cast to 60; 58990 ms shows 59.
                checkButton.setText(getString(R.string.OP_checknumbtn_for_voice) +"("+
                        (int)(Math.ceil(millisUntilFinished/1000.0)+0.1)+
                        RegTwoActivity.this.getResources().getString(R.string.second));
            }else {
                checkButton.setText(getString(R.string.OP_checknumbtn) +"("+
                        (int)(Math.ceil(millisUntilFinished/1000.0)+0.1)+
                        RegTwoActivity.this.getResources().getString(R.string.second));

            }

			tickCount++;
		}

		@Override
		public void onFinish() {
            if (voiceMode){
                checkButton.setText(getString(R.string.OP_checknumbtn_for_voice));
            }else {
                checkButton.setText(getString(R.string.OP_checknumbtn));
            }
			// A tick in this or any earlier countdown replaces the mode label set just above with
			// the re-request label.
			if (tickCount > 0) {
				checkButton.setText(getString(R.string.re_get_validate_code));
			}
			checkButton.setEnabled(true);
            voiceValidateText.setEnabled(true);
		}

	}

    @UiThread
    protected void toast(String message) {

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // 0: 短信验证码, 1: 语音验证码, 2: 短信验证码并提供语音入口
    public void setUiByType(){
        // Values other than 0, 1 and 2 leave voiceMode and the views as inflated.
        if (invalidateType<0){
            return;
        }
        switch (invalidateType){
            case 0:
                voiceMode=false;
                break;
            case 1:
                voiceMode=true;
                checkButton.setText(getString(R.string.OP_checknumbtn_for_voice));
                break;
            case 2:
                voiceMode=false;
                if (voiceValidateLayout!=null){
                    voiceValidateLayout.setVisibility(View.VISIBLE);
                }
                // Type 2 shows the voice-link row and hides the top spacer image; unlike
                // voiceValidateLayout, marginTopImage is not null-checked and must exist in the
                // layout.
                marginTopImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
