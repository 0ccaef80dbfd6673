package com.lemon.faceu.openglfilter.gpuimage.config;

import android.content.res.AssetManager;
import android.graphics.PointF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lemon.faceu.openglfilter.gpuimage.distortion.RepresentParam;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfoRelative;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.VideoStickerInfo;
import com.lm.components.utils.FileUtils2;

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

public final class FilterConfigCodec {

    /**
     * Parses a sticker list. Only types "D" and "V" are kept; other items are skipped. Each item's
     * count is fixed at 5, regardless of the file.
     */
    @NonNull
    public static com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerGroupConfig parseStickers(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerGroupConfig stickers;
        JSONArray array;
        int i, ii;

        stickers = new com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerGroupConfig();
        stickers.audio = json.optString("audio");
        stickers.looping = (json.optInt("looping") == 1) ? true : false;
        stickers.tipText = json.optString("tips");
        // When "count" is absent, the group count defaults to 5.
        stickers.maxCount = json.optInt("count", 5);

        stickers.stickerList = new ArrayList<>();
        array = json.getJSONArray("itemList");
        for (i = 0; i < array.length(); ++i) {
            JSONObject object;
            com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo stickerInfo = null;
            object = array.getJSONObject(i);
            String type = object.getString("type");
            if ("D".equals(type)) {
                com.lemon.faceu.openglfilter.gpuimage.dstickers.DynamicStickerInfo stickerInfoDynamic;
                JSONArray alignIndex;
                stickerInfoDynamic = new com.lemon.faceu.openglfilter.gpuimage.dstickers.DynamicStickerInfo();

                alignIndex = object.getJSONArray("alignIndexLst");
                stickerInfoDynamic.alignIndexes = new int[alignIndex.length()];
                for (ii = 0; ii < alignIndex.length(); ++ii) {
                    stickerInfoDynamic.alignIndexes[ii] = alignIndex.getInt(ii);
                }

                stickerInfoDynamic.alignX = object.getInt("alignX");
                stickerInfoDynamic.alignY = object.getInt("alignY");
                stickerInfoDynamic.scaleWidth = object.getInt("scaleWidth");
                stickerInfoDynamic.leftIndex = object.getInt("leftIndex");
                stickerInfoDynamic.rightIndex = object.getInt("rightIndex");
                // When the key is absent, convertTo3D defaults to true.
                stickerInfoDynamic.convertTo3D = object.optBoolean("convertTo3D", true);

                stickerInfo = stickerInfoDynamic;
            } else if ("V".equals(type)) {
                VideoStickerInfo videoFilter;
                videoFilter = new VideoStickerInfo();
                videoFilter.showTop = (object.getInt("showTop") == 1) ? true : false;

                stickerInfo = videoFilter;
            } else {
                continue;
            }

            stickerInfo.width = object.getInt("width");
            stickerInfo.height = object.getInt("height");
            stickerInfo.frames = object.getInt("frames");
            stickerInfo.name = object.getString("folderName");
            stickerInfo.frameDuration = object.getInt("frameDuration");
            stickerInfo.triggerType = object.getInt("triggerType");
            stickerInfo.loopFrames = (object.getInt("looping") == 1) ? true : false;
            stickerInfo.showUntilFinish = (object.getInt("showUtilFinish") == 1) ? true : false;
            stickerInfo.audio = object.optString("audio");
            stickerInfo.alignAudio = (object.optInt("alignAudio", 0) == 1) ? true : false; // record 1 as true
            stickerInfo.maxCount = 5;

            stickers.stickerList.add(stickerInfo);
        }

        return stickers;
    }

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
        int disableEnvFilter = json.optInt("disableEnvFilter", 0);
        effect.disableEnvFilter = disableEnvFilter == 1;

        return effect;
    }

    public static com.lemon.faceu.openglfilter.gpuimage.point.PointParams parsePointParams(String content) throws JSONException {
        com.lemon.faceu.openglfilter.gpuimage.point.PointParams pointParam;
        JSONObject json;
        JSONArray array;
        int i, j;

        pointParam = new com.lemon.faceu.openglfilter.gpuimage.point.PointParams();
        json = new JSONObject(content);

        pointParam.tips = json.getString("tips");
        pointParam.soundPlayMode = json.optInt("soundPlayMode");
        pointParam.audio = json.optString("audio");

        pointParam.count = json.getInt("count");
        pointParam.pointIndexes = new ArrayList<com.lemon.faceu.openglfilter.gpuimage.point.PointParams.PointIndex>();

        array = json.getJSONArray("reslist");
        pointParam.resNames = new String[array.length()];
        for (i = 0; i < array.length(); ++i) {
            pointParam.resNames[i] = array.getString(i);
        }

        JSONArray indexes = json.getJSONArray("pointIndexArray");
        for (i = 0; i < indexes.length(); ++i) {
            // Only the first count groups are read, and extra groups are ignored. groupIndex is
            // the group's position in the array.
            if (i >= pointParam.count) {
                break;
            }
            array = indexes.getJSONArray(i);
            for (j = 0; j < array.length(); ++j) {
                com.lemon.faceu.openglfilter.gpuimage.point.PointParams.PointIndex pointIndex;
                pointIndex = new com.lemon.faceu.openglfilter.gpuimage.point.PointParams.PointIndex();
                pointIndex.groupIndex = i;
                pointIndex.pointIndex = array.getInt(j);
                pointParam.pointIndexes.add(pointIndex);
            }
        }

        return pointParam;
    }

    private static com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig parseFilterConfig(String path, String content) throws JSONException, IOException {
        JSONArray array;
        JSONObject json;
        int i, ii;
        com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig config = new com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig();

        json = new JSONObject(content);

        config.selfFilter = json.optString("selffilter", "");
        config.faceModelName = json.optString("faceModelName");

        array = json.getJSONArray("filterlist");
        config.filters = new HashMap<>();
        JSONObject fili;
        com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.FilterInfo filterInfo;
        for (i = 0; i < array.length(); ++i) {
            fili = array.getJSONObject(i);
            filterInfo = new com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.FilterInfo();
            filterInfo.filterName = fili.getString("name");
            filterInfo.folderPath = path + "/" + filterInfo.filterName;
            filterInfo.reload = (fili.optInt("reload", 0) == 1) ? true : false;

            String filterType;
            filterType = fili.getString("type");
            if ("dsticker".equals(filterType)) {
                JSONObject jStickerInfo;
                jStickerInfo = fili.getJSONObject("data");
                filterInfo.data = parseSticker(path, jStickerInfo);
                // For stickers, folderPath follows the sticker's folderName rather than the
                // filter's name set above.
                filterInfo.folderPath = path + "/" + ((com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo)filterInfo.data).name;
            } else if ("shapechange".equals(filterType)) {
                JSONObject dataObj;
                com.lemon.faceu.openglfilter.gpuimage.filtergroup.ShapeChangeParams shapeParams;
                File file;
                dataObj = fili.getJSONObject("data");
                shapeParams = parseShapeParams(dataObj);

                // The shader files live under path/<foldername>/. The fragment file must exist.
                // The vertex file is read only when a name was given, and the field then holds the
                // source instead of the file name.
                file = new File(path + "/" + shapeParams.name, shapeParams.fragmentShader);
                shapeParams.fragmentShader = FileUtils2.readToString(new FileInputStream(file), true);

                if (!TextUtils.isEmpty(shapeParams.vertexShader)) {
                    file = new File(path + "/" + shapeParams.name, shapeParams.vertexShader);
                    shapeParams.vertexShader = FileUtils2.readToString(new FileInputStream(file), true);
                }

                filterInfo.data = shapeParams;
            } else if ("makeup".equals(filterType)) {
                JSONObject dataObj;
                dataObj = fili.getJSONObject("data");
                filterInfo.data = parseMakeup(dataObj);
            }
            else if ("advancedmakeup".equals(filterType)) {
                JSONObject dataObj;
                dataObj = fili.getJSONObject("data");
                filterInfo.data = parseAdvancedMakeup(dataObj);
            }
            else if("distortion".equals(filterType)){
                JSONObject dataObj = fili.getJSONObject("data");
                filterInfo.data = parseDistortion(path, dataObj);
            }

            // Filters are keyed by name, so a later entry with a duplicate name replaces the
            // earlier one. An unlisted type keeps data null.
            config.filters.put(filterInfo.filterName, filterInfo);
        }

        array = json.getJSONArray("sections");
        config.sections = new HashMap<>();
        JSONArray innerArray;
        com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.SectionInfo section;
        for (i = 0; i < array.length(); ++i) {
            section = new com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.SectionInfo();
            JSONObject sectionJson = array.getJSONObject(i);
            section.sectionName = sectionJson.getString("sectionname");
            section.tips = sectionJson.getString("tips");
            section.sectionDuration = sectionJson.getInt("duration");
            section.filterNames = new ArrayList<>();

            innerArray = sectionJson.getJSONArray("filterlist");
            for (ii = 0; ii < innerArray.length(); ++ii) {
                section.filterNames.add(innerArray.getString(ii));
            }

            // Sections are also keyed by name, so a duplicate section name overwrites the earlier
            // one.
            config.sections.put(section.sectionName, section);
        }

        // In strict mode "statemachine" is required. In lenient mode it may be absent and is
        // treated as empty.
        if (!com.lm.camerabase.utils.CameraFlags.lenientParsing) {
            array = json.getJSONArray("statemachine");
        } else {
            array = json.optJSONArray("statemachine");
            if (array == null) {
                array = new JSONArray();
            }
        }

        config.stateMachine = new HashMap<>();
        JSONObject machine;
        Map<Integer, com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.TransitionInfo> machineMap;
        com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.TransitionInfo machineInfo;
        for (i = 0; i < array.length(); ++i) {
            machine = array.getJSONObject(i);
            String oldsection = machine.getString("oldsection");
            int triggerType = machine.getInt("triggerType");
            String newSection = machine.getString("newsection");
            int duration = machine.optInt("sectionduration", 0);

            // Transitions are grouped per old section and keyed by trigger type. A second
            // transition with the same old section and trigger replaces the first.
            if (config.stateMachine.containsKey(oldsection)) {
                machineMap = config.stateMachine.get(oldsection);
            }
            else {
                machineMap = new HashMap<>();
                config.stateMachine.put(oldsection, machineMap);
            }

            machineInfo = new com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.TransitionInfo();
            machineInfo.duration = duration;
            machineInfo.newSection = newSection;
            machineMap.put(triggerType, machineInfo);
        }

        // When absent, "facetips" defaults to on. Only the value 1 turns it on.
        int facetips = json.optInt("facetips", 1);
        config.faceTips = (facetips == 1) ? true : false;

        // "initsection" is read last but is required. Its absence fails the whole parse after the
        // other content has already been read.
        config.initSection = json.getString("initsection");
        config.detectFlags = json.optString("detectFlags");

        return config;
    }

    /**
     * Map iteration order is not kept, so the filter, section and transition arrays can come out
     * in any order. A makeup item stored from "advancedmakeup" data is written back with type
     * "makeup".
     */
    public static JSONObject toJson(com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig config) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("selffilter", config.selfFilter);
        json.put("faceModelName", config.faceModelName);
        JSONArray array = new JSONArray();
        JSONObject jo;
        boolean hasSegment = false;
        for (Map.Entry<String, com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.FilterInfo> entry : config.filters.entrySet()) {
            jo = new JSONObject();
            jo.put("name", entry.getValue().filterName);
            jo.put("reload", entry.getValue().reload ? 1 : 0);
            if (entry.getValue().data instanceof com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo) {
                jo.put("type", "dsticker");
            }
            else if (entry.getValue().data instanceof com.lemon.faceu.openglfilter.gpuimage.filtergroup.ShapeChangeParams) {
                jo.put("type", "shapechange");
            }
            else if(entry.getValue().data instanceof com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig) {
                jo.put("type", "makeup");
            } else if(entry.getValue().data instanceof com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig) {
                jo.put("type", "distortion");
            }

            // This check is separate from the type chain above. A segment sticker is still a
            // StickerInfo, and it also sets detectFlags below.
            if (entry.getValue().data instanceof com.lemon.faceu.openglfilter.gpuimage.segment.SegmentStickerInfo) {
                hasSegment = true;
            }

            if (entry.getValue().data instanceof com.lemon.faceu.openglfilter.gpuimage.filtergroup.ShapeChangeParams) {
                jo.put("data", toShapeJson((com.lemon.faceu.openglfilter.gpuimage.filtergroup.ShapeChangeParams) entry.getValue().data));
            }else if(entry.getValue().data instanceof com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig){
                jo.put("data", toMakeupJson((com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig) entry.getValue().data));
            }else if(entry.getValue().data instanceof com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig){
                jo.put("data", toDistortionJson((com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig) entry.getValue().data));
            } else {
                jo.put("data", toStickerJson((com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo)entry.getValue().data));
            }
            array.put(jo);
        }

        json.put("filterlist", array);
        array = new JSONArray();

        for (Map.Entry<String, com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.SectionInfo> entry : config.sections.entrySet()) {
            jo = new JSONObject();
            jo.put("sectionname", entry.getValue().sectionName);
            jo.put("tips", entry.getValue().tips);
            jo.put("duration", entry.getValue().sectionDuration);

            JSONArray innerArray = new JSONArray();
            for (int i = 0; i < entry.getValue().filterNames.size(); ++i) {
                innerArray.put(entry.getValue().filterNames.get(i));
            }
            jo.put("filterlist", innerArray);

            array.put(jo);
        }
        json.put("sections", array);

        array = new JSONArray();
        Map<Integer, com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.TransitionInfo> machineMap;
        for (Map.Entry<String, Map<Integer, com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.TransitionInfo>> entry : config.stateMachine.entrySet()) {
            machineMap = entry.getValue();
            for (Map.Entry<Integer, com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.TransitionInfo> machineEntry : machineMap.entrySet()) {
                JSONObject machineJo = new JSONObject();
                machineJo.put("oldsection", entry.getKey());
                machineJo.put("triggerType", machineEntry.getKey());
                machineJo.put("newsection", machineEntry.getValue().newSection);
                machineJo.put("sectionduration", machineEntry.getValue().duration);
                array.put(machineJo);
            }
        }
        json.put("statemachine", array);

        json.put("initsection", config.initSection);

        json.put("facetips", config.faceTips ? 1 : 0);

        if (hasSegment) {
            json.put("detectFlags", "seg_background");
        }

        return json;
    }

    private static JSONObject toMakeupJson(com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig advanceMakeup) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("resloadtype", advanceMakeup.resourceLoadType);
        json.put("foldername", advanceMakeup.name);
        json.put("maxcount", advanceMakeup.maxCount);

        JSONArray jsonArray = new JSONArray();
        // Only makeupItem is serialized, as the single entry of "triangles".
        com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.TextureMakeupItem backAlpha = (com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.TextureMakeupItem)advanceMakeup.makeupItem;
        JSONObject jo = new JSONObject();
        JSONArray innerArray;
        int i;
        jo.put("res", backAlpha.resName);

        innerArray = new JSONArray();
        for (i = 0; i < backAlpha.vertexIndexes.length; ++i) {
            innerArray.put(backAlpha.vertexIndexes[i]);
        }
        jo.put("vertexIndexes", innerArray);

        innerArray = new JSONArray();
        for (i = 0; i < backAlpha.facePointOffsets.length; ++i) {
            com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.FacePointOffset faceOffset = backAlpha.facePointOffsets[i];
            innerArray.put(faceOffset.startIndex);
            innerArray.put(faceOffset.refIndex1);
            innerArray.put(faceOffset.ratio1);
            innerArray.put(faceOffset.refIndex2);
            innerArray.put(faceOffset.ratio2);
        }
        jo.put("facePointOffset", innerArray);

        innerArray = new JSONArray();
        // A fixed 106 points are written to match the 212 values parseMakeup requires. The cast
        // assumes a textured item, and an animated item would fail here.
        for (i = 0; i < 106; ++i) {
            PointF point = backAlpha.resFacePoints[i];
            innerArray.put(point.x);
            innerArray.put(point.y);
        }
        jo.put("resFacePoints", innerArray);

        jo.put("inheritoffset", backAlpha.inheritOffset? 1: 0);
        jsonArray.put(jo);
        json.put("triangles", jsonArray);

        return json;
    }

    private static JSONObject toDistortionJson(com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig advanceMakeup) throws JSONException {

        JSONObject json = new JSONObject();
        json.put("faceModelName", advanceMakeup.faceModel);
        json.put("foldername", advanceMakeup.name);

        List<com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionStep> steps = advanceMakeup.steps;

        // This mirrors parseDistortion. A single step is flattened onto the top-level object, and
        // its step folder name replaces the config's foldername written above. Two or more steps
        // go under "steps" instead. An empty list writes neither, so a re-parse would treat the
        // object itself as one step.
        if(steps.size() == 1){
            com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionStep step = steps.get(0);
            json.put("foldername", step.name);
            json.put("vertexShader", step.vertexShaderName);
            json.put("fragmentShader", step.fragmentShaderName);
            json.put("represent", step.represent);

            JSONArray jsonArrayRes= new JSONArray();
            for (int k = 0; k < step.resList.size(); k++) {
                jsonArrayRes.put(step.resList.get(k));
            }
            json.put("reslist", jsonArrayRes);
        } else if(steps.size()>1){

            JSONArray jsonArraySteps = new JSONArray();

            for (com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionStep step : steps) {
                JSONObject jstep = new JSONObject();
                jstep.put("foldername",step.name);
                jstep.put("vertexShader", step.vertexShaderName);
                jstep.put("fragmentShader", step.fragmentShaderName);
                jstep.put("represent", step.represent);

                JSONArray jsonArrayRes= new JSONArray();
                for (int k = 0; k < step.resList.size(); k++) {
                    jsonArrayRes.put(step.resList.get(k));
                }
                jstep.put("reslist", jsonArrayRes);

                jsonArraySteps.put(jstep);
            }

            json.put("steps",jsonArraySteps);
        }

        return json;
    }


    private static JSONObject toStickerJson(com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo sticker) throws JSONException {
        JSONObject json = new JSONObject();

        if (sticker instanceof com.lemon.faceu.openglfilter.gpuimage.dstickers.DynamicStickerInfo) {
            json.put("type", "D");
            com.lemon.faceu.openglfilter.gpuimage.dstickers.DynamicStickerInfo dynamicSticker = (com.lemon.faceu.openglfilter.gpuimage.dstickers.DynamicStickerInfo)sticker;
            JSONArray alignArray = new JSONArray();
            for (int i = 0; i < dynamicSticker.alignIndexes.length; ++i) {
                alignArray.put(dynamicSticker.alignIndexes[i]);
            }
            json.put("alignIndexLst", alignArray);
            json.put("alignX", dynamicSticker.alignX);
            json.put("alignY", dynamicSticker.alignY);
            json.put("scaleWidth", dynamicSticker.scaleWidth);
            json.put("leftIndex", dynamicSticker.leftIndex);
            json.put("rightIndex", dynamicSticker.rightIndex);
        }
        else if (sticker instanceof VideoStickerInfo) {
            VideoStickerInfo vd = (VideoStickerInfo)sticker;
            json.put("type", "V");
            // showTop is written as the string "1" or "0". Reading it back with getInt coerces the
            // numeric string.
            json.put("showTop", vd.showTop ? "1" : "0");
        }
        else if (sticker instanceof com.lemon.faceu.openglfilter.gpuimage.dstickers.CTypeStickerInfo) {
            json.put("type", "C");
        }
        else if (sticker instanceof StickerInfoRelative) {
            json.put("type", "A");
            StickerInfoRelative amim = (StickerInfoRelative)sticker;

            JSONObject layoutObj = new JSONObject();

            JSONObject posObj;
            posObj = new JSONObject();
            posObj.put("horizOffset", amim.horizOffset);
            posObj.put("vertOffset", amim.vertOffset);
            if (amim.horizAlign == 1) {
                posObj.put("horiz", "left");
            }
            else if (amim.horizAlign == 2) {
                posObj.put("horiz", "right");
            }
            else if (amim.horizAlign == 3) {
                posObj.put("horiz", "center");
            }
            else {
                posObj.put("horiz", "stretch");
            }
            if (amim.vertAlign == 4) {
                posObj.put("vert", "top");
            }
            else if (amim.vertAlign == 5) {
                posObj.put("vert", "bottom");
            }
            else if (amim.vertAlign == 6) {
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
            for (String hr : amim.hiddenRatios) {
                ratioArray.put(hr);
            }

            layoutObj.put("hiddenRatios", ratioArray);

            // scale is emitted only for a positive value, so a zero or negative scale is dropped,
            // as when it was absent on parse.
            if (amim.scaleValue > 0) {
                JSONObject scaleObj;
                scaleObj = new JSONObject();
                scaleObj.put("ref",  (amim.scaleRef == 1) ? "width" : "height");
                scaleObj.put("val", amim.scaleValue);

                layoutObj.put("scale", scaleObj);
            }

            json.put("layout", layoutObj);
        }
        else if (sticker instanceof com.lemon.faceu.openglfilter.gpuimage.segment.SegmentStickerInfo) {
            json.put("type", "B");
        }

        json.put("width", sticker.width);
        json.put("height", sticker.height);
        json.put("frames", sticker.frames);
        json.put("folderName", sticker.name);
        json.put("frameDuration", sticker.frameDuration);
        json.put("triggerType", sticker.triggerType);
        json.put("looping", sticker.loopFrames ? 1 : 0);
        // "showUtilFinish" is the key spelled as the parsers read it.
        json.put("showUtilFinish", sticker.showUntilFinish ? 1 : 0);
        json.put("audio", sticker.audio);
        json.put("alignAudio", sticker.alignAudio ? 1 : 0);
        // The key is lowercase "maxcount", which parseSticker requires. parseStickers ignores it.
        json.put("maxcount", sticker.maxCount);

        return json;
    }

    private static JSONObject toShapeJson(com.lemon.faceu.openglfilter.gpuimage.filtergroup.ShapeChangeParams shapeChange) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("foldername", shapeChange.name);
        json.put("maxcount", shapeChange.maxCount);
        json.put("resloadtype", shapeChange.resLoadType);
        json.put("audio", shapeChange.audio);
        json.put("soundPlayMode", shapeChange.soundPlayMode);
        json.put("triggerType", shapeChange.triggerType);

        // size is the largest groupIndex seen, which is 0 for an empty list. One inner array is
        // written per group from 0 to size, so a skipped group index becomes an empty array. For
        // example, groups {0,2} write [[..],[],[..]].
        int size = 0;
        for (int i = 0; i < shapeChange.pointIndexes.size(); ++i) {
            if (size < shapeChange.pointIndexes.get(i).groupIndex) {
                size = shapeChange.pointIndexes.get(i).groupIndex;
            }
        }

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i <= size; ++i) {
            JSONArray array = new JSONArray();
            for (int j = 0; j < shapeChange.pointIndexes.size(); ++j) {
                if (shapeChange.pointIndexes.get(j).groupIndex == i) {
                    array.put(shapeChange.pointIndexes.get(j).pointIndex);
                }
            }

            jsonArray.put(array);
        }
        json.put("pointindexarray", jsonArray);

        jsonArray = new JSONArray();
        // Exactly 8 time parameters, matching the fixed count parseShapeParams reads.
        for (int i = 0; i < 8; ++i) {
            jsonArray.put(shapeChange.params[i]);
        }
        json.put("timeparam", jsonArray);

        jsonArray = new JSONArray();
        for (int i = 0; i < shapeChange.resList.size(); ++i) {
            jsonArray.put(shapeChange.resList.get(i));
        }
        json.put("reslist", jsonArray);

        if (shapeChange.levels != null) {
            jsonArray = new JSONArray();
            for (int i = 0; i < shapeChange.levels.length; ++i) {
                jsonArray.put(shapeChange.levels[i]);
            }
            json.put("levels", jsonArray);
        }

        return json;
    }
    /**
     * params.txt is preferred, with a fallback to "params". A missing fallback throws from
     * FileInputStream.
     */
    public static com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig parseParamsFile(String dir) throws IOException, JSONException {
        File paramsFile = new File(dir, "params.txt");
        if(!paramsFile.exists()) {
            paramsFile = new File(dir, "params");
        }
        String content = FileUtils2.readToString(new FileInputStream(paramsFile), false);

        return parseFilterConfig(dir, content);
    }

    public static com.lemon.faceu.openglfilter.gpuimage.template.TemplateConfig parseTemplateConfig(String content) throws JSONException {
        com.lemon.faceu.openglfilter.gpuimage.template.TemplateConfig templateInfo = new com.lemon.faceu.openglfilter.gpuimage.template.TemplateConfig();
        int i, ii;
        JSONObject json = new JSONObject(content);
        templateInfo.items = new ArrayList<>();
        templateInfo.tips = json.getString("tips");

        JSONArray itemlist = json.getJSONArray("itemlist");
        for (i = 0; i < itemlist.length(); ++i) {
            com.lemon.faceu.openglfilter.gpuimage.template.TemplateConfig.TemplateItem info = new com.lemon.faceu.openglfilter.gpuimage.template.TemplateConfig.TemplateItem();
            JSONObject itemJson = itemlist.getJSONObject(i);
            info.resName = itemJson.getString("resname");

            JSONArray vertexIdx = itemJson.getJSONArray("vertexidx");
            info.vertexIdx = new int[vertexIdx.length()];
            for (ii = 0; ii < vertexIdx.length(); ++ii) {
                info.vertexIdx[ii] = vertexIdx.getInt(ii);
            }

            JSONArray facePointsKey = itemJson.getJSONArray("resFacePointsKey");
            info.facePointKeys = new int[facePointsKey.length()];
            for (ii = 0; ii < facePointsKey.length(); ++ii) {
                info.facePointKeys[ii] = facePointsKey.getInt(ii);
            }

            JSONArray facePointsValue = itemJson.getJSONArray("resFacePointsValue");
            // Values are read as x,y pairs. An odd trailing value is dropped; for example, 5
            // numbers give 2 points.
            info.facePointValues = new PointF[facePointsValue.length() / 2];
            for (ii = 0; ii < info.facePointValues.length; ++ii) {
                info.facePointValues[ii] = new PointF();
                info.facePointValues[ii].x = (float) facePointsValue.getDouble(ii * 2);
                info.facePointValues[ii].y = (float) facePointsValue.getDouble(ii * 2 + 1);
            }

            JSONArray scaleIdx = itemJson.getJSONArray("scaleIdx");
            // Exactly the first two scaleIdx values are read. Fewer than two throws.
            info.scaleIdx = new int[2];
            info.scaleIdx[0] = scaleIdx.getInt(0);
            info.scaleIdx[1] = scaleIdx.getInt(1);

            JSONArray baselineIdx = itemJson.getJSONArray("baselineIdx");
            info.baselineIdx = new int[baselineIdx.length()];
            for (ii = 0; ii < baselineIdx.length(); ++ii) {
                info.baselineIdx[ii] = baselineIdx.getInt(ii);
            }

            JSONArray fakePosScale = itemJson.getJSONArray("fakePosScaleRatio");
            info.fakePosScaleRatios = new PointF[fakePosScale.length() / 2];
            for (ii = 0; ii < info.fakePosScaleRatios.length; ++ii) {
                info.fakePosScaleRatios[ii] = new PointF();
                info.fakePosScaleRatios[ii].x = (float) fakePosScale.getDouble(ii * 2);
                info.fakePosScaleRatios[ii].y = (float) fakePosScale.getDouble(ii * 2 + 1);
            }

            templateInfo.items.add(info);
        }

        return templateInfo;
    }

    public static com.lemon.faceu.openglfilter.gpuimage.filtergroup.ShapeChangeParams parseShapeParams(JSONObject json) throws JSONException {
        int i, j;

        com.lemon.faceu.openglfilter.gpuimage.filtergroup.ShapeChangeParams shapeChange;
        shapeChange = new com.lemon.faceu.openglfilter.gpuimage.filtergroup.ShapeChangeParams();
        shapeChange.name = json.getString("foldername");
        shapeChange.maxCount = json.getInt("maxcount");
        shapeChange.resLoadType = json.getInt("resloadtype");
        shapeChange.audio = json.getString("audio");
        shapeChange.soundPlayMode = json.getInt("soundPlayMode");
        shapeChange.triggerType = json.getInt("triggerType");
        shapeChange.vertexShader = json.optString("vertexShader");
        // The fragment shader name defaults to "glsl". parseFilterConfig later replaces both names
        // with the file contents.
        shapeChange.fragmentShader = json.optString("fragmentShader", "glsl");

        shapeChange.pointIndexes = new ArrayList<>();
        JSONArray indexes = json.getJSONArray("pointindexarray");
        for (i = 0; i < indexes.length(); ++i) {
            JSONArray array;
            array = indexes.getJSONArray(i);
            for (j = 0; j < array.length(); ++j) {
                com.lemon.faceu.openglfilter.gpuimage.filtergroup.ShapeChangeParams.PointIndex pointIndex = new com.lemon.faceu.openglfilter.gpuimage.filtergroup.ShapeChangeParams.PointIndex();
                pointIndex.groupIndex = i;
                pointIndex.pointIndex = array.getInt(j);
                shapeChange.pointIndexes.add(pointIndex);
            }
        }

        // "timeparam" must hold at least 8 numbers; any beyond the eighth are ignored.
        shapeChange.params = new float[8];
        JSONArray params;
        params = json.getJSONArray("timeparam");
        for (i = 0; i < 8; ++i) {
            shapeChange.params[i] = (float) params.getDouble(i);
        }

        JSONArray reslist = json.getJSONArray("reslist");
        shapeChange.resList = new ArrayList<>();
        for (i = 0; i < reslist.length(); ++i) {
            shapeChange.resList.add(reslist.getString(i));
        }

        JSONArray levels = json.optJSONArray("levels");
        if (levels != null) {
            shapeChange.levels = new float[levels.length()];
            for (i = 0; i < levels.length(); ++i) {
                shapeChange.levels[i] = (float)levels.getDouble(i);
            }
        }

        return shapeChange;
    }

    private static com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo parseSticker(String path, JSONObject json) throws JSONException, IOException {
        int i;
        com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo stickerInfo = null;
        String type = json.getString("type");
        if ("D".equals(type)) {
            com.lemon.faceu.openglfilter.gpuimage.dstickers.DynamicStickerInfo stickerInfoDynamic;
            JSONArray alignIndex;
            stickerInfoDynamic = new com.lemon.faceu.openglfilter.gpuimage.dstickers.DynamicStickerInfo();

            alignIndex = json.getJSONArray("alignIndexLst");
            stickerInfoDynamic.alignIndexes = new int[alignIndex.length()];
            for (i = 0; i < alignIndex.length(); ++i) {
                stickerInfoDynamic.alignIndexes[i] = alignIndex.getInt(i);
            }

            stickerInfoDynamic.alignX = json.getInt("alignX");
            stickerInfoDynamic.alignY = json.getInt("alignY");
            stickerInfoDynamic.scaleWidth = json.getInt("scaleWidth");
            stickerInfoDynamic.leftIndex = json.getInt("leftIndex");
            stickerInfoDynamic.rightIndex = json.getInt("rightIndex");
            stickerInfoDynamic.convertTo3D = json.optBoolean("convertTo3D", true);

            stickerInfo = stickerInfoDynamic;
        } else if ("V".equals(type)) {
            VideoStickerInfo videoFilter;
            videoFilter = new VideoStickerInfo();
            videoFilter.showTop = (json.getInt("showTop") == 1) ? true : false;

            stickerInfo = videoFilter;
        } else if ("C".equals(type)) {
            stickerInfo = new com.lemon.faceu.openglfilter.gpuimage.dstickers.CTypeStickerInfo();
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
            // horiz maps left→1, right→2, center→3, and any other text→7. vert maps top→4,
            // bottom→5, middle→6, and any other text→7. toStickerJson writes every unmatched code
            // back as "stretch".
            if ("left".equals(horiz)) {
                amim.horizAlign = 1;
            } else if ("right".equals(horiz)) {
                amim.horizAlign = 2;
            } else if ("center".equals(horiz)) {
                amim.horizAlign = 3;
            } else {
                amim.horizAlign = 7;
            }

            if ("top".equals(vert)) {
                amim.vertAlign = 4;
            } else if ("bottom".equals(vert)) {
                amim.vertAlign = 5;
            }else if ("middle".equals(vert)) {
                amim.vertAlign = 6;
            }else {
                amim.vertAlign = 7;
            }

            amim.horizOffset = (float) posObj.getDouble("horizOffset");
            amim.vertOffset = (float)posObj.getDouble("vertOffset");

            JSONObject anchorObj;
            anchorObj = layoutObj.getJSONObject("anchor");

            // getJSONObject throws when "anchor" is absent, so this check never sees null. The
            // anchor is effectively required.
            if (anchorObj != null) {
                amim.anchorX = (float)anchorObj.getDouble("x");
                amim.anchorY = (float)anchorObj.getDouble("y");
            }

            amim.hiddenRatios = new ArrayList<>();
            array = layoutObj.getJSONArray("hiddenRatios");
            for (i = 0; i < array.length(); ++i) {
                amim.hiddenRatios.add(array.getString(i));
            }

            // When "F169" is present and fewer than three ratios were listed, "F199" is appended.
            // For example, ["F169"] becomes ["F169","F199"], while a list that already has three
            // entries is left unchanged.
            if (amim.hiddenRatios.size() < 3 && amim.hiddenRatios.contains("F169")) {
                amim.hiddenRatios.add("F199");
            }

            JSONObject scaleObj;
            // scale is optional. Without it, scaleRef and scaleValue keep their defaults, and
            // toStickerJson writes "scale" only when scaleValue > 0. Any ref other than "width"
            // maps to 2, which is written back as "height".
            scaleObj = layoutObj.optJSONObject("scale");
            if (scaleObj != null) {
                if ("width".equals(scaleObj.getString("ref"))) {
                    amim.scaleRef = 1;
                } else {
                    amim.scaleRef = 2;
                }

                amim.scaleValue = (float)scaleObj.getDouble("val");
            }

            stickerInfo = amim;
        } else if ("B".equals(type)) {
            stickerInfo = new com.lemon.faceu.openglfilter.gpuimage.segment.SegmentStickerInfo();
        } else if ("H".equals(type)) {
            com.lemon.faceu.openglfilter.gpuimage.dstickers.HTypeStickerInfo amim;
            amim = new com.lemon.faceu.openglfilter.gpuimage.dstickers.HTypeStickerInfo();

            amim.scaleWidth = json.getInt("scaleWidth");
            JSONObject layoutObj;
            layoutObj = json.getJSONObject("layout");

            JSONObject posObj;
            posObj = layoutObj.getJSONObject("pos");

            amim.vertOffset = (float)posObj.getDouble("vertOffset");
            amim.horizOffset = (float)posObj.getDouble("horizOffset");
            amim.horiz = posObj.getString("horiz");
            amim.vert = posObj.getString("vert");

            JSONObject anchorObj;
            anchorObj = layoutObj.getJSONObject("anchor");
            amim.anchorX = (float)anchorObj.getDouble("x");
            amim.anchorY = (float)anchorObj.getDouble("y");

            stickerInfo = amim;
        }

        // These common fields are read after the type branch has created the subclass. An unlisted
        // type leaves stickerInfo null here.
        stickerInfo.width = json.getInt("width");
        stickerInfo.height = json.getInt("height");
        stickerInfo.frames = json.getInt("frames");
        stickerInfo.name = json.getString("folderName");
        stickerInfo.frameDuration = json.getInt("frameDuration");
        stickerInfo.triggerType = json.getInt("triggerType");
        stickerInfo.loopFrames = (json.getInt("looping") == 1) ? true : false;
        stickerInfo.showUntilFinish = (json.getInt("showUtilFinish") == 1) ? true : false;
        stickerInfo.audio = json.optString("audio");
        stickerInfo.alignAudio = (json.optInt("alignAudio", 0) == 1) ? true : false;
        // Unlike parseStickers, which fixes the count at 5, a group sticker requires "maxcount".
        stickerInfo.maxCount = json.getInt("maxcount");

        // The vertex shader is read only when one is named, and a missing named file throws. The
        // fragment shader defaults to the file name "glsl" and is read only if that file exists,
        // so a missing fragment file is not an error.
        String vertexshader = json.optString("vertexShader");
        String fragmentshader  = json.optString("fragmentShader", "glsl");
        if (!TextUtils.isEmpty(vertexshader)) {
            File file = new File(path + "/" + stickerInfo.name, vertexshader);
            stickerInfo.vertexShader = FileUtils2.readToString(new FileInputStream(file), false);
        }

        File file = new File(path + "/" + stickerInfo.name, fragmentshader);
        if(file.exists()) {
            stickerInfo.fragmentShader = FileUtils2.readToString(new FileInputStream(file), false);
        }


        return stickerInfo;
    }

    private static com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig parseMakeup(JSONObject json) throws IOException, JSONException {

        int i;
        com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig advanceMakeup = new com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig();
        com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.MakeupItem makeup;
        advanceMakeup.resourceLoadType = json.getInt("resloadtype");
        advanceMakeup.name = json.getString("foldername");
        advanceMakeup.maxCount = json.getInt("maxcount");

        // "triangles" must be present even when maxcount is 0. When maxcount is 0, it is not read,
        // and makeupItem stays unset.
        JSONArray triangles = json.getJSONArray("triangles");
        if (advanceMakeup.maxCount > 0) {
            JSONObject jo;
            JSONArray innerArray;
            // Only the first triangle entry is used; any further entries are ignored.
            jo = triangles.getJSONObject(0);
            // The presence of "res" picks the item kind. Without it the item is animated and needs
            // frames and frameDuration. With it the item is a texture named by res.
            if (!jo.has("res")) {
                com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.AnimatedMakeupItem anim = new com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.AnimatedMakeupItem();
                makeup = anim;
                anim.frames = jo.getInt("frames");
                anim.frameDuration = jo.getInt("frameDuration");
            } else {
                com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.TextureMakeupItem backAlpha = new com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.TextureMakeupItem();
                makeup = backAlpha;
                backAlpha.resName = jo.getString("res");

            }

            innerArray = jo.getJSONArray("vertexIndexes");
            makeup.vertexIndexes = new int[innerArray.length()];
            for (i = 0; i < innerArray.length(); ++i) {
                makeup.vertexIndexes[i] = innerArray.getInt(i);
            }

            innerArray = jo.optJSONArray("facePointOffset");
            if (innerArray != null) {
                // Each face point offset is five numbers: startIndex, refIndex1, ratio1,
                // refIndex2, ratio2. For example, 10 values give 2 offsets, and 7 values are
                // rejected. A missing array gives an empty array, not null.
                if (innerArray.length() % 5 != 0) {
                    throw new JSONException("facePointOffset is not multiple of 5");
                }

                com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.FacePointOffset faceOffset;
                makeup.facePointOffsets = new com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.FacePointOffset[innerArray.length() / 5];
                for (i = 0; i < makeup.facePointOffsets.length; ++i) {
                    faceOffset = new com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.FacePointOffset();
                    faceOffset.startIndex = innerArray.getInt(i * 5);
                    faceOffset.refIndex1 = innerArray.getInt(i * 5 + 1);
                    faceOffset.ratio1 = (float) innerArray.getDouble(i * 5 + 2);
                    faceOffset.refIndex2 = innerArray.getInt(i * 5 + 3);
                    faceOffset.ratio2 = (float) innerArray.getDouble(i * 5 + 4);
                    makeup.facePointOffsets[i] = faceOffset;
                }
            } else {
                makeup.facePointOffsets = new com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.FacePointOffset[0];
            }
            innerArray = jo.getJSONArray("resFacePoints"); //base face points
            // The base face points are 106 x,y pairs stored flat, so exactly 106 × 2 = 212 numbers
            // are required.
            if (innerArray.length() != 212) {
                throw new JSONException("resFacePoints size is error");
            }
            makeup.resFacePoints = new PointF[106];
            for (i = 0; i < 106; ++i) {
                makeup.resFacePoints[i] = new PointF((float) innerArray.getDouble(i * 2),
                        (float) innerArray.getDouble(i * 2 + 1));
            }
            makeup.inheritOffset = (1 == jo.optInt("inheritoffset")) ? true : false;
            advanceMakeup.makeupItem = makeup;
        }

        return advanceMakeup;

    }


    /**
     * This is the same layout as parseMakeup, except that the item is always textured, so "res" is
     * required. It also uses the larger face point set.
     */
    private static com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig parseAdvancedMakeup(JSONObject json) throws IOException, JSONException {
        int i;
        com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig advanceMakeup = new com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig();
        com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.AdvancedMakeupItem makeup;
        advanceMakeup.resourceLoadType = json.getInt("resloadtype");
        advanceMakeup.name = json.getString("foldername");
        advanceMakeup.maxCount = json.getInt("maxcount");

        JSONArray triangles = json.getJSONArray("triangles");
        if (advanceMakeup.maxCount > 0) {
            JSONObject jo;
            JSONArray innerArray;

            jo = triangles.getJSONObject(0);
            makeup = new com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.AdvancedMakeupItem();
            makeup.resName = jo.getString("res");

            innerArray = jo.getJSONArray("vertexIndexes");
            makeup.vertexIndexes = new int[innerArray.length()];
            for (i = 0; i < innerArray.length(); ++i) {
                makeup.vertexIndexes[i] = innerArray.getInt(i);
            }

            innerArray = jo.optJSONArray("facePointOffset");
            if (innerArray != null) {
                if (innerArray.length() % 5 != 0) {
                    throw new JSONException("facePointOffset is not multiple of 5");
                }

                com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.FacePointOffset faceOffset;
                makeup.facePointOffsets = new com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.FacePointOffset[innerArray.length() / 5];
                for (i = 0; i < makeup.facePointOffsets.length; ++i) {
                    faceOffset = new com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.FacePointOffset();
                    faceOffset.startIndex = innerArray.getInt(i * 5);
                    faceOffset.refIndex1 = innerArray.getInt(i * 5 + 1);
                    faceOffset.ratio1 = (float) innerArray.getDouble(i * 5 + 2);
                    faceOffset.refIndex2 = innerArray.getInt(i * 5 + 3);
                    faceOffset.ratio2 = (float) innerArray.getDouble(i * 5 + 4);
                    makeup.facePointOffsets[i] = faceOffset;
                }
            } else {
                makeup.facePointOffsets = new com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig.FacePointOffset[0];
            }

            innerArray = jo.getJSONArray("resFacePoints");//base face points
            // The advanced layout uses 248 x,y pairs, so exactly 248 × 2 = 496 numbers are
            // required. This differs from the 212 in parseMakeup.
            if (innerArray.length() != 496) {
                throw new JSONException("resFacePoints size is error");
            }
            makeup.resFacePoints = new PointF[248];
            for (i = 0; i < 248; ++i) {
                makeup.resFacePoints[i] = new PointF((float) innerArray.getDouble(i * 2),
                        (float) innerArray.getDouble(i * 2 + 1));
            }
            makeup.inheritOffset = (1 == jo.optInt("inheritoffset")) ? true : false;
            advanceMakeup.makeupItem = makeup;
        }

        return advanceMakeup;

    }
    /**
     * Loads subfolders 0 and 1 as two separate groups. Each create result must be a GroupFilter
     * for the casts below.
     */
    public static com.lemon.faceu.openglfilter.gpuimage.filtergroup.TwoPeopleFilter loadTwoPeople(String path, AssetManager assetManager) throws IOException, JSONException {
        List<Object> peopleList = new ArrayList<>();
        for (int i = 0; i < 2; ++i) {
            String newPath = path + "/" + String.valueOf(i);
            com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig parser = parseParamsFile(newPath);
            peopleList.add(com.lemon.faceu.openglfilter.gpuimage.filtergroup.GroupFilterFactory.create(assetManager, newPath, parser));
        }

        if (peopleList.size() != 2) {
            throw new IOException("have not two people");
        }

        return new com.lemon.faceu.openglfilter.gpuimage.filtergroup.TwoPeopleFilter(
                (com.lemon.faceu.openglfilter.gpuimage.filtergroup.GroupFilter) peopleList.get(0),
                (com.lemon.faceu.openglfilter.gpuimage.filtergroup.GroupFilter) peopleList.get(1));
    }

    /**
     * Wraps a plain sticker list as one section named "convert". Every sticker is listed in that
     * section, and a duplicate sticker name keeps only the last filter entry.
     */
    public static com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig buildFilterFromStickers(String assetPath, com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerGroupConfig stickers) {
        com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.SectionInfo section = new com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.SectionInfo();
        section.filterNames = new ArrayList<>();
        com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig config = new com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig();
        config.filters = new HashMap<>();
        com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.FilterInfo filterInfo;
        for (com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo s : stickers.stickerList) {
            filterInfo = new com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.FilterInfo();
            filterInfo.filterName = s.name;
            filterInfo.reload = false;

            filterInfo.folderPath = assetPath + "/" + s.name;
            filterInfo.data = s;

            config.filters.put(s.name, filterInfo);
            section.filterNames.add(filterInfo.filterName);
        }

        section.sectionName = "convert";
        section.tips = stickers.tipText;
        section.sectionDuration = 3;

        config.initSection = section.sectionName;
        config.sections = new HashMap<>();
        config.sections.put(section.sectionName, section);
        config.stateMachine = new HashMap<>();

        Map<Integer, com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.TransitionInfo> machineMap = new HashMap<>();
        com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.TransitionInfo machineInfo;
        machineInfo = new com.lemon.faceu.openglfilter.gpuimage.filtergroup.FilterGroupConfig.TransitionInfo();
        machineInfo.newSection = section.sectionName;
        machineInfo.duration = 1000000;

        // Trigger 999 leads from "convert" back to itself with a duration of 1000000.
        machineMap.put(999, machineInfo);

        config.stateMachine.put(section.sectionName, machineMap);

        return config;
    }

    /**
     * Keys are checked in a fixed order, and the first match wins. For example, a file with both
     * "sections" and "params" gives 4. When no file is present, the type depends only on id.
     */
    public static int getParamType(String path, long id) throws IOException, JSONException {
        int type = 0;
        File paramsFile = new File(path, "params.txt");
        if(!paramsFile.exists()) {
            paramsFile = new File(path, "params");
        }
        if (paramsFile.exists()) {
            String s = FileUtils2.readToString(new FileInputStream(paramsFile), false);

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
                // With a params file that has none of the listed keys, only this id gives a
                // nonzero type; otherwise the result is 0.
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
     * Builds one distortion step from its JSON and reads the shader and represent files from
     * path/<foldername>/. A shader file that is missing or is a directory leaves that shader null
     * rather than throwing. The bread argument is not read here.
     */
    private static com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionStep parseDistortionStep(String path, JSONObject json,boolean bread ) throws JSONException,IOException {
        com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionStep distortionstep = new com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionStep();

        if(null != json) {
            distortionstep.name = json.getString("foldername");
            distortionstep.fragmentShaderName = json.getString("fragmentShader");
            distortionstep.vertexShaderName = json.getString("vertexShader");
            JSONArray reslist = json.optJSONArray("reslist");
            if(reslist != null) {
                distortionstep.resList = new ArrayList<>();
                int i;
                for (i = 0; i < reslist.length(); ++i) {
                    distortionstep.resList.add(reslist.getString(i));
                }
            }
            distortionstep.represent = json.optString("represent","represent");
        }

        // A null json leaves name and both shader names null, so these File paths are built from
        // the text "null". Neither shader is loaded in that case unless such files exist.
        File file = new File(path + "/" + distortionstep.name, distortionstep.fragmentShaderName);
        if(file.exists() && file.isFile()){
            distortionstep.fragmentShader = FileUtils2.readToString(new FileInputStream(file), true);
        }
        else{
            distortionstep.fragmentShader = null;
        }

        file = new File(path + "/" + distortionstep.name, distortionstep.vertexShaderName);
        if(file.exists() && file.isFile()){
            distortionstep.vertexShader = FileUtils2.readToString(new FileInputStream(file), true);
        }
        else{
            distortionstep.vertexShader = null;
        }


        boolean parsedRepresent = false;

        // The represent file is looked up under its bare name first, then with ".txt" appended.
        // The bare name wins when both exist. With no "represent" key the name defaults to
        // "represent".
        file = new File(path + File.separator + distortionstep.name, distortionstep.represent);
        if(file.exists() && file.isFile()){
            parsedRepresent = true;
        }

        if(!parsedRepresent) {
            file = new File(path + File.separator + distortionstep.name, distortionstep.represent + ".txt");
            if (file.exists() && file.isFile()) {
                parsedRepresent = true;
            }
        }

        // After the lookups, file points at whichever candidate was found. That is why it is only
        // read when parsedRepresent is true.
        if(parsedRepresent){

            List<String> reps = FileUtils2.readLines(file.getAbsolutePath());
            // An empty represent file leaves representParams unassigned, not set to an empty list.
            // Blank and whitespace-only lines are skipped, so the list can end up shorter than the
            // number of lines.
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

        // The define is prepended only after both files are read, and only to shaders that were
        // actually loaded. A null shader stays null instead of becoming just the define line.
        if(null != distortionstep.fragmentShader){
            distortionstep.fragmentShader = "#define ALTERNATIVE_FOR_ANDROID 1\n" + distortionstep.fragmentShader;
        }

        if(null != distortionstep.vertexShader){
            distortionstep.vertexShader = "#define ALTERNATIVE_FOR_ANDROID 1\n" + distortionstep.vertexShader;
        }

        return distortionstep;
    }

    /**
     * A "steps" array gives one step per element, in order. Without it, the distortion object
     * itself is parsed as a single step. Both forms read shaders relative to the same path. A null
     * json returns a config whose steps, name and path are all unset.
     */
    private static com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig parseDistortion(String path, JSONObject json) throws JSONException,IOException {
        com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig distortion = new com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig();
        if(null != json) {
            distortion.steps = new ArrayList<>();
            distortion.name = json.getString("foldername");
            distortion.path = path;
            distortion.faceModel = json.optString("faceModelName");

            JSONArray steps = json.optJSONArray("steps");

            com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionStep distortionstep = null;
            if(null != steps){
                for(int i = 0; i < steps.length(); ++i){
                     distortionstep = parseDistortionStep(path,steps.getJSONObject(i),true);
                     distortion.steps.add(distortionstep);
                }
            }
            else{
                distortionstep = parseDistortionStep(path,json,true);
                distortion.steps.add(distortionstep);
            }
        }
        return distortion;
    }
}
