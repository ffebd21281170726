package com.belvara.framework.api;

/**
 * stop riding manually
 */

public interface LockManuallyCallback {

    /**
     * Reports only whether the stop worked, with no error code or message.
     */
    void onResult(boolean success);
}
