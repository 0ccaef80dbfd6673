/*
 * Holds one operation slot's data on top of BaseItem. The display, ranking and action fields are
 * filled directly, and targetIds is built from a JSON array. actionType decides what
 * OperationBannerView does for the slot.
 */
package com.sollanor.fuport.business.operation.model;

import com.sollanor.fuport.effect.model.BaseItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 运营位model
 */
public final class OperationItem extends BaseItem {
    // 展示类型
    public int displayType;
    // 权重
    public int weight;
    // 优先级
    public int priority;
    // 动作类型：0 打开URL，1:分享到微博，2:分享到微信朋友圈,3:分享到QQ空间,4:打开URL，带position
    public int actionType;
    // 上报参数
    public JSONObject reportParams;
    public int position;
    // 对应资源ID
    public long[] targetIds;
    // 分享文字
    public String shareText;

    public OperationItem(String name, String url) {
        super(name, url);
    }

    /**
     * A null array leaves targetIds as it was. Otherwise targetIds is replaced by a new array of
     * the same length, and optLong gives 0 for an element it cannot read as a number, so [5, "x"]
     * becomes {5, 0}.
     */
    public final void setTargetIds(JSONArray array) {
        if (array == null) {
            return;
        }

        int len = array.length();
        this.targetIds = new long[len];

        for (int i = 0; i < len; i++) {
            this.targetIds[i] = array.optLong(i);
        }
    }
}
