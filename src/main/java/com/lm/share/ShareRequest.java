/*
 * Process-wide holder of the current ShareParams, reached through ShareRequestHolder.instance.
 */
package com.lm.share;

public final class ShareRequest {
    public ShareParams shareParams;

    public static final class ShareRequestHolder {

        public static final ShareRequest instance = new ShareRequest();
    }

    private ShareRequest() {
    }

}
