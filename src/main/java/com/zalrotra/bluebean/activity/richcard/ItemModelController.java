/*
 * Wraps one inflated item row (a title, a right-side text, an edit box and an icon) and switches
 * it between two behaviours chosen by an int type. The constructor resolves the row layout, looks
 * up its child views, then applies the type. After that, the setters write text into those views
 * and getEditContent reads the edit box back. Type 10 makes the row editable: tapping anywhere
 * focuses the edit box and opens the soft keyboard. Type 20 hides the edit box and routes row taps
 * to the listener given to setOnClickListener.
 */
package com.zalrotra.bluebean.activity.richcard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrotra.bluebean.R;

public class ItemModelController {
	/**
	 * Defaults to 20. The constructor overwrites it with its type argument, and setOnClickListener
	 * reads it to decide whether to attach the listener straight to the row.
	 */
	private int itemType = 20;
	private RelativeLayout itemView;
	private TextView titleTv;
	private TextView rightTextTv;
	private EditText editText;
	private ImageView iconIv;
	/**
	 * Listener called by the type-20 wrapper; it stays null until setOnClickListener runs.
	 */
	private View.OnClickListener clickListener;

	public ItemModelController(View itemmodel,int type) throws Exception {
		if(itemmodel == null) {
			throw new RuntimeException("the view is null. check it in itemmodelcontroller");
		}
		
		try {
		// A ClassCastException here is caught and leaves itemView null, which the finally block
		// then handles the same way as a failed lookup.
		itemView = (RelativeLayout)itemmodel.findViewById(R.id.item_model);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			// fall back to the passed view itself when it is the item layout
			if(itemView == null) {
				itemView = (RelativeLayout)itemmodel;
			}
			// Runs in finally so that child lookup and type setup happen whichever way itemView
			// was resolved; setItemType needs the views that initViews fills.
			initViews();
			setItemType(type);
		}		
	}

	/**
	 * Child views are looked up once here and every later method uses these references, so a
	 * layout missing one of these ids leaves that field null.
	 */
	private void initViews() {
		titleTv = (TextView)itemView.findViewById(R.id.id_model_line_name);
		editText = (EditText)itemView.findViewById(R.id.id_model_line_beforeiv_tx);
		iconIv = (ImageView)itemView.findViewById(R.id.id_model_line_foot_iv);
		rightTextTv = (TextView) itemView.findViewById(R.id.id_model_line_beforeiv_tx2);
	}
	
	

	public void setTitle(String str) {
		if(str == null) {
			titleTv.setText("");
		}else {
			titleTv.setText(str);
		}
	}

	public void setRightText(String str) {
		// Null clears the text but leaves visibility as it was; non-null text also forces the view
		// visible.
		if(str == null) {
			rightTextTv.setText("");
		}else {
			rightTextTv.setVisibility(View.VISIBLE);
			rightTextTv.setText(str);
		}
	}

	public void setEditContent(String str) {
		if(str == null) {
			editText.setText("");
		}else {
			editText.setText(str);
		}
	}

	public String getEditContent() {
		return editText.getText().toString();
	}

	/**
	 * Types 10 and 20 each replace the row's click listener; any other value only records the type
	 * and leaves the views and listener unchanged.
	 */
	public void setItemType(int type) {
		itemType = type;

		switch(itemType) {

		case 10:
			editText.setVisibility(View.VISIBLE);
			iconIv.setVisibility(View.INVISIBLE);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Focusability is switched back on here because type 20 turns it off; a
					// non-focusable view ignores requestFocus, and the keyboard would have no
					// target.
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();

					InputMethodManager inputManager =(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(editText, 0);
				}              
			});
			break;

		case 20:
			// Stops the hidden edit box from taking focus or keyboard input.
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
			editText.setVisibility(View.GONE);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Delegates to the stored listener, so setOnClickListener must have run before
					// setItemType(20) installs this wrapper.
					clickListener.onClick(view);

					InputMethodManager inputmanger = (InputMethodManager)editText.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE); 
					// After the delegate runs, the keyboard is hidden using the tapped row's
					// window token.
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			});
			break;

		default:
			break;
		}
	}

	public void setOnClickListener(View.OnClickListener mOnClickListener) {
		this.clickListener = mOnClickListener;

		if(itemType == 20) {
			// For type 20 the listener goes straight onto the row, replacing the wrapper that
			// setItemType installed, so from then on taps skip the keyboard-hiding step. For other
			// types the listener is only stored.
			itemView.setOnClickListener(mOnClickListener);
		}
	}
	
	public EditText getEditText() {
		return editText;
	}

	public void setRightTextColor(Context context) {
		rightTextTv.setTextColor(context.getResources().getColor(R.color.session_title_color));
	}



}
