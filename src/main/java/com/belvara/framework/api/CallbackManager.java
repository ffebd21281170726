/*
 * Keeps the one LockListener the host app registers and forwards unlock and lock outcomes to it,
 * as a lazily created process-wide singleton. onLocked and onUnlockError clear the listener after
 * calling it, so a listener must be set again before the next attempt. onUnlockSuccess keeps it,
 * so the later lock event can still reach it.
 */
package com.belvara.framework.api;

public class CallbackManager {

    private static volatile CallbackManager mInstance;

    private LockListener lockListener;

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        if (mInstance == null) {
            synchronized (CallbackManager.class) {
                if (mInstance == null) {
                    mInstance = new CallbackManager();
                }
            }
        }
        return mInstance;
    }

    public LockListener getLockListener() {
        return lockListener;
    }

    public void onLocked() {
        if (lockListener != null) lockListener.onLocked();
        lockListener = null;
    }

    public void onUnlockError(String msg, int errorCode) {
        if (lockListener != null) {
            Error error = new Error();
            error.errorCode = errorCode;
            // Server codes are remapped: 401 or 403 become -5, 4003 becomes -9, and any other
            // positive code becomes 0. Zero and negative codes, such as the SDK's own -8 timeout,
            // pass through unchanged.
            if (error.errorCode == 401 || error.errorCode == 403) {
                error.errorCode = Error.UNLOCK_ERROR_USER_VERIFY_ERROR;
            } else if (error.errorCode == 4003) {
                error.errorCode = Error.UNLOCK_ERROR_STILL_RIDING;
            } else if (error.errorCode > 0) {
                error.errorCode = Error.UNLOCK_OTHER_ERROR;
            }
            error.msg = msg;
            lockListener.onUnlockFailed(error);
        }
        lockListener = null;
    }

    public void onUnlockSuccess() {
        if (lockListener != null) lockListener.onUnlockSuccess();
    }

    public void setLockListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }
}
