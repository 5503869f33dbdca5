/*
 * Full-screen activity that shows one image, passed by "img_url" in the intent, and lets the user
 * pan and pinch-zoom it through the ImageView's image matrix. loadImage gets the bitmap on a
 * worker thread and posts it to a Handler. On the main thread, the Handler fits the image to the
 * screen width, centres it, and swaps the view switcher to the image. onTouch rebuilds
 * mCurrentMatrix from a snapshot taken when each gesture starts. constrainMatrix and centerImage
 * then clamp and recentre it before it is applied.
 */
package com.zalrotra.bluebean.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.baseactivity.BaseFragmentActivity;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.FileUtils;
import com.zalrotra.bluebean.utils.ImageSaver;

import java.io.File;
import java.io.IOException;

public class ImageZoomDialog extends BaseFragmentActivity implements  
OnClickListener, OnTouchListener
{
	private ImageView imageView;
	private Button zoomInButton, zoomOutButton;

	private Bitmap originalBitmap;
	/**
	 * mCurrentMatrix 当前的Matrix
	 */
	Matrix matrix = new Matrix(), mCurrentMatrix = new Matrix();

	/**
	 * Finger position at ACTION_DOWN; a drag translates by the distance from here.
	 */
	PointF start = new PointF();

	/**
	 * Pinch centre, kept as the pivot for the whole zoom gesture.
	 */
	PointF mid = new PointF();

	/**
	 * Finger spacing when the second finger went down; a pinch divides the current spacing by it.
	 */
	float oldDist = 1f;

	private ViewSwitcher viewSwitcher;
	private Bitmap scaledBitmap;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private int spareCounter = 0;

	DisplayMetrics displayMetrics;
	/**
	 * Smallest allowed scale, set by fitToScreen; it is 1 unless the bitmap is at least as wide as
	 * the screen.
	 */
	float minScale;
	
	int touchMode = NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);
		initViews();
		loadImage();
	}
	private void initViews() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		imageView = (ImageView) findViewById(R.id.imagezoomdialog_image);
		imageView.setOnTouchListener(this);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.alpha_disappear, 0 );
	}
	private void loadImage() {
		final String imgURL = getIntent().getStringExtra("img_url");
		final String ErrMsg = getString(R.string.msg_load_image_fail);
    	// Created in onCreate on the main thread, so handleMessage runs where views may be
    	// touched. Any message other than what == 1 with a bitmap shows the error toast and closes
    	// the activity.
    	final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1 && msg.obj != null){
					originalBitmap = (Bitmap) msg.obj;
					imageView.setImageBitmap(originalBitmap);
					// Order matters: fit first so minScale is known, then centre, then apply the
					// matrix.
					fitToScreen();
					constrainMatrix();
					imageView.setImageMatrix(mCurrentMatrix);
					viewSwitcher.showNext();
				}else{
					Toast.makeText(ImageZoomDialog.this, ErrMsg, Toast.LENGTH_LONG).show();	
					ImageZoomDialog.this.finish();
				}
			}
    	};
		// Lookup order: a cached copy in the app files directory, named from the URL; then imgURL
		// read as a local path; then the network, caching what it downloads.
		new Thread() {
			public void run() {
				Message msg = new Message();
				Bitmap bm = null;
				boolean imageNotFound;
				imageNotFound = true;
				//获取图片名
				String newFileName = FileUtils.getFileName(imgURL);
				try{
					if(imageNotFound == true){
						String filePath = getFilesDir() + File.separator + newFileName;
						//如果找到则使用
						File file = new File(filePath);
						if (file.exists()) {
							bm = ImageSaver.getBitmap(ImageZoomDialog.this.imageView.getContext(), newFileName);
						}else{
							file = new File(imgURL);
							if(file.exists()){
								bm = BitmapFactory.decodeFile(imgURL);
							}
						}	
					}
					// not available locally, fetch from the network and cache it
					if(bm == null){
						bm = ImageSaver.getNetBitmap(imgURL);
						if(bm != null){
							try {
								// A failed save is only logged; the downloaded bitmap is still
								// shown.
								ImageSaver.saveImage(ImageZoomDialog.this.imageView.getContext(),
					                    newFileName, bm);
							} catch (IOException e) {
								e.printStackTrace();
							}
							bm = ImageSaver.reDrawBitMap(ImageZoomDialog.this, bm);
						}
					}
					msg.what = 1;
					msg.obj = bm;
				}catch(AppException e){
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}

		}.start();
	}
	@Override
	public boolean onTouch( View v, MotionEvent event )
	{
		ImageView view = (ImageView) v;
		// Masking strips the pointer index, so a second finger arriving at any index matches
		// ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            matrix.set(mCurrentMatrix);
            start.set(event.getX(), event.getY());
            touchMode = DRAG;
        break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            // Under 10 px the fingers are too close for a useful base, and later newDist / oldDist
            // would swing wildly.
            if (oldDist > 10f) {
                matrix.set(mCurrentMatrix);
                midPoint(mid, event);
                touchMode = ZOOM;
            }
        break;
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_POINTER_UP:
	        touchMode = NONE;
	    break;
	    case MotionEvent.ACTION_MOVE:
	        // 单指移动逻辑
	        if (touchMode == DRAG) {
	            mCurrentMatrix.set(matrix);
	            mCurrentMatrix.postTranslate(event.getX() - start.x, event.getY()
	                    - start.y);
	        }
	        else if (touchMode == ZOOM) {
	            float newDist = spacing(event);
	            if (newDist > 10f) {
	                mCurrentMatrix.set(matrix);
	                // Example: fingers 100 px apart at the start and 150 px now gives tScale 1.5,
	                // applied around mid.
	                float tScale = newDist / oldDist;
	                mCurrentMatrix.postScale(tScale, tScale, mid.x, mid.y);
	            }                        
	        }
	    break;
	    }
	    // Runs on every event, including DOWN and UP, so the image snaps back inside the bounds as
	    // soon as the fingers lift.
	    constrainMatrix();
	    view.setImageMatrix(mCurrentMatrix);
	    return true; 
	}	
	/**
	 * Clamps scale only during a pinch, then always recentres. Below minScale the matrix is reset
	 * to a pure scale, and the recentre restores the position. Above 4x it falls back to the
	 * gesture's starting snapshot.
	 */
	private void constrainMatrix() {
		float[] values = new float[9];
		mCurrentMatrix.getValues(values);
		//image can never be smaller than if set to fitScreen
		if (touchMode == ZOOM) {
			if(values[Matrix.MSCALE_X] < minScale){
				mCurrentMatrix.setScale(minScale,minScale);
			}
			//image can not be zoomed in more than 4 times original size
			if(values[Matrix.MSCALE_X] > 4f){
				mCurrentMatrix.set(matrix);
			}
		}
		recenter();
	}
	/**
	 * Example: 1080 px screen and 2160 px bitmap gives minScale 0.5, so the image is halved. An
	 * 800 px bitmap keeps scale 1 and is not scaled.
	 */
	private void fitToScreen() {
		// first fit image to the screen
		if(originalBitmap.getWidth() >= displayMetrics.widthPixels){
			minScale = (float) displayMetrics.widthPixels/(float)originalBitmap.getWidth();
		}else{
			minScale = 1.0f;
		}
		if(minScale < 1.0){
			mCurrentMatrix.postScale(minScale, minScale);
		}
	}
	private void recenter() {
		centerImage(true,true);
	}
    /**
     * Maps the bitmap bounds through the current matrix. On an axis where the image is smaller
     * than the screen, it is centred. Where the image is larger, a gap at either edge is closed.
     * Example: screen height 1920, mapped height 1000 and top 100 give deltaY = 460 - 100 = 360.
     */
    protected void centerImage(boolean horizontal, boolean vertical) {
        Matrix m = new Matrix();
        m.set(mCurrentMatrix);
        RectF rect = new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;
        if (vertical) {
            int screenHeight = displayMetrics.heightPixels;
            if (height < screenHeight) {
                deltaY = (screenHeight - height) / 2 - rect.top;
            }
            else if (rect.top > 0) {
                deltaY = -rect.top;
            }
            else if (rect.bottom < screenHeight) {
                deltaY = screenHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int screenWidth = displayMetrics.widthPixels;
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            }
            else if (rect.left > 0) {
                deltaX = -rect.left;
            }
            else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }
        mCurrentMatrix.postTranslate(deltaX, deltaY);
    }
    /**
     * 触碰两点间距离
     * 
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
        // Needs at least two pointers in the event, which holds in ZOOM mode and at
        // ACTION_POINTER_DOWN.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    /**
     * 取手势中心点
     * 
     * @param point
     * @param event
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
	@Override
	public void onClick( View v )
	{
		if ( v == zoomInButton )
		{
			this.zoomIn();
		}
		else if ( v == zoomOutButton )
		{
			this.zoomOut();
		}
	}
	private void zoomOut()
	{
		int bitmapWidth = originalBitmap.getWidth();
		int bitmapHeight = originalBitmap.getHeight();

		// Scales the original bitmap each time rather than the last result, so repeated steps
		// don't lose quality; the factor compounds, 0.8 then 0.64.
		scaleX = ( float ) ( scaleX * 0.8 );
		scaleY = ( float ) ( scaleY * 0.8 );
		Matrix matrix = new Matrix();
		matrix.postScale( scaleX, scaleY );
		scaledBitmap = Bitmap.createBitmap( originalBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true );

		imageView.setImageBitmap( scaledBitmap );
	}

	private void zoomIn()
	{
		try
		{

			int bitmapWidth = originalBitmap.getWidth();
			int bitmapHeight = originalBitmap.getHeight();

			scaleX = ( float ) ( scaleX * 1.25 );
			scaleY = ( float ) ( scaleY * 1.25 );

			Matrix matrix = new Matrix();
			matrix.postScale( scaleX, scaleY );
			scaledBitmap = Bitmap.createBitmap( originalBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true );
			imageView.setImageBitmap( scaledBitmap );

		}
		catch ( Exception e )
		{

		}
	}

	

}
