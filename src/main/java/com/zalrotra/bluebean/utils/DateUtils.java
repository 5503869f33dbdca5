package com.zalrotra.bluebean.utils;

import android.content.Context;

import com.zalrotra.bluebean.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts. In this app a time at or below -7000000000000 means "not set", and an end
 * time of Long.MIN_VALUE means "until now".
 */
public class DateUtils {

    private static final long NOT_SET = -7000000000000L;

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** "yyyy-MM-dd" to milliseconds; 0 when the text is empty or not a date. */
    public static long datestrTolong(String date) {
        if (date == null || date.trim().length() == 0) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** e.g. 2015-03-21 */
    public static String longTodate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** Relative within a day ("5 minutes ago"), otherwise date and time. */
    public static String longDateToString(long time, Context context) {
        long now = System.currentTimeMillis();
        if (now - time < android.text.format.DateUtils.DAY_IN_MILLIS) {
            return android.text.format.DateUtils.getRelativeTimeSpanString(time, now,
                    android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return android.text.format.DateUtils.formatDateTime(context, time,
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }

    /** Date and time of a history entry; "" for null. */
    public static String longTodateForHistory(Long time, Context context) {
        if (time == null) {
            return "";
        }
        return android.text.format.DateUtils.formatDateTime(context, time,
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR
                        | android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }

    /** e.g. 2015.03.21 */
    public static String longTodateForPro(long time) {
        return format("yyyy.MM.dd", time);
    }

    /** vCard birthday form, e.g. 20150321 */
    public static String longTodateForT(long time) {
        return format("yyyyMMdd", time);
    }

    /** e.g. 03-21 14:05 */
    public static String longTodateMMDDHHMM(long time) {
        return format("MM-dd HH:mm", time);
    }

    /** e.g. 14:05 */
    public static String longTodateWithMS(long time) {
        return format("HH:mm", time);
    }

    /** A duration in whole seconds ("75") as m:ss ("1:15"). */
    public static String longTodateWithMSForVideo(String seconds) {
        long s = Long.parseLong(seconds.trim());
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /**
     * "yyyy/MM/dd - yyyy/MM/dd", the end being the "until now" text for Long.MIN_VALUE and left
     * out when not set; "" when the start is not set.
     */
    public static String startAndEndDateToStr(long start, long end, Context context) {
        return range("yyyy/MM/dd", start, end, context);
    }

    /** Like startAndEndDateToStr, as "yyyy/MM - yyyy/MM". */
    public static String startAndEndYM(long start, long end, Context context) {
        return range("yyyy/MM", start, end, context);
    }

    private static String range(String pattern, long start, long end, Context context) {
        if (start <= NOT_SET) {
            return "";
        }
        String text = format(pattern, start);
        if (end == Long.MIN_VALUE) {
            text += " - " + context.getString(R.string.until_now);
        } else if (end > NOT_SET) {
            text += " - " + format(pattern, end);
        }
        return text;
    }
}
