/*
 * Adds a GLES30 read-only mapping of the currently bound pixel pack buffer, from offset 0 for
 * byteSize bytes, usable from JELLY_BEAN_MR2 on.
 */
package com.lm.camerabase.gl;

import android.opengl.GLES30;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.nio.Buffer;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class GlUtils30 extends GlCalls {

    public static Buffer mapBufferRange(int byteSize) {
        // 只读映射 pixel pack buffer
        return GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, byteSize, GLES30.GL_MAP_READ_BIT);
    }
}
