package com.zalrotra.bluebean.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that shows a clear button at its right end while it has focus and text. Tapping the
 * button empties the field.
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;
    private boolean uneditable = false;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable right = getCompoundDrawables()[2];
        clearDrawable = right != null ? right : getResources().getDrawable(android.R.drawable.ic_delete);
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearButton();
    }

    /**
     * Makes the text read-only for good: keys no longer edit it and the clear button is gone.
     */
    public void setUneditable() {
        uneditable = true;
        setKeyListener(null);
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable shown = getCompoundDrawables()[2];
        if (shown != null && isEnabled() && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - shown.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearButton() {
        // onFocusChanged can run from the superclass constructor, before the drawable is set.
        if (clearDrawable == null) {
            return;
        }
        boolean show = !uneditable && isFocused() && length() > 0;
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
    }
}
