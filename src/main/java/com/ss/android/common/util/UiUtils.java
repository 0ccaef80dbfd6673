/*
 * Colour and gravity helpers for views. A single colour filter, built once when the class loads,
 * halves the RGB values of whatever it is applied to. isColorSimilar measures the RGB distance
 * between two colours. translateGravityInfo turns a text gravity spec into Gravity flags: it
 * splits the spec on GRAVITY_SEPARATOR and passes each piece to translateSingleGravity.
 */
package com.ss.android.common.util;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.Gravity;

import com.bytedance.common.utility.Logger;

public final class UiUtils {
    public static final String TAG = "UiUtils";

    /**
     * The same instance is returned to every caller of getNightColorFilter.
     */
    private static final ColorFilter mNightColorFilter;

    public static final String GRAVITY_TOP = "top";
    public static final String GRAVITY_LEFT = "left";
    public static final String GRAVITY_CENTER_HORIZONTAL = "center_horizontal";
    public static final String GRAVITY_BOTTOM = "bottom";
    public static final String GRAVITY_RIGHT = "right";
    public static final String GRAVITY_CENTER_VERTICAL = "center_vertical";
    public static final String GRAVITY_CENTER = "center";
    public static final String GRAVITY_FILL = "fill";

    public static final String GRAVITY_FILL_HORIZONTAL = "fill_horizontal";
    public static final String GRAVITY_FILL_VERTICAL = "fill_vertical";
    public static final String GRAVITY_CLIP_VERTICAL = "clip_vertical";

    public static final String GRAVITY_SEPARATOR = "#";

    static {
        // The matrix multiplies red, green and blue by 0.5, adds an offset of 0 and leaves alpha
        // as it is, so a pixel (200, 100, 50) becomes (100, 50, 25).
        float contr = 1.0F * 0.5F;
        float bright = 255.0F * 0.0F;
        mNightColorFilter = new ColorMatrixColorFilter(new float[]{
                contr, 0.0F, 0.0F, 0.0F, bright,
                0.0F, contr, 0.0F, 0.0F, bright,
                0.0F, 0.0F, contr, 0.0F, bright,
                0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
    }

    public static ColorFilter getNightColorFilter() {
        return mNightColorFilter;
    }

    // get the value of color difference, < 120 means two colors are similar
    private static final double COLOR_MAX = 120;
    /**
     * 比较两种色值是否相似
     */
    public static boolean isColorSimilar(int color1, int color2) {
        if (color1 == color2) {
            return true;
        }
        // Setting the alpha byte does not change the extracted channels, so colours that differ
        // only in alpha come out at distance 0 and count as similar.
        color1 |= 0xff000000;
        color2 |= 0xff000000;
        int diffR = Color.red(color1) - Color.red(color2);
        int diffG = Color.green(color1) - Color.green(color2);
        int diffB = Color.blue(color1) - Color.blue(color2);
        // This is the Euclidean distance in RGB. (255,0,0) against (200,50,0) gives sqrt(55² +
        // 50²) ≈ 74.3, which is below 120, so they are similar; black against white gives about
        // 441.
        double value = Math.sqrt(diffR * diffR + diffG * diffG + diffB * diffB);
        Logger.d(TAG, "value:" + String.valueOf(value));
        return value < COLOR_MAX;
    }

    /**
     * 将url地址中的 对齐方式 字段转化为可用的常量值
     * GRAVITY 对齐方式的拼装说明:
     * 通过 ‘#’ 组合字段 进行拼装. Eg. top#left、right#fill
     * 可以支持以下解析:
     * 1./ 类型取值: top, bottom, left, right, fill, center, fill_vertical,
     * fill_horizontal, center_vertical, center_horizontal, clip_vertical
     * 2./ is case insensitive, 大小写不敏感
     * 3./ 当取值为空的时候,默认置为 bottom
     */
    public static int translateGravityInfo(String url) {
        int combGravity = Gravity.BOTTOM;

        if (TextUtils.isEmpty(url)) {
            return combGravity;
        }
        url = url.trim();
        int type;
        if (url.contains(GRAVITY_SEPARATOR)) {
            // The separator has no special meaning in a regular expression, so it splits
            // literally. split drops trailing empty pieces, but a leading one, as in #top, becomes
            // an empty token that maps to BOTTOM.
            String[] gravityValues = url.split(GRAVITY_SEPARATOR);
            type = translateSingleGravity(gravityValues[0]);
            for (int i = 1; i < gravityValues.length; i++) {
                // Pieces are ORed, so top#left gives TOP | LEFT = 0x33. An unknown piece adds
                // BOTTOM, so top#foo yields TOP | BOTTOM, which equals FILL_VERTICAL.
                type |= translateSingleGravity(gravityValues[i]);
            }
        } else {
            type = translateSingleGravity(url);
        }
        return type;

    }

    /**
     * translate single gravity, SINGLE GRAVITY denotes without the use of '#'
     */
    public static int translateSingleGravity(String gravity) {
        int resultGravity = Gravity.BOTTOM;
        if (TextUtils.isEmpty(gravity)) {
            return resultGravity;
        }
        gravity = gravity.trim();
        // Lower-casing makes the match case-insensitive; any name not listed, including a
        // misspelled one, falls to the default BOTTOM.
        String gravityStr = gravity.toLowerCase();
        switch (gravityStr) {
            case GRAVITY_TOP:
                resultGravity = Gravity.TOP;
                break;
            case GRAVITY_LEFT:
                resultGravity = Gravity.LEFT;
                break;
            case GRAVITY_CENTER_HORIZONTAL:
                resultGravity = Gravity.CENTER_HORIZONTAL;
                break;
            case GRAVITY_BOTTOM:
                resultGravity = Gravity.BOTTOM;
                break;
            case GRAVITY_RIGHT:
                resultGravity = Gravity.RIGHT;
                break;
            case GRAVITY_CENTER_VERTICAL:
                resultGravity = Gravity.CENTER_VERTICAL;
                break;
            case GRAVITY_CENTER:
                resultGravity = Gravity.CENTER;
                break;
            case GRAVITY_FILL:
                resultGravity = Gravity.FILL;
                break;
            case GRAVITY_FILL_HORIZONTAL:
                resultGravity = Gravity.FILL_HORIZONTAL;
                break;
            case GRAVITY_FILL_VERTICAL:
                resultGravity = Gravity.FILL_VERTICAL;
                break;
            case GRAVITY_CLIP_VERTICAL:
                resultGravity = Gravity.CLIP_VERTICAL;
                break;
            default:
                resultGravity = Gravity.BOTTOM;
        }

        return resultGravity;
    }
}
