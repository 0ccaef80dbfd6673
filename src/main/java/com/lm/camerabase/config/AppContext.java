/*
 * Static fields set directly by callers; settings begins as a default Settings, initialized as
 * false.
 */
package com.lm.camerabase.config;

import android.content.Context;

/**
 * Static holders. mContext stays null until some caller assigns it.
 */
public final class AppContext {
    public static Context mContext;
    public static Settings settings = new Settings();
    public static boolean initialized = false;
}
