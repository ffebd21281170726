package com.solrazo.cycle.android.libcommon.widget.pulltorefresh.internal;

import android.util.Log;

public class Utils {
    /**
     * All pull-to-refresh logging uses this tag, so logcat output can be filtered on it.
     */
    static final String LOG_TAG = "PullToRefresh";

    /**
     * Simple method to warn the developer that they're using a deprecated
     * XML attribute.
     */
    public static void warnDeprecation(String deprecated, String replacement) {
        Log.w(LOG_TAG, "You're using the deprecated " + deprecated + " attr, please switch over to " + replacement);
    }
}
