// Stand-in for Fabric's IconRequest (io.fabric.sdk.android:fabric, not served): the app icon's hash
// and resource id sent with an app record; none without a hash.
package io.fabric.sdk.android.services.settings;

import android.content.Context;

public class IconRequest {
    public final String hash;
    public final int iconResourceId;

    /**
     * Fabric's IconRequest also carries the icon's width and height.
     */
    public IconRequest(String hash, int iconResourceId) {
        this.hash = hash;
        this.iconResourceId = iconResourceId;
    }

    public static IconRequest build(Context context, String iconHash) {
        return iconHash == null ? null : new IconRequest(iconHash, context.getApplicationInfo().icon);
    }
}
