/*
 * Supplies only the com.whatsapp package name; all other behavior comes from BaseShareHandler.
 */
package com.lm.components.share.whatsapp;

import com.lm.components.share.a.BaseShareHandler;

public final class WhatsAppShare extends BaseShareHandler {

    @Override
    public final String getPackageName() {
        return "com.whatsapp";
    }
}
