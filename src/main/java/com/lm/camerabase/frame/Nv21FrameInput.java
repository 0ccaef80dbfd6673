/*
 * Adds only the converted flag, a plain public field outside the Info lock.
 */
package com.lm.camerabase.frame;

/**
 * An NV21 camera frame; the detector sets converted once it has turned it into RGBA.
 */
public class Nv21FrameInput extends FrameInput {
    public boolean converted;
}
