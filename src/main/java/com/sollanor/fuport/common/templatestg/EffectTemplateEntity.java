/*
 * Holds one effect template's stored metadata as plain fields, each mapped to a Room column name
 * through @ColumnInfo. It has no logic of its own: each getter returns its field, and each setter
 * overwrites it, without copying or checks. Most fields are protected and reached through these
 * accessors. A few fields are public and are read and written directly: id, defaultText,
 * isVoiceRecognition, businessIcon, businessSticker and businessDeeplink. Room fills and reads
 * rows either through these accessors or through the public fields.
 */
package com.sollanor.fuport.common.templatestg;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;

public class EffectTemplateEntity {

    /**
     * Stored as an int in update_fail_time, while downloadTime is a long, so values above
     * Integer.MAX_VALUE cannot be stored here.
     */
    public int getUpdateFailTime() {
        return updateFailTime;
    }

    public void setUpdateFailTime(int updateFailTime) {
        this.updateFailTime = updateFailTime;
    }

    public String getDownloadLocal() {
        return downloadLocal;
    }

    public void setDownloadLocal(@NonNull String downloadLocal) {
        this.downloadLocal = downloadLocal;
    }

    public long getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(long configVersion) {
        this.configVersion = configVersion;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Reads the field behind url_prefix, whose setter is setUrlPrefix further down.
     */
    @NonNull
    public String getUrlPrefix() {
        return mUrlPrefix;
    }


    /**
     * New instances start with download state 1, not 0. Code that reads a freshly built object
     * before any setter runs sees 1.
     */
    @ColumnInfo(name = "download_state")
    @NonNull
    protected int downloadState = 1;

    @ColumnInfo(name = "effect_type")
    protected int effectType;

    @ColumnInfo(name = "download_time")
    protected long downloadTime;

    @ColumnInfo(name = "update_fail_time")
    protected int updateFailTime;

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    @ColumnInfo(name = "version")
    @NonNull
    protected long version;

    @ColumnInfo(name = "config_version")
    @NonNull
    protected long configVersion;


    @ColumnInfo(name = "resource_id")
    @NonNull
    protected Long resourceId;

    @ColumnInfo(name = "report_name")
    @NonNull
    protected String reportName;

    @ColumnInfo(name = "icon")
    @NonNull
    protected String mIcon;

    @ColumnInfo(name = "icon_selected")
    @NonNull
    protected String mIconSelected;

    @ColumnInfo(name = "url_prefix")
    @NonNull
    protected String mUrlPrefix;

    @ColumnInfo(name = "download_local")
    @NonNull
    protected String downloadLocal;

    /**
     * The zip URL is kept in the feature_pack column, so the column name differs from the accessor
     * names getZipUrl and setZipUrl. SQL queries must use feature_pack.
     */
    @ColumnInfo(name = "feature_pack")
    @NonNull
    protected String mZipUrl;


    /**
     * With autoGenerate on an int key, Room treats 0 as unset on insert and lets SQLite assign the
     * next row id. Inserting a new object with id left at 0 therefore gets a fresh id rather than
     * replacing a row.
     */
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    public int id;

    /**
     * Private, unlike the other columns, so Room can only reach it through getOrderIndex and
     * setOrderIndex at the end of the class.
     */
    @ColumnInfo(name = "order_index")
    private int orderIndex;

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setUrlPrefix(@NonNull String mUrlPrefix) {
        this.mUrlPrefix = mUrlPrefix;
    }

    @NonNull
    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(@NonNull Long resourceId) {
        this.resourceId = resourceId;
    }

    @NonNull
    public String getReportName() {
        return reportName;
    }

    public void setReportName(@NonNull String reportName) {
        this.reportName = reportName;
    }

    @NonNull
    public String getIcon() {
        return mIcon;
    }

    public void setIcon(@NonNull String mIcon) {
        this.mIcon = mIcon;
    }

    @NonNull
    public String getIconSelected() {
        return mIconSelected;
    }

    public void setIconSelected(@NonNull String mIconSelected) {
        this.mIconSelected = mIconSelected;
    }

    @NonNull
    public String getZipUrl() {
        return mZipUrl;
    }

    public void setZipUrl(@NonNull String mZipUrl) {
        this.mZipUrl = mZipUrl;
    }

    /**
     * The return type is a primitive int, so the value is never null whatever the annotation says.
     */
    @NonNull
    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(@NonNull int downloadState) {
        this.downloadState = downloadState;
    }


    @ColumnInfo(name = "cyclic_count")
    protected int cyclicCount;

    @ColumnInfo(name = "volume_control")
    protected int volumeControl;

    @ColumnInfo(name = "panel_tips")
    protected String panelTips;

    /**
     * Flag-like values are stored as ints rather than booleans. Callers compare numbers, and any
     * integer can be written here.
     */
    @ColumnInfo(name = "is_touchable")
    protected int isTouchable;

    @ColumnInfo(name = "is_voice_change")
    protected int isVoiceChange;

    /**
     * Starts at -1, while the other int flags start at 0. An object whose value was never set can
     * be told apart from one explicitly set to 0.
     */
    @ColumnInfo(name = "is_filterable")
    protected int isFilterable = -1;

    @ColumnInfo(name = "field_is_user_front_camera")
    protected int userFrontFacingCamera;

    @ColumnInfo(name = "field_face_mode_icon")
    protected int faceModeIcon;

    @ColumnInfo(name = "field_is_game")
    protected int isGame;

    @ColumnInfo(name = "is_location_sticker")
    protected int isLocationSticker;

    @ColumnInfo(name = "is_need_show_play_guidance")
    protected int isNeedShowPlayGuidance;

    @ColumnInfo(name = "adjust_bar_config")
    protected String mAdjustBarConfig;

    @ColumnInfo(name = "is_mix")
    protected int isMix;

    /**
     * Boxed types with non-null defaults: isTextSticker starts false and textLimited starts 0.
     * Because they are boxed, the setters can still store null, and a later unboxing of that null
     * would throw.
     */
    @ColumnInfo(name = "text_sticker")
    protected Boolean isTextSticker = false;

    @ColumnInfo(name = "text_limited")
    protected Integer textLimited = 0;

    @ColumnInfo(name = "business_schema")
    protected String businessSchema;

    @ColumnInfo(name = "business_text")
    protected String businessText;



    @ColumnInfo(name = "default_text")
    public String defaultText;

    public int getCyclicCount() {
        return cyclicCount;
    }

    public void setCyclicCount(int cyclicCount) {
        this.cyclicCount = cyclicCount;
    }

    public int getVolumeControl() {
        return volumeControl;
    }

    public void setVolumeControl(int volumeControl) {
        this.volumeControl = volumeControl;
    }



    public String getPanelTips() {
        return panelTips;
    }

    public void setPanelTips(String panelTips) {
        this.panelTips = panelTips;
    }

    public int getIsTouchable() {
        return isTouchable;
    }

    public void setIsTouchable(int isTouchable) {
        this.isTouchable = isTouchable;
    }

    public int getIsVoiceChange() {
        return isVoiceChange;
    }

    public void setIsVoiceChange(int isVoiceChange) {
        this.isVoiceChange = isVoiceChange;
    }

    public int getIsFilterable() {
        return isFilterable;
    }

    public void setIsFilterable(int isFilterable) {
        this.isFilterable = isFilterable;
    }

    public int getUserFrontFacingCamera() {
        return userFrontFacingCamera;
    }

    public void setUserFrontFacingCamera(int userFrontFacingCamera) {
        this.userFrontFacingCamera = userFrontFacingCamera;
    }

    public int getFaceModeIcon() {
        return faceModeIcon;
    }

    public void setFaceModeIcon(int faceModeIcon) {
        this.faceModeIcon = faceModeIcon;
    }

    /**
     * Stored as a String under a camelCase column name, unlike the int flags above.
     */
    @ColumnInfo(name = "isVoiceRecognition")
    public String isVoiceRecognition;


    public int getIsGame() {
        return isGame;
    }

    public void setIsGame(int isGame) {
        this.isGame = isGame;
    }

    public int getIsLocationSticker() {
        return isLocationSticker;
    }

    public void setIsLocationSticker(int isLocationSticker) {
        this.isLocationSticker = isLocationSticker;
    }

    public int getIsNeedShowPlayGuidance() {
        return isNeedShowPlayGuidance;
    }

    public void setIsNeedShowPlayGuidance(int isNeedShowPlayGuidance) {
        this.isNeedShowPlayGuidance = isNeedShowPlayGuidance;
    }

    public String getAdjustBarConfig() {
        return mAdjustBarConfig;
    }

    public void setAdjustBarConfig(String mAdjustBarConfig) {
        this.mAdjustBarConfig = mAdjustBarConfig;
    }

    public int getIsMix() {
        return isMix;
    }

    public void setIsMix(int isMix) {
        this.isMix = isMix;
    }


    /**
     * The business accessors are final, so subclasses cannot override them. setBusinessSchema
     * takes a parameter called deeplink but writes the business_schema column, which is separate
     * from the businessDeeplink field below.
     */
    public final String getBusinessSchema() {
        return this.businessSchema;
    }

    public final void setBusinessSchema(String deeplink) {
        this.businessSchema = deeplink;
    }

    public final String getBusinessText() {
        return this.businessText;
    }

    public final void setBusinessText(String text) {
        this.businessText = text;
    }


    /**
     * Returns the boxed Boolean as is, so callers that unbox it must handle a null stored through
     * setTextSticker.
     */
    public final Boolean getTextSticker() {
        return isTextSticker;
    }

    public final void setTextSticker(Boolean textSticker) {
        isTextSticker = textSticker;
    }

    public final Integer getTextLimited() {
        return textLimited;
    }

    public final void setTextLimited(Integer textLimited) {
        this.textLimited = textLimited;
    }

    /**
     * Public field whose column is business_resource_path, so its name and column name differ.
     */
    @ColumnInfo(name = "business_resource_path")
    public String businessIcon;

    /**
     * Boxed Integer with no default, so it is null until assigned.
     */
    @ColumnInfo(name = "business_sticker")
    public Integer businessSticker;

    @ColumnInfo(name = "business_deeplink")
    public String businessDeeplink;


    /**
     * The only accessors for the private orderIndex column. Room needs them to read and write it.
     */
    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

}
