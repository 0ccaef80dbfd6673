/*
 * Preallocates five FaceSlot objects in the constructor; count starts at zero.
 */
package com.lm.camerabase.detect;

public final class FaceBuffer {
    public FaceSlot[] faces;
    public int count;


    public FaceBuffer() {
        faces = new FaceSlot[5];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = new FaceSlot();
        }
    }
}
