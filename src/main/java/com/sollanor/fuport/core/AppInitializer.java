/*
 * Holds the Application used during start-up; other code in this package can build one only
 * through the byte overload, whose second argument is ignored.
 */
package com.sollanor.fuport.core;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 *  App初始化代码
 *
 */
public final class AppInitializer {
    @NonNull
    Application mApplication;

    AppInitializer(Application application, byte ignored) {
        this(application);
    }

    /*
     * 应用初始化
     */
    private AppInitializer(@NonNull final Application application) {
        mApplication = application;
    }
}
