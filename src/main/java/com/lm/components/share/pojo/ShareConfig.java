package com.lm.components.share.pojo;

public final class ShareConfig {
    public String appKey = "";
    public String wechatAppId = "";
    public String qqAppId = "";
    public String hotsoonAppId = "";
    public String weiboAppId = "";
    public String articleTitle = "";
    public String articleSource = "";
    public String extraId = "";
    public String fileProviderAuthority = "";
    public String tikTokClientKey = "";

    /**
     * Package-private, so only code in this package, such as ShareManager, can create one.
     */
    ShareConfig() {}
}
