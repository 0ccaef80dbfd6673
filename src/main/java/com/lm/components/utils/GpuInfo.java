/*
 * getInstance reads the GPU once per process and memoizes the result in cachedInfo. Vendor,
 * version and renderer come from GlInfoQuery, frequencies come from HardwareInfo keyed by the
 * renderer, and glVersion comes from parseGlVersion. synchronized lets only one caller run the
 * query, and volatile lets unsynchronized readers of cachedInfo see the finished object.
 */
package com.lm.components.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lm.components.networks.util.GlInfoQuery;
import com.sollanor.fuport.performance.HardwareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's GPU as the launch reports name it. The app restores it from the "gpu_param"
 * preference cache into cachedInfo; otherwise it is read once from OpenGL ES and written to that
 * cache for the next start.
 */
public final class GpuInfo {
    /**
     * Must be set before the first getInstance call for the JSON to be persisted; while it is
     * null, the reading stays in memory only.
     */
    public static Context sAppContext;
    public static volatile Info cachedInfo;

    public static final class Info {
        public String renderer = "";
        public String version = "";
        public String vendor = "";
        public int maxFreq;
        public int minFreq;
        public int glVersion;
        public double alusOrThroughput;
    }

    public static synchronized Info getInstance() {
        if (cachedInfo != null) {
            return cachedInfo;
        }
        // Index 0 is read as vendor, 1 as version and 2 as renderer; an array shorter than three
        // throws.
        String[] gl = GlInfoQuery.queryGlInfo();
        Info info = new Info();
        info.vendor = gl[0];
        info.version = gl[1];
        info.renderer = gl[2];
        info.minFreq = HardwareInfo.getGpuFreq(info.renderer, "min");
        info.maxFreq = HardwareInfo.getGpuFreq(info.renderer, "max");
        info.glVersion = parseGlVersion(info.version);
        // Assigned before the completeness check, so even a partial reading is reused for the rest
        // of the process.
        cachedInfo = info;
        // Only a complete reading is cached, as the reader accepts nothing less.
        if (sAppContext != null && !TextUtils.isEmpty(info.renderer) && !TextUtils.isEmpty(info.version)
                && !TextUtils.isEmpty(info.vendor)) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("renderer", info.renderer);
                jo.put("version", info.version);
                jo.put("vendor", info.vendor);
                jo.put("maxFreq", info.maxFreq);
                jo.put("minFreq", info.minFreq);
                // Stored under key "glVer", not "glVersion"; apply below writes asynchronously.
                jo.put("glVer", info.glVersion);
                jo.put("alusOrThroughput", info.alusOrThroughput);
                sAppContext.getSharedPreferences("sp_gpu_param_cache", Context.MODE_PRIVATE).edit()
                        .putString("gpu_param", jo.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /** "OpenGL ES 3.2 V@415.0" gives 32; a version string without "major.minor" gives 0. */
    static int parseGlVersion(String version) {
        // The first "digits.digits" pair decides: "2.0" gives 20.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\.(\\d+)").matcher(version);
        return m.find() ? Integer.parseInt(m.group(1)) * 10 + Integer.parseInt(m.group(2)) : 0;
    }
}
