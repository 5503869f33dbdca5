/*
 * Edits one business card and saves it, either to the local card store or, for an employee card,
 * to the server. loadData picks the card (by list position, as a new blank card, or read-only from
 * an intent extra) and copies its contact lists into working lists. populateItemViews then turns
 * those lists into rows inside four containers. Dialogs add, retype and delete rows, and a
 * gallery, camera and crop chain produces a new photo file. On finish, validateForm checks the
 * rows, saveForm rebuilds the lists from the row views and writes them onto the card, and
 * saveBizCard stores the card.
 */
package com.zalrotra.bluebean.activity;

import android.annotation.TargetApi;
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
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.cache.bizcard.BizcardDao;
import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.CountryBean;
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
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.DateUtils;
import com.zalrotra.bluebean.utils.EmailValidator;
import com.zalrotra.bluebean.utils.FilePathUtils;
import com.zalrotra.bluebean.utils.ImageSaver;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.utils.PhoneNumberHelper;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.widget.ClearEditText;
import com.zalrotra.bluebean.widget.DatePickDialog;
import com.zalrotra.bluebean.widget.InputCard;
import com.zalrotra.bluebean.widget.PhoneInputCard;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Several methods read and overwrite the same state: the working lists, photoFile and the scratch
 * fields declared above addContactItem. Dialogs, activity results and saveForm all use them, so a
 * change to one step must keep what the other steps expect.
 */
public class EditCardActivityNew extends SwipeBackActivity implements View.OnClickListener {
	public ImageView photoView, photoButton;
	public ClearEditText nameEdit, jobEdit, departmentEdit, companyEdit;
	public LinearLayout phoneContainer, emailContainer, thirdPartyContainer,addressContainer;
	public LinearLayout accountContainer;
	public ImageView deleteIcon;
	public LinearLayout addContactLayout;
	public ImageView birthdayIcon, sexIcon;
	private RelativeLayout birthdayLayout,sexLayout;
	public TextView birthdayText,sexText;
	private TextView selectedCountryText;
	private TextView birthdayTitle,sexTitle;
	public Button deleteButton;
	public LinearLayout hideKeyboardLayout,scrollHideLayout;
	/**
	 * Resolved once when the class loads. bluebeanDir ends in a separator so it can be joined with
	 * a bare file name, and both temporary photo files, the camera output and the crop output, are
	 * kept in it.
	 */
	private final static String externalStorageDir = Environment.getExternalStorageDirectory().toString();
	private static final String bluebeanDir = externalStorageDir + File.separator + "BlueBean"+File.separator;
	/**
	 * Each localized array is paired with an "Us" array of the same layout. changeName and
	 * changeNameForAddress translate a label by finding its index in one array and returning the
	 * entry at that index in the other, so the two arrays of a pair must keep the same order.
	 */
	private String[] phoneTypes, phoneTypesUs;
	private String[] emailTypes, emailTypesUs;
	private String[] accountTypes, accountTypesUs;
	private String[] addressTypes, addressTypesUs;
	/**
	 * Index 0 of sexValues corresponds to stored gender "1" and index 1 to "2", both when
	 * fillFormFromCard loads and when saveForm saves.
	 */
	private String[] sexValues, photoSources;
	private CountryBean selectedCountry;
	private LayoutInflater inflater;
	/**
	 * -1 marks a new card; any other value is an index into getBizcards(). In employee mode
	 * loadCardFromIntent never runs, so this keeps the int default 0 and loadData still calls
	 * fillFormFromCard for the employee card.
	 */
	private int cardPosition;
	private int birthYear;
	private int birthMonth;
	private int birthDay;
	private String placeholderText = null;
	/**
	 * Read from the "isEmp" extra. When true the form is read-only and saving posts the employee
	 * record instead of storing a local card.
	 */
	private boolean isEmployeeMode = false;
	private int accountTypeChoice = -1;
	private int addContactType=-1;
	/**
	 * Both stay null when populateItemViews cannot create bluebeanDir. openCamera then does
	 * nothing, and the photo result branches skip their work.
	 */
	private Uri cameraUri;
	private Uri cropUri;
	/**
	 * bizCard is the card being edited. profile is either the same Profile object the card holds
	 * after fillFormFromCard or a fresh one for a new card, and saveForm writes it back onto the
	 * card.
	 */
	private BizCardProxy bizCard = null;
	private Profile profile = null;
	/**
	 * Working copies: fillFormFromCard seeds them from the card and the add dialogs append to some
	 * of them. saveForm clears every one and rebuilds it from the row views, so what the views
	 * show at save time is what gets stored.
	 */
	private List<MobileNumber> mobileNumbers = new ArrayList<MobileNumber>();
	private List<TelephoneNumber> telephoneNumbers = new ArrayList<TelephoneNumber>();
	private List<Email> emails = new ArrayList<Email>();
	private List<ThirdPartyAccount> thirdPartyAccounts = new ArrayList<>();
	private List<Address> addresses = new ArrayList<Address>();
	private List<PhoneInputCard<MobileNumber>> phoneItemWidgets = new ArrayList<>();
	private int accountTypeIndex = -1;
	/**
	 * Set when a cropped or picked photo has been written to disk. saveBizCard attaches its
	 * absolute path as the origin URL of the profile photo.
	 */
	private File photoFile = null;
	/**
	 * Read from the "returnbiz" extra. When true the fixed fields and the rows are locked and the
	 * add-contact entry is hidden.
	 */
	private boolean returnBizMode = false;

	/**
	 * Purpose: the listener to make the year, month and day to the text.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			birthYear = year;
			birthMonth = monthOfYear;
			birthDay = dayOfMonth;
			birthdayText.setText(birthYear + "-" + (birthMonth + 1) + "-" + birthDay);
		}
	};
	private long tapTimestamp = 0;
	/**
	 * Kept so the positive callback in showBirthdayPicker can dismiss the dialog that
	 * showDatePicker created.
	 */
	public DatePickDialog dateDialog;

	@Override
	protected void initArguments() {
		// The extras are read here, before setContentView, so the later hooks can branch on the
		// two mode flags.
		isEmployeeMode = getIntent().getBooleanExtra("isEmp", false);
		returnBizMode = getIntent().getBooleanExtra("returnbiz", false);
		// layout
		setContentView(R.layout.edit_card_activity);
	}

	@Override
	protected void setTitles() {
		titleText.setText(getResources().getString(R.string.HSTR_IND_SELFMSGIND));
		rightText.setText(getResources().getString(R.string.finish));
	}

	@Override
	protected void findViews() {
		// Each cast must match the view type declared for that id in edit_card_activity, otherwise
		// findViews throws a ClassCastException.
		photoView = (ImageView) findViewById(R.id.set_photo_imageView1);
		photoButton = (ImageView) findViewById(R.id.set_photo_button1);
		nameEdit = (ClearEditText) findViewById(R.id.add_card_input_oName_editText1);
		jobEdit = (ClearEditText) findViewById(R.id.add_card_input_job_editText1);
		departmentEdit = (ClearEditText) findViewById(R.id.add_card_input_department_editText1);
		companyEdit = (ClearEditText) findViewById(R.id.add_card_input_company_editText1);
		phoneContainer = (LinearLayout) findViewById(R.id.id_rl_add_content_layout);
		emailContainer = (LinearLayout) findViewById(R.id.id_rl_add_content_layout_for_email);
		thirdPartyContainer = (LinearLayout) findViewById(R.id.id_rl_add_content_layout_for_thirdpart);
		addressContainer = (LinearLayout) findViewById(R.id.id_rl_add_content_layout_for_address);
		addContactLayout = (LinearLayout) findViewById(R.id.id_ll_add_new_contact);
		deleteIcon = (ImageView) findViewById(R.id.id_iv_delete);
		birthdayIcon = (ImageView) findViewById(R.id.id_iv_choose_birthday_time);
		sexIcon = (ImageView) findViewById(R.id.id_iv_choose_sex);
		birthdayLayout = (RelativeLayout) findViewById(R.id.id_content_layout_for_birthday);
		birthdayText = (TextView) findViewById(R.id.id_tv_item_content_text_for_birthday);
		birthdayTitle = (TextView) findViewById(R.id.id_tv_item_title_for_birthday);
		sexText = (TextView) findViewById(R.id.id_tv_item_content_text_for_sex);
		sexTitle = (TextView) findViewById(R.id.id_tv_item_title_for_sex);
		sexLayout = (RelativeLayout) findViewById(R.id.id_content_layout_for_sex);
		deleteButton = (Button) findViewById(R.id.delete_card_btn);

		hideKeyboardLayout = (LinearLayout) findViewById(R.id.background_hide_keyboard);
		scrollHideLayout = (LinearLayout) findViewById(R.id.background_scroll_hide);
	}

	@Override
	protected void setListeners() {
		inflater = LayoutInflater.from(this);
		photoView.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		rightText.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		addContactLayout.setOnClickListener(this);
		hideKeyboardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// peekDecorView returns null while the window has no decor view, so the keyboard
				// is hidden only once a window token exists.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		scrollHideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Drops rapid repeated taps for every button handled below, including save and delete.
		if (AppContext.isClickTooFast())
			return;
		switch (view.getId()) {
			case R.id.back_top_imageView1:
				finish();
				break;
			case R.id.set_photo_imageView1:
			case R.id.set_photo_button1:
				showPhotoSourceDialog();
				break;
			// The four add_card_add_* ids map to the type codes of showAddItemDialog: 0 phone, 1
			// email, 2 third-party account, 3 address.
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
			case R.id.delete_card_btn:
				// Refuses to delete when one card or none is left, so this screen cannot empty the
				// card list.
				if (getBizcards().size() <= 1) {
					toast.setText(getString(R.string.HSTR_FINALCARD_LIMIT));
					toast.show();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.del_the_card_really));
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
				builder.setPositiveButton(getString(R.string.del_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						try {
							// Removes the list entry at cardPosition and its stored copy, then
							// closes the screen. A FileNotFoundException is only logged.
							deleteBizCard(bizCard, cardPosition);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				AlertDialog ad = builder.show();
				ad.setCanceledOnTouchOutside(true);
				break;
			case R.id.right_top_imageView1:
				// Validation, row collection and saving all happen in saveForm; nothing is stored
				// if validation fails.
				saveForm();
				break;
			case R.id.id_ll_add_new_contact:
				// Reset before the type dialog opens, so a dismissed dialog leaves no stale choice
				// behind.
				addContactType=-1;
				String[] chooseItem = {getResources().getString(R.string.phonenumber1),getResources().getString(R.string.email),getResources().getString(R.string.third_part_id),getResources().getString(R.string.card_address)};
				AlertDialog.Builder chooseAddContactTypeBuilder = new AlertDialog.Builder(EditCardActivityNew.this);
				chooseAddContactTypeBuilder.setTitle(getString(R.string.choose_add_contact_type)).setItems(chooseItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// setItems reports the tapped index, 0 to 3, in the same order as
						// chooseItem, and that index selects the branch below.
						contactTypeIndex = which;
						if(contactTypeIndex!=-1){
							addContactType=contactTypeIndex;
						}
						if(addContactType>=0){
							switch(addContactType){
								case 0:
									View tempView= addContactItem(0,false,null,true,0);
									if(tempView!=null){
										phoneContainer.addView(tempView);
									}
									break;
								case 1:
									View tempViewForEmail = addContactItem(1,false,null,false,0);
									if(tempViewForEmail!=null){
										emailContainer.addView(tempViewForEmail);
									}
									break;
								case 2:
									// This dialog lists six account types without the undefined
									// entry, so dialog index i creates a row of thirdPartType i+1.
									// That value indexes accountTypes, where entry 0 is the
									// undefined type. For example, the third entry (i = 2) creates
									// a row titled accountTypes[3].
									accountTypeIndex = -1;
									AlertDialog.Builder builder = new AlertDialog.Builder(EditCardActivityNew.this);
									builder.setTitle(getString(R.string.account_type_texts));
									String[] array = new String[]{
											getString(R.string.HSTR_QQ),
											getString(R.string.HSTR_WEIBO),
											getString(R.string.HSTR_WECHAT),
											getString(R.string.HSTR_SKYPE),
											getString(R.string.HSTR_TWEETER),
											getString(R.string.HSTR_FACEBOOK),
									};

									builder.setItems(array, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											accountTypeIndex = i;
											accountTypeChoice = accountTypeIndex;
											if (accountTypeIndex >= 0) {
												switch (accountTypeIndex) {
													case 0:
														thirdPartyContainer.addView(addContactItem(6, false, null, false, 1));
														break;
													case 1:
														thirdPartyContainer.addView(addContactItem(6, false, null, false, 2));
														break;
													case 2:
														thirdPartyContainer.addView(addContactItem(6, false, null, false, 3));
														break;
													case 3:
														thirdPartyContainer.addView(addContactItem(6, false, null, false, 4));
														break;
													case 4:
														thirdPartyContainer.addView(addContactItem(6, false, null, false, 5));
														break;
													case 5:
														thirdPartyContainer.addView(addContactItem(6, false, null, false, 6));
														break;

												}
											}
										}
									});
									AlertDialog ad = builder.show();
									ad.setCanceledOnTouchOutside(true);
									break;
								case 3:
									View tempViewForAddress = addContactItem(3,false,null,false,0);
									if(tempViewForAddress!=null){
										addressContainer.addView(tempViewForAddress);
									}
									break;
							}
						}
					}
				});
				AlertDialog dialog = chooseAddContactTypeBuilder.show();
				dialog.setCanceledOnTouchOutside(true);
				break;
			case R.id.id_content_layout_for_birthday:
				showAddItemDialog(4);
				break;
			case R.id.id_content_layout_for_sex:
				showAddItemDialog(5);
				break;
		}
	}

	/**
	 * Item 0 of photoSources opens the gallery and item 1 the camera, so that resource array must
	 * keep this order.
	 */
	private void showPhotoSourceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.HSTR_SET_PHOTO));
		String[] array = photoSources;
		builder.setItems(array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				switch (i) {
					case 0:
						openGallery();
						break;
					case 1:
						openCamera();
						break;
				}
			}
		});
		AlertDialog ad = builder.show();
		ad.setCanceledOnTouchOutside(true);
	}

	private void showAddItemDialog(int addEditPosition) {
		//0 is phone, 1 is email, 2 is third party account, 3 is address, 4 is birthday, 5 is sex
		switch (addEditPosition) {
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.phone_type_texts));
				String[] array = phoneTypes;
				builder.setItems(array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						MobileNumber mmobileNumbers = new MobileNumber();
						mmobileNumbers.setType(phoneTypes[i]);
						mmobileNumbers.setEditable(true);
						// A new number gets country code "86" when the default locale is "CN" and
						// "1" otherwise. It is appended to mobileNumbers before the widget is
						// built, because the widget is bound to list index size() - 1.
						if(AppGlobals.getDefaultLocale(EditCardActivityNew.this).equals("CN")){
							mmobileNumbers.setCountryCode("86");
						} else {
							mmobileNumbers.setCountryCode("1");
						}
						mobileNumbers.add(mmobileNumbers);
						// The verified flag is true only when getVerified() returns exactly "YES";
						// a null value counts as unverified.
						final PhoneInputCard<MobileNumber> addPhone = new PhoneInputCard<>(EditCardActivityNew.this, mmobileNumbers.getType() == null ? phoneTypes[0] : mmobileNumbers.getType(), mmobileNumbers.getCountryCode(),
								mmobileNumbers.getMobileNumber(), mmobileNumbers.getVerified() == null || !(mmobileNumbers.getVerified().equals("YES")) ? false : true, phoneContainer, mobileNumbers, mobileNumbers.size() - 1, phoneTypes);
						addPhone.setTextHint(getResources().getString(R.string.add_new_phone_number2));
						phoneContainer.addView(addPhone.getmView());
						// Focus is requested 500 ms later through a Handler on the current
						// thread's looper, after the row has been added to the container.
						new android.os.Handler().postDelayed(new Runnable() {
							@Override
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
				String[] array2 = emailTypes;
				builder2.setItems(array2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Email email = new Email();
						email.setType(emailTypes[i]);
						email.setEditable(true);
						emails.add(email);
						// Same pattern as the phone branch: the new Email is appended first, and
						// the InputCard receives the list and the index of that new entry.
						final InputCard<Email> addemail = new InputCard<Email>(EditCardActivityNew.this,email.getType() == null ?emailTypes[0]:email.getType(),email.getEmail(),emailContainer,emails,emails.size()-1);
						addemail.setTextHint(getResources().getString(R.string.add_new_email2));
						emailContainer.addView(addemail.getmView());
						new android.os.Handler().postDelayed(new Runnable() {
							@Override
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
				// Unlike the add-contact dialog, this list starts with the undefined type, so
				// index i lines up directly with accountTypes[i].
				final String[] array3 = new String[]{
						getString(R.string.HSTR_UNDEFINED),
						getString(R.string.HSTR_QQ),
						getString(R.string.HSTR_WEIBO),
						getString(R.string.HSTR_WECHAT),
						getString(R.string.HSTR_SKYPE),
						getString(R.string.HSTR_TWEETER),
						getString(R.string.HSTR_FACEBOOK),
				};

				builder3.setItems(array3, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ThirdPartyAccount account = new ThirdPartyAccount();
						account.setThirdPartyTypeId(accountTypes[i]);
						account.setEditable(true);
						thirdPartyAccounts.add(account);
						final InputCard<ThirdPartyAccount> addaccount = new InputCard<ThirdPartyAccount>(EditCardActivityNew.this,account.getThirdPartyTypeId() == null?accountTypes[0]:array3[i],account.getThirdPartyId(),accountContainer,thirdPartyAccounts,thirdPartyAccounts.size()-1);
						addaccount.setTextHint(getResources().getString(R.string.add_new_account2));
						accountContainer.addView(addaccount.getmView());
						new android.os.Handler().postDelayed(new Runnable() {
							@Override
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
				String[] array4 = addressTypes;
				builder4.setItems(array4, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Address address = new Address();
						address.setType(addressTypes[i]);
						address.setEditable(true);
						addresses.add(address);
						final InputCard<Address> addaddress = new InputCard<Address>(EditCardActivityNew.this,address.getType() == null?addressTypes[0]:address.getType(),address.getLine1(),addressContainer,addresses,addresses.size()-1);
						addaddress.setTextHint(getResources().getString(R.string.add_new_address2));
						addressContainer.addView(addaddress.getmView());
						new android.os.Handler().postDelayed(new Runnable() {
							@Override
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
				// -7000000000000L is the value this class treats as an unset birthday. It is used
				// when the card has no profile, and showDatePicker then opens on today's date.
				long birthdayLong= -7000000000000L;
				if ( bizCard.getProfile() != null){
					birthdayLong = bizCard.getProfile().getBirthdate();
				}
				showBirthdayPicker( birthdayLong);
				break;
			case 5:
				AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
				builder5.setTitle(getString(R.string.add_new_sex));
				String[] array5 = sexValues;
				builder5.setItems(array5, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Only the displayed text changes here; saveForm converts the text back to
						// a gender code.
						sexText.setText(sexValues[i]);
					}
				});
				AlertDialog ad5 = builder5.show();
				ad5.setCanceledOnTouchOutside(true);
				break;

		}
	}

	/**
	 * Locks the fixed part of the form: photo, name, job, company, department, birthday and sex no
	 * longer respond, and the delete button is hidden. Contact rows are locked separately by
	 * addContactItem, which checks the same mode flags.
	 */
	private void setReadOnlyMode() {
		photoView.setOnClickListener(null);
		photoButton.setOnClickListener(null);
		deleteButton.setOnClickListener(null);
		birthdayText.setOnClickListener(null);
		sexText.setOnClickListener(null);
		nameEdit.setUneditable();
		nameEdit.setTextColor(getResources().getColor(R.color.edit_card_text_color));
		nameEdit.setFocusable(false);
		jobEdit.setUneditable();
		jobEdit.setTextColor(getResources().getColor(R.color.edit_card_text_color));
		jobEdit.setFocusable(false);
		companyEdit.setUneditable();
		companyEdit.setTextColor(getResources().getColor(R.color.edit_card_text_color));
		companyEdit.setFocusable(false);
		departmentEdit.setUneditable();
		departmentEdit.setTextColor(getResources().getColor(R.color.edit_card_text_color));
		departmentEdit.setFocusable(false);
		birthdayTitle.setTextColor(getResources().getColor(R.color.edit_card_text_color));
		birthdayLayout.setEnabled(false);
		birthdayLayout.setOnClickListener(null);
		sexText.setEnabled(false);
		sexText.setOnClickListener(null);
		sexText.setTextColor(getResources().getColor(R.color.edit_card_text_color));
		sexTitle.setTextColor(getResources().getColor(R.color.edit_card_text_color));
		sexLayout.setOnClickListener(null);
		sexLayout.setEnabled(false);
		deleteButton.setVisibility(View.INVISIBLE);
		birthdayLayout.setEnabled(false);
		birthdayText.setEnabled(false);
		sexLayout.setEnabled(false);
		sexText.setEnabled(false);
		sexText.setTextColor(getResources().getColor(R.color.edit_card_text_color));
	}

	private void loadEmployeeCard() {
		// The employee card arrives serialized in the "empbiz" extra. If it is missing, bizCard
		// stays null and fillFormFromCard later closes the screen.
		bizCard = (BizCardProxy) getIntent().getSerializableExtra("empbiz");
		if (bizCard != null) {
			// Shows the default hint when no gender is stored, because the sex field cannot be
			// edited in this mode.
			if(bizCard.getProfile() == null || bizCard.getProfile().getGender() == null || bizCard.getProfile().getGender().isEmpty()){
				sexText.setHint(getResources().getString(R.string.textview_default_tip));
			}
			sexLayout.setEnabled(false);
			sexText.setEnabled(false);
			// A birthdate at or below the unset marker, or exactly 0, counts as missing and gets
			// the hint instead.
			if(bizCard.getProfile() == null || bizCard.getProfile().getBirthdate() <= -7000000000000L || bizCard.getProfile().getBirthdate() == 0 ){
				birthdayText.setHint(getResources().getString(R.string.textview_default_tip));
			}
			birthdayLayout.setEnabled(false);
			birthdayText.setEnabled(false);
			sexLayout.setEnabled(false);
			sexText.setEnabled(false);
		}
	}

	private void loadCardFromIntent() {
		// Reads the CARD_POSITION extra; without it the screen edits a new, empty card.
		cardPosition = getIntent().getIntExtra("CARD_POSITION", -1);
		if (cardPosition != -1) {
			// Public users cannot delete cards, so the delete button stays hidden for them.
			if (AppGlobals.getUSERPROXY(EditCardActivityNew.this).isIsPublic()) {
				deleteButton.setVisibility(View.INVISIBLE);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
			}
			bizCard = getCurrentBiz(cardPosition);
			// finish() only schedules the close and loadData keeps running. fillFormFromCard then
			// sees the null card and calls finish() again.
			if (bizCard == null) {
				finish();
			}

		} else {
			deleteButton.setVisibility(View.INVISIBLE);
			// A new card starts with its own Profile, which saveForm fills and attaches to the
			// card.
			bizCard = new BizCardProxy();
			profile = new Profile();
		}
	}

	private void fillFormFromCard() {
		//add BizCardProxy attributes:mobilePhones ,telePhones Email addresses and ThirdPartyAccount.
		if (bizCard != null) {
			//add mobileNumber
			if (bizCard.getMobileNumbers() != null) {
				// Entries are appended one by one to the working lists. The card's own lists are
				// replaced only when saveForm sets the rebuilt lists.
				for (int i = 0; i < bizCard.getMobileNumbers().size(); i++) {
					mobileNumbers.add((bizCard.getMobileNumbers()).get(i));
				}
			}
			if (bizCard.getPhoneNumbers() != null) {
				for (int i = 0; i < bizCard.getPhoneNumbers().size(); i++) {
					telephoneNumbers.add((bizCard.getPhoneNumbers()).get(i));
				}
			}

			if (bizCard.getEmails() != null) {
				for (int i = 0; i < bizCard.getEmails().size(); i++) {
					emails.add((bizCard.getEmails()).get(i));
				}
			}

			//add thirdparty accounts
			if (bizCard.getThirdPartyAccounts() != null) {
				for (int i = 0; i < bizCard.getThirdPartyAccounts().size(); i++) {
					thirdPartyAccounts.add((bizCard.getThirdPartyAccounts()).get(i));
				}
			}

			//add address
			if (bizCard.getAddresses() != null) {
				for (int i = 0; i < bizCard.getAddresses().size(); i++) {
					addresses.add((bizCard.getAddresses()).get(i));
				}
			}
			profile = bizCard.getProfile();
			if (profile != null) {
				String name = "";
				try {
					// Any exception from BizCardProxy.getName leaves the name field empty instead
					// of stopping the load.
					name = BizCardProxy.getName(bizCard);
				} catch (Exception e) {
				}
				nameEdit.setText(name);
				ProfilePhoto mBizProfilePhoto = profile.getPhoto();
				String uid = null;
				try {
					uid = AppGlobals.getUSERPROXY(EditCardActivityNew.this).getUid();// get uid
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The background of the photo view is chosen from the user's uid, or from the card
				// id when no uid could be read, before any photo is loaded over it.
				photoView.setBackgroundResource(ResourceUtils.resource2Id(uid == null ? bizCard.getId() : uid));
				if (mBizProfilePhoto != null) {
					String photourl = mBizProfilePhoto.giveBestUrlForThum();// get the pic url
					// A missing or empty thumbnail URL is replaced with a fixed non-empty string,
					// so the startsWith checks below have a value to test.
					if(photourl == null || photourl.isEmpty()){
						photourl = "noPicassoUrl";
					}
					File mFilePhoto;
					// Paths under /storage are local files from an earlier photo pick and are
					// loaded from disk; everything else is treated as a URL.
					if (photourl.startsWith("/storage")) {
						try {
							mFilePhoto = new File(photourl);
						} catch (Exception e) {
							mFilePhoto = null;
							e.printStackTrace();
						}
						if (mFilePhoto != null)
							Picasso.with(this)
									.load(mFilePhoto)
									.placeholder(R.drawable.create_avatar_trans)
									.transform(new CircleTransform())
									.into(photoView);
					} else {
						String picastr = photourl;
						// Relative server paths get the service base prepended, with or without
						// the joining slash. "images/a.jpg" gets a base ending in "/", while
						// "/images/a.jpg" gets the base without one, so both end up with a single
						// slash.
						if (picastr.startsWith("images/")) {
							picastr = "https://mobile.cardservice.example:9443/" + photourl;
						} else if (picastr.startsWith("/images/")) {
							picastr = "https://mobile.cardservice.example:9443" + photourl;
						}
						Picasso.with(this)
								.load(picastr)
								.placeholder(R.drawable.create_avatar_trans)
								.transform(new CircleTransform())
								.into(photoView);
					}
				}
				ProfileJob mBizProfileJob = profile.getJob();
				if (mBizProfileJob != null) {
					// Each job field falls back to an empty string when the stored value is null.
					jobEdit.setText(mBizProfileJob.getTitle() == null ? "" : mBizProfileJob.getTitle());
					departmentEdit.setText(mBizProfileJob.getDepartment() == null ? "" : mBizProfileJob.getDepartment());
					companyEdit.setText(mBizProfileJob.getOrganization() == null ? "" : mBizProfileJob.getOrganization());
				}
				if(profile.getGender() != null) {
					// bizCard.getProfile() is the same object as profile here. "1" shows
					// sexValues[0], "2" shows sexValues[1], and any other stored value clears the
					// text.
					if (bizCard.getProfile().getGender().equals("1")) {
						sexText.setText(sexValues[0]);
					} else if (bizCard.getProfile().getGender().equals("2")) {
						sexText.setText(sexValues[1]);
					} else {
						sexText.setText("");
					}
				}
				long birthlong = profile.getBirthdate();
				// Birthdates at or below the unset marker, or exactly 0, are left blank.
				if (birthlong > -7000000000000L && birthlong != 0)
					birthdayText.setText(DateUtils.longTodate(birthlong));
			}
		} else {
			finish();
		}
	}

	@Override
	protected void loadData() {
		// The label arrays are loaded first because loadEmployeeCard, fillFormFromCard and
		// changeName index into them.
		phoneTypes = getResources().getStringArray(R.array.phone_key_type);
		phoneTypesUs = getResources().getStringArray(R.array.phone_key_type_us);
		emailTypes = getResources().getStringArray(R.array.email_key_type);
		emailTypesUs = getResources().getStringArray(R.array.email_key_type_us);
		accountTypes = getResources().getStringArray(R.array.account_key_type);
		accountTypesUs = getResources().getStringArray(R.array.account_key_type_us);
		addressTypes = getResources().getStringArray(R.array.address_key_type);
		addressTypesUs = getResources().getStringArray(R.array.address_key_type_us);
		sexValues = getResources().getStringArray(R.array.sex_value_type);
		photoSources = getResources().getStringArray(R.array.upload_img_froms);
		// Employee mode takes the card from the intent and locks the form; otherwise the card
		// comes from the shared list or is created new.
		if (isEmployeeMode) {
			loadEmployeeCard();
			setReadOnlyMode();
		} else {
			loadCardFromIntent();
		}
		// Runs for an existing card, and also for the employee card because cardPosition keeps its
		// default 0 in employee mode.
		if (cardPosition != -1) {
			fillFormFromCard();
		}
	}

	@Override
	protected void populateItemViews() {

		//add phoneNumbers
		if (mobileNumbers != null && mobileNumbers.size() > 0) {
			// Each working list becomes one row per entry. This depends on loadData having filled
			// the lists before this hook runs.
			for (MobileNumber mobileNumber : mobileNumbers) {
				View view = addContactItem(0, true, mobileNumber, true, 0);
				if (view != null) {
					phoneContainer.addView(view);
				}
			}
		}
		if (telephoneNumbers != null) {
			for (TelephoneNumber telephoneNumber : telephoneNumbers) {
				// Landline entries share the phone container with mobile entries; phoneType false
				// selects the landline setup in addContactItem.
				phoneContainer.addView(addContactItem(0, true, telephoneNumber, false,0));
			}
		}
		// When the card has no phone numbers at all, one blank mobile row is added so the form
		// still offers a phone field.
		if ((mobileNumbers == null || mobileNumbers.isEmpty()) && (telephoneNumbers == null || telephoneNumbers.isEmpty())) {
			phoneContainer.addView(addContactItem(0,false,null,true,0));
		}
		if (emails != null && emails.size() > 0) {
			for (Email email : emails) {
				emailContainer.addView(addContactItem(1, true, email, false,0));
			}
		}
		if (thirdPartyAccounts != null) {
			//add thirdpartyaccounts
			if (thirdPartyAccounts.size() > 0) {
				for (ThirdPartyAccount thirdPartyAccount : thirdPartyAccounts) {
					// Accounts without a type id get no row, so saveForm, which rebuilds from the
					// rows, drops them from the card.
					if (thirdPartyAccount != null && thirdPartyAccount.getThirdPartyTypeId() != null) {
						thirdPartyContainer.addView(addContactItem(6, true, thirdPartyAccount, false,0));
					}
				}
			}
		}
		if (addresses != null && addresses.size() > 0) {
			//add new Address item
			for (Address address : addresses) {
				addressContainer.addView(addContactItem(3, true, address, false,0));
			}
		}
		// Both temporary photo URIs point into bluebeanDir: camera capture writes imagetemp.jpg
		// and the crop writes imagetemp2.jpg.
		if(ensureDirectory(bluebeanDir)){
			cameraUri = Uri.fromFile(new File(bluebeanDir, "imagetemp.jpg"));
			cropUri = Uri.fromFile(new File(bluebeanDir, "imagetemp2.jpg"));
		}
		// Rows created above already checked returnBizMode; this locks the fixed fields and
		// removes the add-contact entry.
		if (returnBizMode) {
			addContactLayout.setOnClickListener(null);
			setReadOnlyMode();
			addContactLayout.setVisibility(View.GONE);
		}
		String uid = null;
		try {
			uid = AppGlobals.getUSERPROXY(EditCardActivityNew.this).getUid();// get uid
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same background choice as in fillFormFromCard. For a new card without a readable uid it
		// uses the new card's id.
		photoView.setBackgroundResource(ResourceUtils.resource2Id(uid == null ? bizCard.getId() : uid));
	}
	/**
	 * Returns true when the path already exists or mkdirs creates it, and false only when creation
	 * fails.
	 */
	boolean ensureDirectory(String strFolder){
		File file=new File(strFolder);
		if(!file.exists())
		{
			if(!file.mkdirs())
			{
				return false;
			}
		}
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears any row index left in the shared global, so the first onResume does not write a
		// country code into a phone row.
		AppGlobals.selectedIndex = -1;
	}

	protected void openCamera() {
 		if (cameraUri != null) {
			// The camera writes the full-size photo to cameraUri, and the result comes back as
			// request 5.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					cameraUri);
			startActivityForResult(intent, 5);// take photo
		}
	}

	protected void openGallery() {
		// The extras ask the picker to write into cameraUri. Request 7 (below API 19) decodes that
		// file in onActivityResult, while request 17 resolves the returned content URI first.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "false");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);

		if(Build.VERSION.SDK_INT >= 19){
			startActivityForResult(intent, 17);// pick photo on API 19 and later
		} else{
			startActivityForResult(intent, 7);// pick photo
		}
	}

	private boolean validateForm() {
		boolean result = false;
		// Checks run in order and stop at the first failure, which shows a toast, focuses that
		// field and opens the keyboard. The order is: name empty, then name, job, department and
		// company each longer than 20 characters after trimming.
		if (nameEdit.getText().toString().trim().isEmpty()) {
			toast.setText(getString(R.string.HSTR_NAME_EMPTY));
			toast.show();
			nameEdit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) nameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(nameEdit, 0);
		} else if(nameEdit.getText().toString().trim().length()>20){
			toast.setText(getString(R.string.name_too_long));
			toast.show();
			nameEdit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) nameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(nameEdit, 0);
		} else if(jobEdit != null && ! jobEdit.getText().toString().trim().isEmpty() && jobEdit.getText().toString().trim().length()>20){
			toast.setText(getString(R.string.job_too_long));
			toast.show();
			jobEdit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) jobEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(jobEdit, 0);
		} else if(departmentEdit != null && ! departmentEdit.getText().toString().trim().isEmpty() && departmentEdit.getText().toString().trim().length()>20){
			toast.setText(getString(R.string.department_too_long));
			toast.show();
			departmentEdit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) departmentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(departmentEdit,0);
		}else if(companyEdit != null && ! companyEdit.getText().toString().trim().isEmpty() && companyEdit.getText().toString().trim().length()>20){
			toast.setText(getString(R.string.company_too_long));
			toast.show();
			companyEdit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) companyEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(companyEdit,0);
		} else {
			result = true;
			//check mobile number format
			EditText tmpEt = null,areaEt = null;
			TextView typeTv=null;
			TextView countryCodeTv = null;
			// Each phone row is rebuilt into one string. A mobile row gives the add_txt prefix,
			// the country code and the number; a landline row puts the area code before the
			// number. For example, a mobile row with country code "1" and number "5551234567"
			// yields the prefix followed by "15551234567".
			for (int i = 0, j = phoneContainer.getChildCount(); i < j; i++) {
				try {
					// The lookups sit inside try so a throwing lookup does not abort the loop. The
					// variables are declared outside the loop, so they keep the previous row's
					// views when a lookup throws.
					areaEt = (EditText) phoneContainer.getChildAt(i).findViewById(R.id.id_tv_item_phone_area_code_right);
					typeTv = (TextView) phoneContainer.getChildAt(i).findViewById(R.id.id_tv_item_title);
					tmpEt = (EditText) phoneContainer.getChildAt(i).findViewById(R.id.id_tv_item_content_text);
					countryCodeTv  = (TextView) phoneContainer.getChildAt(i).findViewById(R.id.id_tv_item_phone_country_code);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				finally{
					if(tmpEt != null && countryCodeTv != null) {
						String typeStr = typeTv.getText().toString().trim();
						String areaCodeStr=areaEt.getText().toString().trim();
						StringBuffer phoneNumberStr = null;
						// A row whose title matches neither phone type leaves phoneNumberStr null
						// and fails validation.
						if(typeStr.equals(phoneTypes[0])) {
							phoneNumberStr = new StringBuffer(getResources().getString(R.string.add_txt));
							phoneNumberStr.append(countryCodeTv == null ? "" : countryCodeTv.getText().toString().trim() ).append(tmpEt.getText().toString().trim());
						}else if(typeStr.equals(phoneTypes[1])){
							phoneNumberStr = new StringBuffer(getResources().getString(R.string.add_txt));
							phoneNumberStr.append(countryCodeTv == null ? "" : countryCodeTv.getText().toString().trim() ).append(areaCodeStr == null ? "" : areaCodeStr).append(tmpEt.getText().toString().trim());
						}
						if(phoneNumberStr == null || !PhoneNumberHelper.checkPhoneNumber(phoneNumberStr.toString())){
							toast.setText(phoneNumberStr + getString(R.string.HSTR_PHONE_WRONG_TYPE));
							toast.show();
							tmpEt.setFocusable(true);
							tmpEt.setFocusableInTouchMode(true);
							tmpEt.requestFocus();
							InputMethodManager inputmanger = (InputMethodManager) tmpEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger.showSoftInput(tmpEt, 0);
							return  false;
						} else if((PhoneNumberHelper.isMobileNumber(phoneNumberStr.toString())&&!typeStr.equals(phoneTypes[0]))||(PhoneNumberHelper.isTelePhoneNumber(phoneNumberStr.toString())&&!typeStr.equals(phoneTypes[1]))){
							toast.setText(phoneNumberStr + getString(R.string.phone_number_not_match));
							toast.show();
							tmpEt.setFocusable(true);
							tmpEt.setFocusableInTouchMode(true);
							tmpEt.requestFocus();
							InputMethodManager inputmanger = (InputMethodManager) tmpEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger.showSoftInput(tmpEt, 0);
							return false;
						}
					}
				}
			}
			//check email format
			for (int i = 0, j = emailContainer.getChildCount(); i < j; i++) {
				try {
					tmpEt = (EditText) emailContainer.getChildAt(i).findViewById(R.id.id_tv_item_content_text);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				finally{
					if(tmpEt != null) {
						String email = tmpEt.getText().toString().trim();
						if(email == null || !EmailValidator.isEmail(email)) {
							toast.setText(getString(R.string.HSTR_EMAIL_WRONG));
							toast.show();
							tmpEt.setFocusable(true);
							tmpEt.setFocusableInTouchMode(true);
							tmpEt.requestFocus();
							InputMethodManager inputmanger = (InputMethodManager) tmpEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger.showSoftInput(tmpEt, 0);
							return false;
						}
					}
				}
			}

		}
		return result;
	}

	private void saveForm() {
		if (validateForm()) {
			EditText areaTmpEt = null;
			//set the mobileNumbers and landline numbers
			mobileNumbers.clear();
			// The phone lists are cleared and refilled from the rows on screen, so rows deleted in
			// the UI disappear from the card.
			telephoneNumbers.clear();
			for (int i = 0, j = phoneContainer.getChildCount(); i < j; i++) {
				try {
					areaTmpEt = (EditText) phoneContainer.getChildAt(i).findViewById(R.id.id_tv_item_phone_area_code_right);
					typeTitleText = (TextView) phoneContainer.getChildAt(i).findViewById(R.id.id_tv_item_title);
					countryCodeText = (TextView) phoneContainer.getChildAt(i).findViewById(R.id.id_tv_item_phone_country_code);
					contentEdit = (EditText) phoneContainer.getChildAt(i).findViewById(R.id.id_tv_item_content_text);
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					if(countryCodeText!=null&&contentEdit!=null){
						typeName = typeTitleText.getText().toString().trim();
						// Non-digits are stripped from the country code, so "+86" becomes "86".
						countryCode = countryCodeText.getText().toString().trim().replaceAll("\\D+","");
						contentText = contentEdit.getText().toString().trim();
						String areaCodeStr=areaTmpEt.getText().toString().trim();
						// Rows with an empty number are skipped rather than saved.
						if(typeName!=null&&contentText!=null&&!TextUtils.isEmpty(contentText)){
							if(typeName.equals(phoneTypes[0])){
								MobileNumber mobileNumber=new MobileNumber();
								mobileNumber.setMobileNumber(contentText);
								if(countryCode!=null){
									mobileNumber.setCountryCode(countryCode);
								}
								mobileNumbers.add(mobileNumber);
							}else if(typeName.equals(phoneTypes[1])){
								//The landline number was checked in validateForm, only save the value here.
								StringBuffer phoneNumberStr = new StringBuffer(getResources().getString(R.string.add_txt));
								// A landline is stored as one combined string: the add_txt prefix,
								// country code, area code and number.
								phoneNumberStr.append(countryCode).append(areaCodeStr == null ? "" : areaCodeStr).append(contentText);
								TelephoneNumber telephoneNumber = new TelephoneNumber();
								telephoneNumber.setPhoneNumber(phoneNumberStr.toString());
								telephoneNumbers.add(telephoneNumber);
							}
						}
					}
				}
			}
			// Saving stops when no phone row has a number. The phone working lists are already
			// rebuilt at this point, but the card itself is not changed yet.
			if((mobileNumbers.size()+telephoneNumbers.size())==0){
				toast.setText(getString(R.string.no_phone_number_tip));
				toast.show();
				return;
			}
			bizCard.setMobileNumbers(mobileNumbers);
			bizCard.setPhoneNumbers(telephoneNumbers);
			//set the email
			emails.clear();
			typeTitleText = null;
			contentEdit = null;

			for (int i = 0, j = emailContainer.getChildCount(); i < j; i++) {
				typeTitleText = (TextView) emailContainer.getChildAt(i).findViewById(R.id.id_tv_item_title);
				contentEdit = (EditText) emailContainer.getChildAt(i).findViewById(R.id.id_tv_item_content_text);
				if(contentEdit!=null){
					String emailTypeStr = typeTitleText.getText().toString().trim();
					String emailStr=contentEdit.getText().toString().trim();
					Email email=new Email();
					if(emailTypeStr!=null&&!TextUtils.isEmpty(emailTypeStr)){
						// The type label is translated with changeName before it is stored. Rows
						// with an empty title are skipped, and the email text is stored trimmed.
						email.setType(changeName(emailTypeStr));
						if(emailStr!=null){
							email.setEmail(emailStr);
						}
						emails.add(email);
					}
				}
			}
			bizCard.setEmails(emails);
			//set the address
			addresses.clear();
			titleText = null;
			typeName = null;
			contentEdit = null;
			for (int i = 0, j = addressContainer.getChildCount(); i < j; i++) {
				titleText = (TextView) addressContainer.getChildAt(i).findViewById(R.id.id_tv_item_title);
				contentEdit = (EditText) addressContainer.getChildAt(i).findViewById(R.id.id_tv_item_content_text);
				if(contentEdit!=null){
					typeName = titleText.getText().toString().trim();
					String addressStr=contentEdit.getText().toString().trim();
					// Empty address lines are dropped. When changeName recognizes the title, the
					// type is set from changeNameForAddress; otherwise the address is stored
					// without a type.
					if(addressStr!=null&&!TextUtils.isEmpty(addressStr)){
						Address address=new Address();
						address.setLine1(addressStr);
						if(typeName!=null&&!TextUtils.isEmpty(typeName)&&changeName(typeName)!=null) {
							address.setType(changeNameForAddress(typeName));
						}
						addresses.add(address);
					}
				}
			}
			bizCard.setAddresses(addresses);
			//set the third party account
			int thirdPartAccountSize = 0;
			if (thirdPartyContainer != null) {
				thirdPartAccountSize = thirdPartyContainer.getChildCount();
			}
			titleText = null;
			contentEdit = null;
			thirdPartyAccounts.clear();
			typeName = null;
			for (int i = 0; i < thirdPartAccountSize; i++) {
				titleText = (TextView) thirdPartyContainer.getChildAt(i).findViewById(R.id.id_tv_item_title);
				contentEdit = (EditText) thirdPartyContainer.getChildAt(i).findViewById(R.id.id_tv_item_content_text);
				if(contentEdit!=null){
					typeName = titleText.getText().toString().trim();
					String thirdPartContent=contentEdit.getText().toString().trim();
					if(thirdPartContent!=null&&!TextUtils.isEmpty(thirdPartContent)){
						ThirdPartyAccount thirdPartyAccount = new ThirdPartyAccount();
						// Empty account ids are dropped; the stored type id is changeName's
						// translation of the row title.
						thirdPartyAccount.setThirdPartyId(thirdPartContent);
						if(typeName!=null&&!TextUtils.isEmpty(typeName)&&changeName(typeName)!=null) {
							thirdPartyAccount.setThirdPartyTypeId(changeName(typeName));
						}
						thirdPartyAccounts.add(thirdPartyAccount);
					}
				}
			}
			bizCard.setThirdPartyAccounts(thirdPartyAccounts);
			if (profile == null) {
				profile = new Profile();
			}
			// The trimmed name is passed as both the first and the last constructor argument, with
			// the three middle arguments empty.
			profile.setName(new ProfileName(nameEdit.getText().toString().trim(), "", "", "", nameEdit.getText().toString().trim()));
			profile.setJob(new ProfileJob(jobEdit. getText().toString().trim(),departmentEdit.getText().toString().trim(),companyEdit.getText().toString().trim()));
			// An empty sex text leaves the profile's existing gender untouched. Any other text
			// stores "1" when it equals sexValues[0] and "2" otherwise.
			if (!sexText.getText().toString().trim().equals("")) {
				profile.setGender(sexText.getText().toString().trim().equals(sexValues[0]) ? "1" : "2");
			}
			// The birthday text, whether set by the picker or by fillFormFromCard, is parsed back
			// with DateUtils.datestrTolong.
			profile.setBirthdate(DateUtils.datestrTolong(birthdayText.getText().toString()));
			bizCard.setProfile(profile);
			try {
				saveBizCard(bizCard);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	private void submitEmployeeCard() {
		// Starts from a copy built from the current global employee. Only its mobile numbers,
		// emails, addresses and third-party accounts are replaced with the edited values; landline
		// numbers and profile fields are not copied onto it here.
		final EmployeeProxy employee = new EmployeeProxy(AppGlobals.currentEmployee);
		employee.setMobileNumbers(bizCard.getMobileNumbers());
		employee.setEmails(bizCard.getEmails());
		employee.setAddresses(bizCard.getAddresses());
		employee.setThirdPartyAccounts(bizCard.getThirdPartyAccounts());
		RequestParams mRequestParams = new RequestParams();
		// The whole employee object is serialized to JSON and posted as the single jsonData
		// parameter.
		mRequestParams.put("jsonData", JsonUtils.creatJsonString(employee));
		HttpManager.getInstance(this).post(this,
				"https://mobile.cardservice.example:9443/mybiz/employees/MBUpdateEmployee", mRequestParams,
				new ResponseHandler(ResultBean.class) {
					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog opened here is closed in onEnd.
						showLoadingDialog(getString(R.string.HSTR_HOLDING), EditCardActivityNew.this);
					}

					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						ResultBean rb = (ResultBean) obj;
						// Result code 0 means success: the edited employee replaces
						// AppGlobals.currentEmployee and the screen returns RESULT_OK. Any other
						// code shows the server's error reason and keeps the form open.
						if (rb.getCode() == 0) {
							Intent intent = new Intent(EditCardActivityNew.this, FarmerActivity_.class);
							setResult(RESULT_OK, intent);
							AppGlobals.currentEmployee = employee;
							finish();
						} else {
							Toast.makeText(EditCardActivityNew.this, rb.getErrorreason(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFail(Object obj) {
						super.onFail(obj);
						// Failures arrive as an AppException and go to the shared handleExpection
						// handler.
						handleExpection((AppException) obj);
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
		// file path. saveForm has already made sure the card has a profile.
		if (photoFile != null) {
			ProfilePhoto photo = new ProfilePhoto();
			photo.setUrlOrigin(photoFile.getAbsolutePath());
			mBizCardProxy.getProfile().setPhoto(photo);
		}
		if (isEmployeeMode) {
			// In employee mode nothing is stored locally, and the screen closes only after the
			// server reports success.
			submitEmployeeCard();
		} else {
			if (cardPosition == -1) {
				// A new card is appended to the shared list, stored through BizcardDao, made the
				// current card by its new last index, and reported with RESULT_OK. An existing
				// card replaces the list entry at cardPosition and is updated in the store.
				getBizcards().add(mBizCardProxy);
				BizcardDao.addBizcard(mBizCardProxy, getContentResolver());
				setCurrentPosition(getBizcards().size() - 1);
				setResult(RESULT_OK, getIntent());
			} else {
				getBizcards().set(cardPosition, mBizCardProxy);
				BizcardDao.updateBizcard(mBizCardProxy, getContentResolver());
			}
			finish();
		}
	}

	private void deleteBizCard(BizCardProxy mBizCardProxy, int position) throws FileNotFoundException {
		// The id is read before removal because remove shifts later entries. The current position
		// is reset to 0 afterwards, since the old index may no longer exist.
		String bid = getBizcards().get(position).getId();
		getBizcards().remove(position);
		BizcardDao.delBizcard(bid, getContentResolver());
		setCurrentPosition(0);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// selectedIndex is -1 when no phone row is waiting for a country code. onCreate and
		// onDestroy reset it to -1 (the card pop-down keeps its open section in it).
		if (AppGlobals.selectedIndex != -1) {
			// selectedIndex must be a valid child index of phoneContainer. That row's country code
			// view is set to "+" followed by the code of the current country bean.
			TextView countryCodeText=(TextView) phoneContainer.getChildAt(AppGlobals.selectedIndex).findViewById(R.id.add_input_countrycode_ttext_view);
			countryCodeText.setText("+"+AppGlobals.getCURRENT_COUNTRYBEAN().getCountryCode());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppGlobals.selectedIndex = -1;
	}

	/**
	 * Puppose: for showing the birthday list for user to choose
	 */
	private void showBirthdayPicker(long birthdayLong) {
		// The chosen value string goes straight into birthdayText. saveForm later parses that text
		// with DateUtils.datestrTolong, so the two formats must agree.
		showDatePicker(birthdayLong,
				getString(R.string.HSTR_SET_BIRTH), getString(R.string.HSTR_ENTER_BTN), getString(R.string.HSTR_CANCEL_BTN),
				new DatePickDialog.ValueCallback() {
					@Override
					public void setValue(String value) {
						birthdayText.setText(value);
						dateDialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Builds and shows the date picker dialog, starting at the given birthday or at today when it is unset.
	 */
	private void showDatePicker(long birthday, String title,
								String okBtnText, String cancelBtnText,
								DatePickDialog.ValueCallback mOkCallbackListener,
								DialogInterface.OnClickListener pCancelClickListener) {
		Calendar cal = Calendar.getInstance();

		// Any birthday above the unset marker opens at that date; otherwise the picker starts on
		// today. Calendar.MONTH is 0-based and is passed on unchanged.
		if (birthday > -7000000000000L) {
			cal.setTimeInMillis(birthday);
		} else {
			cal.setTimeInMillis(System.currentTimeMillis());
		}

		DatePickDialog.DatePickDialogBuilder dataPicBuilder = new DatePickDialog.DatePickDialogBuilder(this);
		dataPicBuilder.setTitle(title);
		dataPicBuilder.setNegativeButton(cancelBtnText, pCancelClickListener);
		// The OK button is added only when both its text and its callback are given; the cancel
		// button is always added.
		if (okBtnText != null && mOkCallbackListener != null)
			dataPicBuilder.setPositiveButton(okBtnText, mOkCallbackListener);

		dataPicBuilder.setYear(cal.get(Calendar.YEAR));
		dataPicBuilder.setMonth(cal.get(Calendar.MONTH));
		dataPicBuilder.setDay(cal.get(Calendar.DAY_OF_MONTH));

		dateDialog = dataPicBuilder.create();
		if (dateDialog != null)
			dateDialog.show();
	}

	@Override
	@TargetApi(19)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 5 camera capture, 6 crop result, 7 gallery pick below API 19, 17 gallery
		// pick on API 19 and later, 10000 country list.
		switch (requestCode) {
			case 5: {
				if (resultCode==RESULT_OK) {
					// rotate the taken photo upright before cropping
					readPictureDegree(cameraUri.getPath());
					// readPictureDegree is called above for its side effect: when the EXIF
					// rotation is non-zero it rewrites the file cameraUri points to. The crop then
					// reads that file, writes to cropUri and returns as request 6.
					cropImage(cameraUri, 600, 600, 6);
				}
				break;
			}

			case 6: {  // crop photo
				if (resultCode==RESULT_OK) {
					if (cropUri != null) {
						// The cropped bitmap is saved in the mybiz/Camera folder of external
						// storage under a new millisecond-timestamp name, so each photo gets its
						// own file, which photoFile then points to.
						Bitmap bm = decodeUri(cropUri);
						//save to the new file.
						photoFile=ImageSaver.savePhotoToSDCard(  Environment.getExternalStorageDirectory().getAbsolutePath()+"/mybiz/Camera",String.valueOf(System.currentTimeMillis())+".jpg",bm);
						String uid = null;
						try {
							uid = AppGlobals.getUSERPROXY(EditCardActivityNew.this).getUid();// get uid
						} catch (Exception e) {
							e.printStackTrace();
						}
	 					photoView.setBackgroundResource(ResourceUtils.resource2Id(uid == null ? bizCard.getId() : uid));
 						Picasso.with(this).load(photoFile)
								.placeholder(R.drawable.create_avatar_trans)
								.transform(new CircleTransform())
								.into(photoView);
					}
				}
				break;
			}

			case 7: {  // pick photo
				if (resultCode==RESULT_OK) {
					if (cameraUri != null) {
						// Unlike the crop branch, nothing happens here when the picked image
						// cannot be decoded.
						Bitmap bm = decodeUri(cameraUri);
						if(bm!=null) {
							//save to the new file.
							photoFile=ImageSaver.savePhotoToSDCard(  Environment.getExternalStorageDirectory().getAbsolutePath()+"/mybiz/Camera",String.valueOf(System.currentTimeMillis())+".jpg",bm);
							String uid = null;
							try {
								uid = AppGlobals.getUSERPROXY(EditCardActivityNew.this).getUid();// get uid
							} catch (Exception e) {
								e.printStackTrace();
							}
							photoView.setBackgroundResource(ResourceUtils.resource2Id(uid == null ? bizCard.getId() : uid));
							Picasso.with(this).load(photoFile)
									.placeholder(R.drawable.create_avatar_trans)
									.transform(new CircleTransform())
									.into(photoView);
						}
					}
				}
				break;
			}

			case 17: {  // pick photo on API 19 and later
				if (resultCode==RESULT_OK) {
					if (cameraUri != null) {
						Bitmap bm = null;
						if (data != null && data.getData() != null) {
							Uri fileUri = null;
							try {
								// The content URI is first resolved to a file path; if that fails,
								// the whole branch is abandoned with break.
								fileUri = Uri.fromFile(new File(FilePathUtils.getPath(this, data.getData())));
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}

							boolean result = false;
							try {
								result = DocumentsContract.isDocumentUri(this, data.getData());
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Document URIs and old-style media URIs are sent to the crop screen,
							// whose result arrives later as request 6. Only other URIs are decoded
							// here, from cameraUri.
							if (result) {
								cropImage(fileUri, 600, 600, 6);
							} else if (FilePathUtils.isOldMedia(data.getData())) {
								cropImage(data.getData(), 600, 600, 6);
							} else {
								bm = decodeUri(cameraUri);
							}

							if (bm != null) {
								photoFile = ImageSaver.savePhotoToSDCard(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mybiz/Camera", String.valueOf(System.currentTimeMillis()) + ".jpg", bm);
								Picasso.with(this).load(photoFile)
										.placeholder(R.drawable.create_avatar_trans)
										.transform(new CircleTransform())
										.into(photoView);
							}
						} else {
							// Without returned data the image is read from cameraUri, after the
							// photo view's background is reset.
							String uid = null;
							try {
								uid = AppGlobals.getUSERPROXY(EditCardActivityNew.this).getUid();// get uid
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								photoView.setBackgroundResource(ResourceUtils.resource2Id(uid == null ? bizCard.getId() : uid));
							}catch (Exception e) {
								e.printStackTrace();
							}
						 	bm = decodeUri(cameraUri);
							if (bm != null) {
								photoFile = ImageSaver.savePhotoToSDCard(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mybiz/Camera", String.valueOf(System.currentTimeMillis()) + ".jpg", bm);
								Picasso.with(this).load(photoFile)
										.placeholder(R.drawable.create_avatar_trans)
										.transform(new CircleTransform())
										.into(photoView);
							}
						}
					}
				}
				break;
			}
			case 10000 :{
				// The country list reports success with result code 10001 and puts the chosen
				// CountryBean under "country_code".
				if(resultCode==10001){
					selectedCountry=(CountryBean) data.getSerializableExtra("country_code");
					if(selectedCountryText!=null&&selectedCountry!=null){
						// selectedCountryText is the country code view of the row that opened the
						// list. Its tag holds that row's prefix view, which is set to add_txt
						// here.
						selectedCountryText.setText(selectedCountry.getCountryCode());
						TextView addTv=(TextView) selectedCountryText.getTag();
						addTv.setText(getResources().getString(R.string.add_txt));
					}
				}
			}
		}
	}

	/**
	 * Returns 90, 180 or 270 for the matching EXIF orientation, and 0 otherwise, including when
	 * the EXIF data cannot be read.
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
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		if(degree!=0){
			if(path!=null){
				Bitmap photoBitmap=null;
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A bounds-only decode reads the size first, then inSampleSize is set to
					// ceil(width / 360). The decoder rounds this down to a power of two. For
					// example, a 4000-pixel-wide photo gets ceil(11.1) = 12, which the decoder
					// treats as 8, giving a bitmap 500 pixels wide.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					final int size = 360;
					opts.inSampleSize = (int) Math.ceil(opts.outWidth / (float)size);
					opts.inJustDecodeBounds = false;
					opts.inPurgeable = true;
					photoBitmap = BitmapFactory.decodeFile(path, opts);
				}catch (Exception e){
					e.printStackTrace();
				}
				if(photoBitmap!=null){
					Matrix m = new Matrix();
					int width = photoBitmap.getWidth();
					int height = photoBitmap.getHeight();
					m.setRotate(degree);
					int total=0;
					// shrink by 10% steps until both sides fit into 1000 pixels
					int tempWidth=width;
					int tempHeight=height;
					// Example: a sampled bitmap 600 wide and 1200 tall runs the loop twice (height
					// 1200 to 1080 to 972), so the matrix scales by 0.81 after rotating.
					while(tempWidth>1000||tempHeight>1000){
						total++;
						tempWidth=tempWidth*9/10;
						tempHeight=tempHeight*9/10;
						m.postScale(0.9f,0.9f);
					}
					// The rotated, scaled bitmap is saved as imagetemp.jpg in bluebeanDir, the
					// same file as the camera output that the crop step reads next.
					photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, width, height,m, true);
					ImageSaver.savePhotoToSDCard(bluebeanDir,"imagetemp.jpg", photoBitmap);
				}else{
					// When the photo cannot be decoded, 0 is returned so callers see that no
					// rotation was applied.
					degree=0;
				}
			}
		}
		return degree;
	}


	private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Sends the platform crop intent for a square crop of outputX by outputY, written to
		// cropUri. "return-data" is requested only for URIs whose string contains "media", and a
		// null uri starts nothing.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("output", cropUri);
		if(uri != null){
			if(uri.toString().contains("media")) { intent.putExtra("return-data", true); }
			else { intent.putExtra("return-data", false); }

			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);

			startActivityForResult(intent, requestCode);
		}


	}

	/**
	 * decode uri to bitmap
	 *
	 * @param uri
	 * @return bitmap
	 */
	private Bitmap decodeUri(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver()
					.openInputStream(uri);
			// Decodes the stream at full size. It returns null when the URI cannot be opened or
			// the data is not an image, and the stream is closed in both cases.
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	/**
	 * Wraps one inflated layout_edit_card_phone_item row. Phone, email, address and account rows
	 * all use this layout and differ only in which parts addContactItem shows and fills.
	 */
	class ContactItemHolder{
		public ContactItemHolder(Context context){
			this.context=context;
			initViews();
		}
		private View itemView;
		private ImageView deleteIv;
		private TextView titleTv;
		private TextView typeTv;
		private EditText contentTv;
		private TextView leftLine;
		private EditText areaTv;
		private TextView addText;
		private TextView rightLine;
		private LinearLayout linearLayout;
		private LayoutInflater inflater;
		private Context context;
		private TextView areaCodeRightLine;
		private LinearLayout linearLayoutForListener;
		private ImageView chooseTipIv;
		private void initViews(){
			inflater=LayoutInflater.from(context);
			// Inflated without a parent, because the caller adds getItemView() to one of the four
			// containers afterwards.
			itemView=inflater.inflate(R.layout.layout_edit_card_phone_item,null);
			deleteIv = (ImageView)itemView. findViewById(R.id.id_iv_delete);
			titleTv=(TextView) itemView.findViewById(R.id.id_tv_item_title);
			// Despite its name, typeTv is the country code view, and the row's type label is
			// titleTv. validateForm and saveForm look both up again by id.
			typeTv=(TextView) itemView.findViewById(R.id.id_tv_item_phone_country_code);
			contentTv=(EditText) itemView.findViewById(R.id.id_tv_item_content_text);
			linearLayout=(LinearLayout)itemView.findViewById(R.id.id_ll_country_code);
			leftLine=(TextView) itemView.findViewById(R.id.id_tv_item_phone_country_code_left);
			addText=(TextView) itemView.findViewById(R.id.id_tv_item_phone_country_code_left_add);
			rightLine=(TextView) itemView.findViewById(R.id.id_tv_item_phone_country_code_right);
			areaTv=(EditText)itemView.findViewById(R.id.id_tv_item_phone_area_code_right);
			areaCodeRightLine=(TextView) itemView.findViewById(R.id.id_tv_item_phone_area_code_right_line);
			chooseTipIv=(ImageView) itemView.findViewById(R.id.id_iv_choose);
			linearLayoutForListener=(LinearLayout)itemView.findViewById(R.id.id_ll_title_for_listener);
		}
		public ImageView getDeleteIv() {
			return deleteIv;
		}

		public void setDeleteIv(ImageView deleteIv) {
			this.deleteIv = deleteIv;
		}

		public TextView getTitleTv() {
			return titleTv;
		}

		public void setTitleTv(TextView titleTv) {
			this.titleTv = titleTv;
		}

		public TextView getTypeTv() {
			return typeTv;
		}

		public void setTypeTv(TextView typeTv) {
			this.typeTv = typeTv;
		}

		public EditText getContentTv() {
			return contentTv;
		}

		public void setContentTv(EditText contentTv) {
			this.contentTv = contentTv;
		}

		public LayoutInflater getInflater() {
			return inflater;
		}

		public void setInflater(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public View getItemView() {
			return itemView;
		}

		public void setItemView(View itemView) {
			this.itemView = itemView;
		}

		public TextView getLeftLine() {
			return leftLine;
		}

		public void setLeftLine(TextView leftLine) {
			this.leftLine = leftLine;
		}

		public TextView getAddText() {
			return addText;
		}

		public void setAddText(TextView addText) {
			this.addText = addText;
		}

		public TextView getRightLine() {
			return rightLine;
		}

		public void setRightLine(TextView rightLine) {
			this.rightLine = rightLine;
		}

		public LinearLayout getLinearLayout() {
			return linearLayout;
		}

		public void setLinearLayout(LinearLayout linearLayout) {
			this.linearLayout = linearLayout;
		}

		public EditText getAreaTv() {
			return areaTv;
		}

		public void setAreaTv(EditText areaTv) {
			this.areaTv = areaTv;
		}

		public TextView getAreaCodeRightLine() {
			return areaCodeRightLine;
		}

		public void setAreaCodeRightLine(TextView areaCodeRightLine) {
			this.areaCodeRightLine = areaCodeRightLine;
		}

		public ImageView getChooseTipIv() {
			return chooseTipIv;
		}

		public void setChooseTipIv(ImageView chooseTipIv) {
			this.chooseTipIv = chooseTipIv;
		}

		public LinearLayout getLinearLayoutForListener() {
			return linearLayoutForListener;
		}

		public void setLinearLayoutForListener(LinearLayout linearLayoutForListener) {
			this.linearLayoutForListener = linearLayoutForListener;
		}
	}
	/**
	 * Scratch fields shared by the add-contact dialog and the row loops in saveForm. saveForm
	 * overwrites them while collecting rows, so their values only mean something within one pass.
	 */
	int contactTypeIndex = -1;
	TextView countryCodeText=null;
	EditText contentEdit=null;
	TextView typeTitleText=null;
	String countryCode=null;
	String contentText=null;
	String typeName=null;
	/**
	 * The dialog shown by chooseType. Its item listener dismisses it, so it must be assigned
	 * before the dialog can receive a tap.
	 */
	AlertDialog typeDialog=null;
	/**
	 * Builds one contact row and returns its root view for the caller to add. For an itemType
	 * other than 0, 1, 3 or 6 the inflated row is returned unconfigured. In employee and returnBiz
	 * modes, rows filled from data are disabled and greyed.
	 */
	public View addContactItem(int itemType,boolean type,Object data,boolean phoneType,int thirdPartType){
		// A fresh holder is inflated on every call, so each row owns its own views and listeners.
		ContactItemHolder item=new ContactItemHolder(this);
		if(item==null){
			return null;
		}
		//0 is the phone number,1 is email address,3 is address,6 is third party account
		//if type is true, add old thing and init the views. Otherwise, add new item.
		//if phoneType is true,mean phone  number.Otherwise mean landline number
		switch(itemType){
			case 0:
				//0 is the phone number
				item.getLinearLayout().setVisibility(View.VISIBLE);
				// With type true, an existing entry fills the row and a null entry makes the
				// method return null; with type false a blank row is built.
				if(type){
					//fill data to view.
					if(data==null){
						return null;
					}
					if(phoneType){
						MobileNumber mobileNumber=(MobileNumber)data;
						if(mobileNumber!=null){
							if(mobileNumber.getMobileNumber()!=null&&item.getContentTv()!=null){
								item.getContentTv().setText(mobileNumber.getMobileNumber());
							}
							if(mobileNumber.getCountryCode()!=null&&item.getTypeTv()!=null){
								item.getLinearLayout().setVisibility(View.VISIBLE);
								item.getAddText().setText(getResources().getString(R.string.add_txt));
								item.getTypeTv().setText(mobileNumber.getCountryCode());
							}
							if(item.getTitleTv()!=null){
								item.getTitleTv().setText(phoneTypes[0]);
							}
							if(isEmployeeMode||returnBizMode) {
								item.getDeleteIv().setEnabled(false);
								item.getDeleteIv().setVisibility(View.INVISIBLE);
								item.getTitleTv().setEnabled(false);
								item.getTitleTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
								item.getTypeTv().setEnabled(false);
								item.getTypeTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
								item.getContentTv().setEnabled(false);
								item.getContentTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
								item.getAddText().setEnabled(false);
								item.getAddText().setTextColor(getResources().getColor(R.color.edit_card_text_color));
							}
						}
					}else{
						// Landlines stored without a country code are split by PhoneNumberHelper
						// into NUMBER, COUNTRY_CODE and AREA_CODE parts. A parse failure yields an
						// empty map, so nothing is updated and the row shows what the entry
						// already holds.
						TelephoneNumber telephoneNumber=(TelephoneNumber)data;
						if(telephoneNumber!=null){
							if(telephoneNumber.getCountryCode()==null||TextUtils.isEmpty(telephoneNumber.getCountryCode())){
								if(telephoneNumber.getPhoneNumber()!=null&&!TextUtils.isEmpty(telephoneNumber.getPhoneNumber())){
									HashMap<String,String> phoneContent=null;
									try{
										phoneContent= PhoneNumberHelper.parseIntoCountryCodeAreaCodeAndNumber(telephoneNumber.getPhoneNumber());
									}catch (Exception e){
										e.printStackTrace();
										phoneContent=new HashMap<String,String>();
									}
									if(phoneContent.get("NUMBER")!=null&&!TextUtils.isEmpty(phoneContent.get("NUMBER"))){
										telephoneNumber.setTelNumber(phoneContent.get("NUMBER"));
									}
									if(phoneContent.get("COUNTRY_CODE")!=null&&!TextUtils.isEmpty(phoneContent.get("COUNTRY_CODE"))){
										telephoneNumber.setCountryCode(phoneContent.get("COUNTRY_CODE"));
									}
									if(phoneContent.get("AREA_CODE")!=null&&!TextUtils.isEmpty(phoneContent.get("AREA_CODE"))){
										telephoneNumber.setAreaCode(phoneContent.get("AREA_CODE"));
									}
								}
							}
							if(telephoneNumber.getPhoneNumber()!=null&&item.getContentTv()!=null){
								// The content field shows the split tel number, not the combined
								// phone string that saveForm stores.
								item.getContentTv().setText(telephoneNumber.getTelNumber());
							}
							if(telephoneNumber.getCountryCode()!=null&&item.getTypeTv()!=null){
								item.getLinearLayout().setVisibility(View.VISIBLE);
								item.getAddText().setText(getResources().getString(R.string.add_txt));
								item.getTypeTv().setText(telephoneNumber.getCountryCode());
							}
							if(item.getTitleTv()!=null){
								item.getTitleTv().setText(phoneTypes[1]);
							}
							if(item.getAreaCodeRightLine()!=null){
								item.getAreaCodeRightLine().setVisibility(View.VISIBLE);
							}
							if(item.getAreaTv()!=null){
								item.getAreaTv().setVisibility(View.VISIBLE);
								if(telephoneNumber.getAreaCode()!=null){
									// Only the exact area code "10" is shown with a leading zero,
									// as "010"; every other code is shown unchanged.
									if(telephoneNumber.getAreaCode().equals("10")){
										item.getAreaTv().setText("0" + telephoneNumber.getAreaCode());
									}else{
										item.getAreaTv().setText(telephoneNumber.getAreaCode());
									}
								}
							}
							if(isEmployeeMode||returnBizMode) {
								item.getDeleteIv().setEnabled(false);
								item.getDeleteIv().setVisibility(View.INVISIBLE);
								item.getTitleTv().setEnabled(false);
								item.getTitleTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
								item.getTypeTv().setEnabled(false);
								item.getTypeTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
								item.getContentTv().setEnabled(false);
								item.getContentTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
								item.getAreaCodeRightLine().setEnabled(false);
								item.getAreaCodeRightLine().setTextColor(getResources().getColor(R.color.edit_card_text_color));
								item.getAreaTv().setEnabled(false);
								item.getAreaTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
								item.getLinearLayoutForListener().setOnClickListener(null);
							}
						}
					}
				}else{
					// A blank phone row starts as a mobile row with the add_txt prefix and the
					// default country code.
					item.getAddText().setText(getResources().getString(R.string.add_txt));
					item.getTitleTv().setText(phoneTypes[0]);
					item.getTypeTv().setText(getResources().getString(R.string.default_country_code));
					item.getContentTv().requestFocus();
				}
				// setPhoneListener returns early in returnBizMode; the check below also clears the
				// listener in employee mode.
				setPhoneListener(item.getLinearLayoutForListener(),item);
				if(isEmployeeMode||returnBizMode) {
					item.getLinearLayoutForListener().setOnClickListener(null);
				}
				item.getTypeTv().setOnClickListener(
						new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								if (AppContext.isClickTooFast())
									return;
								// Records which row opened the country list: its country code view
								// becomes selectedCountryText, and the row's prefix view is stored
								// as its tag for request 10000 in onActivityResult. In the
								// read-only modes this view is disabled above rather than
								// unhooked.
								selectedCountryText=item.getTypeTv();
								selectedCountryText.setTag(item.getAddText());
								Intent intent=new Intent(EditCardActivityNew.this, CountryListActivity.class);
								startActivityForResult(intent, 10000);
							}
						}
				);

				item.getDeleteIv().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the view is removed. saveForm rebuilds the lists from the
						// container, so the deleted entry is left out at save time.
						phoneContainer.removeView(item.getItemView());
					}
				});
				item.getContentTv().setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			case 1:
				//1 is the email
				if(type){
					if(data==null){
						return null;
					}
					Email email=(Email) data;
					item.getContentTv().setText(email.getEmail());
					// changeName translates the stored type between the "Us" and localized label
					// sets. When it finds no match, the row is titled with the default email
					// label.
					if(changeName(email.getType())==null||TextUtils.isEmpty(changeName(email.getType()))) {
						item.getTitleTv().setText(getResources().getString(R.string.email_default));
					}else{
						item.getTitleTv().setText(changeName(email.getType()));
					}
					if(isEmployeeMode||returnBizMode) {
						item.getDeleteIv().setEnabled(false);
						item.getDeleteIv().setVisibility(View.INVISIBLE);
						item.getTitleTv().setEnabled(false);
						item.getTitleTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
						item.getContentTv().setEnabled(false);
						item.getContentTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
						item.getLinearLayoutForListener().setOnClickListener(null);
					}
				}else{
					// A new email row starts with emailTypes[1] as its type.
					item.getTitleTv().setText(emailTypes[1]);
					item.getContentTv().requestFocus();
				}
				setEmailListener(item.getLinearLayoutForListener(),item);
				if(isEmployeeMode||returnBizMode) {
					item.getLinearLayoutForListener().setOnClickListener(null);
				}
				item.getDeleteIv().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emailContainer.removeView(item.getItemView());
					}
				});
				break;
			case 3:
				if(type){
					if(data==null){
						return null;
					}
					Address address=(Address) data;
					// changeNameForAddress translates the stored type; an unknown type gives null,
					// and the title then shows no label.
					item.getTitleTv().setText(changeNameForAddress(address.getType()));
					item.getContentTv().setText(address.getLine1());

					if(isEmployeeMode||returnBizMode) {
						item.getDeleteIv().setEnabled(false);
						item.getDeleteIv().setVisibility(View.INVISIBLE);
						item.getTitleTv().setEnabled(false);
						item.getTitleTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
						item.getContentTv().setEnabled(false);
						item.getContentTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
						item.getLinearLayoutForListener().setOnClickListener(null);
					}
				}else{
					// A new address row starts with addressTypes[1].
					item.getTitleTv().setText(addressTypes[1]);
					item.getContentTv().requestFocus();
				}
				setAddressListener(item.getLinearLayoutForListener(),item);
				if(isEmployeeMode||returnBizMode) {
					item.getLinearLayoutForListener().setOnClickListener(null);
				}
				item.getDeleteIv().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addressContainer.removeView(item.getItemView());
					}
				});
				break;
			case 6:
				if(type){
					if(data==null){
						return null;
					}
					ThirdPartyAccount thirdPartyAccount=(ThirdPartyAccount)data;
					if(changeName(thirdPartyAccount.getThirdPartyTypeId())!=null){
						// The translated label is shown only when the byte length of the type id
						// in the default charset equals its character count, which holds for
						// ASCII-only text under UTF-8. For other text the stored id is shown as it
						// is.
						if(thirdPartyAccount.getThirdPartyTypeId().getBytes().length == thirdPartyAccount.getThirdPartyTypeId().length()) {
							item.getTitleTv().setText(changeName(thirdPartyAccount.getThirdPartyTypeId()));
						} else {
							item.getTitleTv().setText(thirdPartyAccount.getThirdPartyTypeId());
						}
					}
					item.getContentTv().setText(thirdPartyAccount.getThirdPartyId());
					if(isEmployeeMode||returnBizMode) {
						item.getDeleteIv().setEnabled(false);
						item.getDeleteIv().setVisibility(View.INVISIBLE);
						item.getTitleTv().setEnabled(false);
						item.getTitleTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
						item.getContentTv().setEnabled(false);
						item.getContentTv().setTextColor(getResources().getColor(R.color.edit_card_text_color));
						item.getLinearLayoutForListener().setOnClickListener(null);
					}
				}else{
					// thirdPartType 1 to 6 indexes accountTypes directly, and 0 leaves the title
					// as the layout set it. Type 1 also switches the id field to numeric input.
					if(thirdPartType>0){
						if(accountTypes[thirdPartType]!=null){
							item.getTitleTv().setText(accountTypes[thirdPartType]);
						}
						if(thirdPartType==1){
							//QQ
							item.getContentTv().setInputType(InputType.TYPE_CLASS_NUMBER);
						}
					}
					item.getContentTv().requestFocus();
				}
					item.getDeleteIv().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							thirdPartyContainer.removeView(item.getItemView());
						}
					});
					// Account rows get no type chooser listener, so the chooser hint icon is
					// hidden.
					if(item.getChooseTipIv()!=null){
						item.getChooseTipIv().setVisibility(View.GONE);
					}
				break;
		}
		return item.getItemView();
	}
	public String changeName(String toChangeStr){
		String changedStr=null;
		// Null or empty input returns null, as does any label not found in the tables below.
		if(toChangeStr==null||TextUtils.isEmpty(toChangeStr)){
			return changedStr;
		}else {
			// The first chain maps "Us" account labels 1 to 6 to localized ones. The second chain
			// runs afterwards and can overwrite that result: it maps localized account labels to
			// "Us" and then the phone, email and address labels in both directions. If a label has
			// the same text in both arrays at index k, the second chain wins and the label comes
			// back unchanged.
			if (toChangeStr.equals(accountTypesUs[1])) {
				changedStr = accountTypes[1];
			} else if (toChangeStr.equals(accountTypesUs[2])) {
				changedStr = accountTypes[2];
			} else if (toChangeStr.equals(accountTypesUs[3])) {
				changedStr = accountTypes[3];
			} else if (toChangeStr.equals(accountTypesUs[4])) {
				changedStr = accountTypes[4];
			} else if (toChangeStr.equals(accountTypesUs[5])) {
				changedStr = accountTypes[5];
			} else if (toChangeStr.equals(accountTypesUs[6])) {
				changedStr = accountTypes[6];
			}
			if (toChangeStr.equals(accountTypes[1])) {
				changedStr = accountTypesUs[1];
			} else if (toChangeStr.equals(accountTypes[2])) {
				changedStr = accountTypesUs[2];
			} else if (toChangeStr.equals(accountTypes[3])) {
				changedStr = accountTypesUs[3];
			} else if (toChangeStr.equals(accountTypes[4])) {
				changedStr = accountTypesUs[4];
			} else if (toChangeStr.equals(accountTypes[5])) {
				changedStr = accountTypesUs[5];
			} else if (toChangeStr.equals(accountTypes[6])) {
				changedStr = accountTypesUs[6];
			} else if (toChangeStr.equals(phoneTypes[0])) {
				changedStr = phoneTypesUs[0];
			} else if (toChangeStr.equals(phoneTypesUs[0])) {
				changedStr = phoneTypes[0];
			} else if (toChangeStr.equals(phoneTypes[1])) {
				changedStr = phoneTypesUs[1];
			} else if (toChangeStr.equals(phoneTypesUs[1])) {
				changedStr = phoneTypes[1];
			} else if (toChangeStr.equals(emailTypes[0])) {
				changedStr = emailTypesUs[0];
			} else if (toChangeStr.equals(emailTypesUs[0])) {
				changedStr = emailTypes[0];
			} else if (toChangeStr.equals(emailTypes[1])) {
				changedStr = emailTypesUs[1];
			} else if (toChangeStr.equals(emailTypesUs[1])) {
				changedStr = emailTypes[1];
			} else if (toChangeStr.equals(addressTypes[0])) {
				changedStr = addressTypesUs[0];
			} else if (toChangeStr.equals(addressTypesUs[0])) {
				changedStr = addressTypes[0];
			} else if (toChangeStr.equals(addressTypes[1])) {
				changedStr = addressTypesUs[1];
			} else if (toChangeStr.equals(addressTypesUs[1])) {
				changedStr = addressTypes[1];
			} else if (toChangeStr.equals(accountTypesUs[0])) {
				changedStr = getResources().getString(R.string.other_item);
			} else if(toChangeStr.equals(getResources().getString(R.string.other_item))){
				changedStr=accountTypesUs[0];
			}
		}
		return changedStr;
	}
	/**
	 * Handles only the two address labels, in both directions; any other text, null or "" returns
	 * null.
	 */
	public String changeNameForAddress(String toChangeStr){
		String changedStr=null;
		if(toChangeStr==null||toChangeStr.equals("")){
			return changedStr;
		}else{
			if(toChangeStr.equals(addressTypes[0])){
				changedStr=addressTypesUs[0];
			}else if(toChangeStr.equals(addressTypesUs[0])){
				changedStr=addressTypes[0];
			}else if(toChangeStr.equals(addressTypes[1])){
				changedStr=addressTypesUs[1];
			}
			else if(toChangeStr.equals(addressTypesUs[1])){
				changedStr=addressTypes[1];
			}
		}
		return changedStr;
	}
	/**
	 * Receives the index the user picked in the list shown by chooseType.
	 */
	public interface  ChooseTypeCallback{
		public abstract void chooseType(int chosenPosition);
	}
	public void chooseType(String[] types,int defaultTypePosition,ChooseTypeCallback chooseCallBack) {
		// Opens a single-choice dialog with defaultTypePosition pre-checked; a tap calls the
		// callback first and then dismisses the dialog. accountTypeIndex is reset here as well.
		accountTypeIndex = -1;
		final ChooseTypeCallback callback=chooseCallBack;
		AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		builder3.setTitle(getString(R.string.choose_type));

		builder3.setSingleChoiceItems(types,defaultTypePosition, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				callback.chooseType(i);
				if(typeDialog.isShowing()){
					typeDialog.dismiss();
				}
			}
		});
		typeDialog = builder3.create();
		typeDialog.show();
		typeDialog.setCanceledOnTouchOutside(true);
	}
	public void setPhoneListener(View view,final ContactItemHolder item){
		// In returnBizMode no listener is set, so the row's type cannot be changed.
		if(returnBizMode) return;
		view.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View view){
						if (AppContext.isClickTooFast())
							return;
						String[] phoneTypeChoices= new String[2];
						phoneTypeChoices[0]=phoneTypes[0];
						phoneTypeChoices[1]=phoneTypes[1];
						int defaultPosition;
						// The title currently shown selects the pre-checked entry: mobile is 0,
						// anything else is 1.
						if(item.getTitleTv().getText().equals(phoneTypes[0])){
							defaultPosition=0;
						}else{
							defaultPosition=1;
						}
						chooseType(phoneTypeChoices, defaultPosition, new ChooseTypeCallback() {
							@Override
							public void chooseType(int position) {
								// Choosing mobile hides the area code field and its divider, and
								// choosing landline shows them. This matches validateForm and
								// saveForm, which include the area code only for landlines.
								if(position==0){
									item.getTitleTv().setText(phoneTypes[0]);
									if(item.getAreaTv().getVisibility()!=View.GONE){
										item.getAreaTv().setVisibility(View.GONE);
									}
									if(item.getAreaCodeRightLine().getVisibility()!=View.GONE){
										item.getAreaCodeRightLine().setVisibility(View.GONE);
									}
								}else{
									item.getTitleTv().setText(phoneTypes[1]);
									if(item.getAreaTv().getVisibility()!=View.VISIBLE){
										item.getAreaTv().setVisibility(View.VISIBLE);
									}
									if(item.getAreaCodeRightLine().getVisibility()!=View.VISIBLE){
										item.getAreaCodeRightLine().setVisibility(View.VISIBLE);
									}
								}
							}
						});
					}
				}
		);
	}

	public void setEmailListener(View view,final ContactItemHolder item){
		if(returnBizMode) return;
		view.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View view){
						if (AppContext.isClickTooFast())
							return;
						int defaultPosition;
						// Index 0 sets emailTypes[0], and every other pick sets emailTypes[1],
						// even past index 1 if the array is longer.
						if(item.getTitleTv().getText().equals(emailTypes[0])){
							defaultPosition=0;
						}else{
							defaultPosition=1;
						}
						chooseType(emailTypes,defaultPosition, new ChooseTypeCallback() {
							@Override
							public void chooseType(int position) {
								if(position==0){
									item.getTitleTv().setText(emailTypes[0]);
								}else{
									item.getTitleTv().setText(emailTypes[1]);
								}
							}
						});
					}
				}
		);
	}
	public void setAddressListener(View view,final ContactItemHolder item){
		if(returnBizMode) return;
		view.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View view){
						if (AppContext.isClickTooFast())
							return;
						int defaultPosition;
						if(item.getTitleTv().getText().equals(addressTypes[0])){
							defaultPosition=0;
						}else{
							defaultPosition=1;
						}
						// Same two-way choice for addresses: index 0 sets addressTypes[0], and any
						// other index sets addressTypes[1].
						chooseType(addressTypes,defaultPosition, new ChooseTypeCallback() {
							@Override
							public void chooseType(int position) {
								if(position==0){
									item.getTitleTv().setText(addressTypes[0]);
								}else{
									item.getTitleTv().setText(addressTypes[1]);
								}
							}
						});
 					}
				}
		);
	}
}
