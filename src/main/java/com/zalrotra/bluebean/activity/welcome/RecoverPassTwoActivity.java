/*
 * Second step of password recovery: the user enters a new password and an SMS or voice
 * verification code for the phone number passed in the intent extras, then the new password is
 * submitted. The intent value INVALIDATE_TYPE decides the layout through setUiByType and the code
 * channel the resend button asks for. An SMS listener fills the code field when a matching message
 * arrives. Code requests and the password change run as AndroidAnnotations background methods, and
 * report back through the UI-thread toast method. A successful change also stores the returned
 * token, user and password and signs the account in.
 */
package com.zalrotra.bluebean.activity.welcome;

import android.content.Context;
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
import com.zalrotra.bluebean.entity.ChangePwdPostData;
import com.zalrotra.bluebean.entity.CheckNumSender;
import com.zalrotra.bluebean.entity.LoginBean;
import com.zalrotra.bluebean.entity.LoginMobileNumber;
import com.zalrotra.bluebean.entity.NewLoginResult;
import com.zalrotra.bluebean.rest.converter.AuthTokenConversionException;
import com.zalrotra.bluebean.rest.converter.ErrorCodeConversionException;
import com.zalrotra.bluebean.rest.robospice.JsonBodies;
import com.zalrotra.bluebean.rest.service.RegisterRestClient;
import com.zalrotra.bluebean.rest.service.RestClientFactory;
import com.zalrotra.bluebean.rest.service.RestService;
import com.zalrotra.bluebean.sms.SmsReceiver;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.PhoneNumberHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import retrofit.converter.ConversionException;

@EActivity
public class RecoverPassTwoActivity extends TopBackBaseActivity {

    /**
     * Raw text with no whitespace, enforced by the filter set in initFragments; checkElement
     * requires at least six characters.
     */
    private EditText passwordEdit;// 新密码
    private EditText checkNumEdit;// 验证码
    private Button checkButton;// 重新获取验证码
    private Button registButton;// 修改密码
    private Button showPasswordButton;// 是否显示密码
    private TextView topTipsView;

    private View namePanel;// 姓名栏

    /**
     * Created in initFragments with a 60 s total and 1 s ticks, started after each code request,
     * and cancelled in onDestroy.
     */
    private ValidateCodeTimer countDownTimer;

    /**
     * Counts every onTick call and is never reset, so once any countdown has ticked, each later
     * onFinish shows the re-get label.
     */
    private int tickCount = 0;
    private String pendingCode = "";

    SmsReceiver smsReceiver;

    // 语音验证
    private LinearLayout voiceValidateLayout;
    private TextView voiceValidateText;
    private ImageView marginTopImage;
    /**
     * Read from the intent in initFragments with a default of 2; any value other than 0, 1 or 2
     * leaves the resend button doing nothing.
     */
    public int invalidateType = -1;//0 为SMS 1 为voice
    /**
     * Set only by setUiByType: true for type 1, false for types 0 and 2, so type 2 resends by SMS
     * unless the voice link is used.
     */
    public boolean voiceMode = false;

    @Bean(RestService.class)
    public RestClientFactory restClientFactory;
    /**
     * Created lazily from restClientFactory by getCheckNum or changePassword before the first
     * request.
     */
    public RegisterRestClient restClient;

    /**
     * Shows the incoming SMS as a toast, then matches the whole message against the pattern: a
     * bracketed sender tag, six digits, a non-digit, and later the code keyword. For a message of
     * that tag followed by "123456," and the keyword, group 1 is "123456", which is written into
     * the code field and true is returned. A message that fails to match returns false and leaves
     * the field unchanged.
     */
    private boolean downloadApk(String smsString) {
        Toast.makeText(this, smsString + "", Toast.LENGTH_LONG).show();
        Pattern p = Pattern.compile("【示例科技】(\\d{6})\\D.*(验证码).*");
        Matcher m = p.matcher(smsString);
        boolean b = m.matches();
        try {
            if (b) {
                String checkcode = m.group(1);
                if (checkcode != null) {
                    checkNumEdit.setText(checkcode);
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * 启动短信监听器
     */
    @Override
    protected void onStart() {
        // Stops any receiver left from an earlier start before creating a new one, so only one
        // listener feeds the code field after the activity is restarted.
        super.onStart();
        // Create listener
        if (smsReceiver != null) {
            smsReceiver.stopReceiving();
        }
        smsReceiver = new SmsReceiver(this);

        smsReceiver.startReceiving(new SmsReceiver.SmsListener() {
            @Override
            public void onReceived(String from, String message) {
                // Every received SMS is passed to the parser whatever its sender; non-matching
                // messages only produce the toast.
                downloadApk(message);
            }
        });
    }

    /**
     * 停止短信监听器
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops later ticks from writing to the button of a destroyed
        // activity.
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
        titleText.setText(getString(R.string.find_pwd_title));
    }

    @Override
    protected void initBodyViews() {
        // The layout is shared with registration, so the button text, top tips and hidden name
        // panel below turn it into a change-password screen.
        passwordEdit = (EditText) findViewById(R.id.password_edt);
        checkNumEdit = (EditText) findViewById(R.id.checknum_edt);
        checkButton = (Button) findViewById(R.id.check_btn);
        registButton = (Button) findViewById(R.id.regist_btn);
        showPasswordButton = (Button) findViewById(R.id.showpw);

        // 语音控件
        voiceValidateLayout = (LinearLayout) findViewById(R.id.id_ll_voice_validate);
        voiceValidateText = (TextView) findViewById(R.id.id_tv_voice_validate);
        marginTopImage = (ImageView) findViewById(R.id.id_iv_margin_top);

        topTipsView = ((TextView) findViewById(R.id.top_tips));
        topTipsView.setText(getString(R.string.recover_tips_toptext));

        namePanel = findViewById(R.id.name_panel);
        namePanel.setVisibility(View.GONE);

        registButton.setText(getString(R.string.HSTR_CHANGE_PWD));

    }


    @Override
    public void finish() {
        super.finish();
        // Replaces the exit animation each time the activity closes, whichever way it closes.
        overridePendingTransition(0, R.anim.push2_right_out);
    }

    @Override
    protected void bindListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 1 always asks for a voice code and type 0 for SMS; type 2 follows
                // voiceMode, which setUiByType leaves false.
                if (invalidateType == 1){
                    getCheckNum("https://mobile.service.example:9443/users/MBSendCode/1");
                }else if (invalidateType == 0){
                    getCheckNum("https://mobile.service.example:9443/users/MBSendCode/0");
                }else if (invalidateType == 2){
                    if (voiceMode){
                        getCheckNum("https://mobile.service.example:9443/users/MBSendCode/1");
                    }else{
                        getCheckNum("https://mobile.service.example:9443/users/MBSendCode/0");
                    }
                }
            }
        });

        voiceValidateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(RecoverPassTwoActivity.this, getResources().getString(R.string.getting_voice_code),
                        Toast.LENGTH_LONG).show();
                // The voice link asks for the code through the path ending in 1, the same one type
                // 1 uses.
                getCheckNum("https://mobile.service.example:9443/users/MBSendCode/1");
            }
        });

        if (registButton != null) {
            registButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkElement()) {
                        // The phone number comes from the "tel" extra; changePassword builds its
                        // own number with the country code prefix.
                        changePassword(getIntent().getStringExtra("tel"), passwordEdit.getText().toString(),
                                checkNumEdit.getText().toString());
                    }
                }
            });
        }
        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts on the key release only, so one Enter press submits once and not again on
                // key-down; returning false lets the field still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {// 响应为回车事件。
                    if (checkElement()) {
                        changePassword(getIntent().getStringExtra("tel"), passwordEdit.getText().toString(),
                                checkNumEdit.getText().toString());
                    }
                }
                return false;
            }
        });


        showPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between hidden and visible password types by comparing the exact combined
                // flags, then moves the cursor to the end, because changing the input type resets
                // the selection.
                if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPasswordButton.setText(getString(R.string.hide));
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordButton.setText(getString(R.string.show));
                }
                Editable etext = passwordEdit.getText();
                Selection.setSelection(etext, etext.length());
            }
        });

    }

    @Override
    protected void initFragments() {
        // Depends on initBodyViews having already found the views, because setUiByType writes to
        // checkButton and the voice widgets.
        invalidateType = getIntent().getIntExtra("INVALIDATE_TYPE", 2);
        setUiByType();
        countDownTimer = new ValidateCodeTimer(60 * 1000L, 1000L);
        InputFilter filter = new InputFilter() {

            public CharSequence filter(CharSequence source,
                                       int start,
                                       int end,
                                       Spanned dest,
                                       int dstart,
                                       int dend) {
                // Rebuilds the inserted text without whitespace characters. Typing or pasting "ab
                // c" becomes "abc"; returning null when nothing was removed tells the framework to
                // accept the source as it is.
                StringBuilder sb = new StringBuilder(end - start);
                boolean modified = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isAllowedChar(c)) {
                        sb.append(c);
                    } else {
                        modified = true;
                    }
                }
                if (!modified) {
                    return null;
                } else {
                    // Spanned input is copied into a SpannableString so its styling spans carry
                    // over to the filtered text.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(sb);
                        TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                        return sp;
                    } else {
                        return sb;
                    }
                }
            }

            private boolean isAllowedChar(char c) {

                return !Character.isSpaceChar(c); //禁止空白字符

            }
        };
        // Setting filters replaces any filters the field had before, including ones from the
        // layout.
        passwordEdit.setFilters(new InputFilter[]{filter});
        // 强制使用密码输入模式
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }


    @Override
    protected void afterInit() {

    }

    /**
     * Checks run in order and stop at the first failure with its own toast: empty password,
     * password under six characters (for example "abc12"), then a code that is empty after
     * trimming. The password is not trimmed, so its length counts exactly what was typed.
     */
    public boolean checkElement() {
        String password = this.passwordEdit.getText().toString();
        String checknum = this.checkNumEdit.getText().toString().trim();


        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.HSTR_PWD_EMPTY), Toast.LENGTH_LONG).show();
            return false;
        } else if (password != null && password.length() < 6) {
            Toast.makeText(this, getString(R.string.HSTR_SIX_LIMIT), Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(checknum)) {
            Toast.makeText(this, getString(R.string.input_random_code), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;

    }


    /**
     * Builds a CheckNumSender from "+", the current country code and the "tel" extra, together
     * with the "capnum" and "capid" extras. It returns null after a toast when the number fails
     * PhoneNumberHelper or either extra is empty.
     */
    public CheckNumSender checkPhoneNum() {

        String phone = "+" + AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode() + getIntent().getStringExtra("tel");
        if (TextUtils.isEmpty(phone)) {
            toast.setText(getString(R.string.HSTR_PHONE_EMPTY));
            toast.show();
            return null;

        } else if (!PhoneNumberHelper.checkPhoneNumber(phone)) {

            toast.setText(getString(R.string.HSTR_PHONE_WRONG_TYPE));
            toast.show();
            return null;

        }
        String picnum = getIntent().getStringExtra("capnum");
        String picid = getIntent().getStringExtra("capid");
        if (TextUtils.isEmpty(picnum) || TextUtils.isEmpty(picid)) {
            toast.setText(getString(R.string.HSTR_PICNUM_WRONG));
            toast.show();

            return null;

        }
        CheckNumSender cns = new CheckNumSender(phone, picid, picnum);
        return cns;


    }

    /**
     * Runs the phone and extras check, creates the REST client if it is still missing, and then
     * starts the background request.
     */
    public void getCheckNum(String uri) {
        CheckNumSender numSender;
        if (checkPhoneNum() != null) {
            numSender = checkPhoneNum();
            if (restClientFactory != null && restClient == null) {
                restClient = restClientFactory.registerRestClient();
            }

            getValidateCode(uri, numSender);


        }

    }

    /**
     * Runs off the UI thread. The URI is matched only to pick the channel argument, 0 or 1, for
     * getCheckCodeForPwd. The countdown starts only after that call returns without throwing; any
     * exception leaves the button enabled and shows the weak-network toast instead.
     */
    @Background
    public void getValidateCode(String uri, CheckNumSender cns) {
        if (uri != null && !TextUtils.isEmpty(uri)) {
            try {
                if (uri.equals(
                        "https://mobile.service.example:9443/users/MBSendCode/0")) {
                    restClient.getCheckCodeForPwd(cns, 0);
                } else if (uri.equals(
                        "https://mobile.service.example:9443/users/MBSendCode/1")) {
                    restClient.getCheckCodeForPwd(cns, 1);
                }
                countDownTimer.start();

            } catch (Exception e) {
                e.printStackTrace();
                toast(getString(R.string.weak_net_connect));
            }
        }
    }

    @Background
    public void changePassword(String phoneNumber, String password, String checkNumber) {

        // The number sent to the server is "+", the country code and the "tel" extra, so it has
        // the same format checkPhoneNum validates.
        String phone = "+" + AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode() + getIntent().getStringExtra("tel");

        boolean isfinished = false;
        if (restClient == null) {
            restClient = restClientFactory.registerRestClient();
        }

        // Build fields, the kernel version, the SIM subscriber ID and ANDROID_ID are all passed to
        // changePwd alongside the post body.
        String BOARD = android.os.Build.BOARD; // 主板
        String BOOTLOADER = android.os.Build.BOOTLOADER; // 系统启动程序版本号
        String BRAND = android.os.Build.BRAND; // 系统定制商
        String DEVICE = android.os.Build.DEVICE;
        String HARDWARE = android.os.Build.HARDWARE;
        String MODEL = android.os.Build.MODEL;
        String PRODUCT = android.os.Build.PRODUCT;
        String version = System.getProperty("os.version"); // 版本号

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imsi_ids = telephonyManager.getSubscriberId();

        String deviceid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);


        retrofit.client.Response registryResponse = null;
        ChangePwdPostData changePwdPostData = new ChangePwdPostData(phone, password, checkNumber);
        try {
            registryResponse = restClient.changePwd(changePwdPostData, BOARD,
                    BOOTLOADER,
                    BRAND,
                    DEVICE,
                    HARDWARE,
                    MODEL,
                    PRODUCT,
                    imsi_ids,
                    deviceid,
                    version
            );
            // Set only when changePwd returned without throwing, so the finally block parses a
            // response only in that case.
            isfinished = true;
        } catch (Exception e) {
            isfinished = false;
            e.printStackTrace();
            toast(getString(R.string.weak_net_connect));
        } finally {
            if (isfinished) {
                boolean isSuccess = false;
                NewLoginResult registerResult = null;
                try {
                    // The body is parsed into NewLoginResult. A ConversionException decides the
                    // outcome by subtype: an auth-token failure removes the synced account, an
                    // error-code failure shows the server's message, and any other shows the
                    // weak-network toast.
                    registerResult = JsonBodies.getJsonBodyAs(registryResponse, NewLoginResult.class);
                    toast(getString(R.string.change_pwd_success));
                    isSuccess = true;
                } catch (ConversionException e) {
                    isSuccess = false;
                    if (e instanceof AuthTokenConversionException) {
                        AccountHelper.removeSyncAccount(this, PreferenceStore.getSystemConfigSetInstance(this));
                    } else if (e instanceof ErrorCodeConversionException) {
                        toast(e.getMessage());
                    } else {
                        toast(getString(R.string.weak_net_connect));
                    }
                } finally {
                    if (isSuccess) {
                        // The new token is read from the response "token" header and kept both in
                        // AppGlobals and in preferences, together with the new password.
                        AppGlobals.token = JsonBodies.getHeader("token", registryResponse);
                        appPrefs.setToken(AppGlobals.token);
                        appPrefs.setPassword(password);
                        // Removing the click listener stops a second submission after success; the
                        // Enter key listener on the password field is left in place.
                        registButton.setOnClickListener(null);
                        if (registerResult != null) {
                            if (registerResult.getUser() != null) {
                                AppGlobals.setUSERPROXY(registerResult.getUser(), getApplicationContext());
                            }

                        }

                        // 如果是修改密码成功 则顺便登录
                        String accountString = JsonUtils.creatJsonString(new LoginBean(new LoginMobileNumber(AppGlobals.getCURRENT_COUNTRYBEAN().getCountryShortName(), AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode(), phone), "", password));
                        // The login JSON and the user JSON are prepared for
                        // setupCacheAndSycAccount, which receives them with the token and this
                        // class name to sign the account in.
                        String userProxyJson = JsonUtils.creatJsonString(registerResult.getUser());
                        AppContext dbContext = (AppContext) (RecoverPassTwoActivity.this).getApplication();
                        // The user database is switched to the uid now held in AppGlobals before
                        // the account and cache are set up.
                        dbContext.setDatabaseForName(AppGlobals.getUSERPROXY(RecoverPassTwoActivity.this).getUid());
                        setupCacheAndSycAccount(getApplicationContext(), accountString, userProxyJson, AppGlobals.getTOKEN(getApplicationContext()), RecoverPassTwoActivity.this.getClass().getName());
                    }
                }

            }
        }

    }

    /**
     * Marked for the UI thread so the background methods can show toasts.
     */
    @UiThread
    protected void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

    }

    /*
   * 60s 为总时间 1s为一个run
   */
    public class ValidateCodeTimer extends CountDownTimer {

        /**
         * The first argument is the total time and the second the tick interval, both in
         * milliseconds.
         */
        ValidateCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Keeps the button disabled and shows the seconds left, rounded up. At 58400 ms, 58.4
         * becomes 59 after ceil, and 59.1 is cast down to 59; the added 0.1 makes sure a whole
         * value such as 59.0 cannot be cast down to 58.
         */
        @Override public void onTick(long millisUntilFinished) {
            checkButton.setEnabled(false);
            if (voiceMode) {
                checkButton.setText(
                    getString(R.string.OP_checknumbtn_for_voice)
                        + "("
                        + (int) (Math.ceil(millisUntilFinished / 1000.0) + 0.1)
                        + RecoverPassTwoActivity.this.getResources().getString(R.string.second));
            } else {
                checkButton.setText(
                    getString(R.string.OP_checknumbtn)
                        + "("
                        + (int) (Math.ceil(millisUntilFinished / 1000.0) + 0.1)
                        + RecoverPassTwoActivity.this.getResources().getString(R.string.second));
            }
            tickCount++;
        }

        /**
         * Sets the channel label first, then replaces it with the re-get label whenever tickCount
         * is positive, so the channel label stays only if the timer never ticked.
         */
        @Override public void onFinish() {
            if (voiceMode) {
                checkButton.setText(getString(R.string.OP_checknumbtn_for_voice));
            } else {
                checkButton.setText(getString(R.string.OP_checknumbtn));
            }
            if (tickCount > 0) {
                checkButton.setText(getString(R.string.re_get_validate_code));
            }
            checkButton.setEnabled(true);
            // Also enables the voice link, which nothing in the countdown disables.
            voiceValidateText.setEnabled(true);
        }
    }

    /**
     * 按 invalidateType 设置界面：
     * 0 为短信验证 1 为语音验证 2 显示语音验证入口
     */
    public void setUiByType() {
        // Type 0 keeps the default SMS texts, type 1 switches the button to the voice label, and
        // type 2 shows the voice-code layout and hides the top margin image; negative and other
        // values change nothing.
        if (invalidateType >= 0) {
            switch (invalidateType) {
                case 0:
                    voiceMode = false;
                    break;
                case 1:
                    voiceMode = true;
                    checkButton.setText(getString(R.string.OP_checknumbtn_for_voice));
                    break;
                case 2:
                    voiceMode = false;
                    if (voiceValidateLayout != null) {
                        voiceValidateLayout.setVisibility(View.VISIBLE);
                    }
                    marginTopImage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

    }
}
