/*
 * Measures and limits text where each char from U+4E00 to U+9FA5 weighs two and every other UTF-16
 * char weighs one. limitInputLength, getChineseAwareLength, getCutIndex and getTextSizeForLength
 * all use this weighting, and the Paint helpers measure drawn text.
 */
package com.sollanor.fuport.common.bitmap;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lm.components.utils.DisplayUtils;

public final class TextLimitUtil {
    /**
     * The returned watcher isn't attached here; the caller must add it to editText. Over the
     * limit, it keeps the longest prefix whose weighted length fits. For example, with limit 5,
     * "ab中文" weighs 6 and is trimmed to "ab中", which weighs 4.
     */
    public static TextWatcher limitInputLength(final EditText editText, final int limit) {
        TextWatcher mTextWatcher = new TextWatcher() {
            String str;
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int length = 0;
                for (int i = 0; i < text.length(); i++) {
                    if (text.substring(i, i + 1).matches("[\\u4E00-\\u9FA5]+")) {
                        length += 2;
                    } else {
                        length++;
                    }
                }
                if (length > limit) {
                    this.str = "";
                    int l = 0;
                    for (int j = 0; j < text.length(); j++) {
                        String ch = text.substring(j, j + 1);
                        if (ch.matches("[\\u4E00-\\u9FA5]+")) {
                            l += 2;
                        } else {
                            l++;
                        }
                        if (l <= limit) {
                            this.str = this.str + ch;
                        }
                    }
                    // setText fires afterTextChanged again, but the trimmed text is within the
                    // limit, so that pass changes nothing.
                    editText.setText(this.str);
                    editText.setSelection(this.str.length());
                }
            }
        };

        return mTextWatcher;
    }

    /**
     * The line height (font bottom minus top, plus 1) and the bounds of "0" are combined as the
     * zero height plus half the leftover. For example, a span of 30 gives 31, and a zero height of
     * 20 gives (31 - 20) / 2 + 20 = 25.
     */
    public static int getTextHeight(Paint paint) {
        int statBoundHeight = ((int) (paint.getFontMetrics().bottom - paint.getFontMetrics().top)) + 1;
        Rect boundsZero = new Rect();
        paint.getTextBounds("0", 0, 1, boundsZero);
        int zeroHeight = boundsZero.height();
        return ((statBoundHeight - zeroHeight) / 2) + zeroHeight;
    }

    /**
     * Each char's width is rounded up before summing, so the total can exceed a single unrounded
     * measurement. A null or empty string gives 0.
     */
    public static int getTextWidth(Paint paint, String str) {
        int width = 0;
        if (str != null && str.length() > 0) {
            float[] widths = new float[str.length()];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < widths.length; j++) {
                width += (int) Math.ceil((double) widths[j]);
            }
        }
        return width;
    }

    /**
     * For example, "中a" weighs 2 + 1 = 3.
     */
    public static int getChineseAwareLength(String str) {
        int length = 0;
        int i = 0;
        while (i < str.length()) {
            if (str.substring(i, i + 1).matches("[\\u4E00-\\u9FA5]+")) {
                length += 2;
            } else {
                length++;
            }
            i++;
        }
        return length;
    }

    /**
     * Tries cut points from 9 upward and stops at the first prefix weighing 18 or more, or at the
     * last index. For example, 12 CJK chars return 9, 20 ASCII chars return 18, 15 ASCII chars
     * return 14, and a string of 9 chars or fewer returns 0.
     */
    public static int getCutIndex(String str) {
        int result = 0;
        int i = 9;
        while (true) {
            if (i >= str.length()) {
                break;
            }
            result = i;
            if (getChineseAwareLength(str.substring(0, i)) >= 18) {
                break;
            }
            i++;
        }
        return result;
    }

    /**
     * Returns 62dp for weights up to 10, then 4dp less per extra unit with a floor of 36dp. For
     * example, weight 13 gives 50dp, and weight 17 computes 34dp, which is raised to 36dp.
     */
    public static int getTextSizeForLength(String text) {
        int length = getChineseAwareLength(text);
        if (length > 10) {
            int targetDp = 62 - ((length - 10) * 4);
            if (targetDp < 36) {
                targetDp = 36;
            }
            return DisplayUtils.dpToPx((float) targetDp);
        } else if (length <= 10) {
            return DisplayUtils.dpToPx(62.0f);
        } else {
            return DisplayUtils.dpToPx(62.0f);
        }
    }
}
