// Stand-in for the host app's service table of this package (what ServiceTableLoader loads by
// package name): hands in the force-login service stand-in for ForceLoginApi.
package com.android.maya_faceu_android.record.api;

import java.util.Map;

public final class ServiceImplTable {
    private final Map<Class<?>, String> mNameServiceImplTable;
    private final Map<Class<?>, Class<?>> mServiceImplTable;
    public final Map<Class<?>, Object> mInstanceServiceImplTable;

    public ServiceImplTable(Map<Class<?>, String> names, Map<Class<?>, Class<?>> classes, Map<Class<?>, Object> factories) {
        mNameServiceImplTable = names;
        mServiceImplTable = classes;
        mInstanceServiceImplTable = factories;
        mServiceImplTable.put(ForceLoginApi.class, ForceLoginService.class);
    }
}
