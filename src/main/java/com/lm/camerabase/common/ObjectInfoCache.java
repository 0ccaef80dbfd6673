/*
 * Keeps small per-object records (a type code, a flag, a rotation, and detect and display sizes)
 * keyed by each object's hashCode, shared through the SingletonHolder instance. Each setter
 * creates the record if missing, updates one field, stamps lastUsedTime with
 * SystemClock.uptimeMillis and then calls evictOldest. evictOldest caps the map by dropping the
 * least recently used record once six exist. Getters also refresh lastUsedTime and return false or
 * -1 for null or unknown objects. All map access happens under lock.
 */
package com.lm.camerabase.common;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 *     主要是缓存一些对象的信息，使一切皆可缓存
 * </pre>
 */
public class ObjectInfoCache {
    private static final String TAG = "a";
    private static ObjectInfoCache instance;
    public boolean isEnabled = false;
    public int lastIndex = -1;
    public int defaultType = 0x11;
    /**
     * 用来设置最大的帧尺寸
     */
    public int maxWidth = 1280;
    /**
     * 用来设置最大的帧尺寸
     */
    public int maxHeight = 720;
    private Map<Integer, CacheEntry> entries = null;
    private Object lock = new Object();

    private ObjectInfoCache() {
        entries = new HashMap<Integer, CacheEntry>(6);
    }

    public final void markUsed(Object o) {
        if (o == null) {
            return;
        }

        synchronized (lock) {
            // The key is hashCode, not identity, so two objects with equal hash codes share one
            // record.
            Integer uid = o.hashCode();
            CacheEntry entry = entries.get(uid);
            if (entry == null) {
                entry = new CacheEntry();
            }
            entry.lastUsedTime = SystemClock.uptimeMillis();
            entry.type = 17;

            entries.put(uid, entry);
            evictOldest();
        }

    }

    /**
     * Looks the object up by o.hashCode() twice, so that hash must not change between the get and
     * the put.
     */
    public final void setFlag(Object o, boolean flag) {
        if (o == null) {
            return;
        }

        synchronized (lock) {
            CacheEntry entry = entries.get(o.hashCode());
            if (entry == null) {
                entry = new CacheEntry();
            }
            entry.lastUsedTime = SystemClock.uptimeMillis();
            entry.flag = flag;

            entries.put(o.hashCode(), entry);
            evictOldest();
        }
    }

    public final boolean getFlag(Object o) {
        if (o == null) {
            return false;
        }

        synchronized (lock) {
            CacheEntry entry = entries.get(o.hashCode());
            if (entry != null) {
                entry.lastUsedTime = SystemClock.uptimeMillis();
                return entry.flag;
            } else {
                return false;
            }
        }
    }

    public final void setRotation(Object o, int rotation) {
        if (o == null) {
            return;
        }

        synchronized (lock) {
            CacheEntry entry = entries.get(o.hashCode());
            if (entry == null) {
                entry = new CacheEntry();
            }
            entry.lastUsedTime = SystemClock.uptimeMillis();
            entry.rotation = rotation;

            entries.put(o.hashCode(), entry);
            evictOldest();
        }
    }

    /**
     * -1 is also the default rotation, so an unknown object and a stored -1 look the same to
     * callers.
     */
    public final int getRotation(Object o) {
        if (o == null) {
            return -1;
        }

        synchronized (lock) {
            CacheEntry entry = entries.get(o.hashCode());
            if (entry != null) {
                entry.lastUsedTime = SystemClock.uptimeMillis();
                return entry.rotation;
            } else {
                return -1;
            }
        }
    }

    /**
     * Copies width and height into the record's own Dimension instead of keeping the caller's
     * object; a null size throws NullPointerException.
     */
    public final void setDetectSize(Object o, FrameSpec.Dimension size) {
        if (o == null) {
            return;
        }

        synchronized (lock) {
            Integer uid = o.hashCode();
            CacheEntry entry = entries.get(uid);
            if (entry == null) {
                entry = new CacheEntry();
            }
            entry.lastUsedTime = SystemClock.uptimeMillis();
            entry.detectSize.width = size.width;
            entry.detectSize.height = size.height;

            entries.put(uid, entry);
            evictOldest();
        }

    }

    public final void setDisplaySize(Object o, FrameSpec.Dimension size) {
        if (o == null) {
            return;
        }

        synchronized (lock) {
            CacheEntry entry = entries.get(o.hashCode());
            if (entry == null) {
                entry = new CacheEntry();
            }
            entry.lastUsedTime = SystemClock.uptimeMillis();
            entry.displaySize.width = size.width;
            entry.displaySize.height = size.height;

            entries.put(o.hashCode(), entry);
            evictOldest();
        }
    }

    /**
     * Runs after every insert with the lock held. Once the map holds six entries, it removes the
     * one with the smallest lastUsedTime that is earlier than the current uptime. For example, six
     * records stamped 100 to 150 at uptime 200 lose the one stamped 100.
     */
    private void evictOldest() {
        if (entries.isEmpty()) {
            return;
        }

        if (entries.size() >= 6) {
            Set<Map.Entry<Integer, CacheEntry>> entrySet = entries.entrySet();
            Integer oldestKey = null;
            long oldestTimestamp = SystemClock.uptimeMillis();

            // 遍历Map结构，找到最后使用时间最小的元素
            for (Map.Entry<Integer, CacheEntry> entry : entrySet) {
                CacheEntry currentEntry = entry.getValue();
                if (currentEntry.lastUsedTime < oldestTimestamp) {
                    oldestTimestamp = currentEntry.lastUsedTime;
                    oldestKey = entry.getKey();
                }
            }

            if (oldestKey != null) {
                entries.remove(oldestKey);
            }
        }
    }

    /**
     * Fields start at -1 or false to mean unset; the private constructor still lets the enclosing
     * cache create entries.
     */
    static final class CacheEntry {
        long lastUsedTime = 0;
        int type = -1;
        boolean flag = false;
        int rotation = -1;
        FrameSpec.Dimension detectSize = new FrameSpec.Dimension(-1, -1);
        FrameSpec.Dimension displaySize = new FrameSpec.Dimension(-1, -1);

        private CacheEntry() {
        }
    }

    /**
     * Holds the single ObjectInfoCache, built when this holder class is first initialized; the
     * cache constructor is private, so no other instance is created.
     */
    public static final class SingletonHolder {
        public static ObjectInfoCache instance = new ObjectInfoCache();
    }
}
