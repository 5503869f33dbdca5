/*
 * Deprecated abstract activity that fixes the order of onCreate setup for screens with a top bar.
 * It runs data setup, looks up the four top-bar views by id, and then calls an abstract hook for
 * each later step, which every subclass must implement.
 */
package com.zalrotra.bluebean.activity.baseactivity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;

@Deprecated
public abstract class TopBackBaseActivity extends BaseFragmentActivity {
	protected ImageView backImage=null;
	protected TextView titleText=null;
	protected Button rightButton=null;
	protected ImageView rightImage=null;
	
	/**
	 * Each lookup needs a content view that is already set, or findViewById returns null for it.
	 */
	protected void findTopViews(){
		backImage=(ImageView) findViewById(R.id.back_top_imageView1);
		titleText=(TextView) findViewById(R.id.top_title_textView1);
		rightButton=(Button) findViewById(R.id.right_top_imageView1);
		rightImage=(ImageView) findViewById(R.id.right_top_imageView2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData runs before findTopViews, so a subclass sets its layout here.
		initData();
		findTopViews();
		bindTopBar();
		initBodyViews();
		bindListeners();
		initFragments();
		afterInit();
	}
	
	protected abstract void initData();
	
	protected abstract void bindTopBar();
	
	protected abstract void initBodyViews();
	
	protected abstract void bindListeners();
	
	protected abstract void initFragments();
	
	protected abstract void afterInit();
	
}
