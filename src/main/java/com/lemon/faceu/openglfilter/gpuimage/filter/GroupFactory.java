/*
 * Builds the effect's FilterGroup from an asset manager, a params directory and a config, picking
 * MultiSectionGroup2 or MultiSectionGroup by the mutable static useSingleGroup flag, which
 * defaults to true.
 */
package com.lemon.faceu.openglfilter.gpuimage.filter;

import android.content.res.AssetManager;

import com.lemon.faceu.openglfilter.gpuimage.config.FilterGroup;

public final class GroupFactory {
    public static boolean useSingleGroup = true;

    public static FilterGroup create(AssetManager assetManager, String paramsDir, EffectConfig config) {
        FilterGroup mGroup = useSingleGroup
                ? new MultiSectionGroup2(assetManager, paramsDir, config)
                : new MultiSectionGroup(assetManager, paramsDir, config);
        return mGroup;
    }
}
