/*
 * Collects ImageInfo candidates in insertion order and finds the first one whose image file
 * already exists on disk. The add methods skip null input and return this, so calls can be
 * chained. getDownloadedImage asks the BaseImageManager for each entry's primary path and then its
 * internal path, and returns the entry whose file exists first.
 */
package com.ss.android.image.loader;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageInfoHelper {
    private BaseImageManager mMgr;
    private List<ImageInfo> mList;

    public ImageInfoHelper(BaseImageManager manager) {
        mMgr = manager;
        mList = new ArrayList<ImageInfo>();
    }

    public ImageInfoHelper add(ImageInfo imageInfo) {
        if(null != imageInfo) {
            mList.add(imageInfo);
        }
        return this;
    }

    /**
     * Takes only element 0 of the list. A null or empty list adds nothing.
     */
    public ImageInfoHelper addFirst(List<ImageInfo> imageInfoList) {
        if(null != imageInfoList && !imageInfoList.isEmpty()) {
            mList.add(imageInfoList.get(0));
        }
        return this;
    }

    public ImageInfoHelper addAll(List<ImageInfo> imageInfoList) {
        if(null != imageInfoList && !imageInfoList.isEmpty()) {
            mList.addAll(imageInfoList);
        }
        return this;
    }

    /**
     * filepath is an optional out-parameter: when it is non-null and non-empty, slot 0 receives
     * the matched file path. Entries with a null or empty mKey are skipped. An empty helper, a
     * missing manager, no match or any exception all give null.
     */
    public ImageInfo getDownloadedImage(String[] filepath) {
        List<ImageInfo> list = this.mList;
        BaseImageManager mgr = this.mMgr;
        if (mgr == null || list == null || list.isEmpty()) {
            return null;
        }
        try {
            for (ImageInfo ii : list) {
                if (ii != null && !StringUtils.isEmpty(ii.mKey)) {
                    String path = mgr.getImagePath(ii.mKey);
                    if (new File(path).isFile()) {
                        if (filepath != null && filepath.length > 0) {
                            filepath[0] = path;
                        }
                        return ii;
                    }
                    path = mgr.getInternalImagePath(ii.mKey);
                    if (new File(path).isFile()) {
                        if (filepath != null && filepath.length > 0) {
                            filepath[0] = path;
                        }
                        return ii;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
