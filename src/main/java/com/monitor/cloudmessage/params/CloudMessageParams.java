/*
 * Holder for a cloud-issued flag, string value and extras map, built only through the of factory,
 * with no setters.
 */
package com.monitor.cloudmessage.params;

import java.util.HashMap;

/**
 * 云端下发参数对象
 *
 */
public final class CloudMessageParams {
    private boolean enabled = false;
    private String value = "";
    private HashMap<String,String> extras = null;

    private CloudMessageParams(boolean enabled, String value, HashMap<String, String> extras) {
        this.enabled = enabled;
        this.value = value;
        this.extras = null;
    }

    public static CloudMessageParams of(boolean enabled, String message) {
        // Extras are always null for instances built here.
        return new CloudMessageParams(enabled, message, null);
    }
}
