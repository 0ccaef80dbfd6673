/*
 * Starts shares to other apps and fills in their texts. The entry points check the target app, put
 * the ShareParams in the shared ShareRequest holder, fill description, save path and user name
 * through fillShareDetails and a title when none is set, then open ShareActivity, hand a ShareData
 * to a ShareDispatcher, or call ShareManager. dispatchShare chooses among these routes by the
 * content's count and may first copy the image into the save directory. After direct and default
 * shares, reportShareEvent sends a click_shared_where event built from static report fields and
 * saveShareIconType stores the chosen app type. Titles depend on login state, SettingsStore
 * strings and the effect id in GlobalConfig.delayTime.
 */
package com.lm.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.appstate.UserInfo;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.shareconfigstg.ShareConfigManager;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.share.pojo.ShareData;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.utils.AppUtils;
import com.lm.components.utils.CountryCodeUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.ToastUtils;
import com.lm.share.helper.ShareNotInstallMessages;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ShareActivity;
import com.lm.share.view.ShareDialogFragment2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class ShareLauncher {

    /**
     * 检查分享App是否有效
     */
    public static boolean isShareUnavailable(ShareAppType appType,
                                             Activity activity) {
        // A null activity counts as available, so callers go on; only a failed install check stops
        // the share, and that check shows its own toast.
        if (activity == null) {
            return false;
        }

        if (!checkAppInstalled(activity.getApplicationContext(), appType)) {
            return true;
        }
        return false;
    }

    /**
     * 抖音分享前置判断视频时长
     */
    public static boolean checkVideoDuration(ShareAppType appType, String videoPath, Activity activity) {
        // DOUYIN and HOTSOON shares of clips under 3000 ms by FileUtils.getVideoDuration are
        // stopped with a toast; true means stop, and other app types always get false.
        if ((appType == ShareAppType.DOUYIN || appType == ShareAppType.HOTSOON)
                && FileUtils.getVideoDuration(videoPath) < 3000) {
            ToastUtils.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.share_douyin_video_duration),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * 检查用户有没安装目标App
     */
    private static boolean checkAppInstalled(final Context context, ShareAppType appType) {
        // QQ_ZONE under the system strategy needs its package installed; without it a toast is
        // shown and the check fails before the general test.
        if (appType.getShareStrategy() == ShareStrategy.SYSTEM &&
                appType == ShareAppType.QQ_ZONE &&
                !AppUtils.isPackageInstalled(context, "com.qzone")) {
            ToastUtils.makeTextRes(context, R.string.str_qzone_not_found_tips).show();
            return false;
        }
        // 抖音未安装时再检测国际版
        boolean isAppInstalled = AppUtils.isPackageInstalled(context, appType.getPackageName());
        // When DOUYIN's package is missing but the alternative package is installed, the enum
        // constant's package name is switched to it, so this and later shares in the process use
        // that package.
        if (appType == ShareAppType.DOUYIN && !isAppInstalled) {
            isAppInstalled = AppUtils.isPackageInstalled(context, "com.zhiliaoapp.musically");
            if (isAppInstalled) {
                appType.setPackageName("com.zhiliaoapp.musically");
            }
        }
        // SDK and token shares pass without the app installed; any other strategy fails with a
        // not-installed toast when the package is absent.
        if (!ShareDispatcher.isSdkShare(appType) && !ShareDispatcher.isTokenShare(appType)
                && !isAppInstalled) {
            ToastUtils.makeText(context,
                    ShareNotInstallMessages.getNotInstalledMessage(context, appType),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }

    /**
     * 启动分享
     */
    public static void shareFromFragment(Fragment fragment, ShareParams params) {
        if (params == null) {
            return;
        }
        if (isShareUnavailable(params.appType, params.getActivity())) {
            return;
        }
        // Parameters travel through the shared holder, not the Intent, which carries only
        // hide_status_bar.
        ShareRequest.ShareRequestHolder.instance.shareParams = params;
        /* 启动分享获取结果 */
        Intent intent = new Intent(fragment.getActivity(), ShareActivity.class);
        Bundle bundle = new Bundle();
        // 目前用于隐藏分享页面的状态栏
        bundle.putBoolean("hide_status_bar", true);
        intent.putExtras(bundle);
        // Request code 1, so the result returns to this fragment's onActivityResult.
        fragment.startActivityForResult(intent, 1);
        // 构建分享参数
        ShareParams.Builder builder = new ShareParams.Builder(params);
        // 填充通用分享信息
        fillShareDetails(builder);
        // 填充分享标题内容
        if (TextUtils.isEmpty(params.mTitle)) {
            // Only an empty title is filled, with the settings-based title from buildShareTitle.
            fillShareTitle(builder, params.appType);
        }

        saveShareIconType(builder.params.appType);
    }

    /**
     * 直接分享图片或视频，不会加载分享页面
     */
    public static void shareDirect(ShareParams params) {
        if (params == null) {
            return;
        }
        if (isShareUnavailable(params.appType, params.getActivity())) {
            return;
        }

        if (checkVideoDuration(params.appType, params.imagePath, params.getActivity())) {
            return;
        }

        // The caller's params are stored before filling; the dispatcher below gets the filled
        // builder.params.
        ShareRequest.ShareRequestHolder.instance.shareParams = params;

        ShareParams.Builder builder = new ShareParams.Builder(params);
        //通用分享信息填补
        fillShareDetails(builder);
        if (TextUtils.isEmpty(params.mTitle)) {
            fillShareTitle(builder, params.appType);
        }
        ShareParams shareParams = builder.params;
        // ShareData takes each field from the filled params, and its share strategy comes from the
        // app type.
        ShareData.Builder shareManagerBuilder = new ShareData.Builder();
        shareManagerBuilder.setActivity(shareParams.getActivity())
                .setImagePath(shareParams.imagePath)
                .setVideoPath(shareParams.videoPath)
                .setTitle(shareParams.mTitle)
                .setDescription(shareParams.description)
                .setCoverUrl(shareParams.mCoverUrl)
                .setThumbnail(shareParams.thumbnail)
                .setTargetUrl(shareParams.mTargetUrl)
                .setExtra(shareParams.extraData)
                .setShareStrategy(shareParams.appType.getShareStrategy());

        // The handler is cleared and the finish report sent before dispatching, not when the
        // target app returns.
        ShareManager.setShareHandler(null);
        ShareManager.reportShareFinished(shareParams);

        ShareDispatcher.getDispatcher(shareParams.appType).share(shareManagerBuilder.shareData);

        // The event and the saved icon type are recorded right after dispatch, whatever its
        // outcome.
        reportShareEvent(shareParams);

        saveShareIconType(shareParams.appType);
    }

    /**
     * 直接分享图片或视频，不会加载分享页面
     */
    public static void shareWithDefaults(ShareParams params) {
        if (params == null) {
            return;
        }
        if (isShareUnavailable(params.appType, params.getActivity())) {
            return;
        }

        ShareParams.Builder builder = new ShareParams.Builder(params);

        //通用分享信息填补
        fillShareDetails(builder);

        //标题为空时填充默认标题
        if (TextUtils.isEmpty(params.mTitle)) {
            // Here an empty title gets the hashtag title from buildDefaultTitle, unlike
            // shareFromFragment and shareDirect.
            fillDefaultContent(builder);
        }

        ShareParams shareParams = builder.params;
        // The holder receives builder.params after filling.
        ShareRequest.ShareRequestHolder.instance.shareParams = shareParams;

        // No video duration check runs on this route.
        ShareManager.Holder.INSTANCE.shareViaSdk(shareParams);

        reportShareEvent(shareParams);

        saveShareIconType(shareParams.appType);
    }

    public static String getLoginUserName() {
        // Null when logged out, which fillShareDetails then sets as the share tag.
        if (!UserInfo.isLogin()) {
            return null;
        }
        return UserInfo.getUserName();
    }

    public static ShareParams.ShareInfo buildEffectShareInfo(long effectId) {
        // Null for the default effect id or for an id EffectStgManager does not know.
        if (effectId == EffectInfo.DEFAULT_EFFECT_ID) {
            return null;
        }
        EffectInfo effectInfo = EffectStgManager.getInstance().getEffect(effectId);
        if (effectInfo == null) {
            return null;
        }
        ShareParams.ShareInfo shareInfo = new ShareParams.ShareInfo();
        // The effect id goes into endTime; startTime gets the fixed -413, duration
        // GlobalConfig.timestamp, className the display name and packageName the share text.
        shareInfo.endTime = effectId;
        if (effectInfo != null) {
            shareInfo.startTime = -413L;
            shareInfo.duration = GlobalConfig.timestamp;
            shareInfo.className = effectInfo.getDisplayName();
            shareInfo.packageName = effectInfo.getShareText();
        }
        return shareInfo;
    }

    /**
     * 填充通用默认分享标题
     */
    public static void fillDefaultContent(ShareParams.Builder builder) {
        // 内容为空则使用默认
        builder.setTitle(buildDefaultTitle());
    }

    public static void fillShareTitle(ShareParams.Builder builder, ShareAppType shareAppType) {
        // Null sticker ids make a DOUYIN title come from the topic for GlobalConfig.delayTime.
        builder.setTitle(buildShareTitle(FuCore.mContext, shareAppType, null));
    }

    // 构建默认Title
    private static String buildDefaultTitle() {
        // A region hashtag, one for Japan and another elsewhere, then the current effect's share
        // text, or its display name when that is empty; with no effect or no text the hashtag
        // stands alone.
        String title = CountryCodeUtils.isJapan() ? "#FiuFiu#" : "#Faceu#";

        // GlobalConfig.delayTime is read as the current effect id.
        long curEffectId = GlobalConfig.delayTime;
        if (curEffectId != EffectInfo.DEFAULT_EFFECT_ID) {
            EffectInfo effectInfo = EffectStgManager.getInstance().getEffect(curEffectId);
            if (effectInfo != null) {
                String shareText = effectInfo.getShareText();
                String displayName = effectInfo.getDisplayName();
                if (!TextUtils.isEmpty(shareText)) {
                    title = title + shareText;
                } else if (!TextUtils.isEmpty(displayName)) {
                    title = title + displayName;
                }
            }
        }
        return title;
    }

    /**
     * 构建分享标题，登录时将文案中的“##”替换为用户名
     */
    public static String buildShareTitle(Context context, ShareAppType shareAppType, long[] stickerIds) {
        // Logged out: the sys_share_title_with_nologin setting, with the default title resource as
        // fallback.
        String title = SettingsStore.getInstance().getString("sys_share_title_with_nologin",
                context.getString(R.string.str_share_defualt_title));
        if (UserInfo.isLogin()) {
            title = SettingsStore.getInstance().get("sys_share_title_with_login");
            String userName = UserInfo.getUserName();
            // An empty login setting gives the prefix resource formatted with the user name;
            // otherwise each ## becomes the name, e.g. '##'s clip' with name abc gives 'abc's
            // clip'.
            if (TextUtils.isEmpty(title)) {
                title = String.format(context.getString(R.string.str_share_defualt_title_prefix),
                        userName);
            } else if (!TextUtils.isEmpty(userName)) {
                title = title.replace("##", userName);
            }

        }
        // SINA_WEIBO drops the title built above: the result is the current effect's share text,
        // else its display name, else the region hashtag when no effect or text is found.
        if (shareAppType == ShareAppType.SINA_WEIBO) {
            title = CountryCodeUtils.isJapan() ? "#FiuFiu#" : "#Faceu#";
            long curEffectId = GlobalConfig.delayTime;
            if (curEffectId != EffectInfo.DEFAULT_EFFECT_ID) {
                EffectInfo effectInfo = EffectStgManager.getInstance().getEffect(curEffectId);
                if (effectInfo != null) {
                    String shareText = effectInfo.getShareText();
                    String displayName = effectInfo.getDisplayName();
                    if (!TextUtils.isEmpty(shareText)) {
                        title = "" + shareText;
                    } else if (!TextUtils.isEmpty(displayName)) {
                        title = "" + displayName;
                    }
                }
            } else {
                title = "" + title;
            }
        }
        // DOUYIN overrides everything with a ShareConfigManager topic: the current effect's topic
        // when no sticker ids are given, else the first topic for those ids.
        if (shareAppType == ShareAppType.DOUYIN) {
            if (stickerIds == null) {
                title = ShareConfigManager.Companion.getInstance(context).getTopicOrDefault(GlobalConfig.delayTime);
            } else {
                title = ShareConfigManager.Companion.getInstance(context).getFirstTopic(stickerIds);
            }
        }
        return title;
    }

    private static String buildSubTitle(Context context) {
        // Description text by the same rules as the title, except that a logged-in user with an
        // empty login setting gets the plain default summary resource.
        String title = SettingsStore.getInstance().getString("sys_share_sub_title_with_nologin",
                context.getString(R.string.str_share_defualt_summary));
        if (UserInfo.isLogin()) {
            title = SettingsStore.getInstance().get("sys_share_sub_title_with_login");
            String userName = UserInfo.getUserName();
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.str_share_defualt_summary);
            } else if (!TextUtils.isEmpty(userName)) {
                title = title.replace("##", userName);
            }
        }

        return title;
    }

    /**
     * 上报分享位置埋点
     */
    public static void reportShareEvent(ShareParams params) {
        // No event for params with showResultPage set or without an app type.
        if (params == null || params.showResultPage) {
            return;
        }

        if (params.appType == null) {
            return;
        }
        ShareParams.ShareStatus status = params.shareStatus;

        Map<String, String> extraData = new HashMap<>();

        boolean isLongVideo = false;
        boolean isVideoShare = false;

        // A null shareStatus counts as a picture share, giving picture_enter_share_page.
        if (status != null) {
            isLongVideo = status.isLongVideo;
            isVideoShare = status.isVideoShare;
        }

        // file_type is taken from sharePlatform and left out when that is empty.
        if (!TextUtils.isEmpty(params.sharePlatform)) {
            extraData.put("file_type", params.sharePlatform);
        }

        String enterFrom = getEnterFromSource(isLongVideo, isVideoShare);
        String shareWhere = params.appType.getShareWhere();

        // share_where and shared_where carry the same value from the app type.
        extraData.put("share_where", shareWhere);
        extraData.put("shared_where", shareWhere);
        extraData.put("enter_from", enterFrom);

        // This and the entries below come from static fields of ShareReportInfo and
        // ShareVideoTypes read at report time, so the event carries whatever they hold when it is
        // sent.
        extraData.put("share_enter_from", ShareReportInfo.publisher);
        String content = ShareReportInfo.content;
        if (!TextUtils.isEmpty(content)) {
            extraData.put("imitation_sticker_enter_from", content);
        }

        if (!TextUtils.isEmpty(null)) {
            extraData.put("faceu_ids", null);
        }

        extraData.put("imitation_sticker", ShareReportInfo.source);
        extraData.put("imitation_sticker_id", ShareReportInfo.target);

        extraData.put("sticker", ShareVideoTypes.lastShareId);
        extraData.put("sticker_id", ShareVideoTypes.lastShareType);

        Logger.d("share", "shareWhere = " + shareWhere + "  enter_from = " + enterFrom);
        ShareSdk.provider.getReporter().reportEvent("click_shared_where", extraData);
    }

    public static void saveShareIconType(ShareAppType shareAppType) {
        if (shareAppType != null) {
            // A null app type leaves the stored value unchanged.
            SettingsStore.getInstance().setInt("decorate_share_icon_type", shareAppType.getType());
        }
    }

    /**
     * 分享
     *
     * @param activity    上下文
     * @param shareIcon   动态icon分享内容
     * @param shareAppType 动态icon分享App类型
     */
    public static void dispatchShare(Activity activity, ShareContent shareIcon, ShareAppType shareAppType) {
        // checkAppInstalled shows its own toast on failure; SDK and token app types pass even when
        // not installed.
        if (!checkAppInstalled(activity, shareAppType)) {
            //未安装目标App
            return;
        }

        // count picks the route: 0 shares an image through shareWithDefaults, 1 through
        // shareDirect unless WE_CHAT or FRIEND_CIRCLE, 2 a cover, video and text through
        // shareViaToken; any other count does nothing.
        if (shareIcon.count == 0) {
            Bitmap bitmap = null;
            switch (shareAppType) {
                // These two types need a thumbnail decoded from hint; an empty path or an
                // undecodable file ends the share without a message.
                case WE_CHAT:
                case FRIEND_CIRCLE:
                    bitmap = ShareBitmapUtils2.decodeThumbnail(shareIcon.hint);
                    if (bitmap == null) {
                        return;
                    }
                    break;
            }
            // prepareImagePath may return a copy in the save directory, and the new path is
            // written back into shareIcon.hint.
            shareIcon.hint = prepareImagePath(shareAppType, shareIcon.hint);
            ShareParams.Builder builder = new ShareParams.Builder();
            builder.setImagePath(shareIcon.hint)
                    .setActivity(activity)
                    .setAppType(shareAppType)
                    .setShareStatus(ShareFlags.applyTo(builder.params.shareStatus))
                    .setThumbnail(bitmap);
            // DOUYIN takes its title from the topic for getDefaultEffectId; other types use the
            // content's title.
            if (shareAppType == ShareAppType.DOUYIN) {
                builder.setTitle(ShareConfigManager.Companion.getInstance(activity).getTopicOrDefault(getDefaultEffectId()));
            } else {
                builder.setTitle(shareIcon.title);
            }

            ShareParams shareParams = builder.params;
            ShareRequest.ShareRequestHolder.instance.shareParams = shareParams;
            // shareWithDefaults stores the holder again, after filling description and title.
            shareWithDefaults(shareParams);
        } else if (shareIcon.count == 1) {
            switch (shareAppType) {
                case WE_CHAT:
                case FRIEND_CIRCLE:
                    // WE_CHAT and FRIEND_CIRCLE are handed to ShareActivity.launchWeixin and skip
                    // the path copy and shareDirect.
                    ShareActivity.launchWeixin(activity, shareAppType);
                    return;
                default:
                    break;
            }
            shareIcon.hint = prepareImagePath(shareAppType, shareIcon.hint);
            ShareParams.Builder builder = new ShareParams.Builder();
            builder.setImagePath(shareIcon.hint).setActivity(activity).setAppType(shareAppType)
                    .setShareStatus(ShareFlags.applyTo(builder.params.shareStatus))
                    .setThumbnail(null);
            if (shareAppType == ShareAppType.DOUYIN) {
                builder.setTitle(ShareConfigManager.Companion.getInstance(activity).getTopicOrDefault(getDefaultEffectId()));
            } else {
                builder.setTitle(shareIcon.title);
            }

            ShareParams shareParams = builder.params;
            ShareRequest.ShareRequestHolder.instance.shareParams = shareParams;
            shareDirect(shareParams);
        } else if (shareIcon.count == 2) {
            String cover = shareIcon.platform;
            String title = shareIcon.title;
            // QQ and QQ_ZONE keep platform as the cover; other types use the image path in hint.
            if (shareAppType != ShareAppType.QQ && shareAppType != ShareAppType.QQ_ZONE) {
                cover = shareIcon.hint;
            }

            if (shareAppType == ShareAppType.SINA_WEIBO) {
                // For SINA_WEIBO a non-empty videoPath field replaces the title.
                String tPath = shareIcon.videoPath;
                if (!TextUtils.isEmpty(tPath)) {
                    title = tPath;
                }
            }

            ShareParams.Builder builder = new ShareParams.Builder();
            // The thumbnail may be null here, since decodeThumbnail returns null for an empty or
            // undecodable hint and this branch does not stop on it.
            builder.setImagePath(shareIcon.hint)
                    .setActivity(activity)
                    .setAppType(shareAppType)
                    .setVideoPath(shareIcon.imagePath)
                    .setTitle(title)
                    .setDescription(shareIcon.desc)
                    .setThumbnail(ShareBitmapUtils2.decodeThumbnail(shareIcon.hint))
                    .setShareStatus(ShareFlags.applyTo(builder.params.shareStatus))
                    .setCoverUrl(cover);

            ShareParams shareParams = builder.params;
            ShareRequest.ShareRequestHolder.instance.shareParams = shareParams;
            // This route does not call fillShareDetails, reportShareEvent or saveShareIconType.
            ShareManager.Holder.INSTANCE.shareViaToken(shareParams);
        }
    }

    /**
     * 填充分享内容
     */
    public static void fillShareDetails(ShareParams.Builder builder) {
        // The description is set from buildSubTitle even when the caller set one, and the share
        // tag is null for a logged-out user.
        builder
                .setDescription(buildSubTitle(FuCore.mContext))
                .setPageName(FileStorage.getSavePath())
                .setShareTag(getLoginUserName());
    }

    /**
     * 在分享前，检查图片路径，必要时拷贝到分享目录
     */
    private static String prepareImagePath(ShareAppType shareAppType, String oldPath) {
        if (TextUtils.isEmpty(oldPath)) {
            return oldPath;
        }
        // The SDK strategy is set on ShareManager for this type even when no copy follows.
        ShareManager.setSdkStrategy(shareAppType);
        // SDK shares use the file where it is; other strategies get a copy in FileStorage's save
        // directory.
        if (shareAppType.getShareStrategy() == ShareStrategy.SDK) {
            return oldPath;
        }
        String outputPath;
        boolean copyRequried = false;
        String baseName = FileUtils.getBaseName(oldPath);
        if (TextUtils.isEmpty(baseName)) {
            return oldPath;
        }
        // A base name without a dot gets .jpg, e.g. IMG_1 becomes IMG_1.jpg.
        if (!baseName.contains(".")) {
            baseName += ".jpg";
        }
        outputPath = FileStorage.getSavePath() + File.separator + baseName;
        // A file already at the target path is shared in place.
        copyRequried = !oldPath.equals(outputPath);

        if (!copyRequried) {
            return oldPath;
        }
        try {
            File outputFile = new File(outputPath);
            // An existing file with the same name may hold another picture; it is kept and the
            // copy takes a new name.
            if (outputFile.exists() && outputFile.length() > 0) {
                // Example: a.jpg copied at millisecond time T becomes T_a.jpg.
                outputPath = FileStorage.getSavePath() + File.separator + System.currentTimeMillis() + "_" + baseName;
                outputFile = new File(outputPath);
            }
            if (!outputPath.equals(oldPath)) {
                FileUtils.copyFile(new File(oldPath), outputFile);
                // 拷贝成功更新到媒体库
                FileStorage.scanFileToMediaStoreWithContext(FuCore.mContext, outputPath);
                return outputPath;
            }
        } catch (Exception ex) {
            // 忽略异常，返回原路径
        }
        // Reached when the copy throws or the paths match, so the share falls back to the original
        // file.
        return oldPath;
    }

    private static long getDefaultEffectId() {
        // delayTime when primaryMode or flagY is set, lastDelayTime otherwise.
        if (GlobalConfig.primaryMode) {
            return GlobalConfig.delayTime;
        } else if (GlobalConfig.flagY) {
            return GlobalConfig.delayTime;
        }
        return GlobalConfig.lastDelayTime;
    }

    private static String getEnterFromSource(boolean isLongVideo, boolean isVideoShare) {
        // Long video wins over video share, and with both false the source is picture; e.g. true
        // and true give long_video_enter_share_page.
        if (isLongVideo) {
            return "long_video_enter_share_page";
        } else if (isVideoShare) {
            return "video_enter_share_page";
        } else {
            return "picture_enter_share_page";
        }
    }

    /**
     * SHARE_VIDEO shares with isSilent set to true and SHARE_LINK with it false. Other values are
     * ignored, and a null shareStatus leaves the flag as it is.
     */
    public static final class ShareTypeSelectListener implements ShareDialogFragment2.OnShareSelectListener {

        @Override
        public final void onShareTypeSelected(int type) {
            if (type == ShareDialogFragment2.SHARE_VIDEO) {
                if (shareParams.shareStatus != null) {
                    shareParams.shareStatus.isSilent = true;
                }
                ShareLauncher.shareFromFragment(fragment, shareParams);
            } else if (type == ShareDialogFragment2.SHARE_LINK) {
                if (shareParams.shareStatus != null) {
                    shareParams.shareStatus.isSilent = false;
                }
                ShareLauncher.shareFromFragment(fragment, shareParams);

            }
        }

        final String extra;
        final ShareParams shareParams;
        final Fragment fragment;

        /**
         * The listener keeps the caller's ShareParams object and sets isSilent on it in place.
         */
        public ShareTypeSelectListener(ShareParams shareParams, Fragment fragment, String extra) {
            this.shareParams = shareParams;
            this.fragment = fragment;
            this.extra = extra;
        }
    }
}
