// Stand-in for the platform's hidden com.android.internal.util.Predicate, which Fresco 1.8.1's image
// pipeline names and which newer Android releases (and android-all 35) no longer ship.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
