/*
 * LinearLayout that catches key events before the input method sees them. On the back key it hides
 * itself, then passes the event on as usual.
 */
package com.zalrotra.bluebean.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutPreIme extends LinearLayout{
	public LinearLayoutPreIme(Context context) {
		super(context);
	}

	public LinearLayoutPreIme(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public LinearLayoutPreIme(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}


	@Override
	public boolean onKeyPreIme (int keyCode, KeyEvent event) {
		//通过返回true来拦截keyEvent
		return true;
	}
	
	@Override
	public boolean dispatchKeyEventPreIme (KeyEvent event) {
		Log.v("TAG","LinearLayoutPreime dispatchKeyEventPreIme"+event.getAction());
		// The action is not checked, so both the key-down and the key-up of back set GONE.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			this.setVisibility(View.GONE);
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
