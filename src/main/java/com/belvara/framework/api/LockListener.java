package com.belvara.framework.api;

/**
 * callbacks for unlock action
 */

public interface LockListener {

    /**
     * unlock success
     */
    void onUnlockSuccess();

    /**
     * unlock failed
     */
    void onUnlockFailed(Error error);

    /**
     * lock success
     */
    void onLocked();

}
