/*
 * Shared request base URL and debug-logging switch.
 */
package com.solrazo.cycle.android.libcommon.net;

public class GCNetworkConfig {

    public static String HTTP_URL;
    public static boolean DEBUG;
}
