/*
 * Holds one registry instance plus a shared pending list and an enabled flag, all kept on the
 * companion.
 */
package com.lm.components.network.ttnet.callback

/**
 * 任务注册表
 */
class TaskRegistry private constructor() {

    companion object {
        val instance: TaskRegistry = TaskRegistry()
        val pending = mutableListOf<Any>()
        var enabled: Boolean = false
    }

}
