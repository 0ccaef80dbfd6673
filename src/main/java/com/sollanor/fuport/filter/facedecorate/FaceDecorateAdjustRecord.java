/*
 * Reads a JSON string of adjust levels from the camera preferences and exposes the result through
 * the public adjustRecord field of a lazily created singleton. The record is loaded once, in the
 * field initializer, so later preference changes are not picked up. Missing keys read as 0, and an
 * empty or malformed string throws JSONException, which leaves every level at 0.
 */
package com.sollanor.fuport.filter.facedecorate;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FaceDecorateAdjustRecord {
    static volatile FaceDecorateAdjustRecord instance;

    FaceDecorateAdjustRecord() {
    }

    /**
     * The JSON keys, such as adjustForeHead and adjustCutFace, are the stored spellings and must
     * match what was written.
     */
    private FaceDecorateAdjustRecord.AdjustLevels loadAdjustRecord() {
        String recordString = SettingsStore.CameraPrefs.INSTANCE.getString("sys_face_decorate_adjust_record", "");
        FaceDecorateAdjustRecord.AdjustLevels levels = new FaceDecorateAdjustRecord.AdjustLevels();

        try {
            JSONObject object = new JSONObject(recordString);
            levels.baseLevel = object.optInt("adjustBase", 0);
            levels.beautyLevel = object.optInt("adjustBeauty", 0);
            levels.eyeLevel = object.optInt("adjustEye", 0);
            levels.faceLevel = object.optInt("adjustFace", 0);
            levels.jawLevel = object.optInt("adjustJaw", 0);
            levels.noseLevel = object.optInt("adjustNose", 0);
            levels.foreheadLevel = object.optInt("adjustForeHead", 0);
            levels.canthusLevel = object.optInt("adjustCanthus", 0);
            levels.cutFaceLevel = object.optInt("adjustCutFace", 0);
            levels.cheekboneLevel = object.optInt("adjustCheekbone", 0);
            levels.mandibleLevel = object.optInt("adjustMandible", 0);
            levels.slenderNoseLevel = object.optInt("adjustSlenderNose", 0);
            levels.mouthLevel = object.optInt("adjustMouth", 0);
            levels.smileOnLipsLevel = object.optInt("adjustSmileOnLips", 0);
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, because optInt returns the default
            // for missing keys.
            Logger.i("FaceDecorateAdjustRecor", "get decorate level error %s", e.getMessage());
        }

        return levels;
    }

    public static FaceDecorateAdjustRecord getInstance() {
        // Double-checked locking; the volatile field ensures other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized(FaceDecorateAdjustRecord.class) {
                if (instance == null) {
                    instance = new FaceDecorateAdjustRecord();
                }
            }
        }

        return instance;
    }

    /**
     * Initialized during construction, so each instance reads the preference exactly once.
     */
    public FaceDecorateAdjustRecord.AdjustLevels adjustRecord = loadAdjustRecord();

    /**
     * A non-static inner class, so an AdjustLevels can only be created with an enclosing
     * FaceDecorateAdjustRecord.
     */
    public final class AdjustLevels {
        public int baseLevel = 0;
        public int beautyLevel = 0;
        public int eyeLevel = 0;
        public int faceLevel = 0;
        public int jawLevel = 0;
        public int noseLevel = 0;
        public int foreheadLevel = 0;
        public int canthusLevel = 0;
        public int cutFaceLevel = 0;
        public int cheekboneLevel = 0;
        public int mandibleLevel = 0;
        public int slenderNoseLevel = 0;
        public int mouthLevel = 0;
        public int smileOnLipsLevel = 0;

        public AdjustLevels() {
        }
    }
}
