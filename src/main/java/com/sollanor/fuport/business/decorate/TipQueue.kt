/*
 * Holds tips in three lists by priority, each kept in insertion order by enqueue. takeNext scans
 * HEIGHT, then MIDDLE, then LOW and returns the first tip whose shouldShow is true, without
 * removing it. isNextNamed compares that tip's name. findByName searches the list for the given
 * priority first, then all lists.
 */
package com.sollanor.fuport.business.decorate

import java.util.ArrayList

class TipQueue {
    private val heightQueue: MutableList<TipItem> = ArrayList()
    private val middleQueue: MutableList<TipItem> = ArrayList()
    private val lowQueue: MutableList<TipItem> = ArrayList()

    fun enqueue(item: TipItem) {
        when (item.priority) {
            TipsPriority.HEIGHT -> heightQueue.add(item)
            TipsPriority.MIDDLE -> middleQueue.add(item)
            TipsPriority.LOW -> lowQueue.add(item)
        }
    }

    private fun takeNext(): TipItem? {
        return firstReady(heightQueue)
                ?: firstReady(middleQueue)
                ?: firstReady(lowQueue)
    }

    /**
     * takeNext runs before expected is checked, so shouldShow is called even when expected is
     * false. The result is true only when both hold.
     */
    fun isNextNamed(name: String, expected: Boolean): Boolean =
            takeNext()?.name == name && expected

    /**
     * Each scan stops at the first ready tip, so shouldShow is not called for any tip after it.
     */
    private inline fun firstReady(queue: List<TipItem>): TipItem? {
        return queue.firstOrNull { it.shouldShow() }
    }

    fun findByName(name: String, priority: TipsPriority): TipItem? {
        val list = when (priority) {
            TipsPriority.HEIGHT -> heightQueue
            TipsPriority.MIDDLE -> middleQueue
            TipsPriority.LOW -> middleQueue
        }

        for (item in list) {
            if (item.name == name) {
                return item
            }
        }

        // Used when the chosen list has no match. It searches HEIGHT, MIDDLE, then LOW and returns
        // null if no name matches.
        return ArrayList<TipItem>().apply {
            addAll(heightQueue)
            addAll(middleQueue)
            addAll(lowQueue)
        }.firstOrNull {
            it.name == name
        }
    }
}
