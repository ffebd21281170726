package com.solrazo.cycle.android.libcommon.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats the server's millisecond timestamps, which arrive as JSON numbers (doubles).
 */
public class Utils2Date {

    private static final TimeZone SG_TIME_ZONE = TimeZone.getTimeZone("Asia/Singapore");

    /**
     * Date and time in Singapore time, e.g. "05 Mar 2019 14:07".
     */
    public static String getSGDateStr(double millis) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
        format.setTimeZone(SG_TIME_ZONE);
        return format.format(new Date((long) millis));
    }

    /**
     * Date in English, e.g. "05 Mar 2019".
     */
    public static String getEngDateStr(double millis) {
        return getDateStrWithFormat(millis, "dd MMM yyyy");
    }

    public static String getDateStrWithFormat(double millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date((long) millis));
    }
}
