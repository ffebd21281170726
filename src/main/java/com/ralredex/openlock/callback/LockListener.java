/*
 * Callback for an unlock that succeeds with a data string, an unlock that fails with a GrabError,
 * and a lock that reports its GrabOrder.
 */
package com.ralredex.openlock.callback;

import com.ralredex.openlock.http.resp.GrabOrder;

/**
 * 开锁/锁车结果回调
 */
public interface LockListener {

    void onUnlockSuccess(String data);

    void onUnlockFailed(GrabError errorCode);

    void onLocked(GrabOrder grabOrder);
}
