/*
 * Shows one contact's detail screen from an NContactProxy: photo, names, job, phone numbers,
 * emails, profile facts, third-party accounts, tags and remark, with buttons whose visibility
 * follows the contact's connection status. The contact comes from a "contactproxy" intent extra
 * or, when a "url" extra is given, from ContactCache first and then from a background REST fetch
 * that also rewrites the cache; pull-to-refresh repeats that fetch. setMybizData renders the whole
 * screen from contactProxy and runs again after each fetch and after a share result. Nickname and
 * remark edits go through RemarkActivity and the shared AppGlobals.contactProxy slot, which
 * onActivityResult and onResume read back. Tag edits go through two HTTP calls in showTagDialog.
 * The activity result carries uid, contact id and status, and is RESULT_OK only once
 * contactChanged is set.
 */
package com.zalrotra.bluebean.activity.Contact;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.ChangeCardByShareActivity;
import com.zalrotra.bluebean.activity.field.FieldActivity_;
import com.zalrotra.bluebean.activity.im.IMActivity_;
import com.zalrotra.bluebean.cache.boxlist.BoxOperations;
import com.zalrotra.bluebean.cache.document.ContactCache;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.DeviceContactProxy;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.TelephoneNumber;
import com.zalrotra.bluebean.entity.ThirdPartyAccount;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.entity.tag.AddTagsArgument;
import com.zalrotra.bluebean.entity.tag.TagProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.rest.service.CustomContactRestClient;
import com.zalrotra.bluebean.rest.service.RestService;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.drawer.TipsView;
import com.zalrotra.bluebean.widget.gallery.GalleryLauncher;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity
public class DeviceContactDetailActivity extends SwipeBackActivity{
	
	private String beanId;
	/**
	 * The contact being shown. getContactByGet replaces it with a new object, and the edit buttons
	 * also put it in AppGlobals.contactProxy for RemarkActivity.
	 */
	private NContactProxy contactProxy;
	/**
	 * Set only from the "url" extra. When present, it is the cache key in ContactCache and the
	 * address that getContactByGet and pull-to-refresh fetch.
	 */
	private String contactUrl;
	

	/**
	 * Injected by AndroidAnnotations. getContactByGet uses it to build contactRestClient lazily,
	 * on the first fetch.
	 */
	@Bean(value=RestService.class)
	public RestService restClientBean;
	public CustomContactRestClient contactRestClient;
	
	
	//ContactDetail
	private ImageView photoView;
	private TextView nameView;
	private View nameRemarkButton;
	private Button exchangeButton;
	private TextView titleView;
	private TextView organizationView;
	private Button agreeButton;
	//ControlPanel
	private View controlPanel;
	private View imButton;
	private View fieldButton;
	private View timelineButton;
	//SecondDisplay
	private TextView tagGroupsView;
	private View tagEditButton;
	private TextView remarkView;
	private View remarkEditButton;
	private TextView tipView;
	private LinearLayout numberAndEmailLayout;
	private RelativeLayout numberLayout;
	private LinearLayout numberContent;
	private RelativeLayout emailLayout;
	private LinearLayout emailContent;
	private LinearLayout accountLayout;
	private LinearLayout profileLayout;
	private LinearLayout profileContent;

	private FrameLayout buttonPanel;
	private ImageView remarkArrow;
	private PullToRefreshLayout refreshLayout;
	private LinearLayout tipDialog;
	private TipsView tipDrawer;
	private LinearLayout accountContent;
	private PullToRefreshLayout refreshLayoutHolder;
	
	/**
	 * tagNames and tagChecked are parallel arrays rebuilt on each successful tag fetch. Index i of
	 * tagChecked says whether tagNames[i] is ticked in the dialog.
	 */
	String[] tagNames;
	boolean[] tagChecked;
	/**
	 * Labels for email rows. Index 1 is used for type "work" and index 0 for every other type. It
	 * is loaded in onCreate and must be set before setMybizData builds email rows.
	 */
	private String[] emailKeyTypes=null;
	
	/**
	 * Chooses the result code that setMybizData reports to the caller: RESULT_OK once a share
	 * round-trip succeeded, RESULT_CANCELED before that.
	 */
	public boolean contactChanged=false;
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Requests 0x22 and 0x10 return RemarkActivity's saved nickname or remark; they go on the
	    // proxy handed over in AppGlobals.contactProxy, which onResume copies back.
	    if(resultCode==RESULT_OK&&AppGlobals.contactProxy!=null&&(requestCode==0x22||requestCode==0x10)){
	    	if(requestCode==0x22) AppGlobals.contactProxy.setNickName(data.getStringExtra("result"));
	    	else AppGlobals.contactProxy.getProfile().setRemarks(data.getStringExtra("result"));
	    }
	    // Request 24 is the one shareListener starts for ChangeCardByShareActivity. A RESULT_OK
	    // here advances the connection status locally, without a fetch.
	    if(requestCode==24&&resultCode==RESULT_OK&&contactProxy!=null){
			// Status 0 becomes 2, the state setMybizData shows with the wait_for_exchange tip. Any
			// other status becomes 3, which shows the control panel and the edit buttons. For
			// example, a contact at status 7 moves to 3 and loses the ask_for_update button.
			if(contactProxy.getConnectionStatus()==0){
				//等待
				contactProxy.setConnectionStatus(2);
			}else {
				contactProxy.setConnectionStatus(3);
			}
			// Set before the re-render because setMybizData reads this flag when it builds the
			// activity result.
			contactChanged=true;
			setMybizData();
	    }
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.devicecontact_detail_activity);
	}

	@Override
	protected void initTitleBar() {
		titleBarText.setText(getString(R.string.contact_detail));
		// Goes through the finish override below, so the shared AppGlobals slot is cleared as
		// well.
		titleBarBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeviceContactDetailActivity.this.finish();
			}
		});
		
	}

	@Override
	protected void findViews() {
		photoView=(ImageView)findViewById(R.id.biz_photo);
		nameView=(TextView)findViewById(R.id.biz_name);
		nameRemarkButton=findViewById(R.id.biz_name_remark_btn);
		exchangeButton=(Button)findViewById(R.id.biz_exchange_btn);
		titleView=(TextView)findViewById(R.id.biz_custom_text1);
		organizationView=(TextView)findViewById(R.id.biz_custom_text2);
		agreeButton=(Button)findViewById(R.id.agree_to_exchange);
		controlPanel=findViewById(R.id.control_panel);
		imButton=findViewById(R.id.cp_im);
		fieldButton=findViewById(R.id.cp_field);
		timelineButton=findViewById(R.id.cp_timeline);
		tagGroupsView=(TextView)findViewById(R.id.cp_tag_groups);
		tagEditButton=findViewById(R.id.cp_tag_edit_btn);
		remarkView=(TextView)findViewById(R.id.cp_remark);
		remarkEditButton=findViewById(R.id.cp_remark_edit_btn);
		tipView=(TextView)findViewById(R.id.biz_tip);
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
		buttonPanel=(FrameLayout)findViewById(R.id.btn_panel);
		remarkArrow=(ImageView)findViewById(R.id.remark_arrow);
		refreshLayout=(PullToRefreshLayout)findViewById(R.id.refreshlayout);
		tipDialog=(LinearLayout)findViewById(R.id.thetipdialog);
		refreshLayoutHolder=(PullToRefreshLayout)findViewById(R.id.refreshlayout);
		
	}

	@Override
	protected void bindListeners() {
		exchangeButton.setOnClickListener(shareListener);
		agreeButton.setOnClickListener(shareListener);
		nameRemarkButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps that AppContext.isClickTooFast rejects are ignored, so a double tap opens
				// one editor.
				if(!AppContext.isClickTooFast()){
					// RemarkActivity returns the nickname to onActivityResult, which sets it on
					// AppGlobals.contactProxy; onResume reads it back from there.
					AppGlobals.contactProxy=contactProxy;
					RemarkActivity.editNickName(DeviceContactDetailActivity.this, contactProxy);
					
				}
			}
		});
		tagEditButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTagDialog();
			}
		});
		remarkEditButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AppContext.isClickTooFast()){
					// Same handoff as the nickname button. The returned text lands in the remark
					// branch of onActivityResult, and onResume copies it back.
					AppGlobals.contactProxy=contactProxy;
					RemarkActivity.editRemark(DeviceContactDetailActivity.this, contactProxy);
					
				}
			}
		});
		imButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AppContext.isClickTooFast()){
				// Opens the chat for the contact's channel id with channel type 0. The display
				// name comes from Profile.giveName.
				Intent childintent=new Intent(DeviceContactDetailActivity.this,IMActivity_.class);
				childintent.putExtra("chnlid", contactProxy.getChannelId());
				childintent.putExtra("chnltype", 0);
				childintent.putExtra("chnlname", Profile.giveName(contactProxy.getProfile()));
				
				childintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(childintent);
				}
			}
		});
		fieldButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppContext.isClickTooFast()){
				Intent intent=new Intent(DeviceContactDetailActivity.this,FieldActivity_.class);
				intent.putExtra("mine", false);
				// The field screen is keyed by contactId, falling back to getId(). When both are
				// null, nothing opens and the button is disabled; nothing in this class enables it
				// again.
				if(contactProxy.getContactId()==null){
					if(contactProxy.getId()==null){
						fieldButton.setEnabled(false);
					}else{
						intent.putExtra("theid", contactProxy.getId());
						intent.putExtra("proxy", contactProxy);
						startActivity(intent);
					}
				}else{
					intent.putExtra("theid", contactProxy.getContactId());
					intent.putExtra("proxy", contactProxy);
					startActivity(intent);
				}
			}
			}
		});
		timelineButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AppContext.isClickTooFast()){
				Intent intent=new Intent(DeviceContactDetailActivity.this,ContactEventActivity.class);
				// The event screen gets only the uid, which may be null for a contact without an
				// account.
				intent.putExtra("uid", contactProxy.getuId());
				startActivity(intent);
				
			}
			
		}});
	}
	
	@Override
	protected void initTipDrawer() {
		// The tip drawer lives inside tipDialog and carries the failed_to_get_bizdetail text.
		// isLoading and stopLoading switch it between loading and that message.
		tipDrawer=new TipsView(this).setTip(getString(R.string.failed_to_get_bizdetail)).attachTo(tipDialog,true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The swipe-back edge size is set to the display width in pixels, measured from the
		// default display.
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		DisplayMetrics metric = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		getSwipeBackLayout().setEdgeSize(metric.widthPixels);
		// Pull-to-refresh over the whole refresh layout. scrollDistance 0.40f sets, as a fraction,
		// how far the user must pull before a refresh starts.
		ActionBarPullToRefresh.from(this)
		.options(Options.create()
                   	.scrollDistance(.40f)
                   	.build())
		.allChildrenArePullable()
		.listener(new OnRefreshListener() {

			@Override
			public void onRefreshStarted(View view) {
				// Only contacts opened by url can be refetched. A contact passed as an extra has
				// no url, so a pull does not start a fetch.
				if(contactUrl!=null){
					getContactByGet(contactUrl);
				}
			}
		}).setup(refreshLayout);
		emailKeyTypes=getResources().getStringArray(R.array.email_key_type);
	}

	@Override
	protected void readIntentExtras() {
		beanId=getIntent().getExtras().getString("bean");
		contactUrl=null;
		// getString yields null when "url" is absent, and that null picks the extra-based branch
		// in the finally block.
		try {
			contactUrl=getIntent().getExtras().getString("url");
		} catch (Exception e) {
			// without a url the passed contact proxy is shown
		}finally{
			// The cached proxy, possibly null, is rendered at once, so a cache miss first shows
			// the error tip. The network fetch then replaces it and renders again.
			if(contactUrl!=null){
				contactProxy=ContactCache.getContactProxy(getDatabase(), contactUrl);
				setMybizData();
				getContactByGet(contactUrl);
			}else{
				try{
					// Without a url, the serialized proxy passed as "contactproxy" is used. A
					// failed cast is only printed, and the null check below handles it.
					contactProxy=(NContactProxy)getIntent().getExtras().get("contactproxy");
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(contactProxy==null){
						if(contactProxy==null){
							// With no contact from either source there is nothing to show, so the
							// screen closes.
							finish();
						}
						return;
						}else{
							setMybizData();
						}
				}
			}
		}
	}
	
	@UiThread
	public void setMybizData(){
		// No contact: the failure tip is shown and every exchange and edit control is hidden or
		// disabled.
		if(contactProxy==null){
			tipDialog.setVisibility(View.VISIBLE);
			exchangeButton.setVisibility(View.GONE);
			buttonPanel.setVisibility(View.GONE);
			remarkEditButton.setEnabled(false);
			remarkArrow.setVisibility(View.GONE);
			nameRemarkButton.setVisibility(View.GONE);
			tagEditButton.setVisibility(View.GONE);
			return;
		}else{
			// A local copy keeps the render on one object even if getContactByGet swaps the field
			// during the render.
			final NContactProxy contactProxy=this.contactProxy;
			String photo=null;
			// Any exception from a missing profile or photo leaves photo null, and the finally
			// block still normalizes it.
			try{
				photo=contactProxy.getProfile().getPhoto().giveBestUrlForOrigin();
				// The background resource is chosen from the uid. A contact without a uid gets a
				// fresh random string each render, so its background has no stable key.
				photoView.setBackgroundResource(ResourceUtils.resourceId(contactProxy.getuId()==null?Math.random()+"":contactProxy.getuId()));
			
			}catch(Exception e){
				
			}finally{
				photo=ImageFileUtils.getValidPicassoStr(photo);
				// Only a normalized value other than "noURL" makes the photo tappable, opening
				// that single URL in the gallery.
				if(!photo.equals("noURL")){
					final String fphoto=photo;
					photoView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							GalleryLauncher.showInActivity(DeviceContactDetailActivity.this, new String[]{fphoto});
						}
					});
				}
			}
			
			// The avatar is resized to the photo_cardfrag dimension on both sides, center-cropped
			// and then cut to a circle. The placeholder shows until loading finishes.
			Picasso.with(this).load(photo)
			.placeholder(R.drawable.create_avatar_trans)
			.resizeDimen(R.dimen.photo_cardfrag,R.dimen.photo_cardfrag)
			.centerCrop()
			.transform(new CircleTransform())
			.into(photoView);
			// The formatted name falls back to "" when giveName returns null or throws.
			String name=null;
			try{
				name=Profile.giveName(contactProxy.getProfile());
				if(name==null){
					name="";
				}
			}catch(Exception e){
				if(name==null){
					name="";
				}
			}finally{
				
			}
			
			
			// With a nickname, the nickname is the main name and the real name moves to the title
			// line. Without one, the title line is hidden.
			String nickname=contactProxy.getNickName();
			if(nickname!=null&&!nickname.isEmpty()){
				nameView.setText(nickname);
				titleView.setText(name);
				titleView.setVisibility(View.VISIBLE);
			}else{
				nameView.setText(name);
				titleView.setVisibility(View.GONE);
			}
			showProfileText(contactProxy.getProfile());
			String job=null;
			try{
				final ProfileJob pjob=contactProxy.getProfile().getJob();
				job=Profile.makeJobString(pjob);
				if(job==null){
					job="";
				}
			}catch(Exception e){
				if(job==null){
					job="";
				}
			}finally{
				organizationView.setText(job);
			}
			
			// showProfileText overwrites nameView and titleView with the real name and the job
			// title. The nickname block after it restores nickname and real name. Example:
			// nickname N and name M end as nameView N, titleView M, not M and the job title.
			showProfileText(contactProxy.getProfile());
			if(nickname!=null&&!nickname.isEmpty()){
				nameView.setText(nickname);
				titleView.setText(name);
			}
			String[] phonekeyType=getResources().getStringArray(R.array.phone_key_type);
			// Numbers and emails are shown only for status 3 or higher, for a contact without a
			// uid, or for the signed-in user's own card. For any other contact, this section keeps
			// whatever visibility it had.
			if(contactProxy.getConnectionStatus()>=3||contactProxy.getuId()==null||AppGlobals.getUSERPROXY(this).getUid().equals(contactProxy.getuId())){
				List<MobileNumber> numlist=contactProxy.getMobileNumbers();
				List<Email> emaillist=contactProxy.getEmails();
				List<TelephoneNumber> phoneNumbers=contactProxy.getPhoneNumbers();
				boolean numempty=numlist==null||numlist.size()==0;
				boolean emailempty=emaillist==null||emaillist.size()==0;
				boolean phoneempty=phoneNumbers==null||phoneNumbers.size()==0;
				if(numempty&&emailempty&&phoneempty){
					numberAndEmailLayout.setVisibility(View.GONE);
				}else{
					numberAndEmailLayout.setVisibility(View.VISIBLE);
					numberContent.removeAllViews();
					if(numempty&&phoneempty){
						numberLayout.setVisibility(View.GONE);
					}else{
						numberLayout.setVisibility(View.VISIBLE);
						if(!numempty){
							// Another user's numbers get item type 10, which adds a call button.
							// Numbers on the user's own card or on a uid-less contact get type 30,
							// which shows no button. Mobile rows use phonekeyType[0] and landline
							// rows use phonekeyType[1].
							for(MobileNumber mn:numlist){
								if(contactProxy.getuId()!=null&&!AppGlobals.getUSERPROXY(this).getUid().equals(contactProxy.getuId())){
									numberContent.addView(new DetailItem(phonekeyType[0],mn.giveBestE164Num(),10).buildView());
								}else{
									numberContent.addView(new DetailItem(phonekeyType[0],mn.giveBestE164Num(),30).buildView());
								}
							}
						}
						if(!phoneempty){
							for(TelephoneNumber tm:phoneNumbers){
								if(contactProxy.getuId()!=null&&!AppGlobals.getUSERPROXY(this).getUid().equals(contactProxy.getuId())){
									numberContent.addView(new DetailItem(phonekeyType[1],tm.getE164Number(),10).buildView());
								}else{
									numberContent.addView(new DetailItem(phonekeyType[1],tm.getE164Number(),30).buildView());
								}
							}
						}
					}
					
					if(emaillist!=null&&emaillist.size()>0){
						emailLayout.setVisibility(View.VISIBLE);
						emailContent.removeAllViews();
						for(Email el:emaillist){
							if(contactProxy.getuId()!=null&&!AppGlobals.getUSERPROXY(DeviceContactDetailActivity.this).getUid().equals(contactProxy.getuId())){
								// Another user's emails get item type 20, which adds a mail
								// button. Own or uid-less emails get type 30. Type "work" maps to
								// emailKeyTypes[1], and anything else maps to emailKeyTypes[0].
								emailContent.addView(new DetailItem((el.getType().equals("work")?emailKeyTypes[1]:(emailKeyTypes[0])),el.getEmail(),20).buildView());
							}else{
								emailContent.addView(new DetailItem((el.getType().equals("work")?emailKeyTypes[1]:(emailKeyTypes[0])),el.getEmail(),30).buildView());
							}
						}
					}else{
						emailLayout.setVisibility(View.GONE);
					}
				}
					
			}
			// From here on, getProfile() must be non-null. Unlike the parts above, these calls are
			// not wrapped in a try.
			Profile pro=contactProxy.getProfile();
			boolean havedData=false;
			profileContent.removeAllViews();
			// Gender "1" and "2" each add a row with their own string. Any other value adds
			// nothing and does not set havedData.
			if(pro.getGender()!=null){
				if(pro.getGender().equals("1")){
					profileContent.addView(new DetailItem(getString(R.string.add_sex), getString(R.string.HSTR_IND_GEN_M),0).buildView());
					havedData=true;
				}else if(pro.getGender().equals("2")){
					profileContent.addView(new DetailItem(getString(R.string.add_sex), getString(R.string.HSTR_IND_GEN_W),0).buildView());
					havedData=true;
				}
			}
			// The lower bound is -7,000,000,000,000 ms, about 222 years before 1970. A birthdate
			// of exactly 0 is not shown either.
			if(pro.getBirthdate()>-7000000000000l&&pro.getBirthdate()!=0){
				profileContent.addView(new DetailItem(getResources().getString(R.string.add_birthday),DateUtils.longTodate(pro.getBirthdate()),0).buildView());
				havedData=true;
			}
			List<Address> addlist=contactProxy.getAddresses();
			if(addlist!=null&&addlist.size()>0){
				for(Address ad:addlist){
					// Each address shows its type as the label and only its first line as the
					// text. Every address counts as profile data.
					profileContent.addView(new DetailItem(ad.getType(),ad.getLine1(),0).buildView());
					havedData=true;
				}
			}if(havedData){
				profileLayout.setVisibility(View.VISIBLE);
			}else{
				profileLayout.setVisibility(View.GONE);
			}
			
			List<ThirdPartyAccount> tpalist=contactProxy.getThirdPartyAccounts();
			if(tpalist!=null&&tpalist.size()>0){
				accountLayout.setVisibility(View.VISIBLE);
				accountContent.removeAllViews();
				for(ThirdPartyAccount tpa:tpalist){
					// Each third-party account is labelled by NContactProxy.giveThirdType and has
					// no action button, because its item type is 0.
					accountContent.addView(new DetailItem(NContactProxy.giveThirdType(tpa, this), tpa.getThirdPartyId(),0).buildView());
				}
			}else{
				accountLayout.setVisibility(View.GONE);
			}
			// Starts at no_remark and is replaced only by a non-empty remark.
			remarkView.setText(getString(R.string.no_remark));
			if(contactProxy.getProfile()!=null){
				String remark=contactProxy.getProfile().getRemarks();
				if(remark!=null&&!remark.isEmpty())
					remarkView.setText(remark);
			}
			buttonPanel.setVisibility(View.VISIBLE);
			// A contact without a uid is forced to status -1. The value is stored on the proxy, so
			// it also ends up in the activity result.
			if(contactProxy.getuId()==null){
				contactProxy.setConnectionStatus(-1);
			}
			// Each status sets the exchange and agree buttons, the control panel and the edit
			// controls. Statuses 3 to 8 show the control panel, and statuses 4, 7 and 8 also show
			// the exchange button with different text. Status -1 hides the whole button panel.
			switch(contactProxy.getConnectionStatus()){
			
			case -1:{
				buttonPanel.setVisibility(View.GONE);
				exchangeButton.setVisibility(View.GONE);
				agreeButton.setVisibility(View.GONE);
				tipView.setText(getString(R.string.exchange_for_more_imformation));
				controlPanel.setVisibility(View.GONE);
				remarkEditButton.setEnabled(false);
				remarkArrow.setVisibility(View.GONE);
				tagEditButton.setVisibility(View.GONE);
				nameRemarkButton.setVisibility(View.GONE);
				}
				break;
				
			case 0:{
				exchangeButton.setVisibility(View.GONE);
				exchangeButton.setEnabled(true);
				agreeButton.setVisibility(View.VISIBLE);
				agreeButton.setText(getString(R.string.hey_exchange));
				controlPanel.setVisibility(View.GONE);
				remarkEditButton.setEnabled(false);
				remarkArrow.setVisibility(View.GONE);
				tagEditButton.setVisibility(View.GONE);
				nameRemarkButton.setVisibility(View.GONE);
				tipView.setText(getString(R.string.exchange_for_more_imformation));
			}
			break;	
			// Unlike status 0, this case neither resets the agree button text nor changes the tip
			// text.
			case 1:{
				exchangeButton.setVisibility(View.GONE);
				agreeButton.setVisibility(View.VISIBLE);
				controlPanel.setVisibility(View.GONE);
				remarkEditButton.setEnabled(false);
				remarkArrow.setVisibility(View.GONE);
				tagEditButton.setVisibility(View.GONE);
				nameRemarkButton.setVisibility(View.GONE);
			
			}
			
			break;	
			case 2:{
				exchangeButton.setVisibility(View.GONE);
				agreeButton.setVisibility(View.GONE);
				tipView.setText(getString(R.string.wait_for_exchange));
				controlPanel.setVisibility(View.GONE);
				remarkEditButton.setEnabled(false);
				remarkArrow.setVisibility(View.GONE);
				tagEditButton.setVisibility(View.GONE);
				nameRemarkButton.setVisibility(View.GONE);
				
				}
				break;
				
			// Statuses 3, 5 and 6 share one layout: the control panel and edit controls are shown,
			// and both exchange buttons are hidden.
			case 3:
			case 5:
			case 6:{
				exchangeButton.setVisibility(View.GONE);
				agreeButton.setVisibility(View.GONE);
				controlPanel.setVisibility(View.VISIBLE);
				remarkEditButton.setEnabled(true);
				remarkArrow.setVisibility(View.VISIBLE);
				tagEditButton.setVisibility(View.VISIBLE);
				nameRemarkButton.setVisibility(View.VISIBLE);
				}
				break;
				
			case 4:{
				exchangeButton.setVisibility(View.VISIBLE);
				exchangeButton.setText(getString(R.string.title_sendupdate));
				agreeButton.setVisibility(View.GONE);
				controlPanel.setVisibility(View.VISIBLE);
				remarkEditButton.setEnabled(true);
				remarkArrow.setVisibility(View.VISIBLE);
				tagEditButton.setVisibility(View.VISIBLE);
				nameRemarkButton.setVisibility(View.VISIBLE);
				
				}
				break;	
			case 7:{
				exchangeButton.setVisibility(View.VISIBLE);
				exchangeButton.setEnabled(true);
				exchangeButton.setText(getString(R.string.ask_for_update));
				agreeButton.setVisibility(View.GONE);
				controlPanel.setVisibility(View.VISIBLE);
				remarkEditButton.setEnabled(true);
				remarkArrow.setVisibility(View.VISIBLE);
				tagEditButton.setVisibility(View.VISIBLE);
				nameRemarkButton.setVisibility(View.VISIBLE);
				
				}
				break;	
			case 8:{
				exchangeButton.setVisibility(View.VISIBLE);
				exchangeButton.setEnabled(true);
				exchangeButton.setText(getString(R.string.send_update));
				agreeButton.setVisibility(View.GONE);
				controlPanel.setVisibility(View.VISIBLE);
				remarkEditButton.setEnabled(true);
				remarkArrow.setVisibility(View.VISIBLE);
				tagEditButton.setVisibility(View.VISIBLE);
				nameRemarkButton.setVisibility(View.VISIBLE);
				
				}
				break;	
			case 15:{
				exchangeButton.setVisibility(View.GONE);
				buttonPanel.setVisibility(View.GONE);
				remarkArrow.setVisibility(View.GONE);
				nameRemarkButton.setVisibility(View.GONE);
				tagEditButton.setVisibility(View.GONE);
				remarkEditButton.setEnabled(false);
				}
				break;	
			// Any other status leaves every control as it was after the previous render.
			default:{
				
			}
			}
			
			// This runs after the switch and wins over it. For the signed-in user's own card or a
			// uid-less contact, all exchange and edit controls are hidden and the title becomes
			// title_card_detail.
			if(contactProxy.getuId()==null||AppGlobals.getUSERPROXY(this).getUid().equals(contactProxy.getuId())){
				exchangeButton.setVisibility(View.GONE);
				buttonPanel.setVisibility(View.GONE);
				remarkEditButton.setEnabled(false);
				remarkArrow.setVisibility(View.GONE);
				nameRemarkButton.setVisibility(View.GONE);
				tagEditButton.setVisibility(View.GONE);
				titleBarText.setText(getString(R.string.title_card_detail));
			}
			// Groups are joined with one trailing space each, skipping empty names. For example,
			// ["A", "", "B"] shows "A B ".
			tagGroupsView.setText(getString(R.string.tips_no_tags));
			if(contactProxy.getGroups()!=null&&!contactProxy.getGroups().isEmpty()){
				StringBuffer sb=new StringBuffer();
				for(String str:contactProxy.getGroups()){
					if(!TextUtils.isEmpty(str)){
						sb.append(str);
						sb.append(" ");
					}
				}
				tagGroupsView.setText(sb.toString());
			}
			tipDialog.setVisibility(View.GONE);
			// setResult runs on every render, so the caller always gets the latest uid, contact id
			// and status.
			Intent resultIntent=new Intent();
			resultIntent.putExtra("uid", contactProxy.getuId());
			resultIntent.putExtra("cid", contactProxy.getContactId());
			resultIntent.putExtra("status", contactProxy.getConnectionStatus());
			if(contactChanged){
				setResult(RESULT_OK,resultIntent);
			}else{
				setResult(RESULT_CANCELED,resultIntent);
			}
			tagEditButton.setVisibility(View.GONE);
			remarkEditButton.setEnabled(false);
		}
	}
	
	/**
	 * Requires a non-null profile. It sets titleView to the job title, with " | department"
	 * appended when a department exists, and sets organizationView to the organization. It also
	 * resets nameView to the formatted real name, which callers correct afterwards for nicknames.
	 */
	private void showProfileText(Profile profile) {
		ProfileJob job=profile.getJob();
		 String title="";
		 String organization="";
		 if(job!=null){
			organization=job.getOrganization();
			if(TextUtils.isEmpty(organization)){
				organization="";
			}
			title=job.getTitle();
			if (title == null) {
				title="";
			}
			String senderDerpartment=job.getDepartment();
			if(!TextUtils.isEmpty(senderDerpartment)){
				title=title+" | "+senderDerpartment;
			}
		 }
		 titleView.setText(title);
		 titleView.setVisibility(View.VISIBLE);
		 organizationView.setText(organization);
		 String nameText = Profile.giveName(profile);
		 nameView.setText(nameText);
	}

	/**
	 * One label and value row for the detail lists. dataType picks the action button: 10 is a
	 * call, 20 is an email, and any other value hides the button.
	 */
	private class DetailItem{
		
		public DetailItem(String type, String content, int datatype) {
			super();
			this.type = type;
			this.content = content;
			this.dataType = datatype;
		}

		private String type;
		private String content;
		private int dataType;
		private View rootView;
		
		public View buildView(){
			// The view is built once and cached, so repeated calls return the same view.
			if(rootView!=null){
				return rootView;
			}else{
				// Inflated with no parent. The caller adds the view to its container.
				rootView=LayoutInflater.from(DeviceContactDetailActivity.this).inflate(R.layout.contact_detail_item,null);
				
				TextView viewType=(TextView)rootView.findViewById(R.id.detail_type);
				TextView viewContent=(TextView)rootView.findViewById(R.id.detail_number);
				ImageView viewBtn=(ImageView)rootView.findViewById(R.id.detail_btn);
				
				
				if(type==null){
					viewType.setVisibility(View.GONE);
				}else{
					// The type label is shown as "Label: ". A null label hides the label view, and
					// null content hides the value and skips the button setup.
					viewType.setText(type+": ");
					
				}
				if(content==null){
					viewContent.setVisibility(View.GONE);
				}else{
					viewContent.setText(content);
					switch(dataType){
					case 10:{
						viewBtn.setImageResource(R.drawable.call_btn_touch_icon);
						viewBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(!AppContext.isClickTooFast()){
								// An empty number shows the phone_is_empty toast instead of
								// placing a call. Otherwise ACTION_CALL dials "tel:" plus the
								// number.
								if(!content.isEmpty()){
									Intent phoneIntent = new Intent("android.intent.action.CALL",  
										       Uri.parse("tel:"+content));
											DeviceContactDetailActivity.this.startActivity(phoneIntent);
								}else{
									Toast.makeText(DeviceContactDetailActivity.this, getString(R.string.phone_is_empty), Toast.LENGTH_LONG).show();
								}
							}
							}
						});
					}
					break;
					case 20:{
						viewBtn.setImageResource(R.drawable.email_btn_touch_icon);
						viewBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(!AppContext.isClickTooFast()){
								// ACTION_SEND with type message/rfc822 offers mail apps in a
								// chooser, with the address prefilled. When no app can handle it,
								// a toast is shown.
								Intent i = new Intent(Intent.ACTION_SEND);
								i.setType("message/rfc822");
								i.putExtra(Intent.EXTRA_EMAIL, new String[]{content});
								try {
									startActivity(Intent.createChooser(i, getString(R.string.T_emailbtn)));
								} catch (ActivityNotFoundException ex) {
									Toast.makeText(DeviceContactDetailActivity.this, getString(R.string.T_noemailclient),
										Toast.LENGTH_SHORT).show();
								}
							}
							}
						});
					}
					break;
					case 30:{
						viewBtn.setVisibility(View.GONE);
					}
					break;
					default:{
						viewBtn.setVisibility(View.GONE);
					}
					}
				}
				
			}
			return rootView;
		}
	}
	
	/**
	 * Used by both the exchange button and the agree button. The result comes back under request
	 * 24 in onActivityResult.
	 */
	private OnClickListener shareListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!AppContext.isClickTooFast()){
				Intent intent=new Intent(DeviceContactDetailActivity.this, ChangeCardByShareActivity.class);
				intent.putExtra("uid", contactProxy.getuId());
				// SINGLE_TOP reuses a ChangeCardByShareActivity that is already on top, instead of
				// stacking a second one.
				intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 24);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
			}
		}
	}; 
	
	
	@Override
	public void finish(){
		super.finish();
		contactProxy=null;
		AppGlobals.contactProxy=null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(contactProxy!=null&&AppGlobals.contactProxy!=null){
			// Both branches end with the shared proxy's remark on contactProxy. The equals check
			// only skips a set that would change nothing.
			if(contactProxy.getProfile().getRemarks()!=null){
				if(!contactProxy.getProfile().getRemarks().equals(AppGlobals.contactProxy.getProfile().getRemarks())){
					contactProxy.getProfile().setRemarks(AppGlobals.contactProxy.getProfile().getRemarks());
				}
			}else{
				contactProxy.getProfile().setRemarks(AppGlobals.contactProxy.getProfile().getRemarks());
			}
			remarkView.setText(getString(R.string.no_remark));
			if(contactProxy.getProfile()!=null){
				String remark=contactProxy.getProfile().getRemarks();
				if(remark!=null&&!remark.isEmpty())
					remarkView.setText(remark);
			}
			// The shared nickname is copied unconditionally, so a null there also clears it here.
			contactProxy.setNickName(AppGlobals.contactProxy.getNickName());
			String name=null;
			try{
				name=Profile.giveName(contactProxy.getProfile());
				if(name==null){
					name="";
				}
			}catch(Exception e){
				if(name==null){
					name="";
				}
			}finally{
				
			}
			String nickname=contactProxy.getNickName();
			if(nickname!=null&&!nickname.isEmpty()){
				nameView.setText(nickname);
				titleView.setText(name);
				titleView.setVisibility(View.VISIBLE);
			}else{
				nameView.setText(name);
				titleView.setVisibility(View.GONE);
			}
			showProfileText(contactProxy.getProfile());
			// Same nickname restore as in setMybizData, needed because showProfileText just
			// overwrote both name views.
			if(nickname!=null&&!nickname.isEmpty()){
				nameView.setText(nickname);
				titleView.setText(name);
			}
		}
	}
	
	@Background
	public void getContactByGet(String url){
		if(url!=null){
			// The REST client is created on the first fetch from the injected bean and reused
			// after that.
			if(restClientBean!=null&&contactRestClient==null){
				contactRestClient=restClientBean.customContactRestClient();
			}
			isLoading();
			DeviceContactProxy contactProxy=null;
			try{
				contactProxy = contactRestClient.getDevContact(url);
			}catch(Exception e){
				stopLoading(false);
				e.printStackTrace();
			}
			if(contactProxy!=null){
				// The fetched device contact is converted to an NContactProxy and tagged with the
				// url, so the cache entry matches the key that readIntentExtras looks up.
				this.contactProxy=DeviceContactProxy.makeNormal(contactProxy);
				this.contactProxy.setCbSearchId(url);
				try{
					// A cache write failure is only printed, and the fresh contact is still
					// rendered.
					ContactCache.updateContactProxy(getDatabase(), this.contactProxy);
				}catch(Exception e){
					e.printStackTrace();
				}
				setMybizData();
				stopLoading(false);
			}
		}
	}
	
	@UiThread
	public void isLoading(){
		tipDrawer.setLoading();
		if(contactProxy==null){
			tipDialog.setVisibility(View.VISIBLE);
		}
	}
	
	@UiThread
	public void stopLoading(boolean nonet){
		refreshLayout.setRefreshComplete();
		tipDrawer.setBack(nonet);
		if(contactProxy!=null){
			tipDialog.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * Fetches the user's tag list, then shows a multi-choice dialog with the contact's current
	 * tags ticked. On confirm, it posts the ticked names as the contact's full tag set.
	 */
	private void showTagDialog(){
		//get tag list
		RequestParams rp = new RequestParams();
		HttpManager hm = HttpManager.getInstance(this);
		hm.get(this,  "https://mobile.cardservice.example:9443/mybiz/tags/MBGetUserTags", rp, new ResponseHandler(ResultBean.class){
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog(getString(R.string.HSTR_HOLDING), DeviceContactDetailActivity.this);
			}
			
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				final ResultBean rb = (ResultBean)obj;
				// A result code of 0 means success here. Any other code shows the error reason
				// through tipToast, in the else branch below.
				if(rb.getCode() == 0){
					List<TagProxy> mList = JsonUtils.getListBean(rb.getResult(), TagProxy.class);
					if(mList!=null&&mList.size()>0){
						tagNames = new String[mList.size()];
						tagChecked = new boolean[mList.size()];
						// An empty groups list is created first, so the contains checks below and
						// later reads of getGroups() never see null.
						if(contactProxy.getGroups()==null){
							contactProxy.setGroups(new ArrayList<String>());
						}
						for(int i =0; i<mList.size(); i++){
							tagNames[i] = mList.get(i).getName();
							// A tag is pre-ticked when its name appears in the contact's groups.
							// Matching is by exact name.
							if(contactProxy.getGroups().contains(mList.get(i).getName())){
								tagChecked[i]=true;
							}else{
								tagChecked[i] = false;
							}
						}
						tagCache.setTaglist(mList);
					}else{
						// With no tags defined, the user is asked to create some and no dialog
						// opens.
						Toast.makeText(DeviceContactDetailActivity.this, getString(R.string.please_create_tags), Toast.LENGTH_LONG).show();
						return;
					}
					
					//showdialog
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(DeviceContactDetailActivity.this);
					builder.setMultiChoiceItems(tagNames, tagChecked, new OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							// Ticks change tagChecked in place, so the confirm handler reads the
							// final choices from the same array.
							tagChecked[which] = isChecked;
						}
					});
					
					builder.setPositiveButton(getString(R.string.edit), new DialogInterface.OnClickListener() {
			   			public void onClick(DialogInterface dialog, int id) {
			   				//addTagToContact
			   				AddTagsArgument ata = new AddTagsArgument();
		   					ata.setcId(contactProxy.contactId);
		   					// Ticked names are collected in dialog order. Any group on the contact
		   					// that is not in the fetched tag list is left out, and so it is
		   					// dropped from the contact.
		   					final List<String> tagsList = new ArrayList<>();
		   					for(int i=0; i<tagNames.length; i++){
		   						if(tagChecked[i]){
		   							tagsList.add(tagNames[i]);
		   						}
		   					}
		   					ata.setTagNames(tagsList);
			   				HttpManager hm = HttpManager.getInstance(DeviceContactDetailActivity.this);
			   				hm.postJson(DeviceContactDetailActivity.this, "https://mobile.cardservice.example:9443/mybiz/tags/MBUpdateContactTag", JsonUtils.creatJsonString(ata), new ResponseHandler(ResultBean.class){
			   					@Override
			   					public void onSuccess(Object obj) {
			   						super.onSuccess(obj);
			   						final ResultBean rb = (ResultBean)obj;
			   						if(rb.getCode() == 0){
			   							Toast.makeText(DeviceContactDetailActivity.this, getString(R.string.HSTR_SUCCESS), Toast.LENGTH_LONG).show();
			   							
			   							// Once the server accepts, the posted list becomes the
			   							// contact's groups. The local box entry is refreshed from
			   							// a slim contact built by contact id.
			   							contactProxy.setGroups(tagsList);
			   							//make ‘slim contact’ then update local data 
			   							ContactSlim sc = BoxOperations.getASlimContact(contactProxy.getContactId(),DeviceContactDetailActivity.this.getContentResolver(),DeviceContactDetailActivity.this.getApplicationContext() );
			   							// The tag text is redrawn only when the slim contact was
			   							// found. Otherwise getGroups() changes but the displayed
			   							// tags do not.
			   							if(sc!=null){
			   								BoxOperations.updateBox(sc, DeviceContactDetailActivity.this.getContentResolver(), DeviceContactDetailActivity.this.getApplicationContext());
			   								tagGroupsView.setText(getString(R.string.tips_no_tags));
			   								if(contactProxy.getGroups()!=null){
			   									StringBuffer sb=new StringBuffer();
			   									for(String str:contactProxy.getGroups()){
			   										sb.append(str);
			   										sb.append(" ");
			   									}
			   									// An empty or blank group list keeps the
			   									// tips_no_tags text.
			   									if(!sb.toString().trim().isEmpty()){
			   										tagGroupsView.setText(sb.toString());
			   									}
			   								}
			   							}
			   							
			   						}else{
			   							// A non-zero code shows the server's error reason as a
			   							// toast, and the contact's groups are left unchanged.
			   							Toast.makeText(DeviceContactDetailActivity.this, "" + rb.getErrorreason(), Toast.LENGTH_LONG).show();
			   						}
			   					}

			   					@Override
			   					public void onFail(Object obj) {
			   							super.onFail(obj);
			   							// Failures of the update call go to handleExpection, cast
			   							// as AppException.
			   							handleExpection((AppException) obj);
			   					}
			   				});
		   			}
				});
				
				AlertDialog ad = builder.show();
				// Touching outside the dialog cancels it, which discards the ticks without posting
				// anything.
				ad.setCanceledOnTouchOutside(true);
				}else{
					tipToast.setText("" + rb.getErrorreason());
				tipToast.show();}
			}
			
			@Override
			public void onFail(Object obj) {
				super.onFail(obj);

			}

			@Override
			public void onEnd() {
				super.onEnd();
				// Closes the loading dialog opened in onStart, whether the tag fetch succeeded or
				// failed.
				closeLoadingDialog();
			}
		});
		
	}

}
