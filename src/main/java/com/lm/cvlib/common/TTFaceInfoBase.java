/*
 * Describes one detected face: box, score, ID, 106 landmark points with visibility values, head
 * angles and a faceAction bit set. The private setters fill rect and the arrays, and each array
 * setter checks its index. getSensetimeDefAction translates the faceAction bits into a second bit
 * layout.
 */
package com.lm.cvlib.common;

public class TTFaceInfoBase {

    public TTRect rect = new TTRect();
    public float score;
    public int ID;
    public float eye_dist;

    /**
     * Entries stay null until setPoints first writes that index, and the same TTPoint is reused
     * afterwards.
     */
    public TTPoint[] points_array = new TTPoint[106];
    public float[] visibility_array = new float[106];

    public int faceAction;

    public float pitch;
    public float yaw;
    public float roll;


    public int faceDirection;



    /**
     * Target bits for getSensetimeDefAction; each sits one position above the faceAction bit read
     * by the matching is-method.
     */
    private final static int TT_FACEACTION_EYE_BLINK = 0x02; ///< 眨眼
    private final static int TT_FACEACTION_MOUTH_AH = 0x04; ///< 嘴巴大张
    private final static int TT_FACEACTION_HEAD_YAW = 0x08; ///< 摇头
    private final static int TT_FACEACTION_HEAD_PITCH = 0x10;  ///< 点头
    private final static int TT_FACEACTION_BROW_JUMP = 0x20; ///< 眉毛挑动
    private final static int TT_FACEACTION_MOUTH_POUT = 0x40;	///< 嘟嘴



    private void setRect(int left, int top, int right, int bottom) {
        rect.setRect(left, top, right, bottom);
    }

    private void setVisibilitys(int iIndex, float fValue) {
        // Indices outside 0..105 are ignored without error, as in setPoints.
        if (iIndex >= 0 && iIndex < 106)
            visibility_array[iIndex] = fValue;
    }

    private void setPoints(int iIndex, float fx, float fy) {
        if (iIndex >= 0 && iIndex < 106) {

            TTPoint p = points_array[iIndex];
            if (p == null) {
                p = new TTPoint();
                points_array[iIndex] = p;
            }
            p.setY(fy);
            p.setX(fx);
        }
    }

    public boolean isEyeBink(){
        return (faceAction & 0x01) > 0 ;
    }

    public boolean isMouthOpen() {
        return (faceAction & 0x02) > 0;
    }

    public boolean isHeadYaw() {
        return (faceAction & 0x04) > 0;
    }

    public boolean isHeadPitch() {
        return (faceAction & 0x08) > 0;
    }

    public boolean isBrowJump() {
        return (faceAction & 0x10) > 0;
    }

    public boolean isMouthPout() {
        return (faceAction & 0x20) > 0;
    }


    /**
     * Shifts each recognised bit left by one: faceAction 0x03 (eye and mouth) gives 0x02|0x04 =
     * 0x06. Bits above 0x20 are never read, so they are dropped.
     */
    public int getSensetimeDefAction(){
        int action = 0 ;
        if (isEyeBink()){
            action |= TT_FACEACTION_EYE_BLINK;
        }

        if (isMouthOpen()){
            action |= TT_FACEACTION_MOUTH_AH;
        }

        if (isHeadYaw()){
            action |= TT_FACEACTION_HEAD_YAW;
        }

        if (isHeadPitch()){
            action |= TT_FACEACTION_HEAD_PITCH;
        }

        if (isBrowJump()){
            action |= TT_FACEACTION_BROW_JUMP;
        }

        if (isMouthPout()){
            action |= TT_FACEACTION_MOUTH_POUT;
        }

        return action;
    }


}
