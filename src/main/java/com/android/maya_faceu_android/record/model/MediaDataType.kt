package com.android.maya_faceu_android.record.model

/**
 * 媒体资源类型
 */
enum class MediaDataType {
    /**
     * GIF_DATA is kept apart from PICTURE_DATA, though both are images.
     */
    VIDEO_DATA, // 视频
    PICTURE_DATA, // 静态图片
    GIF_DATA // gif图
}
