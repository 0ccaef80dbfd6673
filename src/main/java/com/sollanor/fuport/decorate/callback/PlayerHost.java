/*
 * Host callback: bound to a context and activity, detached, and told playback progress.
 */
package com.sollanor.fuport.decorate.callback;

import android.app.Activity;
import android.content.Context;

public interface PlayerHost {
    void bindContext(Context appcontext, Activity activity);
    void detach();
    void onPlayProgress(long pos, PlaybackTag stamp);
}
