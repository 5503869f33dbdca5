/*
 * ScrollView that can be nested in other scrolling content. It takes over a touch stream only when
 * the gesture is mostly vertical, and touch scrolling can be switched off with canScroll.
 */
package com.zalrotra.bluebean.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 多层滚动
 */
public class MultiScroll extends ScrollView {
	/**
	 * 手势
	 */
	private GestureDetector gestureDetector;
	{
		gestureDetector = new GestureDetector(new ScrollGestureListener());
	}

	public MultiScroll(Context context) {
		super(context);
		setFadingEdgeLength(0);
	}

	public MultiScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}

	public MultiScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFadingEdgeLength(0);
	}
	
	public boolean canScroll = true;
	
	

	public boolean isCanScroll() {
		return canScroll;
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false ignores the touch, so the view does not scroll while disabled.
		if(!canScroll){
			return false;
		}else{
			return super.onTouchEvent(ev);	
		}
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because of the && short-circuit, the detector is fed an event only when ScrollView
		// itself would intercept. The gesture must then also be judged vertical, so horizontal
		// swipes stay with the children.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}

	/**
	 * 纵向滚动手势探查
	 */
	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Example: dx 30, dy 10 returns false and the child keeps the swipe; equal distances
			// count as vertical.
			return (Math.abs(distanceY) >= Math.abs(distanceX)) ? true : false;
		}
	};
}
