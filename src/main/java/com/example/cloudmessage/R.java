package com.example.cloudmessage;

public final class R {

    public static final class string {

        private string() {
        }

        public static final int app_name = 0x7f10002a;
        public static final int hours_ago = 0x7f1000e9;
        public static final int just_now = 0x7f1000f2;
        public static final int minutes_ago = 0x7f100100;
    }
}
