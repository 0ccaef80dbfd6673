/*
 * Completes a GIF share once the share dialog confirms it. It may first copy the file into the
 * gallery, then builds ShareParams and publishes them in the ShareRequest holder. ShareLauncher
 * then fills in platform details and default text, the result is copied into ShareData, and that
 * goes to the platform's dispatcher. Cancelling does nothing.
 */
package com.sollanor.fuport.business.decorate.gif;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.share.pojo.ShareData;
import com.lm.share.ShareDialogHelper;
import com.lm.share.ShareDispatcher;
import com.lm.share.ShareFlags;
import com.lm.share.ShareLauncher;
import com.lm.share.ShareManager;
import com.lm.share.ShareParams;
import com.lm.share.ShareRequest;
import com.lm.share.pojo.ShareAppType;

final class GifShareCallback implements ShareDialogHelper.ShareDialogCallback {
    final GifShareFragment fragment;
    final String sharePath;
    final ShareAppType shareType;
    final Bitmap bitmap;

    GifShareCallback(GifShareFragment fragment, String sharePath, ShareAppType shareType, Bitmap bitmap) {
        this.fragment = fragment;
        this.sharePath = sharePath;
        this.shareType = shareType;
        this.bitmap = bitmap;
    }

    @Override
    public void onShare(ShareAppType appType) {
        // For token or system strategies the file is copied to a new .gif in the save directory
        // and scanned into the media store; the share itself still uses sharePath.
        if (appType.getShareStrategy() == ShareStrategy.TOKEN || appType.getShareStrategy() == ShareStrategy.SYSTEM) {
            String target = GifShareFragment.copyToGifFile(sharePath);
            FileStorage.scanFileToMediaStoreWithContext(FuCore.mContext, target);
        }
        ShareParams.Builder builder = new ShareParams.Builder();
        builder.setShareInfo(ShareLauncher.buildEffectShareInfo(GlobalConfig.delayTime));

        // The platform comes from the shareType given at construction, not from the appType
        // argument. The activity falls back to mActivity when the fragment is not attached, as on
        // the shareToPlatform(Activity, ...) path.
        builder.setAppType(shareType)
                .setShareStatus(ShareFlags.applyTo(builder.params.shareStatus))
                .setActivity(fragment.getActivity() == null ? fragment.mActivity : fragment.getActivity())
                .setImagePath(sharePath)
                .setThumbnail(bitmap);

        ShareParams shareParams = builder.params;
        shareParams.isVideo = true;
        // The holder is updated before the availability check and again after details are filled,
        // so it holds the latest params either way.
        ShareRequest.ShareRequestHolder.instance.shareParams = shareParams;
        // Stops quietly if ShareLauncher reports the platform unavailable for this activity.
        if (shareParams == null || ShareLauncher.isShareUnavailable(shareParams.appType, shareParams.getActivity())) {
            return;
        }
        // A builder seeded from shareParams receives the platform details; its params are read
        // back below and replace shareParams.
        builder = new ShareParams.Builder(shareParams);
        ShareLauncher.fillShareDetails(builder);

        if (TextUtils.isEmpty(shareParams.mTitle)) {
            ShareLauncher.fillDefaultContent(builder);
        }
        shareParams = builder.params;
        ShareRequest.ShareRequestHolder.instance.shareParams = shareParams;
        ShareData.Builder contentBuilder = new ShareData.Builder();
        contentBuilder.setActivity(shareParams.getActivity())
                .setImagePath(shareParams.imagePath)
                .setVideoPath(shareParams.videoPath)
                .setTitle(shareParams.mTitle)
                .setDescription(shareParams.description)
                .setCoverUrl(shareParams.mCoverUrl)
                .setThumbnail(shareParams.thumbnail)
                .setTargetUrl(shareParams.mTargetUrl)
                .setShareStrategy(shareParams.appType.getShareStrategy());
        // The handler is cleared and the finish reported before dispatching; the share event and
        // icon type are recorded after.
        ShareManager.setShareHandler(null);
        ShareManager.reportShareFinished(shareParams);
        ShareDispatcher.getDispatcher(shareParams.appType).share(contentBuilder.shareData);
        ShareLauncher.reportShareEvent(shareParams);
        ShareLauncher.saveShareIconType(shareParams.appType);
    }

    @Override
    public void onCancel() {
    }
}
