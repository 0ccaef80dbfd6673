/*
 * Tip priorities, each carrying an int value from 0 for LOW to 2 for HEIGHT.
 */
package com.sollanor.fuport.business.decorate

enum class TipsPriority (val value: Int) {
    LOW(0),
    MIDDLE(1),
    HEIGHT(2)
}
