package com.pelvivel.lab.apps.games.boxing;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ad=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int close_btn=0x7f020002;
    }
    public static final class id {
        public static final int ad_btn=0x7f060000;
        public static final int close_btn=0x7f060001;
    }
    public static final class layout {
        public static final int enter_dialog=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int enter_dialog=0x7f050000;
    }
}
