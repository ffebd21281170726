package com.solrazo.cycle.android.libcommon.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app that go into request headers.
 */
public class AppUtil {

    /**
     * The versionName of this package, the first field of the clientInfo root parameter. An
     * unknown package gives an empty string.
     */
    public static String getInterfaceHeaderVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
