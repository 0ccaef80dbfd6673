/*
 * Groups index-aligned resource tables for the face-shape and beauty panels. The four face arrays
 * share one order: light and dark selectors plus a name for each of four face shapes. The three
 * sixteen-entry beauty arrays share another order, so a position in one array refers to the same
 * item in its sibling arrays.
 */
package com.sollanor.fuport.filter.data;

import android.content.Context;

import com.sollanor.fuport.libfilter.R;

//美妆，美肤映射类
public final class FilterResources {
    public Context mContext;

    public FilterResources(Context context) {
        this.mContext = context;
    }

    //捏脸背景选择器，白色主题
    public final int[] faceSelectorLightIds = new int[]{
            R.drawable.bg_nature_face_selector_w,
            R.drawable.bg_long_face_selector_w,
            R.drawable.bg_round_face_selector_w,
            R.drawable.bg_classic_face_selector_w
    };
    //捏脸背景选择器，黑色主题
    public final int[] faceSelectorDarkIds = new int[]{
            R.drawable.bg_nature_face_selector_b,
            R.drawable.bg_long_face_selector_b,
            R.drawable.bg_round_face_selector_b,
            R.drawable.bg_classic_face_selector_b
    };
    //捏脸方案名字
    public final int[] faceTypeNameIds = new int[]{
            R.string.str_normal_face,
            R.string.str_long_face,
            R.string.str_round_face,
            R.string.str_old_face
    };

    //美妆美肤按钮图标集合
    public final int[] panelIconIds = new int[]{
            R.drawable.panel_ic_skin_w,
            R.drawable.panel_ic_white_w,
            R.drawable.panel_ic_smaller_w,
            R.drawable.panel_ic_width_w,
            R.drawable.panel_ic_cheekbone_w,
            R.drawable.panel_ic_mandible_w,
            R.drawable.panel_ic_resize_w,
            R.drawable.panel_ic_narrow_w,
            R.drawable.panel_ic_elongate_w,
            R.drawable.panel_ic_nasolabialfolds_w,
            R.drawable.panel_ic_chin_w,
            R.drawable.panel_ic_forehead_w,
            R.drawable.panel_ic_slant_w,
            R.drawable.panel_ic_mouth_w,
            R.drawable.panel_ic_tooth_w,
            R.drawable.panel_ic_smile_w,
    };

    /**
     * Uses the same sixteen positions as panelIconIds and beautyValueIds; its first nine entries
     * repeat BeautyIdMapper's string list in the same order.
     */
    public final int[] beautyNameIds = new int[]{
            R.string.str_beauty_smooth,
            R.string.str_white_filter,
            R.string.str_decorate_small_face,
            R.string.str_narrow_face,
            R.string.cheekbone,
            R.string.mandible,
            R.string.str_eye,
            R.string.str_nose,
            R.string.slender_nose,
            R.string.nasolabial_folds,
            R.string.str_jaw,
            R.string.str_forehead,
            R.string.str_canthus_angle,
            R.string.mouth,
            R.string.whitening_teeth,
            R.string.smile_on_lips
    };

    /**
     * The value at a position belongs to the name and icon at that position; for example, index 1
     * pairs str_white_filter and panel_ic_white_w with 13. Reordering one array without the others
     * mismatches them.
     */
    public final int[] beautyValueIds = new int[]{
            10002,
            13,
            2,
            7,
            8,
            9,
            1,
            4,
            10,
            14,
            3,
            5,
            6,
            11,
            15,
            12
    };
}
