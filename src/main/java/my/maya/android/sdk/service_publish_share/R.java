package my.maya.android.sdk.service_publish_share;

public final class R {

    public static final class string {
        public static final int app_name = 2131755050;

        private string() {
        }
    }
}
