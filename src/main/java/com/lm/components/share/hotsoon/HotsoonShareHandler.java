/*
 * Checks the input for a video share: shareVideo needs a live activity, a non-empty file path and
 * an existing file, and stores the application in a static field along the way. The image, text
 * and GIF methods have empty bodies.
 */
package com.lm.components.share.hotsoon;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;
import com.lm.components.share.pojo.ShareManager;

import java.io.File;

public final class HotsoonShareHandler implements ShareHandler {
    /**
     * Copied once from the shared config when this class initializes, so hotsoonAppId must be set
     * before the class is first used.
     */
    private final static String APP_ID = ShareManager.SingletonHolder.INSTANCE.config.hotsoonAppId;

    private static Application sApplication;

    @Override
    public final void shareImage(ShareInfo share) {

    }

    @Override
    public final void shareVideo(ShareInfo share) {
        Activity act = share.getActivity();
        if (act == null) return;

        if (share == null || TextUtils.isEmpty(share.filePath)) {
            return;
        }

        // The field is static, so each call overwrites it for every instance; it holds the
        // Application, not the Activity itself.
        sApplication = act.getApplication();
        File file = new File(share.filePath);
        if (!file.exists()) return;


    }

    @Override
    public final void shareText(ShareInfo share) {

    }

    @Override
    public final void shareGif(ShareInfo share) {

    }

}
