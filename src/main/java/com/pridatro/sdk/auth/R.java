package com.pridatro.sdk.auth;

public final class R {
    public static final class string {
        public static final int grab_sdk_warn_missing_grab_pax = 0x7f0e0091;
    }
}
