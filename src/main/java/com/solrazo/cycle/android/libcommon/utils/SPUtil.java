/*
 * Reads and writes strings and booleans in one private preferences file, fetched again from the
 * given context on each call; the getters return defValue for a key that was never written.
 */
package com.solrazo.cycle.android.libcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across launches, all in one preferences file.
 */
public class SPUtil {

    /**
     * The file is named after the class's full name, so moving or renaming the class switches to a
     * new, empty file.
     */
    private static final String SP_NAME = SPUtil.class.getName();

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
