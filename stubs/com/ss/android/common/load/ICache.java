// Stand-in for the ss common utility's ICache (outside SDK, not served): a key-value cache.
package com.ss.android.common.load;

public interface ICache<K, V> {
    V get(K key);

    void put(K key, V value);
}
