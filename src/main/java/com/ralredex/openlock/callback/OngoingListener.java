/*
 * Delivers the result of an ongoing-order lookup: a GrabError on failure or the GrabOrder on
 * success.
 */
package com.ralredex.openlock.callback;

import com.ralredex.openlock.http.resp.GrabOrder;

/**
 * ongoing接口
 */
public interface OngoingListener {

    void onOngoingFailed(GrabError errorCode);

    void onOngoingSuccess(GrabOrder grabOrder);
}
