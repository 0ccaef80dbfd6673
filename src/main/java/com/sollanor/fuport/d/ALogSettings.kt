/*
 * Holds settings whose snake_case JSON keys map through Gson annotations onto Kotlin properties; a
 * constructor call that omits a property keeps its default, e.g. maxDirSize is 10 × 2 × 1024 ×
 * 1024 = 20971520 bytes.
 */
package com.sollanor.fuport.d

import com.google.gson.annotations.SerializedName

/**
 * @params enable
 * @params perSize 单个文件大小（默认：2M）
 * @params maxDirSize 文件总大小（默认：20M）
 * @params imLogLevel IM 日志等级（默认：2）
 */
data class ALogSettings(
    @SerializedName("enable")
    var enabled: Boolean = true,
    @SerializedName("per_size")
    var perSize: Int = 2 * 1024 * 1024,
    @SerializedName("max_dir_size")
    var maxDirSize: Int = 10 * 2 * 1024 * 1024,
    @SerializedName("im_log_level")
    private var imLogLevel: Int = 2
) {
    /**
     * The private imLogLevel is exposed only through this string, whose labels differ from the
     * class and property names.
     */
    override fun toString(): String =
        "ALogConfig(enable=$enabled, perSize=$perSize, maxDirSize=$maxDirSize, imLogLevel=$imLogLevel)"
}
