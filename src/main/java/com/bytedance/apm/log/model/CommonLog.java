/*
 * Wraps a caller-given JSON object as a custom log item. When it is reported, its type is added
 * under log_type. Whether it is sent depends on the per-type switch and on the sampled flag set at
 * construction.
 */
package com.bytedance.apm.log.model;

import androidx.annotation.Nullable;

import com.bytedance.apm.config.SwitchConfig;
import com.bytedance.apm.log.LogItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通自定义日志类型数据
 */
public final class CommonLog implements LogItem {
    /**
     * 日志类型
     */
    public String logType;
    /**
     * 日志内容
     */
    public JSONObject data;
    public boolean sampled;

    public CommonLog(String logType, JSONObject data, boolean sampled) {
        this.logType = logType;
        this.data = data;
        this.sampled = sampled;
    }

    @Override
    @Nullable
    public final JSONObject toJsonObject() {
        JSONObject jsonObject = this.data;
        if (jsonObject != null) {
            try {
                // This writes into the caller's own object, so data is changed in place; a put
                // failure is ignored and data is still returned.
                jsonObject.put("log_type", this.logType);
            } catch (JSONException ignored) {
            }
            return this.data;
        }

        // Null data yields no log at all.
        return null;
    }

    @Override
    public final boolean isSwitchOn(JSONObject jSONObject) {
        // The switch is looked up by this log's own type, not by the fixed common_log type.
        return SwitchConfig.logTypeSwitches.getLogTypeSwitch(this.logType);
    }

    @Override
    public final String getType() {
        return "common_log";
    }

    @Override
    public final String getSubType() {
        return "common_log";
    }

    @Override
    public final boolean isReportable() {
        return true;
    }

    @Override
    public final boolean isSampled() {
        return this.sampled;
    }

    @Override
    public final boolean isDebugOnly() {
        return false;
    }
}
