/*
 * Holds one private value of type T, extending GuardedBase for T.
 */
package com.lemon.ltcommon.util

class DataWrapper<T>(private val data: T) : GuardedBase<T>()
