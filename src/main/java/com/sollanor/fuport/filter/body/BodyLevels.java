/*
 * Holds the nine body-shaping levels, indexed 0 to 8 by type, and a mask that decides which of
 * them reach the database. Type 0 lives in mType and is written as base_level, and types 1 to 8
 * map to the named fields in the order shared by getLevel, getDeformName and getDefaultLevel,
 * which BodyEffectManager walks when applying the effect. Each setter marks its column in
 * mBitMask, and getDatabaseContentValues writes only marked columns. saveSetting instead updates
 * BodyEffectManager's static default strings.
 */
package com.sollanor.fuport.filter.body;

import android.content.ContentValues;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.filter.prefs.FilterPrefs;

public final class BodyLevels {
    /**
     * One bit per column: id 1, base 2, small head 4, thin leg 8, long leg 16, thin waist 32, big
     * breast 64, big hip 128, thin arm 256, swan neck 512.
     */
    long mBitMask;
    long mId;
    public int mType;
    public int smallHeadLevel;
    public int thinLegLevel;
    public int longLegLevel;
    public int thinWaistLevel;
    public int bigBreastLevel;
    public int bigHipLevel;
    public int thinArmLevel;
    public int swanNeckLevel;

    /**
     * Compares every level except smallHeadLevel, mType included, with 0.
     */
    public final boolean isZeroExceptSmallHead() {
        return this.mType == 0 && this.thinLegLevel == 0 && this.longLegLevel == 0 && this.thinWaistLevel == 0 && this.bigBreastLevel == 0 && this.bigHipLevel == 0 && this.thinArmLevel == 0 && this.swanNeckLevel == 0;
    }

    private BodyLevels(byte marker) {
        // Starts with the low 24 bits set, which covers every column bit, so a new object writes
        // all ten columns.
        this.mBitMask = 16777215;
        this.mId = 0;
        this.smallHeadLevel = 0;
        this.thinLegLevel = 0;
        this.longLegLevel = 0;
        this.thinWaistLevel = 0;
        this.bigBreastLevel = 0;
        this.bigHipLevel = 0;
        this.thinArmLevel = 0;
        this.swanNeckLevel = 0;
    }

    /**
     * Copies every field, id and mask included, so a copy writes the same columns as its source.
     */
    BodyLevels(BodyLevels bodyLevels) {
        this.mBitMask = 16777215;
        this.mId = 0;
        this.mType = bodyLevels.mType;
        this.smallHeadLevel = bodyLevels.smallHeadLevel;
        this.thinLegLevel = bodyLevels.thinLegLevel;
        this.longLegLevel = bodyLevels.longLegLevel;
        this.thinWaistLevel = bodyLevels.thinWaistLevel;
        this.bigBreastLevel = bodyLevels.bigBreastLevel;
        this.bigHipLevel = bodyLevels.bigHipLevel;
        this.thinArmLevel = bodyLevels.thinArmLevel;
        this.swanNeckLevel = bodyLevels.swanNeckLevel;
        this.mId = bodyLevels.mId;
        this.mBitMask = bodyLevels.mBitMask;
    }

    public BodyLevels() {
        this((byte) 0);
        // High-end devices start with a base level of 40, matching getDefaultLevel(0) and
        // isAllDefault; other devices start at 0, matching isAllZero.
        this.mType = FuCore.instance.isHighEnd() ? 40 : 0;
    }

    // Only columns whose bit is set in mBitMask are written.
    final ContentValues getDatabaseContentValues() {
        // Example: a mask of 2 | 128 yields only base_level and big_hip_level.
        long mask = this.mBitMask;
        ContentValues contentValues = new ContentValues();
        if ((1 & mask) > 0) {
            contentValues.put("id", Long.valueOf(this.mId));
        }
        if ((2 & mask) > 0) {
            contentValues.put("base_level", Integer.valueOf(this.mType));
        }
        if ((4 & mask) > 0) {
            contentValues.put("small_head_level", Integer.valueOf(this.smallHeadLevel));
        }
        if ((8 & mask) > 0) {
            contentValues.put("thin_leg_level", Integer.valueOf(this.thinLegLevel));
        }
        if ((16 & mask) > 0) {
            contentValues.put("long_leg_level", Integer.valueOf(this.longLegLevel));
        }
        if ((32 & mask) > 0) {
            contentValues.put("thin_waist_level", Integer.valueOf(this.thinWaistLevel));
        }
        if ((64 & mask) > 0) {
            contentValues.put("big_breast_level", Integer.valueOf(this.bigBreastLevel));
        }
        if ((128 & mask) > 0) {
            contentValues.put("big_hip_level", Integer.valueOf(this.bigHipLevel));
        }
        if ((256 & mask) > 0) {
            contentValues.put("thin_arm_level", Integer.valueOf(this.thinArmLevel));
        }
        if ((512 & mask) > 0) {
            contentValues.put("swan_neck_level", Integer.valueOf(this.swanNeckLevel));
        }
        return contentValues;
    }

    /**
     * The base level, type 0, is stored in mType and marked with bit 2.
     */
    final void setType(int level) {
        this.mType = level;
        this.mBitMask |= 2;
    }

    final void setSmallHeadLevel(int level) {
        this.smallHeadLevel = level;
        this.mBitMask |= 4;
    }

    final void setThinLegLevel(int level) {
        this.thinLegLevel = level;
        this.mBitMask |= 8;
    }

    final void setLongLegLevel(int level) {
        this.longLegLevel = level;
        this.mBitMask |= 16;
    }

    final void setThinWaistLevel(int level) {
        this.thinWaistLevel = level;
        this.mBitMask |= 32;
    }

    final void setBigBreastLevel(int level) {
        this.bigBreastLevel = level;
        this.mBitMask |= 64;
    }

    final void setBigHipLevel(int level) {
        this.bigHipLevel = level;
        this.mBitMask |= 128;
    }

    final void setThinArmLevel(int level) {
        this.thinArmLevel = level;
        this.mBitMask |= 256;
    }

    final void setSwanNeckLevel(int level) {
        this.swanNeckLevel = level;
        this.mBitMask |= 512;
    }

    public final boolean isAllDefault() {
        return this.mType == 40 && this.smallHeadLevel == 0 && this.thinLegLevel == 0 && this.longLegLevel == 0 && this.thinWaistLevel == 0 && this.bigBreastLevel == 0 && this.bigHipLevel == 0 && this.thinArmLevel == 0 && this.swanNeckLevel == 0;
    }

    public final boolean isAllZero() {
        return this.mType == 0 && this.smallHeadLevel == 0 && this.thinLegLevel == 0 && this.longLegLevel == 0 && this.thinWaistLevel == 0 && this.bigBreastLevel == 0 && this.bigHipLevel == 0 && this.thinArmLevel == 0 && this.swanNeckLevel == 0;
    }

    /**
     * Takes effect only when the preference store exists and the flag named by the type's decimal
     * string, such as "6" for the hip, is true. Then value 30 for type 6 sets bigHipDefault to
     * "30". Types outside 0 to 8 change nothing.
     */
    static void saveSetting(int type, int value) {
        String key = String.valueOf(type);
        if (FilterPrefs.sp != null ? FilterPrefs.sp.getBoolean(key, false) : false) {
            switch (type) {
                case 0:
                    BodyEffectManager.baseDefault = Integer.toString(value);
                    return;
                case 1:
                    BodyEffectManager.smallHeadDefault = Integer.toString(value);
                    return;
                case 2:
                    BodyEffectManager.longLegDefault = Integer.toString(value);
                    return;
                case 3:
                    BodyEffectManager.thinLegDefault = Integer.toString(value);
                    return;
                case 4:
                    BodyEffectManager.thinWaistDefault = Integer.toString(value);
                    return;
                case 5:
                    BodyEffectManager.bigBreastDefault = Integer.toString(value);
                    return;
                case 6:
                    BodyEffectManager.bigHipDefault = Integer.toString(value);
                    return;
                case 7:
                    BodyEffectManager.thinArmDefault = Integer.toString(value);
                    return;
                case 8:
                    BodyEffectManager.swanNeckDefault = Integer.toString(value);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Type 2 is long leg and type 3 is thin leg, the reverse of their column bit order; unknown
     * types read as 0.
     */
    public final int getLevel(int type) {
        switch (type) {
            case 0:
                return this.mType;
            case 1:
                return this.smallHeadLevel;
            case 2:
                return this.longLegLevel;
            case 3:
                return this.thinLegLevel;
            case 4:
                return this.thinWaistLevel;
            case 5:
                return this.bigBreastLevel;
            case 6:
                return this.bigHipLevel;
            case 7:
                return this.thinArmLevel;
            case 8:
                return this.swanNeckLevel;
            default:
                return 0;
        }
    }

    /**
     * Only type 0 has a non-zero default, 40; every other value, known or not, gives 0.
     */
    public static int getDefaultLevel(int type) {
        switch (type) {
            case 0:
                return 40;
            case 1:
                return 0;
            case 2:
                return 0;
            case 3:
                return 0;
            case 4:
                return 0;
            case 5:
                return 0;
            case 6:
                return 0;
            case 7:
                return 0;
            case 8:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * BodyEffectManager adds 50 to this type's level before scaling it.
     */
    public static boolean isUpliftHip(int type) {
        return type == 6;
    }

    /**
     * Engine parameter name for each type; an unknown type gets an empty name.
     */
    public static String getDeformName(int type) {
        switch (type) {
            case 0:
                return "Internal_Deform_WholeBody";
            case 1:
                return "Internal_Deform_ShrinkHead";
            case 2:
                return "Internal_Deform_StretchLeg";
            case 3:
                return "Internal_Deform_SlimLeg";
            case 4:
                return "Internal_Deform_SlimWaist";
            case 5:
                return "Internal_Deform_EnlargeChest";
            case 6:
                return "Internal_Deform_UpliftHip";
            case 7:
                return "Internal_Deform_SlimArm";
            case 8:
                return "Internal_Deform_SqueezeShoulder";
            default:
                return "";
        }
    }
}
