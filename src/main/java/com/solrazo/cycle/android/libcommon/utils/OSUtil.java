package com.solrazo.cycle.android.libcommon.utils;

import android.os.Build;

/**
 * Facts about the device's system that go into request headers.
 */
public class OSUtil {

    /**
     * The Android release, e.g. "9", the fourth field of the clientInfo root parameter.
     */
    public static String getInterfaceHeaderOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
