/*
 * Collects capture and editing settings into the shared VideoReport and PhotoReport objects, then
 * turns them into one flat JSON event. Most setters clean up empty or null input and then write
 * the same value to both report objects, so a photo or a video event carries the same sticker,
 * filter, makeup, watermark and body settings. buildEventJson picks the object for the requested
 * media type, adds the keys that only that type has, and then adds the shared keys, the
 * face-reshape rates and the static guideLine, stickerBgm and reportInfo values.
 * VideoReport.getInstance returns a different object depending on GlobalConfig.primaryMode. Video
 * values written while the mode had one state therefore land in a different object than one read
 * after the mode flips.
 */
package com.sollanor.fuport.decorate.report;

import android.text.TextUtils;

import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.common.utlis.WatermarkInfo;
import com.sollanor.fuport.filter.FaceReshapeInfo;
import com.sollanor.fuport.filter.body.BodyEffectManager;
import com.sollanor.fuport.filter.body.BodyLevels;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.sollanor.fuport.filter.facedecorate.DataMode;
import com.sollanor.fuport.filter.facedecorate.DecorateState;
import com.sollanor.fuport.filter.facedecorate.FaceAdjustRecordConfig;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateManager;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateParams;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DirUtils;
import com.lm.share.ShareFlags;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so all state lives in the static fields below and in the two report
 * objects.
 */
public final class ReportRecorder {

    /**
     * The last type passed to buildEventJson, where 1 selects the photo report and 2 the video
     * report. It stays -1 until the first call.
     */
    public static int mediaType = -1;
    /**
     * Sent as guide_line in every photo or video event. Nothing in this class assigns it, so it
     * keeps whatever value was written here last.
     */
    public static String guideLine = "default";
    /**
     * Sent as sticker_bgm in every photo or video event, in the same way as guideLine.
     */
    public static String stickerBgm = "none";
    /**
     * The last non-empty value passed to setUUID. getUUID returns it, and it is an empty string
     * until setUUID gets a non-empty id.
     */
    public static String uuid = "";
    /**
     * Sent as report_info without any change.
     */
    public static String reportInfo = "";

    /**
     * The beauty parameters the camera and decorate pages hand in, sent with every event.
     */
    public static void setReportInfo(String reportInfo) {
        ReportRecorder.reportInfo = reportInfo;
    }

    /**
     * Null or empty ids are ignored, so an earlier id stays in effect. A non-empty id is stored
     * here for getUUID and in both current report objects, which send it under the id key.
     */
    public static void setUUID(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        ReportRecorder.uuid = uuid;
        VideoReport.getInstance().id = uuid;
        PhotoReport.getInstance().id = uuid;
    }

    /**
     * Null or empty categories are ignored and the previous one is kept. setSticker below, by
     * contrast, stores any value including null.
     */
    public static void setStickerCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            return;
        }

        VideoReport.getInstance().stickerCategory = category;
        PhotoReport.getInstance().stickerCategory = category;
    }

    public static void setSticker(String sticker) {
        VideoReport.getInstance().sticker = sticker;
        PhotoReport.getInstance().sticker = sticker;
    }

    public static void setStickerCornerMark(String cornerMark) {
        VideoReport.getInstance().stickerCornerMark = cornerMark;
        PhotoReport.getInstance().stickerCornerMark = cornerMark;
    }

    /**
     * Example: 42 is stored as "42", and 0 or -5 are stored as "".
     */
    public static void setStickerId(long stickerId) {
        // Ids of zero or below are kept as an empty string.
        String id = stickerId > 0 ? String.valueOf(stickerId) : "";
        VideoReport.getInstance().stickerId = id;
        PhotoReport.getInstance().stickerId = id;
    }

    /**
     * Null or empty names become the fixed fallback label that setReshape also uses, so the filter
     * key is never missing from an event.
     */
    public static void setFilter(String filter) {
        if (TextUtils.isEmpty(filter)) {
            filter = "原图";
        }
        VideoReport.getInstance().filter = filter;
        PhotoReport.getInstance().filter = filter;
    }

    /**
     * Null is turned into an empty string so the smooth key is present in the event; org.json's
     * JSONObject.put removes the key when given a null value.
     */
    public static void setSmooth(String smooth) {
        if (TextUtils.isEmpty(smooth)) {
            smooth = "";
        }
        VideoReport.getInstance().smooth = smooth;
        PhotoReport.getInstance().smooth = smooth;
    }

    /**
     * Uses the same fallback as setFilter: null or empty input is stored as the fixed default
     * label.
     */
    public static void setReshape(String reshape) {
        if (TextUtils.isEmpty(reshape)) {
            reshape = "原图";
        }
        VideoReport.getInstance().reshape = reshape;
        PhotoReport.getInstance().reshape = reshape;
    }

    /**
     * Null or empty input is stored as an empty string, as in setSmooth.
     */
    public static void setBeauty(String beauty) {
        if (TextUtils.isEmpty(beauty)) {
            beauty = "";
        }
        VideoReport.getInstance().beauty = beauty;
        PhotoReport.getInstance().beauty = beauty;
    }

    /**
     * Maps the index 0..3 to a name. For example, 2 gives landscape_right. Any other value, such
     * as 4 or -1, keeps the initial portrait.
     */
    public static void setOrientation(int orientation) {
        String ori = "portrait";
        switch (orientation) {
            case 0:
                ori = "landscape_left";
                break;
            case 1:
                ori = "portrait";
                break;
            case 2:
                ori = "landscape_right";
                break;
            case 3:
                ori = "upside_down";
                break;
            default:
                break;
        }
        VideoReport.getInstance().orientation = ori;
        PhotoReport.getInstance().orientation = ori;
    }

    /**
     * Stores the value as given, null included. A null text then leaves the text key out of the
     * event, because JSONObject.put drops null values.
     */
    public static void setText(String text) {
        VideoReport video = VideoReport.getInstance();

        if (video != null) {
            video.text = text;
        }

        PhotoReport photo = PhotoReport.getInstance();
        if (photo != null) {
            photo.text = text;
        }
    }

    /**
     * An empty list is ignored and the previous list stays. Otherwise both reports keep a
     * reference to this same list object, so later changes to the list appear in the event, where
     * it is sent as a JSON array.
     */
    public static void setEmoji(List<String> emoji) {
        if (emoji.isEmpty()) {
            return;
        }
        VideoReport.getInstance().emojiList = emoji;
        PhotoReport.getInstance().emojiList = emoji;
    }

    public static void setPainting(String painting) {
        VideoReport.getInstance().painting = painting;
        PhotoReport.getInstance().painting = painting;
    }

    /**
     * A null watermark changes nothing. When AppConfig.watermarkEnabled is false, the name, id and
     * category all become empty strings. When it is true and the stored selection is -1, name and
     * id are reported as default. When it is true and the selection is any other value, the
     * watermark's own name and id are used. In both enabled cases the category id comes from the
     * watermark.
     */
    public static void setWatermark(WatermarkInfo watermark) {
        if(watermark == null){
            return;
        }
        String watermarkStr = "";
        String watermarkId = "";
        String watermarkCategory = "";
        if (AppConfig.watermarkEnabled) {
            if (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_selected_watermark_id", -1) == -1) {
                watermarkStr = "default";
                watermarkId = "default";
            } else {
                watermarkStr = watermark.name;
                watermarkId = String.valueOf(watermark.id);
            }
            watermarkCategory = String.valueOf(watermark.categoryId);
        }

        VideoReport.getInstance().watermark = watermarkStr;
        PhotoReport.getInstance().watermark = watermarkStr;

        VideoReport.getInstance().watermarkId = watermarkId;
        PhotoReport.getInstance().watermarkId = watermarkId;

        VideoReport.getInstance().watermarkCategoryId = watermarkCategory;
        PhotoReport.getInstance().watermarkCategoryId = watermarkCategory;
    }

    /**
     * Null or empty ids are ignored, so the previously stored custom id is still sent.
     */
    public static void setReshapeCustomId(String oid){
        if (TextUtils.isEmpty(oid)) {
            return;
        }

        PhotoReport.getInstance().reshapeCustomId = oid;
        VideoReport.getInstance().reshapeCustomId = oid;
    }

    /**
     * Null or empty input is ignored and the earlier entry point stays in both reports.
     */
    public static void setReshapeEnterFrom(String from){
        if(TextUtils.isEmpty(from)){
            return;
        }

        PhotoReport.getInstance().reshapeEnterFrom = from;
        VideoReport.getInstance().reshapeEnterFrom = from;
    }

    /**
     * Builds the event for media type 1 from the photo report, or for 2 from the video report, and
     * stores the type in the static mediaType. For any other type, base stays null and an empty
     * object is returned. If put throws a JSONException, it is logged and the object is returned
     * with only the keys added before the failure.
     */
    public static JSONObject buildEventJson(int mediaType) {
        JSONObject jsonObject = new JSONObject();
        ReportRecorder.mediaType = mediaType;

        try {
            ReportBase base = null;
            switch (ReportRecorder.mediaType) {
                case 1:
                    base = PhotoReport.getInstance();
                    // Photo-only keys come from the photo report's extra*2 fields and removeAcne.
                    jsonObject.put("delay_take", PhotoReport.getInstance().extraOne2);
                    jsonObject.put("picture_scale", PhotoReport.getInstance().extraTwo2);
                    jsonObject.put("picture_mode", PhotoReport.getInstance().extraThree2);
                    jsonObject.put("destroy", PhotoReport.getInstance().extraFour2);
                    jsonObject.put("HD_take_mode", PhotoReport.getInstance().extraFive2);
                    jsonObject.put("remove_acne", PhotoReport.getInstance().removeAcne);
                    jsonObject.put("mirror_mode", PhotoReport.getInstance().extraSix2);
                    // file_type is added only when sharing is allowed, so otherwise the key is
                    // absent.
                    if (ShareFlags.allowShare) {
                        jsonObject.put("file_type", "story_pic");
                    }
                    break;
                case 2:
                    base = VideoReport.getInstance();
                    VideoReport video;
                    // If the current video report has no scale, the scale is read from the
                    // primary-mode instance, which is created here if needed. With primaryMode
                    // true both are the same object. With it false, a fallback instance with an
                    // empty videoScale reports the primary instance's scale instead. The other
                    // video keys still read the current instance.
                    if (TextUtils.isEmpty(VideoReport.getInstance().videoScale)) {
                        if(VideoReport.sInstance == null){
                            VideoReport.sInstance = new VideoReport();
                        }
                        video = VideoReport.sInstance;
                    } else {
                        video = VideoReport.getInstance();
                    }
                    jsonObject.put("video_scale", video.videoScale);
                    // The duration is turned into a string. For example, 1500 is sent as "1500".
                    jsonObject.put("duration", "" + VideoReport.getInstance().duration);
                    jsonObject.put("bgm", VideoReport.getInstance().bgm);
                    jsonObject.put("is_original_sound", VideoReport.getInstance().isOriginalSound);
                    String gifEmoji = VideoReport.getInstance().gifEmoji;
                    // A null or empty value is sent as "0", and any other value is sent unchanged.
                    jsonObject.put("is_gif_emoji", TextUtils.isEmpty(gifEmoji) ? "0" : gifEmoji);
                    jsonObject.put("music_id", VideoReport.getInstance().musicId);
                    jsonObject.put("music_rank", VideoReport.getInstance().musicRank);

                    if (ShareFlags.allowShare) {
                        jsonObject.put("file_type", "story_video");
                    }
                    break;
            }

            // Everything from here on reads the report chosen above, so photo and video events
            // share these keys.
            if (base != null) {
                jsonObject.put("capture_way", base.captureWay);
                jsonObject.put("touching_screen", base.touchingScreen);
                jsonObject.put("flash", base.flash);
                jsonObject.put("camera", base.camera);

                jsonObject.put("sticker_category", base.stickerCategory);
                jsonObject.put("sticker", base.sticker);
                jsonObject.put("sticker_id", base.stickerId);
                jsonObject.put("sticker_corner_mark", base.stickerCornerMark);
                jsonObject.put("filter", base.filter);
                jsonObject.put("smooth", base.smooth);
                jsonObject.put("reshape", base.reshape);
                jsonObject.put("orientation", base.orientation);
                jsonObject.put("text", base.text);
                jsonObject.put("text_length", base.textLength);
                jsonObject.put("location", base.location);

                jsonObject.put("filter_id", base.filterId);
                jsonObject.put("filter_ver", base.filterVer);
                jsonObject.put("filter_rate", base.filterRate);
                jsonObject.put("smooth_id", base.smoothId);
                jsonObject.put("smooth_ver", base.smoothVer);
                jsonObject.put("reshape_id", base.reshapeId);
                jsonObject.put("reshape_ver", base.reshapeVer);

                jsonObject.put("id", base.id);
                jsonObject.put("gird", base.gird);
                jsonObject.put("trace_id", base.traceId);
                jsonObject.put("option_type", base.optionType);
                jsonObject.put("sticker_collection", base.stickerCollection);

                jsonObject.put("filter_collection", base.filterCollection);

                // These three Integer fields stay null unless the matching sticker setter stored a
                // value, and a null value leaves its key out.
                if (base.stickerReshape != null) {
                    jsonObject.put("sticker_reshape", base.stickerReshape);
                }

                if (base.stickerBeauty != null) {
                    jsonObject.put("sticker_beauty", base.stickerBeauty);
                }

                if (base.stickerFilter != null) {
                    jsonObject.put("sticker_filter", base.stickerFilter);
                }

                //向服务器发送美型参数
                if (base.reshapeInfo != null) {
                    // Only reshapeInfo is checked. decorateParams is passed to the rate formatter
                    // exactly as stored by setReshapeParams.
                    FaceReshapeInfo reshapeInfo = base.reshapeInfo;
                    FaceDecorateParams decorateParams = base.decorateParams;
                    //美型整体类型
                    jsonObject.put("reshape_entirety_type",
                            EffectUtils.getFaceStyleName(GlobalConfig.primaryMode ? GlobalConfig.primaryLevel : GlobalConfig.secondaryLevel));
                    // The third argument is a function id passed to FaceAdjustRecordConfig. Ids
                    // 1..12 cover single features, and 10001 and 10002 are handled the same way.
                    jsonObject.put("reshape_eye_rate", computeReshapeRate(reshapeInfo, decorateParams, 1));//眼睛大小
                    jsonObject.put("reshape_nose_rate", computeReshapeRate(reshapeInfo, decorateParams, 4));//鼻子大小
                    jsonObject.put("reshape_face_rate", computeReshapeRate(reshapeInfo, decorateParams, 2));
                    jsonObject.put("reshape_jaw_rate", computeReshapeRate(reshapeInfo, decorateParams, 3));
                    jsonObject.put("reshape_forehead_rate", computeReshapeRate(reshapeInfo, decorateParams, 5));// 額
                    jsonObject.put("reshape_canthus_rate", computeReshapeRate(reshapeInfo, decorateParams, 6));// 眼距
                    jsonObject.put("reshape_cutface_rate", computeReshapeRate(reshapeInfo, decorateParams, 7));
                    jsonObject.put("reshape_entirety_rate", computeReshapeRate(reshapeInfo, decorateParams, 10001));
                    jsonObject.put("reshape_smooth_rate", computeReshapeRate(reshapeInfo, decorateParams, 10002));// smooth
                    jsonObject.put("reshape_cheekbone_rate", computeReshapeRate(reshapeInfo, decorateParams, 8));// cheekbone
                    jsonObject.put("reshape_jawbone_rate", computeReshapeRate(reshapeInfo, decorateParams, 9));// jawbone
                    jsonObject.put("reshape_enhancenose_rate", computeReshapeRate(reshapeInfo, decorateParams, 10));//增强鼻
                    jsonObject.put("reshape_mouth_rate", computeReshapeRate(reshapeInfo, decorateParams, 11));//口型
                    jsonObject.put("reshape_smile_rate", computeReshapeRate(reshapeInfo, decorateParams, 12));//微笑

                    // Whitening, wrinkle and white-teeth rates come from the decorate state, not
                    // from the report: the persistent store in primary mode and the memory store
                    // otherwise. Each value is formatted together with its saved flag.
                    DecorateState decorateState = FaceDecorateManager.getStorage(GlobalConfig.primaryMode ? DataMode.PERSISTENT : DataMode.MEMORY);
                    jsonObject.put("reshape_whitening_rate", DecorateState.formatValue(decorateState.getWhiteFilter2(), decorateState.isWhiteSaved()));
                    jsonObject.put("reshape_wrinkle_rate", DecorateState.formatValue(decorateState.getNasolabial2(), decorateState.isNasolabialSaved()));
                    jsonObject.put("reshape_whiteteeth_rate", DecorateState.formatValue(decorateState.getWhiteTeeth2(), decorateState.isTeethSaved()));
                }
                jsonObject.put("reshape_custom_id", base.reshapeCustomId);
                jsonObject.put("reshape_enter_from", base.reshapeEnterFrom);
                // An empty list is sent as an empty string, and a non-empty one as a JSON array of
                // its strings.
                if (base.emojiList.isEmpty()) {
                    jsonObject.put("emoji", "");
                } else {
                    jsonObject.put("emoji", new JSONArray(base.emojiList));
                }
                jsonObject.put("is_painting", base.painting);
                // is_brush is added only when brush is non-empty.
                if (!TextUtils.isEmpty(base.brush)) {
                    jsonObject.put("is_brush", base.brush);
                }
                jsonObject.put("watermark", base.watermark);
                jsonObject.put("watermark_id", base.watermarkId);
                jsonObject.put("watermark_category_id", base.watermarkCategoryId);
                jsonObject.put("exposure_rate", base.exposureRate);

                // Each makeup item and its rate are sent only when the item name is non-empty. A
                // makeup setter stores a null name when no filter record matches the id, so that
                // item and its rate are both left out.
                if (!TextUtils.isEmpty(base.lipstick)) {
                    jsonObject.put("lipstick", base.lipstick);
                    jsonObject.put("lipstick_rate", base.lipstickRate);
                }

                if (!TextUtils.isEmpty(base.blusher)) {
                    jsonObject.put("blusher", base.blusher);
                    jsonObject.put("blusher_rate", base.blusherRate);
                }

                if (!TextUtils.isEmpty(base.eyebrow)) {
                    jsonObject.put("eyebrow", base.eyebrow);
                    jsonObject.put("eyebrow_rate", base.eyebrowRate);
                }

                if (!TextUtils.isEmpty(base.facial)) {
                    jsonObject.put("facial", base.facial);
                    jsonObject.put("facial_rate", base.facialRate);
                }

                if (!TextUtils.isEmpty(base.eyeShadow)) {
                    jsonObject.put("eye_shadow", base.eyeShadow);
                    jsonObject.put("eye_shadow_rate", base.eyeShadowRate);
                }

                if (!TextUtils.isEmpty(base.eyeLine)) {
                    jsonObject.put("eye_line", base.eyeLine);
                    jsonObject.put("eye_line_rate", base.eyeLineRate);
                }

                if (!TextUtils.isEmpty(base.hairDye)) {
                    jsonObject.put("hair_dye", base.hairDye);
                    jsonObject.put("hair_dye_rate", base.hairDyeRate);
                }

                if (!TextUtils.isEmpty(base.pupil)) {
                    jsonObject.put("pupil", base.pupil);
                    jsonObject.put("pupil_rate", base.pupilRate);
                }

                jsonObject.put("identity_gender", base.identityGender);
                jsonObject.put("gender",base.gender);
                jsonObject.put("age",base.age);
                jsonObject.put("take_num",base.takeNum);
                // A null category or category id is sent as an empty string, so these keys are not
                // dropped by put.
                jsonObject.put("filter_category",base.filterCategory == null ? "" : base.filterCategory);// 滤镜分类名称
                jsonObject.put("filter_category_id",base.filterCategoryId == null ? "" : base.filterCategoryId);
                if (base.makeupFilterRate != null) {
                    jsonObject.put("makeup_filter_rate", base.makeupFilterRate);
                }

                //美体相关上报
                jsonObject.put("body_whole_rate", base.bodyWhole);
                // The body fields hold whatever updateBodyRates last stored: the marker 500 or
                // 600, or the BodyEffectManager values.
                jsonObject.put("body_head_rate", base.bodyHead);
                jsonObject.put("body_leg_rate", base.bodyLeg);
                jsonObject.put("body_thinleg_rate", base.bodyThinleg);//腿部瘦腿
                jsonObject.put("body_waist_rate", base.bodyWaist);//腰部
                jsonObject.put("body_chest_rate", base.bodyChest);
                jsonObject.put("body_hip_rate", base.bodyHip);//胯部
                jsonObject.put("body_arm_rate", base.bodyArm);//胳膊
                jsonObject.put("body_shoulder_rate", base.bodyShoulder);

                // These static values are added for both media types and are not cleared after an
                // event is built.
                jsonObject.put("guide_line", guideLine);

                jsonObject.put("sticker_bgm", stickerBgm);
                jsonObject.put("report_info", reportInfo);
            }
        } catch (JSONException e) {
            Logger.w("ContentValues", e.toString());
        }

        return jsonObject;
    }

    public static void setFilterId(String filterId) {
        VideoReport.getInstance().filterId = filterId;
        PhotoReport.getInstance().filterId = filterId;
    }

    /**
     * Sent unchanged as filter_rate.
     */
    public static void setFilterRate(int rate) {
        VideoReport.getInstance().filterRate = rate;
        PhotoReport.getInstance().filterRate = rate;
    }

    public static void setFilterVer(String ver) {
        VideoReport.getInstance().filterVer = ver;
        PhotoReport.getInstance().filterVer = ver;
    }

    public static void setSmoothId(String smoothId) {
        VideoReport.getInstance().smoothId = smoothId;
        PhotoReport.getInstance().smoothId = smoothId;
    }

    public static void setSmoothVer(String smoothVer) {
        VideoReport.getInstance().smoothVer = smoothVer;
        PhotoReport.getInstance().smoothVer = smoothVer;
    }

    public static void setReshapeId(String reshapeId) {
        VideoReport.getInstance().reshapeId = reshapeId;
        PhotoReport.getInstance().reshapeId = reshapeId;
    }

    public static void setReshapeVer(String reshapeVer) {
        VideoReport.getInstance().reshapeVer = reshapeVer;
        PhotoReport.getInstance().reshapeVer = reshapeVer;
    }

    public static void setMakeupOne(String makeupOne) {
        VideoReport.getInstance().makeupOne = makeupOne;
        PhotoReport.getInstance().makeupOne = makeupOne;
    }

    public static void setMakeupTwo(String makeupTwo) {
        VideoReport.getInstance().makeupTwo = makeupTwo;
        PhotoReport.getInstance().makeupTwo = makeupTwo;
    }

    public static void setMakeupThree(String makeupThree) {
        VideoReport.getInstance().makeupThree = makeupThree;
        PhotoReport.getInstance().makeupThree = makeupThree;
    }

    /**
     * Both objects are stored by reference. buildEventJson reads skinLevel and the params only
     * when the event is built, so later changes to them still show up. A null reshapeInfo leaves
     * all reshape rate keys out of later events.
     */
    public static void setReshapeParams(FaceReshapeInfo reshapeInfo, FaceDecorateParams decorateParams) {
        VideoReport.getInstance().reshapeInfo = reshapeInfo;
        VideoReport.getInstance().decorateParams = decorateParams;
        PhotoReport.getInstance().reshapeInfo = reshapeInfo;
        PhotoReport.getInstance().decorateParams = decorateParams;
    }

    /**
     * Returns null when the filter storage has no entry for the id. The makeup setters then store
     * that null name.
     */
    private static String lookupFilterName(long filterId) {
        final FilterInfo info = FilterStorage.InstanceHolder.instance.getFilterById(filterId);
        if (info == null) {
            return null;
        }

        return info.getName();
    }

    /**
     * Takes the id as a string. Null or empty input changes nothing, and so does a string that
     * parses to 0. Otherwise the name is looked up by id. The rate is set to the manager's default
     * strength, not to a level the user picked. When the id equals the effect id found under
     * lipstick, the rate is not updated and the earlier rate stays.
     */
    public static void setLipstick(String lipstick) {
        if (TextUtils.isEmpty(lipstick)) {
            return;
        }

        long id = DirUtils.safeParseLong(lipstick, 0);
        if (id != 0) {
            String name = lookupFilterName(id);
            VideoReport.getInstance().lipstick = name;
            PhotoReport.getInstance().lipstick = name;

            if (id != EffectUtils.getEffectId("lipstick")) {
                // Type 6 is the FilterStrengthManager slot read for lipstick. Each makeup setter below
                // reads its own slot, 7..12 and 19.
                String rate = String.valueOf(FilterStrengthManager.getInstance().getDefaultStrength(6));
                VideoReport.getInstance().lipstickRate = rate;
                PhotoReport.getInstance().lipstickRate = rate;
            }
        }
    }

    /**
     * Same flow as setLipstick: a non-zero id sets the name, and the default strength is stored
     * unless the id equals the effect id found under blusher.
     */
    public static void setBlusher(String blusher) {
        if (TextUtils.isEmpty(blusher)) {
            return;
        }

        long id = DirUtils.safeParseLong(blusher, 0);
        if (id != 0) {
            String name = lookupFilterName(id);
            VideoReport.getInstance().blusher = name;
            PhotoReport.getInstance().blusher = name;

            if (id != EffectUtils.getEffectId("blusher")) {
                String rate = String.valueOf(FilterStrengthManager.getInstance().getDefaultStrength(7));
                VideoReport.getInstance().blusherRate = rate;
                PhotoReport.getInstance().blusherRate = rate;
            }
        }
    }

    /**
     * Same flow as setLipstick. The rate is skipped when the id equals the effect id found under
     * eyebrows.
     */
    public static void setEyebrow(String eyebrow) {
        if (TextUtils.isEmpty(eyebrow)) {
            return;
        }

        long id = DirUtils.safeParseLong(eyebrow, 0);
        if (id != 0) {
            String name = lookupFilterName(id);
            VideoReport.getInstance().eyebrow = name;
            PhotoReport.getInstance().eyebrow = name;

            if (id != EffectUtils.getEffectId("eyebrows")) {
                String rate = String.valueOf(FilterStrengthManager.getInstance().getDefaultStrength(8));
                VideoReport.getInstance().eyebrowRate = rate;
                PhotoReport.getInstance().eyebrowRate = rate;
            }
        }
    }

    /**
     * Same flow as setLipstick. The id is compared with the effect id found under shadow.
     */
    public static void setFacial(String faical) {
        if (TextUtils.isEmpty(faical)) {
            return;
        }

        long id = DirUtils.safeParseLong(faical, 0);
        if (id != 0) {
            String name = lookupFilterName(id);
            VideoReport.getInstance().facial = name;
            PhotoReport.getInstance().facial = name;

            if (id != EffectUtils.getEffectId("shadow")) {
                String rate = String.valueOf(FilterStrengthManager.getInstance().getDefaultStrength(9));
                VideoReport.getInstance().facialRate = rate;
                PhotoReport.getInstance().facialRate = rate;
            }
        }
    }

    /**
     * Same flow as setLipstick. The id is compared with the effect id found under "eye shadow",
     * which contains a space.
     */
    public static void setEyeShadow(String eyeShadow) {
        if (TextUtils.isEmpty(eyeShadow)) {
            return;
        }

        long id = DirUtils.safeParseLong(eyeShadow, 0);
        if (id != 0) {
            String name = lookupFilterName(id);
            VideoReport.getInstance().eyeShadow = name;
            PhotoReport.getInstance().eyeShadow = name;

            if (id != EffectUtils.getEffectId("eye shadow")) {
                String rate = String.valueOf(FilterStrengthManager.getInstance().getDefaultStrength(10));
                VideoReport.getInstance().eyeShadowRate = rate;
                PhotoReport.getInstance().eyeShadowRate = rate;
            }
        }
    }

    /**
     * Same flow as setLipstick. The id is compared with the effect id found under eyeliner.
     */
    public static void setEyeLine(String eyeLine) {
        if (TextUtils.isEmpty(eyeLine)) {
            return;
        }

        long id = DirUtils.safeParseLong(eyeLine, 0);
        if (id != 0) {
            String name = lookupFilterName(id);
            VideoReport.getInstance().eyeLine = name;
            PhotoReport.getInstance().eyeLine = name;

            if (id != EffectUtils.getEffectId("eyeliner")) {
                String rate = String.valueOf(FilterStrengthManager.getInstance().getDefaultStrength(11));
                VideoReport.getInstance().eyeLineRate = rate;
                PhotoReport.getInstance().eyeLineRate = rate;
            }
        }
    }

    /**
     * Same flow as setLipstick. The id is compared with the effect id found under "hair coloring".
     */
    public static void setHairDye(String hairDye) {
        if (TextUtils.isEmpty(hairDye)) {
            return;
        }

        long id = DirUtils.safeParseLong(hairDye, 0);
        if (id != 0) {
            String name = lookupFilterName(id);
            VideoReport.getInstance().hairDye = name;
            PhotoReport.getInstance().hairDye = name;

            if (id != EffectUtils.getEffectId("hair coloring")) {
                String rate = String.valueOf(FilterStrengthManager.getInstance().getDefaultStrength(12));
                VideoReport.getInstance().hairDyeRate = rate;
                PhotoReport.getInstance().hairDyeRate = rate;
            }
        }
    }

    /**
     * Same flow as setLipstick. The id is compared with the effect id found under contacts, and
     * the default strength is read from slot 19.
     */
    public static void setPupil(String pupil) {
        if (TextUtils.isEmpty(pupil)) {
            return;
        }

        long id = DirUtils.safeParseLong(pupil, 0);
        if (id != 0) {
            String name = lookupFilterName(id);
            VideoReport.getInstance().pupil = name;
            PhotoReport.getInstance().pupil = name;

            if (id != EffectUtils.getEffectId("contacts")) {
                String rate = String.valueOf(FilterStrengthManager.getInstance().getDefaultStrength(19));
                VideoReport.getInstance().pupilRate = rate;
                PhotoReport.getInstance().pupilRate = rate;
            }
        }
    }

    /**
     * Null is stored as given, and buildEventJson then leaves sticker_reshape out.
     */
    public static void setStickerReshape(Integer stickerReshape) {
        VideoReport.getInstance().stickerReshape = stickerReshape;
        PhotoReport.getInstance().stickerReshape = stickerReshape;
    }

    public static void setStickerFilter(Integer stickerFilter) {
        VideoReport.getInstance().stickerFilter = stickerFilter;
        PhotoReport.getInstance().stickerFilter = stickerFilter;
    }

    public static void setStickerBeauty(Integer stickerBeauty) {
        VideoReport.getInstance().stickerBeauty = stickerBeauty;
        PhotoReport.getInstance().stickerBeauty = stickerBeauty;
    }

    /**
     * Stored as a string. For example, 3 becomes "3".
     */
    public static void setFilterCollection(int filterCollection) {
        String collection = String.valueOf(filterCollection);
        VideoReport.getInstance().filterCollection = collection;
        PhotoReport.getInstance().filterCollection = collection;
    }

    /**
     * Formats one feature's rate from the face info's skinLevel, the decorate params and a
     * function id. reshapeInfo must not be null, and buildEventJson only calls this inside its
     * null check.
     */
    private static String computeReshapeRate(FaceReshapeInfo reshapeInfo, FaceDecorateParams decorateParams, int functionId) {
        return FaceAdjustRecordConfig.getInstance().formatValue(reshapeInfo.skinLevel, decorateParams, functionId);
    }

    /**
     * Only the video report gets music fields, so photo events have no music keys.
     */
    public static void setMusic(String musicId,String musicRank){
        VideoReport.getInstance().musicId = musicId;
        VideoReport.getInstance().musicRank = musicRank;
    }

    /**
     * Returns the last non-empty id given to setUUID, or an empty string if there has been none.
     */
    public static String getUUID() {
        return uuid;
    }

    /**
     * The marker value "500" means body beauty is unsupported, and "600" means it is supported but
     * disabled. Real values from BodyEffectManager are used only when it is enabled. The
     * unsupported check comes first, so it takes priority.
     */
    public static void updateBodyRates(){
        // The body levels are fetched before the detection check but are only read when detection
        // is enabled.
        BodyLevels bodyLevels = FilterDataCenter.getInstance().getBodyShapeData();
        if(!FuCore.instance.bodyDetectEnabled){
            setBodyRates500();
        }else if(FuCore.instance.isHighEnd() ? bodyLevels.isAllDefault() : bodyLevels.isAllZero()){
            setBodyRates600();
        }else{
            setBodyRatesFromConfig();
        }
    }

    /**
     * Copies the BodyEffectManager values into both reports. The shoulder field is filled from
     * swanNeckDefault.
     */
    private static void setBodyRatesFromConfig(){
        VideoReport.getInstance().bodyWhole = BodyEffectManager.baseDefault;
        VideoReport.getInstance().bodyHead = BodyEffectManager.smallHeadDefault;
        VideoReport.getInstance().bodyLeg = BodyEffectManager.longLegDefault;
        VideoReport.getInstance().bodyThinleg = BodyEffectManager.thinLegDefault;//瘦腿
        VideoReport.getInstance().bodyWaist = BodyEffectManager.thinWaistDefault;//腰部
        VideoReport.getInstance().bodyChest = BodyEffectManager.bigBreastDefault;
        VideoReport.getInstance().bodyHip = BodyEffectManager.bigHipDefault;//胯部
        VideoReport.getInstance().bodyArm = BodyEffectManager.thinArmDefault;//手臂
        VideoReport.getInstance().bodyShoulder = BodyEffectManager.swanNeckDefault;//肩部

        PhotoReport.getInstance().bodyWhole = BodyEffectManager.baseDefault;
        PhotoReport.getInstance().bodyHead = BodyEffectManager.smallHeadDefault;
        PhotoReport.getInstance().bodyLeg = BodyEffectManager.longLegDefault;
        PhotoReport.getInstance().bodyThinleg = BodyEffectManager.thinLegDefault;//瘦腿
        PhotoReport.getInstance().bodyWaist = BodyEffectManager.thinWaistDefault;//腰部
        PhotoReport.getInstance().bodyChest = BodyEffectManager.bigBreastDefault;
        PhotoReport.getInstance().bodyHip = BodyEffectManager.bigHipDefault;//胯部
        PhotoReport.getInstance().bodyArm = BodyEffectManager.thinArmDefault;//手臂
        PhotoReport.getInstance().bodyShoulder = BodyEffectManager.swanNeckDefault;//肩部
    }

    /**
     * Writes the marker 600 into all nine body fields of both reports.
     */
    private static void setBodyRates600(){
        VideoReport.getInstance().bodyWhole = "600";
        VideoReport.getInstance().bodyHead = "600";
        VideoReport.getInstance().bodyLeg = "600";
        VideoReport.getInstance().bodyThinleg = "600";//瘦腿
        VideoReport.getInstance().bodyWaist = "600";//腰部
        VideoReport.getInstance().bodyChest = "600";
        VideoReport.getInstance().bodyHip = "600";//胯部
        VideoReport.getInstance().bodyArm = "600";//手臂
        VideoReport.getInstance().bodyShoulder = "600";//肩部

        PhotoReport.getInstance().bodyWhole = "600";
        PhotoReport.getInstance().bodyHead = "600";
        PhotoReport.getInstance().bodyLeg = "600";
        PhotoReport.getInstance().bodyThinleg = "600";//瘦腿
        PhotoReport.getInstance().bodyWaist = "600";//腰部
        PhotoReport.getInstance().bodyChest = "600";
        PhotoReport.getInstance().bodyHip = "600";//胯部
        PhotoReport.getInstance().bodyArm = "600";//手臂
        PhotoReport.getInstance().bodyShoulder = "600";//肩部
    }

    /**
     * Writes the marker 500 into all nine body fields of both reports.
     */
    private static void setBodyRates500(){
        VideoReport.getInstance().bodyWhole = "500";
        VideoReport.getInstance().bodyHead = "500";
        VideoReport.getInstance().bodyLeg = "500";
        VideoReport.getInstance().bodyThinleg = "500";//瘦腿
        VideoReport.getInstance().bodyWaist = "500";//腰部
        VideoReport.getInstance().bodyChest = "500";
        VideoReport.getInstance().bodyHip = "500";//胯部
        VideoReport.getInstance().bodyArm = "500";//手臂
        VideoReport.getInstance().bodyShoulder = "500";//肩部

        PhotoReport.getInstance().bodyWhole = "500";
        PhotoReport.getInstance().bodyHead = "500";
        PhotoReport.getInstance().bodyLeg = "500";
        PhotoReport.getInstance().bodyThinleg = "500";//瘦腿
        PhotoReport.getInstance().bodyWaist = "500";//腰部
        PhotoReport.getInstance().bodyChest = "500";
        PhotoReport.getInstance().bodyHip = "500";//胯部
        PhotoReport.getInstance().bodyArm = "500";//手臂
        PhotoReport.getInstance().bodyShoulder = "500";//肩部
    }
}
