/*
 * Both GlView classes call it from onDetachedFromWindow, before the view's own detach handling
 * runs.
 */
package com.lm.camerabase.view;

/**
 * Told when a GlView leaves its window, so its owner can release what draws into it.
 */
public interface GlViewListener {
    void releaseView();
}
