/*
 * Target package is fixed below; intents, extras and chooser handling all come from
 * BaseShareHandler.
 */
package com.lm.components.share.g;

import com.lm.components.share.a.BaseShareHandler;

public final class TwitterShareHandler extends BaseShareHandler {
    @Override
    public final String getPackageName() {
        return "com.twitter.android";
    }
}
