/*
 * Callback that hands back an activity and a result string, either of which may be null.
 */
package com.sollanor.fuport.effect;

import android.app.Activity;

import org.jetbrains.annotations.Nullable;

public interface ActivityCallback {

    void onResult(@Nullable final Activity activity, @Nullable final String result);
}
