// Stand-in for the ss common utility's LRUWeakCache (outside SDK, not served): the most recently
// used entries are held strongly, up to the given size; older ones only weakly, until collected.
package com.ss.android.common.load;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRUWeakCache<K, V> implements ICache<K, V> {
    private final LinkedHashMap<K, V> mStrong = new LinkedHashMap<>(16, 0.75f, true);
    private final HashMap<K, WeakReference<V>> mWeak = new HashMap<>();
    private final int mSize;

    public LRUWeakCache(int size) {
        mSize = size;
    }

    @Override
    public synchronized V get(K key) {
        V value = mStrong.get(key);
        if (value == null) {
            WeakReference<V> ref = mWeak.remove(key);
            value = ref != null ? ref.get() : null;
            if (value != null) {
                put(key, value);
            }
        }
        return value;
    }

    @Override
    public synchronized void put(K key, V value) {
        mWeak.remove(key);
        mStrong.put(key, value);
        shrink(mSize);
    }

    /** Keeps at most size entries held strongly; the rest are held weakly. */
    public synchronized void shrink(int size) {
        Iterator<Map.Entry<K, V>> it = mStrong.entrySet().iterator();
        while (mStrong.size() > size && it.hasNext()) {
            Map.Entry<K, V> eldest = it.next();
            mWeak.put(eldest.getKey(), new WeakReference<>(eldest.getValue()));
            it.remove();
        }
    }

    public synchronized void clear() {
        mStrong.clear();
        mWeak.clear();
    }
}
