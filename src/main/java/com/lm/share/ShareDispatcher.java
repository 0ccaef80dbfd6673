/*
 * Maps each ShareAppType to a handler of the share component and wraps the handler in a Sharer.
 * The Sharer then chooses text, GIF, video or image sharing from the ShareInfo. The class also
 * builds the target lists a share panel shows. Handlers are created on every call, so two shares
 * never share a handler.
 */
package com.lm.share;

import android.content.Context;
import android.text.TextUtils;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.b.TikTokShareHandler;
import com.lm.components.share.c.FacebookShareHandler;
import com.lm.components.share.d.InstagramShareHandler;
import com.lm.components.share.f.SystemShareHandler;
import com.lm.components.share.g.TwitterShareHandler;
import com.lm.components.share.hotsoon.HotsoonShareHandler;
import com.lm.components.share.newsarticle.NewsArticleShare;
import com.lm.components.share.pojo.ShareInfo;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.share.qq.QqShareDispatcher;
import com.lm.components.share.qq.QqShareRouter;
import com.lm.components.share.wechat.WechatShareDispatcher;
import com.lm.components.share.wechat.WechatShareRouter;
import com.lm.components.share.weibo.WeiboShareDispatcher;
import com.lm.components.share.whatsapp.WhatsAppShare;
import com.lm.share.pojo.ShareAppType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks the share component's handler for each target app and the targets a share panel lists.
 */
public final class ShareDispatcher {

    private ShareDispatcher() {
    }

    /** The handler that reaches the app; the routers among them pick by the share's strategy. */
    static ShareHandler handlerFor(ShareAppType appType) {
        // Each call makes a new handler. WE_CHAT and QQ_ZONE get routers, while FRIEND_CIRCLE and
        // QQ get dispatchers directly.
        switch (appType) {
            case WE_CHAT:
                return new WechatShareRouter();
            case FRIEND_CIRCLE:
                return new WechatShareDispatcher();
            case QQ:
                return new QqShareDispatcher();
            case QQ_ZONE:
                return new QqShareRouter();
            case SINA_WEIBO:
                return new WeiboShareDispatcher();
            case HOTSOON:
                return new HotsoonShareHandler();
            case FACEBOOK:
                return new FacebookShareHandler();
            case INSTAGRAM:
                return new InstagramShareHandler();
            case TWITTER:
                return new TwitterShareHandler();
            case WHATS_APP:
                return new WhatsAppShare();
            case NEWS_ARTICLE:
                return new NewsArticleShare();
            case DOUYIN:
                return new TikTokShareHandler();
            // SYSTEM_DEFAULT, MEIPA and any type not named above get SystemShareHandler.
            default:
                return new SystemShareHandler();
        }
    }

    public static Sharer getDispatcher(ShareAppType appType) {
        return new Sharer(handlerFor(appType));
    }

    public static boolean isSdkShare(ShareAppType appType) {
        // Both checks compare the type's own strategy, and a type can match neither of them.
        return appType.getShareStrategy() == ShareStrategy.SDK;
    }

    public static boolean isTokenShare(ShareAppType appType) {
        return appType.getShareStrategy() == ShareStrategy.TOKEN;
    }

    /**
     * The targets a share panel shows, the system chooser last. Targets whose handler takes no
     * such media are left out: Hotsoon takes no pictures, the news app no videos, and Meipai has
     * no handler.
     */
    public static List<ShareAppType> getAppTypes(boolean isVideo) {
        List<ShareAppType> types = new ArrayList<>();
        // Walks ShareAppType.values(), so the panel keeps the enum's declaration order.
        for (ShareAppType type : ShareAppType.values()) {
            // SYSTEM_DEFAULT is skipped here only so it can be added at the end. For a video
            // NEWS_ARTICLE is dropped and HOTSOON kept; for a picture it is the other way round.
            if (type == ShareAppType.SYSTEM_DEFAULT || type == ShareAppType.MEIPA
                    || (isVideo ? type == ShareAppType.NEWS_ARTICLE : type == ShareAppType.HOTSOON)) {
                continue;
            }
            types.add(type);
        }
        // Because the system target is always added last, the list is never empty.
        types.add(ShareAppType.SYSTEM_DEFAULT);
        return types;
    }

    public static ShareAppType[] getShareAppTypes() {
        // The picture list (isVideo false), as an array.
        return getAppTypes(false).toArray(new ShareAppType[0]);
    }

    public static ShareAppType[] getDefaultSharePlts() {
        // Returns the same picture list as getShareAppTypes.
        return getShareAppTypes();
    }

    /** Every target app, without the system chooser. */
    public static ShareAppType[] getAllShareAppTypes() {
        List<ShareAppType> types = new ArrayList<>();
        for (ShareAppType type : ShareAppType.values()) {
            // Unlike getAppTypes, this keeps MEIPA, HOTSOON and NEWS_ARTICLE.
            if (type != ShareAppType.SYSTEM_DEFAULT) {
                types.add(type);
            }
        }
        return types.toArray(new ShareAppType[0]);
    }

    /** One share to one target app: a link when the share carries a web address, else its file. */
    public static final class Sharer {
        /**
         * Fixed for the life of this Sharer, so every share call goes to the same handler.
         */
        final ShareHandler handler;

        Sharer(ShareHandler handler) {
            this.handler = handler;
        }

        public void share(ShareInfo info) {
            // A web address wins over a file: a jumpUrl starting with http or https sends text
            // even when filePath is set.
            if (!TextUtils.isEmpty(info.jumpUrl) && info.jumpUrl.startsWith("http")) {
                handler.shareText(info);
                return;
            }
            // With no address and no file there is nothing to attach, so the text share is used
            // here too.
            if (TextUtils.isEmpty(info.filePath)) {
                handler.shareText(info);
                return;
            }
            // Locale.US keeps the lower-casing the same on every device; in a Turkish locale
            // ".GIF" would not become ".gif". So "Clip.MP4" goes out as a video.
            String path = info.filePath.toLowerCase(Locale.US);
            if (path.endsWith(".gif")) {
                handler.shareGif(info);
            } else if (path.endsWith(".mp4") || path.endsWith(".mov") || path.endsWith(".3gp")) {
                handler.shareVideo(info);
            } else {
                // Any other extension, or none, goes out as an image, such as "a.webp" or "a.jpg".
                handler.shareImage(info);
            }
        }
    }
}
