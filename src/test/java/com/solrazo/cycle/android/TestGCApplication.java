package com.solrazo.cycle.android;

/**
 * The app as the tests and the start command run it: GCApplication on a host set up the way a
 * phone would be.
 */
public class TestGCApplication extends GCApplication {

    @Override
    public void onCreate() {
        TestHost.freshProcess();
        TestHost.signApp(this);
        TestHost.useAndroidHostnameVerifier();
        TestHost.bindBleService(this);
        super.onCreate();
        TestHost.freshUnlockManager();
    }
}
