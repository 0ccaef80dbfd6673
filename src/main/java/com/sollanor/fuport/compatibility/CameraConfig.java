/*
 * Holds the camera section of the device compatibility config. LevelListener.parse fills each
 * annotated field from the "camera" object, and reads the nested "front" and "back" objects into
 * the two existing CameraSideConfig instances. Fields without a ConfigHandler (portraitSizes,
 * useFaceDetector, autoFocus, forceLandscape) are never set by the config. Field initialisers are
 * the values used when the config omits a key, and three of them are computed from the model, the
 * API level and the host switches when the object is built. getPortraitSizes turns the hdPicResize
 * text into a cached map.
 */
package com.sollanor.fuport.compatibility;

import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends LevelListener so that parsing the root config can descend into this object as the
 * "camera" section.
 */
public final class CameraConfig extends LevelListener {

    /**
     * Per-side camera settings. This is an inner class, so each instance is tied to its enclosing
     * CameraConfig.
     */
    public final class CameraSideConfig extends LevelListener {
        /**
         * Goes through convertEnable, so true, "true" and non-zero numbers switch the side on. Any
         * other value, such as "yes" or a JSON null, turns it off.
         */
        @SvrDeviceInfo.ConfigHandler(key="enable", converter="convertEnable")
        public boolean enabled = false;

        @SvrDeviceInfo.ConfigHandler(key="preheight")
        public int preHeight;

        @SvrDeviceInfo.ConfigHandler(key="prewidth")
        public int preWidth;

        @SvrDeviceInfo.ConfigHandler(key="prerotate")
        public int preRotate;

        /**
         * Like the other int fields it goes through convertNum, so 29.97 stores 29. Text that is
         * not a number leaves the current value.
         */
        @SvrDeviceInfo.ConfigHandler(key="fps")
        public int fps;

        /**
         * Restores the same values the fields start with, so a reused instance matches a fresh
         * one.
         */
        public final void reset() {
            enabled = false;
            fps = 0;
            preHeight = 0;
            preWidth = 0;
            preRotate = 0;
        }
    }

    /**
     * Names its converter, but it is the same convertNum that plain int fields get, so "2" and 2.0
     * both store 2.
     */
    @SvrDeviceInfo.ConfigHandler(key="num", converter="convertNum")
    public int convertNum;

    /**
     * parse fills this object from the nested "front" object rather than replacing it, so keys
     * missing there keep their earlier values. A value that is not an object is ignored.
     */
    @SvrDeviceInfo.ConfigHandler(key="front")
    public CameraSideConfig frontConfig = new CameraSideConfig();

    @SvrDeviceInfo.ConfigHandler(key="back")
    public CameraSideConfig backConfig = new CameraSideConfig();


    /**
     * A non-string value is stored as its text, because parse uses String.valueOf for String
     * fields.
     */
    @SvrDeviceInfo.ConfigHandler(key="hdPicResize")
    public String hdPicResize;

    /**
     * Cache for getPortraitSizes. It has no ConfigHandler, so parse never touches it.
     */
    private Map<String, Point> portraitSizes;

    @SvrDeviceInfo.ConfigHandler(key="twelvedegree")
    public int twelveDegree = 0;

    @SvrDeviceInfo.ConfigHandler(key="directioncw")
    public boolean directionCw = true;

    @SvrDeviceInfo.ConfigHandler(key="allowfrontcamerafocus")
    public boolean allowFrontCameraFocus = false;

    @SvrDeviceInfo.ConfigHandler(key="unuseSysFaceDetector")
    public boolean skipSysFaceDetector = false;

    @SvrDeviceInfo.ConfigHandler(key="shouldUpdateImageBeforeTakePicture")
    public boolean updateImageBeforeTakePicture = false;

    @SvrDeviceInfo.ConfigHandler(key="supportFrontFlash")
    public boolean supportFrontFlash = false;

    @SvrDeviceInfo.ConfigHandler(key="supportHDPicture")
    public boolean supportHdPicture = false;

    /**
     * Stored as an int although the key reads like a switch. 2 stores 2, while true fails
     * convertNum and keeps the default 1.
     */
    @SvrDeviceInfo.ConfigHandler(key="supportHDPicSwitcher")
    public int hdCaptureLevel = 1;

    /**
     * Not annotated, so the config never sets it, and it stays false until code assigns it.
     */
    public boolean useFaceDetector;

    @SvrDeviceInfo.ConfigHandler(key="refreshCamTex")
    public boolean refreshCamTex = true;

    @SvrDeviceInfo.ConfigHandler(key="previewBufCnt")
    public int previewBufCount = 3;

    @SvrDeviceInfo.ConfigHandler(key="forbidpboreader")
    public boolean forbidPboReader = false;

    @SvrDeviceInfo.ConfigHandler(key="defaultPicSize")
    public int defaultPicSize = 1920;

    @SvrDeviceInfo.ConfigHandler(key="zsl")
    public int zsl = 3;

    /**
     * Also outside the config and false unless assigned.
     */
    public boolean autoFocus;

    @SvrDeviceInfo.ConfigHandler(key = "support2XMaxSide")
    public int support2XMaxSide = 2560;

    @SvrDeviceInfo.ConfigHandler(key = "support3XMaxSide")
    public int support3XMaxSide = 3264;

    /**
     * This default and the next one are computed per instance at construction, so they reflect
     * LoginGuideDialog state at that moment.
     */
    @SvrDeviceInfo.ConfigHandler(key = "useSurfaceTexturePreview")
    public boolean useSurfaceTexturePreview = isSurfaceTextureSupported();

    /**
     * Starts from the same check as useSurfaceTexturePreview, but each field can be overridden by
     * its own key.
     */
    @SvrDeviceInfo.ConfigHandler(key = "supportCameraV2")
    public boolean supportCameraV2 = isSurfaceTextureSupported();

    /**
     * Set only by code; of the two orientation flags, only forcePortrait has a config key.
     */
    public boolean forceLandscape;

    @SvrDeviceInfo.ConfigHandler(key="forceportrait")
    public boolean forcePortrait;

    /**
     * The default comes from isFreezePreviewModel, and a "freezePreview" key in the config
     * replaces it either way.
     */
    @SvrDeviceInfo.ConfigHandler(key = "freezePreview")
    public boolean freezePreview = isFreezePreviewModel();

    // Parses hdPicResize entries of the form "name@x@y", separated by '#'.
    public final Map<String, Point> getPortraitSizes() {
        // Parsed once and cached. Once the map exists, later changes to hdPicResize are ignored,
        // and null is returned while hdPicResize is empty.
        if (this.portraitSizes == null && !TextUtils.isEmpty(this.hdPicResize)) {
            this.portraitSizes = new HashMap<>();
            // String.split drops trailing empty strings. So "a@1@2#" yields one entry, and
            // "a@1@2@" still splits into three parts and is accepted.
            String[] entries = this.hdPicResize.split("#");
            String[] entryArray = entries;
            int count = entries.length;

            for(int index = 0; index < count; ++index) {
                String ss = entryArray[index];
                String[] kv = ss.split("@");
                // Entries that do not have exactly two '@' are skipped. For example,
                // "a@720@1280#b@1080@1920" gives a→(720,1280) and b→(1080,1920).
                if (kv.length == 3) {
                    try {
                        Point size = new Point();
                        String name = kv[0];
                        size.x = Integer.parseInt(kv[1]);
                        size.y = Integer.parseInt(kv[2]);
                        // Reached only when both numbers parse, so a bad entry is dropped whole. A
                        // repeated name keeps the last entry.
                        this.portraitSizes.put(name, size);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // The same map instance is returned on every call, so a caller that changes it changes the
        // cache.
        return this.portraitSizes;
    }

    /**
     * Build.MODEL is compared as a whole, so a model name that merely contains one of these does
     * not match.
     */
    static boolean isFreezePreviewModel() {
        // Exact model names, compared case-insensitively.
        return Build.MODEL.equalsIgnoreCase("MIX 2S") || Build.MODEL.equalsIgnoreCase("vivo NEX A");
    }

    static boolean isSurfaceTextureSupported() {
        // Requires approval and excludes three models. It then needs API 28 or higher, or API
        // 26–27 when manual or when the manufacturer contains "huawei".
        boolean isApproved = LoginGuideDialog.Companion.instance.isApproved();
        boolean isManual = LoginGuideDialog.Companion.instance.isManual();
        // matches() must cover the whole model string, so only these exact names are excluded; a
        // longer model name that contains one of them is not.
        return isApproved && !Build.MODEL.matches("DUA-AL00|DRA-AL00|DUA-TL00") &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || ((isManual || Build.MANUFACTURER.toLowerCase().contains("huawei")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O));
    }
}
