/*
 * Maps each camera action to an integer code.
 */
package com.sollanor.fuport.core.camera

/**
 * The codes do not follow declaration order (NORMAL is 3), so read value, never ordinal.
 */
enum class CameraAction(val value: Int) {
    NORMAL(3),
    VIDEO(1),
    PICTURE(2)
}
