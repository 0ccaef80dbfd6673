/*
 * Names three media origins; ordinals follow declaration order, gallery 0, camera 1, text 2.
 */
package com.android.maya_faceu_android.record.model

/**
 * 资源来源
 */
enum class MediaDataSource {
    SOURCE_GALLERY, // 相册
    SOURCE_CAMERA, // 拍摄器
    SOURCE_TEXTPLUS
}
