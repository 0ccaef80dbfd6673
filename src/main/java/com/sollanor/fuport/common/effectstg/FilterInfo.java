/*
 * Holds one filter's metadata, filled either by fastjson through the @JSONField setters or by
 * local code, and turns it into ContentValues for database writes. Tracked setters OR a field's
 * bit into mBitMask, and getDatabaseContentValues emits only the columns whose bits are set. A
 * write therefore carries just the fields touched since construction or the last resetMask.
 * getBitMask and setBitMask let a caller save, restore or widen that set, for instance to
 * getAllBitMask() to write every tracked column.
 */
package com.sollanor.fuport.common.effectstg;

import android.content.ContentValues;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class FilterInfo implements MaskedEffect {
    /**
     * STATUS_EXIST and STATUS_VISIBLE share the value 1, so a stored 1 alone does not tell which
     * constant was meant.
     */
    public static final int STATUS_EXIST = 1; // 存在
    public static final int STATUS_DELETE = 2; // 删除
    public static final int STATUS_VISIBLE = 1; // 可见

    /**
     * Bits are not in field order and leave gaps (20, 22 to 38, 40, 42, 46 and up), and each
     * column needs its own bit. Every mask must stay below bit 63: the writer tests (infoMask &
     * bit) > 0, and bit 63 would give a negative result, so its column would be skipped.
     */
    private static final long BIT_MASK_RESOURCE_ID = (1L);
    private static final long BIT_MASK_TYPE = (1L << 1);
    private static final long BIT_MASK_VERSION = (1L << 2);
    private static final long BIT_MASK_ZIP_URL = (1L << 3);
    /**
     * The only public mask, so code outside this class can test or set the download-status bit.
     */
    public static final long BIT_MASK_DOWNLOAD_STATUS = (1L << 4);
    private static final long BIT_MASK_DISPLAY_NAME = (1L << 5);
    private static final long BIT_MASK_USE_STATUS = (1L << 6);
    private static final long BIT_MASK_ICON = (1L << 7);
    private static final long BIT_MASK_CLICK_ICON = (1L << 8);
    private static final long BIT_MASK_MD5 = (1L << 13);
    private static final long BIT_MASK_UNZIP_URL = (1L << 15);
    private static final long BIT_MASK_DOWNLOAD_TIME = (1L << 21);
    private static final long BIT_MASK_USE_TIME = (1L << 17);
    private static final long BIT_MASK_COLLECTION_TIME = (1L << 39);
    private static final long BIT_MASK_IS_NEW = (1L << 16);
    private static final long BIT_MASK_AUTO_DOWNLOAD = (1L << 10);
    private static final long BIT_MASK_CATEGORY = (1L << 14);
    private static final long BIT_MASK_NAME = (1L << 18);
    private static final long BIT_MASK_IS_NONE = (1L << 19);
    private static final long BIT_MASK_UPDATE_FAIL_TIME = (1L << 11);
    private static final long BIT_MASK_UPDATE_VERSION = (1L << 12);
    private static final long BIT_MASK_FILTER_SUBTITLE = (1L << 41);
    private static final long BIT_MASK_IS_SELECT = (1L << 9);
    private static final long BIT_MASK_IS_VISIBLE = (1L << 43);
    private static final long BIT_MASK_LABEL_ID = (1L << 44);
    private static final long BIT_MASK_SLIDER_CONFIG = (1L << 45);
    /**
     * All 64 bits set; used as a mask it selects every tracked column, because each bit test then
     * passes.
     */
    private static final long BIT_MASK_ALL = ~(0L);

    /**
     * Fields with a mask bit are written only while that bit is set. mIconResId,
     * mIconSelectedResId and isSubCategory have no bit and are never written.
     */
    private long mResourceId;
    private int mDetailType;
    private String mDisplayName;
    private String mName;
    private String mIcon;
    private String mIconSelected;
    private String mZipUrl;
    private String md5;
    private long mVersion;
    private boolean mIsAutoDownload;
    private boolean mIsNone;
    private boolean mIsSelected;
    private int isNew;
    private int mDownloadStatus;
    private int useStatus;
    private long useTime;
    private long downloadTime;
    private String unzipUrl;
    private long collectionTime;
    private int mIconResId;
    private int mIconSelectedResId;
    private String mCategory;
    private String mFilterSubTitle;
    private long mUpdateFailTime;
    private long mUpdateVersion;
    private boolean isSubCategory = false;
    private long mLabelId;
    private String sliderConfig;
    private boolean mIsVisible;

    /**
     * Starts at 0 and grows through the setters and getMd5 until resetMask or setBitMask replaces
     * it.
     */
    private long mBitMask = 0L;

    /**
     * Public and not final, so any code can reassign it. At -1 it is below the positive resource
     * id that isNeedDownload requires.
     */
    public static int DEFAULT_EFFECT_ID = -1;

    public FilterInfo() {
    }

    /**
     * Delegates to copy, so the new object starts with an empty mask even though its fields are
     * filled; info must be non-null.
     */
    public FilterInfo(FilterInfo info) {
        copy(info);
    }

    /**
     * Assigns fields directly instead of through setters, so this object's mask is unchanged.
     * mIsNone, the two icon resource ids, isSubCategory and the mask are not copied. Reading
     * info.getMd5() sets the md5 bit on the source object.
     */
    public void copy(FilterInfo info) {
        mResourceId = info.getResourceId();
        mDetailType = info.getDetailType();
        mDisplayName = info.getDisplayName();
        mName = info.getName();
        mIcon = info.getIcon();
        mIconSelected = info.getIconSelected();
        mZipUrl = info.getZipUrl();
        md5 = info.getMd5();
        mVersion = info.getVersion();
        mIsAutoDownload = info.isAutoDownload();
        mIsVisible = info.isVisible();
        mIsSelected = info.isSelected();
        isNew = info.getIsNew();
        mDownloadStatus = info.getDownloadStatus();
        useStatus = info.getUseStatus();
        useTime = info.getUseTime();
        downloadTime = info.getDownloadTime();
        collectionTime = info.getCollectionTime();
        unzipUrl = info.getUnzipPath();
        mCategory = info.getCategory();
        mFilterSubTitle = info.getFilterSubTitle();
        mUpdateFailTime = info.getUpdateFailTime();
        mUpdateVersion = info.getUpdateVersion();
        mLabelId = info.getLabelId();
        sliderConfig = info.getSliderConfig();
    }

    public long getResourceId() {
        return mResourceId;
    }

    @JSONField(name = "resource_id")
    public void setResourceId(long resourceId) {
        mBitMask |= BIT_MASK_RESOURCE_ID;
        this.mResourceId = resourceId;
    }

    public int getDetailType() {
        return mDetailType;
    }

    @JSONField(name = "detail_type")
    public void setDetailType(int detailType) {
        mBitMask |= BIT_MASK_TYPE;
        mDetailType = detailType;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    @JSONField(name = "display_name")
    public void setDisplayName(String displayName) {
        mBitMask |= BIT_MASK_DISPLAY_NAME;
        mDisplayName = displayName;
    }

    public String getFilterSubTitle() {
        return mFilterSubTitle;
    }

    /**
     * The JSON key display_wording ends up in the column named subtitle, under bit 41.
     */
    @JSONField(name = "display_wording")
    public void setFilterSubTitle(String filterSubTitle) {
        mBitMask |= BIT_MASK_FILTER_SUBTITLE;
        mFilterSubTitle = filterSubTitle;
    }

    public String getIcon() {
        return mIcon;
    }

    @JSONField(name = "icon")
    public void setIcon(String icon) {
        mBitMask |= BIT_MASK_ICON;
        mIcon = icon;
    }

    public String getIconSelected() {
        return mIconSelected;
    }

    @JSONField(name = "icon_selected")
    public void setIconSelected(String iconSelected) {
        mBitMask |= BIT_MASK_CLICK_ICON;
        mIconSelected = iconSelected;
    }

    public String getZipUrl() {
        return mZipUrl;
    }

    /**
     * The JSON key feature_pack ends up in the zip_url column.
     */
    @JSONField(name = "feature_pack")
    public void setZipUrl(String zipUrl) {
        mBitMask |= BIT_MASK_ZIP_URL;
        mZipUrl = zipUrl;
    }

    public long getVersion() {
        return mVersion;
    }

    @JSONField(name = "version")
    public void setVersion(long version) {
        mBitMask |= BIT_MASK_VERSION;
        mVersion = version;
    }

    public boolean isAutoDownload() {
        return mIsAutoDownload;
    }

    @JSONField(name = "is_auto_download")
    public void setAutoDownload(boolean autoDownload) {
        mBitMask |= BIT_MASK_AUTO_DOWNLOAD;
        mIsAutoDownload = autoDownload;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    @JSONField(name="is_visible")
    public void setVisible(boolean visible) {
        mBitMask |= BIT_MASK_IS_VISIBLE;
        mIsVisible = visible;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    /**
     * Bit 9 is set here, but getDatabaseContentValues has no branch for it, so the selection state
     * stays out of the ContentValues.
     */
    @JSONField(name = "is_selected")
    public void setSelected(boolean selected) {
        mBitMask |= BIT_MASK_IS_SELECT;
        this.mIsSelected = selected;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    /**
     * Written to the column named downloaded.
     */
    public void setDownloadStatus(int downloadStatus) {
        mBitMask |= BIT_MASK_DOWNLOAD_STATUS;
        this.mDownloadStatus = downloadStatus;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(int useStatus) {
        mBitMask |= BIT_MASK_USE_STATUS;
        this.useStatus = useStatus;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        mBitMask |= BIT_MASK_USE_TIME;
        this.useTime = useTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        mBitMask |= BIT_MASK_DOWNLOAD_TIME;
        this.downloadTime = downloadTime;
    }

    public long getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(long collectionTime) {
        mBitMask |= BIT_MASK_COLLECTION_TIME;
        this.collectionTime = collectionTime;
    }

    /**
     * The getter and the setter both use unzipUrl, which is written to the unzip_url column under
     * bit 15.
     */
    public String getUnzipPath() {
        return unzipUrl;
    }

    public void setUnzipUrl(String unzipUrl) {
        mBitMask |= BIT_MASK_UNZIP_URL;
        this.unzipUrl = unzipUrl;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        mBitMask |= BIT_MASK_IS_NEW;
        this.isNew = isNew;
    }

    /**
     * The md5 bit is set when the value is read, not in setMd5. A value set only through setMd5,
     * such as one parsed from JSON, stays out of the ContentValues until something calls this
     * getter, and copy() counts as such a read.
     */
    public String getMd5() {
        mBitMask |= BIT_MASK_MD5;
        return md5;
    }

    @JSONField(name = "md5")
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * The next getDatabaseContentValues then contains only fields set after this call; the field
     * values themselves stay as they are.
     */
    public void resetMask() {
        mBitMask = 0;
    }

    /**
     * Returns the live mask; a caller can keep it and later restore it with setBitMask.
     */
    public long getBitMask() {
        return mBitMask;
    }

    /**
     * Returns the constant BIT_MASK_ALL, whatever this object's state.
     */
    public long getAllBitMask() {
        return BIT_MASK_ALL;
    }

    public void setCategory(String category) {
        this.mBitMask |= BIT_MASK_CATEGORY;
        this.mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setUpdateFailTime(long updateFailTime) {
        this.mBitMask |= BIT_MASK_UPDATE_FAIL_TIME;
        this.mUpdateFailTime = updateFailTime;
    }

    public long getUpdateFailTime() {
        return mUpdateFailTime;
    }

    public void setUpdateVersion(long updateVersion) {
        this.mBitMask |= BIT_MASK_UPDATE_VERSION;
        this.mUpdateVersion = updateVersion;
    }

    public String getName() {
        return mName;
    }

    @JSONField(name = "remark_name")
    public void setName(String name) {
        this.mBitMask |= BIT_MASK_NAME;
        this.mName = name;
    }

    public boolean isNone() {
        return mIsNone;
    }

    @JSONField(name = "is_none")
    public void setIsNone(boolean isNone) {
        this.mBitMask |= BIT_MASK_IS_NONE;
        this.mIsNone = isNone;
    }

    public int getIconResId() {
        return mIconResId;
    }

    /**
     * Icon resource ids have no mask bit, are not written to ContentValues and are not copied by
     * copy().
     */
    public void setIconResId(int iconResId) {
        this.mIconResId = iconResId;
    }

    public int getIconSelectedResId() {
        return mIconSelectedResId;
    }

    public void setIconSelectedResId(int iconSelectedResId) {
        mIconSelectedResId = iconSelectedResId;
    }

    public long getUpdateVersion() {
        return mUpdateVersion;
    }

    /**
     * Uses the current mask without clearing it, so two calls in a row return the same columns.
     */
    public ContentValues getDatabaseContentValues() {
        return getDatabaseContentValues(mBitMask);
    }

    /**
     * Each set bit adds one column; an unset bit leaves its column out entirely rather than
     * writing null. Example: new FilterInfo, setResourceId(9), setVersion(3) gives mask 1 | 4 = 5,
     * so the values are id = 9 and version = 3.
     */
    private ContentValues getDatabaseContentValues(long infoMask) {
        ContentValues values = new ContentValues();
        if ((infoMask & BIT_MASK_RESOURCE_ID) > 0) {
            values.put("id", Long.valueOf(getResourceId()));
        }
        if ((infoMask & BIT_MASK_VERSION) > 0) {
            values.put("version", Long.valueOf(getVersion()));
        }
        if ((infoMask & BIT_MASK_ZIP_URL) > 0) {
            values.put("zip_url", getZipUrl());
        }
        if ((infoMask & BIT_MASK_DOWNLOAD_STATUS) > 0) {
            values.put("downloaded", Integer.valueOf(getDownloadStatus()));
        }
        if ((infoMask & BIT_MASK_USE_STATUS) > 0) {
            values.put("use_status", Integer.valueOf(getUseStatus()));
        }
        if ((infoMask & BIT_MASK_TYPE) > 0) {
            values.put("type", Integer.valueOf(getDetailType()));
        }
        if ((infoMask & BIT_MASK_AUTO_DOWNLOAD) > 0) {
            // Booleans go in as Boolean objects, here and for is_none and is_visible.
            values.put("auto_down", Boolean.valueOf(isAutoDownload()));
        }
        if ((infoMask & BIT_MASK_IS_NONE) > 0) {
            values.put("is_none", Boolean.valueOf(isNone()));
        }
        if ((infoMask & BIT_MASK_ICON) > 0) {
            values.put("icon", getIcon());
        }
        if ((infoMask & BIT_MASK_CLICK_ICON) > 0) {
            values.put("click_icon", getIconSelected());
        }
        if ((infoMask & BIT_MASK_DISPLAY_NAME) > 0) {
            values.put("display_name", getDisplayName());
        }
        if ((infoMask & BIT_MASK_MD5) > 0) {
            values.put("md5", getMd5());
        }
        if ((infoMask & BIT_MASK_UNZIP_URL) > 0) {
            values.put("unzip_url", getUnzipPath());
        }
        if ((infoMask & BIT_MASK_DOWNLOAD_TIME) > 0) {
            values.put("download_time", Long.valueOf(getDownloadTime()));
        }
        if ((infoMask & BIT_MASK_USE_TIME) > 0) {
            values.put("use_time", Long.valueOf(getUseTime()));
        }
        if ((infoMask & BIT_MASK_IS_NEW) > 0) {
            values.put("is_new", Integer.valueOf(getIsNew()));
        }
        if ((infoMask & BIT_MASK_COLLECTION_TIME) > 0) {
            values.put("collection_time", Long.valueOf(getCollectionTime()));
        }
        if ((infoMask & BIT_MASK_FILTER_SUBTITLE) > 0) {
            values.put("subtitle", getFilterSubTitle());
        }
        if ((infoMask & BIT_MASK_IS_VISIBLE) > 0) {
            values.put("is_visible", isVisible());
        }
        // category_code is the Java String hashCode of the category, added only for a non-null,
        // non-empty category; for example "a" gives 97. A null or empty category still writes the
        // category column but leaves category_code out.
        if ((infoMask & BIT_MASK_CATEGORY) > 0) {
            values.put("category", getCategory());
            if (!TextUtils.isEmpty(getCategory())) {
                values.put("category_code", getCategory().hashCode());
            }
        }
        if ((infoMask & BIT_MASK_NAME) > 0) {
            values.put("name", getName());
        }
        if ((infoMask & BIT_MASK_UPDATE_FAIL_TIME) > 0) {
            values.put("update_fail_time", Long.valueOf(getUpdateFailTime()));
        }
        if ((infoMask & BIT_MASK_UPDATE_VERSION) > 0) {
            values.put("update_version", Long.valueOf(getUpdateVersion()));
        }

        if ((infoMask & BIT_MASK_LABEL_ID) > 0) {
            values.put("label_id", Long.valueOf(getLabelId()));
        }

        if ((infoMask & BIT_MASK_SLIDER_CONFIG) > 0) {
            values.put("slide_config", getSliderConfig());
        }
        return values;
    }

    /**
     * Replaces the whole mask, dropping any bits set earlier.
     */
    public void setBitMask(long mask) {
        mBitMask = mask;
    }

    public boolean isSubCategory() {
        return isSubCategory;
    }

    /**
     * isSubCategory lives in memory only: it has no bit, no column and is not copied.
     */
    public void setSubCategory(boolean subCategory) {
        isSubCategory = subCategory;
    }

    public long getLabelId() {
        return mLabelId;
    }

    @JSONField(name = "label_id")
    public void setLabelId(long labelId) {
        this.mBitMask |= BIT_MASK_LABEL_ID;
        this.mLabelId = labelId;
    }

    public String getSliderConfig() {
        return sliderConfig;
    }

    public void setSliderConfig(String sliderConfig) {
        this.mBitMask |= BIT_MASK_SLIDER_CONFIG;
        this.sliderConfig = sliderConfig;
    }

    /**
     * Reads fields directly, so unlike getMd5 it does not set the md5 bit; the mask is printed
     * first.
     */
    @Override
    public String toString() {
        return "FilterInfo{" +
                "mBitMask=" + mBitMask +
                ", mResourceId=" + mResourceId +
                ", mDetailType=" + mDetailType +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mIconSelected='" + mIconSelected + '\'' +
                ", mZipUrl='" + mZipUrl + '\'' +
                ", md5='" + md5 + '\'' +
                ", mVersion=" + mVersion +
                ", mIsAutoDownload=" + mIsAutoDownload +
                ", mIsVisible=" + mIsVisible +
                ", mIsSelected=" + mIsSelected +
                ", isNew=" + isNew +
                ", mDownloadStatus=" + mDownloadStatus +
                ", useStatus=" + useStatus +
                ", useTime=" + useTime +
                ", downloadTime=" + downloadTime +
                ", collectionTime=" + collectionTime +
                ", unzipUrl='" + unzipUrl + '\'' +
                ", mCategory='" + mCategory + '\'' +
                ", mFilterSubTitle='" + mFilterSubTitle + '\'' +
                ", mUpdateFailTime=" + mUpdateFailTime +
                ", mUpdateVersion=" + mUpdateVersion +
                ", mLabelId = " + mLabelId +
                ", sliderConfig = " + sliderConfig +
                '}';
    }

    /**
     * 该滤镜是否需要下载，目前的条件是资源id必须大于0并且zipurl不为空。
     */
    public boolean isNeedDownload() {
        // Example: a resource id of DEFAULT_EFFECT_ID (-1) or 0 returns false whatever the URL,
        // and TextUtils.isEmpty treats both null and "" as empty.
        return mResourceId > 0 && !TextUtils.isEmpty(mZipUrl);
    }
}
