/*
 * Configures BaseShareHandler for the com.qzone package and its QZonePublishMoodActivity
 * component, and createChooser returns its argument unchanged. QqShareRouter selects this handler
 * for the SYSTEM strategy.
 */
package com.lm.components.share.qq;

import android.content.ComponentName;
import android.content.Intent;

import com.lm.components.share.a.BaseShareHandler;

final class QzoneSystemShare extends BaseShareHandler {

    @Override
    public final ComponentName getComponentName() {
        return new ComponentName("com.qzone",
            "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
    }

    @Override
    public final Intent createChooser(Intent target) {
        return target;
    }

    @Override
    public final String getPackageName() {
        return "com.qzone";
    }
}
