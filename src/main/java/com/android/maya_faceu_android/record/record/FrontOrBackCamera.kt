/*
 * Names which camera, front or back, a recording starts with.
 */
package com.android.maya_faceu_android.record.record

enum class FrontOrBackCamera {
    // 前置相机
    FRONT_CAMERA,
    // 后置相机
    BACK_CAMERA
}
