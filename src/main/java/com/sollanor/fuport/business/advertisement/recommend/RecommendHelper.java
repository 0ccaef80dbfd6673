/*
 * Turns a recommend-page configuration, stored as JSON in camera preferences, into RecommendData
 * entries and decides whether one should be shown now. getRecommendToShow drives the flow. It
 * checks the caller and the show switch, then parses the list and picks the first entry whose time
 * window contains now. It rejects that entry while its images are marked true in downloadingUrls,
 * resets the counters when the background URL or the calendar day changes, and applies the daily
 * limit. It returns the entry only if both image files already exist under the "recommend"
 * directory, each named by the MD5 of its URL.
 */
package com.sollanor.fuport.business.advertisement.recommend;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.download.DownloadListener;
import com.lm.components.download.DownloadTask;
import com.lm.components.thread.task.TaskRunner;
import com.lm.components.thread.thread.TaskType;
import com.lm.components.utils.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendHelper {

    /**
     * Keyed by image URL, where true means a download is in progress. DownloadCallback removes an
     * entry only on success.
     */
    public static final Map<String, Boolean> downloadingUrls =
            Collections.synchronizedMap(new HashMap<String, Boolean>());

    public static List<RecommendData> getRecommendDataList() {
        // A missing or empty string, or text that is not valid JSON, gives an empty list instead
        // of an exception.
        String jsonStr = SettingsStore.CameraPrefs.INSTANCE.get("sys_info_sticker_recommend_page_json");
        if (TextUtils.isEmpty(jsonStr)) return Collections.emptyList();
        JSONObject json;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException ex) {
            return Collections.emptyList();
        }
        return parseJsonToData(json);
    }

    public static List<RecommendData> parseJsonToData(JSONObject shootingRec) {
        if (shootingRec == null) {
            Logger.w("RecommendHelper", "parseJsonToData: shootingRec == null");

            return Collections.emptyList();
        }

        try {
            // Any required key missing here or in any entry throws JSONException, which the catch
            // below turns into an empty list, so one bad entry discards all entries.
            final String urlPrefix = shootingRec.getJSONObject("cm").getString("url_prefix");
            List<RecommendData> result = new ArrayList<>();

            Object cd = shootingRec.get("cd");
            if (cd == null) {
                return result;
            }
            // A "cd" that is a JSONObject instead of an array yields an empty list.
            if (cd instanceof JSONArray) {
                JSONArray cdArr = (JSONArray) cd;
                for (int i = 0; i < cdArr.length(); i++) {
                    RecommendData recommendData;
                    recommendData = new RecommendData();
                    JSONObject jsonObject = (JSONObject) cdArr.get(i);
                    String name = jsonObject.getString("name");
                    int type = jsonObject.getInt("res_type");
                    String resUrl = jsonObject.getString("res_url");
                    // Audio defaults to on (1) when the key is absent.
                    int audioSwitch = jsonObject.optInt("audio_switch", 1);
                    int width = jsonObject.getInt("width");
                    int height = jsonObject.getInt("height");
                    int dailyCount = jsonObject.getInt("dailycount");
                    int totalCount = jsonObject.getInt("totalcount");
                    // Times are epoch seconds; a missing starttime defaults to now, so the entry
                    // is valid from parse time until endtime.
                    long startTime = jsonObject.optLong("starttime", System.currentTimeMillis() / 1000);
                    long endTime = jsonObject.getLong("endtime");

                    recommendData.name = name;
                    recommendData.mediaType = type;
                    recommendData.imagePath = urlPrefix + resUrl;
                    recommendData.soundMode = audioSwitch;
                    recommendData.width = width;
                    recommendData.height = height;
                    // dailycount becomes displayMode, which getRecommendToShow uses as the daily
                    // show limit; totalcount becomes duration.
                    recommendData.displayMode = dailyCount;
                    recommendData.duration = totalCount;
                    recommendData.startTime = startTime;
                    recommendData.endTime = endTime;
                    JSONObject play = jsonObject.getJSONObject("play");
                    int actionType = play.getInt("action_type");
                    String btnUrl = play.getString("btn_url");
                    String deeplink = play.getString("deeplink");
                    int btnWidth = play.getInt("width");
                    int btnHeight = play.getInt("height");
                    // Button position ratios default to 0.5 and 0.05 when absent.
                    double locLeft = play.optDouble("loc_left", 0.5d);
                    double locDown = play.optDouble("loc_down", 0.05d);

                    RecommendData.RecommendAction action = new
                            RecommendData.RecommendAction();
                    // title holds the full button image URL, which getPlayButtonPath hashes into a
                    // file name.
                    action.title = urlPrefix + btnUrl;
                    action.actionType = actionType;
                    action.deeplinkPath = deeplink;
                    action.width = btnWidth;
                    action.height = btnHeight;
                    action.xRatio = (float) locLeft;
                    action.yRatio = (float) locDown;
                    recommendData.action = action;

                    result.add(recommendData);
                }
            } else if (cd instanceof JSONObject) {
                Logger.d("RecommendHelper", "cd is a JsonObject, do nothing");
            }
            return result;
        } catch (JSONException ex) {
            Logger.w("RecommendHelper", "parseJsonToData: json = " + shootingRec.toString(), ex);
            return Collections.emptyList();
        }
    }

    /**
     * Both ends are inclusive: with startTime 1000 and endTime 2000, now = 2000 is in range and
     * 2001 is not.
     */
    public static boolean isInTimeRange(RecommendData recommendData) {
        if (recommendData == null) {
            return false;
        }
        long curSec = System.currentTimeMillis() / 1000;
        if (curSec >= recommendData.startTime && curSec <= recommendData.endTime) {
            return true;
        }
        return false;
    }

    /**
     * Throws instead of returning null, so isBgDownloaded checks for null and emptiness before
     * calling.
     */
    public static String getBgPath(RecommendData recommendData) {
        if (recommendData == null) {
            throw new IllegalArgumentException("args can not be null");
        }
        if (TextUtils.isEmpty(recommendData.imagePath)) {
            throw new IllegalArgumentException("bg url can not be empty");
        }
        // The file name is the MD5 of the full URL, so the same URL always maps to the same file
        // and a changed URL maps to a new one.
        return getRecommendDir() + File.separator + Md5Utils.md5(recommendData.imagePath);
    }

    public static String getPlayButtonPath(RecommendData.RecommendAction action) {
        if (action == null) {
            throw new IllegalArgumentException("args can not be null");
        }
        if (TextUtils.isEmpty(action.title)) {
            throw new IllegalArgumentException("playbtn url can not be empty");
        }
        return getRecommendDir() + File.separator + Md5Utils.md5(action.title);
    }

    public static String getRecommendDir() {
        // Uses the app's external files dir when storage is non-removable or mounted and that dir
        // exists; otherwise it falls back to internal storage. Neither branch creates the
        // "recommend" subdirectory.
        if (!Environment.isExternalStorageRemovable() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File cacheDir = FuCore.mContext.getExternalFilesDir(null);

            if (cacheDir != null && cacheDir.exists()) {
                return cacheDir.getAbsolutePath() + File.separator + "recommend";
            }
        }
        return FuCore.mContext.getFilesDir().getAbsolutePath() + File.separator + "recommend";
    }

    public static boolean isBgDownloaded(RecommendData recommendData) {
        if (recommendData == null) return false;
        if (TextUtils.isEmpty(recommendData.imagePath)) return false;

        File bg = new File(getBgPath(recommendData));
        return bg.exists();
    }

    public static boolean isPlayButtonDownloaded(RecommendData recommendData) {
        if (recommendData == null) return false;
        if (recommendData.action == null) return false;
        if (TextUtils.isEmpty(recommendData.action.title)) return false;

        File btn = new File(getPlayButtonPath(recommendData.action));
        return btn.exists();
    }

    /**
     * The stored value is the counter that getRecommendToShow compares with displayMode.
     */
    public static void setTodayCount(int count) {
        SettingsStore.CameraPrefs.INSTANCE.setInt("sys_info_sticker_recommend_count_of_today", count);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
            }
        }, "flush", TaskType.DATABASE);
    }

    public static int getTodayCount() {
        return SettingsStore.CameraPrefs.INSTANCE.getInt("sys_info_sticker_recommend_count_of_today", 0);
    }

    public static void resetCounts() {
        SettingsStore.CameraPrefs.INSTANCE.setInt("sys_info_sticker_recommend_total_count", 0);
        SettingsStore.CameraPrefs.INSTANCE.setInt("sys_info_sticker_recommend_count_of_today", 0);
    }


    public static RecommendData getRecommendToShow(Bundle args) {
        // Only the value 1 stops here; null args or a missing key continue.
        if (args != null && args.getInt("from_where_to_decorate", 0) == 1) {
            Logger.i("RecommendHelper", "showRecommendPageIfReady: from single camera, return");
            return null;
        }
        // The switch defaults to 1, so a missing preference means show.
        if (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_info_sticker_recommend_should_show", 1) == 0) {
            Logger.i("RecommendHelper", "showRecommendPageIfReady: SYS_INFO_STICKER_RECOMMEND_SHOULD_SHOW == false");
            return null;
        }

        List<RecommendData> dataList = getRecommendDataList();
        if (dataList.isEmpty()) {
            Logger.i("RecommendHelper", "showRecommendPageIfReady: dataList is empty");
            return null;
        }

        RecommendData data = null;
        // The first in-range entry in JSON order wins; later entries are never tried, even if this
        // one is rejected further down.
        for (RecommendData curData : dataList) {
            boolean ret = isInTimeRange(curData);
            if (ret) {
                data = curData;
                break;
            }
        }

        if (data == null) {
            Logger.i("RecommendHelper", "showRecommendPageIfReady: data == null, probably is not right " +
                    "time to show recommend");
            return null;
        }

        // Only actionType 1 is accepted.
        if (data.action == null || data.action.actionType != 1) {
            Logger.i("RecommendHelper", "showRecommendPageIfReady: btn is null or btn url is empty " +
                    "or btn action != deeplink");
            return null;
        }

        // Skip while the background or the button image is still downloading
        if (!downloadingUrls.isEmpty()) {
            // A key present with value false does not block.
            String imagePath = data.imagePath;
            if (downloadingUrls.containsKey(imagePath) && downloadingUrls.get(imagePath)) {
                return null;
            }
            RecommendData.RecommendAction action = data.action;
            if (action != null) {
                String btn = action.title;
                if (downloadingUrls.containsKey(btn) && downloadingUrls.get(btn)) {
                    return null;
                }
            }
        }

        String curBgUrl = SettingsStore.CameraPrefs.INSTANCE.getString("sys_info_sticker_recommend_current_bg_url", "");
        // A background URL different from the stored one resets both the total and the daily
        // counter.
        if (!curBgUrl.equals(data.imagePath)) {
            resetCounts();
        }

        // Compares the local-time year, month and day. The default of 0 (epoch) makes the first
        // run count as a change. Example: last check at 23:59 and now 00:01 the next day resets
        // today's count to 0 and stores the new check time.
        long dailyCheckMillis = SettingsStore.CameraPrefs.INSTANCE.getLong("sys_info_recommend_daily_check_millis", 0);
        Date today = new Date(System.currentTimeMillis());
        Date lastDate = new Date(dailyCheckMillis);
        boolean dateChanged = today.getYear() != lastDate.getYear()
                || today.getMonth() != lastDate.getMonth() || today.getDate() != lastDate.getDate();

        if (dateChanged) {
            Logger.i("RecommendHelper", "getDataIsReadyToShow: date changed!reset today count!");
            setTodayCount(0);
            SettingsStore.CameraPrefs.INSTANCE.setLong("sys_info_recommend_daily_check_millis", System.currentTimeMillis());
        }

        int todayCount = getTodayCount();
        // -1 means no daily limit and 0 means never show. Otherwise, displayMode 3 with todayCount
        // 3 blocks the entry, and todayCount 2 lets it pass. This method does not increment the
        // counter.
        if (data.displayMode != -1) {
            if (data.displayMode == 0 || todayCount >= data.displayMode) {
                Logger.i("RecommendHelper", "showRecommendPageIfReady: today great than config count, do not show recommend");
                return null;
            }
        }

        // These calls throw IllegalArgumentException if either URL is empty. The entry is returned
        // only when both files are already on disk; otherwise the result is null.
        File bg = new File(RecommendHelper.getBgPath(data));
        File playBtn = new File(RecommendHelper.getPlayButtonPath(data.action));
        if (bg.exists() && playBtn.exists()) {
            return data;
        }
        return null;
    }

    /**
     * Listener bound to one URL, which it uses as the downloadingUrls key.
     */
    public static final class DownloadCallback extends DownloadListener {
        private String mUrl;

        public DownloadCallback(String url) {
            mUrl = url;
        }

        @Override
        public final void onSuccess(DownloadTask downloadTask) {
            Logger.d("RecommendHelper", "onDownloadSuccess() called with url:" + mUrl);
            // Removing the URL stops getRecommendToShow from rejecting the entry on its account.
            RecommendHelper.downloadingUrls.remove(mUrl);
        }

        @Override
        public final void onFailed(DownloadTask downloadTask, Exception e) {
            // The downloadingUrls entry is left in place, so a URL marked true keeps blocking its
            // recommendation.
            Logger.d("RecommendHelper", "onDownloadFailure() failed url:" + mUrl);
        }
    }
}
