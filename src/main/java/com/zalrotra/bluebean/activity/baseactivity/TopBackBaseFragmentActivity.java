/*
 * Abstract top-bar activity whose onCreate runs a fixed sequence: data setup, top-bar lookup,
 * top-bar binding, body views, listeners, fragments and a final hook. Every hook has an empty
 * default, so a subclass overrides only the steps it needs. The four top-bar fields stay null
 * until findTopViews runs, after initData.
 */
package com.zalrotra.bluebean.activity.baseactivity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;

public abstract class TopBackBaseFragmentActivity extends BaseFragmentActivity{

	protected ImageView backImage=null;
	protected TextView titleText=null;
	protected Button rightButton=null;
	protected ImageView rightImage=null;
	
	protected void findTopViews(){
		backImage=(ImageView) findViewById(R.id.back_top_imageView1);
		titleText=(TextView) findViewById(R.id.top_title_textView1);
		rightButton=(Button) findViewById(R.id.right_top_imageView1);
		rightImage=(ImageView) findViewById(R.id.right_top_imageView2);
	}
	
	protected void initData(){
		
	};
	
	protected void bindTopBar(){};
	
	protected void initBodyViews(){};
	
	protected void bindListeners(){};
	
	protected void initFragments(){};
	
	protected void afterInit(){};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		findTopViews();
		bindTopBar();
		initBodyViews();
		bindListeners();
		initFragments();
		afterInit();
	}

}
