/*
 * Central share entry point, kept as one instance in Holder.INSTANCE. It decides from the
 * isDisabled switch and each ShareAppType's ShareStrategy whether a target can be shared in-app.
 * It turns a ShareParams into a request on the components-layer ShareManager.Builder, reports the
 * finish event through ShareSdk.provider, and hands the builder's share to the dispatcher chosen
 * for params.appType. Making a video is left to an injected VideoGenerator, whose callback is
 * bridged to ShareActivity.VideoMakeListener.
 */
package com.lm.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.lm.components.share.pojo.ShareExtra;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ShareActivity;

import java.io.File;

/**
 * Single instance reached through Holder.INSTANCE; the constructor is private.
 */
public final class ShareManager {
    public Context mContext;
    public boolean initialized;
    public ImageCompressor imageCompressor;
    /**
     * When true, canShareInApp returns false for every type.
     */
    public boolean isDisabled = false;
    /**
     * When null, dispatchShareResult does nothing, so its listener is never called.
     */
    public VideoGenerator videoGenerator;
    public Callback callback;
    private ShareManager() {
    }

    /**
     * Asks the VideoGenerator to write a video into coverFile and bridges its callback to
     * eventListener. On success the listener gets coverFile's absolute path; on error the message
     * is dropped and onMakeFailed is called. Always returns an empty string, so the result arrives
     * only through eventListener.
     */
    public final String dispatchShareResult(final ShareActivity.VideoMakeListener eventListener, String str, final File coverFile,
                                            Bitmap videoThumbBitmap, String shareText, boolean isVideo, int width,
                                            int height, boolean isStory) {
        if (this.videoGenerator != null) {
            VideoGenerator listener = this.videoGenerator;
            // The maker writes the video to coverFile and says only that it finished.
            ShareActivity.VideoCallback callback = new ShareActivity.VideoCallback() {
                @Override
                public void onFinished() {
                    eventListener.onVideoMade(coverFile.getAbsolutePath());
                }

                @Override
                public void onError(String message) {
                    eventListener.onMakeFailed();
                }
            };
            // Passes false for the generator's second boolean and forwards every other argument
            // unchanged.
            listener.generate(callback, str, coverFile, videoThumbBitmap, shareText, isVideo, false,
                    width, height, isStory);
        }
        return "";
    }

    public static final class Holder {
        /**
         * Created once, when the JVM first initialises the Holder class.
         */
        public static ShareManager INSTANCE = new ShareManager();
    }

    /** The sharer of one target app (ShareDispatcher picks its handler). */
    public static ShareDispatcher.Sharer getSharer(ShareAppType appType) {
        return ShareDispatcher.getDispatcher(appType);
    }

    /**
     * Each call replaces the components-layer ShareManager singleton's callback with a new, empty
     * ShareExtra.
     */
    public static void setShareHandler(final ShareHandler shareHandler) {
        com.lm.components.share.pojo.ShareManager.SingletonHolder.INSTANCE.callback = new ShareExtra() {

        };

    }

    /**
     * Changes the strategy stored on shareAppType itself, so later getShareStrategy calls on the
     * same object return SDK.
     */
    public static void setSdkStrategy(ShareAppType shareAppType) {
        shareAppType.setShareStrategy(ShareStrategy.SDK);
    }

    /**
     * Returns true only for WE_CHAT or QQ, and only when the manager is not disabled and the
     * strategy is neither TOKEN nor SYSTEM. For example, QQ with SDK gives true, QQ with TOKEN
     * gives false, and FRIEND_CIRCLE always gives false.
     */
    public final boolean canShareInApp(ShareAppType shareType) {
        if (this.isDisabled) {
            return false;
        }
        if (shareType.getShareStrategy() == ShareStrategy.TOKEN || shareType.getShareStrategy() == ShareStrategy.SYSTEM) {
            return false;
        }
        if (shareType == ShareAppType.WE_CHAT) {
            return true;
        }
        if (shareType == ShareAppType.QQ) {
            return true;
        }
        return false;
    }

    public static boolean isFriendCircleSdk(ShareAppType appType) {
        // Any type other than FRIEND_CIRCLE returns false with no side effect; FRIEND_CIRCLE is
        // switched to SDK first and then read back.
        if (appType != ShareAppType.FRIEND_CIRCLE) {
            return false;
        }
        setSdkStrategy(appType);
        return appType.getShareStrategy() == ShareStrategy.SDK;
    }

    /**
     * Requires ShareSdk.provider and params.appType to be set.
     */
    public static void reportShareFinished(ShareParams params) {
        // 1 = picture, 2 = video, 3 = no share status
        int result = params.shareStatus != null ? params.shareStatus.isVideoShare ? 2 : 1 : 3;
        // The result code looks only at shareStatus.isVideoShare, while the event name also weighs
        // params.isVideo and the story, imitation and long flags. So a story with isVideoShare
        // false is reported as result 1 with the story event.
        String finishEvent = getFinishEvent(params);
        ShareSdk.provider.getReporter().reportShare(finishEvent, result, params.appType.getShareWhere());
    }

    /**
     * The first matching test wins: params.isVideo, then a missing status, then a picture when
     * neither isVideoShare nor isStory is set, then story, imitation, long video and plain video.
     * For example, isVideo false with a status where isVideoShare and isLongVideo are true and
     * isStory is false gives long_video_finish_share_social_media.
     */
    private static String getFinishEvent(ShareParams params) {
        if (params.isVideo) {
            return "video_finish_share_social_media";
        }
        if (params.shareStatus == null) {
            return "picture_finish_share_social_media";
        }
        if (!params.shareStatus.isVideoShare && !params.shareStatus.isStory) {
            return "picture_finish_share_social_media";
        }
        if (params.shareStatus.isStory) {
            return "story_finish_share_social_media";
        }
        if (params.shareStatus.isImitationVideo) {
            return "imitation_video_finish_share_social_media";
        }
        if (params.shareStatus.isLongVideo) {
            return "long_video_finish_share_social_media";
        }
        if (params.shareStatus.isVideoShare) {
            return "video_finish_share_social_media";
        }
        return "picture_finish_share_social_media";
    }
    /**
     * videoPath is sent as the jump URL and description as the subtitle. params.getActivity()
     * needs the activity to have been set earlier. The finish event is reported before dispatch,
     * so it is sent whatever the dispatcher then does.
     */
    final void shareViaSdk(ShareParams params) {
        com.lm.components.share.pojo.ShareManager.Builder builder = new com.lm.components.share.pojo.ShareManager.Builder();
        builder.setActivity(params.getActivity())
                .setFilePath(params.imagePath)
                .setJumpUrl(params.videoPath)
                .setTitle(params.mTitle)
                .setSubtitle(params.description)
                .setCoverUrl(params.mCoverUrl)
                .setThumbnail(params.thumbnail)
                .setTargetUrl(params.mTargetUrl)
                .setShareStrategy(params.appType.getShareStrategy());
        setShareHandler(null);
        reportShareFinished(params);
        ShareDispatcher.getDispatcher(params.appType).share(builder.share);
    }

    final void shareViaToken(ShareParams shareParams) {
        com.lm.components.share.pojo.ShareManager.Builder builder = new com.lm.components.share.pojo.ShareManager.Builder();
        builder.setActivity(shareParams.getActivity())
                .setFilePath(shareParams.imagePath).setJumpUrl(shareParams.videoPath)
                .setTitle(shareParams.mTitle)
                .setSubtitle(shareParams.description)
                .setCoverUrl(shareParams.mCoverUrl)
                .setThumbnail(shareParams.thumbnail)
                .setTargetUrl(shareParams.mTargetUrl)
                .setShareStrategy(shareParams.appType.getShareStrategy());
        // Only under the TOKEN strategy does the builder's description also carry videoPath; other
        // strategies leave it unset.
        if (ShareStrategy.TOKEN == shareParams.appType.getShareStrategy()) {
            builder.setDescription(shareParams.videoPath);
        }
        reportShareFinished(shareParams);
        setShareHandler(null);
        ShareDispatcher.getDispatcher(shareParams.appType).share(builder.share);
    }

    public interface ShareHandler {
    }

    public interface Callback {
    }

    public interface ImageCompressor {
        int compress(Bitmap bitmap, int i, String str);
    }

    /**
     * dispatchShareResult hears back only through callback, so an implementation that calls
     * neither method leaves its listener waiting.
     */
    public interface VideoGenerator {

        void generate(ShareActivity.VideoCallback callback, String str, File file, Bitmap bitmap, String str2, boolean z, boolean z2, int i, int i2, boolean z3);
    }


}
