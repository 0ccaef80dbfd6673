/*
 * Creates a T on request; InstanceCache uses it to build instances lazily.
 */
package com.bytedance.frameworks.provider.cache;

public interface Factory<T> {
    T create();
}
