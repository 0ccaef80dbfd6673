package com.bytedance.common.httpdns;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int hours_ago = 2131755241;
        public static final int just_now = 2131755250;
        public static final int minutes_ago = 2131755264;
    }
}
