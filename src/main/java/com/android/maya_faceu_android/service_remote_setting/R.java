package com.android.maya_faceu_android.service_remote_setting;

public final class R {
    public static final class string {
        public static final int app_name = 2131755050;

        private string() {
        }
    }
}
