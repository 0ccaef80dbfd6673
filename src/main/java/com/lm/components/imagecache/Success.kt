/*
 * Outcome holding one value, exposed as a plain field for Java callers.
 */
package com.lm.components.imagecache

class Success<out T>(@JvmField val data: T): Outcome<T>()
