/*
 * Reports the outcome of an HTTP request as either a body string or an error string.
 */
package com.ralredex.openlock.request;

/**
 * Http请求
 */
public interface RequestCallback {

    void requestSuccess(String body);
    void requestFailed(String error);
}
