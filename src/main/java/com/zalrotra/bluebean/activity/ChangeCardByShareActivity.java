/*
 * Lets the user pick one of their own business cards in a swipeable pager and send it to a target,
 * which is a circle to join, a user id, a timeline item, a meeting, or by default a business-card
 * id. onCreate takes the target from the launching Intent: the first non-empty extra among
 * circleid, uid, itemid and meetingid picks the mode. It then builds the pager, and refreshPager
 * rebuilds one CardFragment per card from the inherited getBizcards() list, recording the selected
 * page through BaseFragmentActivity.setCurrentPosition. onClick reads the card id at the current
 * position and posts the request for the active mode. Each response handler shows a loading dialog
 * and closes it on end or failure; on a zero code every handler sets RESULT_OK, and all but the
 * circle-join one finish only then.
 */
package com.zalrotra.bluebean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.welcome.pager.IndicatorPagerAdapter;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.AgreeBean;
import com.zalrotra.bluebean.entity.ChangeCardBean;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.fragments.CardFragment;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;
import com.zalrotra.bluebean.widget.vpindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCardByShareActivity extends SwipeBackFragmentActivity implements View.OnClickListener {

    /**
     * Read from the "bizid" extra in onCreate in every mode, but used only as the target of the
     * default send, when no mode flag is set.
     */
    String bizId;
    private CirclePageIndicator pageIndicator;
    private LinearLayout bottomLayout;
    private Button sendButton;

    private ViewPager viewPager = null;
    /**
     * Rebuilt on each refreshPager call with one fragment per card, so a fragment's list index
     * equals its card's index in getBizcards().
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Holds the id from whichever extra chose the mode. It stays null when none was given, and the
     * default branch then targets bizId instead.
     */
    private String targetId;
    /**
     * At most one of these four flags is set, because onCreate tests the extras in an else-if
     * chain. When all are false, onClick falls through to sending by bizId.
     */
    private boolean joinCircleMode = false;
    private boolean uidMode = false;
    private boolean itemMode = false;
    private boolean meetingMode = false;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_share_input);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void refreshViews() {
    }

    @Override
    public void handleBizcardReceiver(Intent intent) {
        super.handleBizcardReceiver(intent);
        refreshPager();
    }

    /**
     * Passed to every CardFragment. handleMessage only calls super, so messages posted by the
     * fragments cause no action in this activity.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are tested in this order and the first non-empty one wins. For example, an
        // Intent carrying both uid and meetingid runs in uid mode. Each test treats both null and
        // "" as absent.
        if (getIntent().getStringExtra("circleid") != null && !getIntent().getStringExtra("circleid").equals("")) {
            titleText.setText(getString(R.string.HSTR_SEND_CARD));
            rightText.setText(getString(R.string.finish));
            targetId = getIntent().getStringExtra("circleid");
            joinCircleMode = true;
        } else if (getIntent().getStringExtra("uid") != null && !getIntent().getStringExtra("uid").equals("")) {
            targetId = getIntent().getStringExtra("uid");
            uidMode = true;
        } else if (getIntent().getStringExtra("itemid") != null && !getIntent().getStringExtra("itemid").isEmpty()) {
            targetId = getIntent().getStringExtra("itemid");
            itemMode = true;
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("meetingid"))) {
            targetId = getIntent().getStringExtra("meetingid");
            meetingMode = true;
        }
        viewPager = (ViewPager) findViewById(R.id.my_card_viewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.my_indicator);
        // Converts the dot radius from dp to pixels. For example, density 2.0 gives a radius of 5
        // * 2.0 = 10 px.
        final float density = getResources().getDisplayMetrics().density;
        pageIndicator.setBackgroundColor(0xFFFFFF);
        pageIndicator.setRadius(5 * density);
        pageIndicator.setPageColor(0xFFFFFF);
        pageIndicator.setFillColor(0xFF42ACEE);
        pageIndicator.setStrokeColor(0xFF6C95AE);
        pageIndicator.setStrokeWidth(2);
        bottomLayout = (LinearLayout) findViewById(R.id.layoutb);
        // Generic title. The circle and meeting branches below replace it and the send button
        // label with their own text.
        titleText.setText(getString(R.string.HSTR_SEND_CARD_TOFRIEND));

        sendButton = (Button) findViewById(R.id.sendbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                finish();
            }
        });
        sendButton.setOnClickListener(this);
        bizId = getIntent().getStringExtra("bizid");

        // These checks run after the generic title is set, so for these modes their text is the
        // one that stays.
        if (joinCircleMode) {
            titleText.setText(getString(R.string.T_joincircle));
            sendButton.setText(getString(R.string.T_join));
        }
        if (meetingMode) {
            titleText.setText(getString(R.string.join_meeting));
            sendButton.setText(getString(R.string.request_to_join));
        }
        // First build of the pager. onResume rebuilds it again right after this.
        refreshPager();
    }// end onCreate

    @Override
    public void onResume() {
        super.onResume();
        // When the card list is empty, the user's default card is added so the pager has at least
        // one page to send from. getUSERPROXY is checked for null before its default card is read.
        if (getBizcards().size() == 0 && AppGlobals.getUSERPROXY(this) != null && AppGlobals.getUSERPROXY(this).getDefaultBizCard() != null) {
            getBizcards().add(AppGlobals.getUSERPROXY(this).getDefaultBizCard());
        }
        // Old page views are cleared before the rebuild. Then the page saved by onPageSelected is
        // restored, so a user who was on the third card comes back to item 2.
        viewPager.removeAllViews();
        refreshPager();
        viewPager.setCurrentItem(getCurrentPosition());
    }

    private void refreshPager() {
        checkCurrentPosition();
        fragments.clear();
        for (int i = 0; i < getBizcards().size(); i++) {
            // Each fragment gets its position i, its card and the shared handler.
            fragments.add(CardFragment.newInstance(false, this, i, getBizcards().get(i),
                    handler));
        }
        // A new adapter is built over the refreshed list on every call rather than updating the
        // existing one.
        IndicatorPagerAdapter mAdapter = new IndicatorPagerAdapter(this.getSupportFragmentManager(),
                fragments);

        viewPager.setAdapter(mAdapter);
        // The indicator is bound only after the adapter is set, because binding reads the pager's
        // adapter to get the page count.
        pageIndicator.setViewPager(viewPager);

        // The listener is registered on the indicator, not on the pager, because the indicator
        // takes over the pager's page-change callback and forwards it.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                /** 当viewPager显示的页面改变时将currentPage设为改变后的值 */
                BaseFragmentActivity.setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // The dots are hidden when there are zero or one cards, since there is nothing to page
        // between.
        if (fragments.size() <= 1) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Both view ids lead to the same send logic.
            case R.id.sendbtn:
            case R.id.right_top_imageView1:
                checkCurrentPosition();
                String theid = null;

                // Any exception while looking up the current card, such as a position past the end
                // of the list, leaves theid null.
                try {
                    theid = getCurrentBiz(getCurrentPosition()).getId();
                } catch (Exception e2) {
                }
                // This brace-less if governs the whole else-if chain below, so with a null card id
                // no request is sent in any mode.
                if (theid != null)
                    if (uidMode)//通过uid发送名片
                    {

                        sendConnectRequestByUid(targetId, theid, "");
                    } else//通过组发送名片)
                        if (joinCircleMode) {
                            String url = null;
                            try {
                                // The circle id and the card id go in the path. For example,
                                // targetId "c1" and theid "b7" end in /MBRequestToJoin/c1/b7.
                                url = "https://api.cardapp.example:9443/mybiz/circles/MBRequestToJoin/" + targetId + "/" + theid;
                            } catch (Exception e) {
                                break;
                            }
                            // The body is an empty JSON object because both ids travel in the URL.
                            HttpManager.getInstance(this).postJson(this, url, "{}",
                                    new ResponseHandler(String.class) {
                                        @Override
                                        public void onSuccess(Object arg0) {
                                            super.onSuccess(arg0);
                                            // Code 0 gives a success toast and RESULT_OK; any
                                            // other code toasts the server's reason. The activity
                                            // finishes either way, so on failure the caller sees
                                            // the default RESULT_CANCELED.
                                            int code = JsonUtils.getCode((String) arg0);
                                            if (code == 0) {
                                                Toast.makeText(ChangeCardByShareActivity.this.getApplicationContext(), getResources().getString(R.string.T_joinsuccess), Toast.LENGTH_SHORT).show();
                                                ChangeCardByShareActivity.this.setResult(RESULT_OK);
                                            } else
                                                Toast.makeText(ChangeCardByShareActivity.this.getApplicationContext(), JsonUtils.getReason((String) arg0), Toast.LENGTH_SHORT).show();
                                            ChangeCardByShareActivity.this.finish();
                                        }

                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            showLoadingDialog(getResources().getString(R.string.HSTR_HOLDING),
                                                    ChangeCardByShareActivity.this);
                                        }

                                        @Override
                                        public void onEnd() {
                                            super.onEnd();
                                            closeLoadingDialog();
                                        }

                                        @Override
                                        public void onFail(Object obj) {
                                            super.onFail(obj);
                                            // onFail assumes the failure object is an AppException
                                            // and passes it to the inherited handleExpection
                                            // before closing the dialog.
                                            AppException appex = (AppException) obj;
                                            handleExpection(appex);
                                            closeLoadingDialog();
                                        }
                                    }
                            );
                        } else if (itemMode) {
                            // This looks up the same current-card id as theid; a failed lookup
                            // leaves mybid null and skips the request.
                            String mybid = null;
                            try {
                                mybid = getCurrentBiz(getCurrentPosition()).getId();
                            } catch (Exception e3) {
                            }
                            if (mybid != null) {
                                // The body is an AgreeBean carrying the chosen card id and an
                                // empty second field. The timeline item id goes in the path.
                                String jsonDate = JsonUtils.creatJsonString(new AgreeBean(mybid, ""));
                                String url = "https://api.cardapp.example:9443/mybiz/timelines/MBAcceptRequest/" + targetId;
                                HttpManager.getInstance(ChangeCardByShareActivity.this).postJson(ChangeCardByShareActivity.this, url, jsonDate, new ResponseHandler(String.class) {
                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        showLoadingDialog(getString(R.string.HSTR_HOLDING), ChangeCardByShareActivity.this);
                                    }

                                    @Override
                                    public void onEnd() {
                                        super.onEnd();
                                        closeLoadingDialog();
                                    }

                                    @Override
                                    public void onSuccess(Object arg0) {
                                        super.onSuccess(arg0);
                                        // The dialog is closed here and again in onEnd. On a
                                        // non-zero code the activity stays open so the user can
                                        // pick another card.
                                        closeLoadingDialog();
                                        String res = (String) arg0;
                                        int code = JsonUtils.getCode(res);
                                        if (code == 0) {
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            Toast.makeText(ChangeCardByShareActivity.this, "" + JsonUtils.getReason(res), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFail(Object obj) {
                                        super.onFail(obj);
                                        AppException appex = (AppException) obj;
                                        handleExpection(appex);
                                        closeLoadingDialog();
                                    }
                                });
                            }
                        } else if (meetingMode) {
                            String mybid = null;
                            try {
                                mybid = getCurrentBiz(getCurrentPosition()).getId();
                            } catch (Exception e3) {
                            }
                            if (mybid != null) {
                                String url = "https://api.cardapp.example:9443/mybiz/meetings/MBRequestToJoinMeetingByBId/" + targetId + "/" + mybid;
                                // This is a form post with empty parameters, since both ids are in
                                // the path. The response is parsed into a ResultBean rather than a
                                // raw string.
                                HttpManager.getInstance(ChangeCardByShareActivity.this).post(ChangeCardByShareActivity.this, url, new RequestParams(), new ResponseHandler(ResultBean.class) {

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        showLoadingDialog(getString(R.string.HSTR_HOLDING), ChangeCardByShareActivity.this);
                                    }

                                    @Override
                                    public void onSuccess(Object arg0) {
                                        super.onSuccess(arg0);

                                        closeLoadingDialog();
                                        ResultBean rb = (ResultBean) arg0;
                                        if (rb.getCode() == 0) {
                                            Bundle bundle = new Bundle();
                                            int stat = -1;
                                            try {
                                                // The result string is read as an integer join
                                                // status, so "1" gives 1. A null or non-numeric
                                                // result leaves -1.
                                                stat = Integer.parseInt(rb.getResult());
                                            } catch (Exception e) {
                                                stat = -1;
                                                e.printStackTrace();
                                            }

                                            bundle.putInt("joinstatus", stat);
                                            // The status is merged into the launching Intent,
                                            // which is returned as the result data, so the caller
                                            // reads it under "joinstatus".
                                            getIntent().putExtras(bundle);
                                            setResult(RESULT_OK, getIntent());
                                            finish();
                                        } else {
                                            Toast.makeText(ChangeCardByShareActivity.this, "" + rb.getErrorreason(), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onEnd() {
                                        super.onEnd();
                                        closeLoadingDialog();
                                    }

                                    @Override
                                    public void onFail(Object obj) {
                                        super.onFail(obj);
                                        AppException appex = (AppException) obj;
                                        handleExpection(appex);
                                        closeLoadingDialog();
                                    }
                                });
                            }
                        } else {//通过bid发送名片
                            // Default mode sends the chosen card to the business card named by the
                            // bizid extra, with empty input.
                            sendConnectRequestByBizId(bizId, theid, "");
                        }
                break;
            default:
                break;
        }
    }

    /**
     * 发送名片
     */
    private void sendConnectRequestByBizId(String bid, String mybizitem, String input) {


        // The request body pairs the sender's card id with the input text; the caller in onClick
        // always passes "".
        ChangeCardBean mChangeCardBean = new ChangeCardBean(mybizitem, input);

        // The target business-card id goes at the end of the path.
        HttpManager.getInstance(this).postJson(this, "https://api.cardapp.example:9443/mybiz/contacts/MBReqToConnectByBId/" + bid,
                mChangeCardBean, new ResponseHandler(String.class) {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog(getString(R.string.HSTR_HOLDING),
                                ChangeCardByShareActivity.this);

                    }

                    @Override
                    public void onSuccess(Object arg0) {
                        super.onSuccess(arg0);
                        // The raw response is parsed by hand here, unlike the other handlers,
                        // which use JsonUtils or ResultBean.
                        String reslut = (String) arg0;
                        try {
                            // A response that is not valid JSON, or has no "code" field, throws
                            // JSONException and shows the generic HSTR_ADD_FAIL toast. On that
                            // path only onEnd closes the dialog.
                            JSONObject biz = new JSONObject(reslut);
                            int code = biz.getInt("code");
                            closeLoadingDialog();
                            if (code == 0) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // getString throws JSONException when "errorreason" is missing,
                                // which also leads to the generic failure toast.
                                Toast.makeText(ChangeCardByShareActivity.this, biz.getString("errorreason"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ChangeCardByShareActivity.this,
                                    getResources().getString(R.string.HSTR_ADD_FAIL), Toast.LENGTH_LONG).show();

                        }

                    }

                    @Override
                    public void onFail(Object obj) {
                        super.onFail(obj);
                        AppException appex = (AppException) obj;
                        handleExpection(appex);
                        closeLoadingDialog();
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        closeLoadingDialog();
                    }


                });
    }

    /**
     * 发送名片
     */
    private void sendConnectRequestByUid(String uid, String mybizitem, String input) {


        // Same body shape as the bizId send: the chosen card id plus the input, which the shown
        // caller passes as "".
        ChangeCardBean mChangeCardBean = new ChangeCardBean(mybizitem, input);
        // The target user id goes at the end of the path.
        String url = "https://api.cardapp.example:9443/mybiz/contacts/MBReqToConnectByUId/" + uid;
        HttpManager.getInstance(this).postJson(this, url,
                mChangeCardBean, new ResponseHandler(ResultBean.class) {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog(getString(R.string.HSTR_HOLDING),
                                ChangeCardByShareActivity.this);

                    }

                    @Override
                    public void onSuccess(Object arg0) {
                        super.onSuccess(arg0);
                        ResultBean result = (ResultBean) arg0;
                        // On code 0 the activity returns connection details to its caller; on any
                        // other code it stays open and toasts the error reason.
                        if (result.getCode() == 0) {

                            NContactProxy nc = null;
                            try {
                                // The result string is parsed into an NContactProxy. A parse
                                // failure is only printed and leaves nc null.
                                nc = JsonUtils.getBean(result.getResult(), NContactProxy.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The returned bundle always carries "UID". "STATUS" comes from the
                            // parsed proxy, or is 2 when parsing failed, and "dcontact" is present
                            // only when parsing succeeded.
                            Bundle bundle = new Bundle();
                            bundle.putString("UID", uid);
                            if (nc != null) {
                                bundle.putInt("STATUS", nc.getConnectionStatus());
                                bundle.putString("dcontact", nc.getContactId());
                            } else {
                                bundle.putInt("STATUS", 2);
                            }
                            // The extras are merged into the launching Intent, and that Intent is
                            // sent back as the result data.
                            getIntent().putExtras(bundle);
                            setResult(RESULT_OK, getIntent());
                            finish();

                        } else {
                            Toast.makeText(ChangeCardByShareActivity.this, "" + result.getErrorreason(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        closeLoadingDialog();
                    }

                    @Override
                    public void onFail(Object obj) {
                        super.onFail(obj);
                        // Like the other handlers, onFail assumes an AppException and closes the
                        // dialog after the inherited handler runs.
                        AppException appex = (AppException) obj;
                        handleExpection(appex);
                        closeLoadingDialog();
                    }
                });
    }

}
