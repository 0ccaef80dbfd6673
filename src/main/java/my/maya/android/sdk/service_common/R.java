package my.maya.android.sdk.service_common;

public final class R {

    public static final class string {
        public static final int app_name = 2131755050;

        private string() {
        }
    }
}
