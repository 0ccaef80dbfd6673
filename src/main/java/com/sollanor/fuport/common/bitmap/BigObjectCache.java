/*
 * Keeps one process-wide SparseArray of objects keyed by int, created on first access through
 * Holder, and starts its key counter from the value saved in camera settings.
 */
package com.sollanor.fuport.common.bitmap;

import android.util.SparseArray;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * 大对象缓存, 以 int 为键
 */

public final class BigObjectCache {
    public SparseArray<Object> objects;
    private int lastUsedKey;

    private BigObjectCache() {
        lastUsedKey = SettingsStore.CameraPrefs.INSTANCE.getInt(14, 0);
        // 键值过大时从 0 重新开始
        if (lastUsedKey >= 268435455) {
            lastUsedKey = 0;
        }

        objects = new SparseArray<>();

        Logger.d("BigObjectCache", "lastUsedKey: " + String.valueOf(lastUsedKey));
    }

    public static final class Holder {
        /**
         * The JVM builds this instance when Holder is first loaded.
         */
        public static BigObjectCache INSTANCE = new BigObjectCache();
    }
}
