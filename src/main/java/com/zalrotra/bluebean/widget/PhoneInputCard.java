/*
 * Wraps one inflated row for a phone number: a title, a tappable country code shown with a leading
 * "+", a phone-type text field, and an optional lock icon. The delete icon removes the row from
 * its container and nulls the row's slot in a shared list. Tapping the country code opens
 * CountryListActivity. The row's list position is recorded in AppGlobals, because the Intent
 * carries no extras. setUnEdited turns the row into a read-only display.
 */
package com.zalrotra.bluebean.widget;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.CountryListActivity;
import com.zalrotra.bluebean.config.AppGlobals;

import java.util.List;

public class PhoneInputCard<T> {
    private TextView titleView;
    private TextView countryCodeView;
    private ClearEditText phoneEditText;
    private ImageView deleteButton;
    private ImageView lockIcon;

    private String value;
    private String title;
    private String countryCode;
    private View view;

    private LinearLayout backgroundLayout;
    private View topDivider;
    private View bottomDivider;
    private boolean locked;


    public View getmView() {
        return view;
    }

    private Context context;


    /**
     * pStringList must already hold an entry at position, because delete calls set on it. isLock
     * only controls whether the lock icon shows.
     */
    public PhoneInputCard(Context context, String title, String countryCode, String value, boolean isLock, final LinearLayout pContainer, final List<T> pStringList, final int position, String[] titles) {
        this.title = title;
        this.countryCode = countryCode;
        this.value = value;
        this.context = context;
        this.locked = isLock;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.view = inflater.inflate(R.layout.layout_intput_phone_card, null);
        this.topDivider = view.findViewById(R.id.line1);
        this.bottomDivider = view.findViewById(R.id.line2);
        this.backgroundLayout = (LinearLayout) view.findViewById(R.id.backgroundlay);
        this.titleView = (TextView) view.findViewById(R.id.add_input_phone_title_text_view);
        this.countryCodeView = (TextView) view.findViewById(R.id.add_input_countrycode_ttext_view);
        this.phoneEditText = (ClearEditText) view.findViewById(R.id.add_card_phone_input_editText1);
        this.lockIcon = (ImageView) view.findViewById(R.id.add_card_input_lock_imageview);
        if (isLock) {
            this.lockIcon.setVisibility(View.VISIBLE);
        } else {
            this.lockIcon.setVisibility(View.GONE);
        }
        this.deleteButton = (ImageView) view.findViewById(R.id.add_card_phone_delete_imageview);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pContainer.removeView(PhoneInputCard.this.getmView());
                // The slot is nulled rather than removed, so the list keeps its size and the
                // positions held by other rows stay valid.
                pStringList.set(position, null);

            }
        });
        titleView.setText(title);
        phoneEditText.setText(value);
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        // Given "44", the view shows "+44".
        countryCodeView.setText("+" + countryCode);
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneInputCard.this.context, CountryListActivity.class);
                PhoneInputCard.this.context.startActivity(intent);
                // The started screen gets no extras, so this shared static holds the index of the
                // row that opened it. A tap on another row overwrites it.
                AppGlobals.selectedIndex = position;
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    public String getTitle() {
        return this.title;
    }

    public void setTitle(String pTitle) {
        this.title = pTitle;
    }

    /**
     * Reads the live field text with surrounding whitespace trimmed, not the value passed to the
     * constructor.
     */
    public String getValue() {
        return phoneEditText.getText().toString().trim();
    }

    public void setValue(String pValue) {
        phoneEditText.setText(pValue);
    }

    /**
     * Returns the code as displayed, including the "+". A row built with "44" returns "+44".
     */
    public String getCountrycode() {
        return countryCodeView.getText().toString().trim();
    }

    /**
     * The text is shown exactly as given, with no "+" added. A caller who wants the same look as
     * the constructor must pass the prefix too.
     */
    public void setCountrycode(String countrycode) {
        this.countryCodeView.setText(countrycode);
    }

    public void setTextHint(String pValue) {
        phoneEditText.setHint(pValue);
    }

    /**
     * Removes the country-code click handler and the delete and lock icons, and disables the
     * field. Both dividers are hidden but keep their space, and all three texts turn grey.
     */
    public void setUnEdited() {
        this.deleteButton.setVisibility(View.GONE);
        this.countryCodeView.setOnClickListener(null);
        this.phoneEditText.setEnabled(false);
        this.lockIcon.setVisibility(View.GONE);
        this.topDivider.setVisibility(View.INVISIBLE);
        this.bottomDivider.setVisibility(View.INVISIBLE);
        this.backgroundLayout.setBackgroundResource(R.color.bg_color);
        int uneditColor = context.getResources().getColor(R.color.my_card_add_input_title_text_unedit);
        titleView.setTextColor(uneditColor);
        phoneEditText.setTextColor(uneditColor);
        countryCodeView.setTextColor(uneditColor);


    }

    /**
     * Focus is requested before showSoftInput, because the keyboard attaches to the focused view.
     */
    public void setInputFocus() {
        phoneEditText.setFocusable(true);
        phoneEditText.setFocusableInTouchMode(true);
        phoneEditText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) phoneEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(phoneEditText, 0);
    }
}
