/*
 * Carries the business source and starting camera that a recorder is created with, while extras
 * and startZoom stay fixed at null and 0f.
 */
package com.android.maya_faceu_android.record.record

import android.os.Bundle
import com.android.maya_faceu_android.record.model.BusinessSource

class RecordParams(
    // 业务来源
    val businessSource: BusinessSource,
    // 初始相机的方向
    private val camera: FrontOrBackCamera,
) {

    // 启动录制页时需要携带得参数
    val extras: Bundle? = null
    // 初始化相机放大倍数
    private val startZoom: Float = 0f
}
