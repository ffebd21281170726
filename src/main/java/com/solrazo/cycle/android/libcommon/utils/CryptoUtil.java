package com.solrazo.cycle.android.libcommon.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodings of the app's cached text and of the server protocol.
 */
public class CryptoUtil {

    /**
     * Text the app keeps for itself (config resources, the bundled configs, the user cache) is held
     * as plain text, so it is handed on unchanged.
     */
    public static String encodeCacheStr(String str) {
        return str;
    }

    public static String decodeCacheStr(String str) {
        return str;
    }

    /**
     * The request field "data": Base64 (standard alphabet, no line breaks) of the UTF-8 JSON.
     */
    public static String encodeHttpStr(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The response body: Base64 of the UTF-8 JSON. A body that is not Base64 gives an empty string,
     * which the caller's JSON parse then rejects as invalid data.
     */
    public static String decodeHttpStr(String str) {
        try {
            return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
