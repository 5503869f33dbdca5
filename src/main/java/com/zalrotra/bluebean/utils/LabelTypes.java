package com.zalrotra.bluebean.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zalrotra.bluebean.R;

/**
 * Labels for phone, e-mail and address types. A type stored as an English key (an entry of the
 * *_key_type_us array) is shown as the entry at the same index of the localized *_key_type
 * array; any other text is shown as stored, and an empty type gets a default label.
 */
public class LabelTypes {

    public static String transPhoneType(Context context, String type) {
        return translate(context, type, R.array.phone_key_type_us, R.array.phone_key_type, R.string.HSTR_PHONE);
    }

    public static String transEmailType(Context context, String type) {
        return translate(context, type, R.array.email_key_type_us, R.array.email_key_type, R.string.email_default);
    }

    public static String transAddressType(Context context, String type) {
        return translate(context, type, R.array.address_key_type_us, R.array.address_key_type, R.string.actaddress);
    }

    private static String translate(Context context, String type, int keysId, int labelsId, int defaultId) {
        if (TextUtils.isEmpty(type)) {
            return context.getString(defaultId);
        }
        String[] keys = context.getResources().getStringArray(keysId);
        String[] labels = context.getResources().getStringArray(labelsId);
        for (int i = 0; i < keys.length && i < labels.length; i++) {
            if (keys[i].equalsIgnoreCase(type)) {
                return labels[i];
            }
        }
        return type;
    }
}
