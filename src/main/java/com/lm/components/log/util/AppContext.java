/*
 * Holds one Android Context in a public static field that the whole process shares.
 */
package com.lm.components.log.util;

import android.content.Context;

/**
 * Stays null until some caller assigns it; nothing here sets it.
 */
public final class AppContext {

    public static Context mContext;
}
