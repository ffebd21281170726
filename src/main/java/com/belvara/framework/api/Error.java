/*
 * Carries the code and message handed to LockListener.onUnlockFailed; the constants are the codes
 * a listener can receive.
 */
package com.belvara.framework.api;

/**
 * error code returned while unlock failed
 */

public class Error {

    public static final int UNLOCK_ERROR_STILL_RIDING = -9;
    public static final int UNLOCK_ERROR_TIME_OUT = -8;
    public static final int UNLOCK_ERROR_NO_LOCATION_PERMISSION = -7;
    public static final int UNLOCK_ERROR_LOW_ANDROID_VERSION = -6;
    public static final int UNLOCK_ERROR_USER_VERIFY_ERROR = -5;
    public static final int UNLOCK_ERROR_CMD_ERROR = -4;
    public static final int UNLOCK_ERROR_LOCK_UNSUPPORTED = -3;
    public static final int UNLOCK_ERROR_INTERNET = -2;
    /**
     * CallbackManager also maps every positive server code other than 401, 403 and 4003 to this
     * value.
     */
    public static final int UNLOCK_OTHER_ERROR = 0;

    public int errorCode;
    public String msg;

    @Override
    public String toString() {
        return "Error{" +
                "errorCode=" + errorCode +
                ", msg='" + msg + '\'' +
                '}';
    }
}
