/*
 * Supplies frames of pixel data, with width, height and rotation, one per nextFrame call.
 */
package com.sollanor.fuport.decorate.preview;

import java.nio.ByteBuffer;

public interface FrameSource {
    Frame nextFrame();

    final class Frame {
        public int width;
        public int rotation;
        public int height;
        public ByteBuffer data;
    }
}
