/*
 * Builds a themed dialog that lets the user pick a date and returns the date as a text string.
 * DatePickDialogBuilder gathers the title, the starting date, the button texts and the listeners
 * through chained setters. create() then inflates the layout, fills it in and wires the buttons.
 * The confirm button reads the picker's current date only when clicked and passes it to a
 * ValueCallback as zero-padded year-month-day text. The cancel button forwards to a standard
 * DialogInterface listener.
 */
package com.zalrotra.bluebean.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalrotra.bluebean.R;

public class DatePickDialog extends Dialog {

    /**
     * create() uses this constructor with R.style.Dialog.
     */
    public DatePickDialog(Context context, int theme) {
        super(context, theme);
    }

    public DatePickDialog(Context context) {
        super(context);
    }

    /**
     * Receives the date chosen in the picker, formatted as year-month-day with a two-digit month
     * and day.
     */
    public interface ValueCallback {
        public void setValue(String data);
    }

    public static class DatePickDialogBuilder {
        private Context context;
        private String positiveText, negativeText;
        private String title;
        private ValueCallback positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View contentView;
        /**
         * year, month and day stay 0 unless set, and create() passes them to the picker as they
         * are.
         */
        private int year;
        private int month;
        private int day;


        public DatePickDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog title from resource
         */
        public DatePickDialogBuilder setTitle(int title) {
            // The resource is resolved right away with the builder's context, so a later locale
            // change does not update it.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public DatePickDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DatePickDialogBuilder setYear(int year) {
            this.year = year;
            return this;
        }

        /**
         * The month is zero-based, as DatePicker.init expects, so 0 is the first month.
         */
        public DatePickDialogBuilder setMonth(int month) {
            this.month = month;
            return this;
        }

        public DatePickDialogBuilder setDay(int day) {
            this.day = day;
            return this;
        }

        public DatePickDialogBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public DatePickDialogBuilder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public DatePickDialogBuilder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public DatePickDialogBuilder setPositiveButton(int positive, ValueCallback listener) {
            this.positiveText = (String) context.getText(positive);
            this.positiveListener = listener;
            return this;
        }

        public DatePickDialogBuilder setPositiveButton(String positive, ValueCallback listener) {
            this.positiveText = positive;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Only the listener is set here. If positiveText stays null, create() hides the confirm
         * button and the listener is never wired.
         */
        public DatePickDialogBuilder setClick(ValueCallback listener) {
            this.positiveListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public DatePickDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Every call to create() builds a new dialog and view tree from the builder's current
            // values.
            final DatePickDialog dialog = new DatePickDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.widget_custom_datapick_dialog, null);
            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            TextView titleTextView = ((TextView) layout.findViewById(R.id.dialogTitle));
            // TextView shows a null title as empty text.
            titleTextView.setText(title);

            final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.date_picker);
            // No change listener is attached, so the picker's value is read only when confirm is
            // clicked.
            datePicker.init(year, month, day, null);

            TextView okBtnText = (TextView) layout.findViewById(R.id.dialogRightBtn);
            // The button text decides whether the button is visible. A visible button with a null
            // listener does nothing when tapped.
            if (positiveText != null) {
                okBtnText.setText(positiveText);
                if (positiveListener != null) {

                    okBtnText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Focus is cleared first, so a value still being typed into the
                            // picker's fields is committed before it is read.
                            datePicker.clearFocus();
                            StringBuffer sb = new StringBuffer();
                            // getMonth() is zero-based, so 1 is added. A month index of 0 and day
                            // 5 give "-01-05" after the year.
                            sb.append(String.format("%d-%02d-%02d",
                                    datePicker.getYear(),
                                    datePicker.getMonth() + 1,
                                    datePicker.getDayOfMonth()));
                            String dataResult = sb.toString();
                            // The dialog stays open after this call, because nothing here
                            // dismisses it.
                            positiveListener.setValue(dataResult);
                        }
                    });
                }
            } else {
                okBtnText.setVisibility(View.GONE);
            }

            TextView cancelBtnText = (TextView) layout.findViewById(R.id.dialogLeftBtn);
            if (negativeText != null) {
                cancelBtnText.setText(negativeText);
                if (negativeListener != null) {
                    cancelBtnText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener gets the dialog and BUTTON_NEGATIVE, the same way an
                            // AlertDialog reports its buttons.
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                cancelBtnText.setVisibility(View.GONE);
            }
            // Dates later than a fixed millisecond offset past the current time cannot be picked.
            datePicker.setMaxDate(System.currentTimeMillis() + 10000000);
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
