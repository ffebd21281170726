/*
 * Supplies the current position as two plain doubles, one method per coordinate.
 */
package com.ralredex.openlock.callback;

public interface LocationAgent {

    double latitude();
    double longitude();
}
