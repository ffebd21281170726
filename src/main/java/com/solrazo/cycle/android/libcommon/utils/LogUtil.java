package com.solrazo.cycle.android.libcommon.utils;

import android.util.Log;

/**
 * Logging entry point of the app code.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
