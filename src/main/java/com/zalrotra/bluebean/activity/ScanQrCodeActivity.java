/*
 * Runs a camera QR scanner screen. Once the preview surface has a size, the camera driver is
 * opened and a CaptureActivityHandler is created, and handleDecode receives each decoded result.
 * handleDecode tries to read the text as a circle link, a MeCardT card or a JSON TwoCodeBean card,
 * in an order that depends on whether the screen was opened for joining a circle. Text that
 * matches none of these is shown in a dialog. Card imports either ask the server about the card id
 * and open a contact screen, or compare the card with local contacts on a background thread and
 * then add it or open a merge screen. Scanning resumes through restartPreviewAndDecode, either
 * called directly or through restartPreviewRunnable posted with a one-second delay.
 */
package com.zalrotra.bluebean.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.Contact.ContactLauncher;
import com.zalrotra.bluebean.cache.document.ContactCache;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.contact.ContactMerger;
import com.zalrotra.bluebean.contact.ContactRepository;
import com.zalrotra.bluebean.contact.ContactsSync;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.MeCardT;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.NChangeCardBean;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.TwoCodeBean;
import com.zalrotra.bluebean.entity.clash.ComContactProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;
import com.zalrotra.bluebean.widget.swipe.SwipeBackLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.validator.routines.UrlValidator;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrCodeActivity extends SwipeBackActivity implements
		SurfaceHolder.Callback, View.OnClickListener {

	private SurfaceView previewView;
	private ViewfinderView viewfinder;
	
	/**
	 * Created by openCamera once the camera driver opens, and set to null in onPause after
	 * quitSynchronously. Restart calls check it for null because a dialog, worker-thread or
	 * network callback can arrive after the camera has been released.
	 */
	private CaptureActivityHandler captureHandler;
	/**
	 * True once surfaceChanged has run for the current surface. onResume opens the camera directly
	 * only when this is true; otherwise it waits for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null in onResume together with characterSet, and passed unchanged to the
	 * CaptureActivityHandler constructor.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared in onResume when the ringer is not in normal mode, so no beep sounds in silent or
	 * vibrate mode. Vibration stays on regardless.
	 */
	private boolean playBeep;
	private boolean vibrate;
	private View zxingLayout;

	private TextView  myCardView;
	
	private SwipeBackLayout swipeBackLayout;
	/**
	 * Set from the "isjoin" extra. It makes handleDecode try circle links first, and it makes a
	 * matched circle link close this screen.
	 */
	private boolean fromJoinCircle = false;
	/**
	 * Main-thread handler used only to post and cancel restartPreviewRunnable.
	 */
	private Handler handler = new Handler();
	/**
	 * Posted with a 1000 ms delay from onResume and from the result dialog's dismiss listener.
	 * handleDecode removes it first, so a pending restart cannot interrupt the handling of a fresh
	 * result.
	 */
	private Runnable restartPreviewRunnable = new Runnable() {
		@Override
		public void run() {
			if (captureHandler != null) {
				captureHandler.restartPreviewAndDecode();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The "isjoin" extra wins: "normal" is read only when isjoin is false. Either flag hides
		// the my-card button and tells the viewfinder which mode it is in.
		boolean isjoin = intent.getBooleanExtra("isjoin", false);
		if (isjoin) {
			titleText.setText(getString(R.string.T_joincircle));
			myCardView.setVisibility(View.GONE);
			viewfinder.setIsjoin(true);
			fromJoinCircle = true;
		} else {
			boolean isnormal = intent.getBooleanExtra("normal", false);
			if (isnormal) {
				titleText.setText(getString(R.string.hey_change));
				myCardView.setVisibility(View.GONE);
				viewfinder.setIsNormal(true);
			}
		}

		swipeBackLayout = getSwipeBackLayout();
		// track swipes from the left edge
		swipeBackLayout.setEdgeTrackingEnabled(1);

		// Setting the edge size to the display width in pixels, for example 1080 on a
		// 1080-pixel-wide screen, makes the tracked left-edge zone span the whole screen width.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		swipeBackLayout.setEdgeSize(screenWidth);

	}

	@Override
	protected void bindTopBar() {
		titleText.setText(getResources().getString(R.string.change_card_text));
	}

	@Override
	protected void initBodyViews() {
		myCardView = (TextView) findViewById(R.id.tvmy);
		viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
		zxingLayout = findViewById(R.id.zxingLayou);
	}

	@Override
	protected void bindListeners() {
		backImage.setOnClickListener(this);
		myCardView.setOnClickListener(this);
	}

	@Override
	protected void initFragments() {

	}

	@Override
	protected void afterInit() {
		titleText.setText(R.string.changecard_title_txt);
	}

	@Override
	protected void initData() {
		// The layout must be set here, and CameraManager.init must run before onResume and onPause
		// call CameraManager.get().
		setContentView(R.layout.activity_changecard);
		CameraManager.init(getApplication());
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_top_imageView1:
			finish();
			break;
		case R.id.tvmy:
			// 生成二维码
			BizCardProxy mBizCardProxy = getCurrentBiz(getCurrentPosition());
			if(mBizCardProxy!=null){
				MeCardT mTwoCodeBean = new MeCardT(AppGlobals.getUSERPROXY(this)
						.getUid(), mBizCardProxy.getId(), mBizCardProxy
						.getProfile().getName().getDefaultDisplayName(),
						mBizCardProxy.giveVerNumber(),
						mBizCardProxy.giveVerEmail());
				String Code2 = mTwoCodeBean.toMECARD();
				Intent resultIntent = new Intent(this, ShowQRCodeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("result", Code2);
				// The card's photo path is appended to the server base. Without a photo, the
				// literal "null!" is passed, so the extra is always present.
				if (mBizCardProxy.givePhoto() != null) {
					bundle.putString("photofor2c", "https://mobile.cardapp.example:9443" + mBizCardProxy.givePhoto());
				}else {
					bundle.putString("photofor2c", "null!");
				}
				resultIntent.putExtras(bundle);
				startActivity(resultIntent);
				finish();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = previewView.getHolder();
		// On the first resume the surface does not exist yet, so this activity registers as its
		// callback and surfaceChanged opens the camera. On later resumes where the surface
		// survived, the camera opens immediately.
		if (hasSurface) {
			openCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Devices older than Honeycomb need push-buffer surfaces for camera preview. Newer
			// versions set this type automatically.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

		// The delayed restart covers the case where the camera opened before this point but
		// decoding has not started.
		handler.postDelayed(restartPreviewRunnable, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Decoding is stopped before the camera driver is closed. Nulling the handler makes
		// openCamera create a new one on the next resume.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The beep player is released only here, so it is reused across pause and resume cycles.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Returns true when the text contains the server base and has a non-empty value after its last
	 * '='. For text ending in "?id=42", circleid is "42". Text with no '=' gives position -1;
	 * substring(0) is then the whole text, and the position check rejects it. When opened for
	 * joining, the screen finishes after starting ChangeCardByShareActivity; otherwise it stays
	 * underneath.
	 */
	public boolean tryHandleCircle(String url){
		boolean ishandled = false;
		if (url.contains("https://mobile.cardapp.example:9443")) {
			// handle QR circle
			int position = url.lastIndexOf("=");
			String circleid = url.substring(position + 1, url.length());
			if (position >= 0 && circleid != null && !circleid.equals("")) {
				if (fromJoinCircle) {
					Intent intent = new Intent(ScanQrCodeActivity.this,
							ChangeCardByShareActivity.class);
					intent.putExtra("circleid", circleid);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(ScanQrCodeActivity.this,
							ChangeCardByShareActivity.class);
					intent.putExtra("circleid", circleid);
					startActivity(intent);
				}
				ishandled = true;
			}
		}
		return ishandled;
	}
	/**
	 * Parses the text as JSON into a TwoCodeBean. A null result means the format does not match,
	 * and the method returns false without side effects. Otherwise the card is imported and true
	 * is returned.
	 */
	public boolean tryHandleCardOld(String result){
		boolean ishandled = false;
        TwoCodeBean mTwoCodeBean = JsonUtils.getBean(
				result, TwoCodeBean.class);
		if (mTwoCodeBean == null) {
			return ishandled;
		}else{
			//把当前好友加入自己的card里面
			showLoadingDialog(getString(R.string.HSTR_DEALING),
					ScanQrCodeActivity.this);
			importOldCard(mTwoCodeBean);
			ishandled = true;
			return ishandled;
		}
	}
	
	/**
	 * MECARDfromString fills meCard in place. A null return means the text was not parsed;
	 * otherwise the filled object is imported.
	 */
	public boolean tryHandleCardNew(String result){
		boolean ishandled = false;
		MeCardT meCard = new MeCardT();
		if (meCard.MECARDfromString(result) == null) {
			return ishandled;
		}else{
			//把当前好友加入自己的card里面
			showLoadingDialog(getString(R.string.HSTR_DEALING),
					ScanQrCodeActivity.this);
			importNewCard(meCard);
			ishandled = true;
			return ishandled;
		}
	}
	
	private void showResultDialog(final String str){
		Uri content_url = null;
		// A default UrlValidator accepts only http, https and ftp URLs. Only text that passes it
		// gets an open button, which fires an ACTION_VIEW intent.
		UrlValidator urlValidator = new UrlValidator();
		if (urlValidator.isValid(str)) {
			content_url = Uri.parse(str);
		}
		AlertDialog.Builder buidler = new AlertDialog.Builder(ScanQrCodeActivity.this);
		buidler.setMessage(str);
		buidler.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

					}
				});

		if (content_url != null) {
			final Uri url = content_url;
			buidler.setPositiveButton(
					getString(R.string.open_webview),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(url);
							startActivity(intent);
						}
					});
		}
		// Dismissal by either button or by a touch outside triggers the delayed restart. This is
		// how scanning resumes after an unrecognised code.
		AlertDialog dialog = buidler.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.postDelayed(restartPreviewRunnable, 1000);
			}
		});
	}
	/**
	 * Handles one decoded result from the capture pipeline.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		handler.removeCallbacks(restartPreviewRunnable);

		inactivityTimer.onActivity();
		final String displayResult = result.getText();
		// Empty text restarts decoding at once, without a beep or vibration.
		if (displayResult == null || displayResult.isEmpty()) {
		
			captureHandler.restartPreviewAndDecode();
			return;
		}
		playBeepAndVibrate();
		
		// Each try method returns true only after it has acted, so at most one handler runs. When
		// joining, circle links are tried first; otherwise the new card format, then the JSON
		// format, then circle links. Decoding is not restarted here after a match. That happens in
		// the import callbacks, the dialog's dismiss listener or the next onResume.
		if(fromJoinCircle){
			if(tryHandleCircle(displayResult)){
				return;
			}else if(tryHandleCardNew(displayResult)){
				return;
			}else if(tryHandleCardOld(displayResult)){
				return;
			}
			showResultDialog(displayResult);
		}else{
			if(tryHandleCardNew(displayResult)){
				return;
			}else if(tryHandleCardOld(displayResult)){
				return;
			}else if(tryHandleCircle(displayResult)){
				return;
			}
			showResultDialog(displayResult);
		}

	}

	private void openCamera(SurfaceHolder surfaceHolder) {
		// If the driver fails to open, with an IOException or RuntimeException, the method returns
		// without a capture handler. No decoding takes place, and every null-checked restart call
		// is skipped.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Only the first size change opens the camera; later changes are ignored until
		// surfaceDestroyed clears the flag.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinder;
	}

	/**
	 * Returns the capture handler, which is null while the camera is closed.
	 */
	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinder.drawViewfinder();
	}

	private void initBeepSound() {
		// The player is created only once and only when the beep is enabled. It plays the raw beep
		// resource at one tenth of full stream volume. If preparing it throws an IOException, the
		// player is dropped, and playBeepAndVibrate then skips the sound.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds on every non-empty result.
			vibrator.vibrate(200);
		}
	}

	/**
	 * Rewinds the beep when it finishes, so the next start() plays it from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void handleBizcardReceiver(Intent intent) {

	}

	/**
	 * 导入老协议名片
	 * 
	 * @param mTwoCodeBean
	 */
	private void importOldCard(TwoCodeBean mTwoCodeBean) {
		// Only the id, emails, mobile numbers and profile name are copied onto a fresh
		// BizCardProxy. If the profile or its name is null, the card gets no profile.
		final BizCardProxy mBizCardProxys = new BizCardProxy();
		if (mTwoCodeBean.getId() != null) {
			mBizCardProxys.setId(mTwoCodeBean.getId());
		}

		if (mTwoCodeBean.getEmails() != null) {
			mBizCardProxys.setEmails(mTwoCodeBean.getEmails());
		}

		if (mTwoCodeBean.getMobileNumbers() != null) {
			mBizCardProxys.setMobileNumbers(mTwoCodeBean.getMobileNumbers());
		}

		if (mTwoCodeBean.getProfile() != null && mTwoCodeBean.getProfile().getName() != null) {
			Profile mProfile = new Profile();
			mProfile.setName(mTwoCodeBean.getProfile().getName());
			mBizCardProxys.setProfile(mProfile);
		}

		// This handler is created on the calling thread, so messages from the worker thread are
		// handled there. Message 1 means the card was added as a new contact. Message 2 means
		// similar contacts exist, and the merge screen opens with the card. Either way decoding
		// restarts if the camera is still open.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					closeLoadingDialog();
					Toast.makeText(ScanQrCodeActivity.this,
							getString(R.string.HSTR_ALREADY_CONTACT), 1).show();
					break;
				case 2:
					closeLoadingDialog();
					toast.setText(getString(R.string.HSTR_PLE_EDIT));
					toast.show();
					NewCombineActivity.startCombineActivityForResult(
							ScanQrCodeActivity.this, mBizCardProxys, false, 0);
					break;
				default:
					break;
				}

				if (captureHandler != null) {
					captureHandler.restartPreviewAndDecode();
				}
			}
		};
		showLoadingDialog(getString(R.string.HSTR_DEALING),
				ScanQrCodeActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Runs on a worker thread because it reads every local contact. An empty weighted
				// list means no existing contact resembles the card, so the card is added
				// directly.
				List<LocalContactProxy> resultLocalContactProxies = ContactMerger
						.sortBizCardProxyByWeight(ContactRepository
								.getAllContactProxyFast(ScanQrCodeActivity.this),
								mBizCardProxys);
				if (resultLocalContactProxies.size() == 0) {
					// 导入到本地
					if (mBizCardProxys != null) {
						ContactsSync.addContract(mBizCardProxys,
								ScanQrCodeActivity.this);
					}
					if (mHandler != null) {
						mHandler.sendEmptyMessage(1);
					}
				} else {
					// 弹框手动合并
					if (mHandler != null) {
						mHandler.sendEmptyMessage(2);
					}
				}
			}
		}).start();

	}

	/**
	 * 导入新名片
	 * 
	 * @param meCard
	 */
	private void importNewCard(final MeCardT meCard) {
		// Maps the MeCardT fields: N becomes the display name, EMAIL and TEL become single-entry
		// lists, UID becomes the owner id and BID becomes the card id. The profile is set even
		// when it has no name.
		final BizCardProxy mBizCardProxys = new BizCardProxy();

		Profile mProfile = new Profile();
		if (meCard.getN() != null && !meCard.getN().equals("")) {
			ProfileName mProfileName = new ProfileName();
			mProfileName.setDefaultDisplayName(meCard.getN());
			mProfile.setName(mProfileName);
		}
		if (meCard.getEMAIL() != null && !meCard.getEMAIL().equals("")) {
			// 处理邮箱
			ArrayList<Email> emails = new ArrayList<Email>();
			Email email = new Email();
			email.setEmail(meCard.getEMAIL());
			emails.add(email);
			mBizCardProxys.setEmails(emails);
		}
		if (meCard.getTEL() != null && !meCard.getTEL().equals("")) {
			// 处理电话
			ArrayList<MobileNumber> nums = new ArrayList<MobileNumber>();
			MobileNumber num = new MobileNumber();
			num.setMobileNumber(meCard.getTEL());
			nums.add(num);
			mBizCardProxys.setMobileNumbers(nums);
		}
		if (meCard.getUID() != null && !TextUtils.isEmpty(meCard.getUID())) {
			mBizCardProxys.setOwnerId(meCard.getUID());
		}
		if (meCard.getBID() != null && !TextUtils.isEmpty(meCard.getBID())) {
			mBizCardProxys.setId(meCard.getBID());
		}

		mBizCardProxys.setProfile(mProfile);
		// With a card id, the server is asked about the card first. Without one, the card goes
		// straight to the local match-and-add flow.
		if (mBizCardProxys.getId() != null
				&& !TextUtils.isEmpty(mBizCardProxys.getId())) {
			final NChangeCardBean mChangeCardBean = new NChangeCardBean(
					mBizCardProxys.getId(), "");
			HttpManager.getInstance(this).postJson(this,
					"https://mobile.cardapp.example:9443/mybiz/contacts/MBCounterfeitRequest", mChangeCardBean,
					new ResponseHandler(ResultBean.class) {

						public void onStart() {
							super.onStart();
							showLoadingDialog(getString(R.string.HSTR_HOLDING),
									ScanQrCodeActivity.this);
						};

						@Override
						public void onSuccess(Object obj) {
							super.onSuccess(obj);
							ResultBean rb = (ResultBean) obj;
							// Code 0 means success. The isEnterprise flag is read from the result
							// JSON; any parse failure leaves it false, which selects the personal
							// contact path.
							if (rb.getCode() == 0) {
								boolean isEnterPrise = false;
								try {
									JSONObject res = new JSONObject(rb.getResult());
									isEnterPrise = res.getBoolean("isEnterprise");
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									
								}
								if (isEnterPrise) {
									ComContactProxy contact = JsonUtils
											.getBean(rb.getResult(),
													ComContactProxy.class);
									// If the result cannot be turned into a contact bean, the
									// loading dialog closes and scanning resumes without opening a
									// screen.
									if (contact == null) {
										closeLoadingDialog();
										if (captureHandler != null) {
											captureHandler.restartPreviewAndDecode();
										}
										return;
									} else {
										ContactLauncher.openComContactActivityByPost(
												ScanQrCodeActivity.this,
												"contacts/MBCounterfeitRequest",
												mChangeCardBean, false);
									}
								} else {
									NContactProxy contact = JsonUtils
											.getBean(rb.getResult(),
													NContactProxy.class);
									if (contact == null) {
										closeLoadingDialog();
										if (captureHandler != null) {
											captureHandler.restartPreviewAndDecode();
										}
										return;
									} else {
										// The personal contact is tagged with the request path and
										// cached in the database before its screen opens. A cache
										// failure is printed and does not stop the screen from
										// opening.
										contact.setCbSearchId("contacts/MBCounterfeitRequest");
										try {
											ContactCache.updateContactProxy(
													getDatabase(), contact);
										} catch (Exception e) {
											e.printStackTrace();
										}
										ContactLauncher
												.openContactActivityByPost(
														ScanQrCodeActivity.this,
														"contacts/MBCounterfeitRequest",
														mChangeCardBean, false,
														contact.getuId());
									}
								}

								closeLoadingDialog();
							} else {
								// A nonzero code shows the server's reason when one is given, then
								// falls back to saving locally, just as onFail does after
								// handleExpection.
								if (rb.getErrorreason() != null
										&& !rb.getErrorreason().isEmpty()) {
									Toast.makeText(
											ScanQrCodeActivity.this,
											"" + rb.getErrorreason(),
											Toast.LENGTH_LONG).show();
								}

								writeBizToLocal(mBizCardProxys);
							}
						}

						@Override
						public void onFail(Object obj) {
							super.onFail(obj);
							handleExpection((AppException) obj);
							writeBizToLocal(mBizCardProxys);
						}
					});
		} else {
			writeBizToLocal(mBizCardProxys);
		}

	}

	/**
	 * 保存新的名片
	 * 
	 * @param biz
	 */
	public void writeBizToLocal(final BizCardProxy biz) {
		// Uses the same background match-and-add flow as importOldCard. It runs when the server
		// lookup is skipped or fails, or when the server returns a nonzero code. Message 1 reports
		// the card as added, and message 2 opens the merge screen with biz.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					closeLoadingDialog();
					Toast.makeText(ScanQrCodeActivity.this,
							getString(R.string.HSTR_ALREADY_CONTACT), 1).show();
					break;
				case 2:
					closeLoadingDialog();
					toast.setText(getString(R.string.HSTR_PLE_EDIT));
					toast.show();
					NewCombineActivity.startCombineActivityForResult(
							ScanQrCodeActivity.this, biz, false, 0);
					break;
				default:
					break;
				}

				if (captureHandler != null) {
					captureHandler.restartPreviewAndDecode();
				}
			}
		};
		showLoadingDialog(getString(R.string.HSTR_DEALING),
				ScanQrCodeActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<LocalContactProxy> resultLocalContactProxies = ContactMerger
						.sortBizCardProxyByWeight(ContactRepository
								.getAllContactProxyFast(ScanQrCodeActivity.this),
								biz);
				if (resultLocalContactProxies.size() == 0) {
					// 导入到本地
					if (biz != null) {
						ContactsSync.addContract(biz, ScanQrCodeActivity.this);
					}
					if (biz != null) {
						mHandler.sendEmptyMessage(1);
					}
				} else {
					// 弹框手动合并
					if (biz != null) {
						mHandler.sendEmptyMessage(2);
					}
				}
			}
		}).start();

	}

}
