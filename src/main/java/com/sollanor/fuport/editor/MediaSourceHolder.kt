/*
 * Process-wide, mutable current media source, starting as the camera source.
 */
package com.sollanor.fuport.editor

import com.android.maya_faceu_android.record.model.MediaDataSource

object MediaSourceHolder {
    @JvmField
    var source: MediaDataSource = MediaDataSource.SOURCE_CAMERA
}
