/*
 * Holds the static catalogue of viewfinder layouts keyed by id and builds the menu of frame
 * options. Class initialization first decides legacyMode from the screen shape, then registers the
 * layouts. Menu option ids match these keys, so a chosen option can be looked up with getLayout.
 * Which options appear depends on legacyMode, a device check and whether a stored preview path
 * exists.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.libcamera.R;
import com.lm.components.utils.CompositeDeviceChecker;
import com.sollanor.fuport.common.bitmap.ScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class GridConfig {

    /**
     * This is read from resources at class load, so the application context must be set before
     * this class is first used.
     */
    public static final int BOTTOM_BAR_HEIGHT = (int) FuCore.mContext.getResources().getDimension(R.dimen.multi_camera_frag_bottom_tool_bar_height);
    static Map<Integer, GridLayout> layouts = new HashMap<>();
    public static boolean legacyMode;
    /**
     * Returns null for any id not registered in the static block; the registered ids are 0 to 5
     * and 20.
     */
    public static GridLayout getLayout(int id) {
        return GridConfig.layouts.get(id);
    }

    public static TreeMap<Integer, List<GridOption>> getMenuItems(boolean multiGridEnabled) {
        // The multi-grid group appears only when the string setting under key 10001 is non-empty;
        // multiGridEnabled then sets whether that option is enabled.
        String homePreviewPath = SettingsStore.CameraPrefs.INSTANCE.getString(10001, "");
        boolean showMultiGrid = !TextUtils.isEmpty(homePreviewPath);
        return buildMenuItems(multiGridEnabled, showMultiGrid);
    }

    private static TreeMap<Integer, List<GridOption>> buildMenuItems(boolean multiGridEnabled, boolean showMultiGrid) {
        // The TreeMap keeps groups in ascending key order: 0 (small face), 1 (frame ratios), then
        // 7 (multi-grid) when present.
        TreeMap<Integer, List<GridOption>> result = new TreeMap<Integer, List<GridOption>>();
        List<GridOption> frameGroup = new ArrayList<GridOption>();
        frameGroup.add(new GridStringOption(0, R.string.str_small_face,
                R.drawable.more_ic_small_b, R.drawable.more_ic_small_p));
        result.put(0, frameGroup);

        frameGroup = new ArrayList<GridOption>();
        // In legacy mode id 1 is full screen and 9:16 moves to id 2, which is left out when the
        // device check below matches; otherwise 9:16 takes id 1.
        if (legacyMode) {
            frameGroup.add(new GridStringOption(1, R.string.str_full_screen,
                    R.drawable.more_ic_full_b, R.drawable.more_ic_full_n));

            if (!CompositeDeviceChecker.INSTANCE.isHuaweiDevice()) {
                frameGroup.add(new GridStringOption(2, R.string.str_9_to_16,
                        R.drawable.more_ic_9_16_b, R.drawable.more_ic_9_16_p));
            }
        } else {
            frameGroup.add(new GridStringOption(1, R.string.str_9_to_16,
                    R.drawable.more_ic_9_16_b, R.drawable.more_ic_9_16_p));
        }
        frameGroup.add(new GridStringOption(3, R.string.str_3_to_4,
                R.drawable.more_ic_3_4_b, R.drawable.more_ic_3_4_p));
        frameGroup.add(new GridStringOption(4, R.string.str_1_to_1,
                R.drawable.more_ic_1_1_b, R.drawable.more_ic_1_1_p));
        frameGroup.add(new GridStringOption(5, R.string.str_circle,
                R.drawable.more_ic_round_b, R.drawable.more_ic_round_p));
        result.put(1, frameGroup);

        if (showMultiGrid) {
            frameGroup = new ArrayList<GridOption>();
            GridOption gridOption = new GridStringOption(20, R.string.str_multigrid,
                    R.drawable.more_ic_grid_b_n, R.drawable.more_ic_grid_b_p);
            // Only this option sets enabled; the others keep GridOption's default of false.
            gridOption.enabled = multiGridEnabled;
            frameGroup.add(gridOption);
            result.put(7, frameGroup);
        }
        return result;
    }

    /**
     * Tablet layouts always count as legacy. Without a window manager, the device is legacy only
     * when a navigation bar is present. On API 16 and below the result is false, because
     * getRealSize needs API 17. Otherwise the device is legacy when the screen is taller than
     * 16:9.
     */
    public static boolean isLegacyDevice() {
        if (CompositeDeviceChecker.INSTANCE.isTabletLayout()) {
            return true;
        }
        Context context = FuCore.mContext;
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (w == null) {
            return ScreenInfo.getNavigationBarHeight(context) > 0;
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                return false;
            } else {
                Point size = new Point();
                w.getDefaultDisplay().getRealSize(size);

                int short_edge, long_edge;
                if (size.x < size.y) {
                    short_edge = size.x;
                    long_edge = size.y;
                } else {
                    short_edge = size.y;
                    long_edge = size.x;
                }
                // Both sides use integer division: 1080×1920 gives 120 ≥ 120, which is not legacy,
                // and 1080×2340 gives 120 < 146, which is legacy.
                if (short_edge / 9 >= long_edge / 16) {
                    return false;
                }
            }
        }
        return true;
    }

    static {
        // This runs after the layouts map is created, by textual order, and sets legacyMode before
        // any menu is built.
        GridConfig.legacyMode = isLegacyDevice();
        layouts.put(0, createLayout(0, "小脸", 1, 1, 0, 0.5625f, 0, true));
        layouts.put(4, createLayout(4, "取景框1:1", 1, 1, 2, 1, 0, true));
        layouts.put(1, createLayout(1, "取景框9:16", 1, 1, 0, 0.5625f, 0, true));
        layouts.put(2, createLayout(2, "取景框9:16", 1, 1, 3, 0.5625f, 0, true));
        layouts.put(3, createLayout(3, "取景框3:4", 1, 1, 1, 0.75f, 0, true));
        layouts.put(5, createCircleLayout("取景框圆形"));
        layouts.put(20, createCircleLayout("取景框圆形"));
    }

    /**
     * Arguments land in GridLayout as columns = strokeStyle and aspectRatio = padSize, with both
     * counts fixed at 1. Each layout gets exactly one proportional region covering the unit
     * square, with padColor stored as the region's shape.
     */
    private static GridLayout createLayout(int id, String description, int rows, int columns, int strokeStyle,
                                                 float padSize, int padColor, boolean borderThreshold) {
        GridLayout result = new GridLayout(id, description, strokeStyle, padSize, 1, 1);
        for (int i = 0; i <= 0; ++i) {
            for (int j = 0; j <= 0; ++j) {
                GridRegion gridRegion = new GridRegion(padColor, true);
                List<PointF> points = new ArrayList<PointF>();
                points.add(new PointF(0f, 0f));
                points.add(new PointF(1f, 0f));
                points.add(new PointF(1f, 1f));
                points.add(new PointF(0f, 1f));
                gridRegion.points = points;
                result.regions.add(gridRegion);
            }
        }
        // The label follows strokeStyle alone: 2 gives the 1:1 label, 1 gives the 3:4 label and
        // any other value gives the 9:16 label.
        if (strokeStyle == 2) {
            result.label = "取景框1:1";
        } else if (strokeStyle == 1) {
            result.label = "取景框3:4";
        } else {
            result.label = "取景框9:16";
        }
        return result;
    }


    /**
     * Builds a square (aspect 1.0) single-region layout whose region has shape 2, then marks it
     * circular; the id is always 5, so the entry under 20 also reports mId 5.
     */
    private static GridLayout createCircleLayout(String description){
        GridLayout result = createLayout(5,
                description, 1,
                1, 2,
                1.0f, 2, true);

        result.circular = true;
        result.label = "取景框圆形";
        return  result;
    }

}
