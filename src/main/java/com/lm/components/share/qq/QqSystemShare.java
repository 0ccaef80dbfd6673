/*
 * Configures BaseShareHandler with a fixed package and its JumpActivity component, and
 * createChooser returns the intent it receives unchanged. QqShareDispatcher selects this handler
 * for the SYSTEM strategy.
 */
package com.lm.components.share.qq;

import android.content.ComponentName;
import android.content.Intent;

import com.lm.components.share.a.BaseShareHandler;

final class QqSystemShare extends BaseShareHandler {

    @Override
    public final ComponentName getComponentName() {
        return new ComponentName("com.tencent.mobileqq",
            "com.tencent.mobileqq.activity.JumpActivity");
    }

    @Override
    public final Intent createChooser(Intent target) {
        return target;
    }

    @Override
    public final String getPackageName() {
        return "com.tencent.mobileqq";
    }
}
