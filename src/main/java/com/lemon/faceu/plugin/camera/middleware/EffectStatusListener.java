/*
 * Callback type; LoginGuideDialog passes it the results of MiddlewareJni.getEffectStatus.
 */
package com.lemon.faceu.plugin.camera.middleware;

import java.util.List;

/** Receives the middleware's effect slots after each change. */
public interface EffectStatusListener {
    void onEffectStatusesChanged(List<EffectStatus> list);
}
