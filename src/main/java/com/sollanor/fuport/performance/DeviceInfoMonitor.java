/*
 * Gathers a snapshot of device hardware and state into a flat map keyed by prefixed strings (cpu-,
 * gpu-, mem-, rom-, screen-). collectData reads everything through the Context held in
 * ContextHolder.mContext. It hands CPU and GPU probes to HardwareInfo and CpuInfoParser, and
 * queries ActivityManager, StatFs and display resources directly. Three private helpers supply the
 * harder values: summed Dalvik dirty memory across the app's processes, formatted storage sizes,
 * and a reflective read of qemu.hw.mainkeys for the navigation-bar decision. Where an
 * ActivityManager lookup returns null, the affected entries fall back to -1, 0 or default
 * MemoryInfo fields.
 */
package com.sollanor.fuport.performance;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeviceInfoMonitor extends PerformanceMonitor {

    /**
     * Builds a new map on each call, and its values mix Integer, Long, Boolean and String, so
     * consumers must not assume one value type per key prefix.
     */
    @Override
    public final HashMap<String, Object> collectData() {
        Context context = ContextHolder.mContext;
        HashMap<String, Object> result = new HashMap<>();
        result.put("cpu-hardware", HardwareInfo.getHardware());
        result.put("cpu-core", HardwareInfo.getCpuCount());
        result.put("cpu-minFreq", HardwareInfo.readCpuFreq("min"));
        result.put("cpu-maxFreq", HardwareInfo.readCpuFreq("max"));

        Map<String, String> cpuInfo = CpuInfoParser.parse();
        result.put("cpu-Processor", CpuInfoParser.getValue(cpuInfo, "Processor"));
        result.put("cpu-architecture", CpuInfoParser.getValue(cpuInfo, "CPU architecture"));
        // The Features lookup uses the shared static cache, which is filled with a second parse
        // only while it is still null; the local cpuInfo parsed just above is never stored there.
        if (CpuInfoParser.cachedCpuInfo == null) {
            CpuInfoParser.cachedCpuInfo = CpuInfoParser.parse();
        }
        boolean supportNeon = false;
        if (CpuInfoParser.cachedCpuInfo != null) {
            String features = CpuInfoParser.getValue(CpuInfoParser.cachedCpuInfo, "Features");
            // Either substring counts as NEON support, so a Features line with "asimd" but no
            // "neon" still yields true; a null Features value leaves it false.
            if ((features != null && features.contains("neon")) || (features != null && features.contains("asimd"))) {
                supportNeon = true;
            }
        }
        result.put("cpu-neon-support", supportNeon);
        //GPU info
        String[] glInfos = HardwareInfo.getGlRenderer();
        // Index order is vendor, version, renderer at 0, 1 and 2. Reordering getGlRenderer would
        // silently swap these keys.
        String renderer = glInfos[2];
        String glVersion = glInfos[1];
        String vendor = glInfos[0];
        result.put("gpu-renderer", renderer);
        result.put("gpu-gl-version", glVersion);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = null;
        if (activityManager != null) {
            configurationInfo = activityManager.getDeviceConfigurationInfo();
        }
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x30002 means 3.2; -1 marks that no configuration was available.
        int reqGlEsVersion = configurationInfo != null ? configurationInfo.reqGlEsVersion : -1;
        result.put("gpu-support-opengl-version", reqGlEsVersion);
        result.put("gpu-vendor", vendor);
        // The GPU frequency lookup is keyed by the renderer string read above, so whatever
        // renderer value came back is passed straight to getGpuFreq.
        result.put("gpu-minFreq", HardwareInfo.getGpuFreq(renderer, "min"));
        result.put("gpu-maxFreq", HardwareInfo.getGpuFreq(renderer, "max"));
        //memory
        ActivityManager systemService = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When systemService is null this MemoryInfo is never filled, so its default field values
        // are reported.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (systemService != null) {
            systemService.getMemoryInfo(memoryInfo);
        }
        result.put("mem-totalMem", memoryInfo.totalMem);
        result.put("mem-availMem", memoryInfo.availMem);
        result.put("mem-threshold", memoryInfo.threshold);
        // lowMemory is stored as 1 or 0, unlike the Boolean values used for cpu-neon-support and
        // screen-navigationBar.
        result.put("mem-lowMemory", memoryInfo.lowMemory ? 1 : 0);
        // Sum of Dalvik private dirty memory across every running process whose name begins with
        // this package name; it is 0 when the process list cannot be read.
        int faceUtCurrentPrivateDirty = getProcessDalvikPrivateDirty(context, context.getPackageName());
        result.put("mem-faceu", faceUtCurrentPrivateDirty);
        int heapSize = -1;
        ActivityManager heapSizeManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (heapSizeManager != null) {
            // getMemoryClass and getLargeMemoryClass give the per-app heap limits in megabytes; -1
            // is stored when no ActivityManager is returned.
            heapSize = heapSizeManager.getMemoryClass();
        }
        result.put("mem-heapSize", heapSize);
        int largeHeapSize = -1;
        ActivityManager largeHeapSizeManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (largeHeapSizeManager != null) {
            largeHeapSize = largeHeapSizeManager.getLargeMemoryClass();
        }
        result.put("mem-largeHeapSize", largeHeapSize);
        //disk
        String dataDirectory = Environment.getDataDirectory().getPath(); //获取data目录
        // Each helper result is a two-element array: index 0 holds the total size and index 1 the
        // available size, both already formatted as text.
        String[] data = getStorageSizes(context, dataDirectory);
        result.put("rom-data-totalSize", data[0]);
        result.put("rom-data-availSize", data[1]);

        String extraDirectory = Environment.getExternalStorageDirectory().getPath(); //获取sdcard目录
        String[] sDcard = getStorageSizes(context, extraDirectory);
        result.put("rom-external-totalSize", sDcard[0]);
        result.put("rom-external-availSize", sDcard[1]);
        //screen resolution
        DisplayMetrics screenResolution = context.getResources().getDisplayMetrics();
        // Width comes first, e.g. "1080x2400".
        result.put("screen-resolution", screenResolution.widthPixels + "x" + screenResolution.heightPixels);
        //density
        String dedsity;
        DisplayMetrics screenDensity = context.getResources().getDisplayMetrics();

        // Maps exact dpi values to bucket labels, folding in-between densities into a neighbouring
        // bucket: 280 goes to XHDPI, 360, 400 and 420 to XXHDPI, and 560 to XXXHDPI. Any unlisted
        // value, such as 440, becomes "other".
        switch (screenDensity.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                dedsity = "HDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                dedsity = "MDPI";
                break;
            case DisplayMetrics.DENSITY_LOW:
                dedsity = "LDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dedsity = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                dedsity = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_TV:
                dedsity = "TVDPI";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                dedsity = "XXXHDPI";
                break;
            case 280:
                dedsity = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_560:
                dedsity = "XXXHDPI";
                break;
            case 360:
                dedsity = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_400:
                dedsity = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_420:
                dedsity = "XXHDPI";
                break;
            default:
                dedsity = "other";
                break;
        }

        result.put("screen-density", dedsity);


        // 判断系统是否包含navigationBar
        boolean deviceHasNavigationBar = false;
        if (context != null) {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when the framework has no such bool resource, and that case
            // selects the menu-key fallback below.
            int id = resources.getIdentifier(
                    "config_showNavigationBar",
                    "bool",
                    "android"
            );
            if (id != 0) {
                deviceHasNavigationBar = resources.getBoolean(id);
                // A null result, or any value other than "1" or "0", keeps the resource value.
                String navBarOverride = getMainKeysProperty();
                // qemu.hw.mainkeys overrides the configured value
                if ("1".equals(navBarOverride)) {
                    deviceHasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    deviceHasNavigationBar = true;
                }
            } else { // fallback
                boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
                // Without the resource, a device that lacks a permanent menu key is assumed to
                // draw an on-screen navigation bar.
                deviceHasNavigationBar = !hasMenuKey;
            }
        }
        result.put("screen-navigationBar", deviceHasNavigationBar);
        return result;
    }

    // Reads the qemu.hw.mainkeys system property; null when unavailable
    private static String getMainKeysProperty() {
        // Below KitKat the property is never read and null is returned, so only the resource value
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // SystemProperties is a hidden framework class, so it is reached by reflection and
                // get is invoked with a null receiver as a static method. Any failure, such as a
                // missing class or denied access, is swallowed and falls through to null.
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method get = systemPropertiesClass.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                return (String) get.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable ignored) {
            }
        }
        return null;
    }


    /**
     * Collects matching pids first, then fetches their Debug.MemoryInfo in one batch call and adds
     * up dalvikPrivateDirty, in kilobytes, from each.
     */
    private static int getProcessDalvikPrivateDirty(Context context, String packageName) {
        ActivityManager pidsProcesses = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcess = null;
        if (pidsProcesses != null) {
            runningAppProcess = pidsProcesses.getRunningAppProcesses();
        }
        List<Integer> pids = new ArrayList<>();
        int dpd = 0;
        if (runningAppProcess != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcess) {
                // This is a prefix match, so for package "com.example" both "com.example" and
                // "com.example:push" are counted, as is any process name that merely begins with
                // the same text.
                if (runningAppProcessInfo.processName.startsWith(packageName)) {
                    pids.add(runningAppProcessInfo.pid);
                }
            }
            int[] pidss = new int[pids.size()];
            for (int i = 0; i < pids.size(); i++) {
                pidss[i] = pids.get(i);
            }
            Debug.MemoryInfo[] memoryInfos = pidsProcesses.getProcessMemoryInfo(pidss);
            for (Debug.MemoryInfo memoryInfo : memoryInfos) {
                dpd += memoryInfo.dalvikPrivateDirty;
            }
        }
        return dpd;
    }

    /**
     * Returns {total, available}. Each size is block size times a block count, formatted by
     * Formatter.formatFileSize for the given context.
     */
    private static String[] getStorageSizes(Context context, String path) {
        StatFs sf = new StatFs(path);
        long blockSize;
        long blockCount;
        long availCount;
        // The long getters exist only from JELLY_BEAN_MR2 on; older releases use the int getters,
        // whose results are widened into the long locals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = sf.getBlockSizeLong();
            blockCount = sf.getBlockCountLong();
            availCount = sf.getAvailableBlocksLong();
        } else {
            blockSize = sf.getBlockSize();
            blockCount = sf.getBlockCount();
            availCount = sf.getAvailableBlocks();
        }
        // Multiplication is done in long, so large volumes do not overflow: 4096-byte blocks times
        // 30,000,000 blocks gives 122,880,000,000 bytes before formatting.
        return new String[]{Formatter.formatFileSize(context, blockCount * blockSize), Formatter.formatFileSize(context, blockSize * availCount)};
    }
}
