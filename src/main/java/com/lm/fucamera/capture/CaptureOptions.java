/*
 * Two capture switches, capture sound and save to gallery, both off by default.
 */
package com.lm.fucamera.capture;

public final class CaptureOptions {
    public boolean captureSound = false;

    public boolean saveToGallery = false;
}
