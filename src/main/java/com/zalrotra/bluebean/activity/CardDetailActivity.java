/*
 * Displays a read-only detail screen for a business card that the launching Intent passes as a
 * Serializable extra under the key "biz". Overrides of the swipe-back base class supply the
 * layout, the title bar, the view binding and the data loading. setBizData fills in the photo, the
 * name, the job line and the organisation line. It then builds the number/email, profile and
 * account sections out of ContactDetailRow views and hides any section that has nothing to show.
 * onCreate widens the swipe edge to the full display width.
 */
package com.zalrotra.bluebean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.TelephoneNumber;
import com.zalrotra.bluebean.entity.ThirdPartyAccount;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.LabelTypes;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

import java.util.List;

public class CardDetailActivity extends SwipeBackActivity {

	private ImageView bizPhoto;
	private TextView bizName;

	private TextView bizCustomText1;
	private TextView bizCustomText2;

	private TextView remark;

	private LinearLayout numberAndEmailLayout;
	private RelativeLayout numberLayout;
	private LinearLayout numberContent;
	private RelativeLayout emailLayout;
	private LinearLayout emailContent;
	private LinearLayout accountLayout;
	private LinearLayout accountContent;

	private LinearLayout profileLayout;
	private LinearLayout profileContent;

	/**
	 * Set by setBizData from the Intent extra; if it is null the activity finishes instead of
	 * rendering.
	 */
	private BizCardProxy bizCard;

	/**
	 * Visible only when the card has a non-null, non-empty context id.
	 */
	private ImageView rightFlag;

	/**
	 * Left empty, so card-change and broadcast hooks do not re-render this screen.
	 */
	@Override
	protected void onBizcardChanged() {
	}

	@Override
	public void handleBizcardReceiver(Intent intent) {
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.my_detail_activity);
	}

	@Override
	protected void initTitleBar() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		titleText.setText(getResources().getString(R.string.title_card_detail));
		// The right title button is hidden because the screen offers no action.
		titleRight.setVisibility(View.GONE);
	}

	@Override
	protected void findViews() {
		bizPhoto = (ImageView) findViewById(R.id.biz_photo);
		bizName = (TextView) findViewById(R.id.biz_name);
		bizCustomText1 = (TextView) findViewById(R.id.biz_custom_text1);
		bizCustomText2 = (TextView) findViewById(R.id.biz_custom_text2);

		remark = (TextView) findViewById(R.id.cp_remark);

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
		rightFlag = (ImageView) findViewById(R.id.right_flag);
	}

	@Override
	protected void onDataRefresh() {
	}

	@Override
	protected void initData() {
		setBizData();
	}

	public void setBizData() {
		// The launching Intent must carry extras, since getExtras() is dereferenced directly.
		bizCard = (BizCardProxy) getIntent().getExtras().getSerializable("biz");
		// The flag is set before the null check, so a null card hides it just before finishing.
		if (bizCard != null && bizCard.getContextId() != null && !bizCard.getContextId().isEmpty()) {
			rightFlag.setVisibility(View.VISIBLE);
		} else {
			rightFlag.setVisibility(View.GONE);
		}
		if (bizCard == null) {
			finish();
		} else {
			String url = null;
			try {
				// Picks a background resource from the card id, using "1" when the id is null.
				int dralist = ResourceUtils.resourceId(bizCard.getId() == null ? "1" : bizCard.getId());
				bizPhoto.setBackgroundResource(dralist);
				// If anything in this chain throws, url stays null and the finally block still
				// loads it, so the placeholder is shown.
				url = bizCard.getProfile().getPhoto().giveBestUrlForOrigin();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Local files and string URLs take separate Picasso loads, but both are resized to
				// the photo_cardfrag dimension, center-cropped and cut to a circle.
				if (ImageFileUtils.isFile(url)) {
					Picasso.with(this).load(ImageFileUtils.getValidPicassoFile(url)).placeholder(R.drawable.create_avatar_trans)
							.resizeDimen(R.dimen.photo_cardfrag, R.dimen.photo_cardfrag).centerCrop().transform(new CircleTransform())
							.into(bizPhoto);
				} else {
					url = ImageFileUtils.getValidPicassoStr(url);
					Picasso.with(this).load(url).placeholder(R.drawable.create_avatar_trans)
							.resizeDimen(R.dimen.photo_cardfrag, R.dimen.photo_cardfrag).centerCrop().transform(new CircleTransform())
							.into(bizPhoto);
				}
			}

			// Each text line follows the same pattern: a null result or an exception becomes "",
			// and the finally block always sets the text.
			String temp = "";
			try {
				temp = Profile.giveName(bizCard.getProfile());
				if (temp == null) {
					temp = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				bizName.setText(temp);
			}

			temp = "";
			try {
				temp = Profile.giveJobLine(bizCard.getProfile());
				if (temp == null) {
					temp = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				bizCustomText1.setText(temp);
			}

			temp = "";
			try {
				temp = Profile.giveOrgLine(bizCard.getProfile());
				if (temp == null) {
					temp = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				bizCustomText2.setText(temp);
			}

			List<MobileNumber> numlist = bizCard.getMobileNumbers();
			List<TelephoneNumber> tellist = bizCard.getPhoneNumbers();
			List<Email> emaillist = bizCard.getEmails();

			// These flags treat null and empty lists alike, unlike the outer check below.
			boolean numempty = numlist == null || numlist.isEmpty();
			boolean telempty = tellist == null || tellist.isEmpty();
			boolean mailempty = emaillist == null || emaillist.isEmpty();

			// The section appears if any list is non-null, even if empty. For example, three empty
			// lists leave it visible with both the number and email blocks GONE.
			if (numlist != null || tellist != null || emaillist != null) {
				numberAndEmailLayout.setVisibility(View.VISIBLE);
				if (numempty && telempty) {
					numberLayout.setVisibility(View.GONE);
				} else {
					numberLayout.setVisibility(View.VISIBLE);
					// The container is cleared first so that repeated calls do not stack duplicate
					// rows.
					numberContent.removeAllViews();

					if (!numempty) {
						for (MobileNumber mn : numlist) {
							// Mobile numbers are listed before telephone numbers, and both use
							// phone-type labels. Mobile numbers show their best E.164 form.
							numberContent.addView(new ContactDetailRow(LabelTypes.transPhoneType(this, mn.getType()), mn.giveBestE164Num())
									.buildView());
						}
					}

					if (!telempty) {
						for (TelephoneNumber mn : tellist) {
							numberContent.addView(new ContactDetailRow(LabelTypes.transPhoneType(this, mn.getType()), mn
									.getInternationalNumber()).buildView());
						}
					}
				}

				if (emaillist != null && emaillist.size() > 0) {
					emailLayout.setVisibility(View.VISIBLE);
					emailContent.removeAllViews();
					for (Email el : emaillist) {
						emailContent.addView(new ContactDetailRow(LabelTypes.transEmailType(this, el.getType()), el.getEmail()).buildView());
					}
				} else {
					emailLayout.setVisibility(View.GONE);
				}
			} else {
				numberAndEmailLayout.setVisibility(View.GONE);
			}

			Profile pro = bizCard.getProfile();
			boolean haveData = false;
			profileContent.removeAllViews();
			// Only "1" and "2" produce a gender row; any other value adds nothing.
			if (pro != null && pro.getGender() != null) {
				if (pro.getGender().equals("1")) {
					profileContent.addView(new ContactDetailRow(getString(R.string.add_sex), getString(R.string.HSTR_IND_GEN_M)).buildView());
					haveData = true;
				} else if (pro.getGender().equals("2")) {
					profileContent.addView(new ContactDetailRow(getString(R.string.add_sex), getString(R.string.HSTR_IND_GEN_W)).buildView());
					haveData = true;
				}
			}
			// A birthdate of 0 is treated as unset, and values at or below -7000000000000 are
			// skipped as well.
			if (pro != null && pro.getBirthdate() > -7000000000000L && pro.getBirthdate() != 0) {
				profileContent
						.addView(new ContactDetailRow(getString(R.string.HSTR_IND_BRITH), DateUtils.longTodate(pro.getBirthdate())).buildView());
				haveData = true;
			}
			List<Address> addlist = bizCard.getAddresses();
			if (addlist != null && addlist.size() > 0) {
				for (Address ad : addlist) {
					// Only the first address line is shown, labelled by address type.
					profileContent.addView(new ContactDetailRow(LabelTypes.transAddressType(this, ad.getType()), ad.getLine1()).buildView());
					haveData = true;
				}

			}
			// haveData becomes true once any gender, birthdate or address row has been added.
			if (haveData) {
				profileLayout.setVisibility(View.VISIBLE);
			} else {
				profileLayout.setVisibility(View.GONE);
			}

			List<ThirdPartyAccount> tpalist = bizCard.getThirdPartyAccounts();
			if (tpalist != null && tpalist.size() > 0) {
				accountLayout.setVisibility(View.VISIBLE);
				accountContent.removeAllViews();
				for (ThirdPartyAccount tpa : tpalist) {
					// Each account is labelled with NContactProxy.giveThirdType and shows its
					// third-party id.
					accountContent.addView(new ContactDetailRow(NContactProxy.giveThirdType(tpa, this), tpa.getThirdPartyId())
							.buildView());
				}
			} else {
				accountLayout.setVisibility(View.GONE);
			}
		}

	}

	/** One "type: content" row of the detail list; the view is inflated once and cached. */
	private class ContactDetailRow {

		/**
		 * Label text; null hides the label view.
		 */
		private String type;

		private String content;

		/**
		 * Inflated lazily by buildView and reused afterwards.
		 */
		private View view;

		public ContactDetailRow(String type, String content) {
			this.type = type;
			this.content = content;
		}

		public View buildView() {
			// Repeated calls return the same View instance, so a row should be added to only one
			// container.
			if (view != null) {
				return view;
			}
			// Inflated with no parent, so layout params come from whichever container it is added
			// to.
			view = LayoutInflater.from(CardDetailActivity.this).inflate(R.layout.contact_detail_item, null);

			TextView viewType = (TextView) view.findViewById(R.id.detail_type);
			TextView viewContent = (TextView) view.findViewById(R.id.detail_number);
			ImageView viewBtn = (ImageView) view.findViewById(R.id.detail_btn);
			// The action button is always hidden; rows here are display-only.
			viewBtn.setVisibility(View.GONE);
			if (type == null) {
				viewType.setVisibility(View.GONE);

			} else {
				// A colon is appended, e.g. "Mobile" is shown as "Mobile:".
				viewType.setText(type + ":");
			}

			if (content == null) {
				viewContent.setVisibility(View.GONE);

			} else {
				viewContent.setText(content);
			}

			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Edge tracking is enabled with mode 1 before the edge size is set.
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The edge size is set to the full screen width, so a swipe-back can start anywhere across
		// the screen.
		getSwipeBackLayout().setEdgeSize(metric.widthPixels);
	}

}
