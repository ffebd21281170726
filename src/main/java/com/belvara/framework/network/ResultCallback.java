/*
 * Receives a typed result, or a code and message such as -2 for network errors and -1 for
 * unreadable responses.
 */
package com.belvara.framework.network;

public interface ResultCallback<T> {
    void onFailure(int code, String message);
    
    void onSuccess(T response);
}
