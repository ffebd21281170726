/*
 * Static logging helpers that forward to android.util.Log at error, info and debug levels only
 * while BelvaRaSDK's testMode flag is set; the untagged variants use the tag "BelvaRaDebug".
 */
package com.belvara.framework.account;

import android.util.Log;

import com.belvara.framework.BelvaRaSDK;

public class DebugLog {

    public static void error(String msg) {

        errorWithTag("BelvaRaDebug", msg);

    }

    public static void errorWithTag(String tag, String msg) {

        // testMode is read on every call, so changing it takes effect at once.
        if (BelvaRaSDK.getInstance().testMode) {

            Log.e(tag, msg);

        }
    }


    public static void info(String msg) {

        infoWithTag("BelvaRaDebug", msg);

    }

    public static void infoWithTag(String tag, String msg) {

        if (BelvaRaSDK.getInstance().testMode) {

            Log.i(tag, msg);

        }
    }

    public static void debug(String msg) {

        debugWithTag("BelvaRaDebug", msg);

    }

    public static void debugWithTag(String tag, String msg) {

        if (BelvaRaSDK.getInstance().testMode) {

            Log.d(tag, msg);

        }
    }

}
