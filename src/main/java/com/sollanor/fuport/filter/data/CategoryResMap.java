/*
 * Turns a category key such as "filter" into the resource id of its display string, using a map
 * filled once at class load from two parallel arrays.
 */
package com.sollanor.fuport.filter.data;

import com.sollanor.fuport.common.R;

import java.util.HashMap;

//Category 短字符串转化成对应资源字符串
public final class CategoryResMap {
    final static private int[] categoryResIds = new int[]{
            R.string.str_beautify,
            R.string.str_body,
            R.string.str_normal_filter,
            R.string.str_skin,
            R.string.str_lipstick,
            R.string.str_blush,
            R.string.str_eyebrow,
            R.string.str_feature,
            R.string.str_contacts,
            R.string.str_hair,
            R.string.str_eyeshadow,
            R.string.str_eyeLine,
            R.string.str_makeup,
            R.string.str_white_filter,
            R.string.str_wrinkles_teeth
    };
    static private HashMap<String, Integer> categoryResMap = new HashMap<>();
    /**
     * Must stay index-aligned with categoryResIds, and both hold fifteen entries: entry 7,
     * "shadow", pairs with str_feature.
     */
    final static private String[] categoryTypes = new String[]{
            "beautify",
            "body_reshape",
            "filter",
            "skin",
            "lipstick",
            "blusher",
            "eyebrows",
            "shadow",
            "contacts",
            "hair coloring",
            "eye shadow",
            "eyeliner",
            "complexion",
            "white",
            "wrinkles_teeth"
    };

    /**
     * A key that is not in the map makes get return null, and unboxing that to int throws
     * NullPointerException.
     */
    public static int getResIdByCategory(final String category) {
        return categoryResMap.get(category);
    }

    static {
        // Runs after the three field initializers above, which execute in textual order, so both
        // arrays and the map exist by this point.
        for (int i = 0; i < categoryTypes.length; i++) {
            categoryResMap.put(categoryTypes[i], categoryResIds[i]);
        }

    }
}
