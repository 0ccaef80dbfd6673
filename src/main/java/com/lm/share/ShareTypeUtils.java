/*
 * Decides which share targets get the guide dialog before sharing.
 */
package com.lm.share;

import com.lm.share.pojo.ShareAppType;

public final class ShareTypeUtils {

    private ShareTypeUtils() {
    }

    /**
     * WeChat friends get the guide (ShareDialogFragment2) that asks whether to send the video
     * itself or a link to it.
     */
    public static boolean needsGuide(ShareAppType appType) {
        // Only WE_CHAT gets the guide; FRIEND_CIRCLE and every other target skip it.
        return appType == ShareAppType.WE_CHAT;
    }
}
