/*
 * Describes one effect as a set of Room columns: download location and checksum, version and
 * status counters, grouping and recommendation id lists, icons, tag, business and text-sticker
 * data, and many integer or boolean flags. Each getter reads through a ListUtils helper chosen by
 * type: orZero for numbers, orEmpty for strings, orFalse for booleans and listOrEmpty for lists.
 * Every setter stores its argument unchanged, except two. setBusinessSticker turns a Boolean into
 * 1 or 0, and setTextSticker passes its argument through orFalse before storing. Five columns are
 * public fields that other code may read or write directly, bypassing these helpers.
 */
package com.sollanor.fuport.common.effectstg.room.entity;

import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;

import com.sollanor.fuport.common.room.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectEntity {

    @PrimaryKey
    @ColumnInfo(name = "id")
    protected Long _effectId;
    /**
     * Field and column names differ in several places: zipRelUrl is stored as zip_url,
     * _downloadStatus as downloaded, autoLoad as auto_down, onlineTs as online_time and iconUrl as
     * icon. Queries must use the column names.
     */
    @ColumnInfo(name = "zip_url")
    protected String zipRelUrl;
    @ColumnInfo(name = "md5")
    protected String md5;
    @ColumnInfo(name = "meta")
    protected String meta;
    @ColumnInfo(name = "name")
    protected String name;
    @ColumnInfo(name = "unzip_url")
    protected String unzipUrl;
    @ColumnInfo(name = "version")
    protected Integer _version;
    @ColumnInfo(name = "use_status")
    protected Integer _useStatus;
    @ColumnInfo(name = "type")
    protected Integer _type;
    @ColumnInfo(name = "display_name")
    protected String displayName;
    @ColumnInfo(name = "downloaded")
    protected Integer _downloadStatus;
    @ColumnInfo(name = "auto_down")
    protected Boolean autoLoad;
    @ColumnInfo(name = "auto_update")
    protected Integer _isAutoUpdate;
    @ColumnInfo(name = "update_fail_time")
    protected Integer _updateFailTime;
    @ColumnInfo(name = "use_time")
    protected Long _useTime;
    @ColumnInfo(name = "update_version")
    protected Long _updateVersion;
    @ColumnInfo(name = "online_time")
    protected Long onlineTs;
    @ColumnInfo(name = "is_new")
    protected Integer _isNew;
    @ColumnInfo(name = "download_time")
    protected Long _downloadTime;
    /**
     * groupList starts as an empty ArrayList, while recommendIds and _forbidSceneList start null;
     * all three getters go through listOrEmpty. Storing these List values in Room needs a
     * TypeConverter for each element type.
     */
    @ColumnInfo(name = "group_list")
    protected List<Long> groupList = new ArrayList<Long>();

    @ColumnInfo(name = "tag_type")
    protected Integer _tagType;
    @ColumnInfo(name = "tag_link")
    protected String tagLink;
    @ColumnInfo(name = "tag_extra")
    protected String tagExtra;
    /**
     * Unlike groupList, this list has no initializer, so a newly built object holds null here
     * until setRecommendIds or a database read fills it.
     */
    @ColumnInfo(name = "recommend_ids")
    protected List<Long> recommendIds;

    @ColumnInfo(name = "icon")
    protected String iconUrl;

    @ColumnInfo(name = "click_icon")
    protected String selIconUrl;
    @ColumnInfo(name = "effect_type")
    protected Integer _effectType;

    @ColumnInfo(name = "panel_tips")
    protected String panelTips;
    /**
     * 音量控制
     */
    @ColumnInfo(name = "volume_control")
    protected Integer _volumeControl;
    /**
     * 是否支持混音
     */
    @ColumnInfo(name = "is_mix")
    protected Integer _isMix;
    /**
     * _isTouchable, like the other Integer flag columns, has no range check in this class; any
     * integer the setter receives is stored and later handed to orZero.
     */
    @ColumnInfo(name = "is_touchable")
    protected Integer _isTouchable;
    /**
     * 是否用前置摄像头
     */
    @ColumnInfo(name = "field_is_user_front_camera")
    protected Integer _userFrontFacingCamera;
    @ColumnInfo(name = "field_face_mode_icon")
    protected Integer _faceModeIcon;
    /**
     * 是否用小游戏
     */
    @ColumnInfo(name = "field_is_game")
    protected Integer _isGame;
    /**
     * 禁用场景
     */
    @ColumnInfo(name = "field_forbid_scene")
    protected List<Integer> _forbidSceneList;
    /**
     * isVoiceRecognition is a public String with no getter or setter, so it is reached only as a
     * field and no helper ever replaces its null value.
     */
    @ColumnInfo(name = "isVoiceRecognition")
    public String isVoiceRecognition;

    /**
     * businessSticker is an Integer column. setBusinessSticker writes only 1 or 0, but because the
     * field is public, other code can store any integer. isBusinessSticker then reports true only
     * when orZero yields exactly 1.
     */
    @ColumnInfo(name = "business_sticker")
    public Integer businessSticker;

    @ColumnInfo(name = "business_deeplink")
    public String businessDeeplink;

    /**
     * The businessIcon field is stored in the business_resource_path column.
     */
    @ColumnInfo(name = "business_resource_path")
    public String businessIcon;

    /**
     * defaultText is public, so a direct read sees null where getDefaultText would pass it through
     * orEmpty.
     */
    @ColumnInfo(name = "default_text")
    public String defaultText;

    @ColumnInfo(name = "share_text")
    protected String shareText;

    @ColumnInfo(name = "business_schema")
    protected String businessSchema;

    @ColumnInfo(name = "business_text")
    protected String businessText;

    @ColumnInfo(name = "filter_subtitle")
    protected String filterSubtitle;

    /**
     * Starts at -1 rather than null, so an object built in code and never assigned hands -1, not
     * null, to orZero in get_isFilterable.
     */
    @ColumnInfo(name = "is_filterable")
    protected Integer _isFilterable = -1;

    /**
     * 是否需要进行比例限制
     */
    @ColumnInfo(name = "ratio_limited")
    protected Integer _ratioLimited;
    /**
     * 是否可见
     */
    @ColumnInfo(name = "is_visible")
    protected Boolean isVisible = true;
    /**
     * isTextSticker starts false, and setTextSticker passes its argument through orFalse before
     * storing; setVisible, by contrast, stores its argument as given.
     */
    @ColumnInfo(name = "text_sticker")
    protected Boolean isTextSticker = false;
    /**
     * 文本贴纸限制
     */
    @ColumnInfo(name = "text_limited")
    protected Integer textLimited = 0;
    /**
     * _smallIconType is stored in the icon_type column; its accessors are get_smallIconType and
     * set_smallIconType.
     */
    @ColumnInfo(name = "icon_type")
    protected Integer _smallIconType;

    @ColumnInfo(name = "is_location_sticker")
    protected Integer _isLocationSticker;
    /**
     * 节点类型
     */
    @ColumnInfo(name = "node_type")
    protected Integer _nodeType;
    @ColumnInfo(name = "is_voice_change")
    protected Integer _isVoiceChange;
    /**
     * adMonitor and _bizAdMonitor are separate string columns, each with its own orEmpty getter
     * and plain setter.
     */
    @ColumnInfo(name = "ad_monitor")
    protected String adMonitor;

    @ColumnInfo(name = "biz_ad_monitor")
    protected String _bizAdMonitor;
    /**
     * The Long columns, such as _useTime, _downloadTime and _collectionTime, are stored exactly as
     * given; this class neither converts nor checks them.
     */
    @ColumnInfo(name = "collection_time")
    protected Long _collectionTime;
    @ColumnInfo(name = "cyclic_count")
    protected Integer _cyclicCount;
    /**
     * The m prefix carries into the accessor names getmAdjustBarConfig and setmAdjustBarConfig,
     * which callers must use as spelled.
     */
    @ColumnInfo(name = "adjust_bar_config")
    protected String mAdjustBarConfig;

    @ColumnInfo(name = "is_need_show_play_guidance")
    protected Integer _isNeedShowPlayGuidance;

    /**
     * Because the id is returned through orZero, code that must tell an unset id from the helper's
     * fallback has to read the protected field from a subclass or from this package.
     */
    public Long get_effectId() {
        return ListUtils.orZero(_effectId);
    }

    public void set_effectId(Long _effectId) {
        this._effectId = _effectId;
    }

    public String getName() {
        return ListUtils.orEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnzipUrl() {
        return ListUtils.orEmpty(unzipUrl);
    }

    public void setUnzipUrl(String unzipUrl) {
        this.unzipUrl = unzipUrl;
    }

    public Integer get_useStatus() {
        return ListUtils.orZero(_useStatus);
    }

    public void set_useStatus(Integer _useStatus) {
        this._useStatus = _useStatus;
    }

    public List<Long> getGroupList() {
        return ListUtils.listOrEmpty(groupList);
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show up in this entity.
     */
    public void setGroupList(List<Long> groupList) {
        this.groupList = groupList;
    }

    public String getDisplayName() {
        return ListUtils.orEmpty(displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer get_version() {
        return ListUtils.orZero(_version);
    }

    public void set_version(Integer _version) {
        this._version = _version;
    }

    public Integer get_type() {
        return ListUtils.orZero(_type);
    }

    public void set_type(Integer _type) {
        this._type = _type;
    }

    public String getZipRelUrl() {
        return ListUtils.orEmpty(zipRelUrl);
    }

    public void setZipRelUrl(String zipRelUrl) {
        this.zipRelUrl = zipRelUrl;
    }

    public String getMd5() {
        return ListUtils.orEmpty(md5);
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Integer get_downloadStatus() {
        return ListUtils.orZero(_downloadStatus);
    }

    public void set_downloadStatus(Integer _downloadStatus) {
        this._downloadStatus = _downloadStatus;
    }

    public Integer get_isAutoUpdate() {
        return ListUtils.orZero(_isAutoUpdate);
    }

    public void set_isAutoUpdate(Integer _isAutoUpdate) {
        this._isAutoUpdate = _isAutoUpdate;
    }

    public Integer get_updateFailTime() {
        return ListUtils.orZero(_updateFailTime);
    }

    public void set_updateFailTime(Integer _updateFailTime) {
        this._updateFailTime = _updateFailTime;
    }

    public String getIconUrl() {
        return ListUtils.orEmpty(iconUrl);
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSelIconUrl() {
        return ListUtils.orEmpty(selIconUrl);
    }

    public void setSelIconUrl(String selIconUrl) {
        this.selIconUrl = selIconUrl;
    }

    public String getMeta() {
        return ListUtils.orEmpty(meta);
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    /**
     * Uses the is prefix yet returns a boxed Boolean produced by orFalse; the field maps to the
     * auto_down column.
     */
    public Boolean isAutoLoad() {
        return ListUtils.orFalse(autoLoad);
    }

    public void setAutoLoad(Boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public Long get_useTime() {
        return ListUtils.orZero(_useTime);
    }

    public void set_useTime(Long _useTime) {
        this._useTime = _useTime;
    }

    public Long get_updateVersion() {
        return ListUtils.orZero(_updateVersion);
    }

    public void set_updateVersion(Long _updateVersion) {
        this._updateVersion = _updateVersion;
    }

    public Long getOnlineTs() {
        return ListUtils.orZero(onlineTs);
    }

    public void setOnlineTs(Long onlineTs) {
        this.onlineTs = onlineTs;
    }

    public Integer get_isNew() {
        return ListUtils.orZero(_isNew);
    }

    public void set_isNew(Integer _isNew) {
        this._isNew = _isNew;
    }

    public Long get_downloadTime() {
        return ListUtils.orZero(_downloadTime);
    }

    public void set_downloadTime(Long _downloadTime) {
        this._downloadTime = _downloadTime;
    }

    public Integer get_effectType() {
        return ListUtils.orZero(_effectType);
    }

    public void set_effectType(Integer _effectType) {
        this._effectType = _effectType;
    }

    public Integer get_tagType() {
        return ListUtils.orZero(_tagType);
    }

    public void set_tagType(Integer _tagType) {
        this._tagType = _tagType;
    }

    public String getTagLink() {
        return ListUtils.orEmpty(tagLink);
    }

    public void setTagLink(String tagLink) {
        this.tagLink = tagLink;
    }

    public String getTagExtra() {
        return ListUtils.orEmpty(tagExtra);
    }

    public void setTagExtra(String tagExtra) {
        this.tagExtra = tagExtra;
    }

    public String getPanelTips() {
        return ListUtils.orEmpty(panelTips);
    }

    public void setPanelTips(String panelTips) {
        this.panelTips = panelTips;
    }

    public Integer get_volumeControl() {
        return ListUtils.orZero(_volumeControl);
    }

    public void set_volumeControl(Integer _volumeControl) {
        this._volumeControl = _volumeControl;
    }

    public Integer get_isMix() {
        return ListUtils.orZero(_isMix);
    }

    public void set_isMix(Integer _isMix) {
        this._isMix = _isMix;
    }

    public Integer get_isTouchable() {
        return ListUtils.orZero(_isTouchable);
    }

    public void set_isTouchable(Integer _isTouchable) {
        this._isTouchable = _isTouchable;
    }

    public Integer get_userFrontFacingCamera() {
        return ListUtils.orZero(_userFrontFacingCamera);
    }

    public void set_userFrontFacingCamera(Integer _userFrontFacingCamera) {
        this._userFrontFacingCamera = _userFrontFacingCamera;
    }

    public Integer get_faceModeIcon() {
        return ListUtils.orZero(_faceModeIcon);
    }

    public void set_faceModeIcon(Integer _faceModeIcon) {
        this._faceModeIcon = _faceModeIcon;
    }

    public Integer get_isGame() {
        return ListUtils.orZero(_isGame);
    }

    public void set_isGame(Integer _isGame) {
        this._isGame = _isGame;
    }

    public List<Integer> get_forbidSceneList() {
        return ListUtils.listOrEmpty(_forbidSceneList);
    }

    public void set_forbidSceneList(List<Integer> _forbidSceneList) {
        this._forbidSceneList = _forbidSceneList;
    }

    /**
     * Example: new EffectEntity().get_isFilterable() hands the initial -1 to orZero. After
     * set_isFilterable(null), the field is null and the result is whatever orZero gives for null.
     */
    public Integer get_isFilterable() {
        return ListUtils.orZero(_isFilterable);
    }

    public void set_isFilterable(Integer _isFilterable) {
        this._isFilterable = _isFilterable;
    }

    public Integer get_isVoiceChange() {
        return ListUtils.orZero(_isVoiceChange);
    }

    public void set_isVoiceChange(Integer _isVoiceChange) {
        this._isVoiceChange = _isVoiceChange;
    }

    public Integer get_nodeType() {
        return ListUtils.orZero(_nodeType);
    }

    public void set_nodeType(Integer _nodeType) {
        this._nodeType = _nodeType;
    }

    public List<Long> getRecommendIds() {
        return ListUtils.listOrEmpty(recommendIds);
    }

    public void setRecommendIds(List<Long> recommendIds) {
        this.recommendIds = recommendIds;
    }

    public Long get_collectionTime() {
        return ListUtils.orZero(_collectionTime);
    }

    public void set_collectionTime(Long _collectionTime) {
        this._collectionTime = _collectionTime;
    }

    public Integer get_cyclicCount() {
        return ListUtils.orZero(_cyclicCount);
    }

    public void set_cyclicCount(Integer _cyclicCount) {
        this._cyclicCount = _cyclicCount;
    }

    public String getShareText() {
        return ListUtils.orEmpty(shareText);
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * The is_ar field these two methods use is declared just below them.
     */
    public Boolean isAr() {
        return ListUtils.orFalse(isAr);
    }

    public void setAr(Boolean ar) {
        isAr = ar;
    }

    @ColumnInfo(name = "is_ar")
    protected Boolean isAr;

    public String getFilterSubtitle() {
        return ListUtils.orEmpty(filterSubtitle);
    }

    public void setFilterSubtitle(String filterSubtitle) {
        this.filterSubtitle = filterSubtitle;
    }

    public Integer get_ratioLimited() {
        return ListUtils.orZero(_ratioLimited);
    }

    public void set_ratioLimited(Integer ratioLimited) {
        this._ratioLimited = ratioLimited;
    }

    /**
     * isVisible starts true, so a fresh object passes true to orFalse; setVisible(null) stores
     * null, and the getter then returns orFalse of null.
     */
    public Boolean isVisible() {
        return ListUtils.orFalse(isVisible);
    }

    public void setVisible(Boolean visible) {
        isVisible = visible;
    }

    public Integer get_smallIconType() {
        return ListUtils.orZero(_smallIconType);
    }

    public void set_smallIconType(Integer smallIconType) {
        this._smallIconType = smallIconType;
    }

    public Integer get_isLocationSticker() {
        return ListUtils.orZero(_isLocationSticker);
    }

    public void set_isLocationSticker(Integer _isLocationSticker) {
        this._isLocationSticker = _isLocationSticker;
    }

    public Integer get_isNeedShowPlayGuidance() {
        return ListUtils.orZero(_isNeedShowPlayGuidance);
    }

    public void set_isNeedShowPlayGuidance(Integer _isNeedShowPlayGuidance) {
        this._isNeedShowPlayGuidance = _isNeedShowPlayGuidance;
    }

    public String getmAdjustBarConfig() {
        return ListUtils.orEmpty(mAdjustBarConfig);
    }

    public void setmAdjustBarConfig(String mAdjustBarConfig) {
        this.mAdjustBarConfig = mAdjustBarConfig;
    }

    /**
     * True only when the helper's result equals 1; any other integer, whether 0 or 2, gives false.
     */
    public boolean isBusinessSticker() {
        return 1 == ListUtils.orZero(businessSticker);
    }

    /**
     * Maps the Boolean onto the integer column: 1 when orFalse of the argument is true, otherwise
     * 0. This setter therefore never writes any value besides those two.
     */
    public void setBusinessSticker(Boolean isBusinessSticker) {
        this.businessSticker = ListUtils.orFalse(isBusinessSticker) ? 1 : 0;
    }

    public String getBusinessDeeplink() {
        return ListUtils.orEmpty(businessDeeplink);
    }

    public void setBusinessDeeplink(String businessDeeplink) {
        this.businessDeeplink = businessDeeplink;
    }

    public String getBusinessIcon() {
        return ListUtils.orEmpty(businessIcon);
    }

    public void setBusinessIcon(String businessIcon) {
        this.businessIcon = businessIcon;
    }

    public String getBusinessSchema() {
        return ListUtils.orEmpty(businessSchema);
    }

    public void setBusinessSchema(String businessSchema) {
        this.businessSchema = businessSchema;
    }

    public String getBusinessText() {
        return ListUtils.orEmpty(businessText);
    }

    public void setBusinessText(String businessText) {
        this.businessText = businessText;
    }

    public Boolean getTextSticker() {
        return ListUtils.orFalse(isTextSticker);
    }

    public void setTextSticker(Boolean textSticker) {
        isTextSticker = ListUtils.orFalse(textSticker);
    }


    public String getDefaultText() {
        return ListUtils.orEmpty(defaultText);
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    /**
     * textLimited starts at 0, and setTextLimited stores any Integer unchanged, including null or
     * a negative value.
     */
    public Integer getTextLimited() {
        return ListUtils.orZero(textLimited);
    }

    public void setTextLimited(Integer textLimited) {
        this.textLimited = textLimited;
    }

    public String getAdMonitor() {
        return ListUtils.orEmpty(adMonitor);
    }

    public void setAdMonitor(String adMonitor) {
        this.adMonitor = adMonitor;
    }

    public String get_bizAdMonitor() {
        return ListUtils.orEmpty(_bizAdMonitor);
    }

    /**
     * Stores the argument as given; a null stays in the field and is dealt with only on read, when
     * get_bizAdMonitor passes it through orEmpty.
     */
    public void set_bizAdMonitor(String _bizAdMonitor) {
        this._bizAdMonitor = _bizAdMonitor;
    }

}
