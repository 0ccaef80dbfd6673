/*
 * Describes one detected hand with box, score, id and an action code, and maps that code to a set
 * of gesture flag bits.
 */
package com.lm.cvlib.common;

public class TTHand {
    public  TTRect rect = new TTRect();
    public float score;
    public int id;
    public int action;

    private final static int ST_MOBILE_HAND_GOOD            =   0x00000800;  ///< 大拇指
    private final static int ST_MOBILE_HAND_PALM            =   0x00001000;  ///< 手掌
    private final static int ST_MOBILE_HAND_LOVE            =   0x00004000;  ///> 双手比心
    private final static int ST_MOBILE_HAND_HOLDUP          =   0x00008000;  ///< 托手
    private final static int ST_MOBILE_HAND_CONGRATULATE    =   0x00020000;  ///< 拱手
    private final static int ST_MOBILE_HAND_FINGER_HEART    =   0x00040000;  ///< 单手比心

    private void setRect(int left,int top,int right,int bottom)
    {
        rect.setRect(left,top,right,bottom);
    }


    @Override
    public String toString() {
        return "id="+id+",action="+action+","+rect.left+","+rect.top+","+rect.right+","+rect.bottom;
    }

    /**
     * Each test ORs in a flag when action shares any bit with the mask, so one code can set
     * several flags. For example, action 0x04 matches 0x07, 0x06 and 0x04, giving
     * 0x800|0x1000|0x40000 = 0x41800, while action 0 gives 0.
     */
    public int getSensetimeDefAction() {

        int ret = 0;

        if ((action & 0x07) > 0) {
            ret |= ST_MOBILE_HAND_GOOD;
        }

        if ((action & 0x06) > 0) {
            ret |= ST_MOBILE_HAND_PALM;
        }

        if ((action & 0x01) > 0   ) {
            ret |= ST_MOBILE_HAND_LOVE;
        }
        if ((action & 0x0b) > 0   ) {
            ret |= ST_MOBILE_HAND_HOLDUP;
        }
        if ((action & 0x13) > 0   ) {
            ret |= ST_MOBILE_HAND_CONGRATULATE;
        }
        if ((action & 0x04) > 0   ) {
            ret |= ST_MOBILE_HAND_FINGER_HEART;
        }
        return ret;
    }

    public TTHand(){

    }
}
