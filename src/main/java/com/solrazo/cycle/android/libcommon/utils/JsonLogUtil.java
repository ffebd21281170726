package com.solrazo.cycle.android.libcommon.utils;

import android.util.Log;

import org.json.JSONObject;

/**
 * Logs a request or response JSON with its URL, indented when it parses as an object.
 */
public class JsonLogUtil {

    public static void Log(String tag, String url, String json) {
        String text = json;
        try {
            text = new JSONObject(json).toString(2);
        } catch (Exception e) {
            // Not a JSON object: logged as received.
        }
        Log.d(tag, url + "\n" + text);
    }
}
