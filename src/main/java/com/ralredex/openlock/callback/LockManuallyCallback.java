/*
 * Reports the outcome of a manual lock as one boolean status.
 */
package com.ralredex.openlock.callback;

public interface LockManuallyCallback {
    void onResult(boolean status);
}
