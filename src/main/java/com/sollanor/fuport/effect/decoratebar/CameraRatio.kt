/*
 * Two camera frame aspect ratios: square 1:1 and 3:4.
 */
package com.sollanor.fuport.effect.decoratebar

enum class CameraRatio {
    ONE_TO_ONE,     // 宽高比 1:1
    THREE_TO_FOUR;  // 宽高比 3:4
}
