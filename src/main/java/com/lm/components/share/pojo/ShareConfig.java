package com.lm.components.share.pojo;

public final class ShareConfig {
    public String appKey = "";
    public String appName = "";
    public String channel = "";
    public String weChatAppId = "";
    public String qqAppId = "";
    public String hotsoonAppId = "";
    public String weiboAppKey = "";
    public String toutiaoClientKey = "";
    public String articleTitle = "";
    public String articleSource = "";
    public String extraId = "";
    public String fileProviderAuthority = "";
    public String douyinClientKey = "";

    /**
     * Package-private, so only code in this package, such as ShareManager, can create one.
     */
    ShareConfig() {}

    /**
     * Holds its own ShareConfig until the app hands it to Registry.
     */
    public final static class Builder {
        public ShareConfig config;

        public Builder() {
            this.config = new ShareConfig();
        }
    }

    /** The config the handlers read: ShareManager's single instance. */
    public static final class Registry {
        public static final ShareManager INSTANCE = ShareManager.SingletonHolder.INSTANCE;
    }
}
