/*
 * Holds the mesh data without filling it: vertexData has 496 floats, with point n's x at index 2n
 * and y at 2n+1, so point 3 sits at indices 6 and 7. destroy only nulls vertexBuffer and leaves
 * both arrays as they are.
 */
package com.lm.camerabase.render;

import java.nio.FloatBuffer;

/**
 * The face mesh a preview provider draws over a found face: 248 points (the 106 landmarks, 8
 * points pushed out from the face centre, both eyebrows, both eyes and 64 extra points) as x,y
 * pairs in image pixels, their direct buffer for GL, and the orthographic projection onto the
 * image.
 */
public final class FaceMeshRenderer {
    public final float[] mProjectionMatrix = new float[16];
    public final float[] vertexData = new float[248 * 2];
    public FloatBuffer vertexBuffer;

    /** Lets go of the vertex buffer; the next face fills a new one. */
    public void destroy() {
        vertexBuffer = null;
    }
}
