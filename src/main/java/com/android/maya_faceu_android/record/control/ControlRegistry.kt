/*
 * Declares only reset, plus an empty companion for companion extensions.
 */
package com.android.maya_faceu_android.record.control

interface ControlRegistry {

    fun reset()

    companion object

}
