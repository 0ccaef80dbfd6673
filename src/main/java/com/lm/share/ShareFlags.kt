/*
 * Global share switches that applyTo copies onto a ShareParams.ShareStatus, creating a new one
 * when given null. reset sets every switch back to false.
 */
package com.lm.share

object ShareFlags {

    @JvmField
    var enabled = false
    @JvmField
    var allowShare = false
    @JvmField
    var allowComment = false//true = 评论，false= 不评论
    @JvmField
    var allowRepost = false

    @JvmStatic
    fun reset(){
        enabled = false
        allowShare = false
        allowComment = false
        allowRepost = false
    }

    @JvmStatic
    fun getInstance(): ShareFlags = this

    @JvmStatic
    fun applyTo(options: ShareParams.ShareStatus?): ShareParams.ShareStatus {
        var modifyOptions = options
        if (modifyOptions == null) {
            modifyOptions = ShareParams.ShareStatus()
        }
        modifyOptions.setAllowShare(allowShare)
        // allowShare is copied either way, but comment and repost are copied only when enabled.
        // Otherwise those keep whatever the status already held.
        if (enabled) {
            modifyOptions.setEnabled(true)
            modifyOptions.setAllowComment(allowComment)
            modifyOptions.setAllowRepost(allowRepost)
        } else {
            //禁用分享 / 转发
            modifyOptions.setEnabled(false)
        }
        return modifyOptions
    }

}
