/*
 * Builds each endpoint as an https address from the host and port held in AnyBikeSDK, then appends
 * a fixed path.
 */
package com.ralredex.openlock.http;

import com.ralredex.openlock.admin.AnyBikeSDK;

/**
 * 地址
 */
public class ApiUrls {
    /**
     * These values are fixed once ApiUrls is initialized, and the host and port are taken at that
     * point.
     */
    public static final String baseUrl = "https://" + AnyBikeSDK.ip + ":" + AnyBikeSDK.port;
    public static final String oauthUrl = baseUrl + "/oauth";
    public static final String apiUrl = baseUrl + "/api";
    /**
     * The order and bike endpoints all sit under /api, while oauthUrl hangs directly off the base
     * address.
     */
    public static final String createOrderUrl = apiUrl + "/grab/order/create";
    public static final String orderStatusUrl = apiUrl+ "/grab/order/status";
    public static final String closeOrderUrl = apiUrl + "/grab/order/close";
    public static final String ongoingOrderUrl = apiUrl + "/grab/order/ongoing";
    public static final String searchBikeUrl = apiUrl + "/grab/bike/search";
}
