/*
 * Requests the server's global config for the sections chosen by a bitmask and applies the
 * sections that come back. start stores the mask in mType, builds a JSON body whose cts array
 * names each chosen section with cv 0, and posts it through NetworkManager with this object as the
 * callback. onSuccess reads mType again to decide which sections the response must contain. It
 * writes checkconfig and appcfg values into CameraPrefs, refreshes the sticker recommend data and
 * its image files for shootingrec, and hands upgrade data to AppUpgradeUtils. Because mType is a
 * single field, calling start again before the first response arrives changes which sections that
 * response is checked for.
 */
package com.sollanor.fuport.core;

import android.os.Build;
import android.text.TextUtils;

import com.sollanor.fuport.business.preference.SettingsFragment;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.appstate.UserInfo;
import com.sollanor.fuport.common.events.CheckConfigEvent;
import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;
import com.sollanor.fuport.common.storage.StorageManager;
import com.sollanor.fuport.business.advertisement.recommend.RecommendData;
import com.sollanor.fuport.business.advertisement.recommend.RecommendHelper;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.sollanor.fuport.upgrade.AppUpgradeUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.SdkConstants;
import com.lm.components.download.DownloadService;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.request.NetworkRequest;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.Md5Utils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpSceneGlobalConfig implements NetworkRequest.NetworkRequestCallback {
    /**
     * Section bitmask shared by start and onSuccess: 0x1 is checkconfig, 0x2 appcfg, 0x4
     * shootingrec, and 0x100 or 0x200 upgrade; 0 selects no section and leaves cts empty.
     */
    int mType = 0;

    /**
     * The body is built in a fixed order, so for type 0x103 cts holds checkconfig, appcfg and
     * upgrade in that order, and the device build fields are added because bit 0x1 is set.
     */
    public final void start(int type) {
        mType = type;
        JSONObject postObj = new JSONObject();
        try {
            JSONArray cts = new JSONArray();
            if ((mType & 1) != 0) {
                JSONObject nodeCheckConfig = new JSONObject();
                nodeCheckConfig.put("ct", "checkconfig");
                nodeCheckConfig.put("cv", 0);
                cts.put(nodeCheckConfig);
            }

            if ((mType & 2) != 0) {
                JSONObject nodeAppConfig = new JSONObject();
                nodeAppConfig.put("ct", "appcfg");
                nodeAppConfig.put("cv", 0);
                cts.put(nodeAppConfig);
            }

            // Either upgrade bit alone selects the upgrade section, so 0x100, 0x200 and 0x300 each
            // add the same single entry.
            if ((mType & 0x300) != 0) {
                JSONObject nodeAppConfig = new JSONObject();
                nodeAppConfig.put("ct", "upgrade");
                nodeAppConfig.put("cv", 0);
                cts.put(nodeAppConfig);
            }
			
			if ((mType & 4) != 0) {
                JSONObject nodeAppConfig = new JSONObject();
                nodeAppConfig.put("ct", "shootingrec");
                nodeAppConfig.put("cv", 0);
                cts.put(nodeAppConfig);
            }

            postObj.put("cts", cts);

            // Both branches put an empty string, so the token sent is empty whether or not the
            // StorageManager instance exists.
            if (StorageManager.InstanceHolder.INSTANCE == null) {
                postObj.put("token", "");
            } else {
                postObj.put("token", "");
            }

            // Manufacturer, model, release, incremental and display strings are sent only when
            // checkconfig is requested.
            if ((mType & 1) != 0) {
                postObj.put("manufacture", Build.MANUFACTURER);
                postObj.put("model", Build.MODEL);
                postObj.put("version_release", Build.VERSION.RELEASE);
                postObj.put("version_incremental", Build.VERSION.INCREMENTAL);
                postObj.put("display", Build.DISPLAY);
            }

        } catch (JSONException e) {
            // A failed put is only logged; the request below is still sent with whatever postObj
            // holds at that point.
            Logger.e("HttpSceneGlobalconfig", "gen datas error %s", e.toString());
        }

		//type :0x1:checkconfig 0x2:appconfig 0x4:shootingRecommendConfig
        NetworkRequest request = new NetworkRequest(UrlHostManagerV2.globalConfigUrl, postObj);
        // The response returns to onSuccess or onError of this same object, which is why mType
        // must still hold the mask used here.
        NetworkManager.getInstance().request(request, this);
    }

	/**
	 * Sections are handled in the order checkconfig, appcfg, shootingrec, upgrade. A missing section or cd
	 * stops processing at that point: earlier sections stay saved and later ones are skipped.
	 */
	@Override
    public void onSuccess(NetworkRequest request, JSONObject rspObj) {
       // Without a data object nothing is applied, and onError here does nothing but log.
       JSONObject dataObj = rspObj.optJSONObject("data");

        if (dataObj == null) {
            Logger.e("HttpSceneGlobalconfig", "can't get data obj");
            onError(rspObj);
            return;
        }
            Logger.d("HttpSceneGlobalconfig", dataObj.toString());

        // ret is logged but never checked, so any value here still lets the sections below be
        // applied.
        String ret = dataObj.optString("ret", "");
        Logger.i("HttpSceneGlobalconfig", "scene ret %s", ret);

        JSONObject configMapObj = dataObj.optJSONObject("config_map");
        if (null == configMapObj) {
            Logger.e("HttpSceneGlobalconfig", "can't get config_map");
            onError(rspObj);
            return;
        }

        if ((mType & 1) != 0) {
            JSONObject checkConfigObj = configMapObj.optJSONObject("checkconfig");
            if (checkConfigObj == null) {
                Logger.e("HttpSceneGlobalconfig", "can't get checkconfig");
                onError(rspObj);
                return;
            }

            // Each requested section must carry a cd object, because the settings themselves are
            // read from it.
            JSONObject cdObj = checkConfigObj.optJSONObject("cd");
            if (cdObj == null) {
                Logger.e("HttpSceneGlobalconfig", "can't get cd");
                onError(rspObj);
                return;
            }

            // server更新
            JSONObject serverObj = cdObj.optJSONObject("server");
            if (serverObj != null) {
                // isnew is read as a string and parsed with default 0, so only a value that parses
                // to exactly 1 shows the forced update; the update object passed along is null
                // when that key is absent.
                int serverCheckResult = DirUtils.parseIntOrDefault(serverObj.optString("isnew"), 0);
                if (serverCheckResult == 1) {
                    JSONObject updateObj = cdObj.optJSONObject("update");
                    AppUpgradeUtils.showForceUpdate(FuCore.mContext, updateObj);
                }
            }

            // Missing keys read as 0 here, so an absent surveyBannerId is compared as 0 against
            // the id stored under 20183.
            int survey_id = cdObj.optInt("surveyBannerId");
            int huoshanSdkFlag = cdObj.optInt("huoshan_sdk_flag");
            // The id under 20183 is replaced only further down, so this check and the later one
            // both see the old value. For example, stored 5 and received 7 sets both
            // user_show_banner_tip and user_info_click_banner_redpoint to 1 and then stores 7; a
            // later response with 7 sets neither.
            if (survey_id != CameraPrefs.INSTANCE.getInt(20183, 0)) {
                CameraPrefs.INSTANCE.setInt("user_show_banner_tip", 1);
            }
            // convertTo3D defaults to 1 and is applied at once to SdkConstants.clockwiseDirection,
            // as well as being stored under 20162.
            int convertTo3d = cdObj.optInt("convertTo3D", 1);
            SdkConstants.clockwiseDirection = convertTo3d;
            int albumImportFlag = cdObj.optInt("albumImport", 0);
            int albumUploadFlag = cdObj.optInt("albumUploadFlag", 0);
            int albumUploadRate = cdObj.optInt("albumUploadRate", 0);
            String albumUploadNetwork = cdObj.optString("albumUploadNetwork", "wifi");
            int statsOff = cdObj.optInt("faceu_stats_off", 0);
            int albumUploadMaxRand = cdObj.optInt("albumUploadMaxRand", 100);
            int trackStrategy = cdObj.optInt("track_strategy", 0);
            int autoMetering = cdObj.optInt("autoMetering", 0);
            int highQualityCapture = cdObj.optInt("highQualityCapture", 1);
            String abTest = cdObj.optString("abtest", "");
            int stickerDownloadAll = cdObj.optInt("sticker_download_all_disabled", 1);
            int snsHomePageFlag = cdObj.optInt("sns_main_page_feeds_flag", 1);
            Logger.d("HttpSceneGlobalconfig", "snsHomePageFlag = %d ", snsHomePageFlag);

            String shareTitle = cdObj.optString("shareTitle");
            String shareSubTitle = cdObj.optString("shareSubtitle");
            // Only the title pair for the current login state is written; the other pair keeps its
            // earlier value.
            if (!UserInfo.isLogin()) {
                CameraPrefs.INSTANCE.setString("sys_share_title_with_nologin", shareTitle);
                CameraPrefs.INSTANCE.setString("sys_share_sub_title_with_nologin", shareSubTitle);
            } else {
                CameraPrefs.INSTANCE.setString("sys_share_title_with_login", shareTitle);
                CameraPrefs.INSTANCE.setString("sys_share_sub_title_with_login", shareSubTitle);
            }

            CameraPrefs.INSTANCE.setInt(20148, albumUploadFlag);
            CameraPrefs.INSTANCE.setInt(20149, albumUploadRate);
            CameraPrefs.INSTANCE.setString(20150, albumUploadNetwork);
            CameraPrefs.INSTANCE.setInt(20151, statsOff);
            CameraPrefs.INSTANCE.setInt(20152, albumUploadMaxRand);
            CameraPrefs.INSTANCE.setInt(20153, trackStrategy);
            CameraPrefs.INSTANCE.setString(20157, abTest);
            // albumImport is stored as 1 only when it is exactly 1; any other value, such as 2, is
            // stored as 0.
            CameraPrefs.INSTANCE.setInt(20161, 1 == albumImportFlag ? 1 : 0);
            CameraPrefs.INSTANCE.setInt(20162, convertTo3d);
            CameraPrefs.INSTANCE.setInt(20163, autoMetering);
            CameraPrefs.INSTANCE.setInt(20173, highQualityCapture);
            int huoshanBannerId = CameraPrefs.INSTANCE.getInt(20183, 0);
            if (huoshanBannerId != survey_id) {
                CameraPrefs.INSTANCE.setInt("user_info_click_banner_redpoint", 1);
            }
            // The new id is stored after both comparisons above so that each of them still
            // compares against the previous id.
            CameraPrefs.INSTANCE.setInt(20183, survey_id);
            CameraPrefs.INSTANCE.setInt("show_home_page_sns", snsHomePageFlag);
            CameraPrefs.INSTANCE.setInt(20218, huoshanSdkFlag);
            CameraPrefs.INSTANCE.setInt(21002, stickerDownloadAll);
            String permissionJump = cdObj.optString("permission_jump", "");
            CameraPrefs.INSTANCE.setString(43, permissionJump);

            int use_new_media_scan = cdObj.optInt("use_new_media_scan", 1);
            CameraPrefs.INSTANCE.setInt("sys_use_new_media_scan", use_new_media_scan);

            int followshot = cdObj.optInt("genpai_enabled", 0);
            CameraPrefs.INSTANCE.setInt("sys_open_following_shot", followshot);

            // The event is dispatched only after every checkconfig value has been written, so
            // listeners read the new settings.
            CheckConfigEvent checkConfigEvent = new CheckConfigEvent();
            EventBus.getInstance().dispatch(checkConfigEvent);
        }

        if ((mType & 2) != 0) {

            JSONObject appConfigObj = configMapObj.optJSONObject("appcfg");
            if (appConfigObj == null) {
                Logger.e("HttpSceneGlobalconfig", "can't get appCfg");
                onError(rspObj);
                return;
            }

            JSONObject cdObj = appConfigObj.optJSONObject("cd");
            if (cdObj == null) {
                Logger.e("HttpSceneGlobalconfig", "can't get appCfg cd");
                onError(rspObj);
                return;
            }

            String feedBackUrl = cdObj.optString("feedback_url");
            CameraPrefs.INSTANCE.setString(21011, feedBackUrl);

            int wallpaperFlagAfter3 = cdObj.optInt("wallpaper_flag_after_3_0_0", 1);
            CameraPrefs.INSTANCE.setInt(10006, wallpaperFlagAfter3);

            String shareUrl = cdObj.optString("share_url");
            CameraPrefs.INSTANCE.setString(20203, shareUrl);

            String douGeLink = cdObj.optString("duoge_link", "");
            CameraPrefs.INSTANCE.setString(10001, douGeLink);

            String newYearLink = cdObj.optString("newyear_link", "");
            CameraPrefs.INSTANCE.setString(10002, newYearLink);

            int videoCallUpdateFlag = cdObj.optInt("videocallUpdateFlag", 0);
            CameraPrefs.INSTANCE.setInt("sys_is_voip_upgrade", videoCallUpdateFlag);

            int x5webViewInitAdvance = cdObj.optInt("x5webview_init_advance", 1);
            CameraPrefs.INSTANCE.setInt("sys_init_x5_webview_advance", x5webViewInitAdvance);

            int hotFlag = cdObj.optInt("hot_flag", 0);
            // The hot_* strings fall back to null, so an absent key stores null rather than an
            // empty string.
            String hotPic = cdObj.optString("hot_pic", null);
            String hotHtml = cdObj.optString("hot_html", null);
            String hotMd5 = cdObj.optString("hot_md5", null);
            String hotUrl = cdObj.optString("hot_url", null);
            cdObj.optInt("closeSyncBackground");
            int switcherVibrate = cdObj.optInt("switcher_vibrate", 0);

            CameraPrefs.INSTANCE.setInt(191, hotFlag);
            CameraPrefs.INSTANCE.setString(20192, hotPic);
            CameraPrefs.INSTANCE.setString(20193, hotHtml);
            CameraPrefs.INSTANCE.setString(20194, hotMd5);
            CameraPrefs.INSTANCE.setString(20195, hotUrl);

            int hideSoftNav = cdObj.optInt("hide_navigation", 0);
            int lightUpScreen = cdObj.optInt("light_up_screen", 1);

            int closeCoffee = cdObj.optInt("closeCoffee", 0);
            int useFilterOpt = cdObj.optInt("useFilterOpt", 1);
            int recordSizeStrategy = cdObj.optInt("setRecordSizeStrategy", 0);
            int rgbaScaleType = cdObj.optInt("rgbaScaleType", 0);
            int callFinishForReadPixels = cdObj.optInt("callFinishForReadPixels", 0);

            long doubleFirst = cdObj.optLong("shuangren_first_id", 34);
            long multiFirst = cdObj.optLong("duoren_first_id", 1000020);
            CameraPrefs.INSTANCE.setLong("sys_double_face_effect_group_id", doubleFirst);
            CameraPrefs.INSTANCE.setLong("sys_multi_face_effect_group_id", multiFirst);

            int lockAwb = cdObj.optInt("lockAutoWhiteBalance", 0);

            String cdnConfigUrl = cdObj.optString("android_config_url", "");
            // A separate CdnConfigRequester is started only for a non-empty url, and it starts
            // before the remaining appcfg values below are stored.
            if (!TextUtils.isEmpty(cdnConfigUrl)) {
                CdnConfigRequester requester = new CdnConfigRequester(cdnConfigUrl);
                requester.start();
            }

            CameraPrefs.INSTANCE.setInt(47, closeCoffee);
            CameraPrefs.INSTANCE.setInt(49, useFilterOpt);
            CameraPrefs.INSTANCE.setInt(51, recordSizeStrategy);

            CameraPrefs.INSTANCE.setInt(10004, rgbaScaleType);
            CameraPrefs.INSTANCE.setInt(10005, callFinishForReadPixels);

            CameraPrefs.INSTANCE.setInt(66, hideSoftNav);
            CameraPrefs.INSTANCE.setInt(10020, lightUpScreen);
            CameraPrefs.INSTANCE.setInt("sys_lock_auto_white_balance", lockAwb);
            CameraPrefs.INSTANCE.setInt("sys_switcher_camera_type_vibrate", switcherVibrate);
        }
		
		if ((mType & 4) != 0) {
            JSONObject pageJsonObject = configMapObj.optJSONObject("shootingrec");
            if (pageJsonObject == null) {
                Logger.e("HttpSceneGlobalconfig", "onSceneSuccess: can not get sticker"
                        + " recommend page config");
                onError(rspObj);
                return;
            }
            // The stored page is replaced when the local list is empty or the server cv is higher.
            // With local version 3, cv 4 replaces it; cv 3 does not, unless no recommend data
            // exists.
            int topicRecommendCv = pageJsonObject.optInt("cv", 0);
            int recommendLocalVersion = CameraPrefs.INSTANCE.getInt("sys_info_sticker_recommend_local_version", 0);
            List<RecommendData> recommendList = RecommendHelper.getRecommendDataList();

            if (recommendList.isEmpty() || topicRecommendCv > recommendLocalVersion) {
                String pageJson = pageJsonObject.toString();
                CameraPrefs.INSTANCE.setString("sys_info_sticker_recommend_page_json", pageJson);
                CameraPrefs.INSTANCE.setInt("sys_info_sticker_recommend_local_version", topicRecommendCv);
                List<RecommendData> newList = RecommendHelper.parseJsonToData(pageJsonObject);

                // hasEqual becomes true when any new item's imagePath equals a non-empty imagePath
                // of an old item that is still in its time range. The break leaves only the inner
                // loop, but once set the flag stays true, and counts are reset only when no such
                // match exists.
                boolean hasEqual = false;
                for (RecommendData newData : newList) {
                    for (RecommendData oldData : recommendList) {
                        if (!TextUtils.isEmpty(oldData.imagePath) && oldData.imagePath.equals(newData.imagePath) && RecommendHelper.isInTimeRange(oldData)) {
                            hasEqual = true;
                            break;
                        }
                    }
                }
                if (!hasEqual) {
                    RecommendHelper.resetCounts();
                }
            }

            // The list is fetched again after the possible store above, so pruning and downloads
            // work from the current data.
            List<RecommendData> recommendDataList = RecommendHelper.getRecommendDataList();

            File file = new File(RecommendHelper.getRecommendDir());
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles can return null on an I/O error, in which case pruning is skipped.
                if (files != null) {
                    // A file in the recommend directory is kept only when its name is the md5 of
                    // the imagePath or action.title of an in-range item; every other file,
                    // including those for expired items, is deleted.
                    for (File f : files) {
                        String name = f.getName();
                        boolean deleteFlag = true;
                        for (RecommendData item : recommendDataList) {
                            if ((name.equals(Md5Utils.md5(item.imagePath)) || name.equals(Md5Utils.md5(item.action.title)))
                                    && RecommendHelper.isInTimeRange(item)) {
                                deleteFlag = false;
                                break;
                            }
                        }
                        if (deleteFlag) {
                            f.delete();
                        }
                    }
                }
            }

            // Each in-range item's pictures not on disk yet are downloaded; getRecommendToShow
            // waits while their urls are marked.
            for (RecommendData item : recommendDataList) {
                if (RecommendHelper.isInTimeRange(item)) {
                    if (!RecommendHelper.isBgDownloaded(item)) {
                        download(item.imagePath, RecommendHelper.getBgPath(item));
                    }
                    if (!RecommendHelper.isPlayButtonDownloaded(item)) {
                        download(item.action.title, RecommendHelper.getPlayButtonPath(item.action));
                    }
                }
            }
        }

        // Unlike the other sections, a missing upgrade object is not treated as an error:
        // showNormalUpdate then receives null, and it also receives null when the object has no
        // cd.
        if ((mType & 0x300) != 0) {
            JSONObject upgradeObj = configMapObj.optJSONObject("upgrade");
            AppUpgradeUtils.showNormalUpdate(FuCore.mContext, upgradeObj == null ? null : upgradeObj.optJSONObject("cd"));
        }
    }

    private static void download(String url, String path) {
        // The url is marked before the download starts, so the mark is already set when the
        // callback, built with the same url, runs.
        RecommendHelper.downloadingUrls.put(url, true);
        DownloadService.getInstance().download(FuCore.mContext, url, path, new RecommendHelper.DownloadCallback(url));
    }

    @Override
    public void onError(JSONObject rspObj) {
        // The response is ignored and nothing is undone, so values saved by earlier sections in
        // onSuccess stay in place.
        Logger.e("HttpSceneGlobalconfig", "onSceneFailed");
    }

    public SettingsFragment.Listener sceneListener;

}
