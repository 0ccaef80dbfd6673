/*
 * Four public strings that any code may read or overwrite. content starts empty and publisher
 * starts as "publisher".
 */
package com.lm.share

/**
 * Global mutable share state; target and source default to "none".
 */
object ShareReportInfo {
    @JvmField
    var content = ""
    @JvmField
    var publisher = "publisher"
    //分享类型和来源
    @JvmField
    var target = "none"
    @JvmField
    var source = "none"

}
