/*
 * Loads a fixed set of face-shaping filter configs from app assets, plus a JSON list that maps
 * effect ids to one of those filters, and uses them to patch an effect's config. Each filter is
 * built from two assets: a fragment shader and a JSON parameter file. Both maps are filled once,
 * in the constructor, which reads FuCore.mContext, so that context must be set before the first
 * getInstance call. applyFaceCompat changes the given EffectConfig in place, either by replacing
 * its first face-filter option or by adding one. Asset and JSON errors are logged, not thrown, so
 * the maps can end up partly filled.
 */
package com.lemon.faceu.plugin.camera.misc;

import android.content.Context;
import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterConfigCodec;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionGroupConfig;
import com.lemon.faceu.openglfilter.gpuimage.filter.EffectConfig;
import com.lemon.faceu.openglfilter.gpuimage.filter.FaceFilterConfig;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.IoUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceLevelifyCompat {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static FaceLevelifyCompat instance = null;

    /**
     * Keyed by model name. A value is null when that filter's JSON failed to parse.
     */
    Map<String, FaceFilterConfig> faceFilters;
    /**
     * Effect id to model name, taken from the "data" array of levelify_compat_list.json.
     */
    Map<Long, String> effectModels;

    public static FaceLevelifyCompat getInstance() {
        if (instance == null) {
            synchronized (FaceLevelifyCompat.class) {
                if (instance == null) {
                    instance = new FaceLevelifyCompat();
                }
            }
        }
        return instance;
    }

    public FaceLevelifyCompat() {
        Context context = FuCore.mContext;
        faceFilters = new HashMap<>();
        effectModels = new HashMap<>();
        faceFilters.put("xianqi", loadFaceFilter(context, "xianqi", "xianqi.txt"));
        faceFilters.put("dajiaguixiu", loadFaceFilter(context, "dajiaguixiu", "dajiaguixiu.txt"));
        faceFilters.put("nvshen", loadFaceFilter(context, "nvshen", "nvshen.txt"));
        faceFilters.put("weizheng", loadFaceFilter(context, "weizheng", "weizheng.txt"));
        faceFilters.put("wanghong", loadFaceFilter(context, "wanghong", "wanghong.txt"));
        faceFilters.put("luoli", loadFaceFilter(context, "luoli", "luoli.txt"));
        faceFilters.put("ziran", loadFaceFilter(context, "ziran", "ziran.txt"));

        // Expected shape: {"data":[{"id":<long>,"model":"<name>"}, ...]}. A missing asset yields
        // "", which JSONObject rejects, leaving effectModels empty.
        String fileContent = readAssetFile(context, "levelify_compat_list.json");
        try {
            JSONObject jsonObj = new JSONObject(fileContent);
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); ++i) {
                jsonObj = jsonArray.getJSONObject(i);
                effectModels.put(jsonObj.getLong("id"), jsonObj.getString("model"));
            }
        } catch (JSONException e) {
            Logger.e("FaceLevelifyCompat", "can't parse white list, errMsg: " + e.getMessage());
        }
    }

    /**
     * Returns the same object it was given, changed in place only when the id is listed, its
     * filter loaded, and no option holds a DistortionGroupConfig with a non-empty paramName.
     */
    public final EffectConfig applyFaceCompat(long effectId, EffectConfig effectInfo) {
        if (!effectModels.containsKey(effectId)) {
            Logger.d("FaceLevelifyCompat", "effectId[%s] not in white list", effectId);
            return effectInfo;
        }
        // Null when the model name is not one of the seven loaded keys, or when that filter failed
        // to parse.
        FaceFilterConfig filter = faceFilters.get(effectModels.get(effectId));
        if (filter == null) {
            Logger.d("FaceLevelifyCompat", "can't find face for [%s]", effectModels.get(effectId));
            return effectInfo;
        }

        boolean hasParamFilter = false;
        Map.Entry<String, EffectConfig.Option> fallbackOpt = null;
        // One pass finds the first FaceFilterConfig option, in the options map's iteration order,
        // and whether any parameterized distortion is present.
        for (Map.Entry<String, EffectConfig.Option> opt : effectInfo.options.entrySet()) {
            Object value = opt.getValue().value;
            if (fallbackOpt == null && value instanceof FaceFilterConfig) {
                fallbackOpt = opt;
            }
            if (!hasParamFilter && value instanceof DistortionGroupConfig) {
                if (!TextUtils.isEmpty(((DistortionGroupConfig)value).paramName)) {
                    hasParamFilter = true;
                }
            }
        }

        // The loaded filter replaces the existing face filter's value. The option's key and label
        // are kept.
        if (!hasParamFilter && fallbackOpt != null) {
            fallbackOpt.getValue().value = filter;
        }

        // With no face filter to replace, a new optional option is added under the key "addbyalex"
        // and its label is shown first in a hint.
        if (!hasParamFilter && fallbackOpt == null) {
            EffectConfig.Option option = new EffectConfig.Option();
            option.label = "addbyalex";
            option.required = false;
            option.value = filter;
            option.key = "";
            effectInfo.options.put("addbyalex", option);

            // Only the first hint in the hints map's iteration order gets the label. With no
            // hints, the option is added but not shown in any hint.
            Iterator<EffectConfig.Hint> it = effectInfo.hints.values().iterator();

            if (it.hasNext()) {
                EffectConfig.Hint hint = it.next();
                hint.lines.add(0, "addbyalex");
            }
        }

        return effectInfo;
    }

    /**
     * fsPath names the shader asset and paramPath the JSON asset. Returns null if the JSON cannot
     * be parsed, including when the param asset is missing. A missing shader asset leaves an empty
     * fragmentShader.
     */
    private static FaceFilterConfig loadFaceFilter(Context context, String fsPath, String paramPath) {
        String fsContent = readAssetFile(context, fsPath);
        String fileContent = readAssetFile(context, paramPath);
        FaceFilterConfig filter = null;
        try {
            filter = FilterConfigCodec.parseShapeParams(new JSONObject(fileContent));
            filter.fragmentShader = fsContent;
        } catch (JSONException e) {
            Logger.e("FaceLevelifyCompat", "can't parse this content");
        }
        return filter;
    }

    /**
     * Returns "" if the asset cannot be opened, or whatever was read before the failure. Errors
     * are logged, never rethrown.
     */
    private static String readAssetFile(Context context, String filePath) {
        BufferedReader reader = null;
        InputStream in = null;
        // Reads in 1024-char chunks until read returns -1.
        char[] buffer = new char[1024];
        StringBuilder content = new StringBuilder();
        try {
            in = context.getResources().getAssets().open(filePath);
            // The reader uses the platform's default charset.
            reader = new BufferedReader(new InputStreamReader(in));
            int nread = 0;
            while ((nread = reader.read(buffer)) != -1) {
                content.append(buffer, 0, nread);
            }
        } catch (Exception e) {
            Logger.e("FaceLevelifyCompat", "read file failed, " + filePath + e.getMessage());
        } finally {
            // Only the stream is closed. The reader wraps it and holds no other resource.
            IoUtils.safeClose(in);
        }
        return content.toString();
    }
}
