/*
 * Supplies one View via getView; the empty companion allows companion extensions.
 */
package com.android.maya_faceu_android.record.view

import android.view.View

interface ViewProvider {

    fun getView(): View

    companion object

}
