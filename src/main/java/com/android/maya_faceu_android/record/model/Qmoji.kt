package com.android.maya_faceu_android.record.model

import android.graphics.RectF
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 贴纸信息
 */
@Parcelize
data class Qmoji(
    /** effectId */
    var effectId: String,
    /** 附加信息 */
    var extraInfo: List<String>,
    /** 资源文件 */
    var filePath: String,
    /** layout weight */
    var layoutWeight: Int,
    /* 偏移量 X */
    var offsetX: Float,
    /* 偏移量 Y */
    var offsetY: Float,
    /* 旋转角度 */
    var rotation: Float,
    /** 缩放倍数 */
    var scale: Float,
    /** item 的宽度, 占父容器的百分比 */
    var itemWidthPercent: Float,
    /** item 的高度, 占父容器的百分比 */
    var itemHeightPercent: Float,
    /** item 的边界矩形框 */
    var boundingRectF: RectF
) : Parcelable {
    /**
     * All values are zero or empty here, including scale 0 and an empty RectF. Parcelize rebuilds
     * instances through the primary constructor, never this one.
     */
    private constructor() : this(
        "",
        emptyList(),
        "",
        0,
        0F,
        0F,
        0F,
        0F,
        0F,
        0F,
        RectF()
    )
}
