/*
 * Holds one watermark entry: fixed id, type and category, drawable resources or URLs for its
 * background, mark and panel images, and local-resource and selection flags; instances sort by
 * index.
 */
package com.sollanor.fuport.common.utlis;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public final class WatermarkInfo implements Comparable {
    public final int type;
    public final int id;
    public String name;
    int index;
    public @DrawableRes
    int bgRes;
    public String bgUrl;
    @DrawableRes
    public int markRes;
    public String markUrl;
    public final int categoryId;
    @DrawableRes
    public int panelRes;
    private String panelUrl;
    public boolean localRes;
    public boolean selected;

    @Override
    public final int compareTo(@NonNull Object o) {
        WatermarkInfo waterMarkEntity = (WatermarkInfo) o;
        return this.index - waterMarkEntity.index;
    }


    public WatermarkInfo(int id, int type, int categoryId) {
        this.id = id;
        this.type = type;
        // New entries count as local resources until localRes is cleared.
        this.localRes = true;
        this.categoryId = categoryId;
    }

    public final boolean isLocalRes() {
        return localRes;
    }
    public final int getMarkRes() {
        return markRes;
    }
    @Override
    public final String toString() {
        return "WaterMarkEntity{id=" + this.id + ", categoryId=" + this.categoryId + ", type=" + this.type + ", name='" + this.name + "', localRes=" + this.localRes + ", selected=" + this.selected + ", markRes=" + this.markRes + ", bgRes=" + this.bgRes + ", panelRes=" + this.panelRes + ", markUrl='" + this.markUrl + "', bgUrl='" + this.bgUrl + "', panelUrl='" + this.panelUrl + "', index=" + this.index + "}";
    }
}
