/*
 * Page action log item that records an action, its page and a context object into a JSON payload.
 * It is gated by the ui switch and is never marked sampled or debug only.
 */
package com.bytedance.apm.log.model;

import androidx.annotation.Nullable;

import com.bytedance.apm.config.SwitchConfig;
import com.bytedance.apm.log.LogItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面操作日志
 */
public final class UiActionLog implements LogItem {
    public String action;
    public String page;
    public JSONObject context;
    public JSONObject json;

    public UiActionLog(String action, String page, JSONObject context) {
        this.action = action;
        this.page = page;
        this.context = context;
        // json starts out empty; toJsonObject creates it on first use and then reuses it.
        this.json = null;
    }

    @Override
    @Nullable
    public final JSONObject toJsonObject() {
        try {
            if (json == null) {
                json = new JSONObject();
            }

            // Every call rewrites the four keys on the same cached object, so the returned object
            // is shared between calls.
            json.put("log_type", "ui_action");
            json.put("action", action);
            json.put("page", page);
            // Under org.json put semantics, a null page or context removes that key rather than
            // storing a null.
            json.put("context", context);
            return json;
        } catch (JSONException ignored) {
        }

        return null;
    }

    @Override
    public final boolean isSwitchOn(JSONObject jSONObject) {
        return SwitchConfig.getSwitch("ui");
    }

    @Override
    public final String getType() {
        return "ui_action";
    }

    @Override
    public final String getSubType() {
        return "ui_action";
    }

    @Override
    public final boolean isReportable() {
        return true;
    }

    @Override
    public final boolean isSampled() {
        return false;
    }

    @Override
    public final boolean isDebugOnly() {
        return false;
    }
}
