package com.belvara.framework;

public final class R {

    public static final class string {
        public static final int orgrim_doomhammer = 2131624196;
        public static final int blade_master = 2131623985;
        public static final int default_error = 2131624035;
        public static final int default_send_error = 2131624036;
        public static final int demon_hunter = 2131624038;
        public static final int dried_mango = 2131624047;
    }
}
