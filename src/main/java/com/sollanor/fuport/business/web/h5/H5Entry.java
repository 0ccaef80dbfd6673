package com.sollanor.fuport.business.web.h5;

import android.text.TextUtils;

import com.lm.components.utils.StringUtils;

import org.json.JSONObject;

/**
 * @describe 数据集
 */
public final class H5Entry {
    /**
     * Entries start enabled; the constructor always overrides this.
     */
    private boolean enabled = true;
    public String url;
    public String key;
    public String name;
    private int weight;
    public String target;
    /**
     * Not set by the constructor, so it stays null until setExtra is called.
     */
    public JSONObject extra;

    public H5Entry(boolean enabled, String url, String key, String name, int weight, String target) {
        this.enabled = enabled;
        this.url = url;
        this.key = key;
        this.name = name;
        this.weight = weight;
        this.target = target;
    }

    public final String getKey() {
        return key;
    }

    public final String getName() {
        return name;
    }

    public final String getTarget() {
        return target;
    }

    public final boolean isValid() {
        return (enabled && !TextUtils.isEmpty(url))
                && (!StringUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://")))
                && (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(name));
    }

    public final JSONObject getExtra() {
        return this.extra;
    }

    public final void setExtra(JSONObject jSONObject) {
        this.extra = jSONObject;
    }
}
