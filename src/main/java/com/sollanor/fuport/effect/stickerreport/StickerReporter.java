/*
 * Builds analytics events about sticker bags, stickers, resource downloads, collections, operation
 * options and imitation prompts, and sends them through StatsReporter. Most sticker events add
 * enter_from and type from GlobalConfig: primary mode gives camera and unknown, otherwise
 * edit_page with pic or video. Click and download sticker reports also store that sticker's
 * details in static fields, which the imitation reports later read back; before any such report,
 * those reports send the empty defaults. Two one-shot values in Constants are consumed:
 * SESSION_TOKEN by the bag click and USER_ID by the sticker click, each cleared after use.
 */
package com.sollanor.fuport.effect.stickerreport;

import android.text.TextUtils;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.datareport.manager.H5Report;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.downloader.DownloadException;
import com.lm.components.downloader.DownloadHttpException;
import com.lm.components.downloader.DownloadIoException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerReporter {

    /**
     * Log tag passed to Logger.e when building a download JSON event fails.
     */
    public static final String TAG = "a";

    /**
     * Details of the last sticker passed to reportClickSticker or reportDownloadSticker, written
     * only by setStickerInfo and empty until one of those runs.
     */
    public static String sticker = "";
    public static String stickerId = "";
    public static String stickerPosition = "";
    public static String stickerBag = "";
    public static String stickerBagPosition = "";
    /**
     * Defaults to false, so the imitation events report sticker_collection as 0 before any sticker
     * report.
     */
    public static boolean stickerCollection;
    public static String stickerCornerMark = "";

    /**
     * Reports entry to the sticker deletion page with no parameters of its own.
     */
    public static void reportEnterDeleteStickerPage() {
        StatsReporter.getInstance().reportEvent("enter_delete_sticker_page", (Map) null);
    }

    /**
     * The parameters stickerBag, stickerBagPosition and stickerId shadow the static fields of the
     * same names, so a bag click neither reads nor updates the stored sticker details. A null
     * trace_id or stickerId is sent as an empty string; stickerBag is sent as given.
     */
    public static void reportClickStickerBag(boolean tips, String stickerBag, int stickerBagPosition, String trace_id, String stickerId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tips", tips ? "yes" : "no");
        params.put("sticker_bag", stickerBag);
        params.put("sticker_bag_position", stickerBagPosition);
        params.put("trace_id", trace_id == null ? "" : trace_id);
        params.put("sticker_ids", stickerId == null ? "" : stickerId);
        // An empty or null SESSION_TOKEN reports source as user; any other value is sent as the
        // source itself.
        params.put("source", TextUtils.isEmpty(Constants.SESSION_TOKEN) ? "user" : Constants.SESSION_TOKEN);
        params.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
        // Outside primary mode, GlobalConfig.code equal to 1001 reports "pic" and any other value
        // reports "video".
        if (!GlobalConfig.primaryMode) {    // 从相册进来
            params.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
        } else {    // 主页模式 未录制
            params.put("type", "unknown");
        }
        // Cleared before sending, so a token applies to one bag click only, and a later click
        // without a new token reports user.
        Constants.SESSION_TOKEN = null;
        StatsReporter.getInstance().reportEventWithParams("click_sticker_bag", params);
    }

    /**
     * Sends click_sticker through reportStickerEvent, which also stores the sticker details; after
     * that, a non-null traceNode is passed to H5Report.reportJsonString with true.
     */
    public static void reportClickSticker(boolean tips, final String sticker, int sticker_position, String sticker_bag, int sticker_bag_position, Long id,
                                          boolean collected, final String trace_id, String sticker_corner_mark, String traceNode) {
        reportStickerEvent(tips, sticker, sticker_position, sticker_bag, sticker_bag_position, id, collected, trace_id, sticker_corner_mark, "click_sticker");
        if (traceNode != null) {
            H5Report.INSTANCE.reportJsonString(traceNode, true);
        }
    }

    /**
     * Sends the same fields as a click but under download_sticker. The empty corner mark is never
     * sent, because source and sticker_corner_mark are added only for click_sticker, but it still
     * overwrites the stored corner mark.
     */
    public static void reportDownloadSticker(boolean tips, final String sticker, int sticker_position, String sticker_bag, int sticker_bag_position, Long id,
                                             boolean collected, final String trace_id) {
        reportStickerEvent(tips, sticker, sticker_position, sticker_bag, sticker_bag_position, id, collected, trace_id, "", "download_sticker");
    }

    /**
     * Builds a successful download_resource event. nt_error is fixed at 1, the same value a
     * failure without a network error sends, so only status tells those two apart.
     */
    public static void reportDownloadResourceSuccess(String res_type, long size, long time, String name, long resource_id, int position, String category, int category_position) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("status", "successed");
            jo.put("resource_type", res_type);
            jo.put("resource_size", size);
            jo.put("download_time", time);
            jo.put("resource_name", name);
            jo.put("resource_id", resource_id);
            jo.put("position", position);
            jo.put("category", category);
            jo.put("category_position", category_position);
            jo.put("nt_error", 1);  // 没有错误

            // Sending happens inside the try, so if any put throws JSONException, nothing is sent
            // and the error is only logged.
            StatsReporter.getInstance().reportEventJson("download_resource", jo);
        } catch (JSONException e) {
            Logger.e(TAG, "reportDownloadResourceSuccess: ", e);
        }
    }

    /**
     * Maps a download failure onto a failed download_resource event of type sticker. The tests run
     * in order and the first match wins. A DownloadHttpException supplies its HTTP code. Other
     * DownloadException cases send -1 and mark a network error only for DownloadIoException.
     * Anything else sends -1, no network error, and a fixed placeholder text in place of the URL.
     */
    public static void reportDownloadError(Throwable e) {
        if (e instanceof DownloadHttpException) {
            DownloadHttpException httpException = (DownloadHttpException) e;
            reportDownloadResourceFailed("sticker"
                    , httpException.getConnectionInfo().toString()
                    , httpException.getCode()
                    , false
                    , httpException.getClass().getName()
                    , httpException.getMessage());
        } else if (e instanceof DownloadException) {
            DownloadException downloadException = (DownloadException) e;
            // Example: a DownloadIoException yields http_code -1 and nt_error -1, while any other
            // DownloadException yields http_code -1 and nt_error 1.
            reportDownloadResourceFailed("sticker"
                    , downloadException.getConnectionInfo().toString()
                    , -1
                    , e instanceof DownloadIoException
                    , e.getClass().getName()
                    , e.getMessage());
        } else {
            // Only the exception class name and message identify these failures; a null message
            // leaves throw_message out, since org.json put with a null value removes the key.
            reportDownloadResourceFailed("sticker"
                    , "other error,can not get url"
                    , -1
                    , false
                    , e.getClass().getName()
                    , e.getMessage());
        }

    }

    /**
     * network_error becomes nt_error -1 when true and 1 when false; url, exception and message are
     * sent as given.
     */
    private static void reportDownloadResourceFailed(String res_type, String url, int code, boolean network_error, String exception, String message) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("status", "failed");
            jo.put("url", url);
            jo.put("resource_type", res_type);
            jo.put("http_code", code);
            jo.put("nt_error", network_error ? -1 : 1);
            jo.put("throw_class", exception);
            jo.put("throw_message", message);

            StatsReporter.getInstance().reportEventJson("download_resource", jo);
        } catch (JSONException e) {
            Logger.e(TAG, "reportDownResourceFailed: ", e);
        }
    }

    /**
     * Shared body of the click and download sticker reports. It stores the sticker details before
     * any parameter is built, so the static fields follow the latest call. A null id leaves
     * sticker_id null in the map, while the stored stickerId becomes the text null.
     */
    private static void reportStickerEvent(boolean tips, final String sticker, int sticker_position, String sticker_bag, int sticker_bag_position,
                                           Long id, boolean collected, final String trace_id, String sticker_corner_mark, String event) {
        setStickerInfo(sticker, sticker_position, sticker_bag, sticker_bag_position, collected, id, sticker_corner_mark);
        HashMap<String, Object> params = new HashMap<>();
        params.put("tips", tips ? "yes" : "no");
        params.put("sticker", sticker);
        params.put("sticker_position", sticker_position);
        params.put("sticker_bag", sticker_bag);
        params.put("sticker_bag_position", sticker_bag_position);
        params.put("trace_id", trace_id == null ? "" : trace_id);
        params.put("sticker_id", id);
        params.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
        if (!GlobalConfig.primaryMode) {    // 从相册进来
            params.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
        } else {    // 主页模式 未录制
            params.put("type", "unknown");
        }
        // Only click_sticker gets source and the corner mark. USER_ID behaves like the bag click's
        // token: empty or null reports user, and any other value is sent once and then cleared.
        if (event.equals("click_sticker")) {
            params.put("source", TextUtils.isEmpty(Constants.USER_ID) ? "user" : Constants.USER_ID);
            Constants.USER_ID = null;
            params.put("sticker_corner_mark", sticker_corner_mark);
        }
        StatsReporter.getInstance().reportEventWithParams(event, params);
    }

    /**
     * Reports a collect action; unlike the click reports, it neither stores sticker details nor
     * adds tips, trace_id or source.
     */
    public static void reportCollectSticker(long id, String sticker_name, int sticker_position, String sticker_bag, int sticker_bag_position, String sticker_corner_mark) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sticker", sticker_name);
        params.put("sticker_id", id);
        params.put("sticker_position", sticker_position);
        params.put("sticker_bag", sticker_bag);
        params.put("sticker_bag_position", sticker_bag_position);
        params.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");  // 有两种来源，主页进入和拍摄后进入
        params.put("sticker_corner_mark", sticker_corner_mark);
        if (!GlobalConfig.primaryMode) {    // 从相册进来
            params.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
        } else {    // 主页模式 未录制
            params.put("type", "unknown");
        }
        StatsReporter.getInstance().reportEventWithParams("collect_sticker", params);
    }

    /**
     * Sends the same fields as reportCollectSticker, under collect_sticker_cancel.
     */
    public static void reportCollectStickerCancel(long id, String sticker_name, int sticker_position, String sticker_bag, int sticker_bag_position, String sticker_corner_mark) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sticker", sticker_name);
        params.put("sticker_id", id);
        params.put("sticker_position", sticker_position);
        params.put("sticker_bag", sticker_bag);
        params.put("sticker_bag_position", sticker_bag_position);
        params.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");  // 有两种来源，主页进入和拍摄后进入
        params.put("sticker_corner_mark", sticker_corner_mark);

        if (!GlobalConfig.primaryMode) {    // 从相册进来
            params.put("type", GlobalConfig.code == 1001 ? "pic" : "video");

        } else {    // 主页模式 未录制
            params.put("type", "unknown");
        }
        StatsReporter.getInstance().reportEventWithParams("collect_sticker_cancel", params);
    }

    /**
     * A null type becomes an empty project; obj is sent as url unchanged, even when null.
     */
    public static void reportClickOperationOption(String type, String obj) {
        Map<String, String> params = new HashMap<>();
        params.put("project", type == null ? "" : type);
        params.put("url", obj);
        StatsReporter.getInstance().reportEvent("click_operation_option", params);
    }
    /**
     * Sends the same parameters as the click report, under show_operation_option.
     */
    public static void reportShowOperationOption(String type, String obj) {
        Map<String, String> params = new HashMap<>();
        params.put("project", type == null ? "" : type);
        params.put("url", obj);
        StatsReporter.getInstance().reportEvent("show_operation_option", params);
    }

    /**
     * Stores the details as text for the imitation reports. Positions go through String.valueOf,
     * so position 3 becomes the text 3 and a null pk becomes the text null. The name, bag and
     * corner mark are kept as given.
     */
    private static void setStickerInfo(final String sticker_name, int sticker_positon, String str, int sticker_bag_position, boolean isCollected, Long pk, String sticker_corner_mark) {
        stickerId = String.valueOf(pk);
        sticker = sticker_name;
        stickerPosition = String.valueOf(sticker_positon);
        stickerBag = str;
        stickerBagPosition = String.valueOf(sticker_bag_position);
        stickerCollection = isCollected;
        stickerCornerMark = sticker_corner_mark;
    }


    /**
     * Reads the stored details rather than taking them as arguments, so it reflects the last click
     * or download sticker report. sticker_collection is 1 when that sticker was collected,
     * otherwise 0. Unlike the video entrance event, it sends type but no corner mark.
     */
    public static void reportImitationStickerGuidePopup(String action, String type, String enterFrom) {
        HashMap<String, Object> params = new HashMap<>(0);
        params.put("sticker", sticker);
        params.put("sticker_id", stickerId);
        params.put("sticker_position", stickerPosition);
        params.put("sticker_bag", stickerBag);
        params.put("sticker_bag_position", stickerBagPosition);
        params.put("enter_from", enterFrom);
        params.put("action", action);
        params.put("type", type);
        params.put("sticker_collection", stickerCollection ? "1" : "0");
        StatsReporter.getInstance().reportEventWithParams("imitation_sticker_guide_popup", params);
    }

    /**
     * Sends the same stored details as the guide popup plus the stored corner mark, and no type;
     * after a download report, that mark is empty.
     */
    public static void reportImitationVideoEntrance(String action, String enterFrom) {
        HashMap<String, Object> params = new HashMap<>(0);
        params.put("sticker", sticker);
        params.put("sticker_id", stickerId);
        params.put("sticker_position", stickerPosition);
        params.put("sticker_bag", stickerBag);
        params.put("sticker_bag_position", stickerBagPosition);
        params.put("enter_from", enterFrom);
        params.put("action", action);
        params.put("sticker_collection", stickerCollection ? "1" : "0");
        params.put("sticker_corner_mark", stickerCornerMark);
        StatsReporter.getInstance().reportEventWithParams("imitation_video_entrance", params);
    }
}
