/*
 * Base class holding two Long-keyed maps kept in insertion order: ActionData per key and a
 * listener set per key.
 */
package com.ss.android.common.util

import com.bytedance.article.common.model.ActionData

open class BaseActionDataSyncManager {

    val syncActionListenerMap = LinkedHashMap<Long, HashSet<ActionDataChangeListener>>()
    val syncActionMap = LinkedHashMap<Long, ActionData>()
    interface ActionDataChangeListener {
        fun onDataChanged(actionData: ActionData?)
    }
}
