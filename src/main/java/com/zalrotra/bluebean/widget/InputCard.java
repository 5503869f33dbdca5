/*
 * Wraps one inflated row that has a title and an editable text field, which a caller adds to a
 * LinearLayout. The delete icon removes the row from that container. It also nulls the row's slot
 * in a shared list rather than shrinking the list. setUnEdited turns the row into a read-only
 * display.
 */
package com.zalrotra.bluebean.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.bluebean.R;

import java.util.List;

public class InputCard<T> {
    private TextView titleView;
    private ClearEditText editText;
    private ImageView deleteButton;

    private String value;
    private String title;
    private View view;
    private LinearLayout backLayout;
    private View dividerLine;

    public View getmView() {
        return view;
    }

    /**
     * pStringList must already hold an entry at position, because delete calls set on it. T is
     * used only as that list's element type.
     */
    public InputCard(final Context context, String title, String value, final LinearLayout pContainer, final List<T> pStringList, final int position) {
        this.title = title;
        this.value = value;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.view = inflater.inflate(R.layout.layout_intput_card, null);
        this.dividerLine = view.findViewById(R.id.line3);
        this.backLayout = (LinearLayout) view.findViewById(R.id.backlayout);
        this.titleView = (TextView) view.findViewById(R.id.add_input_title_text_view);
        this.editText = (ClearEditText) view.findViewById(R.id.add_card_input_editText1);
        this.deleteButton = (ImageView) view.findViewById(R.id.add_card_delete_imageview);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pContainer.removeView(InputCard.this.getmView());
                // The slot is set to null instead of removed, so the list keeps its size and the
                // positions held by other cards stay valid.
                pStringList.set(position, null);
            }
        });
        titleView.setText(title);
        editText.setText(value);
    }
    public void setInputType(int i){
        editText.setInputType(i);
    }

    public void setInputFocus() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Focus is requested before showSoftInput, because the keyboard attaches to the focused
        // view.
        InputMethodManager inputManager =
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Only the stored field changes. The title shown on screen keeps the text set in the
     * constructor.
     */
    public void setTitle(String pTitle) {
        this.title = pTitle;
    }

    /**
     * Reads the live field text with surrounding whitespace trimmed, not the value passed to the
     * constructor.
     */
    public String getValue() {
        return editText.getText().toString().trim();
    }

    public void setValue(String pValue) {
        editText.setText(pValue);
    }
    public void setTextHint(String pValue){
        editText.setHint(pValue);
    }
    /**
     * Hides delete and disables editing. It also hides the divider without collapsing its space
     * and greys the title and the text.
     */
    public void setUnEdited(){
        this.deleteButton.setVisibility(View.GONE);
        this.editText.setEnabled(false);
        this.dividerLine.setVisibility(View.INVISIBLE);
        backLayout.setBackgroundResource(R.color.bg_color);
        int uneditColor = view.getContext().getResources().getColor(R.color.my_card_add_input_title_text_unedit);
        titleView.setTextColor(uneditColor);
        editText.setTextColor(uneditColor);
    }

}
