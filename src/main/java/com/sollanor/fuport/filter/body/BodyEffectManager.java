/*
 * Holds one body-shaping state, a BodyTypeRecord plus BodyLevels, and pushes the levels into the
 * effect engine. A persistent instance restores its type and levels from storage and saves level
 * changes back. A non-persistent one starts from fresh levels and never saves them, and all
 * instances share one lazily created BodyLevelStorage.
 */
package com.sollanor.fuport.filter.body;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.lemon.pieffect.EffectEngineWrapper;

public final class BodyEffectManager {
    /**
     * Per-type default strings that BodyLevels.saveSetting overwrites when the matching preference
     * flag is set.
     */
    public static String baseDefault = "200";
    private static BodyLevelStorage effectService;
    public static String swanNeckDefault = "200";
    public static String thinArmDefault = "200";
    public static String thinLegDefault = "200";
    public static String smallHeadDefault = "200";
    public static String longLegDefault = "200";
    public static String thinWaistDefault = "200";
    public static String bigBreastDefault = "200";
    public static String bigHipDefault = "200";
    public static BodyEffectManager previewInstance;
    public static BodyEffectManager sharedInstance;
    public boolean applied = false;
    public FilterInfo filterInfo;
    public BodyLevels levels;
    private boolean persistent;
    public BodyTypeRecord typeRecord;

    public BodyEffectManager(boolean persistent, FilterCategory filterCategory) {
        this.persistent = persistent;
        // Runs on every construction, so each new manager reloads the adjustment records for this
        // category's filters.
        AdjustRecordConfig.getInstance().loadRecords(filterCategory.getFilterInfoList());
        if (effectService == null) {
            effectService = new BodyLevelStorage(new BodyDbHelper(FuCore.mContext), "body");
        }
        if (this.persistent) {
            this.typeRecord = BodyTypeRecord.load(true);
            // Falls back to fresh BodyLevels when storage returns null.
            this.levels = effectService.loadLevelInfo();
            if (this.levels == null) {
                this.levels = new BodyLevels();
                return;
            }
            return;
        }
        this.typeRecord = BodyTypeRecord.load(false);
        this.levels = new BodyLevels();
    }

    public final void setType(int type) {
        this.typeRecord.type = type;
        // Saves at once; a non-persistent record writes only used, not the type.
        this.typeRecord.save();
    }

    public final void saveLevels(BodyLevels bodyLevels) {
        if (this.persistent) {
            effectService.saveLevelInfo(bodyLevels);
        }
    }

    public final void applyEffect(EffectEngineWrapper effectEngineWrapper, int mode) {
        switch (mode) {
            case 21:
                // Example: a type 0 level of 40 becomes 0.4, and the hip type gets 50 added, so
                // level 30 becomes 0.8. Any mode other than 21 applies nothing.
                for (int type : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8}) {
                    int level = this.levels.getLevel(type);
                    if (BodyLevels.isUpliftHip(type)) {
                        level += 50;
                    }
                    effectEngineWrapper.setPercentage(BodyLevels.getDeformName(type), ((float) level) / 100.0f);
                }
                return;
            default:
                return;
        }
    }
}
