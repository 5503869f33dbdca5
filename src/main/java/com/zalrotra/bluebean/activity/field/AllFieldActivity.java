/*
 * Shows two FieldFragment pages, types 1 and 2, in a ViewPager with two tab labels. Both fragments
 * share the ObservableValue whatsUpRecord. The add button opens FieldAddActivity_ for a result,
 * and a WhatsUpProxy returned under "ADDRESULT" is pushed into that shared value with setAdd.
 * AppGlobals.retryTotal works as a one-shot guard: it is set to 1 when the add screen is launched
 * and reset to 0 in onResume. The back key and touches outside the focused input close any open
 * reply panel in the fragments before normal handling.
 */
package com.zalrotra.bluebean.activity.field;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.welcome.pager.IndicatorPagerAdapter;
import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.widget.swipe.SwipeBackFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class AllFieldActivity extends SwipeBackFragmentActivity {

	private ViewPager viewPager;
	private TextView leftTab;
	private TextView rightTab;
	private FieldFragment leftFragment;
	private FieldFragment rightFragment;
	
	private IndicatorPagerAdapter pagerAdapter;
	private ImageView addButton;
	
	/**
	 * Passed to both fragments through setmOb in initAdapter, so an item added in onActivityResult
	 * reaches both pages.
	 */
	public ObservableValue whatsUpRecord = new ObservableValue("");
	
	

	@Override
	protected void initData() {
		setContentView(R.layout.field_all_activity);
	}
	
	@Override
	protected void bindTopBar() {
	}

	@Override
	protected void initBodyViews() {
			initView();
	}

	@Override
	protected void onResume() {
		// Re-arms the add button once this screen is visible again, for example after returning
		// from FieldAddActivity_.
		AppGlobals.retryTotal=0;
		super.onResume();
	}
	
	@Override
	protected void bindListeners() {
		initListener();
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllFieldActivity.this.finish();
			}
		});
		
	}
	
	@Override
	protected void initFragments() {
		initAdapter();
	}

	@Override
	protected void afterInit() {
	}

	@Override
	protected void onStop(){
		super.onStop();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 87 is the request code used by the add button's startActivityForResult.
		if(requestCode == 87 && resultCode==Activity.RESULT_OK){
			boolean add =false;
			WhatsUpProxy whatsUpProxy = null;
			try {
				// Missing data or extras throws, and the catch leaves add false. The early return
				// on a null proxy still runs finally, but add is false there too, so setAdd only
				// sees non-null proxies.
				whatsUpProxy = (WhatsUpProxy) data.getExtras().getSerializable("ADDRESULT");
				if(whatsUpProxy==null){
					return;
				}
				add =true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(add==true){
					whatsUpRecord.setAdd(whatsUpProxy);
				}
			}
		}
	}

	
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.field_viewpager);
		leftTab = (TextView) findViewById(R.id.tab_left);
		rightTab = (TextView) findViewById(R.id.tab_right);
		addButton = (ImageView)findViewById(R.id.right_top_imageView2);
	}
	
	protected void initListener() {
		leftTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftTab.setBackgroundResource(R.drawable.tab_dark_round_half);
				rightTab.setBackgroundResource(R.drawable.tab_light_half_round);
				if(viewPager.getCurrentItem()==0){
				}
				viewPager.setCurrentItem(0);
			}
		});
		rightTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap before onResume resets retryTotal does nothing, so the add screen
				// is not opened twice.
				if(AppGlobals.retryTotal<=0){
					AppGlobals.retryTotal=1;
					Intent intent = new Intent(v.getContext(), FieldAddActivity_.class);
					startActivityForResult(intent, 87);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					//avoid double click
				}
			}
		});
		
		
		
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Tracks whether the last drag ended without the pager settling. States: 1 dragging
			// sets it true, 2 settling sets it false, 0 idle checks it. A drag past the left edge
			// on page 0 goes 1 then 0 with no settling, so the activity finishes. A real page
			// change goes 1, 2, 0 and does not.
			boolean notDragged = true;
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				if(arg0==0){
					leftTab.setBackgroundResource(R.drawable.tab_dark_round_half);
					rightTab.setBackgroundResource(R.drawable.tab_light_half_round);
				}else{
					leftTab.setBackgroundResource(R.drawable.tab_light_round_half);
					rightTab.setBackgroundResource(R.drawable.tab_dark_half_round);
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				if (arg0 == 2) { // viewPager在滚动
					notDragged = false;
				} else if (arg0 == 0 && notDragged) { // viewPager处于空闲状态
					if(viewPager.getCurrentItem()==0){
						//返回
						AllFieldActivity.this.finish();
					}
				} else {
					notDragged = true;
				}
			}
		});
	}
	
	protected void initAdapter() {
		List<Fragment> list = new ArrayList<Fragment>();
		leftFragment = FieldFragment.newInstance(1);
		rightFragment = FieldFragment.newInstance(2);
		// Each fragment gets its type from newInstance; the right page also receives type 2
		// through setWhatsupType.
		rightFragment.setWhatsupType(2);
		leftFragment.setmOb(whatsUpRecord);
		rightFragment.setmOb(whatsUpRecord);
		list.add(leftFragment);
		list.add(rightFragment);
		pagerAdapter = new IndicatorPagerAdapter(
				getSupportFragmentManager(), list);
		viewPager.setAdapter(pagerAdapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Swipe-back starts only within one sixth of the screen width from the edge, e.g. 180 px
		// on a 1080 px wide display.
		getSwipeBackLayout().setEdgeSize(metric.widthPixels/6);
	}
	
	/*================ 屏蔽touch事件，覆盖子Fragment中有关touch的代码 ======================*/

	@Override															
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Checks the left fragment first, so at most one panel closes per event; the event is then
		// consumed and not passed to super.
		if(leftFragment!=null && leftFragment.isAdded() && leftFragment.replyPanelOpen && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			leftFragment.replyPanelOpen=false;
			leftFragment.closePanel();
		}else if(rightFragment!=null && rightFragment.isAdded() && rightFragment.replyPanelOpen && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			rightFragment.replyPanelOpen=false;
			rightFragment.closePanel();
		}else{
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes an open reply panel on back instead of leaving the screen; only when neither
		// panel is open does super get the key.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(leftFragment!=null && leftFragment.isAdded() && leftFragment.replyPanelOpen){
				leftFragment.replyPanelOpen=false;
				leftFragment.closePanel();
				return result;
			}
			if(rightFragment!=null && rightFragment.isAdded() && rightFragment.replyPanelOpen){
				rightFragment.replyPanelOpen=false;
				rightFragment.closePanel();
				return result;
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs only on finger lift, and only when the focused view is an EditText or Button the
		// touch landed outside of.
		if (ev.getAction() == MotionEvent.ACTION_UP){
			View v = getCurrentFocus();
			if (isTouchOutside(v, ev)){
				// a touch inside the send button keeps the reply panel open
				if(leftFragment==null || !leftFragment.isAdded() || leftFragment.replySendButton==null
						|| isTouchOutside(leftFragment.replySendButton, ev)){
					//close input field reply panel
					try {
						// Any exception from closePanel is caught and printed, so the touch still
						// reaches super below.
						leftFragment.closePanel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(rightFragment==null || !rightFragment.isAdded() || rightFragment.replySendButton==null
						|| isTouchOutside(rightFragment.replySendButton, ev)){
					//close input field reply panel
					try {
						rightFragment.closePanel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// 此处的Super函数内部，会自动分发，获得touch event的View
		return super.dispatchTouchEvent(ev);
	}

	private boolean isTouchOutside(View v, MotionEvent event){
		boolean result = false;
		// Returns false for null or for views that are neither EditText nor Button. Edges count as
		// outside: for a 300x80 view at (100,200), a touch at (250,240) is inside and returns
		// false, while (250,300) or x exactly 100 returns true.
		if(v != null & (v instanceof EditText | v instanceof Button)){
			int[] l = { 0, 0 };//ビューの位置を記録する配列
			v.getLocationInWindow(l);//ビューの位置を配列に入れる
			int left = l[0],//ビューの左上角のX座標
			top = l[1],//ビューの左上角のY座標
			bottom = top + v.getHeight(),//ビューの右下角のY座標
			right = left + v.getWidth();//ビューの右下角のX座標
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它，别影响
				return result;
			}
			result = true;
		}
		return result;
	}
}
