/*
 * Parses the JSON stored under sys_face_decorate_record into a new DecorateConfig on every call,
 * with no caching. The defaults are type 10001, both filter ids -1, base 50, beauty 70 and every
 * other level 0. Missing keys take these defaults, and an empty or unparseable string returns a
 * fully default config.
 */
package com.sollanor.fuport.filter.facedecorate;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public final class FaceDecorateConfig {
    public FaceDecorateConfig() {
    }

    public static FaceDecorateConfig.DecorateConfig loadDecorateConfig() {
        String configString = SettingsStore.CameraPrefs.INSTANCE.getString("sys_face_decorate_record", "");
        FaceDecorateConfig.DecorateConfig config = new FaceDecorateConfig.DecorateConfig();

        try {
            JSONObject object = new JSONObject(configString);
            config.decorateFilterId = object.optLong("decorateFilterId", -1L);
            config.beautyFilterId = object.optLong("beautyFilterId", -1L);
            // The stored key spellings foreHeadLevel and cutfaceLevel differ from the field names
            // and must be kept to read existing data.
            config.type = object.optInt("type", 10001);
            config.baseLevel = object.optInt("baseLevel", 50);
            config.beautyLevel = object.optInt("beautyLevel", 70);
            config.eyeLevel = object.optInt("eyeLevel", 0);
            config.faceLevel = object.optInt("faceLevel", 0);
            config.jawLevel = object.optInt("jawLevel", 0);
            config.noseLevel = object.optInt("noseLevel", 0);
            config.foreheadLevel = object.optInt("foreHeadLevel", 0);
            config.canthusLevel = object.optInt("canthusLevel", 0);
            config.cutFaceLevel = object.optInt("cutfaceLevel", 0);
            config.cheekboneLevel = object.optInt("cheekboneLevel", 0);
            config.mandibleLevel = object.optInt("mandibleLevel", 0);
            config.slenderNoseLevel = object.optInt("slenderNoseLevel", 0);
            config.mouthLevel = object.optInt("mouthLevel", 0);
            config.smileOnLipsLevel = object.optInt("smileOnLipsLevel", 0);
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw, since the opt getters return defaults, so
            // a failure leaves the whole config at its defaults.
            Logger.i("FaceDecorateConfigData", "get decorate level error %s", e.getMessage());
        }

        return config;
    }

    public static final class DecorateConfig {
        public int type;
        public long decorateFilterId;
        public long beautyFilterId;
        public int baseLevel;
        public int beautyLevel;
        public int eyeLevel;
        public int faceLevel;
        public int jawLevel;
        public int noseLevel;
        public int foreheadLevel;
        public int canthusLevel;
        public int cutFaceLevel;
        public int cheekboneLevel;
        public int mandibleLevel;
        public int slenderNoseLevel;
        public int mouthLevel;
        public int smileOnLipsLevel;
        boolean flag;

        /**
         * flag is false, so the second round of assignments gives base 50 and beauty 70, the same
         * values as the first pass.
         */
        private DecorateConfig(byte flag) {
            this.type = 10001;
            this.decorateFilterId = -1L;
            this.beautyFilterId = -1L;
            this.baseLevel = 50;
            this.beautyLevel = 70;
            this.eyeLevel = 0;
            this.faceLevel = 0;
            this.jawLevel = 0;
            this.noseLevel = 0;
            this.foreheadLevel = 0;
            this.canthusLevel = 0;
            this.cutFaceLevel = 0;
            this.cheekboneLevel = 0;
            this.mandibleLevel = 0;
            this.slenderNoseLevel = 0;
            this.mouthLevel = 0;
            this.smileOnLipsLevel = 0;
            this.flag = false;
            this.flag = false;
            this.type = 10001;
            this.decorateFilterId = -1L;
            this.beautyFilterId = -1L;
            this.baseLevel = this.flag ? 0 : 50;
            this.beautyLevel = this.flag ? 0 : 70;
        }

        public DecorateConfig() {
            // The public constructor delegates to the private one; the byte argument is not read.
            this((byte)0);
        }
    }
}
