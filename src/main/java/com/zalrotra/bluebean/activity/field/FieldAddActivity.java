/*
 * Composes a feed post made of text plus either up to nine images or one video, and sends it for
 * the card selected in the pager. The send button leads to sendImageMessage for images or text, or
 * to a video path that uploads the file directly or compresses it first. Uploaded photos or the
 * finished video are wrapped into a Message that addWhatsUpsPost sends, caches and returns to the
 * caller through setResult. Video progress and results come back through the inherited video
 * callbacks and an Otto subscription, and only those whose id equals uploadId are acted on. The
 * submitting flag blocks repeated sends and makes back ask for confirmation. The "typeaaa" extra
 * switches the screen to video mode when it equals 343.
 */
package com.zalrotra.bluebean.activity.field;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alexbbb.uploadservice.UploadRequest;
import com.alexbbb.uploadservice.UploadService;
import com.couchbase.lite.CouchbaseLiteException;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.field.network.AddWhatsUpPostClient;
import com.zalrotra.bluebean.activity.im.MultiImagePickerActivity;
import com.zalrotra.bluebean.activity.richcard.UrlClient.ImageUperClient;
import com.zalrotra.bluebean.activity.richcard.UrlClient.RetrofitClientManager;
import com.zalrotra.bluebean.activity.richcard.video.record.RecordActivity;
import com.zalrotra.bluebean.activity.welcome.pager.IndicatorPagerAdapter;
import com.zalrotra.bluebean.cache.document.WhatsUpProxyCache;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.event.MessageEnvelope;
import com.zalrotra.bluebean.fragments.CardFragment2;
import com.zalrotra.bluebean.rest.mime.PhotoTypedOutput;
import com.zalrotra.bluebean.utils.DensityUtils;
import com.zalrotra.bluebean.utils.FilePathUtils;
import com.zalrotra.bluebean.utils.ImageFileUtils;
import com.zalrotra.bluebean.utils.UriUtils;
import com.zalrotra.bluebean.utils.mediachooser.activity.BucketHomeFragmentActivity;
import com.zalrotra.bluebean.utils.video.CompressedVideoIntentService;
import com.zalrotra.bluebean.widget.FlowLayout;
import com.zalrotra.bluebean.widget.hsloadmore.BeanLoadingDrawable;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;
import com.zalrotra.bluebean.widget.vpindicator.CirclePageIndicator;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import retrofit.mime.TypedOutput;

@EActivity
public class FieldAddActivity extends SwipeBackFragmentActivity{

	/**
	 * Paths shown as tiles in imageFlowLayout. addImage caps the list at nine, and in video mode
	 * it holds the single video path; it is also handed to the image picker.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	private List<File> imageFiles = new ArrayList<File>();
	/**
	 * One CardFragment2 per entry of getBizcards(), rebuilt on every initPager call.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Maps a path to its tile so the same path reuses its view; showImages swaps in a fresh map.
	 */
	private HashMap<String, View> viewCache = new HashMap<String, View>();
	
	private EditText contentEdit;
	private FlowLayout imageFlowLayout;
	private ImageView addImageButton;
	private ViewPager bizCardPager;
	private CirclePageIndicator pageIndicator;
	private LinearLayout keyboardHideLayout;
	private RelativeLayout backLayout;
	private ProgressBar progressingBar;
	private TextView tipText;
	private ProgressBar loadingProgress;
	/**
	 * Overlay holding tipText and progressingBar, shown while compressing or uploading.
	 */
	private View tipDialog;
	private static final String externalDir = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Compression output file. A separator is added only when the storage root lacks one, so
	 * "/sdcard" becomes "/sdcard/BlueBean/video.mp4".
	 */
	private static final String videoFilePath = externalDir+(externalDir.endsWith(File.separator) ? "" : File.separator)+"BlueBean"+File.separator+"video.mp4";
	
	@Bean
	protected RetrofitClientManager apiExecutor;
	
	/**
	 * Per-instance id given to the upload request and the compression service; callbacks compare
	 * their messageId with it and ignore other transfers.
	 */
	private String uploadId;
	
	/**
	 * Overlay control for image sends: step 0 hides the overlay, 1 shows the compressing text, 2
	 * shows the updating text. currentStatus stops the same text being set again, and because step
	 * 0 leaves it unchanged, returning to the last shown step keeps the existing text. REUSE runs
	 * the body at once when already on the UI thread.
	 */
	@UiThread(propagation=UiThread.Propagation.REUSE)
	public void imageBeginLoading(int triggerStep) {
		progressingBar.setVisibility(View.GONE);
		//triggerStep为正在压缩，正在更新，更新完成 
		switch(triggerStep){
		case 0:
			tipDialog.setVisibility(View.GONE);
			break;
		case 1:
			tipDialog.setVisibility(View.VISIBLE);
			if(currentStatus!=1){
				tipText.setText(getString(R.string.compressing));
				currentStatus = triggerStep;
			}
				
			break;
		case 2:
			tipDialog.setVisibility(View.VISIBLE);
			if(currentStatus!=2){
				tipText.setText(getString(R.string.updating_now));
				currentStatus = triggerStep;
			}
			break;
		}
	}
	
	/**
	 * Same steps as imageBeginLoading, but the bar stays visible and steps 1 and 2 also set its
	 * percentage.
	 */
	@UiThread(propagation=UiThread.Propagation.REUSE)
	public void videoBeginLoading(int triggerStep,int progress) {
		
		progressingBar.setVisibility(View.VISIBLE);
		//triggerStep为正在压缩，正在更新，更新完成
		switch(triggerStep){
		case 0:
			tipDialog.setVisibility(View.GONE);
			break;
		case 1:
			tipDialog.setVisibility(View.VISIBLE);
			progressingBar.setProgress(progress);
			if(currentStatus!=1){
				tipText.setText(getString(R.string.video_compress));
				currentStatus = triggerStep;
			}
			
			break;
		case 2:
			tipDialog.setVisibility(View.VISIBLE);
			progressingBar.setProgress(progress);
			if(currentStatus!=2){
				tipText.setText(getString(R.string.updating_now));
				currentStatus = triggerStep;
			}
			break;
		}
	}
	
	@Override
	public void videoSuccess(String messageId, VideoProxy videoProxy) {
		super.videoSuccess(messageId, videoProxy);
		// Only the upload started by this screen leads to a post, and it is built from whatever
		// text is in the editor at that moment.
		if(messageId.equals(uploadId)){
			addWhatsUpsPost(buildVideoMessage(contentEdit.getText().toString(), videoProxy));
		}
	}
	
	/**
	 * Shows the compressing text with the bar at 0 when a video upload or compression begins.
	 */
	public void videoStaring() {
		videoBeginLoading(1, 0);
	}
	
	@Override
	public void videoFail(String messageId) {
		super.videoFail(messageId);
		// Clearing the flag lets the user press send again after a failed upload.
		submitting = false;
		videoBeginLoading(0, 0);
	}
	
	@Override
	public void videoProgressing(String messageId, int progress) {
		super.videoProgressing(messageId, progress);
		// Progress for this upload is shown under the step-1 text; progress for any other id hides
		// the overlay.
		if(messageId.equals(uploadId))
			videoBeginLoading(1, progress);
		else 
			videoBeginLoading(0, 0);
	}
	
	/**
	 * Otto event handler fed by the compression side. The first code is handled like a failure,
	 * resetting the flag and the overlay; the second carries a Float percentage.
	 */
	@Subscribe
	public void vidoeCompressError(MessageEnvelope messageEnvelope){
		Message message = messageEnvelope.message;
		int which = message.what;
		switch(which){
		case 12345611:
			submitting = false;
			videoBeginLoading(0, 0);
			break;
		case 123478123:
			
			// The null check guards the unboxing cast; 37.8f truncates to 37 and is passed on with
			// the envelope's id, so videoProgressing still filters by uploadId.
			if(message.obj!=null){
				float value = (Float)message.obj;
				int progress = (int)value;
				videoProgressing(messageEnvelope.messageId, progress);
			}
			break;
			
		}
	}
	
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.field_addwhatsups);
	}

	private boolean ready = true;
	/**
	 * Title bar that onConfigurationChanged hides in landscape.
	 */
	private View titleView = null;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void bindStrings() {
		titleText.setText(getResources().getString(R.string.give_a_activity));
		titleRight.setText(getResources().getString(R.string.T_send));
	}
	
	/**
	 * The edge is set before the event reaches the children, so it applies to this very gesture.
	 * Inside the card pager only a 50 px edge starts swipe-back, leaving horizontal drags to page
	 * the cards. Anywhere else the edge is the full screen width, so a swipe from any point can
	 * close the screen.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect r = new Rect();
		bizCardPager.getGlobalVisibleRect(r);
		if(ev.getX()> r.left && ev.getX()< r.right && ev.getY() > r.top && ev.getY() < r.bottom){
			getSwipeBackLayout().setEdgeSize(50);
		}else {
			DisplayMetrics metric = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metric);
			getSwipeBackLayout().setEdgeSize(metric.widthPixels);
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void findViews() {
		titleView = findViewById(R.id.titletitle);
		imageFlowLayout = (FlowLayout)findViewById(R.id.field_flowlay);
		contentEdit = (EditText)findViewById(R.id.field_edit);
		addImageButton = (ImageView)findViewById(R.id.field_openpic);
		bizCardPager = (ViewPager)findViewById(R.id.my_card_viewpager);
		pageIndicator = (CirclePageIndicator)findViewById(R.id.my_indicator);
		keyboardHideLayout = (LinearLayout)findViewById(R.id.background_hide_keyboard);
		backLayout = (RelativeLayout)findViewById(R.id.viewback);
		progressingBar = (ProgressBar)findViewById(R.id.progessing_bar);
		tipText = (TextView)findViewById(R.id.tip_text);
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		// Saves the bounds of the current indeterminate drawable so the replacement draws at the
		// same size.
		Rect rect= loadingProgress.getIndeterminateDrawable().getBounds();
		loadingProgress.setIndeterminateDrawable(new BeanLoadingDrawable.Builder(this).text(getResources().getString(R.string.wait_please)).build());
		loadingProgress.getIndeterminateDrawable().setBounds(rect);
		tipDialog = findViewById(R.id.tipdialog);
		float density = getResources().getDisplayMetrics().density;
		// 0xFFFFFF has a zero alpha byte, so the background and unfilled dots are fully
		// transparent, while the fill and stroke colours carry full alpha.
		pageIndicator.setBackgroundColor(0xFFFFFF);
		// A 5dp radius turned into pixels with the screen density.
		pageIndicator.setRadius(5*density);
		pageIndicator.setPageColor(0xFFFFFF);
		pageIndicator.setFillColor(0xFF42ACEE);
		pageIndicator.setStrokeColor(0xFF6C95AE);
		pageIndicator.setStrokeWidth(2);
	}
	
	/**
	 * Set by the send button and cleared on upload failures; while true, back and the title back
	 * button ask before leaving.
	 */
	private boolean submitting = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// When back is pressed during a send, super is not called, so the default finish does not
		// happen and the dialog decides instead.
		if(submitting && keyCode == KeyEvent.KEYCODE_BACK){
			exitWithConfirm();
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * OK finishes the activity without waiting for the send in progress; cancel only dismisses the
	 * dialog.
	 */
	private void exitWithConfirm(){
		if(submitting){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.field_need_time));
			builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(true);
		}else {
			finish();
		}
	}
	
	@Override
	protected void bindListeners() {
		
		keyboardHideLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// peekDecorView can return null before the window has a decor view, hence the
				// check before hiding the keyboard.
				View view = FieldAddActivity.this.getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = FieldAddActivity.this.getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				exitWithConfirm();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The flag is set before any work starts, so a second tap while sending does
				// nothing.
				if(!submitting){
					submitting = true;
					View view2 = FieldAddActivity.this.getWindow().peekDecorView();
					if (view2 != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view2.getWindowToken(), 0);
					}
					// A missing extra defaults to 321, which takes the image path. In image mode
					// the list is sent even when empty, and sendImageMessage then posts text only.
					int tagNumber = getIntent().getIntExtra("typeaaa", 321);
					if(tagNumber!=343){
						sendImageMessage(imagePaths);
					}else {
						// In video mode, no video and blank text gives a toast. Text alone is sent
						// as a text post. A path containing AppGlobals.videoPathPrefix is uploaded
						// as is, and any other path is compressed first.
						if(videoPath == null){
							if(TextUtils.isEmpty(contentEdit.getText().toString())){
								
								toast(getString(R.string.empty_result));
								
							}else 
								sendImageMessage(null);
						}else if(videoPath.contains(AppGlobals.videoPathPrefix)){
						
							videoUpdateWithoutCompress(videoPath);
						}else {
							videoTestUpdate(videoPath);
						}
							
					}
				}
			}
		});
		
		// The button icon follows the same 343 check that later decides between the video menu and
		// the image picker.
		if(getIntent().getIntExtra("typeaaa", 321)==343){
			addImageButton.setImageResource(R.drawable.icon_field_addvid);
		}else {
			addImageButton.setImageResource(R.drawable.icon_field_addpic);
		}
		
		addImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// isClickTooFast debounces taps so two pickers or dialogs are not opened at once.
				if(!AppContext.isClickTooFast()){
					
					//添加图片
					int tagNumber = getIntent().getIntExtra("typeaaa", 321);
					if(tagNumber==343){
						
						AlertDialog.Builder builder = new AlertDialog.Builder(FieldAddActivity.this);
						builder.setItems(getResources().getStringArray(R.array.video_operate1), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Choice 0 opens the media chooser with request 973 and choice 1
								// opens the recorder with 1235; both results are read in
								// onActivityResult.
								switch(which){
								case 0:
									
									Intent intent = new Intent(FieldAddActivity.this,BucketHomeFragmentActivity.class);
									startActivityForResult(intent, 973);
									break;
								case 1:
									
									intent = new Intent(FieldAddActivity.this,RecordActivity.class);
									startActivityForResult(intent, 1235);
									break;
								}
							}
						});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
						alertDialog.setCanceledOnTouchOutside(true);
						
					}else {
						
						// The picker gets the current selection and the limit of nine.
						MultiImagePickerActivity.startCameraImagePicker(FieldAddActivity.this, imagePaths, 9);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request 1334 carries picker results. Result 33 replaces the whole selection with the
		// returned array, and result 78 appends one camera photo after resizePictureDegree has
		// rewritten it.
		if(requestCode == 1334){
			if(resultCode == 33){
				String[] picresult = intent.getExtras().getStringArray("all_path");
				showImages(picresult);
			}else if (resultCode == 78) {
				String photostr = intent.getStringExtra("PHOTOURL");
				photostr = ImageFileUtils.resizePictureDegree(photostr, true).getAbsolutePath();
				addImage(photostr);
			}
		}else if (requestCode == 973) {
			
			if(resultCode == RESULT_OK){
				
				String filepath = intent.getStringExtra("VIDEO_URL");
				videoPath = filepath;
				// The previous thumbnail bitmap is recycled before it is replaced, releasing its
				// pixel memory; a failure here is only logged.
				if(thumbnail!= null && !thumbnail.isRecycled()){
					try {
						thumbnail.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// ThumbnailUtils.createVideoThumbnail returns null when it cannot decode the file;
				// createVideoView then leaves the tile without a bitmap.
				thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
				showImages(new String[]{videoPath});
			}
		}else if(requestCode == 1235){
			
			if(resultCode == RESULT_OK){
				String filepath = intent.getStringExtra("path");
				videoPath = filepath;
				if(thumbnail!= null && !thumbnail.isRecycled()){
					try {
						thumbnail.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The recorder result may carry no path, in which case videoPath becomes null and
				// no tile is added.
				if(filepath!=null){
					thumbnail = ThumbnailUtils.createVideoThumbnail(filepath, MediaStore.Video.Thumbnails.MINI_KIND);
					showImages(new String[]{videoPath});
				}
			}
		}
	}

	@Override
	protected void initData() {
		
	
	}
	
	@Override
	protected void initPager() {
		
		// The span draws an 18dp pencil icon in place of the seven "<image>" placeholder
		// characters at the start of the hint.
		DynamicDrawableSpan drawableSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
		    @Override
		    public Drawable getDrawable() {
		        Drawable d = FieldAddActivity.this.getResources().getDrawable(R.drawable.imput_icon_pancle);
		        d.setBounds(0, 0, DensityUtils.dip2px(FieldAddActivity.this, 18), DensityUtils.dip2px(FieldAddActivity.this, 18));
		        return d;
		    }
		};
		SpannableStringBuilder spanStr = new SpannableStringBuilder();
		spanStr.append("<image>");
		spanStr.append(getResources().getString(R.string.what_are_you_thinking_now));
		spanStr.setSpan(drawableSpan, 0, "<image>".length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentEdit.setHint(spanStr);
		// Puts the cursor after any existing text.
		contentEdit.setSelection(contentEdit.getText().length());
		
		checkCurrentPosition();
		fragments.clear();
		// Builds one page per card; addWhatsUpsPost later reads the pager's current index against
		// this same list.
		for(int i=0;i<getBizcards().size();i++){
			fragments.add(CardFragment2.newInstance(this, i, getBizcards().get(i))); 
		}
		
		IndicatorPagerAdapter mAdapter = new IndicatorPagerAdapter(getSupportFragmentManager(), fragments);
		bizCardPager.setAdapter(mAdapter);
		pageIndicator.setViewPager(bizCardPager);
		
		// With zero or one card there is nothing to page, so the dots are hidden.
		if(fragments.size()<=1){
			pageIndicator.setVisibility(View.GONE);
		}else {
			pageIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The edge set here only applies until the first touch, because dispatchTouchEvent resets
		// it on every event.
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		getSwipeBackLayout().setEdgeSize(metric.widthPixels/2);
		// The current time in milliseconds as a decimal string gives each opened screen its own
		// id.
		uploadId = System.currentTimeMillis()+"";
	}
	//---------------------create message--------------------
	
	private com.zalrotra.bluebean.entity.im.Message buildVideoMessage(String text,VideoProxy videoProxy){
		// Returns null unless the trimmed text is non-empty or a video is given. Only trailing
		// newlines are removed from the stored text, so "  hi\n\n" is kept as "  hi".
		com.zalrotra.bluebean.entity.im.Message param = new com.zalrotra.bluebean.entity.im.Message();
		boolean success = false;
		if(text!=null){
			text = removeEnter(text);
			if(!TextUtils.isEmpty(text.trim())){
				param.setTextMsg(text);
				success = true;
			}
		}
		
		if(videoProxy!=null){
			param.setVideo(videoProxy);
			success = true;
		}
		
		if(!success){
			
			param = null;
		}
		return param;
	}
	/**
	 * Returns null for blank text, which addWhatsUpsPost turns into the empty-result toast.
	 */
	private com.zalrotra.bluebean.entity.im.Message buildTextMessage(String text){
		com.zalrotra.bluebean.entity.im.Message param = new com.zalrotra.bluebean.entity.im.Message();
		boolean success = false;
		if(text!=null){
			text = removeEnter(text);
			if(!TextUtils.isEmpty(text.trim())){
				param.setTextMsg(text);
				success = true;
			}
		}
		
		if(!success){
			
			param = null;
		}
		return param;
	}
	
	/**
	 * A non-null list counts as content even when it is empty, so a message is returned without
	 * text.
	 */
	private com.zalrotra.bluebean.entity.im.Message buildMessageWithImages(String text,List<PhotoProxy> imglist){
		com.zalrotra.bluebean.entity.im.Message param = new com.zalrotra.bluebean.entity.im.Message();
		boolean success = false;
		if(text!=null){
			text = removeEnter(text);
			if(!TextUtils.isEmpty(text.trim())){
				param.setTextMsg(text);
				success = true;
			}
		}
		
		if(imglist!=null){
			param.setAttachments(imglist);
			success = true;
		}
		
		if(!success){
			
			param = null;
		}
		return param;
	}
	
	
	/**
	 * Runs off the UI thread, and the serial key queues these calls one after another. An empty or
	 * null list posts text only. More than one path goes up in a single request, and one path goes
	 * up on its own. Any failure clears submitting, hides the overlay, toasts and returns without
	 * posting.
	 */
	@Background(id="image_update",serial = "imgae")
	protected void sendImageMessage(List<String> listimg){
		
		if(listimg!=null&&!listimg.isEmpty()){
			List<PhotoProxy> proxies = null;
			// The batch request holds one part per file, keyed "photo0", "photo1" and so on.
			if(listimg.size()>1){
				imageBeginLoading(1);
				List<InputStream> streams = new ArrayList<InputStream>();
				try {
					Map<String, TypedOutput> args = new HashMap<String,TypedOutput>();
					for(int i=0;i<listimg.size();i++){
						File file = new File(listimg.get(i));
						if(file!=null){
							String filePath = listimg.get(i);
							// resizePictureDegree returns a rewritten file, and that file's path,
							// not the picked one, is what gets uploaded.
							filePath = ImageFileUtils.resizePictureDegree(filePath, true).getAbsolutePath();
							String mimeType = UriUtils.getMimeType(filePath, this);
							final InputStream stream = UriUtils.getInputStreamFromUriString(filePath, this);
							streams.add(stream);
							TypedOutput req = new PhotoTypedOutput(stream, mimeType, null);
							args.put("photo"+i, req);
						}
					}
					// Step 2 is shown only once every stream is prepared, just before the network
					// call.
					imageBeginLoading(2);
					proxies = apiExecutor.executeImage(ImageUperClient.class).getProxyFromListImage(args);
				} catch (Exception e) {
					e.printStackTrace();
					submitting = false;
					imageBeginLoading(0);
					toast(getString(R.string.load_img_failed_tip));
					return;
				} finally {
					// Each opened stream is closed whether the upload succeeded or threw; close
					// errors are only logged.
					for(InputStream s : streams){
						try {
							if(s!=null)
								s.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}else {
				// This loop runs at most once, since this branch is reached only for a single
				// path.
				for(int i=0;i<listimg.size();i++){
					imageBeginLoading(1);
					File file = new File(listimg.get(i));
					if(file!=null){
						String filePath = listimg.get(i);
						filePath = ImageFileUtils.resizePictureDegree(filePath, true).getAbsolutePath();
						PhotoProxy singleresult = null;
						try {
							String mimeType = UriUtils.getMimeType(filePath, this);
							final InputStream stream = UriUtils.getInputStreamFromUriString(filePath, this);
							TypedOutput req = new PhotoTypedOutput(stream, mimeType, null);
							
							
							imageBeginLoading(2);
							
							
							singleresult = apiExecutor.executeImage(ImageUperClient.class).getProxyFromImage(req);
							proxies = new ArrayList<PhotoProxy>();
							proxies.add(singleresult);
						} catch (Exception e) {
							e.printStackTrace();
							submitting = false;
							imageBeginLoading(0);
							toast(getString(R.string.load_img_failed_tip));
							return;
							
						}
					}
				}
			}
			// Without uploaded photos the post falls back to a text-only message.
			if(proxies!=null){
				addWhatsUpsPost(buildMessageWithImages(contentEdit.getText().toString(), proxies));
			}else {
				addWhatsUpsPost(buildTextMessage(contentEdit.getText().toString()));
			}
		}else {
			// With no images the overlay skips straight to the updating text.
			imageBeginLoading(2);
			addWhatsUpsPost(buildTextMessage(contentEdit.getText().toString()));
		}
		
	}
	
	
	/**
	 * A null message means there was nothing to send. The post goes to the card at the pager's
	 * current index; an exception there, including an out-of-range index, only clears submitting.
	 * The finally block hides the overlay in every case, and only a non-null result is cached and
	 * returned.
	 */
	@Background
	protected void addWhatsUpsPost(com.zalrotra.bluebean.entity.im.Message message){
		
		if(message==null){
			toast(getString(R.string.empty_result));
			
			submitting = false;
			imageBeginLoading(0);
			return;
		}
			
		WhatsUpProxy result = null;
		try {
			result = apiExecutor.executeNormal(AddWhatsUpPostClient.class).addWhatsup(getBizcards().get(bizCardPager.getCurrentItem()).getId(), message);
		} catch (Exception e) {
			submitting = false;
			e.printStackTrace();
		}finally {
			imageBeginLoading(0);
			if(result!=null){
				Bundle bundle = new Bundle();
				try {
					// A cache write failure is logged and does not stop the result from being
					// returned.
					WhatsUpProxyCache.updateWhatsUpProxy(getDatabase(), result);
				} catch (CouchbaseLiteException e) {
					e.printStackTrace();
				}
				bundle.putSerializable("ADDRESULT", result);
				// The intent is never started here; setResult uses it only to carry the
				// "ADDRESULT" extra back to the caller.
				Intent intent = new Intent(this, AllFieldActivity.class).putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				
			}
		}
		
	}
	
	

	private void addImage(String str){
		
		// Tiles are inserted at index 0, so the newest photo shows first and the layout's last
		// child stays at the end.
		if(imagePaths.size()<9){
			imagePaths.add(str);
			imageFlowLayout.addView(createImageView(str), 0);
		}else {
			Toast.makeText(this, getString(R.string.image_limit_nine), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Replaces the whole selection, and a null array clears it. The layout's last child is never
	 * removed. Each item is inserted at index 0, so ["a","b"] shows as b, a and then the kept
	 * child.
	 */
	private void showImages(String[] list1) {
		if(list1==null){
			list1 = new String[0];
		}
		imagePaths.clear();
		// A fresh map keeps old tiles, just removed from the layout, from being reused.
		viewCache = new HashMap<String, View>();
		while(imageFlowLayout.getChildCount()>1){
			imageFlowLayout.removeViewAt(0);
		}
		for(String item : list1){
			imagePaths.add(item);
			
			if(getIntent().getIntExtra("typeaaa", 321)==343){
				imageFlowLayout.addView(createVideoView(item), 0);
			}else 
				imageFlowLayout.addView(createImageView(item), 0);
		}
	}
	
	/**
	 * Returns the cached tile for a known path, or inflates one with a 100x100 Picasso preview.
	 * Tapping a tile removes its path, its view and its cache entry, so the next send leaves it
	 * out.
	 */
	private View createImageView(String str) {
		View imageView = null;
		if(str!=null){
			File file = new File(str);
			if(file!=null){
				if(viewCache.get(str)!=null){
					imageView = viewCache.get(str);
				}else {
					imageView = LayoutInflater.from(this).inflate(R.layout.field_image, null);
					imageView.setTag(str);
					Picasso.with(this).load(file).placeholder(R.drawable.create_pic).resize(100, 100).into((ImageView)imageView.findViewById(R.id.picid));
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							if(view.getTag()!=null&&view.getTag() instanceof String){
								String theurl = (String) view.getTag();
								imagePaths.remove(theurl);
								imageFlowLayout.removeView(view);
								viewCache.remove(theurl);
							}
						}
					});
					viewCache.put(str, imageView);
				}
			}
		}
		return imageView;
	}
	
	/**
	 * Same tile logic as createImageView, but it shows the stored thumbnail instead of loading the
	 * file.
	 */
	private View createVideoView(String str) {
		View imageView = null;
		if(str!=null){
			File file = new File(str);
			if(file!=null){
				if(viewCache.get(str)!=null){
					imageView = viewCache.get(str);
				}else {
					imageView = LayoutInflater.from(this).inflate(R.layout.field_image, null);
					imageView.setTag(str);
					
					if(thumbnail!=null&&!thumbnail.isRecycled())
						((ImageView) imageView.findViewById(R.id.picid)).setImageBitmap(thumbnail);
					imageView.setOnClickListener(new View.OnClickListener() {
						
						
						@Override
						public void onClick(View view) {
							if(view.getTag()!=null&&view.getTag() instanceof String){
								String theurl = (String) view.getTag();
								imagePaths.remove(theurl);
								imageFlowLayout.removeView(view);
								viewCache.remove(theurl);
								// Clearing videoPath makes the send button fall back to the
								// text-only check.
								videoPath = null;
							}
						}
					});
					viewCache.put(str, imageView);
				}
			}
		}
		return imageView;
	}
	
	/**
	 * Starts at -1 so the first step 1 or 2 always sets its text.
	 */
	private int currentStatus = -1;
	@Background(id="videotest")
	protected void videoUpdateWithoutCompress(String uri){
		Context context = getApplicationContext();
		String fileurl = uri;
		try {
			new URL("http://video.sample-host.example");
		} catch (Exception e) {
			return;
		}
		
		if(uri==null)
			toast("empty fileuri");
		else {
			File file = new File(fileurl);
			if(file!=null&&file.exists()){
				videoStaring();
				final UploadRequest request = new UploadRequest(this, uploadId, "http://video.sample-host.example:9000/files/bin");
				request.addFileToUpload(file.getPath(), "video", "test", "video/mp4");
				request.addHeader("token", AppGlobals.getTOKEN(context));
				request.addHeader("version", AppGlobals.getVERSION(context));
				request.addHeader("Device-ID",AppGlobals.getDEVICE_ID(context));
		        request.addHeader("Device-Type", "Android");
		        request.addHeader("Prod-Code", "MBC");
				request.setNotificationConfig(R.drawable.launcher_icon, getString(R.string.app_name), getString(R.string.video_updating), getString(R.string.video_update_success), getString(R.string.video_update_failed), false);
				try {
					
					UploadService.startUpload(request); 
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				toast("no file");
			}
		}
	}
	
	@Background(id="videotest")
	protected void videoUpdateWithoutCompress(Uri uri){
		Context context = getApplicationContext();
		String fileurl = FilePathUtils.getPath(this, uri);
		if(fileurl==null) 
			fileurl = uri.getPath();
		try {
			new URL("http://video.sample-host.example");
		} catch (Exception e) {
			return;
		}
		
		if(uri==null)
			toast("empty fileuri");
		else {
			File file = new File(fileurl);
			if(file!=null&&file.exists()){
				videoStaring();
				final UploadRequest request = new UploadRequest(this, uploadId, "http://video.sample-host.example:9000/files/bin");
				request.addFileToUpload(file.getPath(), "video", "test", "video/mp4");
				request.addHeader("token", AppGlobals.getTOKEN(context));
				request.addHeader("version", AppGlobals.getVERSION(context));
				request.addHeader("Device-ID",AppGlobals.getDEVICE_ID(context));
		        request.addHeader("Device-Type", "Android");
		        request.addHeader("Prod-Code", "MBC");
				request.setNotificationConfig(R.drawable.launcher_icon, getString(R.string.app_name), getString(R.string.video_updating), getString(R.string.video_update_success), getString(R.string.video_update_failed), false);
				try {
					UploadService.startUpload(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				toast("no file");
			}
		}
	}
	
	
	
	/**
	 * Set from the chooser or recorder result and cleared when its tile is tapped; null means no
	 * video is selected.
	 */
	private String videoPath = null;
	/**
	 * Thumbnail of the selected video; recycled before it is replaced.
	 */
	private Bitmap thumbnail = null;
	
	/**
	 * Can be called from background methods because it runs on the UI thread. Reusing sharedToast
	 * makes each new message replace the one on screen, and empty strings are ignored.
	 */
	@UiThread
	protected void toast(String string) {
		if(!TextUtils.isEmpty(string)){
			sharedToast.setText(string);
			sharedToast.show();
		}
	}
	
	@Background(id="videotest")
	protected void videoTestUpdate(String uri){
		
		if(TextUtils.isEmpty(uri)){
			toast(getResources().getString(R.string.error_file_not_found));
			return;
		}
		
		String fileurl = uri;
		try {
			new URL("http://video.sample-host.example");
		} catch (Exception e) {
			return;
		}
		
		if(uri==null)
			toast("出错,未找到文件");
		else {
			File file = new File(fileurl);
			if(file!=null&&file.exists()){
				videoStaring();
				File tmpcompressfile = new File(videoFilePath);
				
				CompressedVideoIntentService.startFieldCompressed(this,file,tmpcompressfile,uploadId);
				
			}else {
				toast(getResources().getString(R.string.error_file_not_found));
			}
		}
	}
	
	/**
	 * Runs only when the activity handles orientation changes itself; the title bar is hidden in
	 * landscape and shown again in portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			titleView.setVisibility(View.VISIBLE);
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleView.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Only trailing "\n" characters are removed; "\r" and spaces stay. For example, "a\n\n"
	 * becomes "a", and "\n" becomes "".
	 */
	public String removeEnter(String text) {
		if(text==null||text.equals("")){
			return "";
		}
		// strip trailing line breaks; stop once the text is empty
		while(!text.isEmpty() && text.lastIndexOf("\n")==text.length()-1){
			text = text.substring(0, text.lastIndexOf("\n"));
		}
		return text;
	}
}
