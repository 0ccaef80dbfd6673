package com.sollanor.fuport.common.effectstg;

import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger2;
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
     * Shared static map with no locking; writers and readers must be on the same thread or
     * synchronize themselves.
     */
    public static HashMap<String, Long> effectIdMap;
    public static boolean loaded;
    /** Set by the filter migration when old effect records (or an app older than 300) are found. */
    public static boolean hasLegacyEffects;

    static {
        effectIdMap = new HashMap();
        loaded = false;
    }

    public static boolean isMakeupCategory(String paramString) {
        if ("lipstick".equals(paramString) || ("blusher".equals(paramString)) || ("eyebrows".equals(paramString)) || ("shadow".equals(paramString)) || ("eye shadow"
                .equals(paramString)) || ("eyeliner".equals(paramString)) || ("contacts".equals(paramString)) || ("hair coloring".equals(paramString))) {
            return true;
        }
        return false;
    }

    /**
     * A null id counts as makeup. Category names missing from the map resolve to -1, so an id of
     * -1 also matches.
     */
    public static boolean isMakeupId(Long paramLong) {
        if ((paramLong == null) || (paramLong.longValue() == getEffectId("blusher")) || (paramLong.longValue() == getEffectId("lipstick")) || (paramLong
                .longValue() == getEffectId("eyebrows")) || (paramLong.longValue() == getEffectId("eye shadow")) || (paramLong.longValue() == getEffectId("eyeliner")) || (paramLong
                .longValue() == getEffectId("contacts")) || (paramLong.longValue() == getEffectId("hair coloring")) || (paramLong.longValue() == getEffectId("shadow"))) {
            return true;
        }
        return false;
    }

    /**
     * Parses the ';'-joined list written by saveIds. Pieces that fail to parse become -1 in place
     * and are not dropped. For example "3;x;7" gives [3, -1, 7].
     */
    public static List<Long> getSavedIds() {
        List<Long> localList = new ArrayList();
        String str = SettingsStore.CameraPrefs.INSTANCE.getString(28);
        if (!TextUtils.isEmpty(str)) {
            String[] arr = str.split(";");
            int i = 0;
            int j = arr.length;
            while (i < j) {
                localList.add(DirUtils.safeParseLong(arr[i], -1L));
                i++;
            }
        }
        return localList;
    }

    /**
     * An empty list returns early without writing, so the previously saved value stays in place.
     * [3, 7] is stored as "3;7".
     */
    public static void saveIds(List<Long> paramList) {
        if (paramList.isEmpty()) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        while (i < paramList.size()) {
            stringBuilder.append(paramList.get(i));
            if (i != paramList.size() - 1) {
                stringBuilder.append(";");
            }
            i++;
        }
        SettingsStore.CameraPrefs.INSTANCE.setString(28, stringBuilder.toString());
    }

    public static void putEffectId(String paramString, long paramLong) {
        effectIdMap.put(paramString, Long.valueOf(paramLong));
    }

    public static long getEffectId(String paramString) {
        long l;
        if (effectIdMap.get(paramString) != null) {
            l = ((Long) effectIdMap.get(paramString)).longValue();
        } else {
            l = -1L;
        }
        return l;
    }

    /**
     * True only for the "beautify" category whose "<dir>/params" JSON has deformation.version
     * equal to 0. A missing file, a missing key, or a read or parse error gives false.
     */
    public static boolean isBeautifyVersionZero(String paramString1, String paramString2) {
        boolean bool = false;
        if (!"beautify".equals(paramString1)) {
            return bool;
        }
        paramString2 = paramString2 + "/params";
        File localFile = new File(paramString2);
        int i = 0;
        if (!localFile.exists()) {
            return bool;
        }
        try {
            // The FileInputStream is passed to readToString and is not closed here.
            JSONObject params = new JSONObject(FileUtils.readToString(new FileInputStream(localFile), false));
            JSONObject deformation = params.optJSONObject("deformation");
            i = -1;
            if (deformation != null) {
                i = deformation.optInt("version", -1);
            }
            if (i == 0) {
                bool = true;
            }
            return bool;
        } catch (IOException e) {
            Logger2.i("FilterUtil", "parse error:%s", new Object[]{e.getMessage()});
        } catch (JSONException e) {
            Logger2.i("FilterUtil", "json error:%s", new Object[]{e.getMessage()});
        }
        return bool;
    }

    public static String getFaceStyleName(int paramInt) {
        // When face styles are unsupported and the stored choice is 0, the input is ignored. Codes
        // other than 0 to 3 return "".
        if ((!FuCore.config.supportFaceStyles) && (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_chosen_face_style", 0) == 0)) {
            return "entirety_default";
        }
        String str = "";
        switch (paramInt) {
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

    /**
     * Returns null unless the comma-separated slider config contains the exact token "makeup".
     * Otherwise returns the stored level under key "<resourceId>filter_makeup", with 200 as the
     * fallback passed in.
     */
    public static Integer getMakeupFilterId(FilterInfo paramFilterInfo) {
        String str = paramFilterInfo.getSliderConfig();
        boolean bool = TextUtils.isEmpty(str);
        Integer localInteger = null;
        if (!bool) {
            String[] arr = str.split(",");
            int i = 0;
            for (; ; ) {
                int j = arr.length;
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
            str = paramFilterInfo.getResourceId() + "filter_makeup";
            localInteger = FilterStrengthManager.getInstance().getStrengthOrDefault(str, paramFilterInfo.getDetailType(), 200);
        }

        return localInteger;
    }

    public static boolean isSpecialType(int paramInt) {
        if ((6 == paramInt) || (7 == paramInt) || (19 == paramInt) || (11 == paramInt) || (10 == paramInt) || (8 == paramInt) || (9 == paramInt) || (12 == paramInt)) {
            return true;
        }
        return false;
    }
}
