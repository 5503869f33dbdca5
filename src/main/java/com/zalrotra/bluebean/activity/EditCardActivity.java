/*
 * Lets the user edit or create a business card, or view an employee card read-only, and saves the
 * result either to the local card store or, for an employee, to a remote service. initData reads
 * the card from the intent, fillFromBizCard copies its contact lists and profile into fields and
 * text views, and fillViews turns each list entry into an input card inside its container. Entry i
 * of each list pairs with child view i of its container, and saveCard reads the edited text back
 * by that shared index before saveBizCard or updateEmployee persists it. A new photo goes through
 * capture or pick, then crop, and its saved file path goes into photoFile until the card is saved.
 * AppGlobals.selectedIndex is shared with other screens and is reset in onCreate and onDestroy.
 */
package com.zalrotra.bluebean.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.cache.bizcard.BizcardDao;
import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.EmployeeProxy;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.ProfilePhoto;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.TelephoneNumber;
import com.zalrotra.bluebean.entity.ThirdPartyAccount;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.EmailValidator;
import com.zalrotra.bluebean.utils.FilePathUtils;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.ImageSaver;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.PhoneNumberHelper;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.widget.ClearEditText;
import com.zalrotra.bluebean.widget.PhoneInputCard;
import com.zalrotra.bluebean.widget.InputCard;
import com.zalrotra.bluebean.widget.DatePickDialog;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;
import com.zalrotra.bluebean.widget.swipe.SwipeBackLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditCardActivity extends SwipeBackActivity implements View.OnClickListener {


	/**
	 * Computed once when the class loads, from the external storage root; appImageDir holds the
	 * two temporary image files that the camera and crop steps pass between each other.
	 */
	private static final String externalDir = Environment
			.getExternalStorageDirectory().toString();
	private static final String appImageDir = externalDir + File.separator
			+ "BlueBean" + File.separator;
	/**
	 * Filled from string-array resources in initData, and the order of each array matters:
	 * sexTypes[0] and sexTypes[1] map to the stored genders "1" and "2", and accountTypes[i] pairs
	 * with the i-th label in the account dialog and in fillViews.
	 */
	private String[] phoneTypes;
	private String[] emailTypes;
	private String[] accountTypes;
	private String[] addressTypes;
	private String[] sexTypes;
	private String[] photoSources;

	/**
	 * Written by dateSetListener with the date picker's zero-based month.
	 */
	private int birthYear;
	private int birthMonth;
	private int birthDay;
	/**
	 * -1 means a new, empty card; any other value is an index into getBizcards(). On the employee
	 * path loadCardFromIntent is never called, so the field keeps its default of 0.
	 */
	private int cardPosition;

	private SwipeBackLayout swipeBackLayout;

	/**
	 * cameraUri is the capture and pick target and cropUri the crop output. Both stay null when
	 * fillViews can't create the image folder, and takePhoto then does nothing.
	 */
	private Uri cameraUri;
	private Uri cropUri;
	
	private LinearLayout hideKeyboardLayout;
	private LinearLayout scrollHideLayout;

	private ImageView photoImageView;
	private ImageView photoButton;
	private LinearLayout phoneContainer;
	private LinearLayout addPhoneContainer;
	private LinearLayout emailContainer;
	private LinearLayout addEmailContainer;
	private LinearLayout accountContainer;
	private LinearLayout addAccountContainer;
	private LinearLayout addressContainer;
	private LinearLayout addAddressContainer;
	private ClearEditText nameEditText;
	private ClearEditText jobEditText;
	private ClearEditText departmentEditText;
	private ClearEditText companyEditText;
	private ClearEditText remarkEditText;
	private TextView birthdayTextView;
	private DatePickDialog dateSelector;
	private TextView sexTextView;

	private Button deleteButton;

	private String bizId = null;
	private boolean isEmployee = false;
	private BizCardProxy bizCard = null;
	private Profile profile = null;
	/**
	 * Filled from bizCard and later set back onto it in saveCard. Each entry pairs by index with
	 * the child view at the same position in its container, so the order of the list and the order
	 * of the views must stay the same.
	 */
	private List<MobileNumber> mobileNumbers = new ArrayList<MobileNumber>();
	private List<TelephoneNumber> phoneNumbers = new ArrayList<TelephoneNumber>();
	private List<Email> emails = new ArrayList<Email>();
	private List<ThirdPartyAccount> thirdPartyAccounts = new ArrayList<ThirdPartyAccount>();
	private List<Address> addresses = new ArrayList<Address>();
	private List<PhoneInputCard<MobileNumber>> phoneViews = new ArrayList<PhoneInputCard<MobileNumber>>();
	/**
	 * Set once a new picture has been written to storage; saveBizCard turns its absolute path into
	 * the card's photo.
	 */
	private File photoFile = null;
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			birthYear = year;
			birthMonth = monthOfYear;
			birthDay = dayOfMonth;
			// DatePicker months run from 0, so year 1990, month 0, day 5 is shown as "1990-1-5".
			birthdayTextView.setText(birthYear + "-" + (birthMonth + 1) + "-" + birthDay);
		}
	};

	@Override
	protected void initContentView() {
		// The "isEmp" extra picks the layout here, and in initData it also decides whether the
		// card is read-only from the "empbiz" extra or taken from the card list.
		isEmployee = getIntent().getBooleanExtra("isEmp",false);
		if (isEmployee)
			setContentView(R.layout.activity_add_card3);
		else
			setContentView(R.layout.edit_card_activity);
	}

	@Override
	protected void initTitles() {
		titleText.setText(getResources().getString(R.string.edit_card));
		rightButton.setText(getResources().getString(R.string.finish));
	}

	@Override
	protected void findViews() {
		photoImageView = (ImageView) findViewById(R.id.set_photo_imageView1);
		photoButton = (ImageView) findViewById(R.id.set_photo_button1);
		phoneContainer = (LinearLayout) findViewById(R.id.edit_card_add_phone_ll);
		addPhoneContainer = (LinearLayout) findViewById(R.id.add_card_add_phone_ll);
		emailContainer = (LinearLayout) findViewById(R.id.edit_card_add_email_ll);
		addEmailContainer = (LinearLayout) findViewById(R.id.add_card_add_email_ll);
		accountContainer = (LinearLayout) findViewById(R.id.edit_card_add_account_ll);
		addAccountContainer = (LinearLayout) findViewById(R.id.add_card_add_acount_ll);
		addressContainer = (LinearLayout) findViewById(R.id.edit_card_add_address_ll);
		addAddressContainer = (LinearLayout) findViewById(R.id.add_card_add_address_ll);
		birthdayTextView = (TextView) findViewById(R.id.add_card_input_birthday_editText1);
		sexTextView = (TextView) findViewById(R.id.add_card_input_sex_editText1);
		remarkEditText = (ClearEditText) findViewById(R.id.add_card_input_remark_editText1);
		deleteButton = (Button) findViewById(R.id.delete_card_btn);
		nameEditText = (ClearEditText) findViewById(R.id.add_card_input_oName_editText1);
		jobEditText = (ClearEditText) findViewById(R.id.add_card_input_job_editText1);
		companyEditText = (ClearEditText) findViewById(R.id.add_card_input_company_editText1);
		departmentEditText = (ClearEditText) findViewById(R.id.add_card_input_department_editText1);
		hideKeyboardLayout =(LinearLayout) findViewById(R.id.background_hide_keyboard);
		scrollHideLayout = (LinearLayout) findViewById(R.id.background_scroll_hide);
	}

	@Override
	protected void setListeners() {
		photoImageView.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		addPhoneContainer.setOnClickListener(this);
		addEmailContainer.setOnClickListener(this);
		addAccountContainer.setOnClickListener(this);
		addAddressContainer.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		birthdayTextView.setOnClickListener(this);
		sexTextView.setOnClickListener(this);
		
		// Tapping either background area hides the soft keyboard. peekDecorView returns null while
		// the window has no decor view yet, so the call is guarded.
		hideKeyboardLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
			}
		});
		
		scrollHideLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		// Codes passed to showAddItemDialog: 0 phone, 1 email, 2 account, 3 address, 4 birthday, 5
		// gender.
		switch (v.getId()) {
		case R.id.back_top_imageView1:
			finish();
			break;
		case R.id.set_photo_imageView1:
		case R.id.set_photo_button1:
			showPhotoDialog();
			break;
		case R.id.add_card_add_phone_ll:
			showAddItemDialog(0);
			break;
		case R.id.add_card_add_email_ll:
			showAddItemDialog(1);
			break;
		case R.id.add_card_add_acount_ll:
			showAddItemDialog(2);
			break;
		case R.id.add_card_add_address_ll:
			showAddItemDialog(3);
			break;
		case R.id.add_card_input_birthday_editText1:
			showAddItemDialog(4);
			break;
		case R.id.add_card_input_sex_editText1:
			showAddItemDialog(5);
			break;
		case R.id.delete_card_btn:
			// Deleting is refused while the store holds one card or none, so at least one card
			// always remains; deleteBizCard depends on this.
			if (getBizcards().size() <= 1){
				toast.setText(getString(R.string.HSTR_FINALCARD_LIMIT));
				toast.show();
				break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.del_the_card_really));
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// no operation here.
						}
					});
			builder.setPositiveButton(getString(R.string.del_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							try {
								deleteBizCard(bizCard,cardPosition);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
			AlertDialog ad = builder.show();
			ad.setCanceledOnTouchOutside(true);
			break;
		case R.id.right_top_imageView1:
			saveCard();
			break;

		default:
			break;
		}
	}

	private void showPhotoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.HSTR_SET_PHOTO));

		builder.setItems(photoSources,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// Entry 0 of photoSources opens the gallery picker and entry 1 the camera,
						// so the resource array must list the sources in that order.
						switch (i) {
						case 0:
							pickPhoto();
							break;
						case 1:
							takePhoto();
							break;

						default:
							break;
						}
					}
				});
		AlertDialog ad = builder.show();
		ad.setCanceledOnTouchOutside(true);
	}

	/**
	 * Each branch of the list cases appends a fresh, editable entry to its list and builds its
	 * card with index size - 1, so the new view and the new entry share a position just as
	 * fillViews sets them up.
	 */
	private void showAddItemDialog(int addEditPosition) {
		switch (addEditPosition) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.phone_type_texts));
			builder.setItems(phoneTypes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							MobileNumber mmobileNumbers = new MobileNumber();
							mmobileNumbers.setType(phoneTypes[i]);
							mmobileNumbers.setEditable(true);
							// New numbers get country code "86" when the default locale is "CN"
							// and "1" otherwise; the user can still change it in the row.
							if (AppGlobals.getDefaultLocale(
									EditCardActivity.this).equals("CN")) {
								mmobileNumbers.setCountryCode("86");
							} else {
								mmobileNumbers.setCountryCode("1");
							}
							mobileNumbers.add(mmobileNumbers);
							final PhoneInputCard<MobileNumber> addPhone = new PhoneInputCard<MobileNumber>(
									EditCardActivity.this, 
									mmobileNumbers.getType() == null ? phoneTypes[0] : mmobileNumbers.getType(),
									mmobileNumbers.getCountryCode(), 
									mmobileNumbers.getMobileNumber(), 
									mmobileNumbers.getVerified() == null ? false : mmobileNumbers.getVerified().equals("YES") ? true : false,
									phoneContainer, mobileNumbers,
									mobileNumbers.size() - 1, phoneTypes);
							addPhone.setTextHint(getResources().getString(R.string.add_new_phone_number2));
							phoneContainer.addView(addPhone.getmView());
							// Focus is requested after 500 ms on the main thread, once the card's
							// view has been added to the container.
							new Handler().postDelayed(new Runnable() {
							    public void run() {
							    	addPhone.setInputFocus();
							    }
							}, 500);
						}
					});
			AlertDialog ad = builder.show();
			ad.setCanceledOnTouchOutside(true);
			break;
		case 1:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(getString(R.string.email_type_texts));
			builder2.setItems(emailTypes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							final Email email = new Email();
							email.setType(emailTypes[i]);
							email.setEditable(true);
							emails.add(email);
							final InputCard<Email> addemail = new InputCard<Email>(
									EditCardActivity.this, 
									email.getType() == null ? emailTypes[0] : email.getType(), 
									email.getEmail(),
									emailContainer, emails, emails.size() - 1);
							addemail.setTextHint(getResources().getString(R.string.add_new_email2));
							emailContainer.addView(addemail.getmView());
							new Handler().postDelayed(new Runnable() {
							    public void run() {
							    	addemail.setInputFocus();
							    }
							}, 500);
						}
					});
			AlertDialog ad2 = builder2.show();
			ad2.setCanceledOnTouchOutside(true);
			break;
		case 2:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle(getString(R.string.account_type_texts));
			// These labels are listed in the same order as accountTypes. The entry stores
			// accountTypes[i] as its type id, but the card shows the label at the same index.
			final String[] ADD_ACCOUNT_TYPE_ITEMS = { getString(R.string.HSTR_UNDEFINED),
				getString(R.string.HSTR_QQ), getString(R.string.HSTR_WEIBO),
				getString(R.string.HSTR_WECHAT), getString(R.string.HSTR_SKYPE),
				getString(R.string.HSTR_TWEETER),
				getString(R.string.HSTR_FACEBOOK) };
			builder3.setItems(ADD_ACCOUNT_TYPE_ITEMS,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							final ThirdPartyAccount account = new ThirdPartyAccount();
							account.setThirdPartyTypeId(accountTypes[i]);
							account.setEditable(true);
							thirdPartyAccounts.add(account);
							final InputCard<ThirdPartyAccount> addaccount = new InputCard<ThirdPartyAccount>(
									EditCardActivity.this, 
									account.getThirdPartyTypeId() == null ? accountTypes[0] : ADD_ACCOUNT_TYPE_ITEMS[i], 
									account.getThirdPartyId(),
									accountContainer, thirdPartyAccounts,
									thirdPartyAccounts.size() - 1);
							addaccount.setTextHint(getResources().getString(R.string.add_new_account2));
							accountContainer.addView(addaccount.getmView());
							new Handler().postDelayed(new Runnable() {
							    public void run() {
							    	addaccount.setInputFocus();
							    }
							}, 500);
							addaccount.setInputFocus();
						}
					});
			AlertDialog ad3 = builder3.show();
			ad3.setCanceledOnTouchOutside(true);
			break;
		case 3:
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			builder4.setTitle(getString(R.string.address_type_texts));
			builder4.setItems(addressTypes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							final Address address = new Address();
							address.setType(addressTypes[i]);
							address.setEditable(true);
							addresses.add(address);
							final InputCard<Address> addaddress = new InputCard<Address>(
									EditCardActivity.this,
									address.getType() == null ? addressTypes[0] : address.getType(), 
									address.getLine1(),
									addressContainer, addresses, addresses.size() - 1);
							addaddress.setTextHint(getResources().getString(R.string.add_new_address2));
							addressContainer.addView(addaddress.getmView());
							new Handler().postDelayed(new Runnable() {
							    public void run() {
							    	addaddress.setInputFocus();
							    }
							}, 500);
						}
					});
			AlertDialog ad4 = builder4.show();
			ad4.setCanceledOnTouchOutside(true);
			break;
		case 4:
			// This value is the fallback when the card has no profile; showDatePicker treats any
			// value not above it as "no date" and opens the picker on today.
			long birthdayLong = -7000000000000L;
			if (bizCard.getProfile() != null)
				birthdayLong = bizCard.getProfile().getBirthdate();
			showBirthdayPicker(birthdayLong);
			break;
		case 5:
			AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
			builder5.setTitle(getString(R.string.add_new_sex));
			builder5.setItems(sexTypes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// Only the displayed text changes here; saveCard later maps the text
							// back to the stored code "1" or "2".
							sexTextView.setText(sexTypes[i]);
						}
					});
			AlertDialog ad5 = builder5.show();
			ad5.setCanceledOnTouchOutside(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Used only for employee cards: it removes the click listeners from the photo, delete,
	 * birthday, gender and remark views, makes the text fields uneditable and hides the delete
	 * button. The add-row containers, back and finish buttons keep the listeners set in
	 * setListeners.
	 */
	private void setReadOnly(){
		photoImageView.setOnClickListener(null);
		photoButton.setOnClickListener(null);
		deleteButton.setOnClickListener(null);
		birthdayTextView.setOnClickListener(null);
		sexTextView.setOnClickListener(null);
		remarkEditText.setOnClickListener(null);
		nameEditText.setUneditable();
		jobEditText.setUneditable();
		companyEditText.setUneditable();
		departmentEditText.setUneditable();
		remarkEditText.setUneditable();
		deleteButton.setVisibility(View.INVISIBLE);
	}

	private void hideEmptyFields(){
		// This is where the employee card is loaded: it comes from the serialized "empbiz" extra
		// and not from the stored card list.
		bizCard =  (BizCardProxy) getIntent().getSerializableExtra("empbiz");
		if ( bizCard!= null){
			if ( bizCard.getProfile() == null 
					|| bizCard.getProfile().getGender() == null 
					|| bizCard.getProfile().getGender().isEmpty() ){
				LinearLayout ll = (LinearLayout)findViewById(R.id.gendlay);
				ll.setVisibility(View.GONE);
			}
			// A birthdate counts as empty when it is at or below the same threshold used in
			// showDatePicker, or exactly 0.
			if ( bizCard.getProfile() == null 
					|| bizCard.getProfile().getBirthdate() <= -7000000000000L
					|| bizCard.getProfile().getBirthdate() == 0){
				LinearLayout ll = (LinearLayout)findViewById(R.id.birtlay);
				ll.setVisibility(View.GONE);
			}
			if ( bizCard.getProfile() == null 
					|| bizCard.getProfile().getRemarks() == null
					|| bizCard.getProfile().getRemarks().isEmpty()){
				LinearLayout ll = (LinearLayout)findViewById(R.id.remalay);
				ll.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * load bizcard by cardPosition 
	 *
	 * cardPosition = -1 means load empty bizcard 
	 *
	 */
	private void loadCardFromIntent(){
		// finish() does not stop this method or initData; fillFromBizCard checks bizCard for null
		// again and finishes there too.
		cardPosition = getIntent().getIntExtra("CARD_POSITION", -1);
		if ( cardPosition != -1 ){
			deleteButton.setVisibility(View.VISIBLE);
			bizCard = getCurrentBiz(cardPosition);
			if( bizCard == null )
				finish();
		}
		else { // empty bizcard 
			deleteButton.setVisibility(View.INVISIBLE);
			bizCard = new BizCardProxy();
			profile = new Profile();
		}
	}
	
	/**
	 * Entries are copied one by one, so the activity's lists are separate objects from the card's
	 * lists, though both hold the same entry objects until saveCard replaces the card's lists.
	 */
	private void fillFromBizCard(){
		if (bizCard == null) {
			finish();
		} else {
			if (bizCard.getMobileNumbers() != null)
				for (int i = 0; i < bizCard.getMobileNumbers().size(); i++)
					mobileNumbers.add(bizCard.getMobileNumbers().get(i));
			if (bizCard.getPhoneNumbers() != null)
				for (int i = 0; i < bizCard.getPhoneNumbers().size(); i++)
					phoneNumbers.add(bizCard.getPhoneNumbers().get(i));
			if (bizCard.getEmails() != null)
				for (int i = 0; i < bizCard.getEmails().size(); i++)
					emails.add(bizCard.getEmails().get(i));
			if (bizCard.getThirdPartyAccounts() != null)
				for (int i = 0; i < bizCard.getThirdPartyAccounts().size(); i++)
					thirdPartyAccounts.add(bizCard.getThirdPartyAccounts()
							.get(i));
			if (bizCard.getAddresses() != null)
				for (int i = 0; i < bizCard.getAddresses().size(); i++)
					addresses.add(bizCard.getAddresses().get(i));
			profile = bizCard.getProfile();
			if (profile != null) {

				String name = "";
				try {
					// getName may throw; when it does, the name field stays empty.
					name = BizCardProxy.getName(bizCard);
				} catch (Exception e) {
				}
				nameEditText.setText(name);
				ProfilePhoto mBizProfilePhoto = profile.getPhoto();
				if(mBizProfilePhoto != null){
					String photourl = mBizProfilePhoto.giveBestUrlForThum();
					// An empty URL is replaced by a non-empty marker so that the startsWith checks
					// below run on a non-null string, and the marker falls through to the last
					// branch.
					if (photourl == null || photourl.isEmpty())
						photourl = "noPicassoUrl";
					// Paths starting with "/storage" load as local files. Relative paths starting
					// with "images/" or "/images/" get the service base address added in front,
					// and any other string goes to Picasso as it is. Each branch draws the image
					// through CircleTransform.
					if (photourl.startsWith("/storage")) {
						File mFilePhoto = null;
						try {
							mFilePhoto = new File(photourl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (mFilePhoto != null)
							Picasso.with(EditCardActivity.this)
									.load(mFilePhoto)
									.transform(new CircleTransform())
									.into(photoImageView);
					} else {
						String picastr = "";
						if (photourl.startsWith("images/"))
							picastr = "https://mobile.cardservice.example:9443/" + photourl;
						else if (photourl.startsWith("/images/"))
							picastr = "https://mobile.cardservice.example:9443" + photourl;
						else
							picastr = photourl;
						Picasso.with(EditCardActivity.this).load(picastr)
								.transform(new CircleTransform())
								.into(photoImageView);
					}
				}
				ProfileJob mBizProfileJob = profile.getJob();
				if (mBizProfileJob != null) {
					jobEditText.setText(mBizProfileJob
							.getTitle() == null ? "" : mBizProfileJob
							.getTitle());
					departmentEditText
							.setText(mBizProfileJob.getDepartment() == null ? ""
									: mBizProfileJob
											.getDepartment());
					companyEditText
							.setText(mBizProfileJob.getOrganization() == null ? ""
									: mBizProfileJob
											.getOrganization());
				}
				if (profile.getGender() != null){
					// Stored gender "1" shows sexTypes[0] and "2" shows sexTypes[1]; any other
					// value clears the text.
					if (bizCard.getProfile().getGender().equals("1"))
						sexTextView.setText(sexTypes[0]); 
					else if (bizCard.getProfile().getGender().equals("2"))
						sexTextView.setText(sexTypes[1]); 
					else sexTextView.setText("");
							}
				long birthlong = profile.getBirthdate();
				// The date text is shown only for a real birthdate, meaning one above the
				// threshold and not 0.
				if ( birthlong > -7000000000000L && birthlong != 0)
					birthdayTextView.setText(DateUtils.longTodate(birthlong));
				remarkEditText
						.setText(profile.getRemarks() == null ? ""
								: profile.getRemarks());
			}
		}
		
	}
	
	@Override
	protected void initData() {
		// The arrays are loaded before either path runs, because fillFromBizCard reads sexTypes
		// and fillViews reads all the type arrays.
		phoneTypes = getResources().getStringArray(R.array.phone_key_type);
		emailTypes = getResources().getStringArray(R.array.email_key_type);
		accountTypes = getResources().getStringArray(R.array.account_key_type);
		addressTypes = getResources().getStringArray(R.array.address_key_type);
		sexTypes = getResources().getStringArray(R.array.sex_value_type);
		photoSources = getResources().getStringArray(R.array.upload_img_froms);

		if (isEmployee) {
			hideEmptyFields(); // hide empty fields
			setReadOnly();  // make all inputable field uneditable
		}
		else
			loadCardFromIntent();
	
		// For a new card the lists stay empty. For an employee, cardPosition is still 0, so this
		// runs on the card read by hideEmptyFields.
		if ( cardPosition != -1 )
			fillFromBizCard();
	}

	@Override
	protected void fillViews() {
		// A stable split that puts fixed entries first and editable ones after, keeping the order
		// inside each group; for example, [A editable, B fixed, C editable] becomes [B, A, C].
		List<MobileNumber> moOrdered = new ArrayList<MobileNumber>();
		for (MobileNumber m : mobileNumbers)
			if (!m.isEditable())
				moOrdered.add(m);
		for (MobileNumber m : mobileNumbers)
			if (m.isEditable())
				moOrdered.add(m);
		mobileNumbers.clear();
		mobileNumbers.addAll(moOrdered);
		List<PhoneInputCard<MobileNumber>> moeditable = new ArrayList<PhoneInputCard<MobileNumber>>();
		// Views are built in list order, with editable cards held back until the fixed ones are
		// added. Because the list was just sorted the same way, child i of the container still
		// matches entry i.
		for (int i = 0; i < mobileNumbers.size(); i++) {
			MobileNumber mmobileNumbers = mobileNumbers.get(i);
			final PhoneInputCard<MobileNumber> addPhone = new PhoneInputCard<MobileNumber>(this, 
					mmobileNumbers.getType() == null ? phoneTypes[0] : mmobileNumbers.getType(),
					mmobileNumbers.getCountryCode(), 
					mmobileNumbers.getMobileNumber(), 
					mmobileNumbers.getVerified() == null ? false : mmobileNumbers.getVerified().equals("YES") ? true : false,
					phoneContainer, mobileNumbers, i, phoneTypes);
			addPhone.setTextHint(getResources().getString(R.string.add_new_phone_number));
			if (mmobileNumbers.isEditable())
				moeditable.add(addPhone);
			else {
				addPhone.setUnEdited();
				// Only the phone cards are kept in phoneViews; the other sections keep no list of
				// their views.
				phoneViews.add(addPhone);
				phoneContainer.addView(addPhone.getmView());
			}
		}
		for (PhoneInputCard<MobileNumber> a : moeditable){
			phoneViews.add(a);
			phoneContainer.addView(a.getmView());
		}
		List<Email> emOrdered = new ArrayList<Email>();
		for (Email m : emails)
			if (!m.isEditable())
				emOrdered.add(m);
		for (Email m : emails)
			if (m.isEditable())
				emOrdered.add(m);
		emails.clear();
		emails.addAll(emOrdered);
		List<InputCard<Email>> emeditable = new ArrayList<InputCard<Email>>();
		for (int i = 0; i < emails.size(); i++) {
			Email email = emails.get(i);
			InputCard<Email> addEmail = new InputCard<Email>(this, email.getType() == null ? emailTypes[0] : email.getType(), 
					email.getEmail(),
					emailContainer, emails, i);
			// Email rows open the keyboard for email addresses.
			addEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			addEmail.setTextHint(getResources().getString(R.string.add_new_email));
			if (email.isEditable())
				emeditable.add(addEmail);
			else {
				addEmail.setUnEdited();
				emailContainer.addView(addEmail.getmView());
			}
		}
		for (InputCard<Email> a : emeditable) {
			emailContainer.addView(a.getmView());
		}
		List<ThirdPartyAccount> thOrdered = new ArrayList<ThirdPartyAccount>();
		// Null entries join the first group so that the build loop below can find them and remove
		// them.
		for (ThirdPartyAccount m : thirdPartyAccounts)
			if (m == null || !m.isEditable())
				thOrdered.add(m);
		for (ThirdPartyAccount m : thirdPartyAccounts)
			if (m != null && m.isEditable())
				thOrdered.add(m);
		thirdPartyAccounts.clear();
		thirdPartyAccounts.addAll(thOrdered);
		List<InputCard<ThirdPartyAccount>> theditable = new ArrayList<InputCard<ThirdPartyAccount>>();
		for (int i = 0; i < thirdPartyAccounts.size(); i++) {
			ThirdPartyAccount thirdPartyAccount = thirdPartyAccounts.get(i);
			// An entry with no type id is dropped when it is null or its account id is null or
			// empty. Otherwise it gets accountTypes[0] as its type and is shown with the undefined
			// label.
			if (thirdPartyAccount == null
					|| thirdPartyAccount.getThirdPartyTypeId() == null) {
				if (thirdPartyAccount == null
						|| thirdPartyAccount.getThirdPartyId() == null
						|| thirdPartyAccount.getThirdPartyId().equals("")
						|| thirdPartyAccount.getThirdPartyTypeId()!=null) {
					thirdPartyAccounts.remove(i);
					// Stepping i back makes the loop look again at the element that shifted into
					// slot i, so removals skip nothing and the view indexes stay in line with the
					// list.
					i--;
				} else {
					thirdPartyAccount
							.setThirdPartyTypeId(accountTypes[0]);
					String thirdType = getString(R.string.HSTR_UNDEFINED);
					InputCard<ThirdPartyAccount> addAccount = new InputCard<ThirdPartyAccount>(this, thirdType, 
							thirdPartyAccount.getThirdPartyId(), 
							accountContainer, thirdPartyAccounts, i);
					addAccount.setTextHint(getResources().getString(R.string.add_new_account));
					if (thirdPartyAccount.isEditable())
						theditable.add(addAccount);
					else {
						addAccount.setUnEdited();
						accountContainer.addView(addAccount.getmView());
					}
				}
			} else {
				String thirdType;
				// Maps the type id to its label by position in accountTypes. An id that matches
				// none of the seven is reset to accountTypes[0] and shown with the undefined
				// label.
				if (thirdPartyAccount.getThirdPartyTypeId().equals(
						accountTypes[0]))
					thirdType = getString(R.string.HSTR_UNDEFINED);
				else if (thirdPartyAccount.getThirdPartyTypeId().equals(
						accountTypes[1]))
					thirdType = getString(R.string.HSTR_QQ);
				else if (thirdPartyAccount.getThirdPartyTypeId().equals(
						accountTypes[2]))
					thirdType = getString(R.string.HSTR_WEIBO);
				else if (thirdPartyAccount.getThirdPartyTypeId().equals(
						accountTypes[3]))
					thirdType = getString(R.string.HSTR_WECHAT);
				else if (thirdPartyAccount.getThirdPartyTypeId().equals(
						accountTypes[4]))
					thirdType = getString(R.string.HSTR_SKYPE);
				else if (thirdPartyAccount.getThirdPartyTypeId().equals(
						accountTypes[5]))
					thirdType = getString(R.string.HSTR_TWEETER);
				else if (thirdPartyAccount.getThirdPartyTypeId().equals(
						accountTypes[6]))
					thirdType = getString(R.string.HSTR_FACEBOOK);
				else {
					thirdPartyAccount
							.setThirdPartyTypeId(accountTypes[0]);
					thirdType = getString(R.string.HSTR_UNDEFINED);
				}
				InputCard<ThirdPartyAccount> addAccount = new InputCard<ThirdPartyAccount>(this, thirdType, 
						thirdPartyAccount.getThirdPartyId(), 
						accountContainer, thirdPartyAccounts, i);
				addAccount.setTextHint(getResources().getString(R.string.add_new_account));
				if (thirdPartyAccount.isEditable())
					theditable.add(addAccount);
				else {
					addAccount.setUnEdited();
					accountContainer.addView(addAccount.getmView());
				}
			}
		}
		for (InputCard<ThirdPartyAccount> a : theditable) {
			accountContainer.addView(a.getmView());
		}
		List<Address> adOrdered = new ArrayList<Address>();
		for (Address m : addresses)
			if (!m.isEditable())
				adOrdered.add(m);
		for (Address m : addresses)
			if (m.isEditable())
				adOrdered.add(m);
		addresses.clear();
		addresses.addAll(adOrdered);
		List<InputCard<Address>> adeditable = new ArrayList<InputCard<Address>>();
		for (int i = 0; i < addresses.size(); i++) {
			final Address address = addresses.get(i);
			InputCard<Address> addAddres = new InputCard<Address>(this,
					address.getType() == null ? addressTypes[0] : address.getType(), 
					address.getLine1(),
					addressContainer, addresses, i);
			addAddres.setTextHint(getResources().getString(R.string.add_new_address));
			if (address.isEditable())
				adeditable.add(addAddres);
			else {
				addAddres.setUnEdited();
				addressContainer.addView(addAddres.getmView());
			}
		}
		for (InputCard<Address> a : adeditable) {
			addressContainer.addView(a.getmView());
		}
		// The temporary URIs are set only when the folder already exists or mkdirs succeeds;
		// otherwise they stay null and the photo flows that check them do nothing.
		if (ensureFolder(appImageDir)) {
			cameraUri = Uri.fromFile(new File(appImageDir, "imagetemp.jpg"));
			cropUri = Uri.fromFile(new File(appImageDir, "imagetemp2.jpg"));
		}
	}
	
	boolean ensureFolder(String strFolder) {
		File file = new File(strFolder);
		// Returns true when the folder is already there or was just created. When mkdirs fails,
		// for example without storage access, it returns false.
		return file.exists() || file.mkdirs();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing this makes onResume leave the phone rows alone until another screen picks a
		// country for a row.
		AppGlobals.selectedIndex = -1;
		swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Tracking uses the left edge, with the tracking zone set to the full screen width in
		// pixels.
		swipeBackLayout.setEdgeSize(metric.widthPixels);
	}

	protected void takePhoto() {
		Intent intent;
		if (cameraUri != null) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full picture to cameraUri, and the result comes back in
			// onActivityResult as request 5.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			startActivityForResult(intent, 5);
		}
	}

	protected void pickPhoto() {
        // Asks the picker for a cropped 600 by 600 square written to cameraUri. KitKat and later
        // use request 17, whose handler resolves the returned URI to a file path; older versions
        // use 7.
        Intent intent=new Intent(Intent.ACTION_GET_CONTENT, null);
        // Sets the type as image/*. This ensures only components of type image are selected
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false); 
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            startActivityForResult(intent, 17);
        }  
        else {
            startActivityForResult(intent, 7);
        }  
	}

	/**
	 * Checks run in order: name, then each phone row, then each email row. The first failure shows
	 * a toast, focuses the field, opens the keyboard and returns false, so saveCard saves nothing.
	 */
	private boolean validateInput() {
		if (nameEditText.getText().toString().trim().isEmpty()) {
			toast.setText(getString(R.string.HSTR_NAME_EMPTY));
			toast.show();
			nameEditText.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) nameEditText
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(nameEditText, 0);
			return false;
		} else {

			for (int i = 0; i < phoneContainer.getChildCount(); i++) {
				ClearEditText focus = null;
				TextView tv = null;
				try{
				focus = (ClearEditText) phoneContainer.getChildAt(i)
						.findViewById(R.id.add_card_phone_input_editText1);
				tv = (TextView) phoneContainer.getChildAt(i)
						.findViewById(R.id.add_input_countrycode_ttext_view);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// The continue in finally skips rows that lack either view, including after an
					// exception during lookup.
					if (focus == null || tv == null)
						continue;
				}
				// The country code text and number text are joined, so the result is empty only
				// when both are empty. For example, "+86" and "" give "+86", which still goes to
				// checkPhoneNumber.
				String number = tv.getText().toString().trim()
						+ focus.getText().toString().trim();
				if (number == null || number.equals("") || PhoneNumberHelper.checkPhoneNumber(number))
					continue;
				toast.setText(number + getString(R.string.HSTR_PHONE_WRONG_TYPE));
				toast.show();
				focus.setFocusable(true);
				focus.setFocusableInTouchMode(true);
				focus.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) focus
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(focus, 0);
				return false;
			}

			for (int i = 0; i < emailContainer.getChildCount(); i++) {
				ClearEditText focus = null;
				try{
				focus = (ClearEditText) emailContainer.getChildAt(i)
						.findViewById(R.id.add_card_input_editText1);
				if (focus == null)
					continue;
				}
				catch (Exception e){ e.printStackTrace();
				}
				finally{
				if (focus==null)
					continue;
				}
				String email = focus.getText().toString().trim();
				// an empty email row counts as invalid
				if (email == null || (!email.equals("")
						&& EmailValidator.isEmail(email)))
					continue;
				toast.setText(getString(R.string.HSTR_EMAIL_WRONG));
				toast.show();
				focus.setFocusable(true);
				focus.setFocusableInTouchMode(true);
				focus.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) focus
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(focus, 0);
				return false;
			}
			return true;
		}
	}

	private void saveCard() {

		if (validateInput()) { // ALL INPUT vaild.

			// Copies the edited text from each row view back into the entry at the same index.
			// Null entries are removed, and i is stepped back so the next entry is not skipped.
			for (int i = 0; i < mobileNumbers.size(); i++) {
				if ( mobileNumbers.get(i) == null ){
					mobileNumbers.remove(i);
					i--;
					continue;
				}
				TextView codetv = null;
				ClearEditText numberet = null;
				try{
					codetv = (TextView) phoneContainer
						.getChildAt(i)
						.findViewById(R.id.add_input_countrycode_ttext_view);
					numberet = (ClearEditText) phoneContainer
							.getChildAt(i)
							.findViewById(R.id.add_card_phone_input_editText1);
				}
				catch (Exception e){ e.printStackTrace();
				}
				finally{
				if (codetv == null || numberet == null)
					continue;
				}
				// All non-digits are stripped from the code, so "+86" is stored as "86". The
				// international number is cleared, so the card keeps only code and number.
				String code = codetv.getText().toString().trim()
						.replaceAll("\\D+", "");
				String number = numberet.getText().toString().trim();
				mobileNumbers.get(i).setCountryCode(code);
				mobileNumbers.get(i).setMobileNumber(number);
				mobileNumbers.get(i).setInternationalNumber(null);
			}

			/*
			 * Modify the edits
			 */
			List<MobileNumber> list_map = mobileNumbers;
			// The activity's own list object becomes the card's list, so later changes to
			// mobileNumbers also show on bizCard.
			bizCard.setMobileNumbers(list_map);

			for (int i = 0; i < emails.size(); i++) {
				if ( emails.get(i) == null ){
					emails.remove(i);
					i--;
					continue;
				}
				ClearEditText emailet= null;
				try{
				emailet = (ClearEditText) emailContainer.getChildAt(i)
						.findViewById(R.id.add_card_input_editText1);
				if (emailet == null)
						continue;
				}
				catch (Exception e){ e.printStackTrace();
				}
				finally{
				if (emailet == null)
						continue;
				}
				String email = emailet.getText().toString().trim();
				emails.get(i).setEmail(email);
			}
			List<Email> list_map_email = emails;
			bizCard.setEmails(list_map_email);

			for (int i = 0; i < addresses.size(); i++) {
				if ( addresses.get(i) == null ){
					addresses.remove(i);
					i--;
					continue;
				}
				ClearEditText addresset= null;
				try{
				addresset = (ClearEditText) addressContainer.getChildAt(i)
						.findViewById(R.id.add_card_input_editText1);
				if (addresset == null)
						continue;
				}
				catch (Exception e){ e.printStackTrace();
				}
				finally{
				if (addresset == null)
						continue;
				}
				// The text is written back only while the container has rows; emailet was found in
				// row i, so the count is above 0 whenever this is reached.
				if (addressContainer.getChildCount() > 0)
					addresses.get(i).setLine1(addresset
							.getText().toString().trim());
			}
			List<Address> list_map_address = addresses;
			bizCard.setAddresses(list_map_address);

			for (int i = 0; i < thirdPartyAccounts.size(); i++) {
				if ( thirdPartyAccounts.get(i) == null){
					thirdPartyAccounts.remove(i);
					i--;
					continue;
				}
				ClearEditText accet= null;
				try{
				accet = (ClearEditText) accountContainer.getChildAt(i)
						.findViewById(R.id.add_card_input_editText1);
				if (accet == null)
					continue;
				}
				catch (Exception e){ e.printStackTrace();
				}
				finally{
					if (accet == null)
						continue;
				}
				if (accountContainer.getChildCount() > 0)
					thirdPartyAccounts.get(i).setThirdPartyId(accet
							.getText().toString().trim());
			}
			List<ThirdPartyAccount> list_map_account = thirdPartyAccounts;
			bizCard.setThirdPartyAccounts(list_map_account);

			if (profile == null)
				profile = new Profile();
			// The same trimmed name is passed as both the first and the fifth argument, with three
			// empty strings between them.
			profile.setName(new ProfileName(nameEditText.getText().toString()
					.trim(), "", "", "", nameEditText.getText().toString()
					.trim()));
			profile.setJob(new ProfileJob(jobEditText.getText().toString()
					.trim(), departmentEditText.getText().toString().trim(),
					companyEditText.getText().toString()
							.trim()));
			// Gender changes only when some text is shown. Text equal to sexTypes[0] becomes "1",
			// and any other non-empty text becomes "2".
			if ( ! sexTextView.getText().toString().trim().equals(""))
				profile.setGender(sexTextView.getText().toString()
						.trim().equals(sexTypes[0]) ? "1" : "2");
			
			
			// The shown date text is parsed back with DateUtils, so the birthdate saved is
			// whatever DateUtils.datestrTolong makes of that text.
			profile.setBirthdate(DateUtils.datestrTolong(birthdayTextView.getText().toString()));
			
			profile.setRemarks(remarkEditText.getText().toString()
					.trim());

			bizCard.setProfile(profile);

			try {
				saveBizCard(bizCard);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends a copy of AppGlobals.currentEmployee whose four contact lists are replaced by the
	 * card's. Profile fields such as name, job and birthday are not copied onto it. The global
	 * employee is replaced with the copy only after the server answers with code 0.
	 */
	private void updateEmployee(){
		final EmployeeProxy e = new EmployeeProxy(AppGlobals.currentEmployee);
		e.setMobileNumbers(bizCard.getMobileNumbers());
		e.setEmails(bizCard.getEmails());
		e.setAddresses(bizCard.getAddresses());
		e.setThirdPartyAccounts(bizCard.getThirdPartyAccounts());
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("jsonData", JsonUtils.creatJsonString(e));
		HttpManager.getInstance(EditCardActivity.this).post(EditCardActivity.this, "https://mobile.cardservice.example:9443/mybiz/employees/MBUpdateEmployee", mRequestParams, new ResponseHandler(ResultBean.class){
     		
           @Override
           public void onStart() {
               super.onStart();
               // A loading dialog is shown when the request starts and closed in onEnd.
               showLoadingDialog(getString(R.string.HSTR_HOLDING), EditCardActivity.this);
           }

           @Override
           public void onSuccess(Object obj) {
               super.onSuccess(obj);
               ResultBean rb = (ResultBean)obj;
               // Code 0 counts as success: the screen returns RESULT_OK and closes. Any other code
               // shows the server's error reason, and the screen stays open.
               if ( rb.getCode() == 0){
                	Intent intent = new Intent(EditCardActivity.this,FarmerActivity_.class);
         			setResult(Activity.RESULT_OK, intent);
         			AppGlobals.currentEmployee = e;
         			finish();
               }else{
            	   Toast.makeText(EditCardActivity.this, rb.getErrorreason(), Toast.LENGTH_SHORT).show();
               }
           }

           @Override
           public void onFail(Object obj) {
              super.onFail(obj);
              // The failure object is cast to AppException before it goes to handleExpection.
              handleExpection((AppException)obj);
           }

           @Override
           public void onEnd() {
               super.onEnd();
               closeLoadingDialog();
           }
     	});
	}
	
	private void saveBizCard(BizCardProxy mBizCardProxy) throws FileNotFoundException {

		// A newly chosen photo replaces the profile photo with one whose origin URL is the local
		// file path. This assumes the profile was set, which saveCard always does before calling
		// here.
		if (photoFile != null) {
			ProfilePhoto photo = new ProfilePhoto();
			photo.setUrlOrigin(photoFile.getAbsolutePath());
			mBizCardProxy.getProfile().setPhoto(photo);
		}

		if (isEmployee)
			updateEmployee();
		else {
			// For a new card the card is appended, stored, and its index made current; with two
			// cards already stored it becomes index 2. An existing card is replaced in place and
			// updated in the store. Both paths close the screen, unlike the employee path.
			if (cardPosition == -1) {
				getBizcards().add(mBizCardProxy);
				BizcardDao.addBizcard(mBizCardProxy, this.getContentResolver());
				setCurrentPosition(getBizcards().size() - 1);
				setResult(Activity.RESULT_OK, getIntent());
			} else {
				getBizcards().set(cardPosition, mBizCardProxy);
				BizcardDao
						.updateBizcard(mBizCardProxy, this.getContentResolver());
			}
			finish();
		}
	}

	private void deleteBizCard(BizCardProxy mBizCardProxy, int pos) throws FileNotFoundException {
		// The id is read before the card is removed from the list, because the DAO deletes by id.
		// Position 0 is then made current, which exists because onClick refuses to delete the last
		// card.
		String bid = getBizcards().get(pos).getId();
		getBizcards().remove(pos);
		BizcardDao.delBizcard(bid, this.getContentResolver());
		setCurrentPosition(0);
		
		finish();
	}

	
	
	@Override
	public void onResume() {
		super.onResume();
		// selectedIndex names a row in phoneContainer, and that row's country code label is
		// refreshed from AppGlobals with a "+" in front; for code 44 it shows "+44".
		if (AppGlobals.selectedIndex != -1) {

			TextView countryTV = (TextView) phoneContainer
					.getChildAt(AppGlobals.selectedIndex).findViewById(
							R.id.add_input_countrycode_ttext_view);
			countryTV.setText("+" + AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared again so that no later screen sees a row index that belonged to this activity.
		AppGlobals.selectedIndex = -1;
	}

	private void showBirthdayPicker(long birthday) {
		showDatePicker(birthday, getString(R.string.HSTR_SET_BIRTH), getString(R.string.HSTR_ENTER_BTN),
				getString(R.string.HSTR_CANCEL_BTN), new DatePickDialog.ValueCallback() {
            @Override
            public void setValue(final String value) {
            	// The picker's value string goes straight into birthdayTextView; saveCard parses
            	// it back with DateUtils.datestrTolong. dateSelector is the dialog stored by
            	// showDatePicker.
            	birthdayTextView.setText(value);
            	dateSelector.dismiss();
            }
        },
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
	}
	
	private void showDatePicker(long birthday,String title, String okBtnText, String cancelBtnText,
            DatePickDialog.ValueCallback mOkCallbackListener, DialogInterface.OnClickListener pCancelClickListener) {
        Calendar cal = Calendar.getInstance();
        // Any value above the threshold is used as the starting date, including 0. Values at or
        // below it open on the current time.
        if ( birthday > -7000000000000L)
        	cal.setTimeInMillis(birthday);
        else 
        	cal.setTimeInMillis(System.currentTimeMillis());

        DatePickDialog.DatePickDialogBuilder dataPicBuilder = new DatePickDialog.DatePickDialogBuilder(EditCardActivity.this);
        dataPicBuilder.setTitle(title);
        dataPicBuilder.setNegativeButton(cancelBtnText, pCancelClickListener);
        // The positive button is added only when both its text and its callback are given; the
        // negative button is always set.
        if (okBtnText != null && mOkCallbackListener != null) {
            dataPicBuilder.setPositiveButton(okBtnText, mOkCallbackListener);
        }
        dataPicBuilder.setYear(cal.get(Calendar.YEAR));
        dataPicBuilder.setMonth(cal.get(Calendar.MONTH));
        dataPicBuilder.setDay(cal.get(Calendar.DAY_OF_MONTH));

        // Kept in a field so that the positive callback in showBirthdayPicker can dismiss it.
        dateSelector = dataPicBuilder.create();
        if (dateSelector != null)
            dateSelector.show();
    }
	
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request 5 is the camera, 6 the crop, 7 the pick on older versions and 17 the pick on
		// KitKat and later. Camera and pick results may start a crop with request 6, and every
		// path that gets a bitmap saves it and shows it.
		switch (requestCode) {
		case 5:
			if (resultCode == RESULT_OK) { // you take them photo

				// Rewrites the captured file in appImageDir with its rotation applied before it is
				// cropped; the returned degree is not used here.
				readPictureDegree(cameraUri.getPath());
				cropImage(cameraUri, 600, 600, 6);
			}
			break;

		case 6:
			if (resultCode == RESULT_OK) {
				if (cropUri != null) {
					Bitmap bm = decodeUri(cropUri);
					// The cropped image is saved under mybiz/Camera with the current time in
					// milliseconds as its file name, and the result becomes photoFile.
					photoFile = ImageSaver.savePhotoToSDCard(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/mybiz/Camera", String.valueOf(System
							.currentTimeMillis()) + ".jpg", bm);
					Picasso.with(EditCardActivity.this)
							.load(photoFile)
							.placeholder(
									R.drawable.create_discussion_avatar_add)
							.transform(new CircleTransform())
							.into(photoImageView);
				}
			}
			break;

		case 7:
			if (resultCode == RESULT_OK) { // you pick image from library

				if (cameraUri != null) {
					Bitmap bm = null;
					if (data != null && data.getData() != null ) {
				    	// Old-style media URIs go to the crop step, and the result comes back as
				    	// request 6. Otherwise, or when no URI came back, the picker's output at
				    	// cameraUri is decoded directly.
				    	if (FilePathUtils.isOldMedia(data.getData()))
				    		cropImage(data.getData(), 600, 600, 6);
				    	else
				    		bm = decodeUri(cameraUri);
				    }
					else 
						bm = decodeUri(cameraUri);
					if (bm != null) {
						photoFile = ImageSaver.savePhotoToSDCard(Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ "/mybiz/Camera", String.valueOf(System
								.currentTimeMillis()) + ".jpg", bm);
						Picasso.with(EditCardActivity.this)
								.load(photoFile)
								.placeholder(
										R.drawable.create_discussion_avatar_add)
								.transform(new CircleTransform())
								.into(photoImageView);
					}
				}

			}
			break;

		case 17:
			if (resultCode == RESULT_OK) { // you pick image from library

				if (cameraUri != null) {
					Bitmap bm = null;
					if (data != null && data.getData() != null ) {
						Uri u = null;
						try{
				    		// When the returned URI can't be turned into a file path, break leaves
				    		// the switch and the photo stays unchanged.
				    		u=Uri.fromFile(new File(FilePathUtils.getPath(EditCardActivity.this, data.getData())));
				    	} catch(Exception e){
				    		e.printStackTrace();
				    		break;
						}
				    	boolean isDoc = false;
				    	try{
				    		isDoc = DocumentsContract.isDocumentUri(EditCardActivity.this, data.getData());
				    	} catch(Exception e){
				    		e.printStackTrace();
				    	}
				    	// Document URIs are cropped from the resolved file URI; other URIs follow
				    	// the same old-media check as request 7.
				    	if (isDoc)
				    		cropImage(u, 600, 600, 6);
				    	else{
					    	if (FilePathUtils.isOldMedia(data.getData()))
					    		cropImage(data.getData(), 600, 600, 6);
					    	else
					    		bm = decodeUri(cameraUri);
					    }
				    }
					else {
						bm = decodeUri(cameraUri);
					}
					if (bm != null) {
						photoFile = ImageSaver.savePhotoToSDCard(Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ "/mybiz/Camera", String.valueOf(System
								.currentTimeMillis()) + ".jpg", bm);
						Picasso.with(EditCardActivity.this)
								.load(photoFile)
								.placeholder(
										R.drawable.create_discussion_avatar_add)
								.transform(new CircleTransform())
								.into(photoImageView);
					}
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Rotates the image at path by its EXIF orientation, shrinks it below
	 * 1000px and saves it as the temp image. Returns the applied degree,
	 * or 0 when nothing was rewritten.
	 */
	public static int readPictureDegree(String path) {

		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				// Normal or unknown orientation returns 0 at once, and the file is left untouched.
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		if ((path != null)) {

			Bitmap bitmap = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// The decode first reads only the bounds, then samples down against 360 px of
				// width. A 4000 px wide image gives ceil(11.1) = 12, which BitmapFactory rounds
				// down to the power of two 8.
				options.inSampleSize = (int) Math
						.ceil((float) (options.outWidth) / (float) (360));
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				bitmap = BitmapFactory.decodeFile(path, options);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bitmap != null) {
				Matrix m = new Matrix();
				int tempwidth = bitmap.getWidth();
				int tempheight = bitmap.getHeight();
				int tempdegree = degree;
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				m.setRotate(tempdegree);
				float scale = 1;
				int i = 0;
				// Each pass multiplies the matrix by 0.9 while either tracked side is over 1000.
				// For 1500 by 1200 it runs four times (1350x1080, 1215x972, 1093x874, 983x786), so
				// the scale is 0.9^4, about 0.66.
				while (tempwidth > 1000 || tempheight > 1000) {
					i++;
					m.postScale(scale * 0.9f, scale * 0.9f);
					tempwidth = tempwidth * 9 / 10;
					tempheight = tempheight * 9 / 10;
				}
				// Applies the rotation and scale in one step, then overwrites imagetemp.jpg, the
				// same file cameraUri points to.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m,
						true);
				ImageSaver.savePhotoToSDCard(appImageDir, "imagetemp.jpg",
						bitmap);
			} else {
				degree = 0;
			}
		}

		return degree;
	}

	private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {

		// Starts the system crop activity for a square of outputX by outputY, written to cropUri.
		// Inline data is requested only for URIs whose text contains "media"; with a null URI
		// nothing is started.
		Intent intent = new Intent("com.android.camera.action.CROP");
		
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);  
		if ( uri != null ){
			if (uri.toString().contains("media")) 
				intent.putExtra("return-data", true); 
			else
				intent.putExtra("return-data", false);  
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * Returns null when the URI can't be opened or its content can't be decoded. The stream is
	 * closed in finally whether or not decoding succeeds.
	 */
	private Bitmap decodeUri(Uri uri) { 
		Bitmap bitmap = null;
        try {  
            InputStream in = getContentResolver() .openInputStream(uri);
            try {
                bitmap= BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		}  
        return bitmap;
	}
}
