/*
 * Copies weChatAppId from the shared config once, when the class initializes.
 */
package com.lm.components.share.wechat;

import com.lm.components.share.pojo.ShareManager;

public final class WechatConstants {
    private final static String wechatAppId = ShareManager.SingletonHolder.INSTANCE.config.weChatAppId;
}
