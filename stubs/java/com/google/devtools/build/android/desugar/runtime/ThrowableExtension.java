/*
 * Stand-in for the desugar runtime class that the Android build injects
 * (com.google.devtools.build.android.desugar.runtime.ThrowableExtension); it is served by no
 * registry. Only the member the app calls.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
