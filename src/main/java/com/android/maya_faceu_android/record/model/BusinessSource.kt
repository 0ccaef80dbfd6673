package com.android.maya_faceu_android.record.model

/**
 * 业务来源
 */
enum class BusinessSource {
    /**
     * Stored in BusinessEntity.businessFrom to mark which capture flow is used.
     */
    MAIN_RECORD, // 主拍摄页
    IM_RECORD, // IM 拍摄
    HEAD_RECORD, // 个性装扮拍摄
    MV_RECORD, // MV 拍摄
    ALBUM_COMPOSE_RECORD // 相册合成拍摄
}
