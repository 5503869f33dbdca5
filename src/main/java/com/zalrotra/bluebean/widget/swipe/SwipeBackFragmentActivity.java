package com.zalrotra.bluebean.widget.swipe;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.activity.baseactivity.RequestCallback;
import com.zalrotra.bluebean.contact.ContactRepository;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.event.EventBusHelper;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.JsonUtils;

/**
 * Fragment-hosting base of the screens that close with a drag from the screen edge. onCreate runs
 * the init hooks in one fixed order (no-ops here; each screen overrides the ones it needs) once a
 * hook has set the layout; a screen that sets its layout only after onCreate (the
 * AndroidAnnotations screens, which init in @AfterViews) gets no hooks. setContentView finds the
 * top bar's views at once. The screen is on the Otto bus while it lives, and the status of its
 * video uploads arrives in videoProgressing, videoSuccess and videoFail.
 */
public class SwipeBackFragmentActivity extends BaseFragmentActivity {

	// the top bar: back_top_imageView1, top_title_textView1, right_top_imageView1 (a Button) and
	// right_top_imageView2; null when the layout lacks the id
	protected ImageView backImage;
	protected TextView titleText;
	protected Button rightButton;
	protected ImageView rightImageView;
	// the same views under the names some screens use
	protected View backButton, backView, titleBack;
	protected TextView titleView, titleTextView;
	protected TextView rightText, rightTextView, titleRight;

	protected Toast toast, sharedToast;

	private SwipeBackLayout swipeBackLayout;
	private boolean contentSet = false;

	private AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {
		@Override
		public void onProgress(String uploadId, int progress) {
			videoProgressing(uploadId, progress);
		}

		@Override
		public void onError(String uploadId, Exception exception) {
			videoFail(uploadId);
		}

		@Override
		public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
			VideoProxy video = null;
			if (serverResponseCode / 100 == 2) {
				video = JsonUtils.getBean(serverResponseMessage, VideoProxy.class);
			}
			if (video != null) {
				videoSuccess(uploadId, video);
			} else {
				videoFail(uploadId);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = sharedToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		swipeBackLayout = new SwipeBackLayout(this);
		EventBusHelper.register(this);
		uploadReceiver.register(this);

		preInit();
		initLayout();
		setLayout();
		initContentView();
		setContentLayout();
		// a screen whose layout hooks set no layout sets it in initData, which then runs first
		boolean dataFirst = !contentSet;
		if (dataFirst) {
			initData();
		}
		if (!contentSet) {
			return;
		}
		initExtras();
		initViews();
		findViews();
		initSubViews();
		initBodyViews();
		initTitle();
		initTitleBar();
		bindStrings();
		bindTopBar();
		initBackButton();
		initListeners();
		setListeners();
		bindListeners();
		initRefresh();
		initPullAndLoadMore();
		initPageListener();
		initAdapter();
		initPager();
		initFragments();
		if (!dataFirst) {
			initData();
		}
		loadData();
		refreshViews();
		initOther();
		afterInit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeBackLayout.attachToActivity(this);
	}

	@Override
	protected void onDestroy() {
		uploadReceiver.unregister(this);
		EventBusHelper.unregister(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onContentSet();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onContentSet();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onContentSet();
	}

	private void onContentSet() {
		contentSet = true;
		backImage = (ImageView) findViewById(R.id.back_top_imageView1);
		titleText = (TextView) findViewById(R.id.top_title_textView1);
		rightButton = (Button) findViewById(R.id.right_top_imageView1);
		rightImageView = (ImageView) findViewById(R.id.right_top_imageView2);
		backButton = backView = titleBack = backImage;
		titleView = titleTextView = titleText;
		rightText = rightTextView = titleRight = rightButton;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}

	@Override
	protected void removeFromStack() {
		removeActivity();
	}

	/** Takes this screen off the app's activity stack; a screen kept under its own key overrides it. */
	protected void removeActivity() {
		super.removeFromStack();
	}

	/**
	 * Uploads the phone's contacts to the server, which then knows the user's device contacts.
	 * timestamp is the time of this upload; showLoading shows the loading dialog meanwhile.
	 */
	public void uploadContacts(final boolean showLoading, String timestamp, final RequestCallback callback) {
		HttpManager.getInstance(this).postJson(this,
				"https://mobile.service.example:9443/mybiz/devicecontacts/MBUploadDeviceContacts/" + timestamp,
				ContactRepository.getAllContactProxyFast(this), new ResponseHandler(ResultBean.class) {
					@Override
					public void onStart() {
						super.onStart();
						if (showLoading) {
							showLoadingDialog(getString(R.string.HSTR_HOLDING), SwipeBackFragmentActivity.this);
						}
						callback.onstart();
					}

					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						ResultBean result = (ResultBean) obj;
						if (result != null && result.getCode() == 0) {
							callback.onsuccess();
						} else {
							callback.onfail();
						}
					}

					@Override
					public void onFail(Object obj) {
						super.onFail(obj);
						callback.onfail();
					}

					@Override
					public void onEnd() {
						super.onEnd();
						if (showLoading) {
							closeLoadingDialog();
						}
						callback.onend();
					}
				});
	}

	public void syncDeviceContacts(boolean showLoading, String timestamp, RequestCallback callback) {
		uploadContacts(showLoading, timestamp, callback);
	}

	/** Progress (0 to 100) of the upload with this id. */
	public void videoProgressing(String messageId, int progress) {
	}

	/** The upload with this id is done; videoProxy is the video as the server stored it. */
	public void videoSuccess(String messageId, VideoProxy videoProxy) {
	}

	public void videoFail(String messageId) {
	}

	protected void preInit() {
	}

	protected void initLayout() {
	}

	protected void setLayout() {
	}

	protected void initContentView() {
	}

	protected void initViews() {
	}

	protected void findViews() {
	}

	protected void initTitle() {
	}

	protected void initListeners() {
	}

	protected void loadData() {
	}

	protected void setContentLayout() {
	}

	protected void initData() {
	}

	protected void initExtras() {
	}

	protected void initSubViews() {
	}

	protected void initBodyViews() {
	}

	protected void initTitleBar() {
	}

	protected void bindStrings() {
	}

	protected void bindTopBar() {
	}

	protected void initBackButton() {
	}

	protected void setListeners() {
	}

	protected void bindListeners() {
	}

	protected void initRefresh() {
	}

	protected void initPullAndLoadMore() {
	}

	protected void initPageListener() {
	}

	protected void initAdapter() {
	}

	protected void initPager() {
	}

	protected void initFragments() {
	}

	protected void refreshViews() {
	}

	protected void initOther() {
	}

	protected void afterInit() {
	}
}
