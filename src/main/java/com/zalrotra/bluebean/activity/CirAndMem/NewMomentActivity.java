/*
 * Runs the screen that creates a new circle: the user names it, may attach a banner image from the
 * gallery or camera, may pick people, and then submits. afterInit prepares two temp-file URIs
 * under tempDir and may seed selectedAdapter from the launching intent. The image dialog starts
 * the gallery or camera, and onActivityResult routes each result, through the cropper when needed,
 * until a JPEG is saved into bannerFile and shown as the background of addImgView. The finish
 * button posts the name and bannerFile. A response with code 0 then posts the selected people's
 * ids to an invite endpoint keyed by the returned meeting id.
 */
package com.zalrotra.bluebean.activity.CirAndMem;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.contactpicker.ContactPickerActivity;
import com.zalrotra.bluebean.adapter.SelectedContactAdapter;
import com.zalrotra.bluebean.entity.CircleProxy;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.entity.SimpleCircleProxy;
import com.zalrotra.bluebean.entity.ThinEmployee;
import com.zalrotra.bluebean.entity.TriIdsAndContactProxys;
import com.zalrotra.bluebean.entity.im.TriIds;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.RequestParams;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.FilePathUtils;
import com.zalrotra.bluebean.utils.ImageSaver;
import com.zalrotra.bluebean.utils.JsonUtils;
import com.zalrotra.bluebean.widget.BottomListPopup;
import com.zalrotra.bluebean.widget.HorizontalListView;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;
import com.zalrotra.bluebean.widget.swipe.SwipeBackLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewMomentActivity extends SwipeBackActivity{

	private EditText nameEdit;
	private TextView addImgView;
	/**
	 * Both are file URIs in tempDir, set in afterInit. The camera and the old gallery path write
	 * to cameraUri, and cropImage always writes to cropUri. If tempDir cannot be created, they
	 * stay null and the activity finishes.
	 */
	private Uri cameraUri, cropUri;
	/**
	 * Holds the most recently saved banner image. Each new pick replaces it, and it is attached to
	 * the create request only when non-null.
	 */
	private File bannerFile = null;
	private BottomListPopup popup = null;
	private List<String> photos = new ArrayList<>();
	private static final String rootDir = Environment.getExternalStorageDirectory().toString(); 
	private static final String tempDir = rootDir + File.separator + "redbean" + File.separator; 
	private SwipeBackLayout swipeLayout;
	private HorizontalListView photoGrid;
	private SelectedContactAdapter selectedAdapter;
	private ImageView addButton;
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) { 
		// Compares the touch point against the on-screen bounds of photoGrid. Inside those bounds,
		// the swipe-back edge shrinks to 20 pixels, so only a drag starting at the edge begins a
		// swipe and other drags reach the list. Anywhere else, the edge spans the whole screen
		// width. The comparisons are strict, so a touch exactly on the border counts as outside.
		Rect r = new Rect();
		photoGrid.getGlobalVisibleRect(r);
        // 当触控位置在图片选择区域之外是才设置允许滑动关闭界面
        if(ev.getX() > r.left && ev.getX() < r.right 
        		&& ev.getY() > r.top && ev.getY() < r.bottom){
			swipeLayout.setEdgeSize(20);
		}else{
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			swipeLayout.setEdgeSize(metric.widthPixels);
		}
		return super.dispatchTouchEvent(ev);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeLayout = getSwipeBackLayout();
		swipeLayout.setEdgeTrackingEnabled(1);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Starts with a full-width edge, so a swipe from anywhere closes the screen until a touch
		// inside photoGrid narrows it.
		swipeLayout.setEdgeSize(metric.widthPixels);
	}
	@Override
	protected void initData() {
		// initBodyViews looks up its views in this layout.
		setContentView(R.layout.activity_newmoments);
	}

	@Override
	protected void bindTopBar() {
		titleText.setText(R.string.T_create_moments);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.finish));
	}

	@Override
	protected void initBodyViews() {
		nameEdit = (EditText) findViewById(R.id.moments_name);
		addImgView = (TextView) this.findViewById(R.id.add_img);
		photoGrid = (HorizontalListView) findViewById(R.id.photogrida);
		addButton = (ImageView) findViewById(R.id.ivadd);
	}

	@Override
	protected void bindListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
		
		rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
            	
            	// A name of only whitespace is rejected here, but buildMomentProxy sends the
            	// untrimmed text.
            	if (nameEdit.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(NewMomentActivity.this, getString(R.string.please_input_name_for_circle), Toast.LENGTH_LONG).show();
                    return;
                }
            	
            	RequestParams mRequestParams = new RequestParams();
            	// The JSON carries only the circle name, because buildMomentProxy sets nothing
            	// else on the proxy.
            	mRequestParams.put("jsonData", JsonUtils.creatJsonString(new SimpleCircleProxy(buildMomentProxy())));
            	if (bannerFile != null)
                {
                    try {
                    	
                        // If the file cannot be opened, the exception is logged and the request
                        // goes out without a banner.
                        mRequestParams.put("listBanner", bannerFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            	
            	// The flag is written before the request is sent, so it is set whatever the server
            	// answers.
            	getSharedPreferences("BeanCofig", Context.MODE_PRIVATE).edit().putBoolean("isNewMonment", true).commit();
            	
            	HttpManager.getInstance(NewMomentActivity.this).post(NewMomentActivity.this, "https://app.example:9443/mybiz/circles/MBAddCircle", mRequestParams, new ResponseHandler(String.class) {
            		@Override
            		public void onStart() {
            			super.onStart();
            			showLoadingDialog(getResources().getString(R.string.T_building), NewMomentActivity.this);
            		}
            		@Override
            		public void onSuccess(Object obj) {
            			super.onSuccess(obj);
            			String result = (String) obj;
            			try {
            				JSONObject biz = new JSONObject(result);
            				// getInt throws if "code" is missing, and the catch below then closes
            				// the dialog. optString gives an empty string when "errorreason" is
            				// absent.
            				int code = biz.getInt("code");
            				String error = biz.optString("errorreason");
            				if (code == 0) {
            					String str = biz.getString("result");
            					final CircleProxy circle = JsonUtils.getBean(str, CircleProxy.class);
                            	Toast.makeText(NewMomentActivity.this, getResources().getString(R.string.T_addsuccess), Toast.LENGTH_SHORT).show();
                            	
                            	TriIdsAndContactProxys tacp = new TriIdsAndContactProxys();
                            	// Clears the photo on each profile object the adapter returns
                            	// before they are serialized into the invite payload.
                            	List<LocalContactProxy> contacts = selectedAdapter.getTemp();
                            	for (LocalContactProxy cp : contacts) {
									if (cp.getProfile() != null) {
										cp.getProfile().setPhoto(null);
									}
								}
                            	tacp.setContactProxys(contacts);
                            	List<String> slim = new ArrayList<>();
                            	for (ContactSlim sc : selectedAdapter.getTempslim()) {
									slim.add(sc.getcId());
								}
                            	List<String> emp = new ArrayList<>();
                            	for (ThinEmployee te : selectedAdapter.getTempemp()) {
									emp.add(te.getId());
								}
                            	List<String> mem = new ArrayList<>();
                            	for (MemberSlim tm : selectedAdapter.getTempthin()) {
                            		mem.add(tm.getmId());
								}
                            	// The constructor takes the lists in this order: employee ids,
                            	// member ids, then ContactSlim ids.
                            	TriIds triIds = new TriIds(emp, mem, slim);
                            	tacp.setTriIds(triIds);
                            	
                            	
                            	// Sends the invite as a JSON body to a path ending in the new
                            	// circle's meeting id. A success toast appears only when the
                            	// reply's code is 0.
                            	HttpManager.getInstance(NewMomentActivity.this).postJson(NewMomentActivity.this, "https://app.example:9443/mybiz/circles/MBInviteContactsNew/"+circle.getMeetingId(), JsonUtils.creatJsonString(tacp), new ResponseHandler(String.class) {
                                	
									@Override
									public void onSuccess(Object obj) {
										super.onSuccess(obj);
										String str = (String) obj;
										if (JsonUtils.getCode(str) == 0) {
											// Uses the application context because finish() is
											// called right after this request is started, so the
											// activity may already be gone.
											Toast.makeText(getApplicationContext(), getResources().getString(R.string.T_contacted), Toast.LENGTH_SHORT).show();
										}
									}
									
									@Override
									public void onFail(Object obj) {
										super.onFail(obj);
										handleExpection((AppException) obj);
									}
									
									@Override
									public void onEnd() {
										super.onEnd();
										closeLoadingDialog();
									}
								});
                            	
                                // The dialog closes and the screen finishes without waiting for
                                // the invite reply.
                                closeLoadingDialog();
                                	// When launched with an "add_from_box" extra, CircleActivity
                                	// is brought up with a slide animation before this screen
                                	// finishes.
                                	if (getIntent().getExtras() != null
                                        && getIntent()
                                        .getExtras()
                                        .getSerializable(
                                                "add_from_box") != null)
                                {
                                	Intent intentw = new Intent(NewMomentActivity.this, CircleActivity.class);
                                	intentw.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intentw);
                                    overridePendingTransition(R.anim.push_left_in,
        							R.anim.push_left_out);
                                }
                            	finish();
            				} else {
            					closeLoadingDialog();
            					Toast.makeText(NewMomentActivity.this, error, Toast.LENGTH_SHORT).show();
            				}
            			} catch (Exception e) {
            				closeLoadingDialog();
            				e.printStackTrace();
            			}
            		}
            		@Override
            		public void onFail(Object obj) {
					super.onFail(obj);
					closeLoadingDialog();
					handleExpection((AppException) obj);
            		}
            	});
                
                
            }
        });
		
		addImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				            	
            	AlertDialog.Builder builder = new AlertDialog.Builder(
            			NewMomentActivity.this);
            	builder.setTitle(getString(R.string.HSTR_SET_PHOTO));
            	String[] array=getResources().getStringArray(R.array.upload_img_froms);
            	builder.setItems(array, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
            			// Index 0 of the array opens the gallery and index 1 the camera. Any other
            			// index does nothing.
            			switch (which) {
            			case 0:
            				openGallery();
            				break;
            			case 1:
            				openCamera();
            				break;
            			default:
            				break;
            			}
            		}
            		
            	});
            	builder.show().setCanceledOnTouchOutside(true);
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the current selection so the picker can show it again. Contacts are sent
				// as their native record ids, and the result comes back as request 10.
				Intent intent = new Intent(NewMomentActivity.this, ContactPickerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle b = new Bundle();
      			b.putSerializable("resultslim", selectedAdapter.getTempslim());
      			b.putSerializable("resultemp", selectedAdapter.getTempemp());
      			b.putSerializable("resultmem", selectedAdapter.getTempthin());
      			intent.putExtras(b);
      			intent.putExtra("status", 23);
      			ArrayList<String> send = new ArrayList<String>();
      			for (LocalContactProxy cp : selectedAdapter.getTemp()) {
      				send.add(cp.getNativeRecordId());
				}
      			intent.putStringArrayListExtra("oldcontact", send);
      			
      			startActivityForResult(intent, 10);
			}
		});
		
		photoGrid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hiddenKb(v);
			}
		});
	}

	@Override
	protected void initFragments() {

	}

	@Override
	protected void afterInit() {

		// Without a usable temp folder, no camera or crop target exists, so the screen closes.
		if(isFolderExists(tempDir)){
			cameraUri = Uri.fromFile(new File(tempDir, "imagetemp.jpg"));
			cropUri = Uri.fromFile(new File(tempDir, "imagetemp2.jpg"));
		}else{
			finish();
		}
		selectedAdapter = new SelectedContactAdapter(this);
		photoGrid.setAdapter(selectedAdapter);
		if (getIntent().getExtras() != null) {
			@SuppressWarnings("unchecked")
			List<ContactSlim> mSlim = (List<ContactSlim>) getIntent().getExtras()
          			.getSerializable("add_from_box");
 			// Only ContactSlim entries come from the launching intent. The other three kinds are
 			// passed as null.
 			selectedAdapter.dealPerson(mSlim, null, null ,null);
		}
		updateAddButton();
	}
	
	/**
	 * 更新添加按钮图标的显示状态
	 */
	private void updateAddButton() {
		
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 55 dp to pixels with rounding. At density 2.0, d is 110, so on a
		// 1080-pixel-wide screen the button shows once there are 10 items (1100 > 1080) and hides
		// at 9 (990).
		int d = (int) ((55) * scale + 0.5f);
		if (selectedAdapter.getCount() * d > getResources().getDisplayMetrics().widthPixels) {
			addButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.GONE);
		}
	}

	private void openCamera() {
		// The camera writes the full-size photo to cameraUri instead of returning it in the
		// result, which is why case 5 reads from that file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, 5);
	}
	
	/**
	 * 打开相册
	 */
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "false");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("scale", true);
        // 是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", false);
        // 返回Uri路径, 不需要在return-data中返回了
        intent.putExtra("output", cameraUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        // API 19 and later return document-style URIs and are handled by case 17. Older versions
        // go to case 7, which reads cameraUri.
        if (Build.VERSION.SDK_INT >= 19 ) {
        	startActivityForResult(intent, 17);
        } else {
        	startActivityForResult(intent, 7);
        }
	}
	
	@TargetApi(19)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, including a cancelled contact picker, so
		// updateAddButton then does not run.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			case 5:// 拍照
				if (resultCode == RESULT_OK) {
					// readPictureDegree saves its output as imagetemp.jpg in tempDir, the same
					// file cameraUri points to. The photo is rewritten rotated and scaled down
					// before it goes to the cropper, whose result arrives as request 6.
					readPictureDegree(cameraUri.getPath());
					cropImage(cameraUri, 600, 600, 6);
				}
				break;
			  case 6://裁剪完成
	                if (resultCode == RESULT_OK && null != cropUri)
	                {
	                    // Decodes the cropped file, saves a copy under mybiz/Camera on external
	                    // storage with a millisecond timestamp name, then decodes that saved copy
	                    // for display.
	                    Bitmap bm = decodeBitmap(cropUri);
	                    String strloc = Environment.getExternalStorageDirectory().getAbsolutePath()
	                            + "/mybiz/Camera";
	                    String strname = String.valueOf(System.currentTimeMillis()) + ".jpg";
	                    
	                    bannerFile = ImageSaver.savePhotoToSDCard(strloc,
	                            strname, bm);
	                    Uri imUri = Uri.fromFile(new File(strloc, strname));
	                    Bitmap b = decodeBitmap(imUri);
	                    BitmapDrawable bd = new BitmapDrawable(getResources(),
	                            b);
	                    // setBackground exists only from API 16. Older versions use
	                    // setBackgroundDrawable.
	                    if (Build.VERSION.SDK_INT >= 16)
	                    {
	                        addImgView.setBackground(bd);
	                    }
	                    else
	                    {
	                        addImgView.setBackgroundDrawable(bd);
	                    }
					}
	                break;
			case 7:
				if (resultCode == RESULT_OK && null != cameraUri) {
				
					Bitmap bm = decodeBitmap(cameraUri);
					if (null != bm)
                    {
                        String strloc = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/mybiz/Camera";
                        String strname = String.valueOf(System.currentTimeMillis()) + ".jpg";
                        
                        bannerFile = ImageSaver.savePhotoToSDCard(strloc,
                                strname, bm);
                        Uri imUri = Uri.fromFile(new File(strloc, strname));
                        Bitmap b = decodeBitmap(imUri);
                        BitmapDrawable bd = new BitmapDrawable(getResources(),
                                b);
                        if (Build.VERSION.SDK_INT >= 16)
                        {
                            addImgView.setBackground(bd);
                        }
                        else
                        {
                            addImgView.setBackgroundDrawable(bd);
                        }
                    }
				}
				break;
				
			case 10:
				if (resultCode == RESULT_OK) {
					// The picker returns all four lists. The casts are unchecked, and dealPerson
					// merges the lists into the adapter.
					Bundle b = data.getExtras();
					List<ContactSlim> slist = (List<ContactSlim>) b.getSerializable("resultslim");
					List<ThinEmployee> elist = (List<ThinEmployee>) b.getSerializable("resultemp");
					List<MemberSlim> mlist = (List<MemberSlim>) b.getSerializable("resultmem");
					List<LocalContactProxy> clist = (List<LocalContactProxy>) b.getSerializable("resultcontact");
					selectedAdapter.dealPerson(slist, elist, mlist, clist);
					selectedAdapter.notifyDataSetChanged();
				}
				updateAddButton();
				break;
				
			// If the picked URI cannot be resolved to a file path, nothing is selected. Document
			// URIs are cropped through the resolved file URI, old media URIs are cropped directly,
			// other picked URIs are decoded directly, and a result without a URI is read from cameraUri.
			case 17:
				if (resultCode == RESULT_OK && null != cameraUri) {
				if (data != null && data.getData() != null) {
					
					Uri u = null;
					Bitmap bm = null;
					try {
						u =Uri.fromFile(new File(FilePathUtils.getPath(this, data.getData()))) ;
					} catch (Exception e) {

						break;
					}
					if (DocumentsContract.isDocumentUri(this, data.getData())) {
						cropImage(u, 600, 600, 6);
					} else if (FilePathUtils.isOldMedia(data.getData())) 
					{
						cropImage(data.getData(), 600, 600, 6);
					}
					else
					{
						bm = decodeBitmap(data.getData());
					}
					
						if (null != bm)
	                    {
	                        String strloc = Environment.getExternalStorageDirectory().getAbsolutePath()
	                                + "/mybiz/Camera";
	                        String strname = String.valueOf(System.currentTimeMillis()) + ".jpg";
	                        
	                        bannerFile = ImageSaver.savePhotoToSDCard(strloc,
	                                strname, bm);
	                        Uri imUri = Uri.fromFile(new File(strloc, strname));
	                        Bitmap b = decodeBitmap(imUri);
	                        BitmapDrawable bd = new BitmapDrawable(getResources(),
	                                b);
	                        addImgView.setBackground(bd);
	                    }
				}else {
					Bitmap bm = decodeBitmap(cameraUri);
					
					if (null != bm)
                    {
                        String strloc = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/mybiz/Camera";
                        String strname = String.valueOf(System.currentTimeMillis()) + ".jpg";
                        
                        bannerFile = ImageSaver.savePhotoToSDCard(strloc,
                                strname, bm);
                        Uri imUri = Uri.fromFile(new File(strloc, strname));
                        Bitmap b = decodeBitmap(imUri);
                        
                        BitmapDrawable bd = new BitmapDrawable(getResources(),
                                b);
                        addImgView.setBackground(bd);
                    }
				}
				}
				break;
			default:
				break;
			}
		}
	}

    // 裁剪图片
    private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Uses the system crop action. The result is always written to cropUri whatever the input
        // URI is, and 30:30 gives a square crop. For input URIs whose text contains "media", the
        // cropper is also asked to return the bitmap data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 30);
        intent.putExtra("aspectY", 30);
        
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("output", cropUri); // 专入目标文件
        if (uri.toString().contains("media")) 
        {
        	intent.putExtra("return-data", true);
		} else 
		{
			intent.putExtra("return-data", false);
		}
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }
	
	private Bitmap decodeBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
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
     * 判断文件夹是否存在,如果不存在则创建文件夹 
     * @param strFolder 文件夹路径
     */  
    public boolean isFolderExists(String strFolder){
      File file = new File(strFolder); 
   
      // An existing path counts as success even if it is a plain file. Otherwise the result is
      // whether mkdirs managed to create the folder.
      if (!file.exists()) 
      { 
          if (file.mkdirs()) { 
              return true; 
          }
          else 
          { 
              return false; 
          } 
      } 
      return true; 
    } 
    
    /** 
     * 读取照片的旋转角度, 并将旋转缩放后的图片保存为临时文件 
     *  
     * @param path 
     *            照片路径 
     * @return 角度 
     */  
    public static int readPictureDegree(String path) {  
        // Returns 0 without touching the file when the EXIF orientation is normal, unknown, or
        // unreadable. Only 90, 180 and 270 degrees lead on to the rewrite below.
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
                         return 0;  
                 }  
         } catch (IOException e) {  
                 e.printStackTrace();  
                 return 0;  
         }  
         if (path != null) 
         {
	   	         	Bitmap bitmap = null;
	 	         try {
	 	        	 BitmapFactory.Options opts = new BitmapFactory.Options();
	 	        	 opts.inJustDecodeBounds = true;
	 	        	 BitmapFactory.decodeFile(path, opts);

	 	        	 // Samples down by width alone, and BitmapFactory rounds the value down to a
	 	        	 // power of two. For example, a width of 4000 gives ceil(11.1) = 12, rounded
	 	        	 // to 8, so a 4000x3000 image decodes at 500x375.
	 	        	 opts.inSampleSize = (int) Math.ceil(opts.outWidth / 360.f);
	 	        	 opts.inJustDecodeBounds = false;
	 	        	 opts.inPurgeable = true;
	 	        	bitmap=BitmapFactory.decodeFile(path,opts);
	 			} catch (Exception e) {
	 				e.printStackTrace();
	 			}
	 	         
		         // If the decode failed, degree is reset to 0 and nothing is saved.
		         if (bitmap != null) {
		        	 Matrix m = new Matrix();
	   	             int width = bitmap.getWidth();
	   	             int height = bitmap.getHeight();
	   	             m.setRotate(degree); // 旋转angle度
	   	             
	   	             int tempwidth = width;
	   	             int tempheight = height;
		        	 // Shrinks by 0.9 per step until both sides are at most 1000. For example, a
		        	 // 2400-pixel side goes 2160, 1944, 1749, 1574, 1416, 1274, 1146, 1031, 927,
		        	 // which takes nine steps and about 0.39 scale in total.
		        	 while (true) {
		        		 if (tempwidth <=1000 && tempheight<=1000) {
								break;
						}
		        		 m.postScale((float) 0.9, (float) 0.9);
		        		 tempwidth = tempwidth * 9/10;
		        		 tempheight = tempheight * 9/10;
					}
	   	             // Applies the rotation and all accumulated scale steps in one filtered pass
	   	             // over the whole decoded bitmap.
	   	             bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);// 从新生成图片
	   	          ImageSaver.savePhotoToSDCard(tempDir,
		                    "imagetemp.jpg", bitmap);
		         } else {
		        	 degree = 0;
		         }
         }
         return degree;  
     } 
    
    /**
     * Sets only the name, taken untrimmed from nameEdit.
     */
    private CircleProxy buildMomentProxy() {
		CircleProxy proxy = new CircleProxy();
		proxy.setMeetingName(nameEdit.getText().toString());
		return proxy;
	}
}
