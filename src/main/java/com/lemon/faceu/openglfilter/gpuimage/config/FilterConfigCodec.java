/*
 * Converts JSON effect descriptions into config objects and writes an EffectConfig back out as
 * JSON. The main entry, parseParamsFile, reads "params.txt" (or "params") from an effect directory
 * and hands the text to parseFilterConfig. That method sends each filter entry to a per-type
 * helper; the helpers for stickers, shape changes and distortions also load shader or parameter
 * files from "<dir>/<folder name>". The writing path runs the other way: toJson sends each option
 * to toStickerJson, toShapeJson, toMakeupJson or toDistortionJson, and each writes the keys its
 * parser reads. getParamType picks a numeric kind for a directory from the top-level keys of its
 * params file, or from the id when the directory has none.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

import android.content.res.AssetManager;
import android.graphics.PointF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lemon.faceu.openglfilter.gpuimage.distortion.RepresentParam;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfoRelative;
import com.lemon.faceu.openglfilter.gpuimage.deform.DeformConfig;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionGroupConfig;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.AlignedStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.FlaggedStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.ImageStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.NormalStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerConfig;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.filter.EffectConfig;
import com.lemon.faceu.openglfilter.gpuimage.filter.FaceFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.filter.GroupFactory;
import com.lemon.faceu.openglfilter.gpuimage.mask.MaskConfig;
import com.lemon.faceu.openglfilter.gpuimage.segment.SegmentStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.tips.TipsConfig;
import com.lm.components.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls share no state and can run in any order; each
 * parse builds new objects from just the text, JSON object or directory it is given.
 */
public final class FilterConfigCodec {

    /**
     * Builds a StickerConfig from a JSON object with a required "itemList" array. Only items of
     * type "D" and "V" are kept. Keys read with getX are required and throw JSONException when
     * missing, while optX keys fall back to defaults; for example, "count" defaults to 5 in
     * stickerType.
     */
    @NonNull
    public static StickerConfig parseStickers(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        StickerConfig stickers;
        JSONArray array;
        int i, ii;

        stickers = new StickerConfig();
        stickers.bgmPath = json.optString("audio");
        // enabled is true only when the top-level "looping" is exactly 1; a missing key reads as 0
        // and gives false.
        stickers.enabled = (json.optInt("looping") == 1) ? true : false;
        stickers.displayName = json.optString("tips");
        stickers.stickerType = json.optInt("count", 5);

        stickers.stickers = new ArrayList<>();
        // A missing "itemList" throws; an empty array gives an empty, non-null sticker list.
        array = json.getJSONArray("itemList");
        for (i = 0; i < array.length(); ++i) {
            JSONObject object;
            StickerInfo stickerInfo = null;
            object = array.getJSONObject(i);
            String type = object.getString("type");
            if ("D".equals(type)) {
                ImageStickerInfo stickerInfoDynamic;
                JSONArray alignIndex;
                stickerInfoDynamic = new ImageStickerInfo();

                // frameIndices gets one entry per element of "alignIndexLst", in order; for
                // example, [3, 7] gives a length-2 array.
                alignIndex = object.getJSONArray("alignIndexLst");
                stickerInfoDynamic.frameIndices = new int[alignIndex.length()];
                for (ii = 0; ii < alignIndex.length(); ++ii) {
                    stickerInfoDynamic.frameIndices[ii] = alignIndex.getInt(ii);
                }

                stickerInfoDynamic.frameWidth = object.getInt("alignX");
                stickerInfoDynamic.frameHeight = object.getInt("alignY");
                stickerInfoDynamic.scaleWidth = object.getInt("scaleWidth");
                stickerInfoDynamic.frameLimit = object.getInt("leftIndex");
                stickerInfoDynamic.frameDelay = object.getInt("rightIndex");
                // looping defaults to true when "convertTo3D" is absent, unlike the integer flags
                // around it, which default to false.
                stickerInfoDynamic.looping = object.optBoolean("convertTo3D", true);

                stickerInfo = stickerInfoDynamic;
            } else if ("V".equals(type)) {
                FlaggedStickerInfo videoFilter;
                videoFilter = new FlaggedStickerInfo();
                // mirrored is true only for a "showTop" value of 1; any other number gives false,
                // and a missing key throws.
                videoFilter.mirrored = (object.getInt("showTop") == 1) ? true : false;

                stickerInfo = videoFilter;
            } else {
                // Items of any other type, such as "C" or "A", are dropped without error, so the
                // result can hold fewer entries than "itemList".
                continue;
            }

            // These shared fields are read the same way for both kinds. Only "audio" and
            // "alignAudio" are optional; a missing "audio" gives an empty string.
            stickerInfo.width = object.getInt("width");
            stickerInfo.height = object.getInt("height");
            stickerInfo.priority = object.getInt("frames");
            stickerInfo.name = object.getString("folderName");
            stickerInfo.sortOrder = object.getInt("frameDuration");
            stickerInfo.gestureType = object.getInt("triggerType");
            stickerInfo.isLooping = (object.getInt("looping") == 1) ? true : false;
            stickerInfo.isMirrored = (object.getInt("showUtilFinish") == 1) ? true : false;
            stickerInfo.label = object.optString("audio");
            // As with the other flags, only the value 1 means true; a missing "alignAudio"
            // defaults to 0.
            stickerInfo.restartAudio = (object.optInt("alignAudio", 0) == 1) ? true : false; // record 1 as true
            // frameCount is set to 5 for every item here, whatever the item holds; parseSticker
            // reads it from "maxcount" instead.
            stickerInfo.frameCount = 5;

            stickers.stickers.add(stickerInfo);
        }

        return stickers;
    }

    /**
     * Reads a flat effect description: a float array from "params", resource names from "reslist",
     * the required "tips" and "soundPlayMode", an optional "audio", and the "disableEnvFilter"
     * flag. Array order is kept index for index.
     */
    @NonNull
    public static com.lemon.faceu.openglfilter.gpuimage.effect.EffectParams parseEffectParams(String content) throws JSONException {
        com.lemon.faceu.openglfilter.gpuimage.effect.EffectParams effect;
        JSONObject json;
        JSONArray array;
        int i;

        effect = new com.lemon.faceu.openglfilter.gpuimage.effect.EffectParams();

        json = new JSONObject(content);

        array = json.getJSONArray("params");
        effect.params = new float[array.length()];
        for (i = 0; i < array.length(); ++i) {
            // Each JSON number is narrowed from double to float, so 0.1 is stored as 0.1f.
            effect.params[i] = (float)array.getDouble(i);
        }

        array = json.getJSONArray("reslist");
        effect.resNames = new String[array.length()];
        for (i = 0; i < array.length(); ++i) {
            effect.resNames[i] = array.getString(i);
        }

        effect.tips = json.getString("tips");
        effect.soundPlayMode = json.getInt("soundPlayMode");
        effect.audio = json.optString("audio");
        // A missing "disableEnvFilter" reads as 0, so the flag is true only when the file holds
        // exactly 1.
        int disableEnvFilter = json.optInt("disableEnvFilter", 0);
        effect.disableEnvFilter = disableEnvFilter == 1;

        return effect;
    }

    /**
     * Builds a TipsConfig whose steps flatten the nested "pointIndexArray": each element of row i
     * becomes a Step with faceIndex i. Only the first "count" rows are used; for example, count 1
     * with [[4,5],[9]] gives the steps (0,4) and (0,5), and row 1 is ignored.
     */
    public static TipsConfig parsePointParams(String content) throws JSONException {
        TipsConfig pointParam;
        JSONObject json;
        JSONArray array;
        int i, j;

        pointParam = new TipsConfig();
        json = new JSONObject(content);

        pointParam.tips = json.getString("tips");
        // tipsType is read from "soundPlayMode" and defaults to 0; imagePath is read from "audio"
        // and defaults to an empty string.
        pointParam.tipsType = json.optInt("soundPlayMode");
        pointParam.imagePath = json.optString("audio");

        pointParam.angleCount = json.getInt("count");
        pointParam.steps = new ArrayList<TipsConfig.Step>();

        // The "reslist" names are kept in file order in tipImages; an empty array gives a
        // zero-length array.
        array = json.getJSONArray("reslist");
        pointParam.tipImages = new String[array.length()];
        for (i = 0; i < array.length(); ++i) {
            pointParam.tipImages[i] = array.getString(i);
        }

        JSONArray indexes = json.getJSONArray("pointIndexArray");
        for (i = 0; i < indexes.length(); ++i) {
            // Rows at or past angleCount are ignored, so a count of 0 or less gives an empty step
            // list even when rows are present.
            if (i >= pointParam.angleCount) {
                break;
            }
            array = indexes.getJSONArray(i);
            for (j = 0; j < array.length(); ++j) {
                TipsConfig.Step pointIndex;
                pointIndex = new TipsConfig.Step();
                pointIndex.faceIndex = i;
                pointIndex.pointIndex = array.getInt(j);
                pointParam.steps.add(pointIndex);
            }
        }

        return pointParam;
    }

    /**
     * Parses the main params document for the effect directory path. "filterlist" fills options
     * keyed by label, "sections" fills hints keyed by title, and "statemachine" fills stages keyed
     * by old section and then by trigger type. path is used for option keys and as the base for
     * the shader files the helpers read, so it must be the directory that holds the per-filter
     * folders.
     */
    private static EffectConfig parseFilterConfig(String path, String content) throws JSONException, IOException {
        JSONArray array;
        JSONObject json;
        int i, ii;
        EffectConfig config = new EffectConfig();

        json = new JSONObject(content);

        // basePath falls back to an empty string, and author to optString's own empty default.
        config.basePath = json.optString("selffilter", "");
        config.author = json.optString("faceModelName");

        array = json.getJSONArray("filterlist");
        config.options = new HashMap<>();
        JSONObject fili;
        EffectConfig.Option filterInfo;
        for (i = 0; i < array.length(); ++i) {
            fili = array.getJSONObject(i);
            filterInfo = new EffectConfig.Option();
            filterInfo.label = fili.getString("name");
            // The default key is "<path>/<name>"; the "dsticker" branch below replaces it with the
            // sticker's folder name.
            filterInfo.key = path + "/" + filterInfo.label;
            // required is true only when "reload" is exactly 1; a missing key counts as 0.
            filterInfo.required = (fili.optInt("reload", 0) == 1) ? true : false;

            String filterType;
            filterType = fili.getString("type");
            if ("dsticker".equals(filterType)) {
                JSONObject jStickerInfo;
                jStickerInfo = fili.getJSONObject("data");
                // For stickers the key uses the sticker's own "folderName", not the entry's
                // "name". For example, name "hat" with folderName "hat_v2" under "/fx" gives the
                // key "/fx/hat_v2".
                filterInfo.value = parseSticker(path, jStickerInfo);
                filterInfo.key = path + "/" + ((StickerInfo)filterInfo.value).name;
            } else if ("shapechange".equals(filterType)) {
                JSONObject dataObj;
                FaceFilterConfig shapeParams;
                File file;
                dataObj = fili.getJSONObject("data");
                // parseShapeParams returns shader file names; the following steps replace them
                // with file contents read from "<path>/<foldername>".
                shapeParams = parseShapeParams(dataObj);

                // The fragment file name defaults to "glsl" when the data has no "fragmentShader".
                // A missing file makes FileInputStream throw FileNotFoundException, which ends the
                // whole parse.
                file = new File(path + "/" + shapeParams.name, shapeParams.fragmentShader);
                shapeParams.fragmentShader = FileUtils.readToString(new FileInputStream(file), true);

                // The vertex shader is optional: with no name given, vertexShader keeps the empty
                // string from optString and no file is opened.
                if (!TextUtils.isEmpty(shapeParams.vertexShader)) {
                    file = new File(path + "/" + shapeParams.name, shapeParams.vertexShader);
                    shapeParams.vertexShader = FileUtils.readToString(new FileInputStream(file), true);
                }

                filterInfo.value = shapeParams;
            } else if ("makeup".equals(filterType)) {
                JSONObject dataObj;
                dataObj = fili.getJSONObject("data");
                // "makeup" and "advancedmakeup" both produce a DeformConfig. They differ in the
                // params subtype and in the required base-point count, 106 against 248.
                filterInfo.value = parseMakeup(dataObj);
            }
            else if ("advancedmakeup".equals(filterType)) {
                JSONObject dataObj;
                dataObj = fili.getJSONObject("data");
                filterInfo.value = parseAdvancedMakeup(dataObj);
            }
            else if("distortion".equals(filterType)){
                JSONObject dataObj = fili.getJSONObject("data");
                // Distortion data also receives path, because its steps load shader and represent
                // files from disk.
                filterInfo.value = parseDistortion(path, dataObj);
            }

            // An entry of an unlisted type is still stored, with a null value. An entry with a
            // label already present replaces the earlier one, so later filters win.
            config.options.put(filterInfo.label, filterInfo);
        }

        array = json.getJSONArray("sections");
        config.hints = new HashMap<>();
        JSONArray innerArray;
        EffectConfig.Hint section;
        for (i = 0; i < array.length(); ++i) {
            section = new EffectConfig.Hint();
            JSONObject sectionJson = array.getJSONObject(i);
            section.title = sectionJson.getString("sectionname");
            section.tips = sectionJson.getString("tips");
            // The section's "duration" is kept in level; toJson writes it back under the same key.
            section.level = sectionJson.getInt("duration");
            section.lines = new ArrayList<>();

            innerArray = sectionJson.getJSONArray("filterlist");
            for (ii = 0; ii < innerArray.length(); ++ii) {
                section.lines.add(innerArray.getString(ii));
            }

            // A repeated "sectionname" replaces the earlier hint, so only the last section with a
            // given name survives.
            config.hints.put(section.title, section);
        }

        // With lenientParsing off, a missing "statemachine" throws JSONException. With it on, a
        // missing or non-array value is treated as an empty array, which gives an empty stages
        // map.
        if (!com.lm.camerabase.utils.CameraFlags.lenientParsing) {
            array = json.getJSONArray("statemachine");
        } else {
            array = json.optJSONArray("statemachine");
            if (array == null) {
                array = new JSONArray();
            }
        }

        config.stages = new HashMap<>();
        JSONObject machine;
        Map<Integer, EffectConfig.Stage> machineMap;
        EffectConfig.Stage machineInfo;
        for (i = 0; i < array.length(); ++i) {
            machine = array.getJSONObject(i);
            String oldsection = machine.getString("oldsection");
            int triggerType = machine.getInt("triggerType");
            String newSection = machine.getString("newsection");
            // A transition without "sectionduration" gets a duration of 0.
            int duration = machine.optInt("sectionduration", 0);

            // Transitions are grouped by their source section. For example, ("a", trigger 1, "b")
            // and ("a", trigger 2, "c") give stages["a"] = {1→b, 2→c}. A repeated (oldsection,
            // triggerType) pair overwrites the earlier target.
            if (config.stages.containsKey(oldsection)) {
                machineMap = config.stages.get(oldsection);
            }
            else {
                machineMap = new HashMap<>();
                config.stages.put(oldsection, machineMap);
            }

            machineInfo = new EffectConfig.Stage();
            machineInfo.duration = duration;
            machineInfo.id = newSection;
            machineMap.put(triggerType, machineInfo);
        }

        int facetips = json.optInt("facetips", 1);
        // enabled is true when "facetips" is absent (default 1) or exactly 1, and false for any
        // other value.
        config.enabled = (facetips == 1) ? true : false;

        // "initsection" is required and is stored in description as the name of the starting
        // section.
        config.description = json.getString("initsection");
        config.detectFlags = json.optString("detectFlags");

        return config;
    }

    /**
     * Map iteration order is not kept, so the filter, section and transition arrays can come out
     * in any order. A makeup item stored from "advancedmakeup" data is written back with type
     * "advancedmakeup".
     */
    public static JSONObject toJson(EffectConfig config) throws JSONException {
        // Writes the same top-level keys that parseFilterConfig reads. An Option's key and the
        // effect directory are not written, because the parser rebuilds keys from the directory it
        // is given.
        JSONObject json = new JSONObject();

        json.put("selffilter", config.basePath);
        json.put("faceModelName", config.author);
        JSONArray array = new JSONArray();
        JSONObject jo;
        boolean hasSegment = false;
        // The type string is chosen from the runtime class of each option's value, in the order of
        // the checks below.
        for (Map.Entry<String, EffectConfig.Option> entry : config.options.entrySet()) {
            jo = new JSONObject();
            jo.put("name", entry.getValue().label);
            jo.put("reload", entry.getValue().required ? 1 : 0);
            if (entry.getValue().value instanceof StickerInfo) {
                jo.put("type", "dsticker");
            }
            else if (entry.getValue().value instanceof FaceFilterConfig) {
                jo.put("type", "shapechange");
            }
            else if(entry.getValue().value instanceof DeformConfig) {
                // A DeformConfig whose params are null, or of any other subtype, is written as
                // "makeup". Re-reading a null-params config as "makeup" still gives null params
                // when maxcount is 0.
                jo.put("type", ((DeformConfig) entry.getValue().value).params instanceof DeformConfig.ResourceDeformConfig
                        ? "advancedmakeup" : "makeup");
            } else if(entry.getValue().value instanceof DistortionGroupConfig) {
                jo.put("type", "distortion");
            } else if (entry.getValue().value == null) {
                // An unlisted type was parsed with no data. Any unlisted type reads back the same
                // way, so the entry is kept with an empty type and no data.
                jo.put("type", "");
            }

            // hasSegment turns true if any option holds a SegmentStickerInfo; it is checked after
            // the loop to decide whether to write "detectFlags".
            if (entry.getValue().value instanceof SegmentStickerInfo) {
                hasSegment = true;
            }

            // "data" is written only for the four known value kinds, so a null value yields an
            // entry with just a name, reload flag and empty type.
            if (entry.getValue().value instanceof FaceFilterConfig) {
                jo.put("data", toShapeJson((FaceFilterConfig) entry.getValue().value));
            }else if(entry.getValue().value instanceof DeformConfig){
                jo.put("data", toMakeupJson((DeformConfig) entry.getValue().value));
            }else if(entry.getValue().value instanceof DistortionGroupConfig){
                jo.put("data", toDistortionJson((DistortionGroupConfig) entry.getValue().value));
            } else if (entry.getValue().value instanceof StickerInfo) {
                jo.put("data", toStickerJson((StickerInfo)entry.getValue().value));
            }
            array.put(jo);
        }

        json.put("filterlist", array);
        array = new JSONArray();

        for (Map.Entry<String, EffectConfig.Hint> entry : config.hints.entrySet()) {
            jo = new JSONObject();
            jo.put("sectionname", entry.getValue().title);
            jo.put("tips", entry.getValue().tips);
            jo.put("duration", entry.getValue().level);

            JSONArray innerArray = new JSONArray();
            // Filter names inside a section keep their list order, unlike the sections themselves.
            for (int i = 0; i < entry.getValue().lines.size(); ++i) {
                innerArray.put(entry.getValue().lines.get(i));
            }
            jo.put("filterlist", innerArray);

            array.put(jo);
        }
        json.put("sections", array);

        array = new JSONArray();
        Map<Integer, EffectConfig.Stage> machineMap;
        // This flattens the two-level stages map back into one statemachine element per (source
        // section, trigger) pair, the reverse of the grouping done when parsing.
        for (Map.Entry<String, Map<Integer, EffectConfig.Stage>> entry : config.stages.entrySet()) {
            machineMap = entry.getValue();
            for (Map.Entry<Integer, EffectConfig.Stage> machineEntry : machineMap.entrySet()) {
                JSONObject machineJo = new JSONObject();
                machineJo.put("oldsection", entry.getKey());
                machineJo.put("triggerType", machineEntry.getKey());
                machineJo.put("newsection", machineEntry.getValue().id);
                machineJo.put("sectionduration", machineEntry.getValue().duration);
                array.put(machineJo);
            }
        }
        json.put("statemachine", array);

        json.put("initsection", config.description);

        // Writes 1 or 0, which the parser maps back to the same boolean.
        json.put("facetips", config.enabled ? 1 : 0);

        // "detectFlags" is written only as "seg_background" and only when a segment sticker was
        // seen; otherwise config.detectFlags is not written.
        if (hasSegment) {
            json.put("detectFlags", "seg_background");
        }

        return json;
    }

    /**
     * Writes a DeformConfig in the "triangles" layout that parseMakeup and parseAdvancedMakeup
     * read, with "resloadtype", "foldername" and "maxcount" at the top level.
     */
    private static JSONObject toMakeupJson(DeformConfig advanceMakeup) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("resloadtype", advanceMakeup.mode);
        json.put("foldername", advanceMakeup.name);
        json.put("maxcount", advanceMakeup.maxFaces);

        JSONArray jsonArray = new JSONArray();
        // Only makeupItem is serialized, as the single entry of "triangles". A maxcount of 0
        // leaves no item, and "triangles" is written empty.
        if (advanceMakeup.params == null) {
            json.put("triangles", jsonArray);
            return json;
        }
        DeformConfig.DeformParams backAlpha = advanceMakeup.params;
        JSONObject jo = new JSONObject();
        JSONArray innerArray;
        int i;
        // A ShapeConfig writes "frames" and "frameDuration" and no "res". On reading, the absence
        // of "res" is what makes parseMakeup build a ShapeConfig again; the other two subtypes
        // write "res".
        if (backAlpha instanceof DeformConfig.ShapeConfig) {
            jo.put("frames", ((DeformConfig.ShapeConfig) backAlpha).sizeX);
            jo.put("frameDuration", ((DeformConfig.ShapeConfig) backAlpha).sizeY);
        } else if (backAlpha instanceof DeformConfig.ResourceDeformConfig) {
            jo.put("res", ((DeformConfig.ResourceDeformConfig) backAlpha).resourceName);
        } else {
            jo.put("res", ((DeformConfig.ImageDeformConfig) backAlpha).resourceName);
        }

        innerArray = new JSONArray();
        for (i = 0; i < backAlpha.pointIndices.length; ++i) {
            innerArray.put(backAlpha.pointIndices[i]);
        }
        jo.put("vertexIndexes", innerArray);

        innerArray = new JSONArray();
        // Each WarpRule becomes five values in the order start, pivot, pivot weight, target,
        // target weight, so the array length is a multiple of 5 as the parsers check. Two rules
        // give ten values.
        for (i = 0; i < backAlpha.warpRules.length; ++i) {
            DeformConfig.WarpRule faceOffset = backAlpha.warpRules[i];
            innerArray.put(faceOffset.startIndex);
            innerArray.put(faceOffset.pivotIndex);
            innerArray.put(faceOffset.pivotWeight);
            innerArray.put(faceOffset.targetIndex);
            innerArray.put(faceOffset.targetWeight);
        }
        jo.put("facePointOffset", innerArray);

        innerArray = new JSONArray();
        // All base points are written: 106 for "makeup" (212 values) and 248 for "advancedmakeup"
        // (496 values), as the parsers require.
        for (i = 0; i < backAlpha.basePoints.length; ++i) {
            // Each point becomes an x value followed by a y value, the pair order the parsers read
            // back with indices i*2 and i*2+1.
            PointF point = backAlpha.basePoints[i];
            innerArray.put(point.x);
            innerArray.put(point.y);
        }
        jo.put("resFacePoints", innerArray);

        // inheritoffset is written as 1 or 0, and the parsers treat only 1 as true.
        jo.put("inheritoffset", backAlpha.useWarped? 1: 0);
        jsonArray.put(jo);
        json.put("triangles", jsonArray);

        return json;
    }

    /**
     * Writes a DistortionGroupConfig. A single step goes in the flat form, with the step fields at
     * the top level, which parseDistortion reads when "steps" is absent. Two or more steps go in a
     * "steps" array. An empty step list writes only "faceModelName" and "foldername". The group
     * path is not written.
     */
    private static JSONObject toDistortionJson(DistortionGroupConfig advanceMakeup) throws JSONException {

        JSONObject json = new JSONObject();
        json.put("faceModelName", advanceMakeup.paramName);
        json.put("foldername", advanceMakeup.name);

        List<DistortionConfig> steps = advanceMakeup.distortionConfigs;

        if(steps.size() == 1){
            DistortionConfig step = steps.get(0);
            // In the flat form the group and its one step share a single "foldername" key, so the
            // step's name overwrites the group name written above, just as the parser uses one
            // value for both.
            json.put("foldername", step.name);
            json.put("vertexShader", step.landmarkPath);
            json.put("fragmentShader", step.maskPath);
            json.put("represent", step.representFileName);

            JSONArray jsonArrayRes= new JSONArray();
            for (int k = 0; k < step.imageNames.size(); k++) {
                jsonArrayRes.put(step.imageNames.get(k));
            }
            json.put("reslist", jsonArrayRes);
        } else if(steps.size()>1){

            JSONArray jsonArraySteps = new JSONArray();

            for (DistortionConfig step : steps) {
                JSONObject jstep = new JSONObject();
                jstep.put("foldername",step.name);
                jstep.put("vertexShader", step.landmarkPath);
                jstep.put("fragmentShader", step.maskPath);
                jstep.put("represent", step.representFileName);

                JSONArray jsonArrayRes= new JSONArray();
                for (int k = 0; k < step.imageNames.size(); k++) {
                    jsonArrayRes.put(step.imageNames.get(k));
                }
                jstep.put("reslist", jsonArrayRes);

                jsonArraySteps.put(jstep);
            }

            json.put("steps",jsonArraySteps);
        }

        return json;
    }


    /**
     * Writes one sticker as JSON, using the same type letters parseSticker reads ("D", "V", "C",
     * "A", "B", "H") and the type-specific keys for each, followed by the fields common to all
     * stickers.
     */
    private static JSONObject toStickerJson(StickerInfo sticker) throws JSONException {
        JSONObject json = new JSONObject();

        if (sticker instanceof ImageStickerInfo) {
            json.put("type", "D");
            ImageStickerInfo dynamicSticker = (ImageStickerInfo)sticker;
            JSONArray alignArray = new JSONArray();
            for (int i = 0; i < dynamicSticker.frameIndices.length; ++i) {
                alignArray.put(dynamicSticker.frameIndices[i]);
            }
            json.put("alignIndexLst", alignArray);
            json.put("alignX", dynamicSticker.frameWidth);
            json.put("alignY", dynamicSticker.frameHeight);
            json.put("scaleWidth", dynamicSticker.scaleWidth);
            json.put("leftIndex", dynamicSticker.frameLimit);
            json.put("rightIndex", dynamicSticker.frameDelay);
        }
        else if (sticker instanceof FlaggedStickerInfo) {
            FlaggedStickerInfo vd = (FlaggedStickerInfo)sticker;
            json.put("type", "V");
            // showTop is written as the string "1" or "0", not as a number; on reading,
            // parseSticker uses getInt, which in Android's org.json converts numeric strings.
            json.put("showTop", vd.mirrored ? "1" : "0");
        }
        else if (sticker instanceof NormalStickerInfo) {
            json.put("type", "C");
        }
        else if (sticker instanceof StickerInfoRelative) {
            json.put("type", "A");
            StickerInfoRelative amim = (StickerInfoRelative)sticker;

            JSONObject layoutObj = new JSONObject();

            JSONObject posObj;
            posObj = new JSONObject();
            posObj.put("horizOffset", amim.offsetX);
            posObj.put("vertOffset", amim.offsetY);
            // The codes 1, 2 and 3 map to left, right and center. Any other value, including the 7
            // that parseSticker assigns to unknown strings, is written as "stretch", which reads
            // back as 7.
            if (amim.horizLayout == 1) {
                posObj.put("horiz", "left");
            }
            else if (amim.horizLayout == 2) {
                posObj.put("horiz", "right");
            }
            else if (amim.horizLayout == 3) {
                posObj.put("horiz", "center");
            }
            else {
                posObj.put("horiz", "stretch");
            }
            // Vertical codes 4, 5 and 6 map to top, bottom and middle; every other code is written
            // as "stretch".
            if (amim.vertLayout == 4) {
                posObj.put("vert", "top");
            }
            else if (amim.vertLayout == 5) {
                posObj.put("vert", "bottom");
            }
            else if (amim.vertLayout == 6) {
                posObj.put("vert", "middle");
            }
            else {
                posObj.put("vert", "stretch");
            }

            JSONObject anchorObj;
            anchorObj = new JSONObject();
            anchorObj.put("x", amim.anchorX);
            anchorObj.put("y", amim.anchorY);

            layoutObj.put("pos", posObj);
            layoutObj.put("anchor", anchorObj);

            JSONArray ratioArray = new JSONArray();
            // framePaths goes out under "hiddenRatios", including any entry that parseSticker
            // appended while reading.
            for (String hr : amim.framePaths) {
                ratioArray.put(hr);
            }

            layoutObj.put("hiddenRatios", ratioArray);

            // The scale object is written only when scale is positive. anchorType 1 becomes
            // "width" and any other value becomes "height"; a scale of 0 or less omits the object,
            // and parseSticker then leaves both fields unset.
            if (amim.scale > 0) {
                JSONObject scaleObj;
                scaleObj = new JSONObject();
                scaleObj.put("ref",  (amim.anchorType == 1) ? "width" : "height");
                scaleObj.put("val", amim.scale);

                layoutObj.put("scale", scaleObj);
            }

            json.put("layout", layoutObj);
        }
        else if (sticker instanceof SegmentStickerInfo) {
            json.put("type", "B");
        }
        else if (sticker instanceof AlignedStickerInfo) {
            json.put("type", "H");
            AlignedStickerInfo hand = (AlignedStickerInfo)sticker;
            // Hand-aligned stickers keep their anchor strings verbatim, so the "horiz" and "vert"
            // values are written unchanged.
            json.put("scaleWidth", hand.scaleWidth);

            JSONObject posObj = new JSONObject();
            posObj.put("horizOffset", hand.offsetX);
            posObj.put("vertOffset", hand.offsetY);
            posObj.put("horiz", hand.horizontalAnchor);
            posObj.put("vert", hand.verticalAnchor);

            JSONObject anchorObj = new JSONObject();
            anchorObj.put("x", hand.pivotX);
            anchorObj.put("y", hand.pivotY);

            JSONObject layoutObj = new JSONObject();
            layoutObj.put("pos", posObj);
            layoutObj.put("anchor", anchorObj);
            json.put("layout", layoutObj);
        }

        // Shader text held in dataPath and iconPath is not written. frameCount goes out as
        // "maxcount", which parseSticker requires.
        json.put("width", sticker.width);
        json.put("height", sticker.height);
        json.put("frames", sticker.priority);
        json.put("folderName", sticker.name);
        json.put("frameDuration", sticker.sortOrder);
        json.put("triggerType", sticker.gestureType);
        json.put("looping", sticker.isLooping ? 1 : 0);
        json.put("showUtilFinish", sticker.isMirrored ? 1 : 0);
        json.put("audio", sticker.label);
        json.put("alignAudio", sticker.restartAudio ? 1 : 0);
        json.put("maxcount", sticker.frameCount);

        return json;
    }

    /**
     * Writes a FaceFilterConfig in the layout parseShapeParams reads. The shader names are not
     * written, because after parseFilterConfig those fields hold shader text.
     */
    private static JSONObject toShapeJson(FaceFilterConfig shapeChange) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("foldername", shapeChange.name);
        json.put("maxcount", shapeChange.angleCount);
        json.put("resloadtype", shapeChange.mode);
        json.put("audio", shapeChange.resourcePath);
        json.put("soundPlayMode", shapeChange.stopOnTrigger);
        json.put("triggerType", shapeChange.triggerType);

        // size ends as the largest Region.index, or 0 when there are no regions.
        int size = 0;
        for (int i = 0; i < shapeChange.locations.size(); ++i) {
            if (size < shapeChange.locations.get(i).index) {
                size = shapeChange.locations.get(i).index;
            }
        }

        JSONArray jsonArray = new JSONArray();
        // Regions are regrouped into one inner array per index from 0 to the largest. For example,
        // (0,4),(0,5),(2,9) gives [[4,5],[],[9]], and no regions at all gives [[]] because the
        // loop runs once for index 0.
        for (int i = 0; i <= size; ++i) {
            JSONArray array = new JSONArray();
            for (int j = 0; j < shapeChange.locations.size(); ++j) {
                if (shapeChange.locations.get(j).index == i) {
                    array.put(shapeChange.locations.get(j).value);
                }
            }

            jsonArray.put(array);
        }
        json.put("pointindexarray", jsonArray);

        jsonArray = new JSONArray();
        // Exactly eight "timeparam" values are written, so animCurve must hold at least eight
        // entries or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 8; ++i) {
            jsonArray.put(shapeChange.animCurve[i]);
        }
        json.put("timeparam", jsonArray);

        jsonArray = new JSONArray();
        for (int i = 0; i < shapeChange.textureNames.size(); ++i) {
            jsonArray.put(shapeChange.textureNames.get(i));
        }
        json.put("reslist", jsonArray);

        // "levels" is written only when parameterRange is set, matching its optional read in
        // parseShapeParams.
        if (shapeChange.parameterRange != null) {
            jsonArray = new JSONArray();
            for (int i = 0; i < shapeChange.parameterRange.length; ++i) {
                jsonArray.put(shapeChange.parameterRange[i]);
            }
            json.put("levels", jsonArray);
        }

        return json;
    }
    /**
     * Prefers "params.txt" and falls back to "params". If neither exists, FileInputStream throws
     * FileNotFoundException. dir is passed on as the base path for every per-filter folder.
     */
    public static EffectConfig parseParamsFile(String dir) throws IOException, JSONException {
        File paramsFile = new File(dir, "params.txt");
        if(!paramsFile.exists()) {
            paramsFile = new File(dir, "params");
        }
        String content = FileUtils.readToString(new FileInputStream(paramsFile), false);

        return parseFilterConfig(dir, content);
    }

    /**
     * Parses mask items from the required "itemlist". Each key read with getJSONArray or getString
     * is required, and a missing one throws JSONException for the whole template.
     */
    public static MaskConfig parseTemplateConfig(String content) throws JSONException {
        MaskConfig templateInfo = new MaskConfig();
        int i, ii;
        JSONObject json = new JSONObject(content);
        templateInfo.items = new ArrayList<>();
        templateInfo.tips = json.getString("tips");

        JSONArray itemlist = json.getJSONArray("itemlist");
        for (i = 0; i < itemlist.length(); ++i) {
            MaskConfig.MaskItem info = new MaskConfig.MaskItem();
            JSONObject itemJson = itemlist.getJSONObject(i);
            info.resourceName = itemJson.getString("resname");

            JSONArray vertexIdx = itemJson.getJSONArray("vertexidx");
            info.pointIndices = new int[vertexIdx.length()];
            for (ii = 0; ii < vertexIdx.length(); ++ii) {
                info.pointIndices[ii] = vertexIdx.getInt(ii);
            }

            JSONArray facePointsKey = itemJson.getJSONArray("resFacePointsKey");
            info.extraIndices = new int[facePointsKey.length()];
            for (ii = 0; ii < facePointsKey.length(); ++ii) {
                info.extraIndices[ii] = facePointsKey.getInt(ii);
            }

            JSONArray facePointsValue = itemJson.getJSONArray("resFacePointsValue");
            // The flat value array is read as x,y pairs; an odd length drops the last value, so
            // five values give two points.
            info.extraOffsets = new PointF[facePointsValue.length() / 2];
            for (ii = 0; ii < info.extraOffsets.length; ++ii) {
                info.extraOffsets[ii] = new PointF();
                info.extraOffsets[ii].x = (float) facePointsValue.getDouble(ii * 2);
                info.extraOffsets[ii].y = (float) facePointsValue.getDouble(ii * 2 + 1);
            }

            JSONArray scaleIdx = itemJson.getJSONArray("scaleIdx");
            // Only the first two "scaleIdx" values are used. Fewer than two throws JSONException,
            // and any extra values are ignored.
            info.anchorIndices = new int[2];
            info.anchorIndices[0] = scaleIdx.getInt(0);
            info.anchorIndices[1] = scaleIdx.getInt(1);

            JSONArray baselineIdx = itemJson.getJSONArray("baselineIdx");
            info.sourceIndices = new int[baselineIdx.length()];
            for (ii = 0; ii < baselineIdx.length(); ++ii) {
                info.sourceIndices[ii] = baselineIdx.getInt(ii);
            }

            JSONArray fakePosScale = itemJson.getJSONArray("fakePosScaleRatio");
            // Read as x,y pairs in the same way as "resFacePointsValue" above.
            info.offsets = new PointF[fakePosScale.length() / 2];
            for (ii = 0; ii < info.offsets.length; ++ii) {
                info.offsets[ii] = new PointF();
                info.offsets[ii].x = (float) fakePosScale.getDouble(ii * 2);
                info.offsets[ii].y = (float) fakePosScale.getDouble(ii * 2 + 1);
            }

            templateInfo.items.add(info);
        }

        return templateInfo;
    }

    /**
     * Reads shape-change data. vertexShader and fragmentShader hold file names here, defaulting to
     * an empty string and "glsl"; parseFilterConfig then replaces them with file contents. Every
     * other key except "levels" is required.
     */
    public static FaceFilterConfig parseShapeParams(JSONObject json) throws JSONException {
        int i, j;

        FaceFilterConfig shapeChange;
        shapeChange = new FaceFilterConfig();
        shapeChange.name = json.getString("foldername");
        shapeChange.angleCount = json.getInt("maxcount");
        shapeChange.mode = json.getInt("resloadtype");
        shapeChange.resourcePath = json.getString("audio");
        shapeChange.stopOnTrigger = json.getInt("soundPlayMode");
        shapeChange.triggerType = json.getInt("triggerType");
        shapeChange.vertexShader = json.optString("vertexShader");
        shapeChange.fragmentShader = json.optString("fragmentShader", "glsl");

        shapeChange.locations = new ArrayList<>();
        JSONArray indexes = json.getJSONArray("pointindexarray");
        // Row i of "pointindexarray" becomes Regions with index i. For example, [[4,5],[],[9]]
        // gives (0,4),(0,5),(2,9); an empty row adds nothing but still moves the index along.
        for (i = 0; i < indexes.length(); ++i) {
            JSONArray array;
            array = indexes.getJSONArray(i);
            for (j = 0; j < array.length(); ++j) {
                FaceFilterConfig.Region pointIndex = new FaceFilterConfig.Region();
                pointIndex.index = i;
                pointIndex.value = array.getInt(j);
                shapeChange.locations.add(pointIndex);
            }
        }

        shapeChange.animCurve = new float[8];
        JSONArray params;
        params = json.getJSONArray("timeparam");
        // At least eight "timeparam" values are required, since getDouble throws JSONException
        // past the end; values after the eighth are ignored.
        for (i = 0; i < 8; ++i) {
            shapeChange.animCurve[i] = (float) params.getDouble(i);
        }

        JSONArray reslist = json.getJSONArray("reslist");
        shapeChange.textureNames = new ArrayList<>();
        for (i = 0; i < reslist.length(); ++i) {
            shapeChange.textureNames.add(reslist.getString(i));
        }

        // Without "levels", parameterRange is not assigned, and toShapeJson then leaves that key
        // out.
        JSONArray levels = json.optJSONArray("levels");
        if (levels != null) {
            shapeChange.parameterRange = new float[levels.length()];
            for (i = 0; i < levels.length(); ++i) {
                shapeChange.parameterRange[i] = (float)levels.getDouble(i);
            }
        }

        return shapeChange;
    }

    /**
     * Builds one sticker from a "dsticker" entry's data. It picks the subclass by type letter,
     * reads the fields common to all stickers, and then loads shader text from
     * "<path>/<folderName>".
     */
    private static StickerInfo parseSticker(String path, JSONObject json) throws JSONException, IOException {
        int i;
        StickerInfo stickerInfo = null;
        String type = json.getString("type");
        if ("D".equals(type)) {
            ImageStickerInfo stickerInfoDynamic;
            JSONArray alignIndex;
            stickerInfoDynamic = new ImageStickerInfo();

            alignIndex = json.getJSONArray("alignIndexLst");
            stickerInfoDynamic.frameIndices = new int[alignIndex.length()];
            for (i = 0; i < alignIndex.length(); ++i) {
                stickerInfoDynamic.frameIndices[i] = alignIndex.getInt(i);
            }

            stickerInfoDynamic.frameWidth = json.getInt("alignX");
            stickerInfoDynamic.frameHeight = json.getInt("alignY");
            stickerInfoDynamic.scaleWidth = json.getInt("scaleWidth");
            stickerInfoDynamic.frameLimit = json.getInt("leftIndex");
            stickerInfoDynamic.frameDelay = json.getInt("rightIndex");
            stickerInfoDynamic.looping = json.optBoolean("convertTo3D", true);

            stickerInfo = stickerInfoDynamic;
        } else if ("V".equals(type)) {
            FlaggedStickerInfo videoFilter;
            videoFilter = new FlaggedStickerInfo();
            videoFilter.mirrored = (json.getInt("showTop") == 1) ? true : false;

            stickerInfo = videoFilter;
        } else if ("C".equals(type)) {
            stickerInfo = new NormalStickerInfo();
        } else if ("A".equals(type)) {
            StickerInfoRelative amim;
            amim = new StickerInfoRelative();

            JSONObject layoutObj;
            layoutObj = json.getJSONObject("layout");

            JSONObject posObj;
            JSONArray array;
            posObj = layoutObj.getJSONObject("pos");

            String horiz = posObj.getString("horiz");
            String vert = posObj.getString("vert");
            // Strings other than "left", "right" and "center" ("stretch" among them) map to 7;
            // toStickerJson writes 7 back as "stretch".
            if ("left".equals(horiz)) {
                amim.horizLayout = 1;
            } else if ("right".equals(horiz)) {
                amim.horizLayout = 2;
            } else if ("center".equals(horiz)) {
                amim.horizLayout = 3;
            } else {
                amim.horizLayout = 7;
            }

            if ("top".equals(vert)) {
                amim.vertLayout = 4;
            } else if ("bottom".equals(vert)) {
                amim.vertLayout = 5;
            }else if ("middle".equals(vert)) {
                amim.vertLayout = 6;
            }else {
                amim.vertLayout = 7;
            }

            // The offsets are required here even though the alignment strings may be anything.
            amim.offsetX = (float) posObj.getDouble("horizOffset");
            amim.offsetY = (float)posObj.getDouble("vertOffset");

            JSONObject anchorObj;
            anchorObj = layoutObj.getJSONObject("anchor");

            if (anchorObj != null) {
                amim.anchorX = (float)anchorObj.getDouble("x");
                amim.anchorY = (float)anchorObj.getDouble("y");
            }

            amim.framePaths = new ArrayList<>();
            array = layoutObj.getJSONArray("hiddenRatios");
            for (i = 0; i < array.length(); ++i) {
                amim.framePaths.add(array.getString(i));
            }

            // A list with fewer than three entries that contains "F169" gets "F199" appended. For
            // example, ["F169"] becomes ["F169", "F199"], while a list of three or more is left as
            // it is.
            if (amim.framePaths.size() < 3 && amim.framePaths.contains("F169")) {
                amim.framePaths.add("F199");
            }

            JSONObject scaleObj;
            scaleObj = layoutObj.optJSONObject("scale");
            if (scaleObj != null) {
                // anchorType is 1 only when "ref" is "width"; any other string gives 2. Without a
                // "scale" object, neither anchorType nor scale is assigned.
                if ("width".equals(scaleObj.getString("ref"))) {
                    amim.anchorType = 1;
                } else {
                    amim.anchorType = 2;
                }

                amim.scale = (float)scaleObj.getDouble("val");
            }

            stickerInfo = amim;
        } else if ("B".equals(type)) {
            stickerInfo = new SegmentStickerInfo();
        } else if ("H".equals(type)) {
            AlignedStickerInfo amim;
            amim = new AlignedStickerInfo();

            amim.scaleWidth = json.getInt("scaleWidth");
            JSONObject layoutObj;
            layoutObj = json.getJSONObject("layout");

            JSONObject posObj;
            posObj = layoutObj.getJSONObject("pos");

            amim.offsetY = (float)posObj.getDouble("vertOffset");
            amim.offsetX = (float)posObj.getDouble("horizOffset");
            amim.horizontalAnchor = posObj.getString("horiz");
            amim.verticalAnchor = posObj.getString("vert");

            JSONObject anchorObj;
            anchorObj = layoutObj.getJSONObject("anchor");
            amim.pivotX = (float)anchorObj.getDouble("x");
            amim.pivotY = (float)anchorObj.getDouble("y");

            stickerInfo = amim;
        }

        stickerInfo.width = json.getInt("width");
        stickerInfo.height = json.getInt("height");
        stickerInfo.priority = json.getInt("frames");
        stickerInfo.name = json.getString("folderName");
        stickerInfo.sortOrder = json.getInt("frameDuration");
        stickerInfo.gestureType = json.getInt("triggerType");
        stickerInfo.isLooping = (json.getInt("looping") == 1) ? true : false;
        stickerInfo.isMirrored = (json.getInt("showUtilFinish") == 1) ? true : false;
        stickerInfo.label = json.optString("audio");
        stickerInfo.restartAudio = (json.optInt("alignAudio", 0) == 1) ? true : false;
        // Unlike parseStickers, frameCount comes from the required "maxcount".
        stickerInfo.frameCount = json.getInt("maxcount");

        // The vertex shader is read into dataPath only when a name is given, and a named but
        // missing file throws. The fragment shader name defaults to "glsl" and is read into
        // iconPath only if that file exists, so a missing one leaves iconPath unset.
        String vertexshader = json.optString("vertexShader");
        String fragmentshader  = json.optString("fragmentShader", "glsl");
        if (!TextUtils.isEmpty(vertexshader)) {
            File file = new File(path + "/" + stickerInfo.name, vertexshader);
            stickerInfo.dataPath = FileUtils.readToString(new FileInputStream(file), false);
        }

        File file = new File(path + "/" + stickerInfo.name, fragmentshader);
        if(file.exists()) {
            stickerInfo.iconPath = FileUtils.readToString(new FileInputStream(file), false);
        }


        return stickerInfo;
    }

    /**
     * Reads "makeup" data. When maxcount is 0 or less, params stays unset and "triangles", though
     * required, is not looked into. Otherwise only the first triangle object is used, and the
     * presence of "res" chooses ImageDeformConfig over ShapeConfig.
     */
    private static DeformConfig parseMakeup(JSONObject json) throws IOException, JSONException {

        int i;
        DeformConfig advanceMakeup = new DeformConfig();
        DeformConfig.DeformParams makeup;
        advanceMakeup.mode = json.getInt("resloadtype");
        advanceMakeup.name = json.getString("foldername");
        advanceMakeup.maxFaces = json.getInt("maxcount");

        JSONArray triangles = json.getJSONArray("triangles");
        if (advanceMakeup.maxFaces > 0) {
            JSONObject jo;
            JSONArray innerArray;
            jo = triangles.getJSONObject(0);
            if (!jo.has("res")) {
                DeformConfig.ShapeConfig anim = new DeformConfig.ShapeConfig();
                makeup = anim;
                anim.sizeX = jo.getInt("frames");
                anim.sizeY = jo.getInt("frameDuration");
            } else {
                DeformConfig.ImageDeformConfig backAlpha = new DeformConfig.ImageDeformConfig();
                makeup = backAlpha;
                backAlpha.resourceName = jo.getString("res");

            }

            innerArray = jo.getJSONArray("vertexIndexes");
            makeup.pointIndices = new int[innerArray.length()];
            for (i = 0; i < innerArray.length(); ++i) {
                makeup.pointIndices[i] = innerArray.getInt(i);
            }

            innerArray = jo.optJSONArray("facePointOffset");
            if (innerArray != null) {
                // "facePointOffset" is optional and gives an empty rule array when absent. Its
                // length must be a multiple of 5: ten values give two rules, and seven values
                // throw.
                if (innerArray.length() % 5 != 0) {
                    throw new JSONException("facePointOffset is not multiple of 5");
                }

                DeformConfig.WarpRule faceOffset;
                makeup.warpRules = new DeformConfig.WarpRule[innerArray.length() / 5];
                for (i = 0; i < makeup.warpRules.length; ++i) {
                    faceOffset = new DeformConfig.WarpRule();
                    faceOffset.startIndex = innerArray.getInt(i * 5);
                    faceOffset.pivotIndex = innerArray.getInt(i * 5 + 1);
                    faceOffset.pivotWeight = (float) innerArray.getDouble(i * 5 + 2);
                    faceOffset.targetIndex = innerArray.getInt(i * 5 + 3);
                    faceOffset.targetWeight = (float) innerArray.getDouble(i * 5 + 4);
                    makeup.warpRules[i] = faceOffset;
                }
            } else {
                makeup.warpRules = new DeformConfig.WarpRule[0];
            }
            innerArray = jo.getJSONArray("resFacePoints"); //base face points
            // Exactly 212 values are accepted, read as 106 x,y pairs; any other length throws.
            if (innerArray.length() != 212) {
                throw new JSONException("resFacePoints size is error");
            }
            makeup.basePoints = new PointF[106];
            for (i = 0; i < 106; ++i) {
                makeup.basePoints[i] = new PointF((float) innerArray.getDouble(i * 2),
                        (float) innerArray.getDouble(i * 2 + 1));
            }
            // useWarped is true only when "inheritoffset" is 1; a missing key reads as 0.
            makeup.useWarped = (1 == jo.optInt("inheritoffset")) ? true : false;
            advanceMakeup.params = makeup;
        }

        return advanceMakeup;

    }


    /**
     * Reads "advancedmakeup" data in the same shape as parseMakeup, with two differences: "res" is
     * required and always gives a ResourceDeformConfig, and 496 values are required, read as 248
     * x,y pairs.
     */
    private static DeformConfig parseAdvancedMakeup(JSONObject json) throws IOException, JSONException {
        int i;
        DeformConfig advanceMakeup = new DeformConfig();
        DeformConfig.ResourceDeformConfig makeup;
        advanceMakeup.mode = json.getInt("resloadtype");
        advanceMakeup.name = json.getString("foldername");
        advanceMakeup.maxFaces = json.getInt("maxcount");

        JSONArray triangles = json.getJSONArray("triangles");
        if (advanceMakeup.maxFaces > 0) {
            JSONObject jo;
            JSONArray innerArray;

            jo = triangles.getJSONObject(0);
            makeup = new DeformConfig.ResourceDeformConfig();
            makeup.resourceName = jo.getString("res");

            innerArray = jo.getJSONArray("vertexIndexes");
            makeup.pointIndices = new int[innerArray.length()];
            for (i = 0; i < innerArray.length(); ++i) {
                makeup.pointIndices[i] = innerArray.getInt(i);
            }

            innerArray = jo.optJSONArray("facePointOffset");
            if (innerArray != null) {
                if (innerArray.length() % 5 != 0) {
                    throw new JSONException("facePointOffset is not multiple of 5");
                }

                DeformConfig.WarpRule faceOffset;
                makeup.warpRules = new DeformConfig.WarpRule[innerArray.length() / 5];
                for (i = 0; i < makeup.warpRules.length; ++i) {
                    faceOffset = new DeformConfig.WarpRule();
                    faceOffset.startIndex = innerArray.getInt(i * 5);
                    faceOffset.pivotIndex = innerArray.getInt(i * 5 + 1);
                    faceOffset.pivotWeight = (float) innerArray.getDouble(i * 5 + 2);
                    faceOffset.targetIndex = innerArray.getInt(i * 5 + 3);
                    faceOffset.targetWeight = (float) innerArray.getDouble(i * 5 + 4);
                    makeup.warpRules[i] = faceOffset;
                }
            } else {
                makeup.warpRules = new DeformConfig.WarpRule[0];
            }

            innerArray = jo.getJSONArray("resFacePoints");//base face points
            if (innerArray.length() != 496) {
                throw new JSONException("resFacePoints size is error");
            }
            makeup.basePoints = new PointF[248];
            for (i = 0; i < 248; ++i) {
                makeup.basePoints[i] = new PointF((float) innerArray.getDouble(i * 2),
                        (float) innerArray.getDouble(i * 2 + 1));
            }
            makeup.useWarped = (1 == jo.optInt("inheritoffset")) ? true : false;
            advanceMakeup.params = makeup;
        }

        return advanceMakeup;

    }
    /**
     * Loads the effect folders "<path>/0" and "<path>/1" in that order, each parsed with
     * parseParamsFile and built by GroupFactory.create against its own folder. The two results go
     * into the CompositeFilter in that order, and an error in either folder throws before the
     * composite is made.
     */
    public static com.lemon.faceu.openglfilter.gpuimage.filter.CompositeFilter loadTwoPeople(String path, AssetManager assetManager) throws IOException, JSONException {
        List<Object> peopleList = new ArrayList<>();
        for (int i = 0; i < 2; ++i) {
            String newPath = path + "/" + String.valueOf(i);
            EffectConfig parser = parseParamsFile(newPath);
            peopleList.add(GroupFactory.create(assetManager, newPath, parser));
        }

        if (peopleList.size() != 2) {
            throw new IOException("have not two people");
        }

        // Each result of GroupFactory.create must be a FilterGroup, or the casts throw
        // ClassCastException.
        return new com.lemon.faceu.openglfilter.gpuimage.filter.CompositeFilter(
                (FilterGroup) peopleList.get(0),
                (FilterGroup) peopleList.get(1));
    }

    /**
     * Wraps a StickerConfig as an EffectConfig with one section, "convert", which is also the
     * starting section. It lists every sticker as a non-required option keyed
     * "<assetPath>/<name>". Two stickers with the same name leave one option in the map, but the
     * name appears twice in the section's lines.
     */
    public static EffectConfig buildFilterFromStickers(String assetPath, StickerConfig stickers) {
        EffectConfig.Hint section = new EffectConfig.Hint();
        section.lines = new ArrayList<>();
        EffectConfig config = new EffectConfig();
        config.options = new HashMap<>();
        EffectConfig.Option filterInfo;
        for (StickerInfo s : stickers.stickers) {
            filterInfo = new EffectConfig.Option();
            filterInfo.label = s.name;
            filterInfo.required = false;

            filterInfo.key = assetPath + "/" + s.name;
            filterInfo.value = s;

            config.options.put(s.name, filterInfo);
            section.lines.add(filterInfo.label);
        }

        // The section title doubles as the initial section name in description and as the key of
        // the single hint and of the stage map below.
        section.title = "convert";
        section.tips = stickers.displayName;
        section.level = 3;

        config.description = section.title;
        config.hints = new HashMap<>();
        config.hints.put(section.title, section);
        config.stages = new HashMap<>();

        Map<Integer, EffectConfig.Stage> machineMap = new HashMap<>();
        EffectConfig.Stage machineInfo;
        machineInfo = new EffectConfig.Stage();
        machineInfo.id = section.title;
        // The single transition leads from "convert" back to "convert" on trigger 999, with a
        // duration of 1000000.
        machineInfo.duration = 1000000;

        machineMap.put(999, machineInfo);

        config.stages.put(section.title, machineMap);

        return config;
    }

    /**
     * Returns a kind code for an effect directory. With a params file, the first top-level key
     * found decides: "itemList" gives 2, "pointIndexArray" 3, "sections" 4, "params" 1 and "type"
     * 9, so a file with both "itemList" and "sections" gives 2. A file with none of these gives 5
     * for id 50246 and 0 otherwise.
     */
    public static int getParamType(String path, long id) throws IOException, JSONException {
        int type = 0;
        File paramsFile = new File(path, "params.txt");
        if(!paramsFile.exists()) {
            paramsFile = new File(path, "params");
        }
        if (paramsFile.exists()) {
            String s = FileUtils.readToString(new FileInputStream(paramsFile), false);

            // The file must hold a JSON object; any other content throws JSONException instead of
            // returning a code.
            JSONObject json = new JSONObject(s);
            if (json.opt("itemList") != null) {
                type = 2;
            }
            else if (json.opt("pointIndexArray") != null) {
                type = 3;
            }
            else if (json.opt("sections") != null) {
                type = 4;
            }
            else if(json.opt("params") != null){
                type = 1;
            }else if(json.opt("type") != null){
                type = 9;
            }
            else {
                if (id == 50246) {
                    type = 5;
                }
            }
        }
        else {
            // without a params file the type is chosen by the effect id
            if (id == 10017) {
                type = 6;
            } else if (id == 170014) {
                type = 7;
            } else {
                type = 8;
            }
        }
        return type;
    }

    /**
     * Builds one distortion step from its JSON. fragmentShader and vertexShader are required file
     * names kept in maskPath and landmarkPath. The file contents are then read into fragmentShader
     * and vertexShader, and the represent lines into representParams, all looked up under
     * "<path>/<foldername>".
     */
    private static DistortionConfig parseDistortionStep(String path, JSONObject json,boolean bread ) throws JSONException,IOException {
        DistortionConfig distortionstep = new DistortionConfig();

        if(null != json) {
            distortionstep.name = json.getString("foldername");
            distortionstep.maskPath = json.getString("fragmentShader");
            distortionstep.landmarkPath = json.getString("vertexShader");
            // Without "reslist", imageNames is not assigned.
            JSONArray reslist = json.optJSONArray("reslist");
            if(reslist != null) {
                distortionstep.imageNames = new ArrayList<>();
                int i;
                for (i = 0; i < reslist.length(); ++i) {
                    distortionstep.imageNames.add(reslist.getString(i));
                }
            }
            // The represent file base name defaults to "represent".
            distortionstep.representFileName = json.optString("represent","represent");
        }

        File file = new File(path + "/" + distortionstep.name, distortionstep.maskPath);
        // A shader is read only when its path exists and is a regular file; otherwise the field is
        // set to null, and the define line further down is skipped for it.
        if(file.exists() && file.isFile()){
            distortionstep.fragmentShader = FileUtils.readToString(new FileInputStream(file), true);
        }
        else{
            distortionstep.fragmentShader = null;
        }

        file = new File(path + "/" + distortionstep.name, distortionstep.landmarkPath);
        if(file.exists() && file.isFile()){
            distortionstep.vertexShader = FileUtils.readToString(new FileInputStream(file), true);
        }
        else{
            distortionstep.vertexShader = null;
        }


        boolean parsedRepresent = false;

        // The represent file is tried first under its exact name and then with ".txt" appended,
        // for example "represent" and then "represent.txt". file is left pointing at whichever
        // matched, and readLines uses it below.
        file = new File(path + File.separator + distortionstep.name, distortionstep.representFileName);
        if(file.exists() && file.isFile()){
            parsedRepresent = true;
        }

        if(!parsedRepresent) {
            file = new File(path + File.separator + distortionstep.name, distortionstep.representFileName + ".txt");
            if (file.exists() && file.isFile()) {
                parsedRepresent = true;
            }
        }

        if(parsedRepresent){

            List<String> reps = FileUtils.readLines(file.getAbsolutePath());
            // An empty file leaves representParams unassigned. Null lines and lines holding only
            // whitespace are skipped, and every other line becomes one RepresentParam.
            if(reps.size() > 0){
                distortionstep.representParams = new ArrayList<>(reps.size());

                for(String item : reps){
                    if(item == null){
                        continue;
                    }

                    if(TextUtils.isEmpty(item.trim())){
                        continue;
                    }

                    RepresentParam param = RepresentParam.parseParam(item);

                    distortionstep.representParams.add(param);
                }
            }
        }

        // The define line is added only to shaders that were read, and only after the represent
        // handling.
        if(null != distortionstep.fragmentShader){
            distortionstep.fragmentShader = "#define ALTERNATIVE_FOR_ANDROID 1\n" + distortionstep.fragmentShader;
        }

        if(null != distortionstep.vertexShader){
            distortionstep.vertexShader = "#define ALTERNATIVE_FOR_ANDROID 1\n" + distortionstep.vertexShader;
        }

        return distortionstep;
    }

    /**
     * Builds a group under path. When "steps" is present, each element becomes one step with its
     * own folder, and an empty array gives an empty list. Without "steps", the group object itself
     * is parsed as the single step, so its "foldername" names both the group and the step. A null
     * json returns a group with no fields assigned.
     */
    private static DistortionGroupConfig parseDistortion(String path, JSONObject json) throws JSONException,IOException {
        DistortionGroupConfig distortion = new DistortionGroupConfig();
        if(null != json) {
            distortion.distortionConfigs = new ArrayList<>();
            distortion.name = json.getString("foldername");
            distortion.path = path;
            distortion.paramName = json.optString("faceModelName");

            JSONArray steps = json.optJSONArray("steps");

            DistortionConfig distortionstep = null;
            if(null != steps){
                for(int i = 0; i < steps.length(); ++i){
                     distortionstep = parseDistortionStep(path,steps.getJSONObject(i),true);
                     distortion.distortionConfigs.add(distortionstep);
                }
            }
            else{
                distortionstep = parseDistortionStep(path,json,true);
                distortion.distortionConfigs.add(distortionstep);
            }
        }
        return distortion;
    }
}
