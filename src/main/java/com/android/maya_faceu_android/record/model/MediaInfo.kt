package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every field has a default, so MediaInfo() is a camera video with zero size and empty paths.
 * Parcelize parcels all nine properties.
 */
@Parcelize
data class MediaInfo(
    /** 媒体类型, 可以是 视频 或者 图片 */
    var mediaType: MediaDataType = MediaDataType.VIDEO_DATA,
    /** 宽 */
    var width: Int = 0,
    /** 高 */
    var height: Int = 0,
    /** 媒体数据源路径 */
    var mediaPath: String = "",
    /** 媒体素材来源, 拍摄 还是 从相册选择 */
    var mediaFrom: MediaDataSource = MediaDataSource.SOURCE_CAMERA,
    /** 视频编辑参数 */
    var mediaEditParams: MediaEditParams? = null,
    /** 视频类型时, 表明的视频时长 */
    @JvmField
    var videoDuration: Int? = 0,
    /** 视频封面存储的路径 */
    @JvmField
    var videoCoverPath: String? = "",
    /** 透传 */
    @JvmField
    var editThroughMap: MutableMap<String, String>? = null
) : Parcelable
