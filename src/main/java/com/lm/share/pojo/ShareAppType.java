/*
 * Lists the supported share targets with fixed metadata: a numeric type, an app group name, a
 * package name, a platform key string, icon and title resources and a channel number. Two static
 * lookups scan all constants in order and return the first match or null. Each constant also holds
 * mutable state: a selected flag, package name and share strategy. Because each constant is a
 * single enum instance, that state is shared by every user of the constant across the process.
 */
package com.lm.share.pojo;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.lm.components.share.pojo.ShareStrategy;
import com.lm.share.R;

public enum ShareAppType {
    /**
     * Channel numbers are unique among the constants, so the channel lookup has one answer; e.g.
     * 13 finds FACEBOOK and 0 finds nothing.
     */
    SYSTEM_DEFAULT(0, "SYSTEM", "", "share_more", R.drawable.bg_share_more, R.string.more, 5),
    WE_CHAT(1, "WE_CHAT", "com.tencent.mm", "share_weixin", R.drawable.bg_share_wechat, R.string.share_to_wechat, 1),
    /**
     * Shares its app name and package with WE_CHAT, so code keyed on those fields cannot tell the
     * two apart; the platform key and channel differ.
     */
    FRIEND_CIRCLE(2, "WE_CHAT", "com.tencent.mm", "share_wx_moments", R.drawable.bg_share_circle, R.string.share_to_moment, 2),
    QQ(3, "QQ", "com.tencent.mobileqq", "share_qq", R.drawable.bg_share_qq, R.string.share_to_qq, 3),
    QQ_ZONE(4, "QQ", "com.tencent.mobileqq", "share_qzone", R.drawable.bg_share_qzone, R.string.share_to_qzone, 4),
    SINA_WEIBO(5, "WEIBO", "com.sina.weibo", "share_weibo", R.drawable.bg_share_sina, R.string.share_to_sina, 10),

    MEIPA(6, "MEIPA", "", "share_meipai", 0, R.string.share_to_meipai, 11),
    HOTSOON(7, "HOTSOON", "", "share_huoshan", R.drawable.bg_share_hotsoon, R.string.share_to_hotsoon, 12),
    FACEBOOK(8, "FACEBOOK", "com.facebook.katana", "share_facebook", R.drawable.bg_share_facebook, R.string.share_to_facebook, 13),
    INSTAGRAM(9, "INSTAGRAM", "com.instagram.android", "share_instagram", R.drawable.bg_share_instagram, R.string.share_to_instagram, 14),
    TWITTER(10, "TWITTER", "com.twitter.android", "share_twitter", R.drawable.bg_share_twitter, R.string.share_to_twitter, 15),
    WHATS_APP(11, "WHATS_APP", "com.whatsapp", "share_whatsapp", R.drawable.bg_share_whatsapp, R.string.share_to_whatsapp, 16),
    LINE(12, "LINE", "jp.naver.line.android", "share_line", R.drawable.bg_share_line, R.string.share_to_line, 17),
    NEWS_ARTICLE(13, "NEWS_ARTICLE", "com.ss.android.article.news", "share_toutiao", R.drawable.bg_share_newsariticle, R.string.share_to_news_article, 18),
    DOUYIN(14, "DOUYIN", "com.ss.android.ugc.trill", "share_douyin", R.drawable.bg_share_douyin, R.string.share_to_tik_tok, 19);

    private int mType;
    private String mAppName;
    private String mPackageName;
    private String mShareWhere;
    private int mResIcon;
    private int mTitleResId;
    private int mChannel;
    /**
     * Set by the adapter when an item is tapped and reset by clearSelection; it decides whether
     * the item's progress bar is shown.
     */
    private boolean mIsSelected;
    /**
     * Every constant starts with the SDK strategy until setShareStrategy changes it.
     */
    private ShareStrategy mShareStrategy = ShareStrategy.SDK;

    /**
     * Leaves the channel at 0, which matches no listed constant; none of the listed constants uses
     * this constructor.
     */
    ShareAppType(int type, String appName, String packageName, String shareWhere, @DrawableRes int resIcon, @StringRes int titleResId) {
        this.mType = type;
        this.mAppName = appName;
        this.mPackageName = packageName;
        this.mShareWhere = shareWhere;
        this.mResIcon = resIcon;
        this.mTitleResId = titleResId;
    }

    ShareAppType(int type, String appName, String packageName, String shareWhere, @DrawableRes int resIcon, @StringRes int titleResId, int channel) {
        this.mType = type;
        this.mAppName = appName;
        this.mPackageName = packageName;
        this.mShareWhere = shareWhere;
        this.mResIcon = resIcon;
        this.mTitleResId = titleResId;
        this.mChannel = channel;
    }

    public int getType() {
        return mType;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getShareWhere() {
        return mShareWhere;
    }

    public int getResIcon() {
        return mResIcon;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public ShareStrategy getShareStrategy() {
        return mShareStrategy;
    }

    public void setShareStrategy(ShareStrategy shareStrategy) {
        this.mShareStrategy = shareStrategy;
    }

    /**
     * Matches on the platform key with equals, so a null or unknown key returns null; e.g.
     * "share_qq" returns QQ.
     */
    public static ShareAppType getShareAppTypeBySharePlatform(String platform) {
        ShareAppType[] types = ShareAppType.values();
        if (types == null) {
            return null;
        }
        for (ShareAppType item : types) {
            if (item.getShareWhere().equals(platform)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Compares channel numbers; a channel no constant carries, such as 6, returns null.
     */
    public static ShareAppType getShareAppTypeByShareChannel(int channel) {
        ShareAppType[] types = ShareAppType.values();
        if (types == null) {
            return null;
        }
        for (ShareAppType item : types) {
            if (item.getShareChannel() == channel) {
                return item;
            }
        }
        return null;
    }

    public int getShareChannel() {
        return mChannel;
    }
}
