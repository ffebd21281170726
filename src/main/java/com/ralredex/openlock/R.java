package com.ralredex.openlock;

public final class R {
    public static final class string {
        public static final int app_name = 2131623976;
    }

    public static final class layout {
        public static final int sdk_activity_main = 2131427461;
    }

    public static final class id {
        public static final int tv_text = 2131296828;
    }
}
