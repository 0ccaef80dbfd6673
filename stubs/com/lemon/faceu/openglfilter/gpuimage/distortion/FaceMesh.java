package com.lemon.faceu.openglfilter.gpuimage.distortion;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Stand-in for the native face-distortion library's mesh (not part of this build): the vertex,
 * texture-coordinate and triangle-index buffers that FaceDistortionLib fills for one face.
 */
public final class FaceMesh {
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;
    public ShortBuffer indexBuffer;
}
