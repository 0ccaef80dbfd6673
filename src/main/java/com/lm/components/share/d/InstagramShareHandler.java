/*
 * Only fixes the target package below; all sharing behaviour is inherited from BaseShareHandler.
 */
package com.lm.components.share.d;

import com.lm.components.share.a.BaseShareHandler;

public final class InstagramShareHandler extends BaseShareHandler {
    @Override
    public final String getPackageName() {
        return "com.instagram.android";
    }
}
