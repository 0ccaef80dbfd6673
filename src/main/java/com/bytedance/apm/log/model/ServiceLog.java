/*
 * Service monitoring log item that builds its JSON payload from a service name, a status and
 * optional value, category and metric objects, gated by a per-service switch. The second
 * constructor leaves value null and sets debugOnly; the first leaves debugOnly false.
 */
package com.bytedance.apm.log.model;

import androidx.annotation.Nullable;

import com.bytedance.apm.config.SwitchConfig;
import com.bytedance.apm.log.LogItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务监控日志
 */
public final class ServiceLog implements LogItem {
    /**
     * 业务serviceKey
     */
    public String serviceName;
    public int status;
    public JSONObject value;
    public JSONObject category;
    /**
     * 指标项
     */
    public JSONObject metric;
    /**
     * 日志的基础数据，其余字段写入其中
     */
    public JSONObject json;
    public boolean debugOnly;

    public ServiceLog(String serviceName, int status, JSONObject value, JSONObject category,
                      JSONObject metric, JSONObject json) {
        this.serviceName = serviceName;
        this.status = status;
        this.value = value;
        this.category = category;
        this.metric = metric;
        this.json = json;
    }

    public ServiceLog(String serviceName, int status, JSONObject category, JSONObject metric, JSONObject json, boolean debugOnly) {
        this.serviceName = serviceName;
        this.status = status;
        this.value = null;
        this.category = category;
        this.metric = metric;
        this.json = json;
        this.debugOnly = debugOnly;
    }

    @Override
    @Nullable
    public final JSONObject toJsonObject() {
        // With no base object given, a new one is created and kept, so repeated calls fill the
        // same object.
        if (this.json == null) {
            this.json = new JSONObject();
        }
        // Fields are written over whatever the base object already holds, so same-named keys in
        // json are replaced.
        JSONObject result = this.json;

        try {
            result.put("log_type", "service_monitor");
            result.put("service", this.serviceName);
            result.put("status", this.status);
            // A null value, category or metric is skipped, so a key of that name already in json
            // stays as it was.
            if (this.value != null) {
                result.put("value", this.value);
            }

            if (this.category != null) {
                result.put("category", this.category);
            }

            if (this.metric != null) {
                result.put("metric", this.metric);
            }

            return result;
        } catch (JSONException e) {
            // A put failure drops the whole log by returning null, though keys written before the
            // failure stay in json.
            return null;
        }
    }

    @Override
    public final boolean isSwitchOn(JSONObject jSONObject) {
        // Gating is by service name, not by log type.
        return SwitchConfig.getServiceSwitch(this.serviceName);
    }

    @Override
    public final boolean isDebugOnly() {
        return this.debugOnly;
    }

    @Override
    public final String getType() {
        return "service_monitor";
    }

    @Override
    public final String getSubType() {
        return "service_monitor";
    }

    @Override
    public final boolean isReportable() {
        return true;
    }

    @Override
    public final boolean isSampled() {
        // Service logs are never reported as sampled.
        return false;
    }
}
