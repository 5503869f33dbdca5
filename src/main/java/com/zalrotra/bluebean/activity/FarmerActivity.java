/*
 * Shows one employee's card and department path on an Android screen. After the views are bound,
 * it reads the "id" extra and draws any cached record from EmpCache. When an id is present it then
 * fetches the record from the server, writes it back to the cache and redraws. The employee and
 * path are shared through AppGlobals.currentEmployee and AppGlobals.departments, which the drawing
 * methods, the edit button and onActivityResult all read. When the card's owner is the signed-in
 * user, an edit button opens EditCardActivityNew, and a successful result redraws and re-caches
 * the card.
 */
package com.zalrotra.bluebean.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.cache.emp.EmpCache;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.DepartmentProxy;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.EmployeeAndDepartment;
import com.zalrotra.bluebean.entity.EmployeeProxy;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.TelephoneNumber;
import com.zalrotra.bluebean.entity.ThirdPartyAccount;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.widget.FlowLayout;
import com.zalrotra.bluebean.widget.gallery.GalleryLauncher;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;
import com.zalrotra.bluebean.widget.swipe.SwipeBackLayout;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

@EActivity(R.layout.activity_farmer)
public class FarmerActivity extends SwipeBackFragmentActivity {

    /**
     * Holds one cell per department level below the root, rebuilt by setPathIn on every redraw.
     */
    @ViewById(R.id.flowlay)
    protected FlowLayout pathLayout;

    /**
     * Reads as the employee's name followed by T_de and T_struct. It is rewritten by newsetCard,
     * by onEnd and by onActivityResult.
     */
    @ViewById(R.id.zuzhijiagou)
    protected TextView structureText;

    @ViewById(R.id.top_title_textView1)
    protected TextView titleText;

    /**
     * Stays as laid out unless onEnd finds the card belongs to the current user. It then becomes a
     * visible edit button.
     */
    @ViewById(R.id.right_top_imageView1)
    protected Button rightButton;

    @ViewById(R.id.back_top_imageView1)
    protected ImageView backImage;

    @ViewById(R.id.biz_photo)
    protected ImageView photoView;

    @ViewById(R.id.biz_name)
    protected TextView nameText;

    @ViewById(R.id.biz_custom_text1)
    protected TextView customText1;

    @ViewById(R.id.biz_custom_text2)
    protected TextView customText2;

    /**
     * Hidden as a whole when the employee has no mobile numbers, no telephone numbers and no
     * emails.
     */
    @ViewById(R.id.number_and_email_layout)
    protected LinearLayout numberAndEmailLayout;

    @ViewById(R.id.number_layout)
    protected RelativeLayout numberLayout;

    @ViewById(R.id.number_content)
    protected LinearLayout numberContent;

    @ViewById(R.id.email_layout)
    protected RelativeLayout emailLayout;

    @ViewById(R.id.email_content)
    protected LinearLayout emailContent;

    @ViewById(R.id.account_layout)
    protected LinearLayout accountLayout;

    @ViewById(R.id.account_content)
    protected LinearLayout accountContent;

    @ViewById(R.id.profile_layout)
    protected LinearLayout profileLayout;

    @ViewById(R.id.profile_content)
    protected LinearLayout profileContent;

    @ViewById(R.id.cp_remark)
    protected TextView remarkText;

    /**
     * Made visible only when setCard receives a null employee.
     */
    @ViewById(R.id.thetipdialog)
    protected LinearLayout tipDialog;

    @ViewById(R.id.refreshlayout)
    protected PullToRefreshLayout refreshLayout;

    private SwipeBackLayout swipeBackLayout;

    private String employeeId;
    /**
     * True only if the cache held an employee when the screen loaded. After a successful fetch it
     * selects EmpCache.updateEmp over EmpCache.addEmp.
     */
    private boolean employeeCached = false;
    /**
     * Set true in onEnd when the employee's ownerId equals the signed-in user's uid.
     */
    private boolean isOwnCard = false;

    @Click(R.id.back_top_imageView1)
    protected void onBackClick() {
        finish();
    }

    @AfterViews
    protected void initTitle() {
        // Default title. onEnd replaces it with T_mydetail when the card is the user's own.
        titleText.setText(getString(R.string.T_empdetail));
    }

    /**
     * Overrides the base hook with an empty body, so intents handed to it are ignored on this
     * screen.
     */
    @Override
    public void handleBizcardReceiver(Intent intent) {
    }

    @AfterViews
    protected void initSwipeBack() {
        // 获取底层滑动布局，触摸拖动的区域设为最大
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(1);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The edge size is in pixels, taken from the default display's full width.
        swipeBackLayout.setEdgeSize(metric.widthPixels);

    }

    @AfterViews
    protected void loadEmployee() {
        // When the extra is missing, employeeId is null and fetchEmployee sends no request.
        employeeId = getIntent().getStringExtra("id");
        EmployeeAndDepartment ead = EmpCache.getEmp(employeeId, getContentResolver());
        // A cache hit needs both the record and its employee. A record with a null employee counts
        // as a miss.
        if (ead != null && ead.getEmployee() != null) {
            employeeCached = true;
            // The globals are set before newsetCard runs, because newsetCard builds the structure
            // text from AppGlobals.currentEmployee rather than from its argument.
            AppGlobals.currentEmployee = ead.getEmployee();
            AppGlobals.departments = ead.getPath();
            newsetCard(AppGlobals.currentEmployee);
            setPath(AppGlobals.departments);
        } else {
            // The globals are shared, so clearing them keeps onEnd's ownership check and the edit
            // button from using an employee left by an earlier screen.
            AppGlobals.currentEmployee = null;
            AppGlobals.departments = null;
        }

        // The fetch also runs after a cache hit. The cached card shows first and is replaced when
        // the server answers.
        fetchEmployee();
    }

    /*
     * 获取 员工
     */

    private void fetchEmployee() {
        if (employeeId != null) {
            // Issues a GET with the employee id appended to the path. The response is parsed into
            // a ResultBean and delivered to the callbacks below.
            HttpManager.getInstance(this).get(this,
                    "https://mobile.cardservice.example:9443/mybiz/employees/MBGetEmployee/" + this.employeeId, new RequestParams(), new ResponseHandler(ResultBean.class) {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The loading dialog opened here is closed separately in the success
                            // branch, the error-code branch and onFail.
                            showLoadingDialog(getResources().getString(R.string.HSTR_HOLDING), FarmerActivity.this);
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            super.onSuccess(obj);
                            ResultBean rb = (ResultBean) obj;
                            // The result is parsed only when the code is 0. Any other code shows
                            // the limit_to_read toast.
                            if (rb.getCode() == 0) {
                                EmployeeAndDepartment e = JsonUtils.getBean(rb.getResult(), EmployeeAndDepartment.class);
                                // A missing bean or a bean without an employee closes the screen,
                                // even when a cached card is already on display.
                                if (e == null) {
                                    finish();
                                    return;
                                }
                                if (e.getEmployee() == null) {
                                    finish();
                                    return;
                                }
                                // The cache key is read again from the "id" extra, the same value
                                // stored in employeeId.
                                if (employeeCached) {
                                    EmpCache.updateEmp(getIntent().getStringExtra("id"), e.getEmployee(), e.getPath(), FarmerActivity.this.getContentResolver());
                                } else {
                                    EmpCache.addEmp(getIntent().getStringExtra("id"), e.getEmployee(), e.getPath(), FarmerActivity.this.getContentResolver());
                                }
                                // The global is updated before newsetCard for the same reason as
                                // in loadEmployee: the structure text reads the global.
                                AppGlobals.currentEmployee = e.getEmployee();
                                newsetCard(AppGlobals.currentEmployee);
                                AppGlobals.departments = e.getPath();
                                setPath(e.getPath());
                                closeLoadingDialog();

                            } else {
                                // A non-zero code keeps whatever card is already shown, the cached
                                // one or none.
                                Toast.makeText(FarmerActivity.this, getString(R.string.limit_to_read), Toast.LENGTH_LONG).show();
                                closeLoadingDialog();
                            }

                        }

                        @Override
                        public void onFail(Object obj) {
                            super.onFail(obj);
                            // onFail's argument is cast to AppException without a check, and the
                            // error is passed to the inherited handleExpection.
                            AppException app = (AppException) obj;
                            handleExpection(app);
                            closeLoadingDialog();
                        }

                        @Override
                        public void onEnd() {
                            super.onEnd();
                            // Checks whatever employee AppGlobals holds at this point, fetched or
                            // cached. A null employee or null ownerId skips the owner view.
                            if (AppGlobals.currentEmployee != null && AppGlobals.currentEmployee.getOwnerId() != null && AppGlobals.currentEmployee.getOwnerId().equals(AppGlobals.getUSERPROXY(getApplicationContext()).getUid())) {
                                rightButton.setVisibility(View.VISIBLE);
                                titleText.setText(getString(R.string.T_mydetail));
                                isOwnCard = true;
                                rightButton.setText(getString(R.string.T_edit));
                                structureText.setText(EmployeeProxy.getName(AppGlobals.currentEmployee) + getString(R.string.T_de) + getString(R.string.T_struct));
                                // The listener reads AppGlobals.currentEmployee only when tapped,
                                // so it always sends the employee held at click time.
                                rightButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(FarmerActivity.this, EditCardActivityNew.class);
                                        // The editor receives a BizCardProxy built from the
                                        // current employee's profile, numbers, emails, addresses,
                                        // third-party accounts, ids and timestamp. The "isEmp"
                                        // flag is set to true.
                                        intent.putExtra("empbiz", new BizCardProxy(false, AppGlobals.currentEmployee.getContextId(), AppGlobals.currentEmployee
                                                .getOwnerId(), false, AppGlobals.currentEmployee.getTimeStamp(), AppGlobals.currentEmployee.getProfile(), null, AppGlobals.currentEmployee
                                                .getMobileNumbers(), AppGlobals.currentEmployee.getEmails(), AppGlobals.currentEmployee.getAddresses(), AppGlobals.currentEmployee
                                                .getThirdPartyAccounts(), AppGlobals.currentEmployee.getId()));
                                        intent.putExtra("isEmp", true);
                                        // Request code 34245 is the value onActivityResult matches
                                        // to recognise a return from the editor.
                                        FarmerActivity.this.startActivityForResult(intent, 34245);
                                        // Called right after startActivityForResult so the push-in
                                        // animation applies to this transition.
                                        FarmerActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
                                    }
                                });
                            }
                        }

                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the edit launch is handled here. Other request codes fall through
        // with no effect.
        if (requestCode == 34245) {
            if (resultCode == RESULT_OK) {
                // The result Intent is not read. The card is redrawn from
                // AppGlobals.currentEmployee as it stands after the editor returns.
                newsetCard(AppGlobals.currentEmployee);
                structureText.setText(EmployeeProxy.getName(AppGlobals.currentEmployee) + getString(R.string.T_de) + getString(R.string.T_struct));
                // The cache is updated under the same "id" key, together with the department path
                // held in AppGlobals.
                EmpCache.updateEmp(getIntent().getStringExtra("id"), AppGlobals.currentEmployee, AppGlobals.departments, getContentResolver());
            }
        }
    }

    /*
     * 设置名片
     */

    public void newsetCard(EmployeeProxy ep) {
        // setCard draws from the argument, but the next line builds the structure text from the
        // global. Every shown caller passes AppGlobals.currentEmployee, so the two match.
        setCard(ep);

        structureText.setText(EmployeeProxy.getName(AppGlobals.currentEmployee) + getString(R.string.T_de) + getString(R.string.T_struct));

    }

    public void setCard(EmployeeProxy ep) {
        // Only the tip panel is changed here. Views drawn for an earlier employee keep their
        // content.
        if (ep == null) {
            // With no employee, only the tip panel is shown.
            tipDialog.setVisibility(View.VISIBLE);

        } else {
            EmployeeProxy contactProxy = ep;
            String photoUrl = null;
            final String fphoto;
            try {
                // Any null link in the profile, photo or URL chain throws. The exception is
                // swallowed and photoUrl stays null.
                photoUrl = contactProxy.getProfile().getPhoto().giveBestUrlForOrigin();
            } catch (Exception e) {
                // no photo on the profile
            } finally {
                // Runs whether or not the lookup threw. getValidPicassoStr returns "noURL" when it
                // has no usable address.
                fphoto = ImageFileUtils.getValidPicassoStr(photoUrl);
                // With a usable URL, tapping the photo opens the gallery showing that single
                // image.
                if (!fphoto.equals("noURL")) {
                    photoView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            GalleryLauncher.showInActivity(FarmerActivity.this, new String[] { fphoto });
                        }
                    });
                } else {
                    // 如果没有头像URL，显示默认头像
                    try {
                        // The fallback background is picked by ResourceUtils.resourceId from the
                        // employee id. Without an id, a random number string is passed instead, so
                        // the pick can change on each draw.
                        photoView.setBackgroundResource(ResourceUtils.resourceId(contactProxy.getId() == null ? (Math.random() + "") : contactProxy.getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Picasso is called with fphoto in both branches above. The image is resized to
            // photo_cardfrag, center-cropped and clipped by CircleTransform into photoView.
            Picasso.with(this).load(fphoto).placeholder(R.drawable.create_avatar_trans).resizeDimen(R.dimen.photo_cardfrag, R.dimen.photo_cardfrag)
                    .centerCrop().transform(new CircleTransform()).into(photoView);

            String username;
            try {
                // A null name or any exception while reading the profile leaves the name empty
                // instead of failing the draw.
                username = Profile.giveName(contactProxy.getProfile());
                if (username == null) {
                    username = "";
                }
            } catch (Exception e) {
                username = "";
            }
            nameText.setText(username);

            String cusTemp2;
            // isCusTemp2 becomes true only after the job text has been set. The catch and finally
            // blocks both blank customText2 when it is still false, so a failure at any step shows
            // an empty job line.
            boolean isCusTemp2 = false;
            try {
                cusTemp2 = Profile.makeJobString(contactProxy.getProfile().getJob());
                if (cusTemp2 == null) {
                    cusTemp2 = "";
                }
                isCusTemp2 = true;
                customText2.setText(cusTemp2);
            } catch (Exception e) {
                if (!isCusTemp2) {
                    cusTemp2 = "";
                    customText2.setText(cusTemp2);
                }
            } finally {
                if (!isCusTemp2) {
                    cusTemp2 = "";
                    customText2.setText(cusTemp2);
                }
            }

            // Index 0 labels mobile rows and index 1 labels telephone rows, so the array needs at
            // least two entries.
            String[] phonekeyType = getResources().getStringArray(R.array.phone_key_type);

            List<MobileNumber> numlist = contactProxy.getMobileNumbers();
            List<Email> emaillist = contactProxy.getEmails();
            List<TelephoneNumber> phoneNumbers = contactProxy.getPhoneNumbers();
            // Each list counts as empty when it is null or has no elements. The three flags decide
            // which sections are shown.
            boolean muemepty = (numlist == null || numlist.size() == 0) ? true : false;
            boolean mailempty = (emaillist == null || emaillist.size() == 0) ? true : false;
            boolean phoneempty = (phoneNumbers == null || phoneNumbers.size() == 0) ? true : false;
            if (muemepty && mailempty && phoneempty) {
                numberAndEmailLayout.setVisibility(View.GONE);
            } else {
                numberAndEmailLayout.setVisibility(View.VISIBLE);
                // Cleared before refilling because setCard can run several times on one screen:
                // from the cache, from the fetch and after an edit. Without this, rows would be
                // duplicated.
                numberContent.removeAllViews();
                if (muemepty && phoneempty) {
                    numberLayout.setVisibility(View.GONE);
                } else {
                    numberLayout.setVisibility(View.VISIBLE);

                    if (!muemepty) {
                        for (MobileNumber mn : numlist) {
                            // A card with no owner, or owned by the signed-in user, gets rows
                            // without a button. Anyone else's card gets a call button on each row.
                            if (contactProxy.getOwnerId() == null || AppGlobals.getUSERPROXY(this).getUid().equals(contactProxy.getOwnerId())) {
                                // The continue skips the call-button row, so each number is added
                                // only once.
                                numberContent.addView(new DetailRow(phonekeyType[0], mn.giveBestE164Num(), DetailRow.WRITEOPTION).buildView());
                                continue;
                            }
                            numberContent.addView(new DetailRow(phonekeyType[0], mn.giveBestE164Num(), DetailRow.CALLBUTTON).buildView());
                        }
                    }
                    if (!phoneempty) {
                        for (TelephoneNumber tm : phoneNumbers) {
                            if (contactProxy.getOwnerId() == null || AppGlobals.getUSERPROXY(this).getUid().equals(contactProxy.getOwnerId())) {
                                numberContent.addView(new DetailRow(phonekeyType[1], tm.getE164Number(), DetailRow.WRITEOPTION).buildView());
                                continue;
                            }
                            numberContent.addView(new DetailRow(phonekeyType[1], tm.getE164Number(), DetailRow.CALLBUTTON).buildView());
                        }
                    }
                }
                // A stored type equal to emailKeyTypeUs[0] or [1] is shown as the label at the
                // same index in emailKeyType.
                String[] emailKeyType = getResources().getStringArray(R.array.email_key_type);
                String[] emailKeyTypeUs = getResources().getStringArray(R.array.email_key_type_us);
                String emailTypeStr = null;
                // Uses the same emptiness test as mailempty.
                if (emaillist == null || emaillist.size() <= 0) {
                    emailLayout.setVisibility(View.GONE);
                } else {
                    emailLayout.setVisibility(View.VISIBLE);
                    emailContent.removeAllViews();
                    for (Email el : emaillist) {
                        // Byte count differs from char count when the type has characters the
                        // default charset encodes in more than one byte. For example, "work" is 4
                        // bytes and 4 chars and goes to the lookup, while a type containing "é" is
                        // shown as stored. A null or empty type becomes email_default.
                        if (TextUtils.isEmpty(el.getType()) || el.getType().getBytes().length != el.getType().length()) {
                            emailTypeStr = el.getType();
                            if (TextUtils.isEmpty(emailTypeStr)) {
                                emailTypeStr = getResources().getString(R.string.email_default);
                            }
                        } else {
                            if (el.getType().equals(emailKeyTypeUs[0])) {
                                emailTypeStr = emailKeyType[0];
                            } else if (el.getType().equals(emailKeyTypeUs[1])) {
                                emailTypeStr = emailKeyType[1];
                            } else {
                                emailTypeStr = el.getType();
                            }
                        }
                        // Same ownership rule as the number rows. A non-owner's card gets an email
                        // button on each row.
                        if (contactProxy.getOwnerId() == null || AppGlobals.getUSERPROXY(this).getUid().equals(contactProxy.getOwnerId())) {
                            emailContent.addView(new DetailRow(emailTypeStr, el.getEmail(), DetailRow.WRITEOPTION).buildView());
                            continue;
                        }
                        emailContent.addView(new DetailRow(emailTypeStr, el.getEmail(), DetailRow.EMAILBUTTON).buildView());
                    }
                }
            }
            Profile pro = contactProxy.getProfile();
            boolean haveData = false;
            // haveData records whether any gender, birthday or address row was added. It alone
            // decides whether the profile section shows.
            profileContent.removeAllViews();
            // Only "1" and "2" add a gender row. Any other value, or a null profile, adds nothing.
            if (pro != null && pro.getGender() != null) {
                if (pro.getGender().equals("1")) {
                    profileContent.addView(new DetailRow(getString(R.string.add_sex), getString(R.string.HSTR_IND_GEN_M), DetailRow.UNOPTION).buildView());
                    haveData = true;
                } else if (pro.getGender().equals("2")) {
                    profileContent.addView(new DetailRow(getString(R.string.add_sex), getString(R.string.HSTR_IND_GEN_W), DetailRow.UNOPTION).buildView());
                    haveData = true;
                }
            }
            // A birthdate of exactly 0 is treated as unset, and values at or below the lower bound
            // are skipped as well.
            if (pro != null && pro.getBirthdate() > -7000000000000L && pro.getBirthdate() != 0) {
                profileContent.addView(new DetailRow(getString(R.string.add_birthday), DateUtils.longTodate(pro.getBirthdate()), DetailRow.UNOPTION)
                        .buildView());
                haveData = true;
            }

            String[] addressKeyType = getResources().getStringArray(R.array.address_key_type);
            String[] addressKeyTypeUs = getResources().getStringArray(R.array.address_key_type_us);
            String addressTypeStr = null;
            List<Address> addlist = contactProxy.getAddresses();
            if (addlist != null && addlist.size() > 0) {
                for (Address ad : addlist) {
                    // Address labels follow the same rule as email labels, with actaddress as the
                    // default for a null or empty type.
                    if (TextUtils.isEmpty(ad.getType()) || ad.getType().getBytes().length != ad.getType().length()) {
                        addressTypeStr = ad.getType();
                        if (TextUtils.isEmpty(addressTypeStr)) {
                            addressTypeStr = getResources().getString(R.string.actaddress);
                        }
                    } else {
                        if (ad.getType().equals(addressKeyTypeUs[0])) {
                            addressTypeStr = addressKeyType[0];
                        } else if (ad.getType().equals(addressKeyTypeUs[1])) {
                            addressTypeStr = addressKeyType[1];
                        } else {
                            addressTypeStr = ad.getType();
                        }
                    }
                    // Only line1 of each address is shown, and it never gets a button.
                    profileContent.addView(new DetailRow(addressTypeStr, ad.getLine1(), DetailRow.UNOPTION).buildView());
                    haveData = true;
                }
            }
            if (haveData) {
                profileLayout.setVisibility(View.VISIBLE);
            } else {
                profileLayout.setVisibility(View.GONE);
            }
            List<ThirdPartyAccount> tpalist = contactProxy.getThirdPartyAccounts();
            if (tpalist == null || tpalist.size() <= 0) {
                accountLayout.setVisibility(View.GONE);
            } else {
                accountLayout.setVisibility(View.VISIBLE);
                // Every third-party account row gets no button whoever owns the card. The label
                // comes from NContactProxy.giveThirdType.
                accountContent.removeAllViews();
                for (ThirdPartyAccount tpa : tpalist) {
                    accountContent.addView(new DetailRow(NContactProxy.giveThirdType(tpa, this), tpa.getThirdPartyId(), DetailRow.WRITEOPTION).buildView());
                }
            }
            // Reset on each draw so an earlier employee's remark is not left behind. It is
            // replaced only by a non-empty remark.
            remarkText.setText(getString(R.string.no_remark));
            if (contactProxy.getProfile() != null) {
                String remark = contactProxy.getProfile().getRemarks();
                if (remark != null && !remark.isEmpty()) {
                    remarkText.setText(remark);
                }
            }

        }
    }

    /*
     * 详情显示的每一栏
     */

    class DetailRow {

        /**
         * A null typeText hides the label. Otherwise the label shows the text with ": " appended.
         */
        String typeText;
        String contentText;
        /**
         * Holds one of the four constants at the end of the class and decides which button, if
         * any, the row shows.
         */
        int kind;
        /**
         * Filled on the first buildView call. Later calls return the same view without inflating
         * again.
         */
        private View rootView;

        public DetailRow(String type, String content, int datatype) {
            typeText = type;
            contentText = content;
            kind = datatype;
        }

        public View buildView() {
            if (rootView != null) {
                return rootView;
            } else {
                // Inflated with no parent. The caller attaches the view with addView.
                rootView = LayoutInflater.from(FarmerActivity.this).inflate(R.layout.contact_detail_item, null);

                TextView viewType = (TextView) rootView.findViewById(R.id.detail_type);
                TextView viewContent = (TextView) rootView.findViewById(R.id.detail_number);
                ImageView viewBtn = (ImageView) rootView.findViewById(R.id.detail_btn);

                if (typeText == null) {
                    viewType.setVisibility(View.GONE);
                } else {
                    viewType.setText(typeText + ": ");
                }
                // A null content hides the text and skips the switch, so the button keeps whatever
                // the layout gives it.
                if (contentText == null) {
                    viewContent.setVisibility(View.GONE);
                } else {
                    viewContent.setText(contentText);
                    // CALLBUTTON and EMAILBUTTON set an icon and a click action. WRITEOPTION and
                    // UNOPTION hide the button. Any other kind leaves it as inflated.
                    switch (kind) {
                    case CALLBUTTON:
                        viewBtn.setImageResource(R.drawable.call_btn_touch_icon);

                        viewBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // An empty number shows the phone_is_empty toast instead of
                                // starting a call.
                                if (!contentText.isEmpty()) {
                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer. On Android this requires the CALL_PHONE permission.
                                    Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + contentText));
                                    startActivity(phoneIntent);
                                } else {
                                    Toast.makeText(FarmerActivity.this, FarmerActivity.this.getString(R.string.phone_is_empty), Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                        break;
                    case EMAILBUTTON:
                        viewBtn.setImageResource(R.drawable.email_btn_touch_icon);
                        viewBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_SEND);
                                // The message/rfc822 type narrows the chooser to apps that handle
                                // mail. When no app matches, startActivity throws
                                // ActivityNotFoundException and the T_noemailclient toast is
                                // shown.
                                i.setType("message/rfc822");
                                i.putExtra(Intent.EXTRA_EMAIL, new String[] { contentText });
                                try {
                                    startActivity(Intent.createChooser(i, FarmerActivity.this.getString(R.string.T_emailbtn)));
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(FarmerActivity.this, FarmerActivity.this.getString(R.string.T_noemailclient), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        break;
                    case WRITEOPTION:
                        viewBtn.setVisibility(View.GONE);
                        break;
                    case UNOPTION:
                        viewBtn.setVisibility(View.GONE);
                        break;
                    }

                }
                return rootView;
            }
        }

        /**
         * Only the values matter, and they must stay distinct for the switch in buildView to tell
         * the kinds apart.
         */
        private final static int CALLBUTTON = 10;
        private final static int EMAILBUTTON = 20;
        private final static int WRITEOPTION = 30;
        private final static int UNOPTION = 0;

    }

    /*
     * 部门路径
     */
    public void setPath(List<DepartmentProxy> temppath) {
        // temppath must be non-null, because size() is called on it on the next line without a
        // check.
        AppGlobals.departments = temppath;

        // An empty path hides the linefa divider. A non-empty path does not show it again if it
        // was hidden earlier.
        if (AppGlobals.departments.size() == 0) {
            ((ImageView) this.findViewById(R.id.linefa)).setVisibility(View.GONE);
        }

        setPathIn();
    }

    public void setPathIn() {
        // Cleared first so repeated calls from the cache and the fetch don't stack cells.
        pathLayout.removeAllViews();
        if (AppGlobals.departments != null && AppGlobals.departments.size() > 0) {
            // Starts at index 1, so the first department is never drawn and a path of one entry
            // shows no cells. For example, a path [root, A, B] gives A as level 1 and B as level
            // 2.
            for (int i = 1; i < AppGlobals.departments.size(); i++) {
                View v = LayoutInflater.from(this).inflate(R.layout.cell_bluearrow, null);

                ((TextView) v.findViewById(R.id.cell_text)).setText(AppGlobals.departments.get(i).getName());

                // A null locale or "CN" labels levels with spellNumber. Any other locale uses
                // ordinalText.
                String dc = AppGlobals.getDefaultLocale(this);
                if (dc == null || dc.equals("CN")) {
                    ((TextView) v.findViewById(R.id.tag_text)).setText(spellNumber(i) + getString(R.string.T_leveldepartment));
                } else {
                    ((TextView) v.findViewById(R.id.tag_text)).setText(ordinalText(i) + getString(R.string.T_leveldepartment));
                }
                ((TextView) v.findViewById(R.id.tag_numlal)).setText(i + "");

                pathLayout.addView(v);
            }
        }
    }

    /* get the unit word for the number */
    private String unitWord(int i) {
        String s1 = "";
        // Maps digits 1 to 9 to T_1 through T_9. Zero, and any value outside 0 to 9, gives an
        // empty string.
        if ((i >= 0) && (i < 10)) {
            switch (i % 10) {
            case 0:
                s1 = "";
                break;
            case 1:
                s1 = getString(R.string.T_1);
                break;
            case 2:
                s1 = getString(R.string.T_2);
                break;
            case 3:
                s1 = getString(R.string.T_3);
                break;
            case 4:
                s1 = getString(R.string.T_4);
                break;
            case 5:
                s1 = getString(R.string.T_5);
                break;
            case 6:
                s1 = getString(R.string.T_6);
                break;
            case 7:
                s1 = getString(R.string.T_7);
                break;
            case 8:
                s1 = getString(R.string.T_8);
                break;
            case 9:
                s1 = getString(R.string.T_9);
                break;
            }
        }

        return s1;
    }

    /* get the place word for the number */
    private String placeWord(int i) {
        // initial the place word
        String s1 = "";
        // Maps a place index to its place-value word: 1 gives T_10, 2 gives T_100, and so on up to
        // 9. Zero gives T_0, and out-of-range input gives an empty string.
        if ((i >= 0) && (i < 10)) {
            switch (i % 10) {
            case 0:
                s1 = getString(R.string.T_0);
                break;
            case 1:
                s1 = getString(R.string.T_10);
                break;
            case 2:
                s1 = getString(R.string.T_100);
                break;
            case 3:
                s1 = getString(R.string.T_1000);
                break;
            case 4:
                s1 = getString(R.string.T_10000);
                break;
            case 5:
                s1 = getString(R.string.T_100000);
                break;
            case 6:
                s1 = getString(R.string.T_1000000);
                break;
            case 7:
                s1 = getString(R.string.T_10000000);
                break;
            case 8:
                s1 = getString(R.string.T_100000000);
                break;
            case 9:
                s1 = getString(R.string.T_1000000000);
                break;
            }
        }

        return s1;

    }

    private String ordinalText(int i) {
        String s = "";
        // 1, 2 and 3 get their special suffixes. Any other value gets "th" appended, so 4 gives
        // "4th".
        switch (i) {
        case 1:
            s = "1st";
            break;
        case 2:
            s = "2nd";
            break;
        case 3:
            s = "3rd";
            break;
        default:
            s = i + "th";
            break;
        }
        return s;
    }

    private String spellNumber(int j) {
        int k = 0;
        int i = j;
        boolean isDoubleZero = false;
        StringBuffer sb = new StringBuffer();
        // One remainder step already brings j below 10. So k ends as 1 for any input of 10 or
        // more, and as 0 otherwise.
        while (j >= 10) {
            j = j % 10;
            k++;
        }
        String spellNumberStr;
        // Zero is spelled as T_0 directly. With k at 0, a single digit skips the loop below and
        // gets only unitWord of itself; for example, 5 gives T_5.
        if (i == 0) {
            spellNumberStr = getString(R.string.T_0);
        } else {
            // For 10 to 19 the tens digit is not spelled. 12 gives T_10 followed by unitWord(2),
            // which is T_2.
            if (k == 1 && i / 10 == 1) {
                spellNumberStr = getString(R.string.T_10) + unitWord(i % 10);
            } else {
                while (k > 0) {
                    // For 23, k is 1 and 23 / 10 % 10 is 2. This appends T_2 and then
                    // placeWord(1), which is T_10.
                    String word = unitWord(i / (int) Math.pow(10, k) % 10);
                    if (!word.equals("") && !word.equals("0")) {
                        isDoubleZero = false;
                        sb.append(word);
                        sb.append(placeWord(k));
                    } else if (word.equals("0") && !isDoubleZero) {
                        sb.append(getString(R.string.T_0));
                        isDoubleZero = true;
                    }
                    k--;
                }
                // The last digit is appended last, so 23 ends with T_3. For 20 the last digit adds
                // nothing, because unitWord(0) is empty.
                sb.append(unitWord(i % 10));
                spellNumberStr = sb.toString();
            }
        }

        return spellNumberStr;
    }
}
