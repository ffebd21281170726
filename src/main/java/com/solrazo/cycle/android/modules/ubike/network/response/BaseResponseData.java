package com.solrazo.cycle.android.modules.ubike.network.response;

/**
 * The backend's JSON envelope. errorCode 0 means success; data is whatever the call returns.
 */
public class BaseResponseData {
    private int errorCode;
    private String errorMsg;
    private Object data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
