package com.sollanor.fuport.core.deeplink;

import android.app.Activity;
import android.net.Uri;

/**
 * 外部链接解析基类，重写解析 URI 的分流，以及业务处理逻辑
 */
public abstract class DeeplinkParser {
    /**
     * Here override this function to parse the deeplink uri into DeeplinkPage.
     *
     * @param uri deeplink
     * @return DeepLinkPage
     */
    protected abstract DeepLinkPage parsePage(Uri uri);

    /**
     * Here override this function to launch the Activity or deal with business logic.
     *
     * @param activity the calling Activity
     * @param uri deeplink
     * @return handled or not.
     */
    protected abstract boolean open(Activity activity, Uri uri);

    // we support deeplink pages below:
    public enum DeepLinkPage {
        /**
         * Each constant carries its page string, which differs from the constant name in several
         * cases (SESSION is "sessions", OTHER_APP is "otherapp"). Match against getPage(), not
         * name().
         */
        H5("H5"),
        SESSION("sessions"),
        MEETFRIEND("meet-friend"),
        EFFECT("effect"),
        SHARE("share"),
        UNKNOWN("unknown"),
        CHATPAGE("chat_page"),
        USERINFO("user_info"),
        LIVEFEED("live_feed"),
        FILTER("filter"),
        CAMERA("camera"),
        OTHER_APP("otherapp"),//跳转至其他站外应用
        TO_BROWSER("jumptobrowser");

        private String mPage;

        DeepLinkPage(String page) {
            mPage = page;
        }

        public final String getPage() {
            return mPage;
        }
    }
}
