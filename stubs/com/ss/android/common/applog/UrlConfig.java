// Stand-in for the analytics SDK's UrlConfig (outside SDK, not served; the analytics servers are
// not rebuilt): a named set of report and register URLs, here with none configured.
package com.ss.android.common.applog;

public class UrlConfig {
    public static final UrlConfig SIG_ALIYUN = new UrlConfig("SIG_ALIYUN", new String[0]);

    public final String name;
    public final String[] urls;

    public UrlConfig(String name, String[] urls) {
        this.name = name;
        this.urls = urls;
    }
}
