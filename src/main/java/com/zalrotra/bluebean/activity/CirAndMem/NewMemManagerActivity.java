/*
 * Lets a circle member view and manage the circle's membership. Members are shown as views in a
 * flow layout run by a MemberViewManager, which setMembers fills from one server request.
 * initFragments reads the circle id, name, member count and admin flag from the launching intent.
 * Every later step depends on that, including the member fetch, the contact picker, sharing,
 * showing the QR code, opening the user's own card and quitting the circle. Adding members goes
 * through the contact picker; a successful result rebuilds the manager and refetches. Quitting
 * removes the current user on the server and then closes the screen.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.activity.ShowQRCodeActivity;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseActivity;
import com.zalrotra.bluebean.activity.contactpicker.ContactPickerActivity;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.MemberResult;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.ShareUtils;
import com.zalrotra.bluebean.widget.FlowLayout;

import java.util.ArrayList;

public class NewMemManagerActivity extends TopBackBaseActivity implements View.OnClickListener {

    private Button quitButton;
    private LinearLayout qrButton;
    private LinearLayout shareButton;
    private LinearLayout myCardButton;
    public View addButton, minusButton;
    /**
     * This field is static, so it holds the id from whichever instance ran initFragments most
     * recently. The picker, share, card and quit actions all read it.
     */
    public static String circleId;
    public String memberCount;
    public String circleName;
    private FlowLayout memberGrid;
    private LinearLayout scrollBackView;
    private ScrollView scrollView;
    private RelativeLayout cancelLayout;
    private MemberViewManager memberAdapter;
    private Bundle extras;
    private Tencent tencent;
    /**
     * The starting value is always replaced in initFragments by the intent's isadmin extra, which
     * defaults to false.
     */
    private boolean isAdmin=true;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_newmembersoption);
        // Creates the sharing SDK client from the application context rather than the activity.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                getApplicationContext());
    }

    @Override
    protected void bindTopBar() {
        titleText.setText(getString(R.string.G_mumpoption));
    }

    @Override
    protected void initBodyViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollinit);
        qrButton = (LinearLayout) findViewById(R.id.btn_qr);
        shareButton = (LinearLayout) findViewById(R.id.btn_share);
        myCardButton = (LinearLayout) findViewById(R.id.btn_mycard);
        quitButton = (Button) findViewById(R.id.btn_quit);
        memberGrid = (FlowLayout) findViewById(R.id.grid_mem);
        addButton = findViewById(R.id.plus);
        minusButton = findViewById(R.id.minus);
        cancelLayout = (RelativeLayout) findViewById(R.id.cancleic);
        scrollBackView = (LinearLayout) findViewById(R.id.scrollback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key returns to the circle member list
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                customFinish(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void customFinish(boolean selfexit) {
        if (selfexit) {
            finish();
        } else {
            Intent intent2 = new Intent(NewMemManagerActivity.this,
                    CircleMemsActivity.class);
            // The circle extras are forwarded unchanged, except num. num must be a decimal integer
            // string, because parseInt throws NumberFormatException on null or any other text. For
            // example, "12" becomes the int 12.
            intent2.putExtra("midstr", extras.getString("mid"));
            intent2.putExtra("moment", extras.getString("moment"));
            intent2.putExtra("num", Integer.parseInt(extras.getString("num")));
            intent2.putExtra("banner", extras.getString("banner"));
            intent2.putExtra("isadmin", extras.getBoolean("isadmin",false));
            startActivity(intent2);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The add button shows a loading dialog before it opens the contact picker. Closing the
        // dialog here hides it when this screen comes back.
        closeLoadingDialog();
    }

    @Override
    protected void bindListeners() {
        cancelLayout.setOnClickListener(this);
        scrollBackView.setOnClickListener(this);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customFinish(false);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The click is ignored while isClickTooFast reports true, so rapid taps do not
                // open several pickers.
                if (!AppContext.isClickTooFast()) {
                    showLoadingDialog(getString(R.string.HSTR_HOLDING), NewMemManagerActivity.this);
                    Intent intent2 = new Intent(NewMemManagerActivity.this,
                            ContactPickerActivity.class);
                    intent2.putExtra("status", 21);
                    // putStringArrayListExtra needs an ArrayList, so the manager's uid list is
                    // copied into one. The picker receives the uids of members who are already in
                    // the circle.
                    intent2.putStringArrayListExtra("olduid", new ArrayList<>(memberAdapter.getUidList()));
                    intent2.putExtra("circleid", circleId);
                    // Request code 11 is matched in onActivityResult to spot a picker result.
                    startActivityForResult(intent2, 11);
                }
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tap toggles the manager's edit mode.
                if (memberAdapter.getEditStatus()){
                    memberAdapter.closeEditable();
                }else {
                    memberAdapter.openEditable();
                }
            }
        });
        shareButton.setOnClickListener(this);
        myCardButton.setOnClickListener(this);
        qrButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
    }

    @Override
    protected void initFragments() {
        // These extras must be read before afterInit or any click handler runs. Otherwise
        // memberAdapter and circleId would still be null when they are used.
        extras = this.getIntent().getExtras();
        circleId = extras.getString("mid");
        isAdmin = extras.getBoolean("isadmin",false);
        circleName = extras.getString("moment");
        memberCount = extras.getString("num");
        memberAdapter = new MemberViewManager(this, this.isAdmin, memberGrid);
    }

    @Override
    protected void afterInit() {
        setMembers();
    }

    public void setMembers(){
        // The circle id is read again from the intent extras rather than from circleId. Both hold
        // the same value for this instance.
        String url = "https://mobile.server.example:9443/mybiz/circles/MBGetMembers/"
                + getIntent().getExtras().getString("mid") + "/0/999?thin=2";
        HttpManager.getInstance(this).get(this, url,
                new RequestParams(),
                new ResponseHandler(MemberResult.class) {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        MemberResult mM = (MemberResult) obj;
                        // Member views are added only when the result code is 0. Any other code is
                        // ignored, so the grid is left as it was.
                        switch (mM.getCode()) {
                            case 0:
                                for (MemberSlim tm : mM.getResult()) {
                                    memberAdapter.addNewView(tm);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        super.onFail(obj);
                        // On failure, the object passed in is cast to AppException before it is
                        // handed to the shared error handling.
                        handleExpection((AppException) obj);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == RESULT_OK) {
            // A new manager is created on the same memberGrid and closed to non-edit mode, and
            // then the member list is fetched again.
            memberAdapter = new MemberViewManager(this, this.isAdmin, memberGrid);
            memberAdapter.closeEditable();
            setMembers();
        }
    }

    @Override
    public void onClick(View arg0) {
        // Edit mode is closed first on every click. cancelLayout and scrollBackView have no case
        // in the switch, so tapping them only leaves edit mode.
        memberAdapter.closeEditable();
        switch (arg0.getId()) {
            case R.id.btn_qr:
                Intent intent = new Intent(NewMemManagerActivity.this,
                        ShowQRCodeActivity.class);
                intent.putExtra("farmermem", true);
                // The stored picture string comes from the private "pic" preferences, defaulting
                // to an empty string. It is passed to the QR screen alongside the circle's share
                // URL.
                SharedPreferences sp = getSharedPreferences("pic",
                        MODE_PRIVATE);
               String picastr =  sp.getString("picastr","");
                if (picastr.isEmpty()){
                    picastr = "";
                }

                Bundle bundle = new Bundle();
                bundle.putString("result",
                        "https://mobile.server.example:9443/mybiz/share/circle?id=" + getIntent().getExtras().getString("mid"));
                bundle.putString("photofor2c",picastr);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btn_share:
                String name = "";
                String img = "";
                // If any step of the profile lookup throws, name stays an empty string and sharing
                // goes ahead anyway.
                try {
                    name = AppGlobals.getUSERPROXY(getApplicationContext()).getProfile().getName().getDefaultDisplayName() + getString(R.string.T_inventyoutocircle);
                } catch (Exception e) {
                }
                try {
                    img = AppGlobals.getUSERPROXY(getApplicationContext()).getProfile().getPhoto().giveBestUrlForThum();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the user's thumbnail URL is missing or empty, the circle banner from the
                // launching intent is used instead.
                if (img == null||img.isEmpty()){
                    img = getIntent().getStringExtra("banner");
                }
                BitmapFactory.decodeResource(getResources(),R.drawable.ic_for_share);
                String picPath = ImageFileUtils.getValidPicassoStr(img);
                // getValidPicassoStr returns the value "noURL" when it cannot produce an image. In
                // that case a fixed logo image is shared instead.
                if (picPath.equals("noURL")) {
                    picPath = "http://site.server.example/img/logo/512.png";
                }
                // The share text is built from the count and the quoted name. For example, with
                // memberCount "12" and circleName "Hiking", the text is T_nowjoined + "12" +
                // T_peoplein + "\"Hiking\"" + T_nowaddandsoon.
                ShareUtils.showShare(this, name,
                        "https://mobile.server.example:9443/mybiz/share/circle?id=" + circleId,
                        getString(R.string.T_nowjoined) + memberCount + getString(R.string.T_peoplein) + "\"" + circleName + "\"" + getString(R.string.T_nowaddandsoon),
                        picPath, null, null);
                break;
            case R.id.btn_mycard:
                // The contact path joins the circle id and the current user's uid. That same uid
                // is also passed as the second argument.
                ContactLauncher.openContactActivityByGet(this, "circles/MBGetMemberByUIdContactProxy/" + circleId + "/" + AppGlobals.getUSERPROXY(getApplicationContext()).getUid(), AppGlobals.getUSERPROXY(getApplicationContext()).getUid());
                break;
            case R.id.btn_quit:
                exit();
                break;
        }
    }


    public void exit() {
        final HttpManager nt = HttpManager.getInstance(this);
        // The removal request names this circle and the signed-in user's uid.
        String url = "https://mobile.server.example:9443/mybiz/circles/MBRemoveMemberByUId/"
                + circleId + "/" + AppGlobals.getUSERPROXY(getApplicationContext()).getUid();
        nt.post(NewMemManagerActivity.this, url,
                new RequestParams(), new ResponseHandler(ResultBean.class) {
                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        ResultBean rb = (ResultBean) obj;
                        // Code 0 calls customFinish(true), which only finishes this screen without
                        // reopening the member list, and then shows a toast. Any other code shows
                        // the server's error reason and leaves the screen open.
                        if (rb.getCode() == 0) {
                            customFinish(true);
                            Toast.makeText(NewMemManagerActivity.this,
                                    getString(R.string.G_quitcircle),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NewMemManagerActivity.this,
                                    rb.getErrorreason(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        super.onFail(obj);
                        handleExpection((AppException) obj);
                    }
                });
    }


}
