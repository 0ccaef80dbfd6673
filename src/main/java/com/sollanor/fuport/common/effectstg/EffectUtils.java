/*
 * Static helpers around effect categories and settings. A static map from category name to effect
 * id, filled by putEffectId, backs getEffectId and the makeup-id test, and an unknown category
 * maps to -1. Saved ids round-trip through a semicolon-joined string stored under camera prefs key
 * 28. Other helpers read a beautify params file, pick a face-style name, look up a makeup filter
 * strength and test type codes.
 */
package com.sollanor.fuport.common.effectstg;

import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class EffectUtils {

    /**
     * A plain HashMap with no synchronization, shared by every caller.
     */
    public static HashMap<String, Long> effectIdMap;
    public static boolean loaded;
    /** Set by the filter migration when old effect records (or an app older than 300) are found. */
    public static boolean hasLegacyEffects;

    static {
        effectIdMap = new HashMap();
        loaded = false;
    }

    /**
     * Matches eight names; "skin", which MakeupNames lists, is not one of them.
     */
    public static boolean isMakeupCategory(String category) {
        if ("lipstick".equals(category) || ("blusher".equals(category)) || ("eyebrows".equals(category)) || ("shadow".equals(category)) || ("eye shadow"
                .equals(category)) || ("eyeliner".equals(category)) || ("contacts".equals(category)) || ("hair coloring".equals(category))) {
            return true;
        }
        return false;
    }

    /**
     * A null id counts as makeup. If any makeup category was never registered, its lookup gives
     * -1, so an id of -1 then also matches.
     */
    public static boolean isMakeupId(Long effectId) {
        if ((effectId == null) || (effectId.longValue() == getEffectId("blusher")) || (effectId.longValue() == getEffectId("lipstick")) || (effectId
                .longValue() == getEffectId("eyebrows")) || (effectId.longValue() == getEffectId("eye shadow")) || (effectId.longValue() == getEffectId("eyeliner")) || (effectId
                .longValue() == getEffectId("contacts")) || (effectId.longValue() == getEffectId("hair coloring")) || (effectId.longValue() == getEffectId("shadow"))) {
            return true;
        }
        return false;
    }

    public static List<Long> getSavedIds() {
        List<Long> ids = new ArrayList();
        String str = SettingsStore.CameraPrefs.INSTANCE.getString(28);
        if (!TextUtils.isEmpty(str)) {
            String[] arr = str.split(";");
            int i = 0;
            int j = arr.length;
            while (i < j) {
                // Parts are parsed with -1L as the fallback, so "3;x;5" gives three entries with
                // -1 in the middle instead of dropping the bad part.
                ids.add(DirUtils.safeParseLong(arr[i], -1L));
                i++;
            }
        }
        return ids;
    }

    public static void saveIds(List<Long> ids) {
        // An empty list leaves the stored string untouched, so this method cannot clear the saved
        // ids.
        if (ids.isEmpty()) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        // Joins with ';' and no trailing separator, e.g. [3, 5] becomes "3;5", which getSavedIds
        // splits back.
        while (i < ids.size()) {
            stringBuilder.append(ids.get(i));
            if (i != ids.size() - 1) {
                stringBuilder.append(";");
            }
            i++;
        }
        SettingsStore.CameraPrefs.INSTANCE.setString(28, stringBuilder.toString());
    }

    public static void putEffectId(String category, long effectId) {
        effectIdMap.put(category, Long.valueOf(effectId));
    }

    public static long getEffectId(String category) {
        long l;
        if (effectIdMap.get(category) != null) {
            l = effectIdMap.get(category).longValue();
        } else {
            l = -1L;
        }
        return l;
    }

    /**
     * True only for the beautify category when dir/params parses as JSON with deformation.version
     * equal to 0. A missing file, a missing key, a read error or bad JSON all give false.
     */
    public static boolean isBeautifyVersionZero(String category, String dir) {
        boolean bool = false;
        if (!"beautify".equals(category)) {
            return bool;
        }
        dir = dir + "/params";
        File paramsFile = new File(dir);
        int i = 0;
        if (!paramsFile.exists()) {
            return bool;
        }
        try {
            JSONObject params = new JSONObject(FileUtils.readToString(new FileInputStream(paramsFile), false));
            JSONObject deformation = params.optJSONObject("deformation");
            // -1 marks a missing deformation object or version key, so neither counts as version
            // 0.
            i = -1;
            if (deformation != null) {
                i = deformation.optInt("version", -1);
            }
            if (i == 0) {
                bool = true;
            }
            return bool;
        } catch (IOException e) {
            Logger.i("FilterUtil", "parse error:%s", new Object[]{e.getMessage()});
        } catch (JSONException e) {
            Logger.i("FilterUtil", "json error:%s", new Object[]{e.getMessage()});
        }
        return bool;
    }

    public static String getFaceStyleName(int faceStyle) {
        // When face styles are unsupported and the stored sys_chosen_face_style is 0, every input
        // gives entirety_default. Otherwise codes 0 to 3 map to names, and any other code returns
        // the empty string.
        if ((!FuCore.config.supportFaceStyles) && (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_chosen_face_style", 0) == 0)) {
            return "entirety_default";
        }
        String str = "";
        switch (faceStyle) {
            case 3:
                str = "entirety_old";
                break;
            case 2:
                str = "entirety_round";
                break;
            case 1:
                str = "entirety_longface";
                break;
            case 0:
                str = "entirety_natural";
        }
        return str;
    }

    public static Integer getMakeupFilterId(FilterInfo filterInfo) {
        String str = filterInfo.getSliderConfig();
        boolean bool = TextUtils.isEmpty(str);
        Integer strength = null;
        if (!bool) {
            // Tokens are compared exactly, so "light,makeup" matches but "light, makeup" does not,
            // because of the space.
            String[] arr = str.split(",");
            int i = 0;
            for (; ; ) {
                int j = arr.length;
                // Reset on every pass, so leaving the loop without a match leaves false.
                bool = false;
                if (i >= j) {
                    break;
                }
                if ("makeup".equals(arr[i])) {
                    bool = true;
                    break;
                }
                i++;
            }
        } else {
            bool = false;
        }

        if (bool) {
            // On a match the strength key is the resource id followed by filter_makeup, with 200
            // passed as the default; with no match the result stays null.
            str = filterInfo.getResourceId() + "filter_makeup";
            strength = FilterStrengthManager.getInstance().getStrengthOrDefault(str, filterInfo.getDetailType(), 200);
        }

        return strength;
    }

    public static boolean isSpecialType(int type) {
        // Eight codes qualify: 6 through 12, and 19.
        if ((6 == type) || (7 == type) || (19 == type) || (11 == type) || (10 == type) || (8 == type) || (9 == type) || (12 == type)) {
            return true;
        }
        return false;
    }
}
