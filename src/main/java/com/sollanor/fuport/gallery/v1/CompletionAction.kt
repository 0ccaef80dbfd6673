/*
 * Wraps a callback in a function object that runs it when invoked.
 */
package com.sollanor.fuport.gallery.v1

internal class CompletionAction(private val onComplete: () -> Unit) : () -> Unit {

    override fun invoke() {
        onComplete()
    }

}
