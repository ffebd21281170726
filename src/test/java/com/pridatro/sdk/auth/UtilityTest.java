/*
 * Checks, under Robolectric, that the Grab-installed check accepts a Grab passenger package at a
 * high enough version and rejects one below that, by installing a fake package into the shadow
 * package manager for each version tried.
 */
package com.pridatro.sdk.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Whether the Grab app is new enough: versions compared part by part as numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilityTest {

    /**
     * Installs a package under the Grab passenger id with the given version name, then asks
     * hasGrabPaxInstalled about it. Every call uses the same package id, so one test can try
     * several versions one after another.
     */
    private boolean accepts(String versionName) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo grab = new PackageInfo();
        grab.packageName = GrabAuthManagerKt.GRAB_PAX_PACKAGE_ID;
        grab.versionName = versionName;
        shadowOf(app.getPackageManager()).installPackage(grab);
        return Utility.INSTANCE.hasGrabPaxInstalled(app);
    }

    @Test
    public void grabAppFromTheMinimumVersionOnIsAccepted() {
        // With nothing installed yet, the check has to be false.
        assertFalse(Utility.INSTANCE.hasGrabPaxInstalled(RuntimeEnvironment.getApplication()));
        assertTrue(accepts("4.100.0"));
        assertTrue(accepts("4.46.10"));
        assertTrue(accepts("4.46.2"));
        // Compared as text, "9" sorts after "46", but 4.9.30 is still rejected. This shows the
        // middle part is compared as a number, and 9 < 46.
        assertFalse(accepts("4.9.30"));
    }
}
