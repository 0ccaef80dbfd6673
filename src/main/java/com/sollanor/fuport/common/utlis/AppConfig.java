/*
 * The static block registers five watermarks by id in watermarkInfos. Every entry except id 99
 * also goes into its style list. Each entry's index is its registration order, and one drawable
 * serves as mark, panel and background. initWatermarks restores the on/off switch and the chosen
 * id from SettingsStore. It falls back to DEFAULT_WATERMARK_ID, then marks exactly one entry
 * selected. selectWatermark stores a new id but leaves the entries' selected flags alone until
 * initWatermarks runs again.
 */
package com.sollanor.fuport.common.utlis;


import android.content.res.Resources;

import com.sollanor.fuport.common.R;
import com.sollanor.fuport.common.storage.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's watermark state: every watermark by id and in its style group (concise, lovely,
 * scenery), which one is selected, whether watermarks are on, and the place name that the
 * location watermark (type 3) shows. Type 2 shows the date. Id 99 is the "no watermark" entry.
 * The choice is kept in the camera preferences ("sys_is_watermark_enable" 1/0,
 * "sys_selected_watermark_id", -1 when never chosen) and read back by {@link #initWatermarks()}.
 */
public final class AppConfig {
    public static final Map<Integer, WatermarkInfo> watermarkInfos = new HashMap<>();
    public static final List<WatermarkInfo> conciseItems = new ArrayList<>();
    public static final List<WatermarkInfo> lovelyItems = new ArrayList<>();
    public static final List<WatermarkInfo> sceneryItems = new ArrayList<>();

    /** Used while nothing was chosen. */
    static final int DEFAULT_WATERMARK_ID = 100;

    public static boolean watermarkEnabled = true;
    public static int selectedWatermarkId = DEFAULT_WATERMARK_ID;
    /** Place name for the location watermark; empty shows "CAMERA". */
    public static String watermarkLocation = "";
    /** Longer watermark text is cut with "..." (px). */
    public static int watermarkTextMaxWidth =
            (int) (120 * Resources.getSystem().getDisplayMetrics().density);

    static {
        add(conciseItems, 100, 1, 1, "plain", R.drawable.watermark_plain);
        add(conciseItems, 103, 2, 1, "date", R.drawable.watermark_date);
        add(lovelyItems, 101, 1, 2, "lovely", R.drawable.watermark_lovely);
        add(sceneryItems, 200, 3, 3, "location", R.drawable.watermark_location);
        // Id 99 goes in with no group, so it lives only in the map and is in no style list.
        add(null, 99, 0, 0, "none", R.drawable.editor_ic_add_n);
    }

    private static void add(List<WatermarkInfo> group, int id, int type, int categoryId, String name, int res) {
        WatermarkInfo info = new WatermarkInfo(id, type, categoryId);
        info.name = name;
        // The index is the map size before the put: 100 gets 0, 103 gets 1, 101 gets 2, 200 gets
        // 3, and 99 gets 4.
        info.index = watermarkInfos.size();
        info.markRes = res;
        info.panelRes = res;
        info.bgRes = res;
        watermarkInfos.put(id, info);
        if (group != null) {
            group.add(info);
        }
    }

    private AppConfig() {
    }

    /** Reads the stored switch and choice and marks the chosen watermark selected. */
    public static void initWatermarks() {
        SettingsStore prefs = SettingsStore.getInstance();
        // Any stored value other than 1 turns watermarks off; the default 1 keeps them on for a
        // first run.
        watermarkEnabled = prefs.getInt("sys_is_watermark_enable", 1) == 1;
        int id = prefs.getInt("sys_selected_watermark_id", -1);
        // Example: a stored 150 or the unset -1 gives 100, while a stored 99 is kept and selects
        // the no-watermark entry.
        selectedWatermarkId = watermarkInfos.containsKey(id) ? id : DEFAULT_WATERMARK_ID;
        for (WatermarkInfo info : watermarkInfos.values()) {
            info.selected = info.id == selectedWatermarkId;
        }
    }

    public static void selectWatermark(int id) {
        // The id is not checked against watermarkInfos: an unknown id is stored as is, and
        // getWatermarkInfo then returns null.
        selectedWatermarkId = id;
        SettingsStore.getInstance().setInt("sys_selected_watermark_id", id);
    }

    public static boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }

    public static boolean hasWatermarkList() {
        return !watermarkInfos.isEmpty();
    }

    /** The selected watermark. */
    public static WatermarkInfo getWatermarkInfo() {
        // HashMap.get gives null when selectedWatermarkId has no registered entry.
        return watermarkInfos.get(selectedWatermarkId);
    }
}
