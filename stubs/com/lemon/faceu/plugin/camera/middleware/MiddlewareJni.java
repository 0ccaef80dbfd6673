package com.lemon.faceu.plugin.camera.middleware;

import com.lemon.pieffect.EffectEngineJNI;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the JNI of the effect middleware, a native library that is not part of this build.
 * It keeps, per engine handle, the effect applied for each type and reports those slots back; no
 * effect is rendered. An applied effect's folder is loaded into the effect engine that the handle
 * was created on (createEngine), which plays the folder's sounds, and unloaded when it leaves its slot.
 */
public final class MiddlewareJni {
    public static final int FACEU_ORDER_TYPE = 0;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, TreeMap<Integer, EffectStatus>> engines = new HashMap<>();
    private static final Map<Long, Long> effectEngines = new HashMap<>();

    private MiddlewareJni() {
    }

    public static long createOldEngine(Object translator) {
        return nextHandle.getAndIncrement();
    }

    public static synchronized long createEngine(long enginePtr, int orderType) {
        long handle = nextHandle.getAndIncrement();
        effectEngines.put(handle, enginePtr);
        return handle;
    }

    public static void setTypeOrderToEngine(long handle) {
    }

    public static synchronized void applyEffect(long handle, String path, String paramsName, int type, int effectId, int version) {
        unapplyEffect(handle, type);
        slots(handle).put(type, new EffectStatus(type, effectId, path, version, false, "", false));
        if (effectEngines.containsKey(handle)) {
            EffectEngineJNI.LoadEffect(effectEngines.get(handle), path, 0);
        }
    }

    public static void applyEffectWithCallback(long handle, String path, String paramsName, int type, int effectId, int version) {
        applyEffect(handle, path, paramsName, type, effectId, version);
    }

    public static synchronized void unapplyEffect(long handle, int type) {
        EffectStatus status = slots(handle).remove(type);
        if (status != null && effectEngines.containsKey(handle)) {
            EffectEngineJNI.UnloadEffect(effectEngines.get(handle), status.getPath());
        }
    }

    public static synchronized List<EffectStatus> getEffectStatus(long handle) {
        return new ArrayList<>(slots(handle).values());
    }

    /** The top-level values of an effect's JSON params file; empty when it can't be read. */
    public static Map<String, Object> getEffectParams(long handle, String path) {
        Map<String, Object> params = new HashMap<>();
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.get(key));
            }
        } catch (Exception e) {
            // no params file: no params
        }
        return params;
    }

    private static TreeMap<Integer, EffectStatus> slots(long handle) {
        TreeMap<Integer, EffectStatus> slots = engines.get(handle);
        if (slots == null) {
            slots = new TreeMap<>();
            engines.put(handle, slots);
        }
        return slots;
    }
}
