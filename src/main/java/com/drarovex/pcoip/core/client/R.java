package com.drarovex.pcoip.core.client;

public final class R {

    public static final class dimen {
        public static final int activity_vertical_margin = 0x7f060052;
        public static final int activity_horizontal_margin = 0x7f060051;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f0700a2;
    }

    public static final class id {
        public static final int action_settings = 0x7f080044;
    }

    public static final class layout {
        public static final int activity_test = 0x7f0b001d;
    }

    public static final class string {
        public static final int action_settings = 0x7f0f021e;
        public static final int app_name = 0x7f0f0220;
        public static final int title_activity_test = 0x7f0f02b1;
        public static final int hello_world = 0x7f0f023b;
        public static final int hello = 0x7f0f023a;
    }

    public static final class menu {
        public static final int test = 0x7f0d0000;
    }

    public static final class style {

        public static final int AppTheme = 0x7f10000c;
        public static final int AppBaseTheme = 0x7f10000b;

    }
}
