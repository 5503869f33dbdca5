/*
 * First step of registration or password recovery, chosen by the intent action: the package name
 * plus ".regist" or ".findpassword". The user enters a phone number and the text of an image
 * captcha. getPicNumBG loads the captcha on a background thread and keeps its id in captchaId. On
 * Next, checkNumber checks the input locally and builds a CheckRequest. verifyRegistry sends it on
 * a background thread and makes sure validateType is known, then runIntent opens the matching
 * second step with the number, captcha and validation type. AndroidAnnotations runs @Background
 * methods off the main thread and posts @UiThread methods to it. The chosen country lives in the
 * shared AppGlobals country bean.
 */
package com.zalrotra.bluebean.activity.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.CountryListActivity;
import com.zalrotra.bluebean.activity.DealActivity;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseActivity;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.CaptchasResponseData;
import com.zalrotra.bluebean.entity.CheckNumSender;
import com.zalrotra.bluebean.entity.CountryBean;
import com.zalrotra.bluebean.rest.service.RegisterRestClient;
import com.zalrotra.bluebean.rest.service.RestService;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.PhoneNumberHelper;
import com.zalrotra.bluebean.utils.ThrottledClickListener;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * 注册界面的第一步.
 *
 */
@EActivity
public class CheckActivity extends TopBackBaseActivity {

//	当前实例
    public static Activity activeInstance ;

    /**
     * Injected by AndroidAnnotations. It supplies both the captcha client and the registration
     * client.
     */
    @Bean(RestService.class)
    public RestService restClientHolder;

    /**
     * Created lazily from restClientHolder, in getValidateType or verifyRegistry, whichever runs
     * first.
     */
    public RegisterRestClient registerClient;
    /**国别码显示用*/
    private TextView countryCodeText;
    /**国家名称显示用*/
    private TextView countryNameText;
    /**国家选择按钮*/
    private View countrySelectView;
    /**手机号输入框*/
    private EditText phoneEdit;
    /**提交注册信息*/
    private Button nextButton;
    /**用户协议显示&点击按钮*/
    private TextView dealLinkText;
    /**提示栏*/
    private TextView topTipsText;
    /**当前实例行为*/
    private String action;
    /**图片验证码信息*/
    // 图片验证码输入
    private EditText picCodeEdit;
    // 图片验证码图像显示
    private ImageView captchaImage;
    // 验证码图像加载缓冲菊花标志
    private ProgressBar captchaLoading;

    long startTime = 0;

    /**验证方式*/
    private int validateType = -1 ;
    /**
     * Id of the captcha now shown, set by getPicNumBG. checkNumber refuses to build a request
     * while it is null, because the typed code could not be matched to a captcha.
     */
    private String captchaId = null ;

    @Override
    protected void initData() {
        // Clearing in onDestroy happens only when the field still points here, so an older
        // instance never clears a newer one.
        activeInstance = this ;
        action = getIntent().getAction();
        // A missing action becomes "" so the later equals calls on action never meet null, and the
        // screen closes.
        if (TextUtils.isEmpty(action)) {
            action = "";
            finish();
        }
        setContentView(R.layout.activity_regone);
    }

    @Override
    protected void bindTopBar() {
        if (action.equals(getPackageName() + ".regist")) {

        }
        titleText.setText(getString(R.string.title_str_regist));
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckActivity.this.finish();
            }
        });
        // 获取验证类型
        getValidateType();
    }

    @Override
    protected void initBodyViews() {
        picCodeEdit = (EditText) findViewById(R.id.pic_num_edit);
        captchaImage = (ImageView) findViewById(R.id.imagechecknum);
        captchaLoading = (ProgressBar) findViewById(R.id.imageloading);
        captchaLoading.setVisibility(View.GONE);
        dealLinkText = (TextView) findViewById(R.id.tv_text_deal);
        countryCodeText = (TextView) findViewById(R.id.countrycode_tv);
        countryNameText = (TextView) findViewById(R.id.countryname);
        countrySelectView = findViewById(R.id.btncount);
        phoneEdit = (EditText) findViewById(R.id.number_edit);
        nextButton = (Button) findViewById(R.id.next);
        topTipsText = (TextView) findViewById(R.id.top_tips_check);
    }

    @Override
    protected void bindListeners() {
        // Both actions give Next the same handler. Only the title and the tips row differ. With
        // any other action Next gets no listener.
        if (action.equals(getPackageName() + ".regist")) {
            titleText.setText(getString(R.string.title_str_regist));
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppContext.isClickTooFast()) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard before validating. checkNumber returns null on bad
                        // input, and verifyRegistry then returns at once.
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        verifyRegistry(checkNumber());
                    }
                }

            });

        } else if (action.equals(getPackageName() + ".findpassword")) {
            titleText.setText(getString(R.string.find_pwd_title));
            topTipsText.setVisibility(View.INVISIBLE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppContext.isClickTooFast()) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        verifyRegistry(checkNumber());
                    }
                }

            });
        }

        // Tapping the captcha image loads a new captcha and a new captchaId.
        captchaImage.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onActivityOpenClick() {
                refreshCaptcha();
            }
        });

        countrySelectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppContext.isClickTooFast()) {
                    // The country chosen there is read back from AppGlobals in onResume.
                    openActivity(CountryListActivity.class, false, 1);
                }
            }
        });

        dealLinkText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CheckActivity.this, DealActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_stay);
            }
        });
    }

    /**
     * 刷新图像验证码
     */
    private void refreshCaptcha() {
        // Shows the spinner first. getPicNumBG hides it on failure, and setImageNum hides it once
        // Picasso finishes.
        captchaLoading.setVisibility(View.VISIBLE);
        getPicNumBG();
    }

    @Background
    protected void getPicNumBG() {
        CaptchasResponseData captchasResponseData = null;
        try {
            captchasResponseData = restClientHolder.captchasClient().getCaptcha();
        }
        catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The finally block handles both outcomes. A null response, from an exception or an
            // empty reply, only hides the spinner and leaves captchaId as it was.
            if (captchasResponseData != null) {
               captchaId = captchasResponseData.getId();
                setImageNum(captchasResponseData.getUrl());
            }
            else {
                failedImageNum();
            }
        }
    }

    @UiThread
    void failedImageNum(){
        captchaLoading.setVisibility(View.GONE);
    }

    /**
     * The spinner is hidden after success and after error alike, so a broken image never leaves it
     * running.
     */
    @UiThread
    protected void setImageNum(String picNumUrl) {
        Picasso.with(this).load(ImageFileUtils.getValidPicassoStr(picNumUrl)).into(captchaImage, new Callback() {
            @Override
            public void onSuccess() {
                captchaLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                captchaLoading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initFragments() {
        String phonenum = getIntent().getStringExtra("phone");
        if (TextUtils.isEmpty(phonenum))
        {
            phonenum = "";
        }
        phoneEdit.setText(phonenum);
        String defaultCountry = AppGlobals.getDefaultLocale(this);

        //只能支持两国，有待扩展
        if (AppGlobals.getCURRENT_COUNTRYBEAN() == null) {
            AppGlobals.setCURRENT_COUNTRYBEAN(new CountryBean());
        }
        // Only two countries are set up here. A null locale or "CN" gives China (+86), and any
        // other locale, such as "GB", gives the US (+1). Either way it overwrites the shared bean.
        if (defaultCountry != null && !defaultCountry.equals("CN"))
        {
            AppGlobals.getCURRENT_COUNTRYBEAN().setCountryCode("1");
            AppGlobals.getCURRENT_COUNTRYBEAN().setCountryName(getString(R.string.american));
            AppGlobals.getCURRENT_COUNTRYBEAN().setCountryShortName("US");
            countryCodeText.setText("+1");
        }
        else
        {
            AppGlobals.getCURRENT_COUNTRYBEAN().setCountryCode("86");
            AppGlobals.getCURRENT_COUNTRYBEAN().setCountryName(getString(R.string.china));
            AppGlobals.getCURRENT_COUNTRYBEAN().setCountryShortName("CN");
            countryCodeText.setText("+86");
        }

    }

    @Override
    protected void afterInit() {
        refreshCaptcha();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied each time this screen finishes. Passing 0 means no enter
        // animation for the screen below.
        overridePendingTransition(0,R.anim.new_bottom_pull);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the country from the shared bean on every resume, so a change made elsewhere
        // shows here, in the "(+code)" format.
        if (AppGlobals.getCURRENT_COUNTRYBEAN() != null)
        {
            countryNameText.setText(AppGlobals.getCURRENT_COUNTRYBEAN().getCountryName());
            countryCodeText.setText("(+"+AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode()+")");
        }

    }

    @Override
    protected void onDestroy() {
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }

    /********验证相关****************/

    /**
     * 验证手机号和图片验证码是否合法，不合法时返回null.
     */
    public CheckRequest checkNumber() {
        // Builds the full number from "+", the country code and the trimmed input. Code "1" and
        // input "5551234" give "+15551234".
        String phoneNumTempStr = phoneEdit.getText().toString().trim();
        String phoneNo = "+" + AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode() + phoneNumTempStr;
        // 本地简单号码验证
        if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(phoneNumTempStr)) {
            toast.setText(getString(R.string.HSTR_PHONE_EMPTY));
            toast.show();
            return null;
        } else if (!PhoneNumberHelper.checkPhoneNumber(phoneNo)) {
            toast.setText(getString(R.string.HSTR_PHONE_WRONG_TYPE));
            toast.show();
            return null;
        } else if (TextUtils.isEmpty(picCodeEdit.getText().toString().trim()) || captchaId == null) {
            toast.setText(getString(R.string.HSTR_PHONE_PIC_TYPE));
            toast.show();
            return null;
        }
        // Keeps both forms: the full number for the server request and the local number for the
        // next screen and the saved username.
        return new CheckRequest(phoneNo, phoneNumTempStr,captchaId ,picCodeEdit.getText().toString());
    }

    @UiThread
    public void runIntent(CheckRequest sender) {
        Intent intent = null;
        // Saves the local number without its country code as the username.
        appPrefs.setUsername(sender.number);
        if (action.equals(getPackageName() + ".regist")) {
            intent = new Intent(CheckActivity.this, RegTwoActivity_.class);

        } else if (action.equals(getPackageName()  + ".findpassword")) {
            intent = new Intent(CheckActivity.this, RecoverPassTwoActivity_.class);
        } else {
            finish();
        }
        intent.putExtra("tel", sender.number);
        intent.putExtra("capid", sender.captchaId);
        intent.putExtra("capnum", sender.captchaCode);
        intent.putExtra("theAction", action);
        // Passes validateType on. verifyRegistry only calls this once the value is no longer -1.
        intent.putExtra("INVALIDATE_TYPE", validateType);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_stay2);
    }

    @Background
    public void verifyRegistry(CheckRequest sender) {
        // null means checkNumber already showed why the input was refused.
        if (sender == null) return;
        if (restClientHolder != null) {
            if (registerClient == null) {
                registerClient = restClientHolder.registerRestClient();
            }

        }

        String packageName = getPackageName();

        try {
            showLoadingDia();
            // The action picks the server call: verifyRegistry for sign-up, verifyUser for
            // recovery. A failed check is expected to throw and land in the catch below.
            if (action.equals(packageName + ".regist")) {
                registerClient.verifyRegistry(sender.makeSender());
            } else if (action.equals(packageName + ".findpassword")) {
                registerClient.verifyUser(sender.makeSender());
            }
            closeLoadingDia();

            // 检查验证方式
            if (validateType == -1) {
                // If the earlier call from bindTopBar failed, the validation type is fetched once
                // more here before going on.
                try {
                    validateType = registerClient.getValidateType();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Without a validation type the next step cannot be set up, so the user gets the
            // network error and stays here.
            if (validateType == -1) {
                // 后台线程中不能直接创建Toast，交给UI线程显示
                toast(getResources().getString(R.string.http_error_tip));
            }
            else {
                runIntent(sender);
            }
        } catch (Exception e) {
            closeLoadingDia();
            e.printStackTrace();
            toast(getResources().getString(R.string.http_error_tip));
            // After a failed check a new captcha is loaded, still on this background thread, so
            // the user can try again with a fresh image.
            getPicNumBG();

        }

    }

    @UiThread
    public void showLoadingDia()
    {
        showLoadingDialog(getString(R.string.HSTR_HOLDING),this);
    }

    @UiThread
    public void closeLoadingDia()
    {
        closeLoadingDialog();
    }


    /**
     * 获取验证类型
     */
    @Background
    public void getValidateType() {
        // Called from bindTopBar. It runs in the background so the type is usually ready before
        // Next is pressed, and -1 means not yet known.
        if (restClientHolder != null) {
            if (registerClient == null) {
                registerClient = restClientHolder.registerRestClient();
            }
        }

        try {
            // On failure validateType stays -1, and verifyRegistry tries again.
            validateType = registerClient.getValidateType();
        } catch (Exception e1) {
            toast(getResources().getString(R.string.http_error_tip));
            e1.printStackTrace();
        }
    }

    /**
     * The method and the toast field share a name. This overload runs on the UI thread and puts
     * the text on the shared toast field.
     */
    @UiThread
    protected void toast(String str) {
        toast.setText(str);
        toast.show();
    }


    /**
     * Holds the data checkNumber has checked and passes it from the click to the background verify
     * and then to runIntent.
     */
    protected static class CheckRequest {
        String fullNumber;
        String number;
        String captchaId;
        String captchaCode;

        public CheckRequest(String fullNum, String num, String capid, String capnum) {
            fullNumber = fullNum;
            number = num;
            captchaId = capid;
            captchaCode = capnum;
        }

        public CheckNumSender makeSender() {
            // Only the full number goes to the server, together with the captcha id and the typed
            // code.
            return new CheckNumSender(fullNumber, captchaId, captchaCode);
        }
    }
}
