/*
 * Base for a named tip with a priority; each subclass decides through shouldShow whether it may
 * appear.
 */
package com.sollanor.fuport.business.decorate

abstract class TipItem(
        val priority: TipsPriority,
        val name: String,
) {
    abstract fun shouldShow(): Boolean
}
