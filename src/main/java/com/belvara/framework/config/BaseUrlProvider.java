/*
 * Maps the SDK's current environment name to the API base URL that HttpRequest puts before request
 * paths; any unrecognised name falls back to the production URL.
 */
package com.belvara.framework.config;

import com.belvara.framework.BelvaRaSDK;

public class BaseUrlProvider {
    public static String getBaseUrl() {
        String env = BelvaRaSDK.getInstance().getEnvironment();

        // Switching on a String throws NullPointerException when the environment is null, so it
        // must be set first.
        switch (env) {
            case "test":
                return "https://open-api-test.service.example/api/";
            case "pre":
                return "https://open-api-release.service.example/api/";
            case "product":
                return "https://open-api.service.example/api/";
            case "dev":
                return "https://open-api-dev.service.example/api/";
            default:
                return "https://open-api.service.example/api/";
        }
    }
}
