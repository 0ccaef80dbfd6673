package com.lemon.faceu.openglfilter.gpuimage.distortion;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the native face-distortion library (not part of this build). The mesh it computes
 * is the undistorted full frame (two triangles), and no control parameters are computed
 * (computeControlParams answers -1), so a distortion effect draws the picture unchanged.
 */
public final class FaceDistortionLib {
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final short[] INDICES = {0, 1, 2, 2, 1, 3};

    public void createFaceMeshHandle() {
    }

    /** landmarks: 106 normalised x,y pairs of one face. */
    public void computeFaceMesh(float[] landmarks, FaceMesh mesh) {
        if (mesh.vertexBuffer == null) {
            mesh.vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mesh.vertexBuffer.put(VERTICES).position(0);
            mesh.texCoordBuffer = ByteBuffer.allocateDirect(TEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mesh.texCoordBuffer.put(TEX_COORDS).position(0);
            mesh.indexBuffer = ByteBuffer.allocateDirect(INDICES.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            mesh.indexBuffer.put(INDICES).position(0);
        }
    }

    public int computeControlParams(float[] landmarks, int[] paramInts, int paramIntStride, float[] paramCoeffs,
                                    int paramCoeffStride, int[] controlInts, int controlIntStride,
                                    float[] controlFloats, int controlFloatStride, int count) {
        return -1;
    }
}
