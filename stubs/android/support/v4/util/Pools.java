// Stand-in for the support library's android.support.v4.util.Pools (served only outside Maven Central),
// which Fresco 1.8.1's image pipeline names: its synchronized pool hands on to androidx.core's.
package android.support.v4.util;

/**
 * The support library's Pools also has the Pool interface and SimplePool, which this one lacks.
 */
public final class Pools {
    private Pools() {
    }

    public static class SynchronizedPool<T> extends androidx.core.util.Pools.SynchronizedPool<T> {
        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }
    }
}
