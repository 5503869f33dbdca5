/*
 * Shows a read-only detail screen for a BizCardProxy passed in the "biz" extra. Its hooks inflate
 * the layout, look up the views, hide the edit controls and then bind the card, and the screen
 * closes when no card arrives. bindBizCard fills the header, phone numbers, e-mails, profile
 * facts, addresses, third-party accounts and remark, and hides each section that has nothing to
 * show. The inner DetailItemView builds each row and adds a call or e-mail button according to its
 * data type. An OK result from a screen launched from here also closes this one with a
 * "dealtimeline" result.
 */
package com.zalrotra.bluebean.activity.exchange;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ThirdPartyAccount;
import com.zalrotra.bluebean.entity.TimelineItemProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

import java.util.List;

@Deprecated
public class ExchangeDetailActivity extends SwipeBackActivity {

	private BizCardProxy bizCard;
	private TimelineItemProxy timelineItem;

	private ImageView photoView;
	private TextView nameView;
	private View nameRemarkButton;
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
	private FrameLayout btnPanel;

	/**
	 * FLAG_ACTIVITY_SINGLE_TOP reuses an instance that is already on top instead of stacking a
	 * second one; the caller gets the outcome under requestCode.
	 */
	public static void startNotiActForResult(Activity activity, BizCardProxy bizcard, int requestCode) {
		Intent intent = new Intent(activity, ExchangeDetailActivity.class);
		intent.putExtra("biz", bizcard);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any screen started from here that returns OK also closes this one, and the outcome is
		// passed up.
		if (resultCode == RESULT_OK) {
			finishWithResult();
		}
	}

	private void finishWithResult() {
		Bundle bundle = new Bundle();
		// Puts the timeline item's id under "dealtimeline", or null when there is no item.
		bundle.putString("dealtimeline", timelineItem == null ? null : timelineItem.getItemId());
		Intent data = new Intent();
		data.putExtras(bundle);

		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void initData() {
		setContentView(R.layout.contact_detail_activity);
	}

	@Override
	protected void bindTopBar() {
		titleText.setText(getResources().getString(R.string.contact_detail));
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initBodyViews() {
        photoView = (ImageView) findViewById(R.id.biz_photo);
        nameView = (TextView) findViewById(R.id.biz_name);
        nameRemarkButton = findViewById(R.id.biz_name_remark_btn);
        exchangeButton = (Button) findViewById(R.id.biz_exchange_btn);
        customText1 = (TextView) findViewById(R.id.biz_custom_text1);
        customText2 = (TextView) findViewById(R.id.biz_custom_text2);
        agreeButton = (Button) findViewById(R.id.agree_to_exchange);
        controlPanel = findViewById(R.id.control_panel);
        tagGroupsView = (TextView) findViewById(R.id.cp_tag_groups);
        tagEditButton = findViewById(R.id.cp_tag_edit_btn);
        remarkView = (TextView) findViewById(R.id.cp_remark);
        remarkEditButton = findViewById(R.id.cp_remark_edit_btn);
        numberAndEmailLayout = (LinearLayout) findViewById(R.id.number_and_email_layout);
        numberLayout = (RelativeLayout) findViewById(R.id.number_layout);
        numberContent = (LinearLayout) findViewById(R.id.number_content);
        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        emailContent = (LinearLayout) findViewById(R.id.email_content);
        accountLayout = (LinearLayout) findViewById(R.id.account_layout);
        profileLayout = (LinearLayout) findViewById(R.id.profile_layout);
        profileContent = (LinearLayout) findViewById(R.id.profile_content);
        accountLayout = (LinearLayout) findViewById(R.id.account_layout);
        accountContent = (LinearLayout) findViewById(R.id.account_content);
        tipView = (TextView) findViewById(R.id.biz_tip);
        btnPanel = (FrameLayout) findViewById(R.id.btn_panel);
	}

	@Override
	protected void bindListeners() {
	}

	@Override
	protected void initFragments() {
		// Hides the tag, control and tip views and shows only the agree button, so apart from that
		// button the screen is view-only.
		tagEditButton.setVisibility(View.GONE);
		controlPanel.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);

		agreeButton.setVisibility(View.VISIBLE);
		btnPanel.setVisibility(View.GONE);

	}

	@Override
	protected void afterInit() {
		try {
			// Reading the extra can throw; the finally block still runs, finds bizCard null and
			// finishes, and its return discards the pending exception.
			bizCard = (BizCardProxy) getIntent().getExtras().get("biz");
		} finally {
			/* without a card the screen closes, also when reading the extra failed */
			if (bizCard == null) {
				finish();
				return;
			} else
				bindBizCard();
		}
	}

	private void bindBizCard() {
		if (bizCard == null)
			return;
		/** header data **/
		BizCardProxy c = bizCard;

		// Stays null when the profile or photo is missing; the finally block always passes the
		// value, null or not, through getValidPicassoStr before Picasso loads it.
		String avaulr=null;
		try {
			avaulr = c.getProfile().getPhoto().giveBestUrlForOrigin();
            // Picks the background from the card id; a card without an id uses a random number
            // string, so its fallback background can differ on each bind.
            photoView.setBackgroundResource(ResourceUtils.resourceId(bizCard.getId()==null ? Math.random()+"" : bizCard.getId()));
		} catch (Exception e) {
		}
		finally {
			avaulr = ImageFileUtils.getValidPicassoStr(avaulr);
		}

		Picasso.with(this).load(avaulr)
				.placeholder(R.drawable.create_avatar_trans).resizeDimen(R.dimen.photo_cardfrag, R.dimen.photo_cardfrag)
				.centerCrop().transform(new CircleTransform()).into(photoView);

		String name=null;
		try {
			// Name and job/department fall back to empty text when they are missing or when
			// reading them throws, so each finally block always sets its text view.
			name = Profile.giveName(c.getProfile());
			if (name == null) {
				name = "";
			}
		} catch (Exception e) {
			name = "";
		} finally {
			nameView.setText(name);
		}

		String custom2=null;
		try {
			custom2 = Profile.giveJobAndDepartment(c.getProfile());
			if (custom2 == null) {
				custom2 = "";
			}
		} catch (Exception e) {
			custom2 = "";
		} finally {
			customText2.setText(custom2);
		}

		List<MobileNumber> numlist = c.getMobileNumbers();
		List<Email> emaillist = c.getEmails();

		// The block is hidden only when both lists are null; an empty but non-null list shows the
		// block with both inner sections hidden.
		if (numlist == null && emaillist == null) {
			numberAndEmailLayout.setVisibility(View.GONE);
		} else {
			numberAndEmailLayout.setVisibility(View.VISIBLE);

			if (numlist != null && numlist.size() > 0) {
				numberLayout.setVisibility(View.VISIBLE);
				// Clearing the container first means a second bind does not duplicate rows.
				numberContent.removeAllViews();
				for (MobileNumber mn : numlist) {
					// Data type 10 gives the row a call button.
					DetailItemView itemview = new DetailItemView(mn.getType(), mn.giveBestE164Num(),
							10);
					numberContent.addView(itemview.buildView());
				}
			} else {
				numberLayout.setVisibility(View.GONE);
			}

			if (emaillist != null && emaillist.size() > 0) {
				emailLayout.setVisibility(View.VISIBLE);
				emailContent.removeAllViews();
				for (Email el : emaillist) {
					DetailItemView itemview = new DetailItemView(el.getType(), el.getEmail(),
							20);
					emailContent.addView(itemview.buildView());
				}
			} else {
				emailLayout.setVisibility(View.GONE);
			}
		}

		Profile pro = c.getProfile();
		// Becomes true once any gender, birthday or address row is added; the profile section is
		// shown only then.
		boolean profqu = false;
		profileContent.removeAllViews();

		if (pro != null && pro.getGender() != null) {
			// Gender "1" and "2" map to the two gender strings; any other value adds no row.
			if (pro.getGender().equals("1")) {
				DetailItemView itemview = new DetailItemView(getString(R.string.add_sex),
						getString(R.string.HSTR_IND_GEN_M), 0);
				profileContent.addView(itemview.buildView());
				profqu = true;
			} else if (pro.getGender().equals("2")) {
				DetailItemView itemview = new DetailItemView(getString(R.string.add_sex),
						getString(R.string.HSTR_IND_GEN_W), 0);
				profileContent.addView(itemview.buildView());
				profqu = true;
			}
		}
		// A birthday row needs a nonzero value above the fixed lower bound; 0, for example, is
		// treated as no birthday.
		if (pro != null && pro.getBirthdate() > -7000000000000L && pro.getBirthdate() != 0) {
			DetailItemView itemview = new DetailItemView(getString(R.string.add_birthday),
					DateUtils.longTodate((pro.getBirthdate())), 0);
			profileContent.addView(itemview.buildView());
			profqu = true;
		}

		List<Address> addlist = c.getAddresses();
		if (addlist != null && addlist.size() > 0) {
			// Each address becomes a row with its type and first line; data type 0 hides the
			// action button.
			for (Address ad : addlist) {
				DetailItemView itemview = new DetailItemView(ad.getType(), ad.getLine1(),
						0);
				profileContent.addView(itemview.buildView());
				profqu = true;
			}
		}

		if (profqu) {
			profileLayout.setVisibility(View.VISIBLE);
		} else {
			profileLayout.setVisibility(View.GONE);
		}

		List<ThirdPartyAccount> tpalist = c.getThirdPartyAccounts();
		if (tpalist != null && tpalist.size() > 0) {
			accountLayout.setVisibility(View.VISIBLE);
			accountContent.removeAllViews();
			for (ThirdPartyAccount tpa : tpalist) {
				DetailItemView itemview = new DetailItemView(NContactProxy.giveThirdType(tpa,this),
						tpa.getThirdPartyId(),0);
				accountContent.addView(itemview.buildView());
			}
		} else {
			accountLayout.setVisibility(View.GONE);
		}

		// Starts with the no-remark text and replaces it only when the profile has a non-empty
		// remark.
		remarkView.setText(getResources().getString(R.string.no_remark));
			if(c.getProfile()!=null) {
				String remark = c.getProfile().getRemarks();
				if (remark != null && !remark.isEmpty()) {
					remarkView.setText(remark);
				}
			}

	}

	/**
	 * One label/value row for the detail lists, inflated without a parent and added to a section
	 * container by bindBizCard.
	 */
	private class DetailItemView {
		private String type;
		private String content;
		/* 10: phone number, 20: e-mail, other: no action button */
		private int dataType;
		private View rootView;

		public DetailItemView(String type, String content, int datatype) {
			super();
			this.type = type;
			this.content = content;
			this.dataType = datatype;
		}

		public View buildView() {
			// The view is inflated once and cached, so later calls return the same instance.
			if (rootView != null)
				return rootView;

			rootView = LayoutInflater.from(ExchangeDetailActivity.this).inflate(R.layout.contact_detail_item, null);
			TextView viewType = (TextView) rootView.findViewById(R.id.detail_type);
			TextView viewContent = (TextView) rootView.findViewById(R.id.detail_number);
			ImageView viewBtn = (ImageView) rootView.findViewById(R.id.detail_btn);
			// A null type hides the label; otherwise a colon is appended, so "mobile" becomes
			// "mobile:".
			if (type == null) {
				viewType.setVisibility(View.GONE);
			} else {
				viewType.setText(type + ":");
			}
			// Null content hides the value and skips the switch, so the button stays as the layout
			// defines it.
			if (content == null) {
				viewContent.setVisibility(View.GONE);
			} else {
				viewContent.setText(content);
				switch (dataType) {
				case 20:
					viewBtn.setImageResource(R.drawable.email_btn_touch_icon);
					viewBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_SEND);
							// The "message/rfc822" type offers mail apps in the chooser; if no
							// activity can take the intent, a toast is shown instead.
							i.setType("message/rfc822");
							i.putExtra(Intent.EXTRA_EMAIL, new String[] { content });
							try {
								startActivity(Intent.createChooser(i, getString(R.string.T_emailbtn)));
							} catch (ActivityNotFoundException ex) {
								Toast.makeText(ExchangeDetailActivity.this,
										getString(R.string.T_noemailclient), Toast.LENGTH_SHORT).show();
							}
						}
					});
					break;
				case 10:
					viewBtn.setImageResource(R.drawable.call_btn_touch_icon);
					viewBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty number shows a toast instead; the CALL action dials at once
							// rather than opening the dialer, which needs the call-phone
							// permission.
							if (!content.isEmpty()) {
								Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
										+ content));
								startActivity(phoneIntent);
							} else {
								Toast.makeText(ExchangeDetailActivity.this,
                                        getString(R.string.phone_is_empty), Toast.LENGTH_LONG).show();
							}
						}
					});
					break;
				default:
					viewBtn.setVisibility(View.GONE);
					break;
				}
			}

			return rootView;

		}

	}

}
