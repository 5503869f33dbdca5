/*
 * Shows the details of a business card attached to a timeline notification and offers the action
 * that notification type allows. A caller starts it through startNotiActForResult with the card
 * and the timeline item. readIntentData takes them back out, and bindBizCard fills the header,
 * phone, e-mail, profile, account and remark sections, then picks the buttons from the item type.
 * Depending on the type, the user can share a card by uid or by item id, or agree to connect,
 * which either saves the card as a local contact or opens a merge screen when a matching contact
 * exists. A child screen returning RESULT_OK, or a successful agree request, ends this screen with
 * the item id so the caller can mark the notification handled.
 */
package com.zalrotra.bluebean.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.contact.ContactMerger;
import com.zalrotra.bluebean.contact.ContactRepository;
import com.zalrotra.bluebean.contact.ContactsSync;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ThirdPartyAccount;
import com.zalrotra.bluebean.entity.TimelineItemProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

import java.util.List;

public class NotificationDetailActivity extends SwipeBackActivity {
    private ImageView photoView;
    private TextView nameView;

    private View remarkButton;
    private Button exchangeButton;
    private TextView customText1;
    private TextView customText2;
    private Button agreeButton;
    private View controlPanel;
    private TextView tagGroupsView;
    private View tagEditButton;
    private TextView remarkView;
    private View remarkEditButton;

    private LinearLayout numberAndEmailLayout;
    private RelativeLayout numberLayout;
    private LinearLayout numberContent;
    private RelativeLayout emailLayout;
    private LinearLayout emailContent;
    private LinearLayout accountLayout;
    private LinearLayout accountContent;

    private LinearLayout profileLayout;
    private LinearLayout profileContent;
    private TextView tipView;
    private FrameLayout buttonPanel;

    private BizCardProxy bizCard;
    private TimelineItemProxy timelineItem;

    /**
     * Packs the card under "biz" and the item under "timeline", the keys readIntentData reads
     * back; SINGLE_TOP reuses an instance already on top of the task instead of stacking a second
     * one.
     */
    public static void startNotiActForResult(Activity activity, BizCardProxy bizCard, TimelineItemProxy ti, int requestCode){
        Intent intent=new Intent(activity, NotificationDetailActivity.class);
        intent.putExtra("biz",bizCard);
        intent.putExtra("timeline",ti);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK){
            returnDealResult();
        }
    }

    /**
     * Stores the item id under "dealtimeline" in a result intent, then closes
     * with RESULT_OK so the caller can treat the notification as handled.
     */
    private void returnDealResult(){
        Bundle bundle=new Bundle();
        bundle.putString("dealtimeline",timelineItem.getItemId());
        Intent data=new Intent();
        data.putExtras(bundle);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.contact_detail_activity);
    }

    @Override
    protected void initTitleBar() {
        titleText.setText(getString(R.string.contact_detail));
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void findViews() {
        photoView=(ImageView)findViewById(R.id.biz_photo);
        nameView=(TextView)findViewById(R.id.biz_name);
        remarkButton=findViewById(R.id.biz_name_remark_btn);
        exchangeButton=(Button)findViewById(R.id.biz_exchange_btn);
        customText1=(TextView)findViewById(R.id.biz_custom_text1);
        customText2=(TextView)findViewById(R.id.biz_custom_text2);
        agreeButton=(Button)findViewById(R.id.agree_to_exchange);
        controlPanel=findViewById(R.id.control_panel);
        tagGroupsView=(TextView)findViewById(R.id.cp_tag_groups);
        tagEditButton=findViewById(R.id.cp_tag_edit_btn);
        remarkView=(TextView)findViewById(R.id.cp_remark);
        remarkEditButton=findViewById(R.id.cp_remark_edit_btn);
        numberAndEmailLayout=(LinearLayout)findViewById(R.id.number_and_email_layout);
        numberLayout=(RelativeLayout)findViewById(R.id.number_layout);
        numberContent=(LinearLayout)findViewById(R.id.number_content);
        emailLayout=(RelativeLayout)findViewById(R.id.email_layout);
        emailContent=(LinearLayout)findViewById(R.id.email_content);
        accountLayout=(LinearLayout)findViewById(R.id.account_layout);
        profileLayout=(LinearLayout)findViewById(R.id.profile_layout);
        profileContent=(LinearLayout)findViewById(R.id.profile_content);
        accountLayout=(LinearLayout)findViewById(R.id.account_layout);
        accountContent=(LinearLayout)findViewById(R.id.account_content);
        tipView=(TextView)findViewById(R.id.biz_tip);
        buttonPanel=(FrameLayout)findViewById(R.id.btn_panel);
    }

    @Override
    protected void bindListeners() {
        exchangeButton.setOnClickListener(shareByUidListener);
    }

    /**
     * Opens the share screen keyed by the item's reference id under "uid"; its result arrives in
     * onActivityResult with request code 24.
     */
    private View.OnClickListener shareByUidListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i=new Intent(NotificationDetailActivity.this, ChangeCardByShareActivity.class);
            i.putExtra("uid",timelineItem.getRefId());
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(i, 24);
            NotificationDetailActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
        }
    };

    /**
     * Opens the same screen keyed by the item's own id under "itemid", with request code 28;
     * bindBizCard attaches it to the agree button for one group of item types.
     */
    private View.OnClickListener shareByItemIdListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i=new Intent(NotificationDetailActivity.this, ChangeCardByShareActivity.class);
            i.putExtra("itemid",timelineItem.getItemId());
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(i, 28);
            NotificationDetailActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
        }
    };

    @Override
    protected void hideOptionalViews() {
        tagEditButton.setVisibility(View.GONE);
        controlPanel.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        agreeButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void readIntentData() {
        timelineItem=(TimelineItemProxy)getIntent().getExtras().get("timeline");
        // The null check sits in finally, so it runs even if the cast fails; in that case bizCard
        // stays null, the screen finishes, and the return inside finally ends the method without
        // rethrowing.
        try{
            bizCard=(BizCardProxy)getIntent().getExtras().get("biz");
        }finally{
            if (bizCard==null) {
                finish();
                return;
            }else{
                bindBizCard();
            }
        }
    }

    /**
     * Fills every section from bizCard and hides any section with nothing to show, then chooses
     * the buttons from the timeline item type. Each list container is cleared before its rows are
     * added, so a second call rebuilds the rows instead of appending duplicates.
     */
    private void bindBizCard(){
        if(bizCard!=null){
            String miniPhoto=null;
            BizCardProxy contactProxy=bizCard;

            // Any failure along the photo chain, such as a missing profile or photo, leaves
            // miniPhoto null; finally still passes it through getValidPicassoStr, so Picasso
            // always receives the normalized value.
            try{
                miniPhoto=contactProxy.getProfile().getPhoto().giveBestUrlForOrigin();
                // The background comes from the card id, or from a random number string when the
                // id is null, so a card without an id gets an arbitrary background.
                photoView.setBackgroundResource(ResourceUtils.resourceId(bizCard.getId()==null?(Math.random()+""):bizCard.getId()));
            }catch(Exception e){
            }finally{
                miniPhoto=ImageFileUtils.getValidPicassoStr(miniPhoto);
            }
            // Loads the image as a round avatar: a placeholder shows while loading, the image is
            // resized to photo_cardfrag on both sides, centre-cropped, then clipped to a circle.
            Picasso.with(NotificationDetailActivity.this).load(miniPhoto)
                    .placeholder(R.drawable.create_avatar_trans)
                    .resizeDimen(R.dimen.photo_cardfrag, R.dimen.photo_cardfrag)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(photoView);

            // Name and job line each fall back to an empty string when the profile is missing or
            // the helper returns null; finally still writes the value, so earlier text is always
            // replaced.
            String showname="";
            try{
                showname=Profile.giveName(contactProxy.getProfile());
                if (showname==null) {
                    showname="";
                }
            }catch(Exception e){}
            finally{
                nameView.setText(showname);
            }

            String jobinfo="";
            try{
                jobinfo=Profile.giveJobAndDepartment(contactProxy.getProfile());
                if (jobinfo==null) {
                    jobinfo="";
                }
            }catch(Exception e){}
            finally{
                customText2.setText(jobinfo);
            }


            // The combined section hides only when both lists are null, so an empty list still
            // shows it. For example, an empty number list with a null e-mail list shows the
            // section but hides both the number part and the e-mail part inside it.
            List<MobileNumber> numlist=contactProxy.getMobileNumbers();
            List<Email> emaillist=contactProxy.getEmails();
            if (numlist==null&&emaillist==null) {
                numberAndEmailLayout.setVisibility(View.GONE);
            }else{
                numberAndEmailLayout.setVisibility(View.VISIBLE);

                if (numlist!=null&&numlist.size()>0) {
                    numberLayout.setVisibility(View.VISIBLE);
                    numberContent.removeAllViews();
                    for(MobileNumber mn: numlist) {
                        numberContent.addView(new ContactDetailRow(mn.getType(), mn.giveBestE164Num(),10).buildView());
                    }
                } else {
                    numberLayout.setVisibility(View.GONE);
                }

                if (emaillist!=null&&emaillist.size()>0) {
                    emailLayout.setVisibility(View.VISIBLE);
                    emailContent.removeAllViews();
                    for (Email el : emaillist) {
                        emailContent.addView(new ContactDetailRow(el.getType(), el.getEmail(),20).buildView());
                    }
                } else {
                    emailLayout.setVisibility(View.GONE);
                }
            }

            // Profile rows come from gender, birthdate and addresses; haveData records whether any
            // row was added, and the profile section shows only in that case.
            Profile pro=contactProxy.getProfile();
            boolean haveData=false;
            profileContent.removeAllViews();
            if (pro!=null&&pro.getGender()!=null) {
                // Only the gender values "1" and "2" add a row, each with its own string; any
                // other value, or null, adds none.
                if (pro.getGender().equals("1")) {
                    profileContent.addView(new ContactDetailRow(getString(R.string.add_sex),getString(R.string.HSTR_IND_GEN_M),0).buildView());
                    haveData=true;
                }else if (pro.getGender().equals("2")) {
                    profileContent.addView(new ContactDetailRow(getString(R.string.add_sex),getString(R.string.HSTR_IND_GEN_W),0).buildView());
                    haveData=true;
                }
            }

            // A birthdate equal to 0, or at or below -7000000000000, is skipped; any other value
            // is formatted by DateUtils.longTodate.
            if(pro!=null&&pro.getBirthdate()>-7000000000000L&&pro.getBirthdate()!=0L){
                profileContent.addView(new ContactDetailRow(getString(R.string.add_birthday),DateUtils.longTodate(pro.getBirthdate()),0).buildView());
                haveData=true;
            }

            List<Address> addlist=contactProxy.getAddresses();
            if (addlist!=null&&addlist.size()>0) {
                // Adds one row per address, with the address type as the label and only the first
                // line as the content.
                for (Address ad:addlist) {
                    profileContent.addView(new ContactDetailRow(ad.getType(), ad.getLine1(),0).buildView());
                    haveData=true;
                }
            }

            if (haveData) {
                profileLayout.setVisibility(View.VISIBLE);
            }else{
                profileLayout.setVisibility(View.GONE);
            }

            // Account rows take their label from NContactProxy.giveThirdType and show the
            // third-party id; the section hides when the list is null or empty.
            List<ThirdPartyAccount> tpalist=contactProxy.getThirdPartyAccounts();
            if (tpalist!=null&&tpalist.size()>0) {
                accountLayout.setVisibility(View.VISIBLE);
                accountContent.removeAllViews();
                for (ThirdPartyAccount tpa:tpalist) {
                    accountContent.addView(new ContactDetailRow(NContactProxy.giveThirdType(tpa, NotificationDetailActivity.this), tpa.getThirdPartyId(),0).buildView());
                }
            }else{
                accountLayout.setVisibility(View.GONE);
            }

            // Starts with the no-remark text and replaces it only with a non-empty remark, so a
            // null remark and "" both show the default.
            remarkView.setText(getString(R.string.no_remark));
            if (contactProxy.getProfile()!=null) {
                String remark=contactProxy.getProfile().getRemarks();
                if (remark!=null&&!remark.isEmpty()) {
                    remarkView.setText(remark);
                }
            }

            // The item type picks the actions. The first group swaps in an agree button that opens
            // the share screen by item id. The second group hides the exchange button and the
            // button panel. The third group labels agree so that it adds the contact through
            // agreeListener. Type 210 shows only the exchange button. Any other type keeps the
            // state set in hideOptionalViews.
            switch(timelineItem.getItemType()){
                case 201:
                case 205:
                case 207:
                case 208:
                case 212:
                    exchangeButton.setVisibility(View.GONE);
                    agreeButton.setVisibility(View.VISIBLE);
                    agreeButton.setText(getString(R.string.hey_agree));
                    agreeButton.setOnClickListener(shareByItemIdListener);
                    break;
                case 202:
                case 209:
                case 213:
                case 214:
                case 215:
                case 216:
                    exchangeButton.setVisibility(View.GONE);
                    buttonPanel.setVisibility(View.GONE);
                    break;
                case 204:
                case 211:
                    exchangeButton.setVisibility(View.GONE);
                    agreeButton.setVisibility(View.VISIBLE);
                    agreeButton.setText(getString(R.string.T_notwriten));
                    agreeButton.setOnClickListener(agreeListener);
                    break;
                case 210:
                    exchangeButton.setVisibility(View.VISIBLE);
                    exchangeButton.setEnabled(true);
                    exchangeButton.setText(getString(R.string.hey_exchange));
                    buttonPanel.setVisibility(View.GONE);
                    break;
                default:
                    break;

            }
            // A card whose owner id equals the uid from AppGlobals.getUSERPROXY never offers
            // exchange, even for type 210.
            if (contactProxy.getOwnerId().equals(AppGlobals.getUSERPROXY(this).getUid())) {
                exchangeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Agreeing checks the local contacts on a worker thread, then reports back through a Handler,
     * because dialogs, toasts and activity starts must happen on the main thread.
     */
    private View.OnClickListener agreeListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //底层要在网络请求之前判断是否加这个人的通讯录

            final Handler mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1: {
                            RequestParams requestParams = new RequestParams();
                            // Posts to the server with the card id in the path and empty params. A
                            // JSON code of 0 closes the screen as handled, any other code shows
                            // the server's reason, and the loading dialog is closed in both cases.
                            HttpManager.getInstance(NotificationDetailActivity.this).post(NotificationDetailActivity.this, "https://mobile.service.example:9443/mybiz/timelines/MBDeleteNotifyConnected/" + bizCard.getId(), requestParams, new ResponseHandler(String.class) {
                                @Override
                                public void onSuccess(Object obj) {
                                    super.onSuccess(obj);
                                    final String res = (String) obj;
                                    if (JsonUtils.getCode(res) == 0) {
                                        returnDealResult();
                                    } else {
                                        Toast.makeText(NotificationDetailActivity.this, JsonUtils.getReason(res) + "", Toast.LENGTH_LONG).show();
                                    }
                                    closeLoadingDialog();
                                }
                            });
                            break;
                        }
                        case 2: {
                            //重复通讯录
                            closeLoadingDialog();
                            // Starts the merge screen with request code 0; if it returns
                            // RESULT_OK, onActivityResult closes this screen as handled.
                            NewCombineActivity.startCombineActivityForResult(NotificationDetailActivity.this, bizCard, true, 0);
                            break;
                        }

                        default:
                            break;
                    }
                }
            };

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // sortBizCardProxyByWeight compares the card against all local contacts; a
                    // non-empty result counts as a duplicate and sends message 2 instead of adding
                    // the card.
                    List<LocalContactProxy> resultLocalContactProxies = ContactMerger.sortBizCardProxyByWeight(
                            ContactRepository.getAllContactProxyFast(NotificationDetailActivity.this),
                            bizCard);
                    if (resultLocalContactProxies.size() != 0) {
                        //重复通讯录
                        try {
                            mHandler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            return;
                        }
                    } else {
                        try {
                            // The contact is added before message 1 is sent, so the server request
                            // goes out only after the local insert returns. If the insert or the
                            // send throws, the thread ends, no message arrives and the screen
                            // stays as it was.
                            ContactsSync.addContract(bizCard, NotificationDetailActivity.this);
                            mHandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            return;
                        }
                    }
                }
            }).start();



        }
    };


    @Override
    public void handleBizcardReceiver(Intent intent) {

    }

    /**
     * Builds one label/value row for the phone, e-mail, profile and account lists; the view is
     * inflated on the first buildView call and cached, so later calls return the same instance.
     */
    private class ContactDetailRow{

        private View rowView;

        private String type;
        private String content;
        private int dataType;

        public ContactDetailRow(String type,String content,int datatype) {
            this.type=type;
            this.content=content;
            this.dataType=datatype;
        }

        public View buildView(){
            if(rowView!=null){
                return rowView;
            }
            // Inflated with a null parent, so the layout params on the row's root are not applied
            // until the caller adds the row to a container.
            rowView=LayoutInflater.from(NotificationDetailActivity.this).inflate(R.layout.contact_detail_item, null);

            TextView viewType=(TextView)rowView.findViewById(R.id.detail_type);
            TextView viewContent=(TextView)rowView.findViewById(R.id.detail_number);
            ImageView viewBtn=(ImageView)rowView.findViewById(R.id.detail_btn);
            // A null label or value hides its TextView, and a non-null label gets a trailing
            // colon, e.g. "Mobile" shows as "Mobile:". When the value is null, the action button
            // is left as inflated.
            if (type==null) {
                viewType.setVisibility(View.GONE);
            }else{
                viewType.setText(type+":");
            }

            if (content==null) {
                viewContent.setVisibility(View.GONE);
            }else{
                viewContent.setText(content);
                // 10: phone number, 20: e-mail, anything else has no action button
                switch (dataType) {
                    case 10 :
                        viewBtn.setImageResource(R.drawable.call_btn_touch_icon);
                        viewBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty number does nothing. Otherwise ACTION_CALL dials "tel:"
                                // plus the number directly, which Android allows only with the
                                // CALL_PHONE permission.
                                if (!content.isEmpty()) {
                                    Intent phoneIntent = new  Intent ("android.intent.action.CALL",  Uri.parse("tel:" + content));
                                    startActivity(phoneIntent);
                                }
                            }
                        });
                        break;

                    case 20:
                        viewBtn.setImageResource(R.drawable.email_btn_touch_icon);
                        viewBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The rfc822 type limits the chooser to mail apps, and the address
                                // goes in as a one-element array because EXTRA_EMAIL expects an
                                // array; if no app can handle it, a short toast replaces the
                                // chooser.
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("message/rfc822");
                                i.putExtra(Intent.EXTRA_EMAIL, new String[]{content});
                                try {
                                    startActivity(Intent.createChooser(i, getString(R.string.T_emailbtn)));
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(NotificationDetailActivity.this, getString(R.string.T_noemailclient), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;

                    default:
                        viewBtn.setVisibility(View.GONE);
                        break;
                }
            }

            return rowView;
        }
    }

}
