/*
 * Runs the chat screen for one channel, keeping a single `messages` list that the adapter
 * displays, sorted by sent time. On start it shows cached messages and then asks the server for
 * the latest page of history. It can also fetch newer messages and merge them in, and it can send
 * text, picked images, camera photos or contact cards. Network calls run on `@Background` threads
 * and hand their results to `@UiThread` callbacks, which are the methods that change the list.
 * `oldTime` and `newTime` hold the sent-time bounds of the server copies in the list and are used
 * as anchors for backward and forward paging. Keyboard and attachment-panel visibility are
 * coordinated through the `panelVisible` and `keyboardShown` flags and a global layout listener.
 */
package com.zalrotra.bluebean.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.couchbase.lite.Database;
import com.squareup.otto.Subscribe;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.im.network.IMContextRestClient;
import com.zalrotra.bluebean.activity.im.network.IMRestClient;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.cache.message.IMMessageCacheHelper;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.im.IMContextProxy;
import com.zalrotra.bluebean.entity.im.IMMessageProxy;
import com.zalrotra.bluebean.event.EventBusHelper;
import com.zalrotra.bluebean.event.QuitGroupSuccessEvent;
import com.zalrotra.bluebean.rest.mime.PhotoTypedOutput;
import com.zalrotra.bluebean.rest.robospice.JsonBodies;
import com.zalrotra.bluebean.rest.service.RestService;
import com.zalrotra.bluebean.utils.AppMetaUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.UriUtils;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import retrofit.mime.TypedOutput;

@EActivity
public class IMActivity extends SwipeBackActivity {
	
    /**
     * This same list instance is passed to `MessageAdapter` in `readIntentExtras`, so any add or
     * remove here only appears on screen after `notifyDataSetChanged`.
     */
    private List<IMMessageProxy> messages;	// sorted by sent time
    
    /**
     * `getMessagesBackward` uses this value as its anchor, and the success callback updates it
     * from the earliest message whose `localTimeStamp` is 0.
     */
    public long getOldTime() {
		return oldTime;
	}

	public void setOldTime(long oldTime) {
		this.oldTime = oldTime;
	}
	
    /**
     * `getMessagesForward` uses this value as its anchor, and the callbacks move it to the latest
     * message whose `localTimeStamp` is 0.
     */
    public long getNewTime() {
		return newTime;
	}

	public void setNewTime(long newTime) {
		this.newTime = newTime;
	}

	private long oldTime;  //for pull load more data
	private long newTime;
	
    @Bean(RestService.class)
    public RestService restService;
    public IMRestClient imRestClient;
    public IMContextRestClient imContextRestClient;
	private BlankListView listView;
	/**
	 * Recorded when scrolling comes to rest and reapplied in `onResume`, except when
	 * `scrollOnResume` says to skip it.
	 */
	private int scrollX;
	private int scrollY;
	private MessageAdapter adapter;

	/**
	 * Set only once, to the first measured keyboard height, while the value is still 50 or less.
	 */
	private int keyboardHeight;

	private EditText inputField;
	private LinearLayout inputPanel;
	private Button panelButton;
	private Button sendButton;
	private View imagePickButton;
	private View cameraButton;
	private View bizButton;
	private View loadingHeader;
	private ProgressBar loadingProgress;
	private LinearLayout hideKeyboardView;
	private LinearLayout listBackground;
	/**
	 * Static, so the value is kept across activity instances; `openCamera` sets it and the
	 * request-code-5 result reads it back.
	 */
	private static Uri captureUri;
	private Database database;

	private int loadCount;

	private String channelId;

	/**
	 * Taken from the intent extra `chnltype` with a default of -1; `updateImContext` later reduces
	 * it to 0 or 1.
	 */
	private int contextType;

	private IMContextProxy imContext;

	/**
	 * When true, the next `onResume` skips restoring the saved scroll offset and then clears the
	 * flag.
	 */
	private boolean scrollOnResume = true;

	/**
	 * Set from the size of each backward page: 50 or more items means more history may exist.
	 */
	private boolean hasMore = true;

	/**
	 * Set when a backward load begins and cleared by the success path and by
	 * `getDataBeforeCallBackAfterRequest`.
	 */
	private boolean loading = false;  //lock for pull to load more data

	/**
	 * Records whether the attachment panel should be shown; the panel is only made visible while
	 * the keyboard is down.
	 */
	private boolean panelVisible = false;

	private boolean keyboardShown = false;
	private static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
	/**
	 * `ensureDirectory` creates this folder before a camera capture file is placed in it.
	 */
	private static final String captureDir = externalStorageDir + File.separator + "BlueBean" + File.separator;

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * restore the saved scroll position on resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after creation or after `onNewIntent` keeps the position the loads
		// produce instead of the saved offset.
		if (scrollOnResume) {
			scrollOnResume = false;
		} else {
			listView.scrollTo(scrollX, scrollY);
		}
		// `onNewIntent` compares incoming channel ids against this stored value, and `onStop`
		// resets it to an empty string.
		AppMetaUtils.setCurrentChannelId(this.getApplicationContext(), channelId);
		// get title
		setIMTitle(channelId);
	}

	/**
	 * cache the messages and clear the current channel on stop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (messages != null) {
			// Passes the whole in-memory list, including any local unsent entries, to the cache
			// that `loadLocalMessages` reads.
			IMMessageCacheHelper.addMessage(this, this.getContentResolver(), messages);
		}
		AppMetaUtils.setCurrentChannelId(this.getApplicationContext(), "");
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		return true;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusHelper.register(this);

		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		//设置支持swiping的屏幕像素
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Setting the edge size to the full display width lets the back swipe start anywhere
		// across the screen.
		getSwipeBackLayout().setEdgeSize(metric.widthPixels);

		database = ((AppContext)getApplication()).getDatabase();
		// Several callbacks rebuild these clients if they are null, because the background methods
		// can run before they exist.
		imRestClient = restService.iMRestClient();
		imContextRestClient = restService.iMContextRestClient();
    }



	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * jump from other channel, recreate new activity using restart pattern
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// If the incoming id matches the channel on screen, only newer messages are fetched. A
		// different id tears this screen down through `restartWithNewCid`.
		String msgCid = intent.getStringExtra("cidforreceiver");
		if (AppMetaUtils.getCurrentChannelId(this.getApplicationContext()).equals(msgCid)) {
			channelId = msgCid;
			getImMessageNew(50);
			scrollOnResume = true;
		} else {
			restartWithNewCid(msgCid);
		}
	}

	/**
	 * `FLAG_ACTIVITY_CLEAR_TOP` brings the existing `TabMainActivity_` to the front and passes it
	 * the new channel id under `childwait`, along with `TOFRAGMENT` 2. This activity then
	 * finishes.
	 */
	public void restartWithNewCid(String msgCid) {
		Intent opintent = new Intent(this, TabMainActivity_.class);
		opintent.putExtra("childwait", msgCid);
		opintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		opintent.putExtra("TOFRAGMENT", 2);
		startActivity(opintent);
		finish();
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.test_alpha_im);
	}

	@Override
	protected void bindBackClick(){
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	boolean ensureDirectory(String strFolder){
		File file = new File(strFolder);
		// Returns true when the folder already exists or `mkdirs` creates it; the camera is not
		// opened otherwise.
		return file.exists() || file.mkdirs();
	}

	protected void openCamera() {
		if(ensureDirectory(captureDir)){
			// The file is named by the current millisecond count, so each capture gets a distinct
			// name.
			captureUri = Uri.fromFile(new File(captureDir, System.currentTimeMillis() + ".jpg"));
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE")
					.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
			// Request code 5 is matched in `onActivityResult` to turn the captured file into a
			// message.
			startActivityForResult(intent, 5);
		}
	}

	public void startPickingBiz(){
		Intent intent = new Intent(IMActivity.this, BizPickerActivity.class);
		// Request code 9 is matched in `onActivityResult` to read the chosen `ContactSlim`.
		startActivityForResult(intent, 9);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//修改成员的回调响应
		if(requestCode == 56 && resultCode == Activity.RESULT_OK) {
			// Request code 56 comes from `ImAddActivity_`, which the right title button starts; a
			// missing `chnlid` means nothing changed.
			String newcid = data.getExtras().getString("chnlid");
			if (newcid==null) {
				return;  //no modification happened.
			}
			// The same channel only needs newer messages. A different channel id means the member
			// change produced a new channel, so the screen is restarted on it.
			if (channelId.equals(newcid)) {
				getImMessageNew(50);
			} else {
				restartWithNewCid(newcid);
			}
		}

		//本地图片的回调响应
		if(requestCode==33 && resultCode==33){
			// Here the image picker reports success with result code 33 rather than `RESULT_OK`.
			// Each returned path becomes its own local image message, which is shown first and
			// then sent.
			String[] picresult = data.getExtras().getStringArray("all_path");
			for (String str : picresult) {
				IMMessageProxy temp = IMMessageProxy.newLocalImgInstance(str, System.currentTimeMillis());
				messages.add(temp);
				sendNewMessage(temp);
			}
		}

		//相机的回调响应
		if(requestCode == 5 && resultCode == Activity.RESULT_OK) {
			if(captureUri == null)
				return;
			// The path of the file returned by `ImageFileUtils` is sent, not the raw capture path.
			File imageFile = ImageFileUtils.resizePictureDegree(captureUri.getPath(), true);
			String path = imageFile.getAbsolutePath();
			IMMessageProxy temp = IMMessageProxy.newLocalImgInstance(path, System.currentTimeMillis());
			messages.add(temp);
			sendNewMessage(temp);
		}

		//推荐名片的回调响应
		if(requestCode == 9 && resultCode == Activity.RESULT_OK) {
			// A failed cast or missing extras is caught, and a card message is created only when a
			// `ContactSlim` is present.
			try {
				//TODO 传递多个biz？
				ContactSlim slim = (ContactSlim) data.getExtras().getSerializable("slim");
				if(slim != null) {
					IMMessageProxy temp = IMMessageProxy.newLocalBizInstance(slim, System.currentTimeMillis());
					messages.add(temp);
					sendNewMessage(temp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化界面的 views
	 */
	@Override
	protected void initViews() {
		loadingHeader = LayoutInflater.from(this).inflate(R.layout.im_loading_header, null);
		listView = (BlankListView) findViewById(R.id.listishere);
		// The header must be added before `setAdapter` (called in `readIntentExtras`), because
		// older Android versions reject headers added after the adapter is set.
		listView.addHeaderView(loadingHeader);
		imagePickButton = findViewById(R.id.im_test);
		imagePickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// `AppContext.isClickTooFast` drops rapid repeated taps so the picker does not
				// open twice.
				if(AppContext.isClickTooFast()) return;
				Intent intent  = new Intent(IMActivity.this, MultiImagePickerActivity.class);
				intent.putExtra("havecamera", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 33);
			}
		});
		cameraButton = findViewById(R.id.im_test2);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppContext.isClickTooFast()) return;
				openCamera();
			}
		});
		bizButton = findViewById(R.id.im_test3);
		bizButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppContext.isClickTooFast()) return;
				startPickingBiz();
			}
		});
		loadingProgress = (ProgressBar) loadingHeader.findViewById(R.id.loading_progress);

		inputPanel = (LinearLayout) findViewById(R.id.im_panel);
		inputField = (EditText) findViewById(R.id.im_imput);
		panelButton = (Button) findViewById(R.id.im_panel_btn);
		// Making the title focusable lets `toggleInputPanel` move focus off the input field onto
		// it.
		titleView.setFocusable(true);

		inputPanel.setVisibility(View.GONE);
		sendButton = (Button) findViewById(R.id.im_send_btn);
		// Hidden until the text watcher sees input.
		sendButton.setVisibility(View.GONE);
		hideKeyboardView = (LinearLayout) findViewById(R.id.background_hide_keyboard);
		listBackground = (LinearLayout) findViewById(R.id.listback);
	}

	/**
	 * @param list :list deliver from NetWork
	 * @return :list sorted by sent time
	 */
	public List<IMMessageProxy> sortIMMP(List<IMMessageProxy> list) {
		// Sorts by sent time using a map keyed by time. A duplicate time is bumped by 1 ms until
		// it is free, so no message is lost. Example: times [5, 3, 5] become keys 5, 3, 6, which
		// sort to 3, 5, 6, giving the order second, first, third. A null list returns an empty
		// list.
		List resultlist;
		if (list == null) {
			resultlist = new ArrayList<IMMessageProxy>();
			return resultlist;
		}
		HashMap<Long, IMMessageProxy> hashMap = new HashMap<Long, IMMessageProxy>();
		long[] time = new long[list.size()];
		for (int i = 0; i < time.length; i++) {
			Long t = list.get(i).getSentTime();
			// Bumps the key until it is unused, so the second of two messages sent at the same
			// millisecond sorts just after the first.
			while (hashMap.containsKey(t)) {
				t = t + 1;
			}
			hashMap.put(t, list.get(i));
			time[i] = t;
		}
		Arrays.sort(time);
		resultlist = new ArrayList<IMMessageProxy>();
		for (long l : time) {
			Long l1 = Long.valueOf(l);
			resultlist.add(hashMap.get(l1));
		}
		return resultlist;
	}

	/**
	 * send new messages
	 *
	 * @param imm the local message to send
	 */
	@Background
	public void sendNewMessage(final IMMessageProxy imm) {
		// Posts the client check to the UI thread; it may not have run yet when the request is
		// made below.
		sendNewMessageBefore(imm);
		IMMessageProxy result = null;
		Map<String, TypedOutput> request = new HashMap<String, TypedOutput>();
		int size = 0;
		try {
			if (imm.getMessage().getAttachments() != null) {
				size = imm.getMessage().getAttachments().size();
			}
			// Each attachment becomes its own multipart part named `photo0`, `photo1`, and so on,
			// read from its local `urlOrigin` path.
			for (int i = 0; i < size; i++) {
				File file = new File(imm.getMessage().getAttachments().get(i).getUrlOrigin());
				if (file != null) {
					file = ImageFileUtils.resizePictureDegree(file.getAbsolutePath(), true);
					String fileUri = file.getAbsolutePath();
					String mimeType = UriUtils.getMimeType(fileUri, this);
					InputStream photo = UriUtils.getInputStreamFromUriString(fileUri, this);
					TypedOutput payload = new PhotoTypedOutput(photo, mimeType, null);
					request.put("photo" + i, payload);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			sendNewMessageAfter(imm);
			return;
		}
		
		// attachments go as separate parts, so the json body is built without them
		List<PhotoProxy> temp =  imm.getMessage().getAttachments();
		String str = null;
		try {
			// Attachments are removed so the JSON body leaves them out. The `finally` block puts
			// them back even if building the body fails, so the list entry keeps its image paths.
			imm.getMessage().setAttachments(null);
			str = imm.getMessage().getTextMsg();
		} catch (Exception e) {
			result = null;
		} finally {
			request.put("jsonData", JsonBodies.toJsonBody(imm.getMessage()));
			if (str != null && !str.isEmpty()) {
			}
			//put Attachment back
			imm.getMessage().setAttachments(temp);
		}


		try {
			// Checked again here because the UI-thread check posted by `sendNewMessageBefore` may
			// not have run yet.
			if (imRestClient == null) {
				imRestClient = restService.iMRestClient();
			}
			result = imRestClient.postNewMessage(channelId,request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null result, which also covers a thrown exception, leaves the local entry in place
		// with its loading flag cleared.
		if (result!=null) {
			sendNewMessageSuccess(imm,result);
		} else {
			sendNewMessageAfter(imm);
		}
	}

	/**
	 * http get the latest message data
	 * 这里默认是按照顺序来的
	 */
	@Background
	public void getImMessageNew(int count) {
		getImMessageNewCallBackBeforeRequest();
		List<IMMessageProxy> result = null;
		long time = getNewTime();
		try {
			// Enforces a minimum page size of 50: a request for 20 asks for 50, and a request for
			// 80 asks for 80.
			count = Math.max(count,50);
			result = imRestClient.getMessagesForward(channelId, time, count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called even when the request failed; `sortIMMP` turns the null result into an empty
		// list, so nothing is merged.
		getImMessageNewCallBackSuccess(result);
		getImMessageNewCallBackAfterRequest();
	}

	/**
	 * http get the history data
	 */
	@Background
	public void getImMessageBefore(boolean scrollToBottom) {
		setGetDataBeforeCallBackBeforeRequest();
		IMMessageProxy.AList result;
		try {
			if(imRestClient == null)
				imRestClient = restService.iMRestClient();
			// Requests the 50 messages sent before the earliest server message already shown.
			result = imRestClient.getMessagesBackward(channelId, getOldTime(), 50);
			Log.v("TAG", "request after result.size()" + result.size());
			getDataBeforeCallBackSuccess(result, scrollToBottom);
		} catch (Exception e) {
			getDataBeforeCallBackAfterRequest();
			e.printStackTrace();
		}
		getDataBeforeCallBackAfterRequest();
	}


    /**
     * Builds and measures a fresh view for every adapter row with unconstrained specs and adds up
     * their heights. The cost grows with the list length, the header view is not counted, and the
     * result is 0 when there is no adapter.
     */
    public int getTotalHeightofListView() {
        int listviewElementsheight = 0;
        if(adapter == null) {
            return 0;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View mView = adapter.getView(i, null, listView);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listviewElementsheight += mView.getMeasuredHeight();
        }
        return listviewElementsheight;
    }

	@Override
	public void hiddenKb(View v){
		// Hides the keyboard for the window of `v` and closes the attachment panel as well.
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
		inputPanel.setVisibility(View.GONE);
		panelVisible = false;
	}

	@Override
	protected void bindEvents() {
		listBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppContext.isClickTooFast()) return;
				// `peekDecorView` returns null before the window has a decor view; in that case
				// there is no token and nothing is hidden.
				View vview = getWindow().peekDecorView();
				if (vview != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(vview.getWindowToken(), 0);
					inputPanel.setVisibility(View.GONE);
					panelVisible = false;
				}
			}
		});
		hideKeyboardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppContext.isClickTooFast()) return;
				View vview = getWindow().peekDecorView();
				if (vview != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(vview.getWindowToken(), 0);
					inputPanel.setVisibility(View.GONE);
					panelVisible = false;
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState) {
					// The offset is only recorded once scrolling has stopped, so `onResume`
					// restores a resting position.
					case SCROLL_STATE_IDLE:
						scrollX = absListView.getScrollX();
						scrollY = absListView.getScrollY();
						break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int i2, int i3) {
			}
		});
		listView.setOnTouchInvalidPositionListener(new BlankListView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				// Tapping an empty part of the list does the same as tapping the background:
				// keyboard and panel both close.
				View vview = getWindow().peekDecorView();
				if (vview != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(vview.getWindowToken(), 0);
					inputPanel.setVisibility(View.GONE);
					panelVisible = false;
				}
				return false;
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputField.getText().toString().trim();
				// Whitespace-only input is ignored. `ALWAYS_SCROLL` makes the new row scroll into
				// view, and the message is added before sending so it appears at once;
				// `sendNewMessageSuccess` later swaps in the server copy.
				if (!TextUtils.isEmpty(text.trim())) {
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					IMMessageProxy temp = IMMessageProxy.newLocalInstance(System.currentTimeMillis(), text);
					messages.add(temp);
					sendNewMessage(temp);
					inputField.setText("");
				}
			}
		});

		panelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppContext.isClickTooFast()) return;
				// With the panel visible and the keyboard up, `panelVisible` stays true.
				// `toggleInputPanel` then hides the keyboard, and the layout listener shows the
				// panel once the keyboard is gone. With the keyboard down, the panel simply
				// closes.
				if (panelVisible) {
					panelVisible = false;
					if (keyboardShown) panelVisible = true;
				} else {
					panelVisible = true;
				}
				toggleInputPanel();
			}
		});

		inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focusing the input brings up the keyboard, so the panel is hidden to keep
					// both from showing at once.
					inputPanel.setVisibility(View.GONE);
				}
			}
		});

		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				// This checks the raw text, so whitespace shows the send button even though a tap
				// on it sends nothing.
				if (null == charSequence.toString() || charSequence.toString().isEmpty()) {
					sendButton.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		final View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);
				int screenHeight = decorView.getRootView().getHeight();
				// Infers the keyboard from the height lost to the visible frame. Example: root
				// 1920, visible frame 1080 tall, status bar 72 gives 1920 - 1080 - 72 = 768, which
				// is over 100, so the keyboard is up; a 1848-tall frame gives 0.
				int heightDifference = screenHeight - (r.bottom - r.top);

				// status height
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					heightDifference -= getResources().getDimensionPixelSize(resourceId);
				}
				if (heightDifference > 100 ) {
					// Acts only on a state change, so repeated layout passes with the keyboard
					// still up do nothing.
					if (!keyboardShown) {
						keyboardShown = true;
						if (keyboardHeight <= 50) keyboardHeight = heightDifference;
						inputPanel.setVisibility(View.GONE);
						// Jumps to the last row so the newest messages stay visible above the
						// keyboard.
						listView.setSelection(listView.getCount() - 1);
					}
				} else  {
					if (keyboardShown) {
						keyboardShown = false;
						if (panelVisible) {
							// When the keyboard goes away after a panel-button tap, the panel
							// takes its place.
							inputPanel.setVisibility(View.VISIBLE);
						} else {
							inputPanel.setVisibility(View.GONE);
						}
						listView.setSelection(listView.getBottom());
					}
				}
			}
		});
    }

	/**
	 * get the channel context for channel type
	 */
	@Background
	protected void getImContext() {
		try {
			// On failure the previous `imContext` is kept; `updateImContext` runs in either case.
			imContext = imContextRestClient.getIMContextProxy(channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateImContext();
	}


	/**
	 * 更新 ImContext
	 */
	@UiThread
	protected void updateImContext() {
		if(imContext != null) {
			// Reduces the context to 0 (two people) or 1 (any positive server type). A missing
			// context also gives 0, so 2 is never produced here.
			if (imContext.getContextType()>0) {
				contextType = 1;
			} else {
				contextType = 0;
			}
		} else {
			contextType = 0;
		}

		rightImage.setImageResource(R.drawable.im_circle);
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppContext.isClickTooFast()) {return;}
				if (channelId == null) return;
				Intent intent = new Intent(IMActivity.this, ImAddActivity_.class);
				intent.putExtra("chnlid", channelId);
				// The member screen is opened only once a context is loaded; otherwise a fetch is
				// started and a toast asks the user to wait. Type 0 is sent as `chnltype` 32, and
				// 1 or 2 as 31.
				if (imContext!=null) {
					intent.putExtra("context", imContext);
					switch (contextType) {
						case 0:
							intent.putExtra("chnltype", 32);
							break;
						case 1:
						case 2:
							intent.putExtra("chnltype", 31);
							break;
					}
					startActivityForResult(intent,56);
				} else {
					getImContext();
					toast.setText(getResources().getString(R.string.reading_member_info));
					toast.show();
				}
			}
		});
		switch (contextType) {
			case 0: // 两人对话
				rightImage.setImageResource(R.drawable.im_single);
				break;
			case 1:  // !=0 other cases
			case 2:
				rightImage.setImageResource(R.drawable.im_circle);
				break;
		}
	}

    /**
	 * 从 intent 中提取参数
	 */
	@Override
	protected void readIntentExtras() {
		// `MessageFragment.pendingChnlId` is a static field, so the channel id is visible there
		// without a reference to this activity.
		channelId = getIntent().getStringExtra("chnlid");
		MessageFragment.pendingChnlId = channelId;
		try {
			// A bad cast is caught, and a missing context triggers a background fetch.
			imContext = (IMContextProxy) getIntent().getSerializableExtra("context");
		} catch (Exception e){
            e.printStackTrace();
        }
		if (imContext == null) {
			getImContext();
		}
		// The default of -1 matches neither title case, so a blank `chnlname` with no type leaves
		// the title unset.
		contextType = getIntent().getIntExtra("chnltype", -1);
		//根据contextType的数值，选择对应的title存起来
		String title = getIntent().getStringExtra("chnlname");
		//查看打开页面的title有没有？
		if(title == null || title.trim().isEmpty()) {
			//没有title则按照type来
			switch (contextType) {
				case 0: // 两人对话
					title = getResources().getString(R.string.message);
					break;
				case 1:  // !=0 other cases
				case 2:
					title = getResources().getString(R.string.group_talk);
					break;
			}
		}
		titleView.setText(title);

		// `finish()` does not return from this method, so the setup below still runs for a missing
		// id.
		if (channelId==null||channelId.isEmpty()) {
			this.finish();
		}

		// `oldTime` sits 10 s in the future so the first backward page takes the newest messages.
		// `newTime` sits 10,000,000 ms (about 2.8 h) back until a page arrives and replaces it.
		oldTime = System.currentTimeMillis() + 10000; // no limit for latest
		newTime = System.currentTimeMillis() - 10000000;// no limit for oldest
		messages = new ArrayList<IMMessageProxy>();
		// Must run after `initViews`, which creates `listView`.
		adapter = new MessageAdapter(this, messages);
		listView.setAdapter(adapter);

		updateImContext();
	}

	/**
	 * 从本地读取聊天记录
	 */
	@Override
	protected void loadLocalMessages() {
		// 按 channelid 读取本地记录
		messages.addAll(IMMessageCacheHelper.readIMListByChannelId(this, this.getContentResolver(), channelId));
		adapter.notifyDataSetChanged();
		getImMessageBefore(true);
	}

	// for back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the panel open only closes the panel instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && panelVisible){
			panelVisible = false;
			toggleInputPanel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toggleInputPanel(){
		// Focus moves to the title so the input stops claiming the keyboard. If the keyboard is
		// up, only the keyboard is hidden here and the layout listener shows the panel; otherwise
		// the panel appears directly.
		if (panelVisible){
			inputField.clearFocus();
			titleView.requestFocus();
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			View vview = getWindow().peekDecorView();
			if (vview != null && keyboardShown) {
				inputmanger.hideSoftInputFromWindow(vview.getWindowToken(), 0);
			} else {
				inputPanel.setVisibility(View.VISIBLE);
			}
		} else {
			inputPanel.setVisibility(View.GONE);
		}
		// The 100 ms delay lets the visibility change lay out before the list jumps.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getBottom());
			}
		}, 100);
	}

	@Background
	public void setIMTitle(String channelid) {
		getIMContextProxyBefore();
		try {
			// Runs on every resume and also replaces `imContext` with the fresh copy, or keeps the
			// old one on failure.
			imContext = imContextRestClient.getIMContextProxy(channelid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getIMContextProxySuccess(imContext);
	}

	@UiThread
	public void getIMContextProxyBefore() {
		if (imContextRestClient == null) {
			imContextRestClient = restService.iMContextRestClient();
		}
	}

	@UiThread
	public void getIMContextProxySuccess(IMContextProxy result) {
		// The channel may have changed through `onNewIntent` while the request ran, so only a
		// reply for the current channel sets the title.
		if (result!=null && result.getChnlId().equals(channelId)) {
			titleView.setText(result.getName());
		}

	}

/* action to getDataBefore*/
	@UiThread
	public void setGetDataBeforeCallBackBeforeRequest() {
		if (imRestClient == null) {
			imRestClient = restService.iMRestClient();
		}
		// While a load is running, or when no more history is expected, the lock and progress bar
		// are left as they are.
		if (loading || !hasMore) //限制条件
			return;

		loading = true;

		if (!loading) {
			loading = true;
		}

		loadingProgress.setVisibility(View.VISIBLE);
	}

	@UiThread
	public void getDataBeforeCallBackSuccess(IMMessageProxy.AList result, boolean scrollToBottom) {
		if (result != null) {
			// A full page of 50 suggests more history may exist; a shorter page means the start
			// was reached.
			if (result.size() >= 50) {
				hasMore = true;
			} else {
				hasMore = false;
			}
			List<IMMessageProxy> sortedResult = sortIMMP(result);
			if (scrollToBottom) {
				// The first load drops the cached entries, so the server page replaces them
				// instead of duplicating them.
				messages.clear();
			}
			messages.addAll(0, sortedResult);
			if (messages.size() > 0) {
				int i;
				// Only server copies (`localTimeStamp` 0) set the paging bounds: the first one
				// found sets `oldTime` and the last one sets `newTime`.
				for (i = 0; i<messages.size(); i++) {
					if (messages.get(i).localTimeStamp == 0) {
						setOldTime(messages.get(i).getSentTime());
						break;
					}
				}
				for (i = messages.size() - 1; i >= 0; i--) {
					if (messages.get(i).localTimeStamp == 0) {
						setNewTime(messages.get(i).getSentTime());
						break;
					}
				}
			}

			if (scrollToBottom) {
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				adapter.notifyDataSetChanged();
			} else {
				int top = 0;
				int position = listView.getFirstVisiblePosition();
				// Position 0 is the loading header, so while the header is visible, child 1 is the
				// first message row.
				int isTop = position == 0 ? 1 : 0;
				View vv = null;
				try {
					vv = listView.getChildAt(isTop);
				} catch (Exception e) {

				}
				if (vv != null) {
					top = vv.getTop();
				}
				// Keeps the same row at the same pixel offset after the insert. Example: first
				// visible position 3 and 50 loaded gives index 53; with the header visible, 0 + 1
				// + 50 = 51, which is where the old first message moved.
				int index = listView.getFirstVisiblePosition() + isTop + result.size();
				// Disabling transcript mode stops `notifyDataSetChanged` from jumping to the
				// bottom while older rows are prepended.
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();
				try {
					listView.setSelectionFromTop(index, top);
				} catch (Exception e) {
					loading = false;
					loadingProgress.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			}
			loadCount = 0;
			loadingProgress.setVisibility(View.INVISIBLE);
			loading = false;
		}
	}
	/*
	* 默认操作
	* */
	@UiThread
	public void getDataBeforeCallBackAfterRequest() {
		/** 关闭请求数据的滚动条*/
		setProgressBarIndeterminateVisibility(false);
		// Runs after every backward request, success or failure, so the lock never stays set.
		loading = false;
		loadingProgress.setVisibility(View.INVISIBLE);
	}

/* action to getImMessageNew*/
	@UiThread
	public void getImMessageNewCallBackBeforeRequest() {
		if (imRestClient == null) {
			imRestClient = restService.iMRestClient();
		}
	}

	@UiThread
	public void getImMessageNewCallBackSuccess(List result) {
		List<IMMessageProxy> list = sortIMMP(result);
		if (list != null && list.size() > 0) {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			if (messages.size()>0) {
				long theNewTimeOfOld = 0;
				int i;
				// Finds the sent time of the latest server copy already in the list.
				for (i = messages.size() - 1; i >= 0; i--) {
					if (messages.get(i).localTimeStamp == 0) {
						theNewTimeOfOld = messages.get(i).getSentTime();
						break;
					}
				}
				if (theNewTimeOfOld>getNewTime()){
					long theOldTimeOfNew = list.get(0).getSentTime();
					// If the new page overlaps the list, each message is walked back from the end.
					// A matching id updates that entry in place; otherwise the message goes after
					// the first entry with an earlier or equal time. Example: [10, 20, 30] with
					// new [25, 35] gives [10, 20, 25, 30, 35].
					if (theOldTimeOfNew <=theNewTimeOfOld) {
						for (int j = 0; j < list.size(); j++) {
							IMMessageProxy addImmp = list.get(j);
							for (i=messages.size()-1; i>=0; i--) {
								IMMessageProxy immp = messages.get(i);
								if (immp.getId() != null && immp.getId().equals(addImmp.getId())) {
									immp.setContent(addImmp);
									break;
								}
								if (immp.getSentTime() <= addImmp.getSentTime()) {
									messages.add(i + 1, addImmp);
									break;
								}
							}
						}
						for (i = messages.size() - 1; i >= 0; i--) {
							if (messages.get(i).localTimeStamp == 0) {
								setNewTime(messages.get(i).getSentTime());
								break;
							}
						}
					} else {
						// With no overlap, the page is appended and `newTime` moves to its last
						// message.
						messages.addAll(list);
						setNewTime(list.get(list.size()-1).getSentTime());
					}
				} else {
					messages.addAll(list);
					setNewTime(list.get(list.size()-1).getSentTime());
				}
			} else {
				messages.addAll(list);
				setNewTime(list.get(list.size()-1).getSentTime());
			}
			adapter.notifyDataSetChanged();
		}
	}

	@UiThread
	public void getImMessageNewCallBackAfterRequest() {
		adapter.notifyDataSetChanged();
	}

	/*
	* sendNewMessage
	* */
	@UiThread
	public void sendNewMessageBefore(IMMessageProxy imm) {
		if (imRestClient == null) {
			imRestClient = restService.iMRestClient();
		}
	}

	@UiThread
	public void sendNewMessageSuccess(IMMessageProxy imm, IMMessageProxy imMessageProxy) {
		imm.isloading = false;
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		IMMessageProxy result = imMessageProxy;
		if(result!= null) {
			// The local placeholder is removed first. The scan from the end then either finds the
			// server copy already present, for example delivered by `getImMessageNew`, or finds
			// the slot after the last entry not sent later. Example: times [10, 20, 30] with a
			// result at 25 stops at 20 and inserts at index 2.
			messages.remove(imm);
			int i;
			for(i=messages.size()-1; i>=0; i--) {
				IMMessageProxy immp = messages.get(i);
				if (immp != null) {
					if (result.getId().equals(immp.getId())) {
						adapter.notifyDataSetChanged();
						return;
					} else if (immp.getSentTime() <= result.getSentTime()) {
						break;
					}
				}
			}
			messages.add(i+1, result);
			adapter.notifyDataSetChanged();
		}else{
			toast.setText(getResources().getString(R.string.please_retry));
			toast.show();
		}
	}

	@UiThread
	public void sendNewMessageAfter(IMMessageProxy imm) {
		// The message stays in the list as a local entry, with only its spinner cleared.
		imm.isloading = false;
		adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void isQuitGroup(QuitGroupSuccessEvent evQuitGroupSuccess){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregister(this);
	}
}
