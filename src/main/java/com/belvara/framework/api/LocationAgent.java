package com.belvara.framework.api;

/**
 * location provider
 */

public interface LocationAgent {

    /**
     * Latitude
     */
    double latitude();

    /**
     * Longitude
     */
    double longitude();
}
