/*
 * Routes tagged debug and error messages to the framework's DebugLog so protocol classes log
 * through one place.
 */
package com.galtavia.smartlocker.ble.protocol;

import com.belvara.framework.account.DebugLog;

public class AppLog {
    public static void logDebug(String tag, String message) {
        DebugLog.debugWithTag(tag, message);
    }

    public static void logError(String tag, String message) {
        DebugLog.errorWithTag(tag, message);
    }
}
