/*
 * Event whose id comes from the static ID field; it wraps the given Uri in a new Intent under the
 * extra key "uri_cmd_full".
 */
package com.sollanor.fuport.common.events;

import android.content.Intent;
import android.net.Uri;

import com.lm.components.thread.event.Event;

public final class DeepLinkEvent extends Event {
    public static String ID =  "event_handle_deeplink";
    public Intent intent;

    public DeepLinkEvent(Uri uri){
        id = ID;
        intent = new Intent();
        intent.putExtra("uri_cmd_full", uri);
    }
}
