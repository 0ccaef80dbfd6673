/*
 * Supplies only the target package name below; every share path comes from BaseShareHandler.
 */
package com.lm.components.share.c;

import com.lm.components.share.a.BaseShareHandler;

public final class FacebookShareHandler extends BaseShareHandler {
    @Override
    public final String getPackageName() {
        return "com.facebook.katana";
    }
}
