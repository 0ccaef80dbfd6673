/*
 * The sealed root lets a when over its subclasses be exhaustive.
 */
package com.lemon.ltcommon.util

/**
 * A value that may be absent: a [DataWrapper] holds one, [DefaultGuardedBase] stands for none.
 */
sealed class GuardedBase<out T>

object DefaultGuardedBase : GuardedBase<Nothing>()
