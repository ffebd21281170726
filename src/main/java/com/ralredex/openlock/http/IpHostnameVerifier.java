/*
 * Limits TLS hostname checks to the SDK's configured host. Any other hostname is rejected
 * outright, and a matching one must still pass the platform's default verifier for the session's
 * certificate.
 */
package com.ralredex.openlock.http;

import com.ralredex.openlock.admin.AnyBikeSDK;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class IpHostnameVerifier implements HostnameVerifier {
    final HttpHelper client;
    IpHostnameVerifier(HttpHelper client) {
        this.client = client;
    }
    @Override public boolean verify(String hostname, SSLSession sslSession) {
        if( hostname.equals(AnyBikeSDK.ip)){
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }else {
            return false;
        }
    }
}
