/*
 * Maps a beauty item id to its entry in beautyIndexes, which here is the identity mapping for ids
 * 0 to 8.
 */
package com.sollanor.fuport.filter.data;

import android.content.Context;

import com.sollanor.fuport.libfilter.R;

//美妆，美肤映射类
public final class BeautyIdMapper {
    private Context mContext;
    private final int[] beautyStringIds = new int[]{
            R.string.str_beauty_smooth,
            R.string.str_white_filter,
            R.string.str_decorate_small_face,
            R.string.str_narrow_face,
            R.string.cheekbone,
            R.string.mandible,
            R.string.str_eye,
            R.string.str_nose,
            R.string.slender_nose,
    };
    //序号映射值
    private final int[] beautyIndexes = new int[]{
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
    };

    public BeautyIdMapper(Context context) {
        mContext = context;
    }

    /**
     * Bounds-checks before indexing: getIndex(4) returns 4, while getIndex(9) or getIndex(-1)
     * returns -1 instead of throwing.
     */
    public final int getIndex(int beautyId) {
        if (beautyId >= beautyIndexes.length || beautyId < 0) {
            return -1;
        }
        return beautyIndexes[beautyId];
    }

}
