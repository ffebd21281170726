/*
 * Receives either the raw response text or the exception that ended a network call.
 */
package com.belvara.framework.api;

public interface NetworkListener {

    void onResponse(String response);

    void onError(Exception e);
}
