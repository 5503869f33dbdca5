/*
 * Shows one business card beside a list of local contacts and lets the user merge the card into
 * the selected contacts, add it as a new contact, or just drop it. The base class's hooks set the
 * layout, find the views and attach listeners; afterInit reads the card from the intent, fills the
 * card header and calls loadContacts, which hands a ready adapter to uiHandler. Merging and adding
 * run on worker threads and report back through Handlers built on the UI thread. Every success
 * path ends in removeConnection, which either finishes at once or first posts a delete request,
 * and finishWithResult returns RESULT_OK with the card id.
 */
package com.zalrotra.bluebean.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.adapter.LocalContactAdapter;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseFragmentActivity;
import com.zalrotra.bluebean.contact.ContactMerger;
import com.zalrotra.bluebean.contact.ContactRepository;
import com.zalrotra.bluebean.contact.ContactsSync;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.ResourceUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;

import java.io.Serializable;
import java.util.List;

public class NewCombineActivity extends TopBackBaseFragmentActivity {

	private Button combineButton = null;
	private Button addCardButton = null;
	private Button delCardButton = null;

	private ListView contactListView = null;
	/**
	 * Null until loadContacts builds it; the combine button treats a null adapter like an empty
	 * selection.
	 */
	private LocalContactAdapter adapter = null;

	private ImageView myCardImageView = null;
	private TextView myCardNameView = null;
	private TextView myCardJobView = null;
	private TextView myCardOrgView = null;
	private TextView myCardPhoneView = null;
	private TextView myCardEmailView = null;

	private ProgressBar progressBar = null;

	/**
	 * Read from the "bizcard" extra in afterInit; bizCardId keeps its id for the merge path and
	 * for the returned result.
	 */
	private BizCardProxy bizCard = null;
	private String bizCardId = null;

	/**
	 * Read from the "needremove" extra with a default of false; startCombineActivityInBox never
	 * sets it, so that launch path always finishes without the network call.
	 */
	private boolean needRemove = false;

	/**
	 * Passes the card and the needremove flag as extras; FLAG_ACTIVITY_SINGLE_TOP keeps a second
	 * launch from stacking another copy when this activity is already on top.
	 */
	public static void startCombineActivityForResult(Activity activity, BizCardProxy biz, Boolean needRemove, int requestCode){
		Intent intent = new Intent(activity, NewCombineActivity.class);
		intent.putExtra("bizcard", biz);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("needremove", needRemove);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
	}

	/**
	 * Hands over a prebuilt contact list as "localresult" so loadContacts skips the contact query;
	 * the cast to Serializable throws ClassCastException if the concrete list type is not
	 * serializable. The request code is fixed at 384.
	 */
	public static void startCombineActivityInBox(Activity activity, BizCardProxy biz, List<LocalContactProxy> mLocalList){
		Intent intent = new Intent(activity, NewCombineActivity.class);
		intent.putExtra("bizcard", biz);
		Bundle bundle = new Bundle();
		bundle.putSerializable("localresult", (Serializable) mLocalList);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 384);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_stay);
	}

	@Override
	protected void initData() {
		setContentView(R.layout.activity_combine_card);
	}

	@Override
	protected void bindTopBar() {
		titleText.setText(getResources().getString(R.string.combine_card_text));
		backImage.setImageResource(R.drawable.back_btn);
	}

	@Override
	protected void initBodyViews() {
		progressBar = (ProgressBar)findViewById(R.id.loading_bar);

		contactListView = (ListView) findViewById(R.id.contracts_lv);

		//my card
		myCardImageView = (ImageView) findViewById(R.id.my_card_imageView1);
		myCardNameView = (TextView) findViewById(R.id.my_card_name_textView1);
		myCardJobView = (TextView) findViewById(R.id.my_card_job_textView1);
		myCardOrgView = (TextView) findViewById(R.id.my_card_job_textView2);
		myCardPhoneView = (TextView) findViewById(R.id.my_card_phone_value_textView1);
		myCardEmailView = (TextView) findViewById(R.id.my_card_email_value_textView1);

		//button
		combineButton = (Button) findViewById(R.id.combine_button1);
		addCardButton = (Button) findViewById(R.id.add_card_button2);
		delCardButton = (Button) findViewById(R.id.del_card_button3);
	}

	@Override
	protected void bindListeners() {
		// Finishes without calling setResult, so the caller receives Android's default
		// RESULT_CANCELED.
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NewCombineActivity.this.finish();
				NewCombineActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		combineButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no adapter or an empty selection the click only greys the button; the
				// button itself stays enabled.
				if(adapter == null){
					Button b1 = (Button) findViewById(R.id.combine_button1);
					b1.setBackgroundResource(R.drawable.combine_card_btn_gray);
				}else{
					final List<LocalContactProxy> selectedContacts = adapter.getSelectContact();

					if(selectedContacts.size() == 0){
						Button b1 = (Button) findViewById(R.id.combine_button1);
						b1.setBackgroundResource(R.drawable.combine_card_btn_gray);
					}else{
						showLoadingDialog(getString(com.zalrotra.bluebean.R.string.HSTR_COMBINING), NewCombineActivity.this);

						// Built on the UI thread so the dialog, toast and removeConnection run
						// there. It fires once after every contact has been tried; if none merged,
						// it shows the error instead.
						final Handler mHandler=new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								closeLoadingDialog();
								if(msg.what == 0){
									Toast.makeText(NewCombineActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
									return;
								}
								Toast.makeText(NewCombineActivity.this, getString(com.zalrotra.bluebean.R.string.HSTR_COMBINING_COMPLETE), Toast.LENGTH_LONG).show();
								removeConnection(bizCardId, NewCombineActivity.this);
							}
						};

						// Each contact is merged separately and a failure does not stop the loop;
						// only the last exception is kept. Example: three contacts selected, the
						// second throws, so merged is 2, message 1 is sent and the error is
						// dropped.
						new Thread(new Runnable() {

							@Override
							public void run() {
								int merged = 0;
								Exception failure = null;
								for(int i=0;i<selectedContacts.size();i++){
									try {
										ContactMerger.combineCardWithContract(NewCombineActivity.this, selectedContacts.get(i), bizCard);
										merged++;
									} catch (RemoteException e) {
										e.printStackTrace();
										failure = e;
									} catch (OperationApplicationException e) {
										e.printStackTrace();
										failure = e;
									}
								}
								if(merged > 0){
									mHandler.sendEmptyMessage(1);
								}else{
									mHandler.obtainMessage(0, failure).sendToTarget();
								}
							}
						}).start();
					}
				}
			}
		});
		addCardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showLoadingDialog(getString(com.zalrotra.bluebean.R.string.HSTR_DEALING), NewCombineActivity.this);

				// what 2 means success and what 3 carries the exception. On success the loading
				// dialog stays up; it is either left behind by finishing or closed by the
				// request's onEnd in removeConnection.
				final Handler mHandler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg.what != 2){
							closeLoadingDialog();
							Toast.makeText(NewCombineActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
							return;
						}
						removeConnection(bizCard.getId(), NewCombineActivity.this);
					}
				};

				new Thread(new Runnable() {

					@Override
					public void run() {
						// If addContract throws, the dialog closes with the error shown and
						// removeConnection does not run.
						try {
							ContactsSync.addContract(bizCard, NewCombineActivity.this);
							mHandler.sendEmptyMessage(2);
						} catch (Exception e) {
							mHandler.obtainMessage(3, e).sendToTarget();
						}
					}
				}).start();
			}
		});
		delCardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Changes no contacts; only clears the connection, or just finishes, through
				// removeConnection.
				removeConnection(bizCard.getId(), NewCombineActivity.this);
			}
		});

		contactListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row position; after the adapter records it, the combine
				// button's look is recomputed from the whole current selection.
				adapter.setSelected(arg2);

				Button b1 = (Button) findViewById(R.id.combine_button1);
				List<LocalContactProxy> selectedContacts = adapter.getSelectContact();
				if(selectedContacts.size() == 0){
					b1.setBackgroundResource(R.drawable.combine_card_btn_gray);
				}else{
					b1.setBackgroundResource(R.drawable.combine_card_btn_bg);
				}
			}
		});

	}

	@Override
	protected void initFragments() {
		// Starts grey because nothing can be selected before the list loads; uiHandler switches it
		// if the loaded adapter already has a selection.
		combineButton.setBackgroundResource(R.drawable.combine_card_btn_gray);
	}

	@Override
	protected void afterInit() {
		// pT and eT look up the same ids as myCardPhoneView and myCardEmailView, so hiding them
		// hides those value views.
		ImageView pH = (ImageView) findViewById(R.id.my_card_phone_imageView1);
		ImageView eH = (ImageView) findViewById(R.id.my_card_email_imageView1);
		TextView pT = (TextView) findViewById(R.id.my_card_phone_value_textView1);
		TextView eT = (TextView) findViewById(R.id.my_card_email_value_textView1);
		// If the "bizcard" extra is missing, bizCard is null and the getId call below throws.
		bizCard = (BizCardProxy) getIntent().getSerializableExtra("bizcard");
		bizCardId = bizCard.getId();
		needRemove = getIntent().getBooleanExtra("needremove", false);

		String picastr = null;
		// Any exception here is swallowed; if givePhoto throws, picastr stays null and the
		// fallback below applies. A null id is replaced by a random number string as the resource
		// key.
		try {
			picastr = bizCard.givePhoto();
			myCardImageView.setBackgroundResource(
					ResourceUtils.resourceId(bizCard.getId() == null ? ""+Math.random() : bizCard.getId()));
		} catch (Exception e){ }
		// The fallback string still goes through getValidPicassoStr, and the placeholder shows
		// while Picasso loads.
		if(picastr == null || picastr.isEmpty()){
			picastr = "noPicassoUrl";
		}
		Picasso.with(this)
		.load(ImageFileUtils.getValidPicassoStr(picastr))
		.placeholder(R.drawable.create_avatar_trans)
		.into(myCardImageView);
		myCardNameView.setText(Profile.giveName(bizCard.getProfile()));

		// Empty strings are turned into null so the four-way choice below only tests for null.
		// Example: title "Engineer" with department "" shows "Engineer"; with department "Sales"
		// it shows "Engineer | Sales".
		if (bizCard.getProfile() != null && bizCard.getProfile().getJob() != null) {
			String org = bizCard.getProfile().getJob().getOrganization();
			String title = bizCard.getProfile().getJob().getTitle();
			String depart = bizCard.getProfile().getJob().getDepartment();
			if (org != null && org.isEmpty())
				org = null;
			if (title != null && title.isEmpty())
				title = null;
			if (depart != null && depart.isEmpty())
				depart = null;
			if (depart != null && title != null) {
				myCardJobView.setText(title + " | " + depart);
			} else if (depart != null && title == null) {
				myCardJobView.setText(depart);
			} else if (depart == null && title != null) {
				myCardJobView.setText(title);
			} else {
				myCardJobView.setVisibility(View.GONE);
			}
			if (org != null) {
				myCardOrgView.setText(org);
			} else {
				myCardOrgView.setVisibility(View.GONE);
			}
		} else {
			myCardJobView.setVisibility(View.GONE);
			myCardOrgView.setVisibility(View.GONE);
		}

		// Only the first mobile number is shown, in its best E.164 form. Without numbers the icon
		// and text become INVISIBLE, which keeps their layout space; the email block below works
		// the same way.
		if (bizCard.getMobileNumbers() != null
				&& bizCard.getMobileNumbers().size() > 0) {
			myCardPhoneView.setText(bizCard.getMobileNumbers().get(0).giveBestE164Num());
		} else {
			pH.setVisibility(View.INVISIBLE);
			pT.setVisibility(View.INVISIBLE);
			myCardPhoneView.setText("");
		}
		if (bizCard.getEmails() != null
				&& bizCard.getEmails().size() > 0) {
			myCardEmailView.setText(bizCard.getEmails().get(0).getEmail());
		} else {
			eH.setVisibility(View.INVISIBLE);
			eT.setVisibility(View.INVISIBLE);
			myCardEmailView.setText("");
		}
		loadContacts();
	}

	/**
	 * When needRemove is false the activity finishes at once; otherwise the card id is appended to
	 * the request path and an empty parameter set is posted. onStart shows the loading dialog and
	 * onEnd closes it.
	 */
	private void removeConnection(String bId, Context mContext){
		if(!needRemove){
			finishWithResult();
		}else{
			RequestParams param = new RequestParams();
			HttpManager.getInstance(mContext).postJson(mContext,"https://mobile.example:9443/mybiz/timelines/MBDeleteNotifyConnected/"+bId, param, new ResponseHandler(ResultBean.class) {
				@Override
				public void onStart() {// 开始请求，显示对话框
					super.onStart();
					showLoadingDialog(getString(com.zalrotra.bluebean.R.string.HSTR_HOLDING), NewCombineActivity.this);
				}
				@Override
				public void onSuccess(Object obj) {
					super.onSuccess(obj);
					ResultBean mResultBean = (ResultBean) obj;
					// A non-zero code only shows the server's error reason; the activity still
					// finishes with RESULT_OK.
					if(mResultBean.getCode() != 0){
						Toast.makeText(NewCombineActivity.this, ""+mResultBean.getErrorreason(),
								Toast.LENGTH_LONG).show();
					}
					finishWithResult();
				}
				@Override
				public void onEnd() {// 结束请求，隐藏对话框
					super.onEnd();
					closeLoadingDialog();
				}
				@Override
				public void onFail(Object obj) {
					super.onFail(obj);
					// On failure the AppException goes to the base class's handler and the
					// activity stays open, so the user can retry.
					handleExpection((AppException) obj);
				}
			});
		}
	}

	/**
	 * Both branches report through uiHandler with message 0. With a passed list the adapter is
	 * built on the UI thread; otherwise all contacts are read and ordered by their weight against
	 * the card on a worker thread, and the adapter field is assigned there before the message is
	 * sent.
	 */
	private void loadContacts(){
		if(getIntent().getExtras() != null && getIntent().getExtras().getSerializable("localresult") != null){
			adapter = new LocalContactAdapter(this, (List<LocalContactProxy>) getIntent().getExtras().getSerializable("localresult"));
			uiHandler.sendEmptyMessage(0);
		}else{
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<LocalContactProxy> sorteds =
							ContactMerger.sortBizCardProxyByWeight(
									ContactRepository.getAllContactProxyFast(NewCombineActivity.this), bizCard);
					adapter = new LocalContactAdapter(NewCombineActivity.this, sorteds);
					try {
						uiHandler.sendEmptyMessage(0);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there; it
	 * ignores msg.what. It attaches the adapter, swaps the spinner for the list and lights the
	 * combine button if the adapter already holds selected contacts.
	 */
	final Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			contactListView.setAdapter(adapter);
			contactListView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			if(adapter.getSelectContact().size()>0){
				combineButton.setBackgroundResource(R.drawable.combine_card_btn_bg);
			}
		}
	};

	/**
	 * Adds the id to the launching intent and returns that same intent, so the caller also gets
	 * the original extras such as "bizcard" next to "id".
	 */
	private void finishWithResult(){
		Bundle bundle = new Bundle();
		bundle.putString("id", bizCardId);
		this.getIntent().putExtras(bundle);
		this.setResult(RESULT_OK, this.getIntent());
		finish();
	}

	/**
	 * Empty body, so any intent passed in has no effect.
	 */
	@Override
	public void handleBizcardReceiver(Intent intent) {
	}
}
