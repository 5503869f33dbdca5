/*
 * Shows one business card: avatar, name, job, the first usable phone and email, and a flag icon.
 * The static factory stores the card and its position both in the arguments and in fields.
 * onCreateView reads the arguments back, finds the views and calls populateCard, which fills the
 * views and attaches the click listeners. Taps on the QR code, the detail button and the avatar
 * open other activities, and openEditCard sends the card position to the editing screen.
 */
package com.zalrotra.bluebean.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.EditCardActivityNew;
import com.zalrotra.bluebean.activity.PullPopWindowActivity;
import com.zalrotra.bluebean.activity.ShowQRCodeActivity;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.MeCardT;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.ThrottledClickListener;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.widget.gallery.GalleryLauncher;

import java.io.File;

/**
 * @desc 名片展示
 */
public class CardFragment extends Fragment {
	/**
	 * Inflated layout; the private findViewById searches only inside it, so it must be set before
	 * any view lookup.
	 */
	private View rootView;

	private Context context;
	private BizCardProxy card;
	private Handler handler;
	/**
	 * Sent as CARD_POSITION to the edit screen; the value from the arguments overrides the field
	 * when present.
	 */
	private int cardPosition;
	/**
	 * True makes the three empty-field hints open the edit screen on tap; false gives them fixed
	 * texts on white instead.
	 */
	private boolean showDetail;

	private ImageView cardImage; //头像
	private TextView nameText, jobTitleText, jobOrgText, phoneText,
			emailText,detailButton;

	private ImageView qrCodeImage, rightFlag;

	private RelativeLayout jobPanel, phonePanel, emailPanel;
	private TextView jobTipText, phoneTipText, emailTipText;

	/**
	 * One listener shared by the job, phone and email hints; each tap opens the edit screen.
	 */
	private OnClickListener jobClickListener;
	/**
	 * The card and position are kept in both the fields and the arguments, so this instance works
	 * at once and a re-created one can still read them back.
	 */
	public static final CardFragment newInstance(boolean showDetail,Context context,
			int cardposition, BizCardProxy mUserProxy, Handler mHandler) {
		CardFragment mCardFragment = new CardFragment();
		Bundle bundle = new Bundle();
		// Only the card and position go into the arguments. The handler and detail flag live in
		// plain fields, so they fall back to defaults when the system re-creates the fragment
		// with its empty constructor; the context is taken from the activity in onCreateView.
		bundle.putSerializable("biz", mUserProxy);
		bundle.putInt("cardPosition", cardposition);
		mCardFragment.context=context;
		mCardFragment.card=mUserProxy;
		mCardFragment.handler=mHandler;
		mCardFragment.cardPosition=cardposition;
		mCardFragment.showDetail=showDetail;
		mCardFragment.setArguments(bundle);
		return mCardFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_card, container, false);
		context = getActivity();
		
		// 获取名片
		try { 
			// The field serves as the default, so a missing key keeps the position set by
			// newInstance; if getArguments() returns null the call throws, the catch logs it and
			// card keeps its field value.
			cardPosition = getArguments().getInt("cardPosition", cardPosition);
			card = (BizCardProxy) getArguments().getSerializable("biz");
		} catch (Exception e) {
			e.printStackTrace();
		}

		phonePanel = (RelativeLayout) findViewById(R.id.phone_ll);
		emailPanel = (RelativeLayout) findViewById(R.id.email_ll);

		// 初始化各view
		cardImage = (ImageView) findViewById(R.id.my_card_imageView1); //头像
		nameText = (TextView) findViewById(R.id.my_card_name_textView1); //姓名
		jobTitleText = (TextView) findViewById(R.id.my_card_job_textView1); //职位
		jobOrgText = (TextView) findViewById(R.id.my_card_job_textView2); //公司
		phoneText = (TextView) findViewById(R.id.my_card_phone_value_textView1);//电话号码
		emailText = (TextView) findViewById(R.id.my_card_email_value_textView1); //邮箱地址

		jobPanel = (RelativeLayout) findViewById(R.id.job_panel);
		detailButton = (TextView) findViewById(R.id.detail_btn); 
		rightFlag = (ImageView) findViewById(R.id.right_flag); 
		qrCodeImage = (ImageView) findViewById(R.id.qrcode);

		// Built before populateCard runs, because populateCard attaches it to the hints when
		// showDetail is true.
		jobClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				openEditCard();
			}
		};

		jobTipText = (TextView) findViewById(R.id.jobtip);
		phoneTipText = (TextView) findViewById(R.id.phonetip);
		emailTipText = (TextView) findViewById(R.id.emailtip);

		// Must come after every view lookup above, since populateCard dereferences all of them.
		populateCard();

		return rootView;
	}

	/**
	 * The isAdded check keeps getActivity() from being used after the fragment has been detached;
	 * the transition is applied after startActivity so it animates that launch.
	 */
	private void openEditCard() {
		if (isAdded()) { 
			Bundle mBundle = new Bundle();
			mBundle.putInt("CARD_POSITION", cardPosition);
			Intent intent_to_edit = new Intent(getActivity(), EditCardActivityNew.class);
			try{
				// The extra carries this fragment's class name; the catch writes the text "null"
				// if reading the name fails.
				intent_to_edit.putExtra("fromactivity", getClass().getName());
			}catch (Exception e){
				intent_to_edit.putExtra("fromactivity", "null");
			}
			intent_to_edit.putExtras(mBundle);
			startActivity(intent_to_edit);

			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * When card is null nothing here runs, so the views keep their layout defaults and get no
	 * click listeners.
	 */
	private void populateCard() {

		if (card != null) {
			qrCodeImage.setOnClickListener(new ThrottledClickListener() {

				@Override
				public void onActivityOpenClick() {
					if (isAdded()) {
						BizCardProxy bp = card;
						// The QR payload combines the logged-in user's uid with this card's id,
						// name, verified number and verified email, and toMECARD turns it into the
						// string passed as "result".
						MeCardT mTwoCodeBean = new MeCardT(AppGlobals.getUSERPROXY(getActivity()).getUid(), bp.getId(), Profile.giveName(bp.getProfile())  , bp.giveVerNumber(), bp.giveVerEmail());
						String Code2 = mTwoCodeBean.toMECARD();

						Intent resultIntent = new Intent(getActivity(), ShowQRCodeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("result", Code2);
						if (bp.givePhoto() != null) {
							bundle.putString("photofor2c", bp.givePhoto());
						} else {
							// The receiving screen gets the text "null!" rather than a missing key
							// when the card has no photo.
							bundle.putString("photofor2c", "null!");
						}
						resultIntent.putExtras(bundle);
						startActivity(resultIntent);
					}

				}
			});

			// The detail button drops down the current card's phones, mails, accounts, address
			// and birthday.
			detailButton.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onActivityOpenClick() {
					if (isAdded()) {
						startActivity(new Intent(getActivity(), PullPopWindowActivity.class));
					}
				}
			});

			if (showDetail) {
				// An empty listener still registers the root as a click target, which is its only
				// effect here.
				rootView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				jobTipText.setOnClickListener(jobClickListener);
				phoneTipText.setOnClickListener(jobClickListener);
				emailTipText.setOnClickListener(jobClickListener);

			} else {
				rootView.setOnClickListener(null);

				// Without detail mode the hints become plain white labels with the no_jobs,
				// no_phonenums and no_emails texts and no click handler.
				jobTipText.setText(getString(R.string.no_jobs));
				phoneTipText.setText(getString(R.string.no_phonenums));
				emailTipText.setText(getString(R.string.no_emails));

				jobTipText.setBackgroundColor(Color.WHITE);
				phoneTipText.setBackgroundColor(Color.WHITE);
				emailTipText.setBackgroundColor(Color.WHITE);

			}

			String strBest = null;
			try {
				// Any exception in this chain, such as a null profile or photo, leaves strBest
				// null and skips the avatar load; a failure before setBackgroundResource also
				// skips the id-based background, and a null id uses Math.random() as the key.
				strBest = card.getProfile().getPhoto().giveBestUrlForThum();
				cardImage.setBackgroundResource(ResourceUtils.resourceId(card.getId() == null ? (Math.random() + "") : card.getId()));
			} catch (Exception e) {
				e.printStackTrace();
				strBest = null;
			}
			if (strBest != null) {
				String picassostr;


				// Relative server paths get the host prefix; the second branch drops the extra
				// slash so "/images/a.jpg" and "images/a.jpg" yield the same URL.
				if (strBest.startsWith("images/")) {
					picassostr = "https://mobile.cardhost.example:9443/" + strBest;
				} else if (strBest.startsWith("/images/")) {
					picassostr = "https://mobile.cardhost.example:9443" + strBest;
				} else {
					picassostr = strBest;
				}


				if (picassostr.isEmpty())
					picassostr = "noPicassaUrl"; //随便给一个不存在的路径，从而使 picasa 显示 默认头像
				// Paths under /storage are loaded as local files; anything else goes to Picasso as
				// a URL string.
				if (picassostr.startsWith("/storage")) {
					File picassoFile = null;
					try {
						picassoFile = new File(picassostr);

					} catch (Exception e) {
						e.printStackTrace();
					}
					if (picassoFile!=null) {

						Picasso.with(context)
								.load(picassoFile)
								.placeholder(R.drawable.create_avatar_trans)
								.resizeDimen(R.dimen.photo_cardfrag, R.dimen.photo_cardfrag)
								.centerCrop()
								.transform(new CircleTransform())
								.into(cardImage);

					}
				} else {
					Picasso.with(context)
							.load(picassostr)
							.placeholder(R.drawable.create_avatar_trans)
							.resizeDimen(R.dimen.photo_cardfrag, R.dimen.photo_cardfrag)
							.centerCrop()
							.transform(new CircleTransform())
							.into(cardImage);
				}

				// Set right after the load is started, replacing the id-based background behind
				// the circular photo.
				cardImage.setBackgroundColor(Color.WHITE);

			}

			String strBig = null;
			try {
				// The full-size URL is resolved separately from the thumbnail; a failure here is
				// only logged and falls through to the marker below.
				strBig = card.getProfile().getPhoto().giveBestUrlForOrigin(); //取大图的url
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (strBig==null || strBig.isEmpty()) strBig = "noPicassaUrl";//随便给一个不存在的路径，从而使 picasa 显示 默认头像

			// Same prefixing as for the thumbnail, so the gallery gets an absolute URL.
			if (strBig.startsWith("images/")) {
				strBig = "https://mobile.cardhost.example:9443/" + strBig;
			} else if (strBig.startsWith("/images/")) {
				strBig = "https://mobile.cardhost.example:9443" + strBig;
			}

			{
				// Final copy for the listener; the "noPicassaUrl" marker sends the tap to the edit
				// screen instead of the gallery.
				final String picastrForLis = strBig;
				cardImage.setOnClickListener(new ThrottledClickListener() {
					@Override
					public void onActivityOpenClick() {
						if (picastrForLis == null || picastrForLis.isEmpty())
							openEditCard();
						else {
							if (picastrForLis.equals("noPicassaUrl"))
								openEditCard();
							else {
								GalleryLauncher.showInActivity(context, new String[]{picastrForLis});
							}
						}
					}
				});
			}

			nameText.setText(BizCardProxy.getName(card));

			// Blank job fields count as missing; title "Manager" with department "Sales" shows
			// "Manager | Sales", and either one alone shows by itself. The hint's visibility
			// changes only when a job object exists.
			boolean haveJob = false;
			if (card.getProfile() != null
					&& card.getProfile().getJob() != null) {

				String org = card.getProfile().getJob().getOrganization();
				String title = card.getProfile().getJob().getTitle();
				String depart = card.getProfile().getJob().getDepartment();
				if (org != null && org.isEmpty()) org = null;
				if (title != null && title.isEmpty()) title = null;
				if (depart != null && depart.isEmpty()) depart = null;

				if (depart != null && title != null) {
					jobTitleText.setText(title + " | " + depart);
					haveJob = true;
				} else if (depart != null && title == null) {
					jobTitleText.setText(depart);
					haveJob = true;
				} else if (depart == null && title != null) {
					jobTitleText.setText(title);
					haveJob = true;
				}
				if (org != null) {
					jobOrgText.setText(org);
					haveJob = true;
				}

				if (haveJob) {
					jobTipText.setVisibility(View.GONE);
				} else {
					jobTipText.setVisibility(View.VISIBLE);
				}
			}

			// Takes the first entry with a non-blank international number, else the first with
			// both a country code and a number, e.g. "+1 5550100".
			String mobileStr = null;
			if (card.getMobileNumbers() != null
					&& card.getMobileNumbers().size() > 0) {

				phonePanel.setVisibility(View.VISIBLE);

				// If no entry qualifies, mobileStr keeps the last entry's value, which may be null
				// or blank, and the trim check below then shows the hint.
				for (MobileNumber mn : card.getMobileNumbers()) {
					if (mn != null) {
						mobileStr = mn.getInternationalNumber();

						if (mobileStr == null || mobileStr.trim().isEmpty()) {
							if (mn.getCountryCode() != null
									&& !mn.getCountryCode().trim().isEmpty() && mn.getMobileNumber()!=null && !mn.getMobileNumber().trim().isEmpty()) {
								mobileStr = "+" + mn.getCountryCode() + " "
										+ mn.getMobileNumber();
								break;
							}
						}
						else
						{
							break;
						}

					}
				}
			}
			if (mobileStr != null && !mobileStr.trim().isEmpty()) {
				phoneTipText.setVisibility(View.GONE);
				phoneText.setText(mobileStr);

			} else {
				phoneTipText.setVisibility(View.VISIBLE);
			}

			String email = null;
			if (card.getEmails() != null && card.getEmails().size() > 0) {

				// Stops at the first non-blank address; otherwise email ends as the last non-null
				// entry's value.
				for (Email em : card.getEmails()) {
					if (em != null) {
						email = em.getEmail();
						if(email!=null && !email.trim().isEmpty())
							break;
					}
				}
			}

			if (email != null && !email.isEmpty()) {
				emailTipText.setVisibility(View.GONE);
				emailText.setText(email);
			} else {
				emailTipText.setVisibility(View.VISIBLE);
			}

			// The flag is shown only for cards with a non-empty context id.
			if(card.getContextId() != null && !card.getContextId().isEmpty()){
				rightFlag.setVisibility(View.VISIBLE);
			}
			else{
				rightFlag.setVisibility(View.GONE);
			}
		}
	}
}
