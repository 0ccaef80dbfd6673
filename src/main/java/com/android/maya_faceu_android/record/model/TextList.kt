/*
 * Holds a list of text entries together with a path string and an image scale, made Parcelable by
 * @Parcelize so it can be passed between Android components; nested Text holds the four strings
 * for one entry.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TextList(
    private var textList: MutableList<Text>,
    private var textPath: String,
    private var imgScale: Float
) : Parcelable {

    /**
     * The no-arg constructor fills in an empty mutable list, an empty path and a scale of 1.
     */
    private constructor() : this(ArrayList(), "", 1f)

    @Parcelize
    data class Text(
        private var textBgColor: String,
        private var textColor: String,
        private var textContent: String,
        private var textTheme: String
    ) : Parcelable {

        // Builds a Text with all four strings empty.
        private constructor() : this("", "", "", "")

    }

}
