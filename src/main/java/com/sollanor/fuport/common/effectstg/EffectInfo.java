/*
 * Holds one downloadable effect record, maps it to the Room table "effect" and to SQLite rows, and
 * records which of its fields have been assigned so that a database write can carry only those
 * columns. The setters here OR one BIT_MASK_* bit into a private mask before storing the value in
 * the EffectEntity base, and fastjson routes JSON keys to many of them through @JSONField names,
 * so a parsed payload ends up with bits for the keys routed to these setters.
 * getDatabaseContentValues turns that mask, or a mask passed in, into ContentValues keyed by the
 * FIELD_* column names, and writes list fields as JSON array text. convertFrom reads a Cursor row
 * back by the same names without touching the mask, and copy duplicates another instance's fields.
 * resetMask and setBitMask clear or replace the recorded bits between writes.
 */
package com.sollanor.fuport.common.effectstg;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.room.Entity;
import androidx.room.Ignore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.sollanor.fuport.common.effectstg.room.entity.EffectEntity;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;

import java.util.Arrays;
import java.util.List;

@Entity(tableName = "effect")
public class EffectInfo extends EffectEntity {

    /**
     * Each mask below is a single power of two, and together they cover bits 0 to 53 with no
     * repeats, so masks can be OR-ed and tested with (mask & bit) > 0; all of them are below the
     * sign bit, so that test is reliable. BIT_MASK_ALL has every bit set and selects every column.
     * Example: BIT_MASK_VERSION | BIT_MASK_ZIP_URL = 4 | 8 = 12, which selects only version and
     * zip_url.
     */
    public static final long BIT_MASK_ALL = -1L;
    public static final long BIT_MASK_EFFECT_ID = 1L;
    public static final long BIT_MASK_TYPE = 2L;
    public static final long BIT_MASK_VERSION = 4L;
    public static final long BIT_MASK_ZIP_URL = 8L;
    public static final long BIT_MASK_DOWNLOAD_STATUS = 16L;
    public static final long BIT_MASK_DISPLAY_NAME = 32L;
    public static final long BIT_MASK_USE_STATUS = 64L;
    public static final long BIT_MASK_ICON = 128L;
    public static final long BIT_MASK_CLICK_ICON = 256L;
    public static final long BIT_MASK_ONLINE_TIME = 512L;
    public static final long BIT_MASK_AUTO_DOWNLOAD = 1024L;
    public static final long BIT_MASK_SHARE_TEXT = 2048L;
    public static final long BIT_MASK_META = 4096L;
    public static final long BIT_MASK_MD5 = 8192L;
    public static final long BIT_MASK_EFFECT_NAME = 16384L;
    public static final long BIT_MASK_UNZIP_URL = 32768L;
    public static final long BIT_MASK_IS_NEW = 65536L;
    public static final long BIT_MASK_USE_TIME = 131072L;
    public static final long BIT_MASK_GROUP_LIST = 262144L;
    public static final long BIT_MASK_EFFECT_TYPE = 1048576L;
    public static final long BIT_MASK_DOWNLOAD_TIME = 2097152L;
    public static final long BIT_MASK_TAG_TYPE = 4194304L;
    public static final long BIT_MASK_TAG_EXTRA = 8388608L;
    public static final long BIT_MASK_TAG_LINK = 16777216L;
    /**
     * Declared out of order: this is bit 19, between GROUP_LIST (bit 18) and EFFECT_TYPE (bit 20);
     * UPDATE_FAIL_TIME and AUTO_UPDATE on the next lines are bits 26 and 25, so check the value,
     * not the position, before picking a new bit.
     */
    public static final long BIT_MASK_CYCLIC_COUNT = 524288L;
    public static final long BIT_MASK_UPDATE_FAIL_TIME = 67108864L;
    public static final long BIT_MASK_AUTO_UPDATE = 33554432L;
    public static final long BIT_MASK_UPDATE_VERSION = 134217728L;
    public static final long BIT_MASK_VOLUME_CONTROL = 268435456L;
    public static final long BIT_MASK_PANEL_TIPS = 536870912L;
    /**
     * From here on, the values reach 2^32 and above, so they only fit in a long. NODE_TYPE and
     * RECOMMEND_IDS below fill bits 30 and 31, and IS_FILTERABLE is bit 35, between
     * IS_VOICE_CHANGE (34) and IS_USER_FRONT_CAMERA (36).
     */
    public static final long BIT_MASK_IS_MIX = 4294967296L;
    public static final long BIT_MASK_IS_TOUCHABLE = 8589934592L;
    public static final long BIT_MASK_IS_FILTERABLE = 34359738368L;
    public static final long BIT_MASK_NODE_TYPE = 1073741824L;
    public static final long BIT_MASK_RECOMMEND_IDS = 2147483648L;
    public static final long BIT_MASK_IS_VOICE_CHANGE = 17179869184L;
    public static final long BIT_MASK_IS_USER_FRONT_CAMERA = 68719476736L;
    public static final long BIT_MASK_FACE_MODE_ICON = 137438953472L;
    public static final long BIT_MASK_IS_GAME = 274877906944L;
    /**
     * Bit 51, placed out of sequence; bit 50 is VOICE_RECOGNITION, and AD_MONITOR and
     * BIZ_AD_MONITOR take 52 and 53, the highest bits in use.
     */
    public static final long BIT_MASK_FORBID_SCENE = 2251799813685248L;
    public static final long BIT_MASK_COLLECTION_TIME = 549755813888L;
    public static final long BIT_MASK_RATIO_LIMITED = 1099511627776L;
    /**
     * Bit 42; FILTER_SUBTITLE on the next line is bit 41.
     */
    public static final long BIT_MASK_IS_AR = 4398046511104L;
    public static final long BIT_MASK_FILTER_SUBTITLE = 2199023255552L;
    public static final long BIT_MASK_IS_VISIBLE = 8796093022208L;
    public static final long BIT_MASK_ICON_TYPE = 17592186044416L;
    public static final long BIT_MASK_IS_LOCATION_STICKER = 35184372088832L;
    public static final long BIT_MASK_IS_NEED_SHOW_PLAY_GUIDANCE = 70368744177664L;
    public static final long BIT_MASK_ADJUST_BAR_CONFIG = 140737488355328L;
    public static final long BIT_MASK_BUSINESS_STICKER = 281474976710656L;
    public static final long BIT_MASK_TEXT_STICKER = 562949953421312L;
    public static final long BIT_MASK_VOICE_RECOGNITION = 1125899906842624L;
    public static final long BIT_MASK_AD_MONITOR = 4503599627370496L;
    public static final long BIT_MASK_BIZ_AD_MONITOR = 9007199254740992L;

    /**
     * Icon kinds numbered 0 to 8 without gaps; setSmallIconType stores any int it is given and
     * does not check it against this list.
     */
    public static final int ICON_TYPE_NONE = 0;
    public static final int ICON_TYPE_GIFT = 1;
    public static final int ICON_TYPE_GAME = 2;
    public static final int ICON_TYPE_VOICE = 3;
    public static final int ICON_TYPE_CHANGE_VOICE = 4;
    public static final int ICON_TYPE_BUSINESS = 5;
    public static final int ICON_TYPE_TEXT = 6;
    public static final int ICON_TYPE_CAT = 7;
    public static final int ICON_TYPE_HOT = 8;


    public static final int FILTER_STYLE_TYPE = 0x0F;

    /**
     * Filter categories use the values 1 to 14, 18 to 21, 101 and 1001 to 1003, declared out of
     * value order; nothing in this class reads or checks them.
     */
    public static final int FILTER_TYPE_FILTER = 5;// 滤镜样式
    public static final int FILTER_TYPE_BEAUTY = 4; // 美颜类
    public static final int FILTER_TYPE_SKIN = 3;   // 美肤类
    public static final int FILTER_TYPE_LIPSTICK = 6; // 口红
    public static final int FILTER_TYPE_BLUSHER = 7; // 腮红
    public static final int FILTER_TYPE_EYEBROW = 8; // 眉毛
    public static final int FILTER_TYPE_SHADOW = 9; // 阴影
    public static final int FILTER_TYPE_EYE_SHADOW = 10; // 眼影
    public static final int FILTER_TYPE_EYE_LINE = 11; // 眼线
    public static final int FILTER_TYPE_HAIR_DYE = 12; // 染发
    public static final int FILTER_TYPE_MAKEUP = 13; // 美妆
    public static final int FILTER_TYPE_LEG_TYPE = 14; // 美腿
    public static final int FILTER_TYPE_FILTER_SUB_MAKEUP=101;//美妆子项

    public static final int FILTER_TYPE_BEAUTIFY_WHITENING = 18;    // 美白亮肤样式
    public static final int FILTER_TYPE_CONTACTS = 19; // 联系人塑形
    public static final int FILTER_TYPE_IMPROVE_LOOKS = 20; // 颜值优化

    public static final int FILTER_TYPE_INTER_STICKER = 2;//互动贴纸
    public static final int FILTER_TYPE_STICKER = 1; // 贴纸样式
    public static final int FILTER_TYPE_BODY = 21; // 美体塑型

    public static final int FILTER_TYPE_EXTERN_MAKEUP = 1001; // 外部美妆
    public static final int FILTER_TYPE_EXPOSURE = 1002; // 曝光
    public static final int FILTER_TYPE_SMALL_FACE = 1003; //小脸

    public static final int NODE_TYPE_NORMAL = 0;
    public static final int NODE_TYPE_COMPLEX = 1;

    public static final int SCENE_MAIN = 1;
    public static final int SCENE_IM = 2;
    public static final int SCENE_HEAD = 3;


    // 数据库存储状态预留
    public static final int STATUS_EXIST = 1;
    public static final int STATUS_DELETE = 2;

    // 描述状态
    public static final int STATUS_NOT_DOWNLOAD = 0;
    /**
     * The no-argument constructor seeds _downloadStatus with STATUS_NOT_DOWNLOAD from this group,
     * without marking the download-status bit.
     */
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOAD_FAILED = 2;
    public static final int STATUS_DOWNLOAD_SUCC = 3;
    public static final int STATUS_DOWNLOAD_OUTDATE = 4;
    public static final int STATUS_DOWNLOAD_NOT_UNZIP = 5;

    // 自动更新状态
    public static final int STATUS_NOT_NEED_AUTO_UPDATE = 1;
    public static final int STATUS_WIFI_NEED_AUTO_UPDATE = 2;
    public static final int STATUS_ALL_NEED_AUTO_UPDATE = 3;
    public static final int STATUS_DOWNLOADING_MANUALLY = 6;

    /**
     * The status groups reuse small integers: 1 is STATUS_EXIST, STATUS_DOWNLOADING,
     * STATUS_NOT_NEED_AUTO_UPDATE and STATUS_VISIBLE at once, so a number only means something
     * together with the field it is stored in.
     */
    public static final int STATUS_VISIBLE = 1;


    // effectId字段
    public static final String FIELD_EFFECT_ID = "id";
    public static final long EFFECT_CONFIG_ID = 0;
    public static final long DEFAULT_EFFECT_ID = -413;
    // effect type字段
    public static final String FIELD_TYPE = "type";
    // effect version字段
    public static final String FIELD_VERSION = "version";
    // zip在服务器端下载字段
    public static final String FIELD_ZIP_URL = "zip_url";
    // 当前状态
    public static final String FIELD_DOWNLOAD_STATUS = "downloaded";
    // 效果名
    public static final String FIELD_DISPLAY_NAME = "display_name";
    // 当前状态
    public static final String FIELD_USE_STATUS = "use_status";
    // 未选中状态下的icon缩略图
    public static final String FIELD_ICON = "icon";
    // 选中状态下的icon缩略图
    public static final String FIELD_CLICK_ICON = "click_icon";
    // 上线时间
    public static final String FIELD_ONLINE_TIME = "online_time";
    // 是否自动下载
    public static final String FIELD_AUTO_DOWNLOAD = "auto_down";
    // 分享文字
    public static final String FIELD_SHARE_TEXT = "share_text";
    /**
     * Each FIELD_* string serves twice: convertFrom looks up the cursor column by it and
     * getDatabaseContentValues uses it as the ContentValues key, so renaming one changes both the
     * read and the write, and convertFrom will not find columns still stored under the old name.
     */
    public static final String FIELD_META = "meta";
    // File Md5
    public static final String FIELD_MD5 = "md5";
    // name
    public static final String FIELD_EFFECT_NAME = "name";
    public static final String FIELD_GROUP_LIST = "group_list";
    // 解压路径
    public static final String FIELD_UNZIP_URL = "unzip_url";

    // 是否为新按钮
    public static final String FIELD_IS_NEW = "is_new";

    // 使用时间
    public static final String FIELD_USE_TIME = "use_time";

    // 下载时间
    public static final String FIELD_DOWNLOAD_TIME = "download_time";

    public static final String FIELD_EFFECT_TYPE = "effect_type";
    public static final String FIELD_TAG_TYPE = "tag_type";
    public static final String FIELD_TAG_EXTRA = "tag_extra";
    public static final String FIELD_TAG_LINK = "tag_link";
    public static final String FIELD_NODE_TYPE = "node_type";
    public static final String FIELD_RECOMMEND_IDS = "recommend_ids";
    public static final String FIELD_CYCLIC_COUNT = "cyclic_count";

    // 【下载】上一次更新失败的时间
    public static final String FIELD_UPDATE_FAIL_TIME = "update_fail_time";
    // 【下载】是否支持自动更新
    public static final String FIELD_AUTO_UPDATE = "auto_update";
    public static final String FIELD_UPDATE_VERSION = "update_version";

    // 【影响音量】
    public static final String FIELD_VOLUME_CONTROL = "volume_control";
    public static final String FIELD_PANEL_TIPS = "panel_tips";

    public static final String FIELD_IS_MIX = "is_mix";

    public static final String FIELD_IS_TOUCHABLE = "is_touchable";

    public static final String FIELD_IS_VOICE_CHANGE = "is_voice_change";

    /**
     * The face mode icon, front camera, game and forbid scene columns carry a "field_" prefix
     * inside the string itself, and the voice recognition column further down is written in camel
     * case; reads and writes must use these exact strings.
     */
    public static final String FIELD_FACE_MODE_ICON = "field_face_mode_icon";

    public static final String FIELD_IS_USER_FRONT_CAMERA = "field_is_user_front_camera";

    public static final String FIELD_IS_GAME = "field_is_game";

    public static final String FIELD_FORBID_SCENE = "field_forbid_scene";

    public static final String FIELD_COLLECTION_TIME = "collection_time";

    public static final String FIELD_RATIO_LIMITED = "ratio_limited";

    public static final String FIELD_IS_AR = "is_ar";

    public static final String FIELD_FILTER_SUBTITLE = "filter_subtitle";

    public static final String FIELD_IS_FILTERABLE = "is_filterable";

    public static final String FIELD_IS_VISIBLE = "is_visible";

    public static final String FIELD_ICON_TYPE = "icon_type";

    public static final String FIELD_IS_LOCATION_STICKER = "is_location_sticker";

    public static final String FIELD_NEED_SHOW_PLAY_GUIDANCE = "is_need_show_play_guidance";

    public static final String FIELD_ADJUST_BAR_CONFIG = "adjust_bar_config";

    public static final String FIELD_BUSINESS_STICKER = "business_sticker";

    /**
     * Deeplink, schema, resource path and text have no bit of their own; getDatabaseContentValues
     * writes all four together with business_sticker under BIT_MASK_BUSINESS_STICKER.
     * FIELD_BUSINESS_ICON names the column business_resource_path.
     */
    public static final String FIELD_BUSINESS_DEEPLINK = "business_deeplink";

    public static final String FIELD_BUSINESS_SCHEMA = "business_schema";

    public static final String FIELD_BUSINESS_ICON = "business_resource_path";

    public static final String FIELD_BUSINESS_TEXT = "business_text";

    public static final String FIELD_TEXT_STICKER = "text_sticker";

    /**
     * default_text and text_limited also have no bit of their own; they are written together with
     * text_sticker under BIT_MASK_TEXT_STICKER.
     */
    public static final String FIELD_DEFAULT_TEXT = "default_text";

    public static final String FIELD_TEXT_LIMITED = "text_limited";

    public static final String FIELD_IS_VOICE_RECOGNITION = "isVoiceRecognition";

    public static final String FIELD_AD_MONITOR = "ad_monitor";

    public static final String FIELD_BIZ_AD_MONITOR = "biz_ad_monitor";

    // 已设置字段的标志位
    @Ignore
    private long mBitMask = 0;

    public EffectInfo() {
        super.set_downloadStatus(STATUS_NOT_DOWNLOAD);
    }

    /**
     * The no-argument constructor's body does not run here; the download status comes from clone
     * through copy. The new object's mask stays 0, so it writes nothing through
     * getDatabaseContentValues() until a setter or setBitMask marks fields.
     */
    @Ignore
    public EffectInfo(EffectInfo clone) {
        copy(clone);
    }

    /**
     * Assigns every field straight from clone and bypasses the mask-setting setters, so this
     * object's mask is unchanged and clone's mask is not carried over. Most values come through
     * clone's getters, but ratio limit, the AR flag, subtitle, adjust bar config, and the
     * business, text-sticker, voice-recognition and ad-monitor fields are read from clone's fields
     * directly. clone must be non-null. Any field added to EffectEntity has to be added here, or
     * copies keep their previous value for it.
     */
    @Ignore
    public void copy(EffectInfo clone) {
        _effectId = clone.get_effectId();
        groupList = clone.getGroupList();
        name = clone.getName();
        _version = clone.get_version();
        _downloadStatus = clone.get_downloadStatus();

        unzipUrl = clone.getUnzipPath();
        zipRelUrl = clone.getZip();
        iconUrl = clone.getIcon();
        _useTime = clone.get_useTime();


        selIconUrl = clone.getClickIcon();
        autoLoad = clone.getIfAuto();
        shareText = clone.getShareText();
        onlineTs = clone.getOnlineTs();
        meta = clone.getMeta();
        displayName = clone.getDisplayName();
        _type = clone.get_type();
        md5 = clone.getMd5();
        _isNew = clone.get_isNew();
        _useStatus = clone.get_useStatus();
        _effectType = clone.get_effectType();
        _downloadTime = clone.get_downloadTime();
        _tagType = clone.get_tagType();
        tagExtra = clone.getTagExtra();
        tagLink = clone.getTagLink();
        _cyclicCount = clone.get_cyclicCount();
        _updateFailTime = clone.get_updateFailTime();
        _isAutoUpdate = clone.get_isAutoUpdate();
        _updateVersion = clone.get_updateVersion();
        _volumeControl = clone.get_volumeControl();
        _isMix = clone.get_isMix();
        panelTips = clone.getPanelTips();
        _nodeType = clone.get_nodeType();
        recommendIds = clone.getRecommendIds();
        _isTouchable = clone.get_isTouchable();
        _isFilterable = clone.get_isFilterable();
        _isVoiceChange = clone.get_isVoiceChange();
        _userFrontFacingCamera = clone.get_userFrontFacingCamera();
        _faceModeIcon = clone.get_faceModeIcon();
        _isGame = clone.get_isGame();
        _forbidSceneList = clone.get_forbidSceneList();
        _collectionTime = clone.get_collectionTime();
        _ratioLimited = clone._ratioLimited;
        isAr = clone.isAr;
        filterSubtitle = clone.filterSubtitle;
        isVisible = clone.getIsVisible();
        _smallIconType = clone.get_smallIconType();
        _isLocationSticker = clone.get_isLocationSticker();
        _isNeedShowPlayGuidance = clone.get_isNeedShowPlayGuidance();
        mAdjustBarConfig = clone.mAdjustBarConfig;
        businessSticker = clone.businessSticker;
        businessDeeplink = clone.businessDeeplink;
        isTextSticker = clone.isTextSticker;
        defaultText = clone.defaultText;
        textLimited = clone.textLimited;
        isVoiceRecognition = clone.isVoiceRecognition;
        businessSchema = clone.businessSchema;
        businessIcon = clone.businessIcon;
        businessText = clone.businessText;
        adMonitor = clone.adMonitor;
        _bizAdMonitor = clone.get_bizAdMonitor();
    }

    /**
     * Fills fields from the cursor's current row, so the caller positions the cursor first.
     * Assignments go straight to fields, so the mask keeps whatever bits it already had. Columns
     * up to is_visible are looked up without a missing-column check and must be present in the
     * query; from icon_type on, a column is read only when getColumnIndex finds it (not -1), and
     * otherwise the field keeps its current value.
     */
    @Ignore
    public void convertFrom(Cursor cursor) throws CursorConvertException {

        try {
            _effectId = cursor.getLong(cursor.getColumnIndex(FIELD_EFFECT_ID));
            _version = cursor.getInt(cursor.getColumnIndex(FIELD_VERSION));
            name = cursor.getString(cursor.getColumnIndex(FIELD_EFFECT_NAME));
            _downloadStatus = cursor.getInt(cursor.getColumnIndex(FIELD_DOWNLOAD_STATUS));

            selIconUrl = cursor.getString(cursor.getColumnIndex(FIELD_CLICK_ICON));
            iconUrl = cursor.getString(cursor.getColumnIndex(FIELD_ICON));
            onlineTs = cursor.getLong(cursor.getColumnIndex(FIELD_ONLINE_TIME));

            zipRelUrl = cursor.getString(cursor.getColumnIndex(FIELD_ZIP_URL));
            // Boolean columns are stored as ints and only exactly 1 reads as true, so 0, 2 or any
            // other value gives false; is_ar and is_visible below follow the same rule.
            autoLoad = (cursor.getInt(cursor.getColumnIndex(FIELD_AUTO_DOWNLOAD))) == 1;
            _type = cursor.getInt(cursor.getColumnIndex(FIELD_TYPE));

            meta = cursor.getString(cursor.getColumnIndex(FIELD_META));
            displayName = cursor.getString(cursor.getColumnIndex(FIELD_DISPLAY_NAME));
            shareText = cursor.getString(cursor.getColumnIndex(FIELD_SHARE_TEXT));
            _useStatus = cursor.getInt(cursor.getColumnIndex(FIELD_USE_STATUS));

            unzipUrl = cursor.getString(cursor.getColumnIndex(FIELD_UNZIP_URL));
            _useTime = cursor.getLong(cursor.getColumnIndex(FIELD_USE_TIME));

            _isNew = cursor.getInt(cursor.getColumnIndex(FIELD_IS_NEW));
            md5 = cursor.getString(cursor.getColumnIndex(FIELD_MD5));
            // group_list holds JSON array text written by getDatabaseContentValues; for example,
            // "[3,7]" is parsed back into a List<Long> of 3 and 7.
            String strGroupList = cursor.getString(cursor.getColumnIndex(FIELD_GROUP_LIST));
            groupList = JSON.parseArray(strGroupList, Long.class);
            _downloadTime = cursor.getLong(cursor.getColumnIndex(FIELD_DOWNLOAD_TIME));
            _effectType = cursor.getInt(cursor.getColumnIndex(FIELD_EFFECT_TYPE));
            _tagType = cursor.getInt(cursor.getColumnIndex(FIELD_TAG_TYPE));
            tagExtra = cursor.getString(cursor.getColumnIndex(FIELD_TAG_EXTRA));
            tagLink = cursor.getString(cursor.getColumnIndex(FIELD_TAG_LINK));
            _cyclicCount = cursor.getInt(cursor.getColumnIndex(FIELD_CYCLIC_COUNT));
            _isAutoUpdate = cursor.getInt(cursor.getColumnIndex(FIELD_AUTO_UPDATE));
            // Read with getInt to match the int-typed update fail time, while update_version on
            // the next line is read as a long.
            _updateFailTime = cursor.getInt(cursor.getColumnIndex(FIELD_UPDATE_FAIL_TIME));
            _updateVersion = cursor.getLong(cursor.getColumnIndex(FIELD_UPDATE_VERSION));
            _volumeControl = cursor.getInt(cursor.getColumnIndex(FIELD_VOLUME_CONTROL));
            _isMix = cursor.getInt(cursor.getColumnIndex(FIELD_IS_MIX));
            _isTouchable = cursor.getInt(cursor.getColumnIndex(FIELD_IS_TOUCHABLE));
            // The isNull guard means a NULL is_filterable leaves _isFilterable at its current
            // value instead of being read through getInt.
            if (!cursor.isNull(cursor.getColumnIndex(FIELD_IS_FILTERABLE))) {
                _isFilterable = cursor.getInt(cursor.getColumnIndex(FIELD_IS_FILTERABLE));
            }
            _isVoiceChange = cursor.getInt(cursor.getColumnIndex(FIELD_IS_VOICE_CHANGE));
            panelTips = cursor.getString(cursor.getColumnIndex(FIELD_PANEL_TIPS));
            filterSubtitle = cursor.getString(cursor.getColumnIndex(FIELD_FILTER_SUBTITLE));


            _nodeType = cursor.getInt(cursor.getColumnIndex(FIELD_NODE_TYPE));
            _userFrontFacingCamera = cursor.getInt(cursor.getColumnIndex(FIELD_IS_USER_FRONT_CAMERA));
            _faceModeIcon = cursor.getInt(cursor.getColumnIndex(FIELD_FACE_MODE_ICON));
            _isGame = cursor.getInt(cursor.getColumnIndex(FIELD_IS_GAME));
            // Same JSON array text format as group_list, parsed into a List<Long>.
            String strRecommendIds = cursor.getString(cursor.getColumnIndex(FIELD_RECOMMEND_IDS));
            recommendIds = JSON.parseArray(strRecommendIds, Long.class);

            _collectionTime = cursor.getLong(cursor.getColumnIndex(FIELD_COLLECTION_TIME));
            _ratioLimited = cursor.getInt(cursor.getColumnIndex(FIELD_RATIO_LIMITED));

            isAr = cursor.getInt(cursor.getColumnIndex(FIELD_IS_AR)) == 1;


            isVisible = cursor.getInt(cursor.getColumnIndex(FIELD_IS_VISIBLE)) == 1;

            // Optional columns start here: each one is read only if the query returned it.
            final int iconTypeIndex = cursor.getColumnIndex(FIELD_ICON_TYPE);
            if (iconTypeIndex != -1) {
                // The column is named icon_type, while the matching JSON key on setSmallIconType
                // is "small_icon_type".
                _smallIconType = cursor.getInt(iconTypeIndex);
            }
            final int isLocationStickerIndex = cursor.getColumnIndex(FIELD_IS_LOCATION_STICKER);
            if (isLocationStickerIndex != -1) {
                _isLocationSticker = cursor.getInt(isLocationStickerIndex);
            }
            final int isNeedShowPlayGuidanceIndex = cursor.getColumnIndex(FIELD_NEED_SHOW_PLAY_GUIDANCE);
            if (isNeedShowPlayGuidanceIndex != -1) {
                _isNeedShowPlayGuidance = cursor.getInt(isNeedShowPlayGuidanceIndex);
            }

            final int adjustBarConfigIndex = cursor.getColumnIndex(FIELD_ADJUST_BAR_CONFIG);
            if (adjustBarConfigIndex != -1) {
                mAdjustBarConfig = cursor.getString(adjustBarConfigIndex);
            }
            final int businessStickerIndex = cursor.getColumnIndex(FIELD_BUSINESS_STICKER);
            if (businessStickerIndex != -1) {
                // Kept as the raw int; unlike text_sticker below, it is not compared with 1 here.
                businessSticker = cursor.getInt(businessStickerIndex);
            }
            final int businessDeeplinkIndex = cursor.getColumnIndex(FIELD_BUSINESS_DEEPLINK);
            if (businessDeeplinkIndex != -1) {
                businessDeeplink = cursor.getString(businessDeeplinkIndex);
            }
            final int businessSchemaIndex = cursor.getColumnIndex(FIELD_BUSINESS_SCHEMA);
            if (businessSchemaIndex != -1) {
                businessSchema = cursor.getString(businessSchemaIndex);
            }
            final int businessIconIndex = cursor.getColumnIndex(FIELD_BUSINESS_ICON);
            if (businessIconIndex != -1) {
                businessIcon = cursor.getString(businessIconIndex);
            }
            final int businessTextIndex = cursor.getColumnIndex(FIELD_BUSINESS_TEXT);
            if (businessTextIndex != -1) {
                businessText = cursor.getString(businessTextIndex);
            }
            final int textStickerIndex = cursor.getColumnIndex(FIELD_TEXT_STICKER);
            if (textStickerIndex != -1) {
                // getDatabaseContentValues writes text_sticker as 1 or 0, and only 1 reads back as
                // true.
                isTextSticker = cursor.getInt(textStickerIndex) == 1;
            }
            final int defaultTextIndex = cursor.getColumnIndex(FIELD_DEFAULT_TEXT);
            if (defaultTextIndex != -1) {
                defaultText = cursor.getString(defaultTextIndex);
            }
            final int textLimitedIndex = cursor.getColumnIndex(FIELD_TEXT_LIMITED);
            if (textLimitedIndex != -1) {
                textLimited = cursor.getInt(textLimitedIndex);
            }
            final int isVoiceRecognitionIndex = cursor.getColumnIndex(FIELD_IS_VOICE_RECOGNITION);
            if (isVoiceRecognitionIndex != -1) {
                String recog = cursor.getString(isVoiceRecognitionIndex);
                // A null or empty string becomes "0", so isVoiceRecognition() later sees "0"
                // rather than an empty value; any other text is kept exactly as stored.
                isVoiceRecognition = TextUtils.isEmpty(recog) ? "0" : recog;
            }
            final int forbidSceneIndex = cursor.getColumnIndex(FIELD_FORBID_SCENE);
            if (forbidSceneIndex != -1) {
                String forbidSceneList = cursor.getString(forbidSceneIndex);
                // The forbid scene list is stored as JSON array text of integers, so "[1,3]"
                // becomes a List<Integer> of 1 and 3.
                _forbidSceneList = JSON.parseArray(forbidSceneList, Integer.class);
            }
            final int adMonitorIndex = cursor.getColumnIndex(FIELD_AD_MONITOR);
            if(adMonitorIndex != -1){
                adMonitor = cursor.getString(adMonitorIndex);
            }

            final int bizAdMonitorIndex = cursor.getColumnIndex(FIELD_BIZ_AD_MONITOR);
            if(bizAdMonitorIndex != -1){
                _bizAdMonitor = cursor.getString(bizAdMonitorIndex);
            }
        } catch (Exception e) {
            // Only the message is carried over. Callers see a CursorConvertException whatever
            // failed underneath, whether a required column was missing, a value had the wrong
            // type, or a JSON array could not be parsed.
            throw new CursorConvertException("CursorConvertException on EffectInfo, " + e.getMessage());
        }
    }

    /**
     * Writes only the fields marked since the last resetMask or setBitMask. For example,
     * setDownloadStatus(STATUS_DOWNLOAD_SUCC) followed by setUnzipUrl(path) gives the mask 16 |
     * 32768, and the result holds just downloaded=3 and unzip_url. The mask is not cleared here,
     * so a second call returns the same values.
     */
    @Ignore
    public ContentValues getDatabaseContentValues() {
        return getDatabaseContentValues(mBitMask);
    }

    /**
     * Tests each BIT_MASK_* against bitMask and puts the matching column, so the order of the
     * checks does not matter: each branch writes only its own keys. A mask of 0 gives empty
     * ContentValues; BIT_MASK_ALL writes every column below, including the five business and three
     * text-sticker columns.
     */
    @Ignore
    public ContentValues getDatabaseContentValues(long bitMask) {
        ContentValues values = new ContentValues();
        if (((BIT_MASK_EFFECT_ID & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_EFFECT_ID, get_effectId());
        }
        if (((BIT_MASK_VERSION & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_VERSION, get_version());
        }
        if (((BIT_MASK_ZIP_URL & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_ZIP_URL, getZip());
        }
        if (((BIT_MASK_DOWNLOAD_STATUS & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_DOWNLOAD_STATUS, get_downloadStatus());
        }
        if (((BIT_MASK_USE_STATUS & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_USE_STATUS, get_useStatus());
        }
        if (((BIT_MASK_TYPE & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_TYPE, get_type());
        }
        if (((BIT_MASK_AUTO_DOWNLOAD & bitMask) > 0)) {
            // Put as a boolean, while convertFrom reads auto_down back as an int and accepts only
            // 1 as true.
            values.put(EffectInfo.FIELD_AUTO_DOWNLOAD, getIfAuto());
        }
        if (((BIT_MASK_ICON & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_ICON, getIcon());
        }
        if (((BIT_MASK_CLICK_ICON & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_CLICK_ICON, getClickIcon());
        }
        if (((BIT_MASK_DISPLAY_NAME & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_DISPLAY_NAME, getDisplayName());
        }
        if (((BIT_MASK_MD5 & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_MD5, getMd5());
        }
        if (((BIT_MASK_META & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_META, getMeta());
        }
        if (((BIT_MASK_ONLINE_TIME & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_ONLINE_TIME, getOnlineTs());
        }
        if (((BIT_MASK_SHARE_TEXT & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_SHARE_TEXT, getShareText());
        }
        if (((BIT_MASK_EFFECT_NAME & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_EFFECT_NAME, getName());
        }
        if (((BIT_MASK_UNZIP_URL & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_UNZIP_URL, getUnzipPath());
        }
        if (((BIT_MASK_DOWNLOAD_TIME & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_DOWNLOAD_TIME, get_downloadTime());
        }
        if (((BIT_MASK_EFFECT_TYPE & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_EFFECT_TYPE, get_effectType());
        }
        if (((BIT_MASK_USE_TIME & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_USE_TIME, get_useTime());
        }
        if (((BIT_MASK_TAG_TYPE & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_TAG_TYPE, get_tagType());
        }
        if (((BIT_MASK_TAG_EXTRA & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_TAG_EXTRA, getTagExtra());
        }
        if (((BIT_MASK_IS_NEW & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_IS_NEW, get_isNew());
        }
        if (((BIT_MASK_GROUP_LIST & bitMask) > 0)) {
            // Lists are written as JSON text so that convertFrom can rebuild them with
            // JSON.parseArray; for example, a group list of 3 and 7 is stored as "[3,7]".
            String groupList = JSON.toJSONString(getGroupList());
            values.put(EffectInfo.FIELD_GROUP_LIST, groupList);
        }
        if (((BIT_MASK_TAG_LINK & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_TAG_LINK, getTagLink());
        }
        if (((BIT_MASK_CYCLIC_COUNT & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_CYCLIC_COUNT, get_cyclicCount());
        }
        if (((BIT_MASK_UPDATE_FAIL_TIME & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_UPDATE_FAIL_TIME, get_updateFailTime());
        }
        if (((BIT_MASK_AUTO_UPDATE & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_AUTO_UPDATE, get_isAutoUpdate());
        }
        if (((BIT_MASK_UPDATE_VERSION & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_UPDATE_VERSION, get_updateVersion());
        }
        if (((BIT_MASK_VOLUME_CONTROL & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_VOLUME_CONTROL, get_volumeControl());
        }
        if (((BIT_MASK_IS_MIX & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_IS_MIX, get_isMix());
        }
        if (((BIT_MASK_IS_FILTERABLE & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_IS_FILTERABLE, get_isFilterable());
        }
        if (((BIT_MASK_IS_TOUCHABLE & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_IS_TOUCHABLE, get_isTouchable());
        }
        if (((BIT_MASK_IS_VOICE_CHANGE & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_IS_VOICE_CHANGE, get_isVoiceChange());
        }
        if (((BIT_MASK_IS_USER_FRONT_CAMERA & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_IS_USER_FRONT_CAMERA, get_userFrontFacingCamera());
        }
        if (((BIT_MASK_FACE_MODE_ICON & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_FACE_MODE_ICON, get_faceModeIcon());
        }
        if (((BIT_MASK_IS_GAME & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_IS_GAME, get_isGame());
        }
        if (((BIT_MASK_FORBID_SCENE & bitMask) > 0)) {
            // The Integer list becomes JSON array text such as "[1,3]", the format convertFrom
            // parses back for field_forbid_scene.
            String forbidSceneList = JSON.toJSONString(get_forbidSceneList());
            values.put(EffectInfo.FIELD_FORBID_SCENE, forbidSceneList);
        }
        if (((BIT_MASK_PANEL_TIPS & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_PANEL_TIPS, getPanelTips());
        }
        if (((BIT_MASK_NODE_TYPE & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_NODE_TYPE, get_nodeType());
        }
        if (((BIT_MASK_RECOMMEND_IDS & bitMask) > 0)) {
            // Same JSON text format as group_list; convertFrom parses it back as a List<Long>.
            String recommend = JSON.toJSONString(getRecommendIds());
            values.put(EffectInfo.FIELD_RECOMMEND_IDS, recommend);
        }
        if (((BIT_MASK_COLLECTION_TIME & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_COLLECTION_TIME, get_collectionTime());
        }
        if (((BIT_MASK_RATIO_LIMITED & bitMask) > 0)) {
            // Ratio limit, AR flag, filter subtitle and adjust bar config are taken from the
            // fields themselves rather than through getters.
            values.put(EffectInfo.FIELD_RATIO_LIMITED, _ratioLimited);
        }
        if (((BIT_MASK_IS_AR & bitMask) > 0)) {
            // Put as a boolean; convertFrom reads is_ar back as an int and treats only 1 as true.
            values.put(EffectInfo.FIELD_IS_AR, isAr);
        }
        if (((BIT_MASK_FILTER_SUBTITLE & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_FILTER_SUBTITLE, filterSubtitle);
        }
        if (((BIT_MASK_IS_VISIBLE & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_IS_VISIBLE, getIsVisible());
        }
        if (((BIT_MASK_ICON_TYPE & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_ICON_TYPE, get_smallIconType());
        }
        if (((BIT_MASK_IS_LOCATION_STICKER & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_IS_LOCATION_STICKER, get_isLocationSticker());
        }
        if (((BIT_MASK_IS_NEED_SHOW_PLAY_GUIDANCE & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_NEED_SHOW_PLAY_GUIDANCE, get_isNeedShowPlayGuidance());
        }
        if (((BIT_MASK_ADJUST_BAR_CONFIG & bitMask) > 0)) {
            values.put(EffectInfo.FIELD_ADJUST_BAR_CONFIG, mAdjustBarConfig);
        }
        if (((BIT_MASK_BUSINESS_STICKER & bitMask) > 0)) {
            // One bit covers five columns: the flag as 1 or 0 plus deeplink, schema, resource path
            // and text. This matches setBusinessSticker, which assigns all five together, so a
            // partial update cannot write the flag without its companions.
            values.put(EffectInfo.FIELD_BUSINESS_STICKER, isBusinessSticker() ? 1 : 0);
            values.put(EffectInfo.FIELD_BUSINESS_DEEPLINK, getBusinessDeeplink());
            values.put(EffectInfo.FIELD_BUSINESS_SCHEMA, getBusinessSchema());
            values.put(EffectInfo.FIELD_BUSINESS_ICON, getBusinessIcon());
            values.put(EffectInfo.FIELD_BUSINESS_TEXT, getBusinessText());
        }
        if (((BIT_MASK_TEXT_STICKER & bitMask) > 0)) {
            // Three columns under one bit: the flag as 1 or 0, the default text and the text
            // limit, matching setTextSticker.
            values.put(EffectInfo.FIELD_TEXT_STICKER, getTextSticker() ? 1 : 0);
            values.put(EffectInfo.FIELD_DEFAULT_TEXT, getDefaultText());
            values.put(EffectInfo.FIELD_TEXT_LIMITED, getTextLimited());
        }
        if (((BIT_MASK_VOICE_RECOGNITION & bitMask) > 0)) {
            // An empty or null value is written as "0", the same normalisation convertFrom applies
            // on read, so this path never stores an empty or null voice-recognition value.
            values.put(EffectInfo.FIELD_IS_VOICE_RECOGNITION, TextUtils.isEmpty(isVoiceRecognition) ? "0" : isVoiceRecognition);
        }
        if(((BIT_MASK_AD_MONITOR & bitMask) > 0)){
            values.put(EffectInfo.FIELD_AD_MONITOR, getAdMonitor());
        }
        if(((BIT_MASK_BIZ_AD_MONITOR & bitMask) > 0)){
            values.put(EffectInfo.FIELD_BIZ_AD_MONITOR, get_bizAdMonitor());
        }
        return values;
    }

    @Ignore
    public long getEffectId() {
        return super.get_effectId();
    }

    /**
     * fastjson binds the JSON key "id" here, and the same string is the database column, so the
     * parsed key and the stored column share one name.
     */
    @Ignore
    @JSONField(name = FIELD_EFFECT_ID)
    public void setEffectId(long id) {
        // 将第一位设为1
        mBitMask |= BIT_MASK_EFFECT_ID;
        super.set_effectId(id);
    }

    /**
     * Overridden only to record BIT_MASK_GROUP_LIST; copy and convertFrom assign the list field
     * directly, so they leave this bit clear.
     */
    @Override
    public void setGroupList(List<Long> groupList) {
        mBitMask |= BIT_MASK_GROUP_LIST;
        super.setGroupList(groupList);
    }

    @Override
    @JSONField(name = FIELD_EFFECT_NAME)
    public void setName(String name) {
        mBitMask |= BIT_MASK_EFFECT_NAME;
        super.setName(name);
    }

    @Ignore
    public int getVersion() {
        return super.get_version();
    }

    @Ignore
    @JSONField(name = FIELD_VERSION)
    public void setVersion(int version) {
        mBitMask |= BIT_MASK_VERSION;
        super.set_version(version);
    }

    public String getZip() {
        return super.getZipRelUrl();
    }

    /**
     * The server key is "url", not the column name zip_url; parsing it marks BIT_MASK_ZIP_URL so
     * the next write includes the zip URL.
     */
    @JSONField(name = "url")
    public void setZip(String url) {
        mBitMask |= BIT_MASK_ZIP_URL;
        super.setZipRelUrl(url);
    }

    public String getIcon() {
        return super.getIconUrl();
    }

    @JSONField(name = FIELD_ICON)
    public void setIcon(String url) {
        mBitMask |= BIT_MASK_ICON;
        super.setIconUrl(url);
    }

    public String getClickIcon() {
        return super.getSelIconUrl();
    }

    /**
     * The JSON key "icon_selected" maps to the click_icon column.
     */
    @JSONField(name = "icon_selected")
    public void setClickIcon(String url) {
        mBitMask |= BIT_MASK_CLICK_ICON;
        super.setSelIconUrl(url);
    }

    public boolean getIfAuto() {
        return super.isAutoLoad();
    }

    /**
     * The JSON key is "auto_download" while the column is "auto_down"; the boolean is persisted
     * through getIfAuto.
     */
    @JSONField(name = "auto_download")
    public void setIfAuto(boolean autoDownload) {
        mBitMask |= BIT_MASK_AUTO_DOWNLOAD;
        super.setAutoLoad(autoDownload);
    }

    @Override
    @JSONField(name = "share_text")
    public void setShareText(String shareText) {
        mBitMask |= BIT_MASK_SHARE_TEXT;
        super.setShareText(shareText);
    }

    @Override
    @JSONField(name = "publish_time")
    public void setOnlineTs(Long publish_time) {
        mBitMask |= BIT_MASK_ONLINE_TIME;
        super.setOnlineTs(publish_time);
    }

    @Override
    @JSONField(name = FIELD_META)
    public void setMeta(String meta) {
        mBitMask |= BIT_MASK_META;
        super.setMeta(meta);
    }

    @Override
    @JSONField(name = FIELD_DISPLAY_NAME)
    public void setDisplayName(String displayName) {
        mBitMask |= BIT_MASK_DISPLAY_NAME;
        super.setDisplayName(displayName);
    }

    @Ignore
    public int getType() {
        return super.get_type();
    }

    @Ignore
    @JSONField(name = FIELD_TYPE)
    public void setType(int type) {
        mBitMask |= BIT_MASK_TYPE;
        super.set_type(type);
    }

    @Override
    @JSONField(name = FIELD_MD5)
    public void setMd5(String md5) {
        mBitMask |= BIT_MASK_MD5;
        super.setMd5(md5);
    }

    @Override
    @JSONField(name = FIELD_TAG_EXTRA)
    public void setTagExtra(String tagExtra) {
        mBitMask |= BIT_MASK_TAG_EXTRA;
        super.setTagExtra(tagExtra);
    }

    @Override
    @JSONField(name = FIELD_TAG_LINK)
    public void setTagLink(String tagLink) {
        mBitMask |= BIT_MASK_TAG_LINK;
        super.setTagLink(tagLink);
    }

    @Ignore
    public int getTagType() {
        return super.get_tagType();
    }

    @Ignore
    @JSONField(name = FIELD_TAG_TYPE)
    public void setTagType(int tagType) {
        mBitMask |= BIT_MASK_TAG_TYPE;
        super.set_tagType(tagType);
    }

    @Ignore
    public int getDownloadStatus() {
        return super.get_downloadStatus();
    }

    /**
     * Use this rather than set_downloadStatus when the change must reach the database, because
     * only this path marks BIT_MASK_DOWNLOAD_STATUS. For example,
     * setDownloadStatus(STATUS_DOWNLOADING) on a fresh instance gives mask 16 and a single value,
     * downloaded=1.
     */
    @Ignore
    public void setDownloadStatus(int status) {
        mBitMask |= BIT_MASK_DOWNLOAD_STATUS;
        super.set_downloadStatus(status);
    }

    @Ignore
    public void setUseStatus(int status) {
        mBitMask |= BIT_MASK_USE_STATUS;
        super.set_useStatus(status);
    }

    public String getUnzipPath() {
        return super.getUnzipUrl();
    }

    @Override
    public void setUnzipUrl(String unzipUrl) {
        mBitMask |= BIT_MASK_UNZIP_URL;
        super.setUnzipUrl(unzipUrl);
    }

    @Ignore
    public int getIsNew() {
        return super.get_isNew();
    }

    @Ignore
    public void setIsNew(int status) {
        mBitMask |= BIT_MASK_IS_NEW;
        super.set_isNew(status);
    }

    @Ignore
    public long getUseTime() {
        return super.get_useTime();
    }

    @Ignore
    public void setUseTime(long time) {
        mBitMask |= BIT_MASK_USE_TIME;
        super.set_useTime(time);
    }

    @Ignore
    public int getEffectType() {
        return super.get_effectType();
    }

    @Ignore
    public void setEffectType(int type) {
        mBitMask |= BIT_MASK_EFFECT_TYPE;
        super.set_effectType(type);
    }

    @Ignore
    public long getDownloadTime() {
        return super.get_downloadTime();
    }

    @Ignore
    public void setDownloadTime(long time) {
        mBitMask |= BIT_MASK_DOWNLOAD_TIME;
        super.set_downloadTime(time);
    }

    /**
     * Returns the accumulated bits, for example 12 after setVersion and setZip on a fresh
     * instance; the value can be handed to another instance's setBitMask or to
     * getDatabaseContentValues(long).
     */
    public long getBitMask() {
        return mBitMask;
    }

    /**
     * Replaces the whole mask rather than OR-ing into it, so earlier marks are lost;
     * setBitMask(BIT_MASK_ALL) makes the next getDatabaseContentValues() write every column.
     */
    public void setBitMask(long bitMask) {
        mBitMask = bitMask;
    }

    @Ignore
    public int getCyclicCount() {
        return super.get_cyclicCount();
    }

    @Ignore
    public void setCyclicCount(int cyclicCount) {
        mBitMask |= BIT_MASK_CYCLIC_COUNT;
        super.set_cyclicCount(cyclicCount);
    }

    @Ignore
    public int getUpdateFailTime() {
        return super.get_updateFailTime();
    }

    /**
     * Kept as an int to match the int column read in convertFrom.
     */
    @Ignore
    public void setUpdateFailTime(int updateFailTime) {
        mBitMask |= BIT_MASK_UPDATE_FAIL_TIME;
        super.set_updateFailTime(updateFailTime);
    }

    @Ignore
    public int getIsAutoUpdate() {
        return super.get_isAutoUpdate();
    }

    @Ignore
    public void setIsAutoUpdate(int isAutoUpdate) {
        mBitMask |= BIT_MASK_AUTO_UPDATE;
        super.set_isAutoUpdate(isAutoUpdate);
    }

    @Ignore
    public void setUpdateVersion(long updateVersion) {
        mBitMask |= BIT_MASK_UPDATE_VERSION;
        super.set_updateVersion(updateVersion);
    }

    @Ignore
    public int getVolumeControl() {
        return super.get_volumeControl();
    }

    @Ignore
    public void setVolumeControl(int volumeControl) {
        mBitMask |= BIT_MASK_VOLUME_CONTROL;
        super.set_volumeControl(volumeControl);
    }

    @Ignore
    public int getIsMix() {
        return super.get_isMix();
    }

    @Ignore
    public void setIsMix(int isMix) {
        mBitMask |= BIT_MASK_IS_MIX;
        super.set_isMix(isMix);
    }

    @Ignore
    public int getIsTouchable() {
        return super.get_isTouchable();
    }

    @Ignore
    public void setIsTouchable(int isTouchable) {
        mBitMask |= BIT_MASK_IS_TOUCHABLE;
        super.set_isTouchable(isTouchable);
    }

    @Ignore
    public int getIsFilterable() {
        return super.get_isFilterable();
    }

    @Ignore
    public void setIsFilterable(int isFilterable) {
        mBitMask |= BIT_MASK_IS_FILTERABLE;
        super.set_isFilterable(isFilterable);
    }

    @Override
    public void setPanelTips(String panelTips) {
        mBitMask |= BIT_MASK_PANEL_TIPS;
        super.setPanelTips(panelTips);
    }

    @Ignore
    public int getNodeType() {
        return super.get_nodeType();
    }

    @Ignore
    @JSONField(name = FIELD_NODE_TYPE)
    public void setNodeType(int nodeType) {
        mBitMask |= BIT_MASK_NODE_TYPE;
        super.set_nodeType(nodeType);
    }

    @Override
    @JSONField(name = FIELD_RECOMMEND_IDS)
    public void setRecommendIds(List<Long> recommendIds) {
        mBitMask |= BIT_MASK_RECOMMEND_IDS;
        super.setRecommendIds(recommendIds);
    }

    @Ignore
    public int getIsVoiceChange() {
        return super.get_isVoiceChange();
    }

    @Ignore
    public void setIsVoiceChange(int isVoiceChange) {
        mBitMask |= BIT_MASK_IS_VOICE_CHANGE;
        super.set_isVoiceChange(isVoiceChange);
    }

    @Ignore
    public int getUserFrontFacingCamera() {
        return super.get_userFrontFacingCamera();
    }

    @Ignore
    public void setUserFrontFacingCamera(int userFrontFacingCamera) {
        mBitMask |= BIT_MASK_IS_USER_FRONT_CAMERA;
        super.set_userFrontFacingCamera(userFrontFacingCamera);
    }

    @Ignore
    public int getFaceModeIcon() {
        return super.get_faceModeIcon();
    }

    @Ignore
    public void setFaceModeIcon(int faceModeIcon) {
        mBitMask |= BIT_MASK_FACE_MODE_ICON;
        super.set_faceModeIcon(faceModeIcon);
    }

    @Ignore
    public int getIsGame() {
        return super.get_isGame();
    }

    @Ignore
    public void setIsGame(int isGame) {
        mBitMask |= BIT_MASK_IS_GAME;
        super.set_isGame(isGame);
    }

    @Ignore
    public List<Integer> getForbidSceneList() {
        return super.get_forbidSceneList();
    }

    @Ignore
    @JSONField(name = "duoshan_ban")
    public void setForbidSceneList(List<Integer> fields) {
        mBitMask |= BIT_MASK_FORBID_SCENE;
        super.set_forbidSceneList(fields);
    }

    @Ignore
    public long getCollectionTime() {
        return super.get_collectionTime();
    }

    @Ignore
    public void setCollectionTime(long time) {
        mBitMask |= BIT_MASK_COLLECTION_TIME;
        super.set_collectionTime(time);
    }

    @Override
    @JSONField(name = "display_wording")
    public void setFilterSubtitle(String text) {
        mBitMask |= BIT_MASK_FILTER_SUBTITLE;
        super.setFilterSubtitle(text);
    }

    @Ignore
    public int getRatioLimited() {
        return super.get_ratioLimited();
    }


    @Ignore
    @JSONField(name = "ratio_limit_type")
    public void setRatioLimited(int limited) {
        mBitMask |= BIT_MASK_RATIO_LIMITED;
        super.set_ratioLimited(limited);
    }

    @Ignore
    @JSONField(name = "is_ar")
    public void setIsAr(boolean isAr) {
        mBitMask |= BIT_MASK_IS_AR;
        super.setAr(isAr);
    }

    @Ignore
    public boolean getIsVisible() {
        return super.isVisible();
    }

    @JSONField(name = "is_visible")
    @Ignore
    public void setIsVisible(boolean isVisible) {
        mBitMask |= BIT_MASK_IS_VISIBLE;
        super.setVisible(isVisible);
    }

    @Ignore
    public int getSmallIconType() {
        return super.get_smallIconType();
    }

    @Ignore
    @JSONField(name = "small_icon_type")
    public void setSmallIconType(int type) {
        mBitMask |= BIT_MASK_ICON_TYPE;
        super.set_smallIconType(type);
    }

    @Ignore
    public int getIsLocationSticker() {
        return super.get_isLocationSticker();
    }

    @Ignore
    public void setIsLocationSticker(int isLocationSticker) {
        mBitMask |= BIT_MASK_IS_LOCATION_STICKER;
        super.set_isLocationSticker(isLocationSticker);
    }

    @Ignore
    public int getIsNeedShowPlayGuidance() {
        return super.get_isNeedShowPlayGuidance();
    }

    @Ignore
    public void setIsNeedShowPlayGuidance(int isNeedShowPlayGuidance) {
        mBitMask |= BIT_MASK_IS_NEED_SHOW_PLAY_GUIDANCE;
        super.set_isNeedShowPlayGuidance(isNeedShowPlayGuidance);
    }

    /**
     * Has no JSON name, so only code calls it; it marks the bit so that adjust_bar_config is
     * written.
     */
    public void setAdjustBarConfig(String config){
        mBitMask |= BIT_MASK_ADJUST_BAR_CONFIG;
        super.setmAdjustBarConfig(config);
    }

    public String getAdjustBarConfig(){
        return super.getmAdjustBarConfig();
    }

    /**
     * Sets all five business fields at once under one bit, because getDatabaseContentValues writes
     * them as a group. The boolean is kept as 1 or 0, which convertFrom reads back as a plain int.
     */
    public void setBusinessSticker(boolean businessSticker, String deeplink, String schema, String businessIcon, String businessText){
        mBitMask |= BIT_MASK_BUSINESS_STICKER;
        this.businessSticker = businessSticker?1:0;
        this.businessDeeplink = deeplink;
        this.businessSchema = schema;
        this.businessIcon = businessIcon;
        this.businessText = businessText;
    }

    /**
     * Sets the flag, default text and text limit together, matching the three columns that
     * BIT_MASK_TEXT_STICKER writes.
     */
    public void setTextSticker(boolean textSticker, String defaultText, int textLimited) {
        mBitMask |= BIT_MASK_TEXT_STICKER;
        this.isTextSticker = textSticker;
        this.defaultText = defaultText;
        this.textLimited = textLimited;
    }

    /**
     * Stores the flag as the string "1" or "0", the form that convertFrom and
     * getDatabaseContentValues also produce for the voice-recognition column.
     */
    public void setIsVoiceRecognition(boolean voiceRecognition) {
        mBitMask |= BIT_MASK_VOICE_RECOGNITION;
        this.isVoiceRecognition = voiceRecognition ? "1" : "0";
    }

    /**
     * True only for a non-empty string whose integer value is 1; "0" and empty give false, and a
     * non-numeric string makes Integer.parseInt throw NumberFormatException.
     */
    public boolean isVoiceRecognition() {
        return !TextUtils.isEmpty(isVoiceRecognition) && Integer.parseInt(isVoiceRecognition) == 1;
    }

    @Override
    @JSONField(name = FIELD_AD_MONITOR)
    public void setAdMonitor(String adMonitor) {
        mBitMask |= BIT_MASK_AD_MONITOR;
        super.setAdMonitor(adMonitor);
    }

    @Ignore
    public void setBizAdMonitor(String bizAdMonitor){
        mBitMask |= BIT_MASK_BIZ_AD_MONITOR;
        super.set_bizAdMonitor(bizAdMonitor);
    }

    @Ignore
    public String getBizAdMonitor(){
        return super.get_bizAdMonitor();
    }


    /**
     * Clears every mark without touching field values; after this, getDatabaseContentValues()
     * returns empty ContentValues until another setter runs.
     */
    public void resetMask() {
        mBitMask = 0;
    }


    /**
     * The output includes the mask value and prints the forbid scene list through Arrays.toString
     * when it is non-null. Ratio limit, the AR flag, filter subtitle and small icon type are not
     * part of the output.
     */
    @Override
    public String toString() {
        return "EffectInfo{" +
                "effectId=" + _effectId +
                ", displayName='" + displayName + '\'' +
                ", name='" + name + '\'' +
                ", version=" + _version +
                ", type=" + _type +
                ", zipRelUrl='" + zipRelUrl + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", selIconUrl='" + selIconUrl + '\'' +
                ", autoLoad=" + autoLoad +
                ", shareText='" + shareText + '\'' +
                ", onlineTs=" + onlineTs +
                ", meta='" + meta + '\'' +
                ", md5='" + md5 + '\'' +
                ", tagType=" + _tagType +
                ", tagExtra='" + tagExtra + '\'' +
                ", tagLink='" + tagLink + '\'' +
                ", nodeType=" + _nodeType +
                ", recommendIds=" + recommendIds +
                ", mBitMask=" + mBitMask +
                ", groupList=" + groupList +
                ", downloadStatus=" + _downloadStatus +
                ", useStatus=" + _useStatus +
                ", isNew=" + _isNew +
                ", unzipUrl='" + unzipUrl + '\'' +
                ", useTime=" + _useTime +
                ", effectType=" + _effectType +
                ", downloadTime=" + _downloadTime +
                ", cyclicCount=" + _cyclicCount +
                ", updateFailTime=" + _updateFailTime +
                ", isAutoUpdate=" + _isAutoUpdate +
                ", updateVersion=" + _updateVersion +
                ", volumeControl=" + _volumeControl +
                ", panelTips='" + panelTips + '\'' +
                ", isMix=" + _isMix +
                ", isTouchable=" + _isTouchable +
                ", isFilterable=" + _isFilterable +
                ", isVoiceChange=" + _isVoiceChange +
                ", userFrontFacingCamera=" + _userFrontFacingCamera +
                ", faceModeIcon=" + _faceModeIcon +
                ", isGame=" + _isGame +
                ", forbidSceneList=" + (_forbidSceneList == null ? null : Arrays.toString(_forbidSceneList.toArray())) +
                ", collectionTime=" + _collectionTime +
                ", isVisible=" + isVisible +
                ", isLocationSticker=" + _isLocationSticker +
                ", isNeedShowPlayGuidance=" + _isNeedShowPlayGuidance +
                ", adjustBarConfig=" + mAdjustBarConfig +
                ", businessSticker=" + businessSticker +
                ", businessDeeplink=" + businessDeeplink +
                ", businessSchema=" + businessSchema +
                ", businessIcon=" + businessIcon +
                ", businessText=" + businessText +
                ", textSticker=" + isTextSticker +
                ", defaultText=" + defaultText +
                ", textLimited=" + textLimited +
                ", isVoiceRecognition=" + isVoiceRecognition +
                ", adMonitor=" + adMonitor +
                ", _bizAdMonitor=" + _bizAdMonitor +
                '}';
    }
}
