/*
 * Lists the failures reported to unlock and ongoing-order listeners. Each constant pairs a
 * negative integer code with an English message, and both are fixed when the constant is created.
 */
package com.ralredex.openlock.callback;

/**
 * 错误码
 */
public enum GrabError {
    UNLOCK_ERROR_INTERNET(-2,"Network error."),
    UNLOCK_ERROR_LOCK_UNSUP_PORTED(-3,"Device type or version not supported."),
    UNLOCK_ERROR_CMD_ERROR(-4,"battery low or data error"),
    UNLOCK_ERROR_USER_VERIFY_ERROR(-5,"user verfiy error"),
    UNLOCK_ERROR_LOW_ANDROID_VERSION(-6,"Android version low"),
    UNLOCK_ERROR_NO_LOCATION_PERMISSION(-7,"no location permission"),
    UNLOCK_ERROR_TIME_OUT(-8,"lock time out 1 minutes"),
    UNLOCK_ERROR_STILL_RIDING(-9,"ongoing order"),
    OBSERVER_ERROR_NO_ORDER(-10,"NO order"),
    /**
     * The catch-all code -9999 sits well apart from the run of -2 to -10 used by the specific
     * cases.
     */
    UNLOCK_OTHER_ERROR(-9999, "Unkonwn error.");

    private final int errorCode;
    private final String msg;

    GrabError(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }
}
