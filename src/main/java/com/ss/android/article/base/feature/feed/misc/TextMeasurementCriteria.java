/*
 * Holds a TextView's text size, typeface style and an available width as one value, so two
 * measurement setups can be compared; equals and hashCode use exactly these three fields.
 */
package com.ss.android.article.base.feature.feed.misc;

import android.widget.TextView;

public class TextMeasurementCriteria {

    private int mTextStyle = 0;

    private float mTextSize = 0;

    private int mWidth = 0;

    public static TextMeasurementCriteria from(TextView textView, int width) {
        TextMeasurementCriteria c = new TextMeasurementCriteria();
        c.mTextSize = textView.getTextSize();
        // A missing typeface counts as style 0, the same value a normal typeface reports.
        c.mTextStyle = textView.getTypeface() == null ? 0 : textView.getTypeface().getStyle();
        c.mWidth = width;
        return c;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextMeasurementCriteria that = (TextMeasurementCriteria) o;

        if (mTextStyle != that.mTextStyle) return false;
        // Float.compare treats NaN as equal to itself and -0.0 as different from +0.0, unlike ==.
        if (Float.compare(that.mTextSize, mTextSize) != 0) return false;
        return mWidth == that.mWidth;

    }

    @Override
    public int hashCode() {
        int result = mTextStyle;
        // Both +0.0 and -0.0 hash to 0, which keeps hashCode consistent with equals.
        result = 31 * result + (mTextSize != +0.0f ? Float.floatToIntBits(mTextSize) : 0);
        result = 31 * result + mWidth;
        return result;
    }
}
