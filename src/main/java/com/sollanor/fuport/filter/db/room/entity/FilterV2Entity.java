/*
 * Describes one filter row of the filterV2 table for Room, keyed by filter id together with a
 * country code, so the same filter can be stored once per country. It only holds values: nothing
 * here reads or writes the database. Each getter routes its field through ListUtils.orZero,
 * orEmpty or orFalse according to type. Three accessor pairs use names that differ from their
 * columns: getIconSelected for click_icon, getFilterSubTitle for subtitle, and
 * isVisible/setVisible for is_visible.
 */
package com.sollanor.fuport.filter.db.room.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

import com.sollanor.fuport.common.room.util.ListUtils;

/**
 * The primary-key index starts with id, so a lookup by country_code alone could not use it; the
 * separate country_code index covers that case.
 */
@Entity(
        tableName = "filterV2",
        indices = {@Index("country_code")},
        primaryKeys = {"id", "country_code"}
)
public final class FilterV2Entity {
    @ColumnInfo(name = "use_status")
    protected Integer useStatus;
    @ColumnInfo(name = "category")
    protected String category;
    @ColumnInfo(name = "category_code")
    protected Integer categoryCode;
    @ColumnInfo(name = "display_name")
    protected String displayName;
    @ColumnInfo(name = "version")
    protected Long version;
    @ColumnInfo(name = "type")
    protected Integer type;
    @ColumnInfo(name = "zip_url")
    protected String zipUrl;
    @ColumnInfo(name = "md5")
    protected String md5;
    @ColumnInfo(name = "name")
    protected String name;
    @ColumnInfo(name = "unzip_url")
    protected String unzipUrl;
    @ColumnInfo(name = "update_version")
    protected Long updateVersion;
    @ColumnInfo(name = "update_fail_time")
    protected Long updateFailTime;
    @ColumnInfo(name = "downloaded")
    protected Integer downloaded;
    @ColumnInfo(name = "icon")
    protected String icon;
    @ColumnInfo(name = "click_icon")
    protected String clickIcon;
    @ColumnInfo(name = "auto_down")
    protected Boolean autoDown;
    // This default only applies to objects built with new; a row loaded by Room takes the stored
    // value instead.
    @ColumnInfo(name = "is_none")
    protected Boolean isNone = false;
    @ColumnInfo(name = "use_time")
    protected Long useTime;
    @ColumnInfo(name = "is_new")
    protected Integer isNew;
    @ColumnInfo(name = "download_time")
    protected Long downloadTime;

    @ColumnInfo(name = "collection_time")
    protected Long collectionTime;

    @ColumnInfo(name = "subtitle")
    protected String subtitle;

    // Defaults to true, unlike isNone, yet isVisible() passes it through orFalse, so after
    // setVisible(null) the getter returns orFalse's substitute rather than this default.
    @ColumnInfo(name = "is_visible")
    protected Boolean isVisible = true;

    // Both key columns are marked NonNull as Room requires for primary-key fields, but setId and
    // setCountryCode accept null without checking.
    @NonNull
    @ColumnInfo(name = "id")
    protected Long id;

    @NonNull
    @ColumnInfo(name = "country_code")
    protected String countryCode;

    @ColumnInfo(name = "slide_config")
    protected String slideConfig;
    // Holds a label id of the same type as FilterLabelInfo's key, but the entity declares no
    // foreign key, so Room does not check that the label exists.
    @ColumnInfo(name = "label_id")
    protected Long labelId;

    // Every getter here goes through ListUtils instead of returning the field. Code that must
    // tell an unset value from a stored one has to read the field itself.
    public final Long getId() {
        return ListUtils.orZero(id);
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getUnzipUrl() {
        return ListUtils.orEmpty(unzipUrl);
    }

    public final void setUnzipUrl(String unzipUrl) {
        this.unzipUrl = unzipUrl;
    }

    public final Integer getUseStatus() {
        return ListUtils.orZero(useStatus);
    }

    public final void setUseStatus(Integer fxUseStatus) {
        this.useStatus = fxUseStatus;
    }

    public final String getCategory() {
        return ListUtils.orEmpty(category);
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final Integer getCategoryCode() {
        return ListUtils.orZero(categoryCode);
    }

    public final void setCategoryCode(Integer categoryCode) {
        this.categoryCode = categoryCode;
    }

    public final String getDisplayName() {
        return ListUtils.orEmpty(displayName);
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final Long getVersion() {
        return ListUtils.orZero(version);
    }

    public final void setVersion(Long version) {
        this.version = version;
    }

    public final Integer getType() {
        return ListUtils.orZero(type);
    }

    public final void setType(Integer type) {
        this.type = type;
    }

    public final String getZipUrl() {
        return ListUtils.orEmpty(zipUrl);
    }

    public final void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public final String getMd5() {
        return ListUtils.orEmpty(md5);
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final String getName() {
        return ListUtils.orEmpty(name);
    }

    public final void setName(String name) {
        this.name = name;
    }


    public final Long getUpdateVersion() {
        return ListUtils.orZero(updateVersion);
    }

    public final void setUpdateVersion(Long updateVersion) {
        this.updateVersion = updateVersion;
    }

    public final Long getUpdateFailTime() {
        return ListUtils.orZero(updateFailTime);
    }

    public final void setUpdateFailTime(Long updateFailTime) {
        this.updateFailTime = updateFailTime;
    }

    public final Integer getDownloaded() {
        return ListUtils.orZero(downloaded);
    }

    public final void setDownloaded(Integer downloaded) {
        this.downloaded = downloaded;
    }

    public final String getIcon() {
        return ListUtils.orEmpty(icon);
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    // Reads the click_icon column; the accessor name differs from both the field and the column.
    public final String getIconSelected() {
        return ListUtils.orEmpty(clickIcon);
    }

    public final void setIconSelected(String clickIcon) {
        this.clickIcon = clickIcon;
    }

    public final Boolean getAutoDown() {
        return ListUtils.orFalse(autoDown);
    }

    public final void setAutoDown(Boolean autoDown) {
        this.autoDown = autoDown;
    }

    public final Boolean getIsNone() {
        return ListUtils.orFalse(isNone);
    }

    public final void setIsNone(Boolean isNone) {
        this.isNone = isNone;
    }

    public final Long getUseTime() {
        return ListUtils.orZero(useTime);
    }

    public final void setUseTime(Long useTime) {
        this.useTime = useTime;
    }

    public final Integer getIsNew() {
        return ListUtils.orZero(isNew);
    }

    public final void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public final Long getDownloadTime() {
        return ListUtils.orZero(downloadTime);
    }

    public final void setDownloadTime(Long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public final Long getCollectionTime() {
        return ListUtils.orZero(collectionTime);
    }

    public final void setCollectionTime(Long collectionTime) {
        this.collectionTime = collectionTime;
    }

    // Backed by the subtitle column.
    public final String getFilterSubTitle() {
        return ListUtils.orEmpty(subtitle);
    }

    public final void setFilterSubTitle(String subtitle) {
        this.subtitle = subtitle;
    }

    // This Boolean getter has no get prefix, and its setter is setVisible.
    public final Boolean isVisible() {
        return ListUtils.orFalse(isVisible);
    }

    public final void setVisible(Boolean visible) {
        isVisible = visible;
    }

    public final String getCountryCode() {
        return ListUtils.orEmpty(countryCode);
    }

    public final void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    public final String getSlideConfig() {
        return ListUtils.orEmpty(slideConfig);
    }

    public final void setSlideConfig(String slideConfig) {
        this.slideConfig = slideConfig;
    }

    public final Long getLabelId() {
        return ListUtils.orZero(labelId);
    }

    public final void setLabelId(Long labelId) {
        this.labelId = labelId;
    }
}
