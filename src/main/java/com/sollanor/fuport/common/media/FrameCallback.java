/*
 * An empty marker interface; the decoder thread only tests a callback of this type for null.
 */
package com.sollanor.fuport.common.media;

public interface FrameCallback {
}
