package com.solrazo.cycle.adr.sdkbikeslibrary;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0e0028;
        public static final int blade_master = 0x7f0e0031;
        public static final int default_error = 0x7f0e0063;
        public static final int default_send_error = 0x7f0e0064;
        public static final int demon_hunter = 0x7f0e0066;
        public static final int dried_mango = 0x7f0e006f;
        public static final int orgrim_doomhammer = 0x7f0e0104;
    }

    public static final class layout {
        public static final int sdk_activity_main = 0x7f0b0085;
    }

    public static final class id {
        public static final int tv_text = 0x7f09023c;
    }
}
