/*
 * Returns the given fallback text unchanged; the code is ignored.
 */
package com.belvara.framework.network;

public class ResponseMessage {

    public static String getMessage(int code, String defaultMessage) {
        return defaultMessage;
    }
}
