/*
 * Holds the text, picture address and effect ID for a guide, with value equality and hashing over
 * all five fields.
 */
package com.sollanor.fuport.business.effect

class DisplayDataInfo(
    var isFsMode: Boolean,//是否是定制模式
    var subtile: String?,//提示标题
    var btntitle: String?,//按钮标题
    var picUrl:String?,//描述图片
    var resourceId: Long//定制特效ID
) {
    override fun toString(): String {
        return "DisplayDataInfo(isFsMode=$isFsMode, subtile=$subtile, btntitle=$btntitle, picUrl=$picUrl, resourceId=$resourceId)"
    }

    /**
     * Two instances are equal only when all five fields match; the nullable strings compare by
     * content, so two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayDataInfo) return false

        if (isFsMode != other.isFsMode) return false
        if (subtile != other.subtile) return false
        if (btntitle != other.btntitle) return false
        if (picUrl != other.picUrl) return false
        if (resourceId != other.resourceId) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from 1 or 0 for the flag, then folds in each field with multiplier 31, where a
        // null string adds 0, so equal objects hash alike.
        var result = if (isFsMode) 1 else 0
        result = 31 * result + (subtile?.hashCode() ?: 0)
        result = 31 * result + (btntitle?.hashCode() ?: 0)
        result = 31 * result + (picUrl?.hashCode() ?: 0)
        result = 31 * result + resourceId.hashCode()
        return result
    }
}
