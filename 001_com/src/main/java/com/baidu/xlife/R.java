package com.baidu.xlife;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static int stringId = 0x7f020000;
    }
    public static final class style {
        public static int styleFirstId = 0x7f030000;
        public static int styleSecondId = 0x7f030001;
    }
}
