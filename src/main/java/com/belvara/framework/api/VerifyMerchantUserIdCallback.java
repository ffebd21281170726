package com.belvara.framework.api;

/**
 * callbacks for merchant user id check
 */

public interface VerifyMerchantUserIdCallback {

    /**
     * No reason is passed, so callers only learn pass or fail.
     */
    void onSuccess();

    void onFailure();
}
