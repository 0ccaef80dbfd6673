/*
 * Groups a recorder, its edit params and the finished media's duration.
 */
package com.sollanor.fuport.editor

import com.sollanor.fuport.decorate.data.DecorateParams

class EditResultHolder(
    val recorder: CameraRecorder,
    val params: DecorateParams,
    val element: Int
) {
}
