// Stand-in for the vendor common-utility WeakContainer: a set whose elements are held weakly.
package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class WeakContainer<E> implements Iterable<E> {
    private final Map<E, Boolean> mMap = new WeakHashMap<>();

    public void add(E e) {
        mMap.put(e, Boolean.TRUE);
    }

    public void remove(E e) {
        mMap.remove(e);
    }

    /** Iterates over a copy, so the set may change while iterating. */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(mMap.keySet())).iterator();
    }
}
