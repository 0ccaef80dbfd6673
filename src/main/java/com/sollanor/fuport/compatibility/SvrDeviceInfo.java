/*
 * INSTANCE is the root that LevelListener.parse walks. Its static cameraConfig and deviceParams
 * are the nested "camera" and "device" sections, and the remaining annotated fields are top-level
 * keys. init and CompatibilityUpdater both parse onto these same objects, then pass the two
 * sections to CompatHost.applyCameraParams. forceFFmpeg and encoderInfoReported have no key, so
 * only code changes them.
 */
package com.sollanor.fuport.compatibility;

import android.text.TextUtils;

import com.sollanor.fuport.compatibility.update.CompatibilityUpdater;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The device compatibility config that the server keeps per device model: the camera section,
 * the device switches, and the record and export choices. It is read from the stored copy at
 * start ({@link #init(boolean)}) and replaced by {@link CompatibilityUpdater}. The record path
 * falls back to FFmpeg for good once hardware recording has failed ({@link #forceFFmpeg}).
 */
public final class SvrDeviceInfo extends LevelListener {

    /** Marks a config field with the key it is read from and, if any, its converter method. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ConfigHandler {
        String key();

        String converter() default "";
    }

    /**
     * Created before the two static sections during class initialisation. Its constructor does not
     * use them, and parse reaches them only later.
     */
    public static final SvrDeviceInfo INSTANCE = new SvrDeviceInfo();

    /**
     * Being final, this object is filled by parse rather than replaced, so the host receives the
     * same instance every time.
     */
    @ConfigHandler(key = "camera")
    public static final CameraConfig cameraConfig = new CameraConfig();

    @ConfigHandler(key = "device")
    public static final DeviceParams deviceParams = new DeviceParams();

    @ConfigHandler(key = "sharpen")
    public boolean sharpenEnabled;

    @ConfigHandler(key = "sharpenLevel")
    public int sharpenLevel;

    @ConfigHandler(key = "ffmpegExport")
    public boolean useFfmpegExport;

    @ConfigHandler(key = "ffmpegEncodeParam")
    public String ffmpegEncodeParam = "";

    @ConfigHandler(key = "hwRecord")
    public boolean hwRecord = true;

    @ConfigHandler(key = "alignVideoSize")
    public boolean alignVideoSize;

    public boolean forceFFmpeg;
    public boolean encoderInfoReported;

    /** Reads the stored config and hands the camera params to the host; may ask the server. */
    public static void init(boolean requestUpdate) {
        // init reads CompatConfigHolder, while the update reads CompatFactory. With no host here,
        // nothing is parsed or applied, but the update can still run.
        CompatHost host = CompatConfigHolder.config;
        if (host != null) {
            String stored = host.getConfigJson();
            if (!TextUtils.isEmpty(stored)) {
                try {
                    // Parsing merges onto the current values, so keys missing from the stored copy
                    // keep their defaults.
                    INSTANCE.parse(new JSONObject(stored));
                } catch (JSONException e) {
                    // a broken stored copy leaves the defaults
                }
            }
            // Runs whenever a host is set, even when nothing was stored or the copy was broken, so
            // the host then gets the sections with their defaults.
            host.applyCameraParams(deviceParams, cameraConfig);
        }
        if (requestUpdate) {
            CompatibilityUpdater.INSTANCE.tryUpdate();
        }
    }

    /** Hardware (MediaCodec) recording, unless the config or an earlier failure rules it out. */
    public boolean isRecordSupported() {
        // For example, hwRecord set to true by the config still gives false once forceFFmpeg is
        // set.
        return hwRecord && !forceFFmpeg;
    }

    /** Video sizes are cut to multiples of 16. */
    public boolean requiresAlignedVideoSize() {
        return alignVideoSize;
    }
}
