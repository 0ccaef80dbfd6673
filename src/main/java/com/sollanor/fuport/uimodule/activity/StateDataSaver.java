/*
 * Keeps in-memory state per string key: an ordered list of start bundles and one finish string,
 * each held in that key's inner map under a fixed entry name. Public methods synchronize on the
 * instance, and remove discards both for a key.
 */
package com.sollanor.fuport.uimodule.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StateDataSaver {
    public static String KEY_FRAG_CLASS = "statedatasaver:fragclass";
    public static String KEY_FRAG_PARAMS = "statedatasave:fragparams";
    Map<String, Map<String, Object>> stateMap = new HashMap<>();

    /**
     * Called only from synchronized methods, so this check-then-put needs no lock of its own.
     */
    private void ensureEntry(String clzName) {
        if (stateMap.containsKey(clzName)) {
            return;
        }
        stateMap.put(clzName, new HashMap<>());
    }

    public final synchronized void remove(String clzName) {
        stateMap.remove(clzName);
    }

    public final synchronized void addStartBundle(String clzName, Bundle bundle) {
        ensureEntry(clzName);
        Map<String, Object> data = stateMap.get(clzName);
        List<Bundle> bundles = (List<Bundle>)data.get("statedatasaver:startfrag");
        if (bundles == null) {
            bundles = new ArrayList<>();
        }
        // Bundles are appended in call order and duplicates are kept; getStartBundles returns this
        // same list object.
        bundles.add(bundle);
        data.put("statedatasaver:startfrag", bundles);
        stateMap.put(clzName, data);
    }

    public final synchronized List<Bundle> getStartBundles(String clzName) {
        Map<String, Object> data = stateMap.get(clzName);
        // An unknown key yields null rather than an empty list; a key set only through
        // setFinishFrag also gives null here.
        if (data == null) {
            return null;
        }
        return (List<Bundle>)data.get("statedatasaver:startfrag");
    }

    public final synchronized void setFinishFrag(String key, String value) {
        ensureEntry(key);
        Map<String, Object> data = stateMap.get(key);
        data.put("statedatasaver:finishfrag", value);
        stateMap.put(key, data);
    }

    public final synchronized String getFinishFrag(String key) {
        Map<String, Object> data = stateMap.get(key);
        if (data == null) {
            return null;
        }
        return (String)data.get("statedatasaver:finishfrag");
    }
}
