/*
 * Counts per tab id how many bound views use a tab: the first retain registers the callback on the
 * tab, and the release that drops the count from one to zero removes it.
 */
package com.lemon.ltui.view.tab

import android.util.LongSparseArray

internal fun retainTab(callback: TabVisibilityCallback, indexes: LongSparseArray<Int>, tab: TabAdapter) {
    val i = indexes.get(tab.itemId, 0)
    indexes.put(tab.itemId, i + 1)
    if (i == 0) {
        tab.addCallback(callback)
    }
}

internal fun releaseTab(callback: TabVisibilityCallback, indexes: LongSparseArray<Int>, tab: TabAdapter) {
    val v = indexes.get(tab.itemId, 0)
    indexes.put(tab.itemId, v - 1)
    if (v == 1) {
        tab.removeCallback(callback)
    }
}
