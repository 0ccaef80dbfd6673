/*
 * Holds the adjust levels of one face style and maps them three ways: by numeric id through
 * getValue, to database columns through toContentValues, and back through fromCursor. Ids 1 to 12
 * name the face parts and 10001 the whole face; any other id reads as its default. getPercentValue
 * shifts the deformable parts into the engine's range, and isDefault compares all thirteen ids
 * with their defaults.
 */
package com.sollanor.fuport.filter.facedecorate;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The adjust levels of one face style (the whole-face level and one level per face part). The
 * camera's styles are kept in FaceDecorateStore; the decorate page's only live in memory.
 */
public final class FaceDecorateParams {

    /**
     * Written as the "id" column, the key under which FaceDecorateStore finds the row.
     */
    public long mId;
    public int baseLevel;
    public int faceLevel;
    public int eyeLevel;
    public int noseLevel;
    public int jawLevel;
    public int foreheadLevel;
    public int canthusLevel;
    public int cutFaceLevel;
    public int cheekboneLevel;
    public int mandibleLevel;
    public int slenderNoseLevel;
    public int mouthLevel;
    public int smileOnLipsLevel;
    /**
     * Rows read back by fromCursor are always persistent; new instances take whatever the caller
     * passes.
     */
    private final boolean persistent;

    public FaceDecorateParams(long id, boolean persistent) {
        this.mId = id;
        this.persistent = persistent;
        // Only the whole-face level starts above zero; every part field keeps Java's default 0,
        // which matches getDefaultValue.
        this.baseLevel = getDefaultValue(10001);
    }

    /** The whole face (10001) starts in the middle of its range; every face part at 0. */
    public static int getDefaultValue(int id) {
        // Example: getDefaultValue(10001) is 50, while getDefaultValue(4) and any unknown id give
        // 0.
        return id == 10001 ? 50 : 0;
    }

    public int getValue(int id) {
        // The ids do not follow field order: 1 is the eye level and 2 the face level.
        switch (id) {
            case 1: return eyeLevel;
            case 2: return faceLevel;
            case 3: return jawLevel;
            case 4: return noseLevel;
            case 5: return foreheadLevel;
            case 6: return canthusLevel;
            case 7: return cutFaceLevel;
            case 8: return cheekboneLevel;
            case 9: return mandibleLevel;
            case 10: return slenderNoseLevel;
            case 11: return mouthLevel;
            case 12: return smileOnLipsLevel;
            case 10001: return baseLevel;
            // Unknown ids read as their default, so a caller gets 0 rather than an error.
            default: return getDefaultValue(id);
        }
    }

    public int getLevel(int id) {
        return getValue(id);
    }

    /** The level as the engine takes it: the two-sided face parts are moved from -50..50 to 0..100. */
    public int getPercentValue(int id) {
        // Example: a deform part stored at -20 is sent as 30, and one at 50 as 100; other ids pass
        // through unchanged, so the whole face at 50 stays 50.
        return FaceDecorateHelper.isDeformItem(id) ? getValue(id) + 50 : getValue(id);
    }

    public boolean isDefault(boolean primary) {
        // One differing level makes the style non-default. Example: a fresh instance is default,
        // and setting baseLevel to 60 makes it not.
        for (int id : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 10001}) {
            if (getValue(id) != getDefaultValue(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * setBaseLevel and setEntirety both write baseLevel, setJawbone writes mandibleLevel and
     * setEnhanceNose writes slenderNoseLevel.
     */
    public void setBaseLevel(int level) { baseLevel = level; }
    public void setEntirety(int level) { baseLevel = level; }
    public void setEye(int level) { eyeLevel = level; }
    public void setFace(int level) { faceLevel = level; }
    public void setJaw(int level) { jawLevel = level; }
    public void setNose(int level) { noseLevel = level; }
    public void setForehead(int level) { foreheadLevel = level; }
    public void setCanthus(int level) { canthusLevel = level; }
    public void setCutface(int level) { cutFaceLevel = level; }
    public void setCheekbone(int level) { cheekboneLevel = level; }
    public void setJawbone(int level) { mandibleLevel = level; }
    public void setEnhanceNose(int level) { slenderNoseLevel = level; }
    public void setMouth(int level) { mouthLevel = level; }
    public void setSmile(int level) { smileOnLipsLevel = level; }

    public boolean isPersistent() {
        return persistent;
    }

    /**
     * Package-private for FaceDecorateStore. The column names must match those fromCursor reads;
     * the persistent flag is not written.
     */
    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", mId);
        values.put("base_level", baseLevel);
        values.put("face_level", faceLevel);
        values.put("eye_level", eyeLevel);
        values.put("nose_level", noseLevel);
        values.put("jaw_level", jawLevel);
        values.put("for_head_level", foreheadLevel);
        values.put("canthus_level", canthusLevel);
        values.put("cut_face_level", cutFaceLevel);
        values.put("cheek_bone_level", cheekboneLevel);
        values.put("mandible_level", mandibleLevel);
        values.put("slender_nose_level", slenderNoseLevel);
        values.put("mouth_level", mouthLevel);
        values.put("smile_on_lips_level", smileOnLipsLevel);
        return values;
    }

    static FaceDecorateParams fromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing;
        // FaceDecorateStore catches it and returns null.
        FaceDecorateParams params = new FaceDecorateParams(cursor.getLong(cursor.getColumnIndexOrThrow("id")), true);
        params.baseLevel = cursor.getInt(cursor.getColumnIndexOrThrow("base_level"));
        params.faceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("face_level"));
        params.eyeLevel = cursor.getInt(cursor.getColumnIndexOrThrow("eye_level"));
        params.noseLevel = cursor.getInt(cursor.getColumnIndexOrThrow("nose_level"));
        params.jawLevel = cursor.getInt(cursor.getColumnIndexOrThrow("jaw_level"));
        params.foreheadLevel = cursor.getInt(cursor.getColumnIndexOrThrow("for_head_level"));
        params.canthusLevel = cursor.getInt(cursor.getColumnIndexOrThrow("canthus_level"));
        params.cutFaceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("cut_face_level"));
        params.cheekboneLevel = cursor.getInt(cursor.getColumnIndexOrThrow("cheek_bone_level"));
        params.mandibleLevel = cursor.getInt(cursor.getColumnIndexOrThrow("mandible_level"));
        params.slenderNoseLevel = cursor.getInt(cursor.getColumnIndexOrThrow("slender_nose_level"));
        params.mouthLevel = cursor.getInt(cursor.getColumnIndexOrThrow("mouth_level"));
        params.smileOnLipsLevel = cursor.getInt(cursor.getColumnIndexOrThrow("smile_on_lips_level"));
        return params;
    }
}
