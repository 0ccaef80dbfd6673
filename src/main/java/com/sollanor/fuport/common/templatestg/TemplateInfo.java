/*
 * Holds one cloud sticker template row and records which columns have changed, so that a save
 * writes only those columns. Each overridden setter ORs a fixed bit into mBitMask before
 * delegating to the parent. getDatabaseContentValues then turns the set bits into a ContentValues
 * that holds just those columns. TemplateStorage passes that map to SQLite update or insert, and
 * passes the mask on to its listeners. The copy constructor and reset work mostly through the
 * setters, so their results carry bits for every field they touch. toEffectInfo maps the row onto
 * an EffectInfo.
 */
package com.sollanor.fuport.common.templatestg;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.alibaba.fastjson.annotation.JSONField;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.room.util.ListUtils;

import org.jetbrains.annotations.NotNull;

/**
 * desc   : 云贴纸模板实体，mBitMask 记录被修改过的字段，写库时只写这些字段
 */
@Entity(tableName = "story_template_effect")
public final class TemplateInfo extends EffectTemplateEntity {

    public static int DEFAULT_EFFECT_ID = -1;

    @Ignore
    long mBitMask = 0;

    public TemplateInfo() {
    }

    /**
     * The new object starts with an empty mask instead of copying target's mask. Because the
     * scalar fields go through the overriding setters, it gains the bit of each copied column.
     * Saving the copy therefore writes the whole row except order_index, whose value and bit are
     * not copied. TemplateStorage.copyValue builds its copies here.
     */
    public TemplateInfo(TemplateInfo target) {

        setConfigVersion(target.getConfigVersion());
        setIcon(target.getIcon());
        setIconSelected(target.getIconSelected());
        setReportName(target.getReportName());
        setUrlPrefix(target.getUrlPrefix());
        setZipUrl(target.getZipUrl());
        setResourceId(target.getResourceId());
        setVersion(target.getVersion());
        setDownloadState(target.getDownloadState());
        setDownloadLocal(target.getDownloadLocal());
        setEffectType(target.getEffectType());
        setDownloadTime(target.getDownloadTime());
        setUpdateFailTime(target.getUpdateFailTime());
        setCyclicCount(target.getCyclicCount());
        setVolumeControl(target.getVolumeControl());
        setPanelTips(target.getPanelTips());
        setIsTouchable(target.getIsTouchable());
        setIsVoiceChange(target.getIsVoiceChange());
        setIsFilterable(target.getIsFilterable());
        setUserFrontFacingCamera(target.getUserFrontFacingCamera());
        setFaceModeIcon(target.getFaceModeIcon());
        setIsGame(target.getIsGame());
        setIsLocationSticker(target.getIsLocationSticker());
        setIsNeedShowPlayGuidance(target.getIsNeedShowPlayGuidance());
        setAdjustBarConfig(target.getAdjustBarConfig());
        setIsMix(target.getIsMix());

        // Assigned directly, not through setBusinessSticker, yet setBusinessSchema and
        // setBusinessText below still go through setters. The 0x4000000 group bit is set
        // explicitly after the copy.
        this.businessSticker = target.businessSticker;
        // businessDeeplink, and businessIcon below, are also plain assignments; all of them are
        // written under the 0x4000000 group bit.
        this.businessDeeplink = target.businessDeeplink;
        // setTextSticker takes three arguments in this class, so this call resolves to a different
        // overload, presumably in the parent. The 0x8000000 bit is set explicitly after the copy.
        setTextSticker(target.isTextSticker);
        // defaultText and textLimited belong to the 0x8000000 group, so they reach the database
        // when the copy is saved.
        this.defaultText = target.defaultText;
        setTextLimited(target.textLimited);
        // Plain assignment; bit 0x10000000 is set explicitly after the copy so isVoiceRecognition
        // is written when the copy is saved.
        this.isVoiceRecognition = target.isVoiceRecognition;
        setBusinessSchema(target.businessSchema);
        this.businessIcon = target.businessIcon;
        setBusinessText(target.businessText);
        // 0x4000000 | 0x8000000 | 0x10000000 is 0x1C000000. Together with the scalar setter bits,
        // which cover 0x3FFFFFF, the mask becomes at least 0x1FFFFFFF: every column
        // getDatabaseContentValues knows except order_index.
        mBitMask |= 0x4000000 | 0x8000000 | 0x10000000;
    }

    /**
     * 恢复贴纸初始状态
     */
    public final void reset() {
        // Each setter also sets its bit. After reset, the next save writes download_state 1, an
        // empty download_local, effect_type -1 and zeroed counters and flags over the stored row,
        // rather than leaving those columns as they were.
        setDownloadState(1);
        setDownloadLocal("");
        setEffectType(-1);

        setDownloadTime(0);
        setUpdateFailTime(0);

        setCyclicCount(0);
        setVolumeControl(0);
        setPanelTips("");

        setIsTouchable(0);
        setIsVoiceChange(0);
        setIsFilterable(0);
        setUserFrontFacingCamera(0);
        setFaceModeIcon(0);
        setIsGame(0);
        setIsLocationSticker(0);

        setAdjustBarConfig("");
        setCyclicCount(0);
        setVolumeControl(0);
        setPanelTips("");

        setIsMix(0);
        setIsTouchable(0);
        setIsVoiceChange(0);
        setIsFilterable(0);
        setUserFrontFacingCamera(0);
        setFaceModeIcon(0);
        setIsGame(0);
        setIsLocationSticker(0);
        setIsNeedShowPlayGuidance(0);

        setAdjustBarConfig("");
        // Clears only the business flag; deeplink, schema, icon and text are passed back
        // unchanged. The call sets bit 0x4000000, so all five business columns are rewritten.
        setBusinessSticker(false, businessDeeplink, businessSchema, businessIcon, businessText);
        // Passes the current text sticker values back in so that bit 0x8000000 is set and the
        // group is rewritten with the same values.
        setTextSticker(this.isTextSticker, defaultText, textLimited);
        isVoiceRecognition = this.isVoiceRecognition;
    }


    /**
     * Returns only the columns whose bits are set, keyed by column name; with a zero mask the map
     * is empty. For example, after setIcon and setVersion on a fresh object the mask is 16 | 128 =
     * 144, so the result holds just icon and version. The mask is read but not cleared, so
     * repeated calls return the same set of columns.
     */
    public final ContentValues getDatabaseContentValues() {

        // Every bit used is below bit 31 of this long, so any nonzero AND is positive and each > 0
        // test is exact.
        final long changeMask = mBitMask;
        ContentValues cv = new ContentValues();
        if ((1 & changeMask) > 0) {
            cv.put("config_version", super.getConfigVersion());
        }

        if ((2 & changeMask) > 0) {
            cv.put("url_prefix", super.getUrlPrefix());
        }

        if ((4 & changeMask) > 0) {
            cv.put("resource_id", super.getResourceId());
        }

        if ((8 & changeMask) > 0) {
            cv.put("report_name", super.getReportName());
        }

        if ((16 & changeMask) > 0) {
            cv.put("icon", super.getIcon());
        }

        if ((32 & changeMask) > 0) {
            cv.put("icon_selected", super.getIconSelected());
        }

        if ((64 & changeMask) > 0) {
            // The column is feature_pack, but the value comes from getZipUrl.
            cv.put("feature_pack", super.getZipUrl());
        }

        if ((128 & changeMask) > 0) {
            cv.put("version", super.getVersion());
        }

        if ((256 & changeMask) > 0) {
            cv.put("download_state", super.getDownloadState());
        }

        if ((512 & changeMask) > 0) {
            cv.put("download_local", super.getDownloadLocal());
        }

        if ((1024 & changeMask) > 0) {
            cv.put("effect_type", super.getEffectType());
        }

        if ((2048 & changeMask) > 0) {
            cv.put("download_time", super.getDownloadTime());
        }

        if ((4096 & changeMask) > 0) {
            cv.put("update_fail_time", super.getUpdateFailTime());
        }

        if ((8192 & changeMask) > 0) {
            cv.put("cyclic_count", super.getCyclicCount());
        }

        if ((16384 & changeMask) > 0) {
            cv.put("volume_control", super.getVolumeControl());
        }

        if ((32768 & changeMask) > 0) {
            cv.put("panel_tips", super.getPanelTips());
        }

        if ((131072 & changeMask) > 0) {
            cv.put("is_touchable", super.getIsTouchable());
        }

        if ((262144 & changeMask) > 0) {
            cv.put("is_voice_change", super.getIsVoiceChange());
        }

        if ((524288 & changeMask) > 0) {
            cv.put("is_filterable", super.getIsFilterable());
        }

        if ((1048576 & changeMask) > 0) {
            cv.put("field_is_user_front_camera", super.getUserFrontFacingCamera());
        }

        if ((2097152 & changeMask) > 0) {
            cv.put("field_face_mode_icon", super.getFaceModeIcon());
        }

        if ((4194304 & changeMask) > 0) {
            cv.put("field_is_game", super.getIsGame());
        }

        if ((8388608 & changeMask) > 0) {
            cv.put("is_location_sticker", super.getIsLocationSticker());
        }

        if ((16777216 & changeMask) > 0) {
            cv.put("is_need_show_play_guidance", super.getIsNeedShowPlayGuidance());
        }

        if ((33554432 & changeMask) > 0) {
            cv.put("adjust_bar_config", super.getAdjustBarConfig());
        }

        // is_mix uses 65536 (0x10000), which falls between the panel_tips and is_touchable bits.
        if ((65536 & changeMask) > 0) {
            cv.put("is_mix", super.getIsMix());
        }
        //当effect的默认排序字段
        if ((0x20000000 & changeMask) > 0) {
            cv.put("order_index", super.getOrderIndex());
        }

        if ((0x4000000 & changeMask) > 0) {
            // The held value is stored as 1 only when it equals 1; any other value is stored as 0.
            // All five business columns are written together whenever the group bit is set, even
            // if only one of them changed.
            cv.put("business_sticker", 1 == ListUtils.orZero(businessSticker).intValue() ? 1 : 0);
            cv.put("business_deeplink", businessDeeplink);
            cv.put("business_schema", this.getBusinessSchema());
            cv.put("business_resource_path", businessIcon);
            cv.put("business_text", this.getBusinessText());
        }

        if ((0x8000000 & changeMask) > 0) {
            // The flag is stored as 1 or 0, together with its default text and length limit.
            cv.put("text_sticker", this.getTextSticker() ? 1 : 0);
            cv.put("default_text", this.defaultText);
            cv.put("text_limited", this.getTextLimited());
        }

        if ((0x10000000 & changeMask) > 0) {
            // A null or empty value is written as "0", so this path never writes an empty string.
            // Values set through setIsVoiceRecognition are already "1" or "0".
            cv.put("isVoiceRecognition", TextUtils.isEmpty(isVoiceRecognition) ? "0" : isVoiceRecognition);
        }

        return cv;
    }

    /**
     * Sets all five business fields at once and flags their shared bit. The boolean is held as 1
     * or 0, matching what getDatabaseContentValues writes.
     */
    public final void setBusinessSticker(boolean businessSticker, String businessDeeplink, String businessSchema, String businessIcon, String businessText) {
        mBitMask |= 0x4000000;
        this.businessSticker = businessSticker ? 1 : 0;
        this.businessDeeplink = businessDeeplink;
        this.businessSchema = businessSchema;
        this.businessIcon = businessIcon;
        this.businessText = businessText;
    }

    /**
     * This three-argument overload sets the text sticker group and its bit. The one-argument call
     * in the copy constructor resolves to a different method.
     */
    public final void setTextSticker(boolean textSticker, String defaultText, int textLimited) {
        mBitMask |= 0x8000000;
        this.isTextSticker = textSticker;
        this.defaultText = defaultText;
        this.textLimited = textLimited;
    }

    /**
     * Stores the flag as the string "1" or "0", since the field holds a String.
     */
    public final void setIsVoiceRecognition(boolean isVoiceRecognition) {
        mBitMask |= 0x10000000;
        this.isVoiceRecognition = isVoiceRecognition ? "1" : "0";
    }

    /**
     * These getters only delegate to the parent and carry no mask logic.
     */
    @Override
    public final long getConfigVersion() {
        return super.getConfigVersion();
    }

    @Override
    @JSONField(name = "config_version")
    public final void setConfigVersion(long configVersion) {
        mBitMask |= 1;
        super.setConfigVersion(configVersion);
    }

    @Override
    public final int getUpdateFailTime() {
        return super.getUpdateFailTime();
    }

    @Override
    @JSONField(name = "update_fail_time")
    public final void setUpdateFailTime(int updateFailTime) {
        mBitMask |= 4096;
        super.setUpdateFailTime(updateFailTime);
    }

    @Override
    public final String getDownloadLocal() {
        return super.getDownloadLocal();
    }

    @Override
    public final void setDownloadLocal(@NonNull String local) {
        mBitMask |= 512;
        super.setDownloadLocal(local);
    }

    @JSONField(name = "version")
    @Override
    public final void setVersion(final long version) {
        mBitMask |= 128;

        super.setVersion(version);
    }

    @Override
    public final long getVersion() {
        return super.getVersion();
    }

    @Override
    @NotNull
    public final String getUrlPrefix() {
        return super.getUrlPrefix();
    }

    @Override
    @JSONField(name = "url_prefix")
    public final void setUrlPrefix(String urlPrefix) {
        mBitMask |= 2;
        super.setUrlPrefix(urlPrefix);
    }

    @Override
    @NotNull
    public final Long getResourceId() {
        return super.getResourceId();
    }

    @Override
    @JSONField(name = "resource_id")
    public final void setResourceId(final Long resourceId) {
        mBitMask |= 4;

        super.setResourceId(resourceId);
    }

    @Override
    @NotNull
    public final String getReportName() {
        return super.getReportName();
    }

    @Override
    @JSONField(name = "report_name")
    public final void setReportName(final String reportName) {
        mBitMask |= 8;
        super.setReportName(reportName);
    }

    @Override
    @NotNull
    public final String getIcon() {
        return super.getIcon();
    }

    @Override
    @JSONField(name = "icon")
    public final void setIcon(final String icon) {
        mBitMask |= 16;
        super.setIcon(icon);
    }

    @Override
    public final String getIconSelected() {
        return super.getIconSelected();
    }

    @Override
    @JSONField(name = "icon_selected")
    public final void setIconSelected(final String iconSelected) {
        mBitMask |= 32;
        super.setIconSelected(iconSelected);
    }

    @Override
    public final String getZipUrl() {
        return super.getZipUrl();
    }

    @Override
    @JSONField(name = "feature_pack")
    public final void setZipUrl(final String zipUrl) {
        mBitMask |= 64;
        super.setZipUrl(zipUrl);
    }

    @Override
    public final void setDownloadState(@NonNull int downloadState) {
        mBitMask |= 256;
        super.setDownloadState(downloadState);
    }

    @Override
    @NonNull
    public final int getDownloadState() {
        return super.getDownloadState();
    }

    @Override
    public final void setEffectType(int type) {
        mBitMask |= 1024;
        super.setEffectType(type);
    }

    @Override
    public final int getEffectType() {
        return super.getEffectType();
    }

    @Override
    public final void setDownloadTime(long downloadTime) {
        mBitMask |= 2048;
        super.setDownloadTime(downloadTime);
    }

    @Override
    public final long getDownloadTime() {
        return super.getDownloadTime();
    }

    @Override
    public final int getCyclicCount() {
        return super.getCyclicCount();
    }

    @Override
    public final void setCyclicCount(int cyclicCount) {
        mBitMask |= 8192;
        super.setCyclicCount(cyclicCount);
    }

    @Override
    public final int getVolumeControl() {
        return super.getVolumeControl();
    }

    @Override
    public final void setVolumeControl(int volumeControl) {
        mBitMask |= 16384;
        super.setVolumeControl(volumeControl);
    }

    @Override
    public final String getPanelTips() {
        return super.getPanelTips();
    }

    @Override
    public final void setPanelTips(String panelTips) {
        mBitMask |= 32768;
        super.setPanelTips(panelTips);
    }

    @Override
    public final int getIsTouchable() {
        return super.getIsTouchable();
    }

    @Override
    public final void setIsTouchable(int isTouchable) {
        mBitMask |= 131072;
        super.setIsTouchable(isTouchable);
    }

    @Override
    public final int getIsVoiceChange() {
        return super.getIsVoiceChange();
    }

    @Override
    public final void setIsVoiceChange(int isVoiceChange) {
        mBitMask |= 262144;
        super.setIsVoiceChange(isVoiceChange);
    }

    @Override
    public final int getIsFilterable() {
        return super.getIsFilterable();
    }

    @Override
    public final void setIsFilterable(int isFilterable) {
        mBitMask |= 524288;
        super.setIsFilterable(isFilterable);
    }

    @Override
    public final int getUserFrontFacingCamera() {
        return super.getUserFrontFacingCamera();
    }

    @Override
    public final void setUserFrontFacingCamera(int userFrontFacingCamera) {
        mBitMask |= 1048576;
        super.setUserFrontFacingCamera(userFrontFacingCamera);
    }

    @Override
    public final int getFaceModeIcon() {
        return super.getFaceModeIcon();
    }

    @Override
    public final void setFaceModeIcon(int faceModeIcon) {
        mBitMask |= 2097152;
        super.setFaceModeIcon(faceModeIcon);
    }

    @Override
    public final int getIsGame() {
        return super.getIsGame();
    }

    @Override
    public final void setIsGame(int isGame) {
        mBitMask |= 4194304;
        super.setIsGame(isGame);
    }

    @Override
    public final int getIsLocationSticker() {
        return super.getIsLocationSticker();
    }

    @Override
    public final void setIsLocationSticker(int isLocationSticker) {
        mBitMask |= 8388608;
        super.setIsLocationSticker(isLocationSticker);
    }

    @Override
    public final int getIsNeedShowPlayGuidance() {
        return super.getIsNeedShowPlayGuidance();
    }

    @Override
    public final void setIsNeedShowPlayGuidance(int isNeedShowPlayGuidance) {
        mBitMask |= 16777216;
        super.setIsNeedShowPlayGuidance(isNeedShowPlayGuidance);
    }

    @Override
    public final String getAdjustBarConfig() {
        return super.getAdjustBarConfig();
    }

    @Override
    public final void setAdjustBarConfig(String adjustBarConfig) {
        mBitMask |= 33554432;
        super.setAdjustBarConfig(adjustBarConfig);
    }

    @Override
    public final int getIsMix() {
        return super.getIsMix();
    }

    @Override
    public final void setIsMix(final int isMix) {
        mBitMask |= 65536;
        super.setIsMix(isMix);
    }

    /**
     * 设置模板的默认排序编号
     */
    @Override
    public final void setOrderIndex(final int orderIndex) {
        // order_index has the highest bit used, 0x20000000. getDatabaseContentValues includes it
        // only after this setter has run on the object.
        mBitMask |= 0x20000000;
        super.setOrderIndex(orderIndex);
    }

    /**
     * 获取模板的默认排序编号
     */
    @Override
    public final int getOrderIndex() {
        return super.getOrderIndex();
    }

    @Override
    public final String toString() {
        // Reads fields directly and leaves the mask untouched. TemplateStorage.updateEffect logs
        // this text before each save.
        return "TemplateInfo{" +
                "mConfigVersion=" + configVersion +
                ", version=" + version +
                ", mUrlPrefix='" + mUrlPrefix + '\'' +
                ", mResourceId=" + resourceId +
                ", mReportName='" + reportName + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mIconSelected='" + mIconSelected + '\'' +
                ", mZipUrl='" + mZipUrl + '\'' +
                ", downloadState=" + downloadState +
                ", downloadLocal='" + downloadLocal + '\'' +
                ", _effectType=" + effectType +
                ", _downloadTime=" + downloadTime +
                ", _updateFailTime=" + updateFailTime +
                ", _cyclicCount=" + cyclicCount +
                ", _volumeControl=" + volumeControl +
                ", panelTips='" + panelTips + '\'' +
                ", _isTouchable=" + isTouchable +
                ", _isVoiceChange=" + isVoiceChange +
                ", _isFilterable=" + isFilterable +
                ", _userFrontFacingCamera=" + userFrontFacingCamera +
                ", _faceModeIcon=" + faceModeIcon +
                ", _isGame=" + isGame +
                ", _isLocationSticker=" + isLocationSticker +
                ", _isNeedShowPlayGuidance=" + isNeedShowPlayGuidance +
                ", mAdjustBarConfig='" + mAdjustBarConfig + '\'' +
                ", _isMix=" + isMix +
                ", businessSticker=" + businessSticker +
                ", businessDeeplink='" + businessDeeplink + '\'' +
                ", businessIcon='" + businessIcon + '\'' +
                ", isTextSticker=" + isTextSticker +
                ", defaultText='" + defaultText + '\'' +
                ", textLimited=" + textLimited +
                ", isVoiceRecognition='" + isVoiceRecognition + '\'' +
                ", businessSchema='" + businessSchema + '\'' +
                ", businessText='" + businessText + '\'' +
                '}';
    }


    /**
     * Copies the display and download fields into a new EffectInfo. The int cast on version makes
     * a value above Integer.MAX_VALUE wrap. Business, text sticker, voice recognition and order
     * index values are not carried over, and the mask plays no part.
     */
    public final EffectInfo toEffectInfo() {
        EffectInfo result = new EffectInfo();
        result.setEffectId(this.resourceId);
        result.setVersion((int) version);
        result.setName(this.reportName);
        result.setIcon(this.mIcon);
        // Type is always 1 here, whatever effectType holds; effectType is passed through its own
        // setter below.
        result.setType(1);
        result.setSelIconUrl(this.mIconSelected);
        result.setZipRelUrl(this.mZipUrl);
        result.setDownloadStatus(this.downloadState);
        result.setUnzipUrl(this.downloadLocal);
        result.setEffectType(this.effectType);
        result.setCyclicCount(this.cyclicCount);
        result.setVolumeControl(this.volumeControl);
        result.setPanelTips(this.panelTips);
        result.setIsTouchable(this.isTouchable);
        result.setIsVoiceChange(this.isVoiceChange);
        result.setIsFilterable(this.isFilterable);
        result.setUserFrontFacingCamera(this.userFrontFacingCamera);
        result.setFaceModeIcon(this.faceModeIcon);
        result.setIsGame(this.isGame);
        result.setIsLocationSticker(this.isLocationSticker);
        result.setIsNeedShowPlayGuidance(this.isNeedShowPlayGuidance);
        result.setmAdjustBarConfig(this.mAdjustBarConfig);
        result.setIsMix(this.isMix);
        return result;
    }
}
