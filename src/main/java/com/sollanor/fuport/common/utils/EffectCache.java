/*
 * Companion.instance holds the one shared cache. Its SparseArray maps int keys to plain Objects,
 * so callers must cast what they read back.
 */
package com.sollanor.fuport.common.utils;

import android.util.SparseArray;

/** Effects a camera page keeps under its own key while it lives; the page drops its entry when it goes. */
public final class EffectCache {

    public static final class Companion {
        public static final EffectCache instance = new EffectCache();
    }

    public final SparseArray<Object> effects = new SparseArray<>();
}
